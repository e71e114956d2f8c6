/*
 * Robolectric tests of app start: LogoActivity is set up, then the first-run preference decides
 * whether the onboarding SplashActivity or MainActivity follows, and each test takes the started
 * screen from Screens.started. mainWithTabs waits until the marketplace tab strip shows the loaded
 * categories, so later checks read finished tabs. The last test drives MainActivity.SwitchContent
 * through a table of codes and checks which fragment fills main_content.
 */
package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaldenex.AppPreference;
import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.ui.fragment.MainAboutFragment;
import com.jaldenex.ui.fragment.MainAccountFragment;
import com.jaldenex.ui.fragment.MainHelpFragment;
import com.jaldenex.ui.fragment.MainHomeFragment;
import com.jaldenex.ui.fragment.MainListFragment;
import com.jaldenex.ui.fragment.MainMarketPlaceFragment;
import com.jaldenex.ui.fragment.MainMarketPlaceViewPager;
import com.jaldenex.ui.fragment.MainNotificationFragment;
import com.jaldenex.ui.fragment.MainOrdersFragment;
import com.jaldenex.ui.fragment.MainScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Waits for the marketplace tabs: Featured and one a main category of the stand-in. */
	static MainActivity mainWithTabs() {
		MainActivity main = Screens.started(MainActivity.class);
		// The strip can exist before its categories arrive, so the wait also needs the "LIQUOR"
		// tab before callers read the tab texts.
		Wait.until(() -> main.findViewById(R.id.indicator_marketPlace) != null
				&& Screens.texts(main.findViewById(R.id.indicator_marketPlace)).contains("LIQUOR"));
		return main;
	}

	@Test
	public void firstRunShowsOnboardingThenTheMarketplace() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		SplashActivity splash = Screens.started(SplashActivity.class);
		// Reaching onboarding must already have stored false; a missing key would read as true and
		// fail here.
		assertFalse(AppPreference.getBool("is_running_first", true));
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager_splash);
		// Jumps straight to the last onboarding page without animation, the page that holds the
		// shopping and sign-in buttons.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		// The button is looked up only after the last page's view exists, so it is waited for
		// rather than found at once.
		Wait.until(() -> splash.findViewById(R.id.btn_shopping) != null);
		splash.findViewById(R.id.btn_shopping).performClick();
		assertTrue(splash.isFinishing());
		String tabs = Screens.texts(mainWithTabs().findViewById(R.id.indicator_marketPlace));
		assertTrue(tabs, tabs.contains("FEATURED") && tabs.contains("GROCERY") && tabs.contains("HOME"));
	}

	@Test
	public void signInFromOnboardingOpensOverTheMainScreen() {
		// The flag is set so that LogoActivity takes the onboarding path whatever an earlier run
		// stored.
		AppPreference.setBool("is_running_first", true);
		Robolectric.buildActivity(LogoActivity.class).setup();
		SplashActivity splash = Screens.started(SplashActivity.class);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager_splash);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Wait.until(() -> splash.findViewById(R.id.btn_sign) != null);
		splash.findViewById(R.id.btn_sign).performClick();
		// The sign-in screen is started last, so it opens over the main screen.
		Screens.started(UserSignInActivity.class);
		// The main screen must also have started, beneath sign-in.
		Screens.started(MainActivity.class);
	}

	@Test
	public void laterRunGoesStraightToTheMainScreen() {
		// With the flag false, mainWithTabs only succeeds if MainActivity starts without
		// onboarding.
		AppPreference.setBool("is_running_first", false);
		Robolectric.buildActivity(LogoActivity.class).setup();
		mainWithTabs();
	}

	@Test
	public void switchContentOpensEachScreen() {
		AppPreference.setBool("is_running_first", false);
		Robolectric.buildActivity(LogoActivity.class).setup();
		MainActivity main = mainWithTabs();
		// Lets the first screen's pending work finish, so it cannot replace a fragment after a
		// switch.
		Wait.settled();
		// Each row pairs a SwitchContent code with the fragment class expected in main_content
		// afterwards.
		Object[][] screens = { { 16, MainScanFragment.class }, { 256, MainHomeFragment.class },
				{ 512, MainMarketPlaceFragment.class }, { 768, MainAccountFragment.class }, { 1024, MainOrdersFragment.class },
				{ 1280, MainListFragment.class }, { 1536, MainNotificationFragment.class }, { 1792, MainHelpFragment.class },
				{ 2048, MainAboutFragment.class }, { 513, MainMarketPlaceViewPager.class } };
		for (Object[] screen : screens) {
			main.SwitchContent((Integer) screen[0], null);
			Wait.settled();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
			assertEquals(screen[1], shown.getClass());
			// The fragment must be both attached and showing its view.
			assertEquals(View.VISIBLE, shown.getView().getVisibility());
		}
	}
}
