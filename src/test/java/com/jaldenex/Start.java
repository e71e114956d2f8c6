/*
 * LogoActivity is built directly as the launch screen, and every later screen is created from the
 * Intent its predecessor started, so each step also checks where the app goes next. Wait.settled
 * and Wait.until run the app's tasks and main looper between steps, so what is printed and saved
 * is the screen after its data arrived. The fixed w360dp-h640dp qualifier gives every PNG the same
 * size, and the native graphics mode lets Screens.save draw real pixels.
 */
package com.jaldenex;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.jaldenex.ui.activity.LogoActivity;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): launches LogoActivity as Android does and walks it through the
 * onboarding pages to the main screen, printing what each screen shows and saving it as a PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void run() throws Exception {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		show(logo, "1-logo");
		// Screens.started fails unless the Intent the logo screen started names SplashActivity.
		SplashActivity splash = Screens.started(SplashActivity.class);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager_splash);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// false jumps without the smooth scroll, so the page is current at once.
			pager.setCurrentItem(page, false);
			Wait.settled();
			show(splash, "2-onboarding-" + page);
		}
		// Leaving onboarding must start MainActivity, which the next line asserts.
		splash.findViewById(R.id.btn_shopping).performClick();
		MainActivity main = Screens.started(MainActivity.class);
		// The tab titles appear only after the screen's data loads, so this polls until "FEATURED"
		// is shown or Wait times out.
		Wait.until(() -> main.findViewById(R.id.indicator_marketPlace) != null
				&& Screens.texts(main.findViewById(R.id.indicator_marketPlace)).contains("FEATURED"));
		Wait.settled();
		show(main, "3-main");
	}

	/**
	 * Prints a header, the visible texts of the whole window, then saves its PNG.
	 */
	private static void show(Activity activity, String name) throws Exception {
		System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
		System.out.print(Screens.texts(activity.getWindow().getDecorView()));
		Screens.save(activity, name);
		System.out.println("    saved target/screens/" + name + ".png");
	}
}
