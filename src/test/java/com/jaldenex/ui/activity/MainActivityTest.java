/*
 * Drives the main screen under Robolectric. The static helpers build the activity with a cleared
 * session and then expose its content fragment, one marketplace tab page, and the next intent the
 * application started. The first test walks every left-menu row, then the search, scan and
 * feedback icons, then the back-press sequence. The second blocks AsyncTask's serial executor
 * until the activity has been stopped and its state saved, and checks that the marketplace still
 * appears after the return. The third checks the dialog shown in place of any content when the
 * backend is out of reach.
 */
package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.http.SessionManager;
import com.jaldenex.ui.fragment.MainAboutFragment;
import com.jaldenex.ui.fragment.MainAccountFragment;
import com.jaldenex.ui.fragment.MainHomeFragment;
import com.jaldenex.ui.fragment.MainListFragment;
import com.jaldenex.ui.fragment.MainMarketPlaceViewPager;
import com.jaldenex.ui.fragment.MainOrdersFragment;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The main screen as the app opens it, once the marketplace tabs are up. */
	public static MainActivity main() {
		// SessionManager is a shared instance whose state can outlast one test, so the session and
		// the shown-dialog flag are reset before the activity is built.
		SessionManager.getInstance().clearSession();
		SessionManager.getInstance().setDlgShowed(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// main_content does not hold the view pager as soon as setup returns, so the helper waits
		// for it before letting tests read tabs.
		Wait.until(() -> content(main) instanceof MainMarketPlaceViewPager);
		Wait.settled();
		return main;
	}

	public static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/** A page of the marketplace tabs. */
	public static View page(MainActivity main, int position) {
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
		// so position 0 finds the first tab's fragment; a page not yet created makes the lookup
		// return null.
		return content(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_marketplace + ":" + position).getView();
	}

	public static Intent nextStarted() {
		// Each call takes the oldest intent not yet read, so consecutive calls see activities in
		// the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void leftMenuItemsOpenTheirScreensAndBackGoesHome() {
		MainActivity main = main();
		View menu = main.mSlideMenu.getPrimaryMenu();
		// Each row pairs a menu row id with the exact fragment class expected in main_content; two
		// rows both lead to MainAccountFragment, and the marketplace comes last so the loop ends
		// back on the tabs.
		Object[][] items = { { R.id.layout_home, MainHomeFragment.class }, { R.id.layout_username, MainAccountFragment.class },
				{ R.id.layout_order, MainOrdersFragment.class }, { R.id.layout_list, MainListFragment.class },
				{ R.id.layout_account, MainAccountFragment.class }, { R.id.layout_about, MainAboutFragment.class },
				{ R.id.layout_marketplace, MainMarketPlaceViewPager.class } };
		for (Object[] item : items) {
			// Pressing the action-bar home item is what opens the slide menu before each row is
			// clicked.
			shadowOf(main).clickMenuItem(android.R.id.home);
			assertTrue(main.mSlideMenu.isOpen());
			menu.findViewById((Integer) item[0]).performClick();
			Wait.settled();
			assertEquals(item[1], content(main).getClass());
			assertFalse(main.mSlideMenu.isOpen());
			// The marketplace's search icon shows on its tabs alone.
			assertEquals(item[1] == MainMarketPlaceViewPager.class, main.img_search.isShown());
		}
		menu.findViewById(R.id.img_search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.img_scan).performClick();
		assertEquals(ScanCloudsightActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.layout_feedback).performClick();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:sales@store-service.example", mail.getDataString());
		// A phone with no mail app: the row does nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu.findViewById(R.id.layout_feedback).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// Back: closes the menu, then leaves a screen for the marketplace, then needs two presses to exit.
		menu.findViewById(R.id.layout_home).performClick();
		Wait.settled();
		shadowOf(main).clickMenuItem(android.R.id.home);
		// The first back press only closes the menu; the content stays on the home fragment.
		main.onBackPressed();
		assertFalse(main.mSlideMenu.isOpen());
		assertEquals(MainHomeFragment.class, content(main).getClass());
		// From any screen other than the marketplace, back returns to the marketplace instead of
		// exiting.
		main.onBackPressed();
		Wait.settled();
		assertEquals(MainMarketPlaceViewPager.class, content(main).getClass());
		// The first back press on the marketplace only shows a toast; the activity finishes only
		// on the next one.
		main.onBackPressed();
		assertEquals(main.getString(R.string.msg_alert_on_back_pressed), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void categoriesThatArriveWhileTheAppIsAwayShowOnReturn() {
		// The latch blocks a task on the serial executor, and that executor runs one task at a
		// time in order, so every AsyncTask the activity queues after it waits until countDown.
		CountDownLatch away = new CountDownLatch(1);
		// The category load waits until the user has left the app.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				// An interruption is swallowed; the task just ends and frees the executor.
				away.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The state is saved before the latch opens, so the category answer reaches an activity
		// that is stopped and has already saved its state.
		controller.pause().stop().saveInstanceState(new Bundle());
		away.countDown();
		Wait.settled();
		// Only after restart and resume must the marketplace fragment be in main_content.
		controller.restart().resume();
		Wait.settled();
		assertTrue(content(controller.get()) instanceof MainMarketPlaceViewPager);
	}

	@Test
	public void unreachableBackendIsReportedInsteadOfTheMarketplace() {
		// Inside Screens.outOfReach the backend cannot be reached, so setup ends with the message
		// dialog rather than the marketplace.
		Screens.outOfReach(() -> {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Wait.settled();
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message);
			assertEquals(main.getString(R.string.msg_network_error), message.getText().toString());
			// No fragment is placed in main_content at all when the load fails.
			assertNull(content(main));
		});
	}
}
