/*
 * Stand-in for the outside library com.viewpagerindicator (CirclePageIndicator), whose served build
 * does not compile against API 35. Written from the app's caller (MainHomeFragment), which only
 * finds it in its layout and hides it: the app never ties it to a pager, so it has no pages to
 * show dots for and only keeps its place under the banners.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
