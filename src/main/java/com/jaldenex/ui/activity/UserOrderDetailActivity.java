/*
 * Shows one past order of the logged-in user and lets items from it be added back to the cart.
 * onCreate only binds views and reads order_id from the intent. Each onResume reloads the order
 * through OrderListAsyncTask, which fetches it by email and id, refills the product, total and
 * status lists held by the activity, and attaches a new adapter to each list view. The three inner
 * adapters read those lists directly by position, so the lists are changed only in onPostExecute,
 * which runs on the UI thread. Tapping a product opens a dialog whose add button sends the product
 * to the cart and briefly slides a notice into view.
 */
package com.jaldenex.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldenex.AppGlobals;
import com.jaldenex.R;
import com.jaldenex.ScanShopApp;
import com.jaldenex.http.CartFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.ProductModel;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.view.ExpandedListView;
import com.jaldenex.util.AnimationUtil;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderDetailActivity extends BaseRightMenuActivity {

	/**
	 * Read from the "order_id" intent extra, 0 when the extra is missing, and sent to the server
	 * as a string.
	 */
	private int						order_id;

	private TextView				txt_id, txt_date_added, paymentMethodText, shippingMethodText, paymentTypeText, deliveryMessageTitleText, deliveryMessageText, commentText;
	private ExpandedListView		lst_product, lst_total, lst_status;
	private View					txt_add_item;
	private CartFunctions			cartFunction;
	private LinearLayout			paymentTypeAndAccountNumberLayout;

	/**
	 * Shared between OrderListAsyncTask, which clears and refills them, and the adapters, which
	 * read them by position.
	 */
	private ArrayList<ProductModel>	mProductList	= new ArrayList<ProductModel>();
	private ArrayList<TotalModel>	mTotalList		= new ArrayList<TotalModel>();
	private ArrayList<StatusModel>	mStatusList		= new ArrayList<StatusModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		if (actionBar != null) {
			titlebar_txt_title.setText(getString(R.string.Order_Details).toUpperCase(Locale.getDefault()));
		}

		order_id = getIntent().getIntExtra("order_id", 0);
		cartFunction = new CartFunctions(getApplicationContext());

		// Init View Id
		txt_add_item = findViewById(R.id.txt_add_item);
		// Once the first layout has given txt_add_item its size, it is laid out from -height to 0,
		// which puts it just above its normal place. The listener then removes itself so later
		// layouts leave the view where the add-to-cart animation moves it.
		txt_add_item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				txt_add_item.layout(0, -txt_add_item.getHeight(), txt_add_item.getWidth(), 0);
				txt_add_item.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		txt_id = (TextView) findViewById(R.id.txt_id);
		txt_date_added = (TextView) findViewById(R.id.txt_date_added);
		paymentMethodText = (TextView) findViewById(R.id.payment_method);
		paymentTypeText = (TextView) findViewById(R.id.payment_type);
		shippingMethodText = (TextView) findViewById(R.id.shipping_method);
		deliveryMessageTitleText = (TextView) findViewById(R.id.text_delivery_message);
		deliveryMessageText = (TextView) findViewById(R.id.delivery_message);
		commentText = (TextView) findViewById(R.id.comment);
		lst_product = (ExpandedListView) findViewById(R.id.lst_product);
		lst_total = (ExpandedListView) findViewById(R.id.lst_total);
		lst_status = (ExpandedListView) findViewById(R.id.lst_status);
		paymentTypeAndAccountNumberLayout = (LinearLayout) findViewById(R.id.layout_payment_typeAndAccountNumber);

		FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayBold);
		FontUtil.setFont(txt_id, FontUtil.RalewayRegular);
		FontUtil.setFont(txt_date_added, FontUtil.RalewayRegular);
		FontUtil.setFont(paymentMethodText, FontUtil.RalewayRegular);
		FontUtil.setFont(shippingMethodText, FontUtil.RalewayRegular);
		FontUtil.setFont(deliveryMessageTitleText, FontUtil.RalewayRegular);
		FontUtil.setFont(deliveryMessageText, FontUtil.RalewayRegular);
		FontUtil.setFont(commentText, FontUtil.RalewayRegular);

		FontUtil.setFont(txt_add_item, FontUtil.RalewayBold);

	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_order_information;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!mSessionMgr.isLogged()) {
			finish();
		} else {
			// Runs on every resume, so the order is fetched again each time the screen comes back;
			// a logged-out session finishes the screen instead.
			if (CommonUtil.isNetworkAvailable(instance)) {
				new OrderListAsyncTask().execute(mSessionMgr.getCustomerEmail(), String.valueOf(order_id));
			} else {
				CommonUtil.showNetworkWaringDialog(instance);
			}
		}
	}

	/**
	 * Expects the execute arguments in the order email, order id. The progress dialog is shown
	 * before the request and hidden when it completes, whatever the result.
	 */
	public class OrderListAsyncTask extends AsyncTask<String, String, JSONObject> {
		private String	email;
		private String	order_id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			email = args[0];
			order_id = args[1];

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("order_id", order_id));
			JSONObject json = HttpApi.callToJson(HttpConstants.URL_ORDER_INFO, 4097, params, null);

			return json;
		}

		protected void onPostExecute(JSONObject result) {

			dlg_progress.hide();
			if (result == null) {
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}

			// Uses the task's own order_id string, the value passed to execute; for example, order
			// 42 shows "#42".
			txt_id.setText("#" + order_id);
			// Each section below is guarded by has(), so a missing key leaves its view unchanged.
			// A JSONException in any section, such as a totals entry without "title", skips every
			// later section and is only logged.
			try {
				if (result.has("date_added")) {
					txt_date_added.setText(AppGlobals.StringToDate(result.getString("date_added"), null, null));
				}

				if (result.has("payment_method")) {
					paymentMethodText.setText(result.getString("payment_method"));
				}

				// The payment type row becomes visible only for a non-empty cc_type. The cc_number
				// check below writes into the same paymentTypeText, so when both are present the
				// number is what remains shown.
				if (result.has("cc_type")) {
					if (!"".equals(result.getString("cc_type"))) {
						paymentTypeAndAccountNumberLayout.setVisibility(View.VISIBLE);
						paymentTypeText.setText(result.getString("cc_type"));
					}
				}

				if (result.has("cc_number")) {
					if (!"".equals(result.getString("cc_number"))) {
						paymentTypeText.setText(result.getString("cc_number"));
					}
				}

				if (result.has("shipping_method")) {
					shippingMethodText.setText(result.getString("shipping_method"));
				}

				if (result.has("products")) {
					// Cleared before refilling so that a reload on resume does not duplicate rows;
					// a new adapter is then set instead of notifying the old one.
					mProductList.clear();
					JSONArray objects = result.getJSONArray("products");
					for (int i = 0; i < objects.length(); i++) {
						JSONObject object = (JSONObject) objects.get(i);
						ProductModel item = new ProductModel();
						item.parseInOrderDetail(object);
						mProductList.add(item);
					}
					LasyProductAdapter adapter = new LasyProductAdapter(instance);
					lst_product.setAdapter(adapter);
					lst_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
							// position is final so that the dialog listener, which runs later,
							// still refers to the tapped row.
							String message = mProductList.get(position).name + '\n' + mProductList.get(position).model;
							final SSMessageDialog dialog = new SSMessageDialog(instance, 322, SSMessageDialog.TextCenter.setCenter, "", message, getString(R.string.Cancel), getString(R.string.Add_to_Cart));
							dialog.show();
							dialog.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {

								@Override
								public void onButtonClick(int id) {
									switch (id) {
										// Only btn_1 adds to the cart; any other button id does
										// nothing.
										case R.id.btn_1:
											CartProductModel item = new CartProductModel();
											item.product_id = mProductList.get(position).id;
											// The quantity is taken from length_class_id, the same
											// value the product row shows after " x ".
											item.quantity = mProductList.get(position).length_class_id;
											// Without a logged-in session no item is sent, but the
											// notice below still animates.
											if (mSessionMgr.isLogged()) {
												cartFunction.addItemToCart(item, mSessionMgr.getCustomerId());
											}
											// downIn is called with 500, and the Handler, created
											// on the UI thread, calls upOut with 500 two thousand
											// milliseconds later.
											AnimationUtil.downIn(500, txt_add_item);
											Handler h = new Handler();
											h.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													AnimationUtil.upOut(500, txt_add_item);
												}
											}, 2000);
											break;
									}
								}
							});
						}
					});
				}

				if (result.has("totals")) {
					mTotalList.clear();
					JSONArray totals = result.getJSONArray("totals");
					for (int i = 0; i < totals.length(); i++) {
						JSONObject Json = (JSONObject) totals.get(i);
						TotalModel model = new TotalModel();
						// Each totals entry becomes one row with a colon appended to its title.
						// For example, {"title":"Sub-Total","text":"$10.00"} gives the key
						// "Sub-Total:" and the value "$10.00".
						model.key = Json.getString("title") + ":";
						model.value = Json.getString("text");

						mTotalList.add(model);
					}
					LasyTotalAdapter adapter = new LasyTotalAdapter(instance);
					lst_total.setAdapter(adapter);
				}

				// The delivery message title and text are shown together only for a non-empty
				// message and hidden otherwise.
				if (result.has("delivery_message") && !TextUtils.isEmpty(result.getString("delivery_message"))) {
					deliveryMessageTitleText.setVisibility(View.VISIBLE);
					deliveryMessageText.setVisibility(View.VISIBLE);
					deliveryMessageText.setText(result.getString("delivery_message"));
				} else {
					deliveryMessageTitleText.setVisibility(View.GONE);
					deliveryMessageText.setVisibility(View.GONE);
				}

				if (result.has("comment")) {
					if (!"".equals(result.getString("comment"))) {
						// A non-empty comment also makes the delivery message title visible, even
						// when the delivery message itself was hidden above.
						deliveryMessageTitleText.setVisibility(View.VISIBLE);
						commentText.setVisibility(View.VISIBLE);
						commentText.setText(result.getString("comment"));
					}
				}

				if (result.has("histories")) {
					mStatusList.clear();
					JSONArray histories = result.getJSONArray("histories");
					for (int i = 0; i < histories.length(); i++) {
						JSONObject object = (JSONObject) histories.get(i);
						StatusModel item = new StatusModel();
						// Each history date goes through AppGlobals.StringToDate with the two
						// patterns given, while the order's own date_added above passes null for
						// both.
						item.date = AppGlobals.StringToDate(object.getString("date_added"), "MMMM dd yyyy hh:mm:ss a", "dd/MM/yyyy hh:mm:ss");
						item.status = object.getString("status");
						item.comment = object.getString("comment");
						mStatusList.add(item);
					}
					LasyStatusAdapter adapter = new LasyStatusAdapter(instance);
					lst_status.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One label/value row of the totals list.
	 */
	private class TotalModel {

		public String	key;
		public String	value;
	}

	/**
	 * Builds product rows from mProductList by position; getItem returns the position itself
	 * rather than the model.
	 */
	private class LasyProductAdapter extends BaseAdapter {
		private LayoutInflater	mInflater;

		public LasyProductAdapter(Context context) {
			mInflater = LayoutInflater.from(context == null ? ScanShopApp.getContext() : context);
		}

		@Override
		public int getCount() {
			return mProductList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {

			TextView	txt_product;
			TextView	txt_price;
			TextView	txt_total;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				// Inflated without a parent. Rows are reused through the ViewHolder tag, so the
				// findViewById calls and FontUtil run only once per created row.
				convertView = mInflater.inflate(R.layout.cell_order_detail_product, null);

				holder = new ViewHolder();

				holder.txt_product = (TextView) convertView.findViewById(R.id.txt_product);
				holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				holder.txt_total = (TextView) convertView.findViewById(R.id.txt_total);

				FontUtil.setFont(convertView, FontUtil.RalewayRegular);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_product.setText(mProductList.get(position).name + "\n" + "(" + mProductList.get(position).model + " x " + mProductList.get(position).length_class_id + ")");

			String specialStr = mProductList.get(position).special;
			// The special price is shown when it parses to at least 1e-8. For example, "" or
			// "0.0000" falls back to price, while "4.50" is shown. A non-numeric special string
			// makes Double.parseDouble throw here.
			if (!TextUtils.isEmpty(specialStr) && !(Double.parseDouble(specialStr) < 1e-8)) {
				holder.txt_price.setText(mProductList.get(position).special);
			} else {
				holder.txt_price.setText(mProductList.get(position).price);
			}

			holder.txt_total.setText(mProductList.get(position).weight);

			return convertView;
		}
	}

	/**
	 * Builds two-column key/value rows from mTotalList, in the order the server sent them.
	 */
	private class LasyTotalAdapter extends BaseAdapter {
		private LayoutInflater	mInflater;

		public LasyTotalAdapter(Context context) {
			mInflater = LayoutInflater.from(context == null ? ScanShopApp.getContext() : context);
		}

		@Override
		public int getCount() {
			return mTotalList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {

			TextView	txt_key;
			TextView	txt_value;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.cell_order_detail_total, null);

				holder = new ViewHolder();

				holder.txt_key = (TextView) convertView.findViewById(R.id.txt_key);
				holder.txt_value = (TextView) convertView.findViewById(R.id.txt_value);

				FontUtil.setFont(convertView, FontUtil.RalewayRegular);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_key.setText(mTotalList.get(position).key);
			holder.txt_value.setText(mTotalList.get(position).value);

			return convertView;
		}
	}

	/**
	 * One entry of the order's status history; date holds the value already converted by
	 * StringToDate.
	 */
	private class StatusModel {

		public String	date;
		public String	status;
		public String	comment;
	}

	/**
	 * Builds one row per histories entry from mStatusList, reusing rows in the same way as the
	 * other two adapters.
	 */
	private class LasyStatusAdapter extends BaseAdapter {
		private LayoutInflater	mInflater;

		public LasyStatusAdapter(Context context) {
			mInflater = LayoutInflater.from(context == null ? ScanShopApp.getContext() : context);
		}

		@Override
		public int getCount() {
			return mStatusList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {

			TextView	txt_date;
			TextView	txt_status;
			TextView	txt_comment;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.cell_order_detail_status, null);

				holder = new ViewHolder();

				holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
				holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
				holder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);

				FontUtil.setFont(convertView, FontUtil.RalewayRegular);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_date.setText(mStatusList.get(position).date);
			holder.txt_status.setText(mStatusList.get(position).status);
			holder.txt_comment.setText(mStatusList.get(position).comment);

			return convertView;
		}
	}

}
