/*
 * Shows one of two fixed pages, the privacy policy or the terms of use, chosen by the integer
 * "type" extra. onCreate reads the type, sets the matching title and hides the search icon. If the
 * device is online it starts getWebContent, which fetches the matching page off the main thread
 * and hands the text to showData for rendering.
 */
package com.jaldenex.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.ui.view.SSWebView;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.StringUtils;

import java.util.Locale;

public class WebViewActivity extends BaseActivity {

	/**
	 * Values for the "type" extra; the sign-up screen puts one of these into the intent that
	 * starts this activity.
	 */
	public static class Type {
		public final static int PrivacyPolicy = 0;
		public final static int TermAndCondition = 1;
	}

	// view.
	private SSWebView web_content;

	// value.
	private int mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// get extras.
		mType = getIntent().getExtras().getInt("type");

		// init action bar.
		if (actionBar != null) {
			ImageView img_search = (ImageView) actionBar.getCustomView()
					.findViewById(R.id.img_search);
			img_search.setVisibility(View.INVISIBLE);

			// The intent must carry extras, or getExtras() returns null and onCreate fails.
			// Bundle.getInt returns 0 for an absent key, so a bundle without "type" shows the
			// privacy policy, and any other value leaves the title unchanged.
			switch (mType) {
			case Type.PrivacyPolicy:
				titlebar_txt_title.setText(getString(R.string.Privacy_Policy)
						.toUpperCase(Locale.getDefault()));
				break;
			case Type.TermAndCondition:
				titlebar_txt_title.setText(getString(R.string.Terms_of_Use)
						.toUpperCase(Locale.getDefault()));
				break;
			}
		}

		// retrieve view objects.
		web_content = (SSWebView) findViewById(R.id.web_content);

		// Load the page content
		if (CommonUtil.isNetworkAvailable(instance)) {
			// Without a network no request is made and the web view stays empty behind the warning
			// dialog.
			new getWebContent().execute();
		} else {
			CommonUtil.showNetworkWaringDialog(instance);
		}
	}

	private class getWebContent extends AsyncTask<String, String, String> {

		/**
		 * Before call api.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Starts empty, so a type that matches neither case renders a blank page.
			String content = "";
			switch (mType) {
			case Type.PrivacyPolicy:
				content = HttpApi.call(
						HttpConstants.URL_PRIVACY_POLICY,
						4096, null, null);
				break;

			case Type.TermAndCondition:
				content = HttpApi.call(
						HttpConstants.URL_TERM_CONDITION,
						4096, null, null);
				break;
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			dlg_progress.hide();
			showData(result);
		}
	}

	/**
	 * Show Result content.
	 */
	private void showData(String content) {
		// The raw reply is turned into HTML by StringUtils.stringToHtml and loaded as UTF-8
		// text/html with no base URL.
		web_content
				.loadDataWithBaseURL(null, StringUtils.stringToHtml(content),
						"text/html", "utf-8", null);
	}
}
