package com.jaldenex.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page-change scroll takes longer: setScrollDurationFactor(2) makes every page
 * change scroll for twice its usual time. ViewPager keeps its Scroller private, so it is replaced
 * once, through reflection, by one that scales the duration.
 */
public class CustomDurationViewPager extends ViewPager {

	private ScrollerCustomDuration mScroller = null;

	public CustomDurationViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
			scroller.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setScrollDurationFactor(double scrollFactor) {
		if (mScroller != null)
			mScroller.mScrollFactor = scrollFactor;
	}

	private static class ScrollerCustomDuration extends Scroller {
		double mScrollFactor = 1;

		ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
		}
	}
}
