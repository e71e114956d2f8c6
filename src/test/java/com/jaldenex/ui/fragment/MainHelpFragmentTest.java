/*
 * Switches the started main screen among several fragments by calling SwitchContent with an index.
 * It checks each one's title and text, then that the scan fragment's button leads to the scan
 * screen. show joins the title bar text and the texts under main_content, so one string compares
 * both. The help page's content is checked separately through the WebView shadow, because it is
 * loaded as HTML rather than shown as text views.
 */
package com.jaldenex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jaldenex.AppPreference;
import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.ui.activity.LogoActivity;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.ScanCloudsightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainHelpFragmentTest {

	/** Switches the started main screen to a fragment and returns what it shows, its title first. */
	private static String show(MainActivity main, int index) {
		main.SwitchContent(index, null);
		Wait.settled();
		return main.titlebar_txt_title.getText() + "\n" + Screens.texts(main.findViewById(R.id.main_content));
	}

	@Test
	public void helpAboutNotificationsAndScanTabShowTheirContent() {
		AppPreference.setBool("is_running_first", false);
		Robolectric.buildActivity(LogoActivity.class).setup();
		MainActivity main = Screens.started(MainActivity.class);
		// The test waits for the home feed's text before switching fragments.
		Wait.until(() -> Screens.texts(main.findViewById(R.id.main_content)).contains("New Arrivals"));

		// The help page shows no text views, only the title; its questions are in the WebView
		// checked next.
		assertEquals("HELP\n", show(main, 1792));
		String faq = shadowOf((WebView) main.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(faq, faq.contains("<body><h3>How do I order?</h3>"));
		assertEquals("ABOUT\nJaldenex\nVersion 1.0\n", show(main, 2048));
		assertEquals("NOTIFICATIONS\nYou have no notifications.\n", show(main, 1536));
		assertEquals("SCAN\nTake a photo of an item and find it in the shop.\nScan\n", show(main, 16));
		main.findViewById(R.id.btn_scan).performClick();
		Screens.started(ScanCloudsightActivity.class);
	}
}
