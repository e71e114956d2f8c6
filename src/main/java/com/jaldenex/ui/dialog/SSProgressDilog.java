package com.jaldenex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.jaldenex.R;

/**
 * Spinner dialog shown while a request runs. It cannot be cancelled by the user.
 */
public class SSProgressDilog extends Dialog {

	public SSProgressDilog(Context context) {
		super(context);
		init();
	}

	public SSProgressDilog(Context context, int theme) {
		super(context, theme);
		init();
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}
}
