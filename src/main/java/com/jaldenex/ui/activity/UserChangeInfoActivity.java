/*
 * Lets the signed-in customer edit first name, last name and email, and sends them to the server's
 * user edit endpoint. The fields are filled from the session on each resume. The confirm button
 * gathers them with the session's customer id and runs ChangeAccountInfoAsyncTask. On success the
 * returned customer replaces the stored session and the screen closes with result code 2 and a
 * message for UserAccountActivity. On field errors a dialog lists each problem.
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

public class UserChangeInfoActivity extends BaseActivity {

	private EditText newFirstNameEdit;
    private EditText newLastNameEdit;
    private EditText newEmailEdit;
    private Button btnConfirm;
    private String newFirstName;
    private String newLastName;
    private String newEmail;
    private int customerId;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_change_info);
		
		if (actionBar != null) {
        	titlebar_txt_title.setText(getString(R.string.Change_My_Details).toUpperCase(Locale.getDefault()));
        }
        newFirstNameEdit = (EditText)findViewById(R.id.account_new_firstname);
        newLastNameEdit = (EditText)findViewById(R.id.account_new_lastname);
        newEmailEdit = (EditText)findViewById(R.id.account_new_email);
        btnConfirm = (Button)findViewById(R.id.btn_change_info_confirm);
        btnConfirm.setOnClickListener(changeAccountInfoConfirmClick);
        FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayRegular);
        FontUtil.setFont(btnConfirm, FontUtil.RalewayBold);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refilling on every resume replaces any unsaved edits with the session values.
		if (!mSessionMgr.isLogged()) {
    		finish();
		} else {
			newFirstNameEdit.setText(mSessionMgr.getCustomerFirstname());
	        newLastNameEdit.setText(mSessionMgr.getCustomerLastname());
	        newEmailEdit.setText(mSessionMgr.getCustomerEmail());
		}
	}
	
	
	/**
	 * Expects four arguments in this order: first name, last name, email and customer id, matching
	 * the execute call in the confirm listener.
	 */
	public class ChangeAccountInfoAsyncTask extends AsyncTask<String, String, JSONObject> {
		private String new_first_name;
	    private String new_last_name;
	    private String new_email;
	    private String customer_id;
		@Override
		protected JSONObject doInBackground(String... args) {
			new_first_name = args[0];
	        new_last_name = args[1];
	        new_email = args[2];
	        customer_id = args[3];
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("firstname", new_first_name));
			params.add(new BasicNameValuePair("lastname", new_last_name));
			params.add(new BasicNameValuePair("email", new_email));
			params.add(new BasicNameValuePair("customer_id", customer_id));
			// format=json is sent along with the fields; the call returns parsed JSON or null.
			params.add(new BasicNameValuePair("format", "json"));
	        
			return HttpApi.callToJson(HttpConstants.URL_USER_EDIT, 4097, params, null);
		}
		
		@Override
        protected void onPostExecute(JSONObject json_result) {
			// A null response ends here with no message, and the user stays on this screen.
			if (json_result == null) {
				return;
			}
			if (json_result.has("success")) {
	            try {
	            	JSONObject json_success = json_result.getJSONObject("success");
	            	// A success without a customer object does nothing and leaves the screen open.
	            	if (json_success.has("customer")) {
	            		JSONObject json_customer = json_success.getJSONObject("customer");
	            		CustomerModel customer = new CustomerModel();
	            		customer.customer_id = json_customer.getInt("customer_id");
	            		customer.firstname = json_customer.getString("firstname");
	            		customer.lastname = json_customer.getString("lastname");
	            		customer.email = json_customer.getString("email");
	            		// Any missing key throws JSONException, caught below, before the session
	            		// is touched, so a partly filled customer is never stored.
	            		customer.address_id = (json_customer.getInt("address_id"));
	            		customer.telephone = json_customer.getString("telephone");
	            		// The password is copied from the current session so the rebuilt session
	            		// keeps it.
	            		customer.password = mSessionMgr.getCustomerPassword();
	            		mSessionMgr.createLoginSession(customer);
	            		String successInfo = json_success.getString("info");
	            		
	            		Intent successChangeInformation = new Intent();
	            		// The extra key is spelled exactly as UserAccountActivity reads it for
	            		// result code 2.
	            		successChangeInformation.putExtra("successChangeInformatioin", successInfo);
	            		setResult(2, successChangeInformation);
	            		finish();
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	         }else if (json_result.has("error")) {
	            try {
         			JSONObject json_error = json_result.getJSONObject("error");
         			// Builds one entry per known field error, in a fixed order, each ending in a
         			// <br> tag. For example, if only email fails with "already used", the text is
         			// "- <b>EMAIL</b>: already used<br>".
         			String error_msg = "";
         			if (json_error.has("firstname")) {
         				error_msg += "- <b>FIRST NAME</b>: " + json_error.getString("firstname") + "<br>";
         			}
         			if (json_error.has("lastname")) {
         				error_msg += "- <b>LAST NAME</b>: " + json_error.getString("lastname") + "<br>";
         			}
         			if (json_error.has("email")) {
         				error_msg += "- <b>EMAIL</b>: " + json_error.getString("email") + "<br>";
         			}
         			if (json_error.has("warning")) {
         				error_msg += "- <b>WARNING</b>: " + json_error.getString("warning") + "<br>";
         			}
         			// Drops the last 4 characters, the trailing <br>, so separators remain only
         			// between entries.
         			if (error_msg.endsWith("<br>")) {
         				error_msg = error_msg.substring(0, error_msg.length() - 4);
         			}
         			// An error object with none of the four keys leaves the message empty, and no
         			// dialog is shown.
         			if (!TextUtils.isEmpty(error_msg)) {
	              		SSMessageDialog dialog = new SSMessageDialog(instance, getString(R.string.Error), error_msg,  getString(R.string.OK));
				        dialog.show();
         			}
             	} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
	}
    public View.OnClickListener changeAccountInfoConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	newFirstName = newFirstNameEdit.getText().toString();
        	newLastName = newLastNameEdit.getText().toString();
        	// The customer id comes from the session, not from the form.
        	customerId = mSessionMgr.getCustomerId(); 
        	newEmail = newEmailEdit.getText().toString();
        	if (CommonUtil.isNetworkAvailable(instance)) {
	        	// Without a network no request is made; only the warning dialog appears.
	        	new ChangeAccountInfoAsyncTask().execute(newFirstName, newLastName, newEmail, String.valueOf(customerId));
        	} else {
        		CommonUtil.showNetworkWaringDialog(instance);
        	}       	
        }
    };
}
