/*
 * Shows a title-less dialog with a title taken from a string resource, a text field, and OK and
 * Cancel buttons. On OK, the text is trimmed; if anything remains, it goes to the optional
 * listener and the dialog closes. If nothing remains, a toast appears and the dialog stays open,
 * while any other click closes the dialog without calling the listener.
 */
package com.jaldenex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenex.R;
import com.jaldenex.util.FontUtil;

public class SSInputDialog extends Dialog implements View.OnClickListener {

	private TextView txt_title;
	private EditText edt_content;
	private View btn_ok;
	private View btn_cancel;
	private InputDilogListener mInputDilogListener;
	private Context mContext;

	public interface InputDilogListener {
		/**
		 * Called with the trimmed, non-empty input when OK is pressed.
		 */
		public void onButtonClick(String value);
	}

	public SSInputDialog(Context context, int titleResId) {
		super(context);
		this.mContext = context;
		init(titleResId);
	}

	private void init(int titleResId) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A dim amount of 0 leaves the screen behind the dialog undimmed.
		lp.dimAmount = 0;
		getWindow().setAttributes(lp);

		txt_title = (TextView) findViewById(R.id.txt_title);
		edt_content = (EditText) findViewById(R.id.edt_content);
		btn_ok = findViewById(R.id.btn_ok);
		btn_cancel = findViewById(R.id.btn_cancel);

		// titleResId must name a string resource, or getString throws Resources.NotFoundException.
		txt_title.setText(mContext.getString(titleResId));

		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
        FontUtil.setFont(txt_title, FontUtil.RalewayBold);
        FontUtil.setFont(edt_content, FontUtil.RalewayRegular);
        FontUtil.setFont(btn_ok, FontUtil.RalewayRegular);
        FontUtil.setFont(btn_cancel, FontUtil.RalewayRegular);
	}

	public void setInputDilogListener(InputDilogListener listener) {
		mInputDilogListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Trimming means whitespace-only input counts as empty; for example, "   " becomes ""
			// and is rejected.
			String value = edt_content.getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
				// Nothing is dismissed here, so the user can correct the input and press OK again.
				Toast.makeText(mContext, "Empty Content", Toast.LENGTH_LONG).show();
			} else {
				if (mInputDilogListener != null) {
					mInputDilogListener.onButtonClick(value);
				}
				// Dismisses only after the listener has received the value.
				dismiss();
			}
			break;
		// Covers Cancel, which closes the dialog without notifying the listener.
		default:
			dismiss();
			break;
		}
	}
}
