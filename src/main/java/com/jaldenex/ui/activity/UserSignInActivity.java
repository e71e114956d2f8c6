/*
 * Signs a customer in with email and password, then moves the local cart and list into the account
 * and closes the screen. The sign-in button starts LoginAsyncTask, which posts the credentials off
 * the main thread. On a success reply the task fills a CustomerModel, stores it as the login
 * session and asks OAuth for an access token. Only when the OAuth callback reports no error does
 * it set RESULT_OK, push the local cart and list to the server under the session's customer id,
 * clear the local copies and finish. The other two buttons just open the register and
 * reset-password screens.
 */
package com.jaldenex.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldenex.R;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.CartFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.ListFunctions;
import com.jaldenex.http.OAuth;
import com.jaldenex.model.CustomerModel;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User sign in page.
 */
public class UserSignInActivity extends BaseActivity {

	// view
	private Button btnSignIn;
	private Button btnToRegister;
	private Button btnForgotPassword;

	private EditText inputEmail;
	private EditText inputPassword;
	
	private CartFunctions cartFunction;
	private CartDBManager cartDBM;

	private ListFunctions listFunction;
	private ListDBManager listDBM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signin);
		// instance is set here so that the click handlers, the task and the dialogs below, which
		// all pass it, refer to this activity.
		instance = this;

		if (actionBar != null) {
			titlebar_txt_title.setText(getString(R.string.Sign_In)
					.toUpperCase(Locale.getDefault()));
		}

		// view
		inputEmail = (EditText) findViewById(R.id.signInEmail);
		inputPassword = (EditText) findViewById(R.id.signInPassword);

		btnSignIn = (Button) findViewById(R.id.btnLogin);
		btnToRegister = (Button) findViewById(R.id.btnToRegister);
		btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);

		// set listener.
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtil.hideKeyboard(instance, inputEmail.getWindowToken());
				String email = inputEmail.getText().toString();
				String password = inputPassword.getText().toString();

				// Check for network connectivity
				if (CommonUtil.isNetworkAvailable(instance)) {
					// Credentials go through the constructor rather than as execute arguments, so
					// doInBackground ignores its params.
					new LoginAsyncTask(email, password).execute();
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
			}
		});

		btnToRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSignInActivity.this,
						UserSignUpActivity.class);
				startActivity(intent);
			}
		});

		btnForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSignInActivity.this,
						UserResetPasswordActivity.class);
				startActivity(intent);
			}
		});

		// These helpers are created once here and are used only after a successful sign-in, inside
		// the OAuth callback.
		cartFunction = new CartFunctions(this);
		cartDBM = new CartDBManager(this);
		
		listFunction = new ListFunctions(this);
		listDBM = new ListDBManager(this);

		// set font.
		FontUtil.setFont(inputEmail, FontUtil.RalewayRegular);
		FontUtil.setFont(inputPassword, FontUtil.RalewayRegular);
		FontUtil.setFont(btnSignIn, FontUtil.RalewayBold);
		FontUtil.setFont(btnToRegister, FontUtil.RalewayBold);
		FontUtil.setFont(btnForgotPassword, FontUtil.RalewayBold);
	}

	/**
	 * parse and save customer info.
	 */
	class LoginAsyncTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Captured on the main thread when the task is built, so later edits to the fields do not
		 * change what is sent.
		 */
		private String email;
		private String password;
		public LoginAsyncTask(String email, String password) {
			this.email = email;
			this.password = password;
		}

		/**
		 * Before calling API.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		/**
		 * Calling API.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			List<NameValuePair> pa = new ArrayList<NameValuePair>();
			pa.add(new org.apache.http.message.BasicNameValuePair("email",
					email));
			pa.add(new org.apache.http.message.BasicNameValuePair("password",
					password));

			return HttpApi.callToJson(
					HttpConstants.URL_USER_LOGIN, 4097, pa,
					null);
		}

		/**
		 * After calling API.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dlg_progress.hide();

			// A null reply leaves the screen as it is once the progress dialog is hidden.
			if (result != null) {
				try {
					if (result.has("success")) {
						// Every field below is read with getInt or getString, which throw if the
						// key is missing. A reply lacking any of them stops before the session is
						// created and ends in the outer catch.
						JSONObject json_customer = result
								.getJSONObject("success");

						CustomerModel customer = new CustomerModel();
						customer.customer_id = json_customer
								.getInt("customer_id");
						customer.firstname = json_customer
								.getString("firstname");
						customer.lastname = json_customer.getString("lastname");
						customer.email = json_customer.getString("email");
						customer.telephone = json_customer
								.getString("telephone");
						customer.fax = json_customer.getString("fax");
						customer.address_id = json_customer
								.getInt("address_id");
						// The password comes from what the user typed, not from the reply.
						customer.password = password;

						// Create Login session
						mSessionMgr.createLoginSession(customer);

						OAuth oAuth = new OAuth(instance, dlg_progress);
						oAuth.getAccessToken();
						oAuth.setOAuthListener(new OAuth.OAuthListener() {

							@Override
							public void done(String error) {
								// A null error means the token was obtained. Any other value is
								// shown as a long toast, and the activity stays open so the user
								// can try again.
								if (error == null) {
									// The result is set before finish so that the calling activity
									// receives RESULT_OK.
									setResult(RESULT_OK);
									
									// The cart and list are uploaded before their local tables are
									// cleared. If an upload throws JSONException, the remaining
									// steps in this block are skipped, but the activity still
									// finishes.
									try {
										cartFunction.updateRemoteCart(mSessionMgr.getCustomerId());
										cartDBM.clearCart();
										
										listFunction.updateRemoteList(mSessionMgr.getCustomerId());
										listDBM.clearList();
									} catch (JSONException e) {
										e.printStackTrace();
									}

									finish();
								} else {
									Toast.makeText(instance, error,
											Toast.LENGTH_LONG).show();
								}
							}
						});

					} else if (result.has("error")) {
						// Collects messages for the email, password and warning keys in that
						// order, one HTML line each. A reply holding only other keys ends with an
						// empty message.
						JSONObject json_error = result.getJSONObject("error");
						String error_msg = "";
						if (json_error.has("email"))
							error_msg += "- <b>EMAIL</b>: "
									+ json_error.getString("email") + "<br>";
						if (json_error.has("password"))
							error_msg += "- <b>PASSWORD</b>: "
									+ json_error.getString("password") + "<br>";
						if (json_error.has("warning"))
							error_msg += "- <b>WARNING</b>: "
									+ json_error.getString("warning") + "<br>";

						// delete <br>
						if (error_msg.length() >= 4)
							error_msg = error_msg.substring(0,
									error_msg.length() - 4);

						// The trim above drops the final "<br>", so "- <b>PASSWORD</b>: wrong<br>"
						// becomes "- <b>PASSWORD</b>: wrong". The length check keeps an empty
						// message from being cut, and an empty message ends here without a dialog.
						if (TextUtils.isEmpty(error_msg))
							return;

						SSMessageDialog dialog = new SSMessageDialog(instance,
								getString(R.string.Error), error_msg,
								getString(R.string.OK));
						dialog.show();
					}

				} catch (Exception e) {
					// Any exception thrown while parsing the reply or creating the session is only
					// logged.
					e.printStackTrace();
				}
			}
		}
	}

}
