/*
 * Runs a five-step checkout screen: billing address, delivery address, delivery method, payment
 * method, then order confirmation and payment. onResume fetches the billing address, and that task
 * then fetches the shipping address. Each loaded step checks its header, and a checked header is
 * what lets the next header respond to taps. setDeliveryMethodInfo and setPaymentMethodInfo fill
 * steps 3 and 4, and the latter posts the whole order to the confirm endpoint, whose answer fills
 * the product list, totals, order id and confirm button. Fields shared by the tasks and listeners
 * carry state between steps, so the steps must complete in this order.
 */
package com.jaldenex.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.jaldenex.AppConstant;
import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.CustomerAddressModel;
import com.jaldenex.model.DeliveryMethodModel;
import com.jaldenex.model.OrderTotalsModel;
import com.jaldenex.model.PPStandardInfoItem;
import com.jaldenex.model.PaymentMethodModel;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.view.CheckHeaderView;
import com.jaldenex.ui.view.SSImageView;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;
import com.jaldenex.util.MyMath;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends BaseRightMenuActivity {

	/**
	 * Set in onCreate to the newest checkout screen; every listener, task and tutorial step below
	 * uses it as the Context and as the target of startActivity, and setPaymentMethodInfo and
	 * setDeliveryMethodInfo are public methods reachable through it.
	 */
	public static CheckoutActivity instance = null;

	/**
	 * Both read from the launching intent in onCreate; getOrderInfoAsyncTask reads cartListData
	 * for the p_ids and store_id parameters and for the product rows, so the list must be present
	 * before a payment method is chosen.
	 */
	public String cartTotal;
	public List<CartProductModel> cartListData;
	/**
	 * Replaced in onCreate by the "coupon" extra, which is null when the extra is absent; the
	 * value goes out unchanged as the "coupon" parameter of the confirm request.
	 */
	private String mCouponCode = "";
	private String orderId; //Order ID returned by checkout_confirm
	/**
	 * Set by setDeliveryMethodInfo and forwarded as is to the confirm request and to every payment
	 * path of the confirm button.
	 */
	private String temporarySlotId;
	/**
	 * Taken from the "store_id" extra, 0 when absent, and only handed to DeliveryMethodActivity;
	 * the confirm request and the "stripe" path use the first cart item's store_id instead.
	 */
	private int store_id =0;

	/**
	 * A header's checked state marks its step as done, and each tap listener in onCreate tests the
	 * previous header's state before opening its screen.
	 */
	private CheckHeaderView hv_billing_detail;
	private CheckHeaderView hv_delivery_detail;
	private CheckHeaderView hv_delivery_method;
	private CheckHeaderView hv_payment_method;
	private CheckHeaderView hv_confirm_order;
	
	private TextView txt_billing_detail;
	private TextView txt_delivery_detail;
	private LinearLayout layout_delivery_method;
	private TextView txt_payment;
	
	private LinearLayout layout_confirm_order;
	private LinearLayout layout_order_products;
	private LinearLayout layout_order_total;
	private TextView txt_total_price;
	
	private View btn_confirm;
	/**
	 * Both stay null until getAddressAsyncTask returns an answer of the matching type.
	 */
	private CustomerAddressModel payment_address;
	private CustomerAddressModel shipping_address;
	
	/**
	 * shippingMethodJSON is built by setDeliveryMethodInfo and paymentMethodJSON is chosen by
	 * setPaymentMethodInfo; both are sent as strings with the confirm request, and the "code" of
	 * paymentMethodJSON is read at tap time to pick the payment path.
	 */
	private JSONObject shippingMethodJSON;
	private JSONObject paymentMethodJSON;
	/**
	 * Request codes for the payment screens; onActivityResult handles both the same way, so the
	 * only difference is which screen was opened.
	 */
	private static final int REQ_CREDIT_CARD = 0x01;
	private static final int REQ_PAYMENT = 0x02;
	/**
	 * Holds the overlay most recently built by a tutorial step so its button position can be set
	 * right after build().
	 */
	private ShowcaseView showCaseView;


	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_checkout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (actionBar!=null) {
			titlebar_txt_title.setText(getString(R.string.Secure_Checkout).toUpperCase(Locale.getDefault()));
		}
		
		hv_billing_detail = (CheckHeaderView) findViewById(R.id.hv_billing_detail);
		hv_delivery_detail = (CheckHeaderView) findViewById(R.id.hv_delivery_detail);
		hv_delivery_method = (CheckHeaderView) findViewById(R.id.hv_delivery_method);
		hv_payment_method = (CheckHeaderView) findViewById(R.id.hv_payment_method);
		hv_confirm_order = (CheckHeaderView) findViewById(R.id.hv_confirm_order);
		
		txt_billing_detail = (TextView) findViewById(R.id.txt_billing_detail);
		txt_delivery_detail = (TextView) findViewById(R.id.txt_delivery_detail);
		layout_delivery_method = (LinearLayout) findViewById(R.id.layout_delivery_method);
		txt_payment = (TextView) findViewById(R.id.txt_payment);
		
		layout_confirm_order = (LinearLayout) findViewById(R.id.layout_confirm_order);
		layout_order_products = (LinearLayout) findViewById(R.id.layout_order_products);
		layout_order_total = (LinearLayout) findViewById(R.id.layout_order_total);
		txt_total_price = (TextView) findViewById(R.id.txt_total_price);
		
		btn_confirm = findViewById(R.id.btn_confirm);
		
		hv_billing_detail.setText("Step 1: Billing Details");
		hv_delivery_detail.setText("Step 2: Delivery Details");
		hv_delivery_method.setText("Step 3: Delivery Method");
		hv_payment_method.setText("Step 4: Payment Method");
		hv_confirm_order.setText("Step 5: Confirm Order");
		
		hv_billing_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A checked billing header opens the address list. An unchecked one opens the form
				// for registering an address. Both read payment_address's id, so a tap before it has
				// loaded does nothing.
				if (payment_address == null) {
					return;
				}
				if (hv_billing_detail.isChecked()) {
					Intent intent = new Intent(CheckoutActivity.instance, AddressListActivity.class);
					intent.putExtra("default_address_id", payment_address.address_id);
					intent.putExtra("type", "payment_address");
					CheckoutActivity.instance.startActivity(intent);
				}else {
					Intent intent = new Intent(CheckoutActivity.instance, AddressFormActivity.class);
					intent.putExtra("first_register_address_id", payment_address.address_id);
					intent.putExtra("type", "payment_address");
					CheckoutActivity.instance.startActivity(intent);
				}
			}
		});
		
		// Delivery details open only after billing is checked; without a loaded shipping address
		// the session's default address id is offered as the preselected one.
		hv_delivery_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (hv_billing_detail.isChecked()) {
					Intent intent = new Intent(CheckoutActivity.instance, AddressListActivity.class);
					if (shipping_address != null) {
						intent.putExtra("default_address_id", shipping_address.address_id);
					}else {
						intent.putExtra("default_address_id", mSessionMgr.getAddressId());
					}
					intent.putExtra("type", "shipping_address");
					CheckoutActivity.instance.startActivity(intent);
				}
			}
		});
		
		// The delivery method screen opens only after delivery details are checked, with the same
		// shipping-address fallback as the delivery header.
		hv_delivery_method.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (hv_delivery_detail.isChecked()) {
					Intent intent = new Intent(CheckoutActivity.instance, DeliveryMethodActivity.class);
					intent.putExtra("store_id", store_id);
					if (shipping_address != null) {
						intent.putExtra("shipping_address_id", shipping_address.address_id);
					}else {
						intent.putExtra("shipping_address_id", mSessionMgr.getAddressId());
					}
					CheckoutActivity.instance.startActivity(intent);
				}
			}
		});
		
		// The payment screen opens only after setDeliveryMethodInfo has checked the delivery
		// method header, and it reads the billing address id from payment_address.
		hv_payment_method.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (hv_delivery_method.isChecked()) {
					Intent intent = new Intent(CheckoutActivity.instance, PaymentMethodActivity.class);
					intent.putExtra("payment_address_id", payment_address.address_id);
					CheckoutActivity.instance.startActivity(intent);
				}
			}
		});
		
		
		
		
		
		
		cartTotal = getIntent().getStringExtra("cartTotal");
		// Unchecked cast of the serialized cart; a missing extra leaves cartListData null, and the
		// confirm task calls size() on it.
		cartListData = (List<CartProductModel>) getIntent().getSerializableExtra("cartListData");
		store_id = getIntent().getIntExtra("store_id", 0);
		mCouponCode = getIntent().getStringExtra("coupon");
		
		FontUtil.setFont(hv_billing_detail, FontUtil.RalewayBold);
		FontUtil.setFont(hv_delivery_detail, FontUtil.RalewayBold);
		FontUtil.setFont(hv_delivery_method, FontUtil.RalewayBold);
		FontUtil.setFont(hv_payment_method, FontUtil.RalewayBold);
		FontUtil.setFont(hv_confirm_order, FontUtil.RalewayBold);
		FontUtil.setFont(txt_billing_detail, FontUtil.RalewayRegular);
		FontUtil.setFont(txt_delivery_detail, FontUtil.RalewayRegular);
		FontUtil.setFont(layout_delivery_method, FontUtil.RalewayRegular);
		FontUtil.setFont(findViewById(R.id.txt_delivery_price), FontUtil.RalewayBold);
		FontUtil.setFont(txt_payment, FontUtil.RalewayRegular);
		FontUtil.setFont(findViewById(R.id.txt_confirm), FontUtil.RalewayBold);
		FontUtil.setFont(txt_total_price, FontUtil.RalewayBold);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mSessionMgr.getCustomerId() != 0) {
			if (CommonUtil.isNetworkAvailable(instance)) {
				if (mSessionMgr.getPaymentAddress() != 0) {
					new getAddressAsyncTask().execute("payment_address", String.valueOf(mSessionMgr.getPaymentAddress()));
				}else {
					new getAddressAsyncTask().execute("payment_address", String.valueOf(mSessionMgr.getAddressId()));
				}
			}else {
				CommonUtil.showNetworkWaringDialog(instance);
			}
		}else {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from one of the two payment request codes leads onward; a cancelled
		// payment or any other request leaves checkout open with its current order.
		if ((requestCode == REQ_PAYMENT || requestCode == REQ_CREDIT_CARD) && resultCode == RESULT_OK) {
			finish();
			Intent intent = new Intent(instance, PaymentSuccessActivity.class);
			// A paid payment (card or Stripe) reaches this point. orderId must hold the decimal id
			// returned by checkout_confirm, because Integer.parseInt throws NumberFormatException
			// on null or non-numeric text. finish() only marks this activity to close, so starting
			// the next screen after it still works.
			intent.putExtra("order_id", Integer.parseInt(orderId));
			startActivity(intent);
		}
	}
	
	/**
	 * Completes step 3: stores the slot id, checks the header (which unlocks the payment header),
	 * shows title and price, and packs the method into shippingMethodJSON under five keys. If put
	 * throws, the object keeps the keys added before the failure.
	 */
	public void setDeliveryMethodInfo(String temporary_slot_id, DeliveryMethodModel deliveryMethod){
		temporarySlotId = temporary_slot_id;
		hv_delivery_method.setChecked(true);
		layout_delivery_method.setVisibility(View.VISIBLE);
		
		TextView txt_delivery_method_title = (TextView) findViewById(R.id.txt_delivery_method_title);
		TextView txt_delivery_price = (TextView) findViewById(R.id.txt_delivery_price);
		txt_delivery_method_title.setText(deliveryMethod.title);
		txt_delivery_price.setText(deliveryMethod.price_text);
		
		shippingMethodJSON = new JSONObject();
		try {
			shippingMethodJSON.put("code", deliveryMethod.code);
			shippingMethodJSON.put("title", deliveryMethod.title);
			shippingMethodJSON.put("cost", deliveryMethod.cost);
			shippingMethodJSON.put("tax_class_id", deliveryMethod.tax_class_id);
			shippingMethodJSON.put("text", deliveryMethod.price_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Completes step 4 by matching the method title exactly to a key of paymentMethodsResult, then
	 * sends the order to the confirm endpoint. For a title that matches none of the five, or a key
	 * absent from the result, paymentMethodJSON stays the empty object from the next line. It is
	 * then sent as "{}", and each later confirm tap throws on getString("code") inside its catch,
	 * so the tap does nothing.
	 */
	public void setPaymentMethodInfo(JSONObject paymentMethodsResult, PaymentMethodModel paymentMethod){
		hv_payment_method.setChecked(true);
		
		txt_payment.setVisibility(View.VISIBLE);
		txt_payment.setText(paymentMethod.title);
		
		paymentMethodJSON = new JSONObject();
		
		try {
			if (paymentMethod.title.equals("Cash On Delivery")) {
				paymentMethodJSON = paymentMethodsResult.getJSONObject("cod");
			}else if (paymentMethod.title.equals("Credit Card (Moneris)")) {
				paymentMethodJSON = paymentMethodsResult.getJSONObject("moneris_api");
			}else if (paymentMethod.title.equals("PayPal")) {
				paymentMethodJSON = paymentMethodsResult.getJSONObject("pp_standard");
			}else if (paymentMethod.title.equals("Credit Card")) {
				paymentMethodJSON = paymentMethodsResult.getJSONObject("stripe");
			}else if (paymentMethod.title.equals("Credit Card (Global Payments)")) {
				paymentMethodJSON = paymentMethodsResult.getJSONObject("global_payment");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The six arguments must stay in this order, since getOrderInfoAsyncTask reads them as
		// args[0] to args[5]. Both address ids come from the session, which getAddressAsyncTask
		// updates after each successful load.
		if (CommonUtil.isNetworkAvailable(instance)) {
			new getOrderInfoAsyncTask().execute(
					mSessionMgr.getCustomerEmail(),
					String.valueOf(mSessionMgr.getShippingAddress()),		//shipping_address_id 
					shippingMethodJSON.toString(),	//shipping_method
					String.valueOf(mSessionMgr.getPaymentAddress()),		//payment_address_id
					paymentMethodJSON.toString(),	//payment_method
					temporarySlotId);					//temporary_slot_id
		}else {
			CommonUtil.showNetworkWaringDialog(instance);
		}
	}
	
	/**
	 * Fetches one address by id. args[0] is "payment_address" or "shipping_address" and picks
	 * which field and header the result fills; args[1] is the address id as text.
	 */
	public class getAddressAsyncTask extends AsyncTask<String, String, CustomerAddressModel> {
		private String type;
		private String address_id;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}
		
		@Override
		protected CustomerAddressModel doInBackground(String... args) {
			CustomerAddressModel ca = null;
			type = args[0];
			address_id = args[1];
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("address_id",address_id));
			String url = HttpConstants.URL_ADDRESS;
			// Any non-null answer yields a model. A missing key stops filling at that field,
			// keeping the fields set before it; for example, without "address_3" the id, names,
			// address_1 and address_2 are kept and the header can still be checked.
			JSONObject json = HttpApi.callToJson(url, 4097, parameters, null);
			if (json != null) {
				ca = new CustomerAddressModel();
				try {
					ca.address_id = json.getInt("address_id");
					ca.customer_id = json.getInt("customer_id");
					ca.firstname = json.getString("firstname");
					ca.lastname = json.getString("lastname");
					ca.address_1 = json.getString("address_1");
					ca.address_2 = json.getString("address_2");
					ca.address_3 = json.getString("address_3");
					ca.city = json.getString("city");
					ca.country = json.getString("country");
					ca.zone = json.getString("zone");
					ca.telephone = json.getString("telephone");
					ca.postcode = json.getString("postcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return ca;
		}
		
		@Override
		protected void onPostExecute(CustomerAddressModel ca) {
			// The billing branch stores the model and its id in the session, and checks the header
			// only for a non-zero id with non-empty address_1. It then starts the shipping fetch,
			// so shipping always loads after billing. With no stored shipping id the delivery
			// header is left as it was.
			dlg_progress.hide();
			if(ca != null) {
				if (type.equals("payment_address")) {
					payment_address = ca;
					mSessionMgr.setPaymentAddress(ca.address_id);
					if (payment_address.address_id != 0 && !TextUtils.isEmpty(payment_address.address_1)) {
						txt_billing_detail.setVisibility(View.VISIBLE);
						txt_billing_detail.setText(ca.toDisplayString());
						hv_billing_detail.setChecked(true);
					} 
					
					if (mSessionMgr.getShippingAddress() != 0) {
						if (CommonUtil.isNetworkAvailable(instance)) {
							new getAddressAsyncTask().execute("shipping_address", String.valueOf(mSessionMgr.getShippingAddress()));
						}else {
							CommonUtil.showNetworkWaringDialog(instance);
						}
					}
				}else if(type.equals("shipping_address")){
					shipping_address = ca;
					mSessionMgr.setShippingAddress(ca.address_id);
					if (shipping_address.address_id != 0 && !TextUtils.isEmpty(shipping_address.address_1)) {
						txt_delivery_detail.setVisibility(View.VISIBLE);
						txt_delivery_detail.setText(ca.toDisplayString());
						hv_delivery_detail.setChecked(true);
					} 
				}
			}
		}
	}
	
	
	/**
	 * Reports a paid or cash order to the order-success endpoint. Its orderId and temporarySlotId
	 * fields hide the activity's fields of the same names, so within this task they hold the
	 * values passed as args[1] and args[2].
	 */
	public class OrderSuccessAsyncTask extends AsyncTask<String, String, JSONObject> {
		private String customer_email;
		private String orderId;
		private String temporarySlotId;
		private String paymentCode;
		private String paymentStatus;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			// Argument order: email, order id, slot id, payment code, payment status; the "cod"
			// path passes "" as the status.
			customer_email = args[0];
			orderId = args[1];
			temporarySlotId = args[2];
			paymentCode = args[3];
			paymentStatus = args[4];
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("email",customer_email));
			parameters.add(new BasicNameValuePair("order_id",orderId));
			parameters.add(new BasicNameValuePair("temporary_slot_id",temporarySlotId));
			parameters.add(new BasicNameValuePair("payment_code",paymentCode));
			parameters.add(new BasicNameValuePair("payment_status",paymentStatus));
			String url = HttpConstants.URL_ORDER_SUCCESS;
			JSONObject json = HttpApi.callToJson(url, 4097, parameters, null);
			return json;
		}
		
		/**
		 * A failed request or an answer without "success" is shown and checkout stays. Otherwise the
		 * result is set to RESULT_OK and ShowOrderInfo opens with the order id from args[1].
		 */
		@Override
		protected void onPostExecute(JSONObject json) {
			dlg_progress.hide();
			if (json == null || !json.has("success")) {
				// With no answer the network error text is shown; otherwise the server's "error"
				// text, which optString turns into "" when the key is absent.
				new SSMessageDialog(instance, getString(R.string.Error), json == null ? getString(R.string.msg_network_error) : json.optString("error"), getString(R.string.OK)).show();
				return;
			}
			
			// The result is set before finish() so a caller that started checkout for a result
			// receives RESULT_OK.
			CheckoutActivity.instance.setResult(RESULT_OK);
			Intent intent = new Intent(CheckoutActivity.instance, ShowOrderInfo.class);
			intent.putExtra("orderId", orderId);
			CheckoutActivity.instance.startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Sends the full order to the confirm endpoint and rebuilds the confirm step from the answer.
	 * Its arguments follow the order written in setPaymentMethodInfo.
	 */
	public class getOrderInfoAsyncTask extends AsyncTask<String, String, JSONObject> {
		private String customer_email;
		private String shipping_address_id;		//shipping_address_id 
		private String shipping_method;	//shipping_method
		private String payment_address_id;		//payment_address_id
		private String payment_method;	//payment_method
		private String temporarySlotId;		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			customer_email = args[0];
			shipping_address_id = args[1];
			shipping_method = args[2];
			payment_address_id = args[3];
			payment_method = args[4];
			temporarySlotId = args[5];
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("email",customer_email));
			parameters.add(new BasicNameValuePair("shipping_address_id",shipping_address_id));
			parameters.add(new BasicNameValuePair("shipping_method",shipping_method));
			parameters.add(new BasicNameValuePair("payment_address_id",payment_address_id));
			parameters.add(new BasicNameValuePair("payment_method",payment_method));
			parameters.add(new BasicNameValuePair("temporary_slot_id",temporarySlotId));
			
			// Joins product ids with commas and no trailing comma: ids 12, 7 and 30 give
			// "12,7,30". An empty cart sends "" and store "0". The store is taken from the first
			// item only, and this local store_id hides the field of the same name.
			String product_ids = "";
			String store_id = "0";
			if (cartListData.size() > 0) {
				CartProductModel first_item = cartListData.get(0);
				store_id = first_item.store_id+"";
				for (int i = 0; i < cartListData.size(); i++) {
					CartProductModel cart_item = cartListData.get(i);
					
					//Build the comma-separated product id list
					if (i == cartListData.size()-1) {
						product_ids += cart_item.product_id; 
					}else {
						product_ids += cart_item.product_id + ","; 
					}
				}
			}
			
			parameters.add(new BasicNameValuePair("p_ids",product_ids));
			parameters.add(new BasicNameValuePair("store_id",store_id));
			parameters.add(new BasicNameValuePair("coupon",mCouponCode));
			
			String url = HttpConstants.URL_ORDER_CONFIRM;
			JSONObject json = HttpApi.callToJson(url, 4097, parameters, null);
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			dlg_progress.hide();
			
			// The confirm step and its button appear only after checkout_confirm has answered. A
			// failed request shows the network warning instead.
			if (json == null) {
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}
			hv_confirm_order.setChecked(true);
			layout_confirm_order.setVisibility(View.VISIBLE);
			
			//Display Order Products
			layout_order_products.removeAllViews();
			for (int i = 0; i < cartListData.size(); i++) {
				View view = LayoutInflater.from(instance).inflate(R.layout.cell_checkout_product_item, null);
				SSImageView img_avatar=(SSImageView) view.findViewById(R.id.img_avatar);
				TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
				TextView txt_model = (TextView) view.findViewById(R.id.txt_model);
				TextView txt_quality = (TextView) view.findViewById(R.id.txt_quality);
				TextView txt_total = (TextView) view.findViewById(R.id.txt_total);
				img_avatar.showImage(cartListData.get(i).image);
				txt_title.setText(cartListData.get(i).name);
				txt_model.setText(cartListData.get(i).model);
				// A special below 1e-8 counts as no special, so the unit price shows: quantity 2,
				// price 4.5, special 0 gives "2 x $ 4.5"; with special 3.99 it gives "2 x $ 3.99".
				if (cartListData.get(i).special < 0.00000001) {
					txt_quality.setText(cartListData.get(i).quantity+" x $ "+cartListData.get(i).price);
				}else {
					txt_quality.setText(cartListData.get(i).quantity+" x $ "+cartListData.get(i).special);
				}
				
				txt_total.setText("$"+MyMath.doubleFormat(cartListData.get(i).total));
				
				FontUtil.setFont(txt_title, FontUtil.RalewayRegular);
				FontUtil.setFont(txt_model, FontUtil.RalewayRegular);
				FontUtil.setFont(txt_quality, FontUtil.RalewayRegular);
				FontUtil.setFont(txt_total, FontUtil.RalewayBold);
				
				layout_order_products.addView(view);
			}
			
			//Display Order Total
			ArrayList<OrderTotalsModel> orderTotalsItemList = new ArrayList<OrderTotalsModel>();
			// orderId changes only when the answer carries "order_id"; an answer without it leaves
			// the previous value for the payment paths.
			if (json.has("order_id")) {
				try {
					orderId = json.getString("order_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (json.has("totals")) {
				JSONArray jsonArray = new JSONArray();
				try {
					jsonArray = json.getJSONArray("totals");
					// Each key of an entry is optional and leaves the model's default when absent.
					// A JSONException stops the loop, keeping the entries parsed before the
					// failing one.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.get(i);
						OrderTotalsModel otpd = new OrderTotalsModel();
						if (jo.has("code")) {
							otpd.code = jo.getString("code");
						}
						
						if (jo.has("title")) {
							otpd.title = jo.getString("title");
						}
						
						if (jo.has("text")) {
							otpd.text = jo.getString("text");
						}
						
						if (jo.has("value")) {
							otpd.value = jo.getDouble("value");
						}
						
						if (jo.has("sort_order")) {
							otpd.sort_order = jo.getInt("sort_order");
						}
						
						orderTotalsItemList.add(otpd);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The PayPal fields come as "ppstandard", keyed by PPStandardInfoItem's field names.
			final PPStandardInfoItem pps = new PPStandardInfoItem();
			if (json.has("ppstandard")) {
				try {
					// Each public field of PPStandardInfoItem is filled from the key of the same
					// name. A missing key or a value of the wrong type throws, and the catch stops
					// the loop there. Because getFields returns fields in no set order, which
					// fields were filled before the failure is not fixed.
					for (Field field : PPStandardInfoItem.class.getFields()) {
						field.set(pps, json.getJSONObject("ppstandard").get(field.getName()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// An entry titled exactly "Total" fills the large total label instead of a row.
			// Sub-Total, Delivery and Total give two rows, "Sub-Total:" and "Delivery:", plus the
			// label. The equals call requires every entry to carry a title.
			layout_order_total.removeAllViews();
			for (int i = 0; i < orderTotalsItemList.size(); i++) {
				View view = LayoutInflater.from(instance).inflate(R.layout.cell_checkout_total_item, null);
				TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
				TextView txt_price = (TextView) view.findViewById(R.id.txt_price);
				FontUtil.setFont(txt_name, FontUtil.RalewayRegular);
				FontUtil.setFont(txt_price, FontUtil.RalewayBold);
				if (!orderTotalsItemList.get(i).title.equals("Total")) {
					txt_name.setText(orderTotalsItemList.get(i).title+":");
					txt_price.setText(orderTotalsItemList.get(i).text);
					layout_order_total.addView(view);
				}else {
					txt_total_price.setText(orderTotalsItemList.get(i).text);
				}
			}
			
			
			
			//Confirm Button
			btn_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap dispatches on the payment code of the latest checkout_confirm
					// answer. "cod" reports success directly with an empty payment status.
					// "moneris_api", "stripe" and "pp_standard" open in-app payment screens.
					// "global_payment" opens the browser. Any other code does nothing.
					try {
						if (paymentMethodJSON.getString("code").equals("cod")) {
							if (CommonUtil.isNetworkAvailable(instance)) {
								new OrderSuccessAsyncTask().execute(
										mSessionMgr.getCustomerEmail(), //customer_email,
										orderId, //orderId
										temporarySlotId,
										paymentMethodJSON.getString("code"), //paymentCode
										"");//paymentStatus
							}else {
								CommonUtil.showNetworkWaringDialog(instance);
							}
						}else if(paymentMethodJSON.getString("code").equals("moneris_api")){
							// The card screen gets the order id, email, slot and code, and is
							// started for a result under REQ_CREDIT_CARD so onActivityResult can
							// open the success screen.
							Intent intent = new Intent(CheckoutActivity.instance, PaymentCreditCardActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("customer_email", mSessionMgr.getCustomerEmail());
							intent.putExtra("temporarySlotId", temporarySlotId);
							intent.putExtra("paymentCode", paymentMethodJSON.getString("code"));
							startActivityForResult(intent, REQ_CREDIT_CARD);
						}else if (paymentMethodJSON.getString("code").equals("stripe")) {
							Intent intent = new Intent(CheckoutActivity.instance, PaymentStripeActivity.class);
							intent.putExtra("order_id", orderId);
							intent.putExtra("customer_email", mSessionMgr.getCustomerEmail());
							intent.putExtra("temporary_slot_id", temporarySlotId);
							
							// Same store rule as the confirm request: the first cart item's store,
							// or "0" for an empty cart.
							String store_id = "0";
							if (cartListData.size() > 0) {
								CartProductModel cart_item = cartListData.get(0);
								store_id = cart_item.store_id+"";
							}
							
							intent.putExtra("store_id", store_id);
							// A RESULT_OK here leads to PaymentSuccessActivity.
							startActivityForResult(intent, REQ_PAYMENT);
						}else if (paymentMethodJSON.getString("code").equals("pp_standard")) {
							// The "pp_standard" screen also receives the cart, the parsed totals
							// and the fields read from "ppstandard" in this answer.
							Intent intent = new Intent(CheckoutActivity.instance, PaymentPayPalActivity.class);
							intent.putExtra("cartTotal", cartTotal);
							intent.putExtra("cartListData", (Serializable) cartListData);
							intent.putExtra("orderTotalsItemList", orderTotalsItemList);
							intent.putExtra("ppstandard", pps);
							intent.putExtra("orderId", orderId);
							intent.putExtra("customer_email", mSessionMgr.getCustomerEmail());
							intent.putExtra("temporarySlotId", temporarySlotId);
							intent.putExtra("paymentCode", paymentMethodJSON.getString("code"));
							startActivityForResult(intent, REQ_PAYMENT);
						}else if (paymentMethodJSON.getString("code").equals("global_payment")) {
							String url = "https://safe.sandbox-gtpaysecure.net/securepayments/a1/cc_collection.php";
							// The browser is opened with a fixed address and no order id or slot,
							// and without a request code, so its outcome never reaches
							// onActivityResult and checkout stays open.
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	// Checkout tutorial steps
	private void showChekoutStep1Toturial() {
		// Waits 1000 ms, then builds the overlay on the billing header. singleShot gives it its
		// own key so the library shows it only once, and hiding it starts step 2.
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("RtlHardcoded")
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(R.id.hv_billing_detail,
						instance);
				showCaseView = new ShowcaseView.Builder(instance, true)
						.setTarget(target)
						.setContentTitle(R.string.tutorial_checkout_step1_title)
						.setContentText(R.string.tutorial_checkout_step1_desc)
						.setStyle(R.style.TutorialTheme).singleShot(AppConstant.TUTORIAL_CHECKOUT_STEP1)
						.setShowcaseEventListener(new OnShowcaseEventListener() {

							@Override
							public void onShowcaseViewShow(
									ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewHide(
									ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewDidHide(
									ShowcaseView showcaseView) {
								showChekoutStep2Toturial();
							}
						}).build();
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Margin in pixels is the display density times the dimension value, truncated:
				// density 2.0 and a value of 16.5 give 33 on every side.
				int margin = (int) (getResources().getDisplayMetrics().density * getResources()
						.getDimension(R.dimen.margin_large));
				lps.setMargins(margin, margin, margin, margin);
				showCaseView.setButtonPosition(lps);
			}
		}, 1000);
	}
	
	/**
	 * Second overlay, on the delivery details header, shown 300 ms after step 1 is hidden; hiding
	 * it starts step 3.
	 */
	private void showChekoutStep2Toturial() {
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("RtlHardcoded")
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(R.id.hv_delivery_detail,
						instance);
				showCaseView = new ShowcaseView.Builder(instance, true)
						.setTarget(target)
						.setContentTitle(R.string.tutorial_checkout_step2_title)
						.setContentText(R.string.tutorial_checkout_step2_desc)
						.setStyle(R.style.TutorialTheme).singleShot(AppConstant.TUTORIAL_CHECKOUT_STEP2)
						.setShowcaseEventListener(new OnShowcaseEventListener() {

							@Override
							public void onShowcaseViewShow(
									ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewHide(
									ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewDidHide(
									ShowcaseView showcaseView) {
								showChekoutStep3Toturial();
							}
						}).build();
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int margin = (int) (getResources().getDisplayMetrics().density * getResources()
						.getDimension(R.dimen.margin_large));
				lps.setMargins(margin, margin, margin, margin);
				showCaseView.setButtonPosition(lps);
			}
		}, 300);
	}
	
	/**
	 * Third overlay, on the delivery method header, with the same 300 ms delay and bottom button
	 * placement; hiding it starts step 4.
	 */
	private void showChekoutStep3Toturial() {
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("RtlHardcoded")
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(R.id.hv_delivery_method,
						instance);
				showCaseView = new ShowcaseView.Builder(instance, true)
						.setTarget(target)
						.setContentTitle(R.string.tutorial_checkout_step3_title)
						.setContentText(R.string.tutorial_checkout_step3_desc)
						.setStyle(R.style.TutorialTheme).singleShot(AppConstant.TUTORIAL_CHECKOUT_STEP3)
						.setShowcaseEventListener(new OnShowcaseEventListener() {

							@Override
							public void onShowcaseViewShow(
									ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewHide(
									ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewDidHide(
									ShowcaseView showcaseView) {
								showChekoutStep4Toturial();
							}
						}).build();
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int margin = (int) (getResources().getDisplayMetrics().density * getResources()
						.getDimension(R.dimen.margin_large));
				lps.setMargins(margin, margin, margin, margin);
				showCaseView.setButtonPosition(lps);
			}
		}, 300);
	}
	
	/**
	 * Fourth overlay, on the payment method header; its button aligns to the top of the parent
	 * instead of the bottom, and hiding it starts step 5.
	 */
	private void showChekoutStep4Toturial() {
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("RtlHardcoded")
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(R.id.hv_payment_method,
						instance);
				showCaseView = new ShowcaseView.Builder(instance, true)
						.setTarget(target)
						.setContentTitle(R.string.tutorial_checkout_step4_title)
						.setContentText(R.string.tutorial_checkout_step4_desc)
						.setStyle(R.style.TutorialTheme).singleShot(AppConstant.TUTORIAL_CHECKOUT_STEP4)
						.setShowcaseEventListener(new OnShowcaseEventListener() {

							@Override
							public void onShowcaseViewShow(
									ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewHide(
									ShowcaseView showcaseView) {

							}

							@Override
							public void onShowcaseViewDidHide(
									ShowcaseView showcaseView) {
								showChekoutStep5Toturial();
							}
						}).build();
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int margin = (int) (getResources().getDisplayMetrics().density * getResources()
						.getDimension(R.dimen.margin_large));
				lps.setMargins(margin, margin, margin, margin);
				showCaseView.setButtonPosition(lps);
			}
		}, 300);
	}
	
	/**
	 * Last overlay, on the confirm order header, with a top-aligned button; its listener is null,
	 * so nothing follows it.
	 */
	private void showChekoutStep5Toturial() {
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("RtlHardcoded")
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				ViewTarget target = new ViewTarget(R.id.hv_confirm_order,
						instance);
				showCaseView = new ShowcaseView.Builder(instance, true)
						.setTarget(target)
						.setContentTitle(R.string.tutorial_checkout_step5_title)
						.setContentText(R.string.tutorial_checkout_step5_desc)
						.setStyle(R.style.TutorialTheme).singleShot(AppConstant.TUTORIAL_CHECKOUT_STEP5)
						.setShowcaseEventListener(null)
						.build();
				RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
				int margin = (int) (getResources().getDisplayMetrics().density * getResources()
						.getDimension(R.dimen.margin_large));
				lps.setMargins(margin, margin, margin, margin);
				showCaseView.setButtonPosition(lps);
			}
		}, 300);
	}
}
