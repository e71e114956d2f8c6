/*
 * Runs a PayPal checkout for an order passed in through intent extras, then reports the paid order
 * to the server. onCreate builds the screen in code and starts a worker thread that initializes
 * the PayPal library. That thread posts a success or failure code to hRefresh, which either adds
 * the checkout button or shows a failure notice. Tapping the button turns the cart and order
 * totals into a PayPalPayment and launches the library's checkout screen. When it returns, the
 * static result strings are shown, and on "SUCCESS" OrderSuccessAsyncTask notifies the server and
 * closes the screen with RESULT_OK.
 */
package com.jaldenex.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;
import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.OrderTotalsModel;
import com.jaldenex.model.PPStandardInfoItem;
import com.jaldenex.util.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PaymentPayPalActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes sent from the initialization thread to hRefresh; they only need to differ from
	 * each other.
	 */
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	
	/**
	 * Created as a field while the activity is constructed, so it binds to the main thread's
	 * looper; the worker thread can then hand off to code that changes views, which must not be
	 * touched from a background thread.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				setupButtons();
				break;
			case INITIALIZE_FAILURE:
				showFailure();
				break;
			}
		}
	};

	ScrollView scroller;
	LinearLayout layoutSimplePayment;
	LinearLayout layoutPreapproval;
	LinearLayout layoutChainedPayment;
	LinearLayout layoutSplitPayment;
	/**
	 * title, info and extra sit below the checkout area; info starts as a progress note, and all
	 * three later show the checkout result.
	 */
	TextView title;
	TextView info;
	TextView extra;
	Button exitApp;
	EditText enterPreapprovalKey;
	TextView labelSimplePayment;
	TextView labelParallelPayment;
	TextView labelChainedPayment;
	TextView labelPreapproval;
	TextView labelKey;
	TextView appVersion;

	/**
	 * Only launchSimplePayment is ever created, and it stays null until the library reports
	 * success.
	 */
	CheckoutButton launchSimplePayment;
	CheckoutButton launchParallelPayment;
	CheckoutButton launchChainedPayment;
	CheckoutButton launchPreapproval;

	/**
	 * Public and static, so they can be set while the checkout screen is in front;
	 * onActivityResult copies resultTitle, resultInfo and resultExtra into the text views, and a
	 * null leaves the view empty.
	 */
	public static String resultTitle;
	public static String resultInfo;
	public static String resultExtra;
	public static String paymentExecStatus;

	private static final String appID = "YOUR_PAYPAL_APP_ID";
	public static final String build = "10.12.09.8053";
	private static final int server = 0;
	/**
	 * Request code for the checkout activity; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int request = 1;
	
	/**
	 * exampleSimplePayment reads cartListData, orderTotalsItemList, cartTotal and pps, and the
	 * four strings below are forwarded to the order-success request.
	 */
	private List<CartProductModel> cartListData;
	private List<OrderTotalsModel> orderTotalsItemList;
	private String cartTotal;
	private PPStandardInfoItem pps;
	private String orderId;
	private String customer_email;
	private String temporarySlotId;
	private String paymentCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// All extras are read before the worker thread starts, but the payment is only built when
		// the button is tapped; a missing extra stays null until then.
		cartTotal = getIntent().getStringExtra("cartTotal");
		cartListData = (List<CartProductModel>) getIntent().getSerializableExtra("cartListData");
		orderTotalsItemList = (List<OrderTotalsModel>) getIntent().getSerializableExtra("orderTotalsItemList");
		pps = (PPStandardInfoItem) getIntent().getSerializableExtra("ppstandard");
		orderId = getIntent().getStringExtra("orderId");
		customer_email = getIntent().getStringExtra("customer_email");
		temporarySlotId = getIntent().getStringExtra("temporarySlotId");
		paymentCode = getIntent().getStringExtra("paymentCode");
		
		// Initialize the Library on a new thread
		Thread libraryInitializationThread = new Thread() {
			public void run() {
				initLibrary();
				
				// Checked after initLibrary returns; if initWithAppID threw, the RuntimeException
				// ends this thread before any message is sent, and the screen keeps showing the
				// initializing note.
				if (PayPal.getInstance().isLibraryInitialized()) {
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
				}
				else {
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}
		};
		
		// The handler can only run after onCreate returns, because its messages are queued on the
		// same main thread that is building the views here.
		libraryInitializationThread.start();
				
		scroller = new ScrollView(this);
	
		scroller.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		scroller.setBackgroundColor(Color.BLACK);

		LinearLayout content = new LinearLayout(this);
		content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(10, 10, 10, 10);
		content.setBackgroundColor(Color.TRANSPARENT);

		// Empty container, first in the column, that setupButtons later fills with the checkout
		// button.
		layoutSimplePayment = new LinearLayout(this);
		layoutSimplePayment.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		layoutSimplePayment.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutSimplePayment.setOrientation(LinearLayout.VERTICAL);
		layoutSimplePayment.setPadding(50, 50, 50, 5);
		content.addView(layoutSimplePayment);

		title = new TextView(this);
	
		title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		title.setPadding(0, 5, 0, 5);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextSize(30);
		// Hidden until there is a failure or a checkout result to show.
		title.setVisibility(View.GONE);
		title.setTextColor(Color.WHITE);
		content.addView(title);

		info = new TextView(this);
		
		info.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		info.setPadding(0, 5, 0, 5);
		info.setGravity(Gravity.CENTER_HORIZONTAL);
		info.setTextSize(20);
		info.setVisibility(View.VISIBLE);
		info.setTextColor(Color.WHITE);
		info.setText("Initializing Library...");
		content.addView(info);

		extra = new TextView(this);
	
		extra.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		extra.setPadding(0, 5, 0, 5);
		extra.setGravity(Gravity.CENTER_HORIZONTAL);
		extra.setTextSize(12);
		extra.setVisibility(View.GONE);
		content.addView(extra);

		LinearLayout layoutExit = new LinearLayout(this);
		layoutExit.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		layoutExit.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutExit.setOrientation(LinearLayout.VERTICAL);
		layoutExit.setPadding(50, 50, 50, 5);

		exitApp = new Button(this);
		
		exitApp.setLayoutParams(new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.WRAP_CONTENT));
		exitApp.setOnClickListener(this);
		exitApp.setText("Exit");

		layoutExit.addView(exitApp);
		content.addView(layoutExit);

		scroller.addView(content);

		setContentView(scroller);

	}

	/**
	 * Reached through hRefresh on the main thread after a successful initialization; adds the
	 * library's checkout button, makes this activity its listener and clears the progress note.
	 */
	public void setupButtons() {
		
		// SIMPLE PAYMENT
		launchSimplePayment = PayPal.getInstance().getCheckoutButton(this, 1, 0);
		launchSimplePayment.setOnClickListener(this);

		layoutSimplePayment.addView(launchSimplePayment);
		
		info.setText("");
		info.setVisibility(View.GONE);

	}

	/**
	 * No button is added on this path, so only Exit still works.
	 */
	public void showFailure() {
		
		title.setText("FAILURE");
		info.setText("Could not initialize the PayPal library.");

		title.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);

	}

	/*
	 * Initializes the PayPal library only if no instance exists yet.
	 */
	private void initLibrary() {
		
		PayPal pp = PayPal.getInstance();

		if (pp == null) {
			try {
				// Runs on the worker thread with this activity as context; an
				// IllegalStateException is rethrown unchecked, which ends that thread.
				pp = PayPal.initWithAppID(this, appID, server);
			} catch (IllegalStateException e) {
				throw new RuntimeException(e);
			}

			// These settings are applied only when the instance is first created; a later visit
			// reuses whatever the existing instance holds.
			pp.setLanguage("en_US"); // Sets the language for the library.
			pp.setFeesPayer(0);
			pp.setShippingEnabled(true);
			pp.setDynamicAmountCalculationEnabled(false);
		}
	}

	/**
	 * Builds the payment from intent data: the subtotal from cartTotal, tax and shipping from the
	 * order-total rows, and one invoice item per cart line.
	 */
	private PayPalPayment exampleSimplePayment() {
		
		double HST = 0;
		double shipping_tax = 0;
		String total_shipping = "0";	
		
		// Shipping is found by code and the two taxes by title; when several rows match, the last
		// one wins. Each value drops its first character, so "$4.50" becomes 4.50; an empty text
		// throws StringIndexOutOfBoundsException and non-numeric tax text throws
		// NumberFormatException.
		for (int i=0; i<orderTotalsItemList.size(); i++) {
			if (orderTotalsItemList.get(i).code.equals("shipping")) {
				total_shipping = orderTotalsItemList.get(i).text.substring(1);
			}
			if (orderTotalsItemList.get(i).title.equals("HST")) {
				HST = Double.parseDouble(orderTotalsItemList.get(i).text.substring(1));
			}
			if (orderTotalsItemList.get(i).title.equals("Shipping Tax")) {
				shipping_tax = Double.parseDouble(orderTotalsItemList.get(i).text.substring(1));
			}
		}
		
		// The taxes are added as doubles and turned back into text for BigDecimal: HST 1.50 plus
		// shipping tax 0.25 gives "1.75", and with no tax rows it is "0.0".
		String total_tax = String.valueOf(HST + shipping_tax);
				
	    PayPalPayment payment = new PayPalPayment();
		payment.setCurrencyType("USD");
		payment.setRecipient("merchant@store.example");	
		// cartTotal must be numeric text; null or non-numeric text makes the BigDecimal
		// constructor throw.
		payment.setSubtotal(new BigDecimal(cartTotal));	
		payment.setPaymentType(0);
		
		PayPalInvoiceData invoice = new PayPalInvoiceData();
		invoice.setTax(new BigDecimal(total_tax));
		invoice.setShipping(new BigDecimal(total_shipping));
		
		// Each cart line's name, product id, line total, unit price and quantity are copied into a
		// new item appended to the invoice's item list.
		for (int i=0; i<cartListData.size(); i++) {			
			PayPalInvoiceItem item = new PayPalInvoiceItem();
			item.setName(cartListData.get(i).name);
			item.setID(String.valueOf(cartListData.get(i).product_id));
			item.setTotalPrice(new BigDecimal(cartListData.get(i).total));
			item.setUnitPrice(new BigDecimal(cartListData.get(i).price));
			item.setQuantity(cartListData.get(i).quantity);
	        invoice.getInvoiceItems().add(item);
		}

		payment.setInvoiceData(invoice);
		payment.setMerchantName("DEMO STORE");
		payment.setDescription("Quite a simple payment");
        // The IPN address is the notify URL with the custom value appended as a query parameter
        // without encoding.
        payment.setIpnUrl(pps.notify_url + "?custom="+ pps.custom);	
		payment.setMemo("Hi! I'm making a memo for a simple payment.");
		
		return payment;
	}

	/**
	 * Views are compared by reference; before setupButtons runs, launchSimplePayment is null and
	 * only Exit can match.
	 */
	public void onClick(View v) {
		
		if (v == launchSimplePayment) {
			PayPalPayment payment = exampleSimplePayment();
			// The library builds the checkout intent from the payment, this activity and a new
			// ResultDelegate; its result returns to onActivityResult under the request code.
			Intent checkoutIntent = PayPal.getInstance().checkout(payment, this, new ResultDelegate());
			startActivityForResult(checkoutIntent, request);
		} else if (v == exitApp) {
			finish();
		}
	}

	/**
	 * resultCode and data are never read, so the outcome shown comes only from the static result
	 * strings.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == request) {
			launchSimplePayment.updateButton();
			title.setText(resultTitle);
			title.setVisibility(View.VISIBLE);

			info.setText(resultInfo);
			info.setVisibility(View.VISIBLE);

			extra.setText(resultExtra);
			extra.setVisibility(View.VISIBLE);
			
			// Only a title of exactly "SUCCESS" reports the order; any other result just stays on
			// screen.
			if (title.getText().equals("SUCCESS")) {
				//******************************* Order Success  **********************************
				
				// The screen closes with RESULT_OK once the order is reported and confirmed.
				if(CommonUtil.isNetworkAvailable(this)) {
					// The last argument is empty, so payment_status is sent as an empty string.
					new OrderSuccessAsyncTask().execute(customer_email, orderId, temporarySlotId, paymentCode, "");

				} else {
					// Without a network the order is not reported and no retry follows; the screen
					// stays open showing the result.
					CommonUtil.showNetworkWaringDialog(this);
				}
			}
		}
	}
	
	/**
	 * Sends the order confirmation on a background thread and handles the reply on the main
	 * thread; its fields shadow the activity's own and are filled from the execute arguments in
	 * this order: email, order id, slot id, payment code, payment status.
	 */
	public class OrderSuccessAsyncTask extends AsyncTask<String, String, JSONObject> {
		private String paymentStatus;
		private String paymentCode;
		private String temporarySlotId;
		private String orderId;
		private String customer_email;

		@Override
		protected JSONObject doInBackground(String... param) {
			customer_email = param[0];
			orderId = param[1];
			temporarySlotId = param[2];
			paymentCode = param[3];
			paymentStatus = param[4];
			
			// Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", customer_email));
            params.add(new BasicNameValuePair("order_id", orderId));
            params.add(new BasicNameValuePair("temporary_slot_id", temporarySlotId));
            params.add(new BasicNameValuePair("payment_code", paymentCode));
            params.add(new BasicNameValuePair("payment_status", paymentStatus));
            params.add(new BasicNameValuePair("format", "json"));
            
			String url = HttpConstants.URL_ORDER_SUCCESS;		
			return HttpApi.callToJson(url, 4097, params, null);
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			// A null reply shows the network-error text; a reply without success shows its error
			// field, or an empty message if that is also absent. In both cases the screen stays
			// open.
			if (obj == null || !obj.has("success")) {
				new AlertDialog.Builder(PaymentPayPalActivity.this).setTitle(R.string.Error)
				.setMessage(obj == null ? getString(R.string.msg_network_error) : obj.optString("error")).setPositiveButton(R.string.OK, null).show();
				return;
			}
			// The activity returns RESULT_OK and closes only after the user confirms this dialog.
			new AlertDialog.Builder(PaymentPayPalActivity.this)
			.setTitle(R.string.Order_Confirmation)
			.setMessage(R.string.msg_order_confirm)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					setResult(RESULT_OK);
	    			finish();
				}
			})
			.show();
		}
	}
	
}
