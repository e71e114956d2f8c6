/*
 * Base for screens that share a custom action bar, a progress dialog and the session manager.
 * onCreate inflates actionbar_title into the action bar and exposes its views through public
 * fields. It hides the search, cart and add icons, so subclasses show the ones they need after
 * calling super.onCreate. Without an action bar those view fields stay null, which is why
 * subclasses check actionBar first, while the home button closes the screen and onStop dismisses
 * the progress dialog.
 */
package com.jaldenex.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.http.SessionManager;
import com.jaldenex.ui.dialog.SSProgressDilog;
import com.jaldenex.util.FontUtil;

public class BaseActivity extends ActionBarActivity {
	public BaseActivity instance = null;
	public ActionBar actionBar;
	public SSProgressDilog dlg_progress;
	public TextView titlebar_txt_title;
	public ImageView img_search;
	public ImageView img_cart;
	public ImageView img_add;
	public View layout_title;
	public View layout_search;
	public AutoCompleteTextView atc_key;
	public ImageView img_mic;
	public ImageView img_back;
	/**
	 * Taken from SessionManager.getInstance() when the object is built, before onCreate, so
	 * subclasses can read it in any lifecycle method.
	 */
	protected SessionManager mSessionMgr = SessionManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses use instance as the Context in their anonymous listeners.
		instance = this;
		actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
			actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer_empty);
			actionBar.setIcon(getResources().getDrawable(R.drawable.arrow_left_white));

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			View v = inflator.inflate(R.layout.actionbar_title, null);
			// Full width lets the custom title view span the whole action bar.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(layoutParams);
			layout_title = v.findViewById(R.id.layout_title);
			titlebar_txt_title = (TextView) v.findViewById(R.id.titlebar_txt_title);
			// Starts with the activity's title, and subclasses overwrite it after super.onCreate.
			titlebar_txt_title.setText(getTitle());
			img_search = (ImageView) v.findViewById(R.id.img_search);
			img_search.setVisibility(View.GONE);
			img_cart = (ImageView) v.findViewById(R.id.img_cart);
			img_cart.setVisibility(View.GONE);
			img_add = (ImageView) v.findViewById(R.id.img_add);
			img_add.setVisibility(View.GONE);
			layout_search = v.findViewById(R.id.layout_search);
			atc_key = (AutoCompleteTextView) v.findViewById(R.id.atc_key);
			atc_key.setDropDownBackgroundResource(R.color.white);
			img_mic = (ImageView) v.findViewById(R.id.img_mic);
			img_back = (ImageView) v.findViewById(R.id.img_back);

			actionBar.setCustomView(v);
			FontUtil.setFont(titlebar_txt_title, FontUtil.NunitoBold);
			FontUtil.setFont(atc_key, FontUtil.NunitoRegular);
		}
		// Created whether or not an action bar exists, so dlg_progress is set for subclasses after
		// onCreate.
		dlg_progress = new SSProgressDilog(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		Boolean result = true;
		switch (menuItem.getItemId()) {
		// Home finishes the activity and returns false, and every other item goes to the
		// superclass.
		case android.R.id.home:
			finish();
			result = false;
			break;

		default:
			result = super.onOptionsItemSelected(menuItem);
			break;
		}

		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here means a dialog still showing does not outlive the stopped screen's
		// window.
		if (dlg_progress != null)
			dlg_progress.dismiss();
	}

}
