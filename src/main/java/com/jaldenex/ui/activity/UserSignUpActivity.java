/*
 * Registers a new customer and, on success, signs them in and moves the local cart and list to the
 * new account before opening the main screen. The register button refuses to go on until the terms
 * checkbox is ticked, then passes the five form values to RegisterAsyncTask. A success reply
 * becomes a CustomerModel stored as the login session, and the cart and list are pushed to the
 * server and cleared at once. Only then is an OAuth token requested; its callback opens
 * MainActivity. The disclaimer text opens a dialog that launches WebViewActivity for either policy
 * page.
 */
package com.jaldenex.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User register page.
 */
public class UserSignUpActivity extends BaseActivity {

	// view
	private EditText edt_first_name;
	private EditText edt_last_name;
	private EditText edt_email;
	private EditText edt_password;
	private EditText edt_password_confirm;
	private Button btn_register;
	private CheckBox chk_read;
	
	private CartFunctions cartFunction;
	private CartDBManager cartDBM;

	private ListFunctions listFunction;
	private ListDBManager listDBM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signup);

		if (actionBar != null)
			titlebar_txt_title.setText(getString(R.string.Sign_Up)
					.toUpperCase(Locale.getDefault()));

		// view.
		edt_first_name = (EditText) findViewById(R.id.edt_first_name);
		edt_last_name = (EditText) findViewById(R.id.edt_last_name);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_password_confirm = (EditText) findViewById(R.id.edt_password_confirm);
		btn_register = (Button) findViewById(R.id.btn_register);

		chk_read = (CheckBox) findViewById(R.id.chk_read);
		// Tapping the disclaimer text only opens the policy dialog; it never changes the checkbox.
		TextView txt_read = (TextView) findViewById(R.id.txt_read);
		txt_read.setText(R.string.read_term_policy);
		txt_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty title, the disclaimer as message and two buttons; the listener learns
				// which button was pressed through the ids btn_0 and btn_1.
				SSMessageDialog dialog = new SSMessageDialog(instance, "",
						getString(R.string.ttl_disclaimer),
						getString(R.string.Privacy_Policy),
						getString(R.string.Terms_of_Use));
				dialog.show();
				dialog.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
					@Override
					public void onButtonClick(int btnID) {
						switch (btnID) {
						case R.id.btn_0:
							// The "type" extra must be one of WebViewActivity.Type's constants,
							// because that screen picks its title and page from it.
							Intent intent = new Intent(instance,
									WebViewActivity.class);
							intent.putExtra("type",
									WebViewActivity.Type.PrivacyPolicy);
							startActivity(intent);
							break;
						case R.id.btn_1:
							// intent is reused from the case above, which is allowed because both
							// cases share the switch's scope.
							intent = new Intent(instance, WebViewActivity.class);
							intent.putExtra("type",
									WebViewActivity.Type.TermAndCondition);
							startActivity(intent);
							break;
						}
					}
				});
			}
		});

		// set listener.
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The checkbox is tested first, so with the box unticked nothing reaches the
				// network check or the server.
				if (!chk_read.isChecked()) {
					SSMessageDialog dialog = new SSMessageDialog(instance,
							getString(R.string.Warning),
							getString(R.string.should_agree),
							getString(R.string.OK));
					dialog.show();
					return;
				}

				String firstname = edt_first_name.getText().toString();
				String lastname = edt_last_name.getText().toString();
				String email = edt_email.getText().toString();
				String password = edt_password.getText().toString();
				String confirm = edt_password_confirm.getText().toString();

				// Check for network connectivity
				if (CommonUtil.isNetworkAvailable(instance)) {
					// Order matters: doInBackground reads these by position as params[0] to
					// params[4].
					new RegisterAsyncTask().execute(firstname, lastname, email,
							password, confirm);
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
			}
		});
		
		// These helpers are used only after a successful registration, in onPostExecute.
		cartFunction = new CartFunctions(this);
		cartDBM = new CartDBManager(this);

		listFunction = new ListFunctions(this);
		listDBM = new ListDBManager(this);

	}

	/**
	 * parse and save customer info.
	 */
	class RegisterAsyncTask extends AsyncTask<String, Void, JSONObject> {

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
			// Each form value is sent unchanged under its field name. No local check compares
			// password and confirm; a mismatch can only come back as a confirm key in the error
			// reply.
			List<NameValuePair> pa = new ArrayList<NameValuePair>();
			pa.add(new org.apache.http.message.BasicNameValuePair("firstname",
					params[0]));
			pa.add(new org.apache.http.message.BasicNameValuePair("lastname",
					params[1]));
			pa.add(new org.apache.http.message.BasicNameValuePair("email",
					params[2]));
			pa.add(new org.apache.http.message.BasicNameValuePair("password",
					params[3]));
			pa.add(new org.apache.http.message.BasicNameValuePair("confirm",
					params[4]));

			return HttpApi.callToJson(
					HttpConstants.URL_USER_REGISTER,
					4097, pa, null);
		}

		/**
		 * After calling API.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dlg_progress.hide();

			try {
				// A null reply is handled the same way as having no network.
				if (result == null) {
					CommonUtil.showNetworkWaringDialog(instance);
				} else if (result.has("success")) {
					JSONObject json_customer = result.getJSONObject("success");

					CustomerModel customer = new CustomerModel();
					customer.customer_id = json_customer.getInt("customer_id");
					customer.firstname = json_customer.getString("firstname");
					customer.lastname = json_customer.getString("lastname");
					customer.email = json_customer.getString("email");
					customer.telephone = json_customer.getString("telephone");
					customer.fax = json_customer.getString("fax");
					customer.address_id = json_customer.getInt("address_id");
					// The password is read back from the field at this point rather than taken
					// from the task's arguments.
					customer.password = edt_password.getText().toString();

					// Create Login session
					mSessionMgr.createLoginSession(customer);
					
					// Unlike sign-in, the cart and list are uploaded and cleared here, before the
					// token is requested, so they move to the new account even if OAuth later
					// fails. A JSONException from either upload skips the rest of this branch,
					// including the OAuth step, and is only logged.
					cartFunction.updateRemoteCart(mSessionMgr.getCustomerId());
					cartDBM.clearCart();
					
					listFunction.updateRemoteList(mSessionMgr.getCustomerId());
					listDBM.clearList();

					OAuth oAuth = new OAuth(instance, dlg_progress);
					oAuth.getAccessToken();
					oAuth.setOAuthListener(new OAuth.OAuthListener() {

						@Override
						public void done(String error) {
							// On success this screen starts MainActivity itself instead of
							// returning a result. On failure the toast shows the error and the
							// user stays here.
							if (error == null) {
								Intent intent = new Intent(
										UserSignUpActivity.this,
										MainActivity.class);
								startActivity(intent);

								finish();
							} else {
								Toast.makeText(instance, error,
										Toast.LENGTH_LONG).show();
							}
						}
					});
				} else if (result.has("error")) {
					// Six keys are checked in form order, from firstname through confirm to
					// warning, each adding one HTML line.
					JSONObject json_error = result.getJSONObject("error");
					String error_msg = "";

					if (json_error.has("firstname")) {
						error_msg += "- <b>FIRST NAME</b>: "
								+ json_error.getString("firstname") + "<br>";
					}
					if (json_error.has("lastname")) {
						error_msg += "- <b>LAST NAME</b>: "
								+ json_error.getString("lastname") + "<br>";
					}
					if (json_error.has("email")) {
						error_msg += "- <b>EMAIL</b>: "
								+ json_error.getString("email") + "<br>";
					}
					if (json_error.has("password")) {
						error_msg += "- <b>PASSWORD</b>: "
								+ json_error.getString("password") + "<br>";
					}
					if (json_error.has("confirm")) {
						error_msg += "- <b>PASSWORD CONFIRM</b>: "
								+ json_error.getString("confirm") + "<br>";
					}
					if (json_error.has("warning")) {
						error_msg += "- <b>WARNING</b>: "
								+ json_error.getString("warning") + "<br>";
					}

					// delete <br>
					if (error_msg.length() >= 4)
						error_msg = error_msg.substring(0, error_msg.length() - 4);

					// After the last four characters are cut, "- <b>EMAIL</b>: taken<br>-
					// <b>PASSWORD</b>: short<br>" keeps its inner break and loses only the final
					// one. An empty message means none of the six keys was present, so no dialog
					// appears.
					if (TextUtils.isEmpty(error_msg))
						return;

					SSMessageDialog dialog = new SSMessageDialog(instance,
							getString(R.string.Error), error_msg,
							getString(R.string.OK));
					dialog.show();
				}
			} catch (JSONException e) {
				// Only JSONException is caught here; a success reply with a missing field lands
				// here and leaves the screen unchanged.
				e.printStackTrace();
			}
		}
	}
}
