/*
 * Takes a card payment through Stripe for an order passed in by intent. onCreate fetches the
 * store's publishable key with GetPublishableKey. Saving the card turns the form into a Stripe
 * token using that key, StripeAsyncTask sends the token to the payment endpoint, and on success
 * OrderSuccessAsyncTask confirms the order before the screen closes with RESULT_OK. The tasks
 * share activity state: publishable_key is set by the key task, success_token by the token
 * callback, and store_id and temporary_slot_id are read from the activity, so the key request has
 * to finish before a card is saved.
 */
package com.jaldenex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStripeActivity extends BaseActivity {
	private String order_id, customer_email, store_id, temporary_slot_id;
	private String publishable_key;
	private CreditCardForm cardForm;
	private Token success_token;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_strip);
		// instance, actionBar, titlebar_txt_title and dlg_progress are inherited from
		// BaseActivity; instance is set first because the tasks and callbacks below use it as
		// their context.
		instance = this;
		
		if (actionBar != null) {
			titlebar_txt_title.setText(getString(R.string.Credit_Card_Payment).toUpperCase(Locale.getDefault()));
		}
		
		order_id = getIntent().getStringExtra("order_id");
		customer_email = getIntent().getStringExtra("customer_email");
		temporary_slot_id = getIntent().getStringExtra("temporary_slot_id");
		store_id = getIntent().getStringExtra("store_id");
		
		cardForm = (CreditCardForm) findViewById(R.id.creditCardEntry);
		
		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				saveCreditCard();
			}
		});
		
		ImageView img_stripe = (ImageView) findViewById(R.id.img_stripe);
		img_stripe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse("http://www.stripe.com"));
		        startActivity(intent);
			}
		});
		
		// The key request starts at once; without a network it is not retried, publishable_key
		// stays null, and a later save passes null to createToken.
		if(CommonUtil.isNetworkAvailable(instance)) {
			new GetPublishableKey().execute(store_id, HttpConstants.URL_STRIPE_PUBLISHABLE_KEY);
		} else {
			CommonUtil.showNetworkWaringDialog(instance);
		}
		
		// Set custom Font
		FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayRegular);
		FontUtil.setFont(btn_save, FontUtil.RalewayBold);		
	}
	
	private Integer getInteger(Spinner spinner) {
		Integer value;
		try {
			value = Integer.parseInt(spinner.getSelectedItem().toString());
		} catch (NumberFormatException nfe) {
			value = 0;
		}
		return value;
	}
	
	/**
	 * Invalid card input only shows an error and never opens the progress dialog. For a valid card
	 * the dialog stays up until the token callback fails, the network check fails, or the tasks
	 * that follow hide it.
	 */
	public void saveCreditCard() {
		if(cardForm.isCreditCardValid()) {
			dlg_progress.show();
			CreditCard creditCard = cardForm.getCreditCard();
	        Card card = new Card(creditCard.getCardNumber(),
                    creditCard.getExpMonth(),
                    creditCard.getExpYear(),
                    creditCard.getSecurityCode());
	         
	        Stripe stripe = new Stripe();
	        // onSuccess stores the token in success_token before starting StripeAsyncTask, which
	        // reads it on its worker thread.
	        stripe.createToken(card, publishable_key, new TokenCallback() {
                public void onSuccess(Token token) {
                	success_token = token;
                	
                	if(CommonUtil.isNetworkAvailable(instance)) {
                        new StripeAsyncTask().execute(order_id, customer_email, HttpConstants.URL_STRIPE);    						
					} else {
						CommonUtil.showNetworkWaringDialog(instance);
						dlg_progress.hide();
					}
                }

                // Every tokenization failure shows the same generic message.
                public void onError(Exception error) {
                    handleError("This merchant's payment token is not valid.");
                    dlg_progress.hide();
                }
            });
		} else {
			handleError("This merchant's payment token is not valid.");			
		}
	}
	private void handleError(String error) {
		SSMessageDialog dlg_message = new SSMessageDialog(instance, getString(R.string.Error), error, getString(R.string.OK));
		dlg_message.show();
	}
		
	/**
	 * Fetches the publishable key for a store id. A reply with publishable_key sets the activity
	 * field; a reply with error shows that text; any other reply, or null, shows the generic
	 * message and leaves the key unset.
	 */
	public class GetPublishableKey extends AsyncTask<String, String, JSONObject> {
		private String store_id;
		private String publishable_key_url;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			store_id = param[0];
			publishable_key_url = param[1];
			
			// Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("store_id", store_id));
			
			return HttpApi.callToJson(publishable_key_url, 4096, params, null);
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			dlg_progress.hide();
			
			if(obj != null) {
				// get publishable_key
				if (obj.has("publishable_key")) {					    
					try {
						publishable_key = obj.getString("publishable_key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(obj.has("error")) {
					try {
						handleError(obj.getString("error"));
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				} else {
					handleError("This merchant's payment token is not valid.");	
				}					
			} else {
				handleError("This merchant's payment token is not valid.");				
			}
		}
	}

	/**
	 * Confirms the order using email, order id and slot id, passed to execute in that order. A
	 * null reply shows the network-error text, a reply without success shows its error field, and
	 * a success closes the activity with RESULT_OK.
	 */
	public class OrderSuccessAsyncTask extends AsyncTask<String, String, JSONObject> {
		private String customer_email, order_id, temporary_slot_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			customer_email = param[0];
			order_id = param[1];
			temporary_slot_id = param[2];
			
			// Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", customer_email));
            params.add(new BasicNameValuePair("order_id", order_id));
            params.add(new BasicNameValuePair("temporary_slot_id", temporary_slot_id));
            params.add(new BasicNameValuePair("format", "json"));
            
			String url = HttpConstants.URL_ORDER_SUCCESS;		
			return HttpApi.callToJson(url, 4097, params, null);
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			dlg_progress.hide();
			if (obj == null || !obj.has("success")) {
				handleError(obj == null ? getString(R.string.msg_network_error) : obj.optString("error"));
				return;
			}
			
			instance.setResult(RESULT_OK);
			instance.finish();
		}
	}
	
	/**
	 * Sends the card token to the payment URL given as the third execute argument, after order id
	 * and email.
	 */
	public class StripeAsyncTask extends AsyncTask<String, String, JSONObject> {
		private String order_id, customer_email;
		private String stripe_url;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			order_id = param[0];
			customer_email = param[1];
			stripe_url = param[2];
			
			// Email, order id and the activity's store_id are appended as an encoded query string,
			// so order id "A 7" becomes order_id=A%207; the token itself goes in the request body.
			this.stripe_url = this.stripe_url + "?email=" + Uri.encode(customer_email) + "&order_id=" + Uri.encode(order_id) + "&store_id=" + Uri.encode(store_id);

			// Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("stripeToken", success_token.getId()));
            // The same token id is sent under both names.
            params.add(new BasicNameValuePair("card_token", success_token.getId()));
            params.add(new BasicNameValuePair("format", "json"));
			
			return HttpApi.callToJson(this.stripe_url, 4097, params, null);
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			dlg_progress.hide();
			
			if(obj != null) {
				// Only a success key moves on to confirming the order, using the activity's
				// temporary_slot_id; an error key shows its text and anything else shows the
				// generic message.
				if (obj.has("success")) {
					//******************************* Order Success  **********************************
					if(CommonUtil.isNetworkAvailable(instance)) {
						new OrderSuccessAsyncTask().execute(customer_email, order_id, temporary_slot_id);
					} else {
						CommonUtil.showNetworkWaringDialog(instance);
					}					    
				} else if(obj.has("error")) {
					try {
						handleError(obj.getString("error"));
					} catch (Exception e) {
	
					}					
				} else {
					handleError("This merchant's payment token is not valid.");
				}
			} else {
				handleError("This merchant's payment token is not valid.");
			}
		}
	}	
}
