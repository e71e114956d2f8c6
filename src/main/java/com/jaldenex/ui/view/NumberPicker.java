package com.jaldenex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldenex.R;

/**
 * Quantity picker: a minus button, the value and a plus button. Each tap on a button changes the
 * value by one and reports the new value to the listener. The value never goes below 0, and 0 is
 * reported like any other value (the cart treats it as "remove").
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	public interface NumberPickerListener {
		public void onValueChanged(int value);
	}

	private TextView txt_value;
	private int mCurrentValue = 0;
	private NumberPickerListener mListener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.layout_number_picker, this, true);
		txt_value = (TextView) findViewById(R.id.txt_value);
		findViewById(R.id.btn_minus).setOnClickListener(this);
		findViewById(R.id.btn_plus).setOnClickListener(this);
		setCurrentValue(mCurrentValue);
	}

	/**
	 * Shows the value without calling the listener.
	 */
	public void setCurrentValue(int value) {
		mCurrentValue = value;
		txt_value.setText(String.valueOf(value));
	}

	public void setNumberPickerListener(NumberPickerListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_minus) {
			if (mCurrentValue == 0)
				return;
			setCurrentValue(mCurrentValue - 1);
		} else {
			setCurrentValue(mCurrentValue + 1);
		}
		if (mListener != null)
			mListener.onValueChanged(mCurrentValue);
	}
}
