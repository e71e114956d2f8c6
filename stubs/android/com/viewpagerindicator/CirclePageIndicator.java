/*
 * Stand-in for the outside library com.viewpagerindicator (CirclePageIndicator), whose served build
 * does not compile against API 35. Written from the app's caller (MainHomeFragment), which hands it
 * the banner pager after each new adapter: a row of dots, one per page of the pager's adapter, the
 * current page's filled, following the pager as it is swiped.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CirclePageIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mPaint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager != view) {
			mViewPager = view;
			view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					invalidate();
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// Dots a diameter apart, centred: the current page's filled, the others outlined.
		float gap = 4 * mRadius;
		float x = (getWidth() - (count - 1) * gap) / 2;
		float y = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++, x += gap) {
			mPaint.setStyle(i == mViewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x, y, mRadius - 0.5f, mPaint);
		}
	}
}
