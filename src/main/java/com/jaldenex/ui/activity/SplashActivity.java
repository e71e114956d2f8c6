/*
 * Shows the onboarding as a swipeable pager with one SplashFragment per page, built from the page
 * index, the title and description string arrays and PAGE_IMAGES.
 */
package com.jaldenex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jaldenex.R;
import com.jaldenex.ui.fragment.SplashFragment;

/**
 * First-run onboarding, opened by LogoActivity once. Pages 0 to 3 introduce the app; the last page
 * offers sign in or start shopping, and either finishes this activity.
 */
public class SplashActivity extends FragmentActivity {

	/**
	 * getCount follows this array, so there are five pages; the final 0 is passed as the last
	 * page's image. splash_titles and splash_descs need at least as many entries, or getItem
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] PAGE_IMAGES = {
		R.drawable.splash_0,
		R.drawable.splash_1,
		R.drawable.splash_2,
		R.drawable.splash_3,
		0
	};

	private String[] mTitles;
	private String[] mDescs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Loaded before the adapter is set, since getItem reads them.
		mTitles = getResources().getStringArray(R.array.splash_titles);
		mDescs = getResources().getStringArray(R.array.splash_descs);

		ViewPager pager = (ViewPager) findViewById(R.id.pager_splash);
		pager.setAdapter(new SplashAdapter(getSupportFragmentManager()));
	}

	class SplashAdapter extends FragmentPagerAdapter {

		public SplashAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SplashFragment.newInstance(position, mTitles[position], mDescs[position], PAGE_IMAGES[position]);
		}

		@Override
		public int getCount() {
			return PAGE_IMAGES.length;
		}
	}
}
