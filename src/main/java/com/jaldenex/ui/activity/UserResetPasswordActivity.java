/*
 * Sends an email address to the reset-password endpoint and reports the outcome in a dialog. The
 * button handler reads the text field, checks connectivity and starts ForgetPasswordAsyncTask.
 * That task shows the shared progress dialog, posts the email plus a json format flag off the main
 * thread, then hides the dialog and branches on whether the reply holds a success key, an error
 * key, or is null.
 */
package com.jaldenex.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserResetPasswordActivity extends BaseActivity {

	private Button btn_reset;
	private TextView txt_email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reset_password);

		if (actionBar != null)
			titlebar_txt_title.setText(R.string.RESET_PASSWORD);

		// view.
		txt_email = (TextView) findViewById(R.id.txt_email);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = txt_email.getText().toString();

				// Without a network the task is never started and only the warning dialog appears.
				if (CommonUtil.isNetworkAvailable(instance)) {
					new ForgetPasswordAsyncTask().execute(email);
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
			}
		});

		FontUtil.setFont(txt_email, FontUtil.RalewayRegular);
		FontUtil.setFont(btn_reset, FontUtil.RalewayBold);
	}

	/**
	 * password request async task
	 */
	public class ForgetPasswordAsyncTask extends
			AsyncTask<String, String, JSONObject> {
		/**
		 * Set from the first execute argument on the background thread; nothing else in this task
		 * reads it.
		 */
		private String email;

		/**
		 * Before call api.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		/**
		 * Call api.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {
			email = args[0];

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("format", "json"));

			return HttpApi.callToJson(
					HttpConstants.URL_RESET_PASSWORD,
					4097, params, null);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			dlg_progress.hide();
			// A null reply is handled the same way as having no network.
			if (result == null) {
				CommonUtil.showNetworkWaringDialog(instance);
			} else if (result.has("success")) {
				SSMessageDialog dialog = new SSMessageDialog(instance,
						getString(R.string.Success),
						getString(R.string.msg_sent_password),
						getString(R.string.OK));
				dialog.show();

			} else if (result.has("error")) {
				// Builds one HTML line for each known key in the error object; keys other than
				// email and warning are ignored.
				try {
					JSONObject json_error = result.getJSONObject("error");
					String error_msg = "";

					if (json_error.has("email")) {
						error_msg += "- <b>EMAIL</b>: "
								+ json_error.getString("email") + "<br>";
					}
					if (json_error.has("warning")) {
						error_msg += "- <b>WARNING</b>: "
								+ json_error.getString("warning") + "<br>";
					}

					// Delete <br>
					if (error_msg.length() >= 4)
						error_msg = error_msg.substring(0, error_msg.length() - 4);

					// Cutting the last four characters removes the trailing break, so "-
					// <b>EMAIL</b>: not found<br>" becomes "- <b>EMAIL</b>: not found". An empty
					// message means the error object held neither key, so no dialog is shown.
					if (TextUtils.isEmpty(error_msg))
						return;

					SSMessageDialog dialog = new SSMessageDialog(instance,
							getString(R.string.Error), error_msg,
							getString(R.string.OK));
					dialog.show();
				} catch (JSONException e) {
					// A malformed error object is only logged; the user sees nothing beyond the
					// hidden progress dialog.
					e.printStackTrace();
				}
			}

		}
	}
}
