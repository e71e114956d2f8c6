/*
 * Builds the dialog's whole view in the constructor (layout, window placement, texts, button
 * visibility and fonts), so it is ready to show once constructed. The shorter constructors pass
 * UNDIFINED_POS and no centring, which leave the window's position and the message gravity as they
 * are. Clicks from both buttons go to onClick, the one click listener of this dialog.
 */
package com.jaldenex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.util.FontUtil;

/**
 * Message dialog with a title, a message (which may hold simple HTML such as <b> and <br>) and one or two buttons. A button click reports its view
 * id (R.id.btn_0 or R.id.btn_1) to the listener, if set, and then closes the dialog.
 */
public class SSMessageDialog extends Dialog implements View.OnClickListener {

	private TextView txt_title;
	private TextView txt_message;
	private TextView[] btns = new TextView[2];
	private MessageDilogListener mMessageDilogListener;

	public interface MessageDilogListener {
		/**
		 * Button ID : R.id.btn_0 or R.id.btn_1
		 */
		public void onButtonClick(int id);
	}

	/**
	 * setCenter centres the message text.
	 */
	public enum TextCenter {
		setCenter
	}

	public SSMessageDialog(Context context, String title, String message, String button0) {
		this(context, SSIconMessageDialog.UNDIFINED_POS, null, title, message, button0, null);
	}

	public SSMessageDialog(Context context, String title, String message, String button0, String button1) {
		this(context, SSIconMessageDialog.UNDIFINED_POS, null, title, message, button0, button1);
	}

	public SSMessageDialog(Context context, int yPos, TextCenter center, String title, String message, String button0, String button1) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Any other yPos pins the dialog to the top of the screen, with y as its offset in pixels.
		if (yPos != SSIconMessageDialog.UNDIFINED_POS) {
			lp.gravity = Gravity.TOP;
			lp.y = yPos;
		}
		// The width fills the screen whatever yPos is.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_message = (TextView) findViewById(R.id.txt_message);
		btns[0] = (TextView) findViewById(R.id.btn_0);
		btns[1] = (TextView) findViewById(R.id.btn_1);

		txt_title.setText(title);
		// An empty or null title hides the title row.
		txt_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		// Html.fromHtml renders the markup; a null message leaves the text empty.
		txt_message.setText(message == null ? null : Html.fromHtml(message));
		if (center == TextCenter.setCenter) {
			txt_message.setGravity(Gravity.CENTER);
		}
		String[] names = { button0, button1 };
		for (int i = 0; i < 2; i++) {
			btns[i].setText(names[i]);
			// A null label hides its button, so the one-button constructors show only btn_0.
			btns[i].setVisibility(names[i] == null ? View.GONE : View.VISIBLE);
			btns[i].setOnClickListener(this);
			FontUtil.setFont(btns[i], FontUtil.RalewayRegular);
		}
		// The divider shows only when there is a second button.
		findViewById(R.id.divider).setVisibility(button1 == null ? View.GONE : View.VISIBLE);
		FontUtil.setFont(txt_title, FontUtil.RalewayBold);
		FontUtil.setFont(txt_message, FontUtil.RalewayRegular);
	}

	public void setMessageDilogListener(MessageDilogListener listener) {
		mMessageDilogListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mMessageDilogListener != null) {
			// The listener gets the clicked view's id before the dialog closes; without a listener
			// the click only dismisses.
			mMessageDilogListener.onButtonClick(v.getId());
		}
		dismiss();
	}
}
