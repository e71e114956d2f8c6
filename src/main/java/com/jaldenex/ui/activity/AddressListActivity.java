/*
 * Lists the saved addresses of the session's customer, lets a row tap choose one as payment or
 * shipping address, and offers edit, delete and set-default actions from each row's menu. Every
 * onResume reloads the list through getAddressesAsyncTask, which posts the customer id, parses the
 * "addresses" array and attaches a new AddressesBaseAdapter over mAddressArray. The intent's
 * "type" extra decides which session address a row tap sets, and "default_address_id" decides
 * which row is highlighted. Deletes and default changes go out through AddressFunctions while the
 * local list is updated in place.
 */
package com.jaldenex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenex.R;
import com.jaldenex.http.AddressFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CustomerAddressModel;
import com.jaldenex.ui.dialog.SSIconMessageDialog;
import com.jaldenex.ui.dialog.SSMessageDialog;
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

public class AddressListActivity extends BaseActivity {
	/**
	 * The two is_default values used below: 0 marks an ordinary address, 1 marks the default.
	 */
	private static final int SET_NON_DEFAULT = 0;
	private static final int DEFAULT_ADDRESS = 1;
	private ListView address_list;
	private AddressesBaseAdapter adapter;
	private AddressFunctions addressFunction;
	/**
	 * Row to highlight, read from the intent, with 0 when the extra is absent. It is separate from
	 * each address's is_default, which decides the menu options.
	 */
	private int default_address_id;
	/**
	 * A row tap compares this with "payment_address" and "shipping_address", and any other value
	 * only closes the screen.
	 */
	private String type;
	private List<CustomerAddressModel> mAddressArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		// Listeners below use instance as their Context.
		instance = this;

		// The title bar views exist only when BaseActivity found an action bar, so they are
		// touched only inside this check.
		if (actionBar != null) {
			titlebar_txt_title.setText(getString(R.string.Address_List).toUpperCase(Locale.getDefault()));
			img_add.setVisibility(View.VISIBLE);
			img_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(instance, AddressFormActivity.class);
					// Opened without the "addressData" extra that the edit action passes. The list
					// shows the result because onResume reloads it.
					startActivity(intent);
				}
			});
		}

		address_list = (ListView) findViewById(R.id.address_list);
		addressFunction = new AddressFunctions(this);
		default_address_id = getIntent().getIntExtra("default_address_id", 0);
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A customer id of 0 closes the screen. Otherwise the list is fetched again on every
		// resume, so changes made in AddressFormActivity show on return.
		if (mSessionMgr.getCustomerId() != 0) {
			if (CommonUtil.isNetworkAvailable(this)) {
				new getAddressesAsyncTask().execute(new String[] {});
			} else {
				CommonUtil.showNetworkWaringDialog(this);
			}
		} else {
			finish();
		}
	}

	public class AddressesBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public AddressesBaseAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mAddressArray.size();
		}
		@Override
		public Object getItem(int position) {
			return mAddressArray.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_address, null);
				holder = new ViewHolder();
				holder.layout_container = (LinearLayout) convertView.findViewById(R.id.layout_container);
				holder.text = (TextView) convertView.findViewById(R.id.txt_address);
				holder.img_menu = convertView.findViewById(R.id.img_menu);
				FontUtil.setFont(holder.text, FontUtil.RalewayRegular);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set the background because rows are recycled, and setItemChecked also
			// marks the matching row as checked in the ListView.
			if (default_address_id == mAddressArray.get(position).address_id) {
				address_list.setItemChecked(position, true);
				holder.layout_container.setBackgroundColor(getResources().getColor(R.color.grey_light_more));
			} else {
				holder.layout_container.setBackgroundColor(getResources().getColor(R.color.white));
			}

			holder.layout_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the row is bound and read again at click time.
					CustomerAddressModel ca = mAddressArray.get(position);
					if (type.equals("payment_address"))
						mSessionMgr.setPaymentAddress(ca.address_id);
					else if (type.equals("shipping_address"))
						mSessionMgr.setShippingAddress(ca.address_id);
					// The selection is stored only in the session manager, and the screen closes
					// right after.
					finish();
				}
			});

			holder.img_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int[] location = new int[2];
					// The icon's on-screen y coordinate, location[1], is handed to the dialog.
					v.getLocationOnScreen(location);
					SSIconMessageDialog dialog;
					// An address with is_default 1 gets only Edit, so it can't be deleted or
					// re-set from here. The switch below treats btn_0 as Edit, btn_1 as Delete and
					// btn_2 as Set Default.
					if (mAddressArray.get(position).is_default == DEFAULT_ADDRESS) {
						dialog = new SSIconMessageDialog(instance, location[1], mAddressArray.get(position).toDisplayString(), new String[] {
								getString(R.string.Edit)
						});
						dialog.setButtonIcons(R.drawable.ic_action_edit);
					} else {
						dialog = new SSIconMessageDialog(instance, location[1], mAddressArray.get(position).toDisplayString(), new String[] {
								getString(R.string.Edit), getString(R.string.Delete), getString(R.string.Set_Default)
						});
						dialog.setButtonIcons(R.drawable.ic_action_edit, R.drawable.ic_action_delete, R.drawable.ic_action_set_default_location);
					}
					dialog.show();
					dialog.setIconMessageDilogListener(new SSIconMessageDialog.IconMessageDilogListener() {
						@Override
						public void onButtonClick(int id) {
							switch (id) {
							case R.id.btn_1:
								// Deletion waits for this confirmation, whose buttons read No then
								// Yes, and only btn_1 deletes.
								final SSMessageDialog alert = new SSMessageDialog(instance, getString(R.string.Warning),
										getString(R.string.delete_address_msg), getString(R.string.No), getString(R.string.Yes));
								alert.show();
								alert.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
									@Override
									public void onButtonClick(int id) {
										switch (id) {
										case R.id.btn_1:
											// The server delete is requested, then the row is
											// dropped locally and the list redrawn without a
											// refetch.
											addressFunction.delete(mAddressArray.get(position).address_id);
											mAddressArray.remove(position);
											adapter.notifyDataSetChanged();
											break;
										default:
											break;
										}
									}
								});
								break;
							case R.id.btn_0:
								Intent intent = new Intent(instance, AddressFormActivity.class);
								// The CustomerAddressModel travels as an intent extra, so it must
								// be Serializable or Parcelable, and "type" is passed on with it.
								intent.putExtra("addressData", mAddressArray.get(position));
								intent.putExtra("type", type);
								startActivity(intent);
								break;
							case R.id.btn_2:
								// Clears is_default on every entry and then sets it on this one,
								// so exactly one local entry is default. The row highlight still
								// follows default_address_id, which does not change here.
								for (int i = 0; i < mAddressArray.size(); i++) {
									mAddressArray.get(i).is_default = SET_NON_DEFAULT;
								}
								mAddressArray.get(position).is_default = DEFAULT_ADDRESS;
								addressFunction.setDefault(mAddressArray.get(position).address_id, mAddressArray.get(position).customer_id);
								Toast.makeText(getApplicationContext(), R.string.set_default_msg, Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					});
				}
			});

			holder.text.setText(mAddressArray.get(position).toDisplayString());
			return convertView;
		}

		class ViewHolder {
			public LinearLayout layout_container;
			public TextView text;
			public Boolean isDefualtaddr;
			public View img_menu;
		}

	}

	public class getAddressesAsyncTask extends AsyncTask<String, String, List<CustomerAddressModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared progress dialog from BaseActivity stays up until onPostExecute.
			dlg_progress.show();
		}

		@Override
		protected List<CustomerAddressModel> doInBackground(String... args) {

			List<NameValuePair> pa = new ArrayList<NameValuePair>();
			pa.add(new BasicNameValuePair("customer_id", String.valueOf(mSessionMgr.getCustomerId())));

			// A null response makes the task return null, which onPostExecute reports with the
			// network warning.
			JSONObject json = HttpApi.callToJson(HttpConstants.URL_ADDRESS_LIST, 4097, pa, null);
			if (json == null) {
				return null;
			}
			List<CustomerAddressModel> al = new ArrayList<CustomerAddressModel>();

			try {
				// getInt and getString throw when a key is missing or has the wrong type. The
				// catch keeps the addresses parsed before the bad entry, so if the third entry
				// lacks "postcode" the list holds two.
				JSONArray ja = json.getJSONArray("addresses");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					CustomerAddressModel ca= new CustomerAddressModel();
					ca.address_id = jo.getInt("address_id");
					ca.customer_id = jo.getInt("customer_id");
					ca.firstname = jo.getString("firstname");
					ca.lastname = jo.getString("lastname");
					ca.address_1 = jo.getString("address_1");
					ca.address_2 = jo.getString("address_2");
					ca.address_3 = jo.getString("address_3");
					ca.city = jo.getString("city");
					ca.country = jo.getString("country");
					ca.country_id = jo.getInt("country_id");
					ca.zone = jo.getString("zone");
					ca.zone_id = jo.getInt("zone_id");
					ca.telephone = jo.getString("telephone");
					ca.telephone_country_id = jo.getInt("telephone_country_id");
					ca.company = jo.getString("company");
					ca.postcode = jo.getString("postcode");
					ca.is_default = jo.getInt("is_default");

					al.add(ca);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return al;
		}

		@Override
		protected void onPostExecute(List<CustomerAddressModel> result) {
			// Hidden here rather than dismissed, and BaseActivity.onStop dismisses it later.
			dlg_progress.hide();
			if (result == null) {
				CommonUtil.showNetworkWaringDialog(instance);
				return;
			}

			// Each load replaces both the list and the adapter, so local deletions and default
			// changes give way to the server's data.
			mAddressArray = result;
			adapter = new AddressesBaseAdapter(instance);
			address_list.setAdapter(adapter);
		}
	}

}
