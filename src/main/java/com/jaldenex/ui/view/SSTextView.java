package com.jaldenex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells its listener when it has been laid out at a new size, so the listener can
 * read getLineCount() of the laid-out text. The call is posted to run just after the layout pass,
 * so changes the listener makes (setMaxLines) are laid out in turn. Only a changed layout is
 * reported, which ends after the listener's own change has been laid out.
 */
public class SSTextView extends TextView {

	public interface OnLayoutListener {
		public void onLayouted(TextView tv);
	}

	private OnLayoutListener mOnLayoutListener;

	public SSTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLayoutListener(OnLayoutListener listener) {
		mOnLayoutListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && mOnLayoutListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (mOnLayoutListener != null)
						mOnLayoutListener.onLayouted(SSTextView.this);
				}
			});
		}
	}
}
