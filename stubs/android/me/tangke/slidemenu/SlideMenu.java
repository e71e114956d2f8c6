/*
 * Stand-in for the outside library me.tangke.slidemenu (SlideMenu), which no Maven registry serves.
 * Written from the app's callers (BaseRightMenuActivity, MainActivity, MainListFragment,
 * PaymentSuccessActivity): a container of the screen content, a left (primary) menu and a right
 * (secondary) menu. Each child names its role in XML with app:layout_role="content",
 * "primaryMenu" or "secondaryMenu" (res/values/attrs_slidemenu.xml); a child without one is the content.
 * Opening a side shows that side's menu and moves the content aside by the menu's width, at once.
 */
package me.tangke.slidemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaldenex.R;

public class SlideMenu extends ViewGroup {

	private static final int ROLE_CONTENT = 0;
	private static final int ROLE_PRIMARY_MENU = 1;
	private static final int ROLE_SECONDARY_MENU = 2;

	// the states handed to OnSlideStateChangeListener
	private static final int STATE_CLOSE = 1;
	private static final int STATE_OPEN_LEFT = 2;
	private static final int STATE_OPEN_RIGHT = 4;

	public interface OnSlideStateChangeListener {
		void onSlideStateChange(int slideState);

		/** Shown part of the open menu: 1 for the left menu, -1 for the right one, 0 closed. */
		void onSlideOffsetChange(float offsetPercent);
	}

	private View mContent;
	private View mPrimaryMenu;
	private View mSecondaryMenu;
	private int mSlideState = STATE_CLOSE;
	private int mSlideMode;
	private OnSlideStateChangeListener mListener;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Kept only: the stand-in has one way of sliding. */
	public void setSlideMode(int slideMode) {
		mSlideMode = slideMode;
	}

	public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
		mListener = listener;
	}

	public View getPrimaryMenu() {
		return mPrimaryMenu;
	}

	public View getSecondaryMenu() {
		return mSecondaryMenu;
	}

	public boolean isOpen() {
		return mSlideState != STATE_CLOSE;
	}

	/** Opens the right (secondary) menu when isSlideLeft, the content sliding left; else the left one. */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		View menu = isSlideLeft ? mSecondaryMenu : mPrimaryMenu;
		if (menu == null) {
			return;
		}
		setState(isSlideLeft ? STATE_OPEN_RIGHT : STATE_OPEN_LEFT);
	}

	public void close(boolean isAnimated) {
		if (mSlideState != STATE_CLOSE) {
			setState(STATE_CLOSE);
		}
	}

	private void setState(int state) {
		mSlideState = state;
		showMenu(mPrimaryMenu, state == STATE_OPEN_LEFT);
		showMenu(mSecondaryMenu, state == STATE_OPEN_RIGHT);
		requestLayout();
		if (mListener != null) {
			mListener.onSlideOffsetChange(state == STATE_OPEN_LEFT ? 1 : state == STATE_OPEN_RIGHT ? -1 : 0);
			mListener.onSlideStateChange(state);
		}
	}

	private static void showMenu(View menu, boolean shown) {
		if (menu != null) {
			menu.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		int role = ((LayoutParams) child.getLayoutParams()).role;
		if (role == ROLE_PRIMARY_MENU) {
			mPrimaryMenu = child;
			showMenu(child, mSlideState == STATE_OPEN_LEFT);
		} else if (role == ROLE_SECONDARY_MENU) {
			mSecondaryMenu = child;
			showMenu(child, mSlideState == STATE_OPEN_RIGHT);
		} else {
			mContent = child;
		}
	}

	// A menu is as wide as its layout_width in pixels, or else four fifths of the container.
	private int menuWidth(View menu, int width) {
		int w = menu.getLayoutParams().width;
		return w > 0 ? Math.min(w, width) : width * 4 / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child == mContent ? width : menuWidth(child, width);
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int left = child == mSecondaryMenu ? width - w : 0;
			child.layout(left, 0, left + w, height);
		}
		if (mContent != null) {
			float shift = 0;
			if (mSlideState == STATE_OPEN_LEFT) {
				shift = mPrimaryMenu.getMeasuredWidth();
			} else if (mSlideState == STATE_OPEN_RIGHT) {
				shift = -mSecondaryMenu.getMeasuredWidth();
			}
			mContent.setTranslationX(shift);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Layout params of a child: its role, from app:layout_role. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int role = ROLE_CONTENT;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.SlideMenu_Layout);
			role = a.getInt(R.styleable.SlideMenu_Layout_layout_role, ROLE_CONTENT);
			a.recycle();
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
