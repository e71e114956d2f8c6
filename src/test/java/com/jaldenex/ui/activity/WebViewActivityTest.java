/*
 * Checks that the two buttons of the sign-up screen's disclaimer dialog each open WebViewActivity
 * with the matching title and HTML. page joins the title bar text and the HTML last passed to
 * loadDataWithBaseURL, which it reads through Robolectric's WebView shadow, with a newline between
 * them so one string checks both.
 */
package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** Sign-up's disclaimer dialog, then one of its two buttons; returns the page's title and HTML. */
	private static String page(UserSignUpActivity signUp, int button) {
		// Tapping txt_read again on each call brings up a fresh dialog, so the second page comes
		// from its own dialog.
		signUp.findViewById(R.id.txt_read).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		WebViewActivity web = Screens.started(WebViewActivity.class);
		Wait.settled();
		return web.titlebar_txt_title.getText() + "\n"
				+ shadowOf((WebView) web.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void signUpOpensThePrivacyPolicyAndTheTerms() {
		UserSignUpActivity signUp = Robolectric.buildActivity(UserSignUpActivity.class).setup().get();
		String privacy = page(signUp, R.id.btn_0);
		assertTrue(privacy, privacy.startsWith("PRIVACY POLICY\n") && privacy.contains("<body><h3>Privacy Policy</h3>"));
		String terms = page(signUp, R.id.btn_1);
		assertTrue(terms, terms.startsWith("TERMS OF USE\n") && terms.contains("<body><h3>Terms and Conditions</h3>"));
	}
}
