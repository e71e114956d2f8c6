/*
 * Loads the payment methods the server allows for the current customer, payment address and cart
 * total, and lists their titles; a tap closes the screen and hands the chosen method plus the
 * whole reply to the open checkout screen. The request is made in onResume, so it repeats each
 * time the screen comes back, and a missing address id closes the screen instead. The reply is
 * turned into models by checking five fixed keys in a set order, and the adapter reads the
 * resulting list by position, so the click handler's position indexes the same list.
 */
package com.jaldenex.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.PaymentMethodModel;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodActivity extends BaseActivity {

	/**
	 * Static reference set in onCreate; the async task uses it as the context for dialogs and for
	 * the adapter.
	 */
	public static PaymentMethodActivity instance = null;

	/**
	 * 0 means no address id was passed in; onResume then finishes the screen.
	 */
	private int mPaymentAddressId;

	private ListView lst_method;

	private List<PaymentMethodModel> paymentMethodsList;
	
	/**
	 * Whole last reply, passed to the checkout screen together with the chosen model.
	 */
	private JSONObject paymentMethodsResult;

	/**
	 * Reused for each parsed method; each branch assigns a new model before adding it, so the list
	 * entries are distinct objects.
	 */
	private PaymentMethodModel pm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_method);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		instance = this;
		if(actionBar!=null)
			titlebar_txt_title.setText(getString(R.string.Payment_Method).toUpperCase(Locale.getDefault()));

		mPaymentAddressId = getIntent().getIntExtra("payment_address_id", 0);

		lst_method = (ListView)findViewById(R.id.lst_method);
		lst_method.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// finish() only schedules closing; the call below still runs and gives the
				// checkout screen the method at the clicked position, which matches the adapter
				// index.
				finish();
				if(CheckoutActivity.instance != null) {
					CheckoutActivity.instance.setPaymentMethodInfo(paymentMethodsResult, paymentMethodsList.get(position));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mPaymentAddressId != 0) {
			if(CommonUtil.isNetworkAvailable(instance)) {
				// Needs CheckoutActivity.instance to be set, since its cartTotal is read here;
				// both ids are sent as strings.
				new getPaymentMethodAsyncTask().execute(mSessionMgr.getCustomerId()+"", mPaymentAddressId+"", CheckoutActivity.instance.cartTotal);
			} else {
				CommonUtil.showNetworkWaringDialog(instance);
			}
		} else {
			finish();
		}
	}

	public final class ViewHolder{
		public TextView txt_name;
	}

	/**
	 * Backed directly by paymentMethodsList, so it must only be created after that list is filled;
	 * the item id is just the position.
	 */
	public class PaymentMethodAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PaymentMethodAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return paymentMethodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return paymentMethodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its holder stored as the tag only when
			// convertView is null.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_payment_methods_item, null);

				holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
				FontUtil.setFont(holder.txt_name, FontUtil.RalewayRegular);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.txt_name.setText(paymentMethodsList.get(position).title);
			return convertView;
		}
	}

	public class getPaymentMethodAsyncTask extends AsyncTask<String, String, JSONObject> {

		private String customer_id;
		private String payment_address_id;
		private String cartTotal;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			customer_id = param[0];
			payment_address_id = param[1];
			cartTotal = param[2];

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("customer_id", customer_id));
			params.add(new BasicNameValuePair("payment_address_id", payment_address_id));
			params.add(new BasicNameValuePair("cartTotal", cartTotal));

			final String uri = HttpConstants.URL_PAYMENT_METHOD;

			JSONObject result = HttpApi.callToJson(uri, 4097, params, null);

			return result;
		}

		/**
		 * Runs on the main thread; a null reply only shows the network warning and keeps any
		 * earlier list.
		 */
		protected void onPostExecute(JSONObject result) {
			dlg_progress.hide();
			if(result == null) {
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}
			paymentMethodsResult = result;
			// The list order follows the checks below (cod, moneris_api, pp_standard, stripe,
			// global_payment), not sort_order, which is only stored; for example, a reply with
			// stripe and cod lists cod first.
			paymentMethodsList = new ArrayList<PaymentMethodModel>();
			// Cash On Delivery
			if(result.has("cod")) {
				// Fields whose key is absent keep the model's defaults; a value under the key that
				// is not an object throws and skips this method only.
				pm = new PaymentMethodModel();
				try {
					JSONObject json = result.getJSONObject("cod");
					if(json.has("code")) {
						pm.code = json.getString("code");
					}
					if(json.has("title")) {
						pm.title = json.getString("title");
					}
					if(json.has("sort_order")) {
						pm.sort_order = json.getString("sort_order");
					}
					if(json.has("id")) {
						pm.id = json.getString("id");
					}
					paymentMethodsList.add(pm);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			// Credit Cards
			if(result.has("moneris_api")) {
				pm = new PaymentMethodModel();
				try {
					JSONObject json = result.getJSONObject("moneris_api");
					if(json.has("code")) {
						pm.code = json.getString("code");
					}
					if(json.has("title")) {
						pm.title = json.getString("title");
					}
					if(json.has("sort_order")) {
						pm.sort_order = json.getString("sort_order");
					}
					if(json.has("id")) {
						pm.id = json.getString("id");
					}
					paymentMethodsList.add(pm);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			// Paypal
			if(result.has("pp_standard")) {
				pm = new PaymentMethodModel();
				try {
					JSONObject json = result.getJSONObject("pp_standard");
					if(json.has("code")) {
						pm.code = json.getString("code");
					}
					if(json.has("title")) {
						pm.title = json.getString("title");
					}
					if(json.has("sort_order")) {
						pm.sort_order = json.getString("sort_order");
					}
					if(json.has("id")) {
						pm.id = json.getString("id");
					}
					paymentMethodsList.add(pm);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			// Payment gateway (stripe)
			if(result.has("stripe")) {
				pm = new PaymentMethodModel();
				try {
					JSONObject json = result.getJSONObject("stripe");
					if(json.has("code")) {
						pm.code = json.getString("code");
					}
					if(json.has("title")) {
						pm.title = json.getString("title");
					}
					if(json.has("sort_order")) {
						pm.sort_order = json.getString("sort_order");
					}
					if(json.has("id")) {
						pm.id = json.getString("id");
					}
					paymentMethodsList.add(pm);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			// Global Payments
			if(result.has("global_payment")) {
				pm = new PaymentMethodModel();
				try {
					JSONObject json = result.getJSONObject("global_payment");
					if(json.has("code")) {
						pm.code = json.getString("code");
					}
					if(json.has("title")) {
						pm.title = json.getString("title");
					}
					if(json.has("sort_order")) {
						pm.sort_order = json.getString("sort_order");
					}
					if(json.has("id")) {
						pm.id = json.getString("id");
					}
					paymentMethodsList.add(pm);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			// A new adapter is set for each reply, so the list shows exactly the methods parsed
			// now; it is empty when none of the five keys is present.
			PaymentMethodAdapter mAdapter = new PaymentMethodAdapter(instance);
			lst_method.setAdapter(mAdapter);
		}

	}
	
}
