/*
 * Loads the four bundled font files from assets on first use, caches each Typeface, and applies it
 * to a single widget or to every text widget in a view tree. The public int constants are indexes
 * into both the file-name array and the cache.
 */
package com.jaldenex.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FontUtil {
	public static final int NunitoBold = 0;
	public static final int NunitoRegular = 1;
	public static final int RalewayBold = 2;
	public static final int RalewayRegular = 3;

	private static final String[] FONT_FILE_NAMES = {
		"Nunito-Bold.ttf",
		"Nunito-Regular.ttf",
		"Raleway-Bold.ttf",
		"Raleway-Regular.ttf"
	};

	/**
	 * The cache is static, so each font loads once per process and is shared by all callers.
	 */
	static Typeface[] mFontTypefaces = new Typeface[FONT_FILE_NAMES.length];

	public static Typeface getFont(int fontIndex, Context context) {
		// An out-of-range index falls back to RalewayRegular: index 7 loads
		// fonts/Raleway-Regular.ttf.
		if (fontIndex < 0 || fontIndex >= mFontTypefaces.length)
			fontIndex = RalewayRegular;
		if (mFontTypefaces[fontIndex] == null) {
			mFontTypefaces[fontIndex] = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + FONT_FILE_NAMES[fontIndex]);
		}
		return mFontTypefaces[fontIndex];
	}

	public static void setFont(TextView view, int fontIndex) {
		Typeface font = getFont(fontIndex, view.getContext());
		view.setTypeface(font);
	}

	public static void setFont(Button button, int fontIndex) {
		Typeface font = getFont(fontIndex, button.getContext());
		button.setTypeface(font);
	}

	public static void setFont(View view, int fontIndex) {
		// Recurses through nested ViewGroups. child is typed View, so the call resolves back to
		// this overload.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				setFont(child, fontIndex);
			}
		} else if (view instanceof TextView) {
			setFont((TextView)view, fontIndex);
		} else if (view instanceof Button) {
			setFont((Button)view, fontIndex);
		}
	}
}
