/*
 * Shows a title-less dialog with two buttons, passes the tapped button's view id to an optional
 * listener, and then closes itself; the constructor inflates the layout and routes both buttons to
 * onClick.
 */
package com.jaldenex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jaldenex.R;

public class SSDeliveryLimitDialog extends Dialog implements View.OnClickListener {
	
	private TextView btn_add;
	private TextView btn_cancel;
	
	/**
	 * Optional; while null, a tap only dismisses the dialog.
	 */
	private DeliveryDialogListener m_DeliveryDialogListenr;

	public interface DeliveryDialogListener {
		/**
		 * Buttonid for Add Item R.id.btn_add
		 * Buttonid for Cancel R.id.btn_cancel
		 * @param buttonId
		 */
		public void onButtonClick(int buttonId);
	}

	public SSDeliveryLimitDialog(Context context) {
		super(context);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_delivery_message);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		btn_add = (TextView) findViewById(R.id.btn_add);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);

		btn_add.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);		
	}

	public void setDeliveryDialogListener(DeliveryDialogListener listener) {
		m_DeliveryDialogListenr = listener;
	}

	@Override
	public void onClick(View v) {
		if (m_DeliveryDialogListenr != null) {
			// Passes the raw view id, so the listener compares it with R.id.btn_add or
			// R.id.btn_cancel.
			m_DeliveryDialogListenr.onButtonClick(v.getId());
		}
		// Runs after every tap, whether or not a listener is set.
		dismiss();
	}
}
