/*
 * Takes card details for an order and drives a chain of server calls. On start it fetches which
 * card types the order accepts and fills the type spinner; the confirm button starts validation,
 * whose success starts the callback call, whose redirect starts the order-success call. The
 * entered card values, selected type and intent extras live in activity fields that later tasks
 * read when they start the next step, so each task's own fields only mirror what it was passed.
 * The progress dialog opens before validation and is hidden on the error branches or when the
 * order-success reply arrives. A confirmed order returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.jaldenex.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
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

public class PaymentCreditCardActivity extends BaseActivity {
	
	private Button ccbutton;
	
	private EditText cardNumberEdit;
	private EditText cardExpMmEdit;
	private EditText cardExpYyEdit;
	private EditText cardCvvEdit;
	
	/**
	 * Snapshot of the edit texts, taken on each confirm click; the validate task's success handler
	 * reads these fields again to start the callback task, so they must still hold the values that
	 * were validated.
	 */
	private String cardNumber;
	private String cardExpMm;
	private String cardExpYy;
	private String cardCvv;
	
	/**
	 * Intent extras, read once in onCreate; orderId goes to the info, callback and order-success
	 * calls, the other three only to the order-success call.
	 */
	private String customer_email;
	private String orderId;
	private String temporarySlotId;
	private String paymentCode;
	
	private ArrayAdapter<String> adapter;

	/**
	 * Full list from the card_type array; spinner positions index straight into it, which also
	 * works for the two-entry list because that list copies entries 0 and 1 in order.
	 */
	private String[] cardTypes;
	private Spinner cardTypeSpinner;
	/**
	 * Null until the spinner has an adapter and reports a selection; sent as cctype to both
	 * validate and callback.
	 */
	private String selectedCardType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_credit_card);
		instance = this;
		if(actionBar!=null)
			titlebar_txt_title.setText(getString(R.string.Credit_Card_Payment).toUpperCase(Locale.getDefault()));
		
		this.orderId = getIntent().getStringExtra("orderId");
		this.customer_email = getIntent().getStringExtra("customer_email");
		this.temporarySlotId = getIntent().getStringExtra("temporarySlotId");
		this.paymentCode = getIntent().getStringExtra("paymentCode");
		
		cardNumberEdit = (EditText) this.findViewById(R.id.cardNumber_edit);
		cardExpMmEdit = (EditText) this.findViewById(R.id.cardExp_mm_edit);
		cardExpYyEdit = (EditText) this.findViewById(R.id.cardExp_yy_edit);
		cardCvvEdit = (EditText) this.findViewById(R.id.cardCvv_edit);
		
		cardTypeSpinner = (Spinner) this.findViewById(R.id.cardType_spinner);
		cardTypeSpinner.setOnItemSelectedListener(new cardTypeSpinnerSelectedListener());
		
		cardTypes = getResources().getStringArray(R.array.card_type);
		
		// The card-type list is requested only when online; offline, the spinner keeps no adapter
		// and no type can be chosen.
		if(CommonUtil.isNetworkAvailable(instance)) {
			// get accepted credit card types from web service
			new CreditCardInfoAsyncTask().execute(orderId);
		} else {
			CommonUtil.showNetworkWaringDialog(instance);
		}
				
		ccbutton = (Button) findViewById(R.id.btn_creditCardConfirm);
		ccbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text is read at click time so the latest input is sent; no local format checks
				// are made, and field errors come back in the validate reply.
				cardNumber = cardNumberEdit.getText().toString();
				cardExpMm = cardExpMmEdit.getText().toString();
				cardExpYy = cardExpYyEdit.getText().toString();
				cardCvv = cardCvvEdit.getText().toString();
				
				if(CommonUtil.isNetworkAvailable(instance)) {
					// validate credit card information
					new CreditCardValidateAsyncTask().execute(selectedCardType,
							cardNumber,
							cardExpMm,
							cardExpYy,
							cardCvv);
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
			}
		});
		
		FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayRegular);
		FontUtil.setFont(ccbutton, FontUtil.RalewayBold);
	}
	
	class cardTypeSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position is the index in whichever adapter is set; both adapters list cardTypes
			// entries from index 0 in the same order, so this lookup matches the text shown.
			selectedCardType = cardTypes[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	
	/**
	 * Posts order_id to the info endpoint and, on the main thread, builds the spinner adapter from
	 * the accept_ae flag: true shows every card type, false only the first two, and a missing flag
	 * leaves the spinner empty.
	 */
	public class CreditCardInfoAsyncTask extends AsyncTask<String, String, JSONObject> {
		
		private String orderId;
		
		protected JSONObject doInBackground(String... param) {			
			orderId = param[0];
						
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("order_id", orderId));
			
			final String uri = HttpConstants.URL_ORDER_SUCCESS + "/moneris_api_index";
			
			JSONObject result = HttpApi.callToJson(uri, 4097, params, null);
			return result;
		}
		
		protected void onPostExecute(final JSONObject result) {
			// A null reply is treated as a network failure.
			if(result == null) {
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}
			// create credit card type dropdown menu
			if(result.has("accept_ae")) {
				try {
					if(result.getBoolean("accept_ae")) {
						// all type of credit cards
						adapter = new ArrayAdapter<String>(PaymentCreditCardActivity.this,
								android.R.layout.simple_spinner_item,
								cardTypes);
						
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						
						cardTypeSpinner.setAdapter(adapter);
						
						// Selecting index 0 makes the spinner report the first entry, so
						// selectedCardType gets a value without user action.
						cardTypeSpinner.setSelection(0);
					} else {
						// first two card types only
						String[] cardTypes2 = {cardTypes[0], cardTypes[1]};
						adapter = new ArrayAdapter<String>(PaymentCreditCardActivity.this,
								android.R.layout.simple_spinner_item,
								cardTypes2);
						
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						
						cardTypeSpinner.setAdapter(adapter);
						
						cardTypeSpinner.setSelection(0);
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends the five card values to the validate endpoint; a reply with success starts the
	 * callback task, and a reply with error turns its per-field messages into one dialog.
	 */
	public class CreditCardValidateAsyncTask extends AsyncTask<String, String, JSONObject> {
		
		private String cctype;
		private String ccnum;
		private String ccmon;
		private String ccyr;
		private String cccvv;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before the request; on the success path it stays open
			// through the callback and order-success steps.
			dlg_progress.show();
		}
		
		protected JSONObject doInBackground(String... param) {
			cctype = param[0];
			ccnum = param[1];
			ccmon = param[2];
			ccyr = param[3];
			cccvv = param[4];
			
			// Unlike the callback call, this request carries no order_id.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cctype", cctype));
			params.add(new BasicNameValuePair("ccnum", ccnum));
			params.add(new BasicNameValuePair("ccmon", ccmon));
			params.add(new BasicNameValuePair("ccyr", ccyr));
			params.add(new BasicNameValuePair("cccvv", cccvv));
			params.add(new BasicNameValuePair("format", "json"));
			
			final String uri = HttpConstants.URL_ORDER_SUCCESS + "/moneris_api_validate";
			
			JSONObject result = HttpApi.callToJson(uri, 4097, params, null);
			
			return result;
		}
		
		protected void onPostExecute(final JSONObject result) {
			if(result == null) {
				dlg_progress.hide();
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}
			// success -> OK
			if(result.has("success")) {
				if(CommonUtil.isNetworkAvailable(instance)) {
					// These are the activity's fields from the last click, not this task's copies,
					// plus the activity's orderId; the progress dialog stays open for the next
					// request.
					new CreditCardCallbackAsyncTask().execute(selectedCardType,
							cardNumber,
							cardExpMm,
							cardExpYy,
							cardCvv,
							orderId);
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
				
			}
			// else - something wrong
			else if(result.has("error")) {
				// show error message on alert dialog
				dlg_progress.hide();
				
				try {
					JSONObject json_error = result.getJSONObject("error");
					// Lines are appended in fixed order number, month, year, CVV, each as "-
					// <b>LABEL</b>: message<br>"; for example, errors for ccmon and cccvv give two
					// lines, MONTH then CVV. Error keys other than these four are ignored, and if
					// none match, no dialog appears.
					String error_msg = "";
					if(json_error.has("ccnum")) {
						error_msg += "- <b>CARD NUMBER</b>: " + json_error.getString("ccnum") + "<br>";
					}
					if(json_error.has("ccmon")) {
						error_msg += "- <b>MONTH</b>: " + json_error.getString("ccmon") + "<br>";
					}
					if(json_error.has("ccyr")) {
						error_msg += "- <b>YEAR</b>: " + json_error.getString("ccyr") + "<br>";
					}
					if(json_error.has("cccvv")) {
						error_msg += "- <b>CVV</b>: " + json_error.getString("cccvv") + "<br>";
					}
					
					if(!TextUtils.isEmpty(error_msg)) {
						SSMessageDialog dlg_message = new
								SSMessageDialog(instance,
										getString(R.string.Error),
										error_msg,
										getString(R.string.OK));
			
						dlg_message.show();
					}
					
				} catch(JSONException e) {
					// An error value that is not an object ends here, with the progress dialog
					// already hidden and no message shown.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends the card values plus order_id to the callback endpoint; a redirect key counts as
	 * success and starts the order-success task, while an error key shows its string in a dialog.
	 */
	public class CreditCardCallbackAsyncTask extends AsyncTask<String, String, JSONObject> {
		
		private String cardType;
		private String cardNumber;
		private String cardMonth;
		private String cardYear;
		private String cardCvv;
		private String orderId;
		
		protected JSONObject doInBackground(String... param) {
			cardType = param[0];
			cardNumber = param[1];
			cardMonth = param[2];
			cardYear = param[3];
			cardCvv = param[4];
			// This orderId shadows the activity field; onPostExecute passes this copy on.
			orderId = param[5];
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("cctype", cardType));
			params.add(new BasicNameValuePair("ccnum", cardNumber));
			params.add(new BasicNameValuePair("ccmon", cardMonth));
			params.add(new BasicNameValuePair("ccyr", cardYear));
			params.add(new BasicNameValuePair("cccvv", cardCvv));
			params.add(new BasicNameValuePair("order_id", orderId));
			params.add(new BasicNameValuePair("format", "json"));
			
			final String uri = HttpConstants.URL_ORDER_SUCCESS + "/moneris_api_callback";
			
			JSONObject result = HttpApi.callToJson(uri, 4097, params, null);
			
			return result;
		}
		
		protected void onPostExecute(final JSONObject result) {
			if(result == null) {
				dlg_progress.hide();
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}
			// redirect -> SUCCESS
			if(result.has("redirect")) {
				// insert new order data into web server
				if(CommonUtil.isNetworkAvailable(instance)) {
					// Email, slot id and payment code come from the activity fields; payment
					// status is sent as an empty string.
					new OrderSuccessAsyncTask().execute(customer_email, orderId,
							temporarySlotId, paymentCode, "");
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
			}
			// else - something wrong
			else if(result.has("error")) {
				// show error message
            	try {
            		// The progress dialog is hidden first, so it is closed even when reading error
            		// throws.
            		dlg_progress.hide();
            		
            		SSMessageDialog dlg_message = new
        					SSMessageDialog(instance,
        							getString(R.string.Error),
        							result.getString("error"),
        							getString(R.string.OK));
        			dlg_message.show();
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
			}
		}
	}
	
	/**
	 * Records the order on the server with email, order id, temporary slot id, payment code and
	 * status, then shows either an error or the confirmation dialog whose button closes this
	 * screen with RESULT_OK.
	 */
	public class OrderSuccessAsyncTask extends AsyncTask<String, String, JSONObject> {

		private String customer_email;
		private String orderId;
		private String temporarySlotId;
		private String paymentCode;
		private String paymentStatus;

		@Override
		protected JSONObject doInBackground(String... param) {			
			customer_email = param[0];
			orderId = param[1];
			temporarySlotId = param[2];
			paymentCode = param[3];
			paymentStatus = param[4];

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", customer_email));
			params.add(new BasicNameValuePair("order_id", orderId));
			params.add(new BasicNameValuePair("temporary_slot_id", temporarySlotId));
			params.add(new BasicNameValuePair("payment_code", paymentCode));
			params.add(new BasicNameValuePair("payment_status", paymentStatus));

			final String uri = HttpConstants.URL_ORDER_SUCCESS;

			JSONObject result = HttpApi.callToJson(uri, 4097, params, null);

			return result;
		}

		protected void onPostExecute(JSONObject result) {
			// Hidden before any branch, since this is the last step of the chain.
			dlg_progress.hide();
			if (result == null || !result.has("success")) {
				// A null reply shows the network error text; a reply without success shows its
				// error string, or empty text when error is absent, because optString returns ""
				// for a missing key.
				new SSMessageDialog(instance, getString(R.string.Error), result == null ? getString(R.string.msg_network_error) : result.optString("error"), getString(R.string.OK)).show();
				return;
			}
			
			SSMessageDialog dlg_message = 
					new SSMessageDialog(instance, getString(R.string.Order_Confirmation), getString(R.string.msg_order_confirm), getString(R.string.OK));
			dlg_message.show();

			// The listener is attached after show(); only the button with id btn_0 sets RESULT_OK
			// and finishes, and other ids are ignored.
			dlg_message.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {

				@Override
				public void onButtonClick(int which) {
					switch (which) {
						case R.id.btn_0:
							instance.setResult(RESULT_OK);
							instance.finish();
							break;
					}
				}

			});

		}

	}

}
