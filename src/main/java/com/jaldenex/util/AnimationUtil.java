/*
 * Static helpers that each start a view animation at once and return it, so callers can attach
 * listeners or cancel it. Only downIn, upOut and inScaleUp keep their end state with fillAfter.
 * downIn, upOut and inBlend also change the view's visibility.
 */
package com.jaldenex.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	public static TranslateAnimation downIn(int time, final View view) {
		view.setVisibility(View.VISIBLE);
		// Starts one view height above its place and slides down. If the view has not been laid
		// out yet, getHeight is 0 and nothing moves.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -view.getHeight() , 0.0f);
		animation.setDuration(time);
		animation.setFillAfter(true);
		view.startAnimation(animation);

		return animation;
	}

	public static TranslateAnimation upOut(int time, final View view) {
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -view.getHeight());
		animation.setDuration(time);
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// Hiding the view at the end frees its space; fillAfter alone would only keep it
				// drawn at the moved position.
				view.setVisibility(View.GONE);
			}
		});

		view.startAnimation(animation);

		return animation;
	}

	public static Animation inScaleUp(int time, final View view) {
		// Height grows from 0 to full with the pivot at the view's bottom edge, so the view
		// appears to rise upward. Visibility is not touched.
		Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setFillAfter(true);
		animation.setDuration(time);
		view.startAnimation(animation);

		return animation;
	}

	public static Animation inBlend(int time, final View view) {
		view.setVisibility(View.VISIBLE);
		Animation inBlend = new AlphaAnimation(0.0f, 1.0f);
		inBlend.setDuration(time);
		view.startAnimation(inBlend);

		return inBlend;
	}

	public static Animation outBlend(int time, final View view) {
		// Without fillAfter the alpha returns to full when the animation ends, and visibility is
		// left to the caller.
		Animation outBlend = new AlphaAnimation(1.0f, 0.0f);
		outBlend.setDuration(time);
		view.startAnimation(outBlend);

		return outBlend;
	}
}
