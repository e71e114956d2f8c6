/*
 * Lets a logged-in user set a new password. The confirm button reads both password fields and the
 * session's customer email, then runs ChangePasswordAsyncTask if the network is available; the
 * task posts them to the change-password endpoint off the main thread. If the response holds
 * "success", the new password is stored in the session and the activity finishes with result code
 * 1 and the server's message in the "successChangePassword" extra. If it holds an "error" object,
 * the per-field messages are joined as HTML and shown in a dialog. onResume closes the screen
 * whenever the session is no longer logged in.
 */
package com.jaldenex.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class UserChangePasswordActivity extends BaseActivity{

    private EditText        newPasswordEdit, newPasswordConfirmEdit;
    private Button          btnConfirm;
    private String          newPassword, newPasswordConfirm, email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_change_password);

		if (actionBar != null) {
			titlebar_txt_title.setText(R.string.CHANGE_PASSWORD);
		}
		// Init View Id
		newPasswordEdit 		= (EditText) findViewById(R.id.account_new_password);
		newPasswordConfirmEdit 	= (EditText) findViewById(R.id.account_new_password_confirm);
		btnConfirm 				= (Button) findViewById(R.id.btn_change_password_confirm);

		btnConfirm.setOnClickListener(changePasswordConfirmClick);

		FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayRegular);
		FontUtil.setFont(btnConfirm, FontUtil.RalewayBold);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not just at creation, so coming back to this screen after a
		// logout closes it.
		if (!mSessionMgr.isLogged()) {
			finish();
		}
	}

	public View.OnClickListener changePasswordConfirmClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Kept in activity fields because onPostExecute later saves newPassword into the
			// session. No local check compares the two entries or rejects empty ones, so matching
			// and other rules are reported only through the server's error response.
			newPassword 	= newPasswordEdit.getText().toString();
			newPasswordConfirm 	= newPasswordConfirmEdit.getText().toString();
			email				= mSessionMgr.getCustomerEmail();
			
			if (CommonUtil.isNetworkAvailable(instance)) {
				new ChangePasswordAsyncTask().execute(newPassword, newPasswordConfirm, email);
			} else {
				CommonUtil.showNetworkWaringDialog(instance);
			}
		}
	};
	
	/**
	 * Expects the execute arguments in the order new password, confirmation, email.
	 */
	public class ChangePasswordAsyncTask extends AsyncTask<String, String, JSONObject> {

	    private String email, password, passwordConfirm;

	    @Override
	    protected JSONObject doInBackground(String... args) {
	    	
	        password 		= args[0];
	        passwordConfirm = args[1];
	        email 			= args[2];
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        
	        params.add(new BasicNameValuePair("password", password));
	        params.add(new BasicNameValuePair("confirm", passwordConfirm));
	        params.add(new BasicNameValuePair("email", email));
	        params.add(new BasicNameValuePair("format", "json"));


	        // Runs on the background thread; a null return is treated in onPostExecute as a
	        // network failure.
	        return HttpApi.callToJson(HttpConstants.URL_CHANGE_PASSWORD,
	                4097, params, null);
	    }

        protected void onPostExecute(JSONObject result ) {
        	
            if (result == null) {
            	CommonUtil.showNetworkWaringDialog(instance);
            } else if (result.has("success")) {
            	try {
            		String success = result.getString("success");
            		// Saves the activity's newPassword field, which the click handler set just
            		// before execute.
            		mSessionMgr.setCustomerPassword(newPassword);
            		
            		Intent intent = new Intent();
            		intent.putExtra("successChangePassword", success);
            		// The calling screen receives result code 1 with the server's success string,
            		// and finish() returns control to it.
            		setResult(1, intent);
            		finish();
            	} catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (result.has("error")) {
            	try {
            		// If "error" is not a JSON object, the JSONException is only logged and no
            		// dialog appears.
            		JSONObject json_error = result.getJSONObject("error");
            		String error_msg = "";

            		if (json_error.has("password")) {
                        // Each field that is present adds one bold-labelled line ending in "<br>".
                        // For example, a password error alone gives "- <b>PASSWORD</b>: msg<br>",
                        // which the strip below turns into "- <b>PASSWORD</b>: msg".
                        error_msg += "- <b>PASSWORD</b>: " + json_error.getString("password") + "<br>";
                    }

            		if (json_error.has("confirm")) {
                        error_msg += "- <b>PASSWORD CONFIRM</b>: " + json_error.getString("confirm") + "<br>";
                    }

            		// Strip the trailing "<br>"
            		if (error_msg.length() >= 4) {
            			error_msg = error_msg.substring(0, error_msg.length() - 4);
            		}

            		// When the error object holds neither key, error_msg stays empty and nothing
            		// is shown.
            		if (!TextUtils.isEmpty(error_msg)) {
                        SSMessageDialog dialog = new SSMessageDialog(instance, getString(R.string.Error), error_msg, getString(R.string.OK));
                        dialog.show();
                    }
            	} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }
        }
    }
}
