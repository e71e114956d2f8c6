/*
 * Edits one customer address and sends it to the server. onCreate fills the text fields and starts
 * the country load; putting the countries into their spinner reports a selection, whose listener
 * loads that country's zones, so the zone list follows the chosen country. Save reads the fields
 * and spinner positions into a new CustomerAddressModel and posts it through AddressFunctions; the
 * reply either shows its errors in a dialog or records the address in the session and closes the
 * screen. Each network step checks connectivity first and shows a warning dialog instead of
 * starting when offline.
 */
package com.jaldenex.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaldenex.R;
import com.jaldenex.http.AddressFunctions;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CountryModel;
import com.jaldenex.model.CustomerAddressModel;
import com.jaldenex.model.Zone;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.util.CommonUtil;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address form. It is started three ways, never for a result:
 * with no extras (AddressListActivity's add button) it adds a new address;
 * with "addressData" (CustomerAddressModel) and "type" (AddressListActivity's Edit) it edits that address;
 * with "first_register_address_id" (int) and "type" (CheckoutActivity, billing step not done) it
 * completes the customer's first address through editAccount, or adds one when that id is 0.
 * When saved with "type" "payment_address" or "shipping_address", the address becomes the session's
 * payment or shipping address, which CheckoutActivity reloads in onResume.
 */
public class AddressFormActivity extends BaseActivity {

	private EditText edt_first_name;
	private EditText edt_last_name;
	private EditText edt_company;
	private EditText edt_address_1;
	private EditText edt_address_2;
	private EditText edt_address_3;
	private EditText edt_city;
	private EditText edt_postcode;
	private EditText edt_telephone;
	private Spinner spn_country;
	private Spinner spn_zone;
	private Button btn_save;

	private AddressFunctions addressFunction;
	private CustomerAddressModel mAddress;
	private String type;
	/**
	 * Read from the extra of the same name; 0 when the extra is absent, which also makes save use
	 * add rather than editAccount.
	 */
	private int first_register_address_id;

	/**
	 * Kept in step with the spinners' adapters: a spinner position indexes these lists directly.
	 */
	private List<CountryModel> mCountryList = new ArrayList<CountryModel>();
	private List<Zone> mZoneList = new ArrayList<Zone>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_form);
		// instance serves as the Context in the listeners and tasks below.
		instance = this;

		mAddress = (CustomerAddressModel) getIntent().getSerializableExtra("addressData");
		type = getIntent().getStringExtra("type");
		first_register_address_id = getIntent().getIntExtra("first_register_address_id", 0);

		if (actionBar != null) {
			// The title depends only on addressData, so the first-address case is titled as an
			// add.
			titlebar_txt_title.setText(getString(mAddress != null ? R.string.Edit_Address : R.string.Add_Address).toUpperCase(Locale.getDefault()));
		}

		edt_first_name = (EditText) findViewById(R.id.edt_first_name);
		edt_last_name = (EditText) findViewById(R.id.edt_last_name);
		edt_company = (EditText) findViewById(R.id.edt_company);
		edt_address_1 = (EditText) findViewById(R.id.edt_address_1);
		edt_address_2 = (EditText) findViewById(R.id.edt_address_2);
		edt_address_3 = (EditText) findViewById(R.id.edt_address_3);
		edt_city = (EditText) findViewById(R.id.edt_city);
		edt_postcode = (EditText) findViewById(R.id.edt_postcode);
		edt_telephone = (EditText) findViewById(R.id.edt_telephone);
		spn_country = (Spinner) findViewById(R.id.spn_country);
		spn_zone = (Spinner) findViewById(R.id.spn_zone);
		btn_save = (Button) findViewById(R.id.btn_save);
		addressFunction = new AddressFunctions(this);

		if (mAddress != null) {
			edt_first_name.setText(mAddress.firstname);
			edt_last_name.setText(mAddress.lastname);
			edt_company.setText(mAddress.company);
			edt_address_1.setText(mAddress.address_1);
			edt_address_2.setText(mAddress.address_2);
			edt_address_3.setText(mAddress.address_3);
			edt_city.setText(mAddress.city);
			edt_postcode.setText(mAddress.postcode);
			edt_telephone.setText(mAddress.telephone);
		} else {
			// A new address starts with the signed-in customer's names from the session.
			edt_first_name.setText(mSessionMgr.getCustomerFirstname());
			edt_last_name.setText(mSessionMgr.getCustomerLastname());
		}

		// Each chosen country loads its zones.
		spn_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNetworkAvailable(instance)) {
					// The country id goes as a string, the one AsyncTask argument
					// getZonesAsyncTask reads.
					new getZonesAsyncTask().execute(String.valueOf(mCountryList.get(position).country_id));
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerAddressModel ca = new CustomerAddressModel();
				// Without addressData this takes first_register_address_id, which is 0 for a new
				// address.
				ca.address_id = (mAddress != null) ? mAddress.address_id : first_register_address_id;
				ca.customer_id = mSessionMgr.getCustomerId();
				ca.email = mSessionMgr.getCustomerEmail();
				ca.firstname = edt_first_name.getText().toString();
				ca.lastname = edt_last_name.getText().toString();
				ca.company = edt_company.getText().toString();
				ca.address_1 = edt_address_1.getText().toString();
				ca.address_2 = edt_address_2.getText().toString();
				ca.address_3 = edt_address_3.getText().toString();
				ca.city = edt_city.getText().toString();
				ca.postcode = edt_postcode.getText().toString();
				ca.telephone = edt_telephone.getText().toString();
				int country = spn_country.getSelectedItemPosition();
				// INVALID_POSITION means the spinner has no selection, for example before its list
				// has loaded; the id is then left unset here.
				if (country != AdapterView.INVALID_POSITION) {
					ca.country_id = mCountryList.get(country).country_id;
				}
				int zone = spn_zone.getSelectedItemPosition();
				if (zone != AdapterView.INVALID_POSITION) {
					ca.zone_id = mZoneList.get(zone).zone_id;
				}
				// The telephone belongs to the address's country.
				ca.telephone_country_id = ca.country_id;

				if (CommonUtil.isNetworkAvailable(instance)) {
					new SaveAddressAsyncTask().execute(ca);
				} else {
					CommonUtil.showNetworkWaringDialog(instance);
				}
			}
		});

		FontUtil.setFont(findViewById(R.id.layout_container), FontUtil.RalewayRegular);
		FontUtil.setFont(btn_save, FontUtil.RalewayBold);

		if (CommonUtil.isNetworkAvailable(instance)) {
			// Countries load once per onCreate; zones load afterwards through the country
			// listener.
			new getCountriesAsyncTask().execute();
		} else {
			CommonUtil.showNetworkWaringDialog(instance);
		}
	}

	/**
	 * Loads the countries ({countries: [{country_id, name}]}) into the country spinner, selecting the
	 * edited address's country.
	 */
	public class getCountriesAsyncTask extends AsyncTask<String, String, List<CountryModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shared: each task shows it on start and hides it when done.
			dlg_progress.show();
		}

		@Override
		protected List<CountryModel> doInBackground(String... args) {
			// An empty param list with method 4097 makes this a POST with an empty body.
			JSONObject json = HttpApi.callToJson(HttpConstants.URL_COUNTRY_LIST, 4097, new ArrayList<NameValuePair>(), null);
			List<CountryModel> cl = new ArrayList<CountryModel>();
			if (json != null) {
				try {
					JSONArray ja = json.getJSONArray("countries");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						CountryModel country = new CountryModel();
						country.country_id = jo.getInt("country_id");
						country.name = jo.getString("name");
						cl.add(country);
					}
				} catch (JSONException e) {
					// A parse error keeps the countries read before it; a null reply gives an
					// empty list.
					e.printStackTrace();
				}
			}
			return cl;
		}

		@Override
		protected void onPostExecute(List<CountryModel> result) {
			dlg_progress.hide();
			mCountryList = result;
			List<String> names = new ArrayList<String>();
			// Index 0 is selected for a new address or when the address's country is not in the
			// list.
			int selected = 0;
			for (int i = 0; i < mCountryList.size(); i++) {
				names.add(mCountryList.get(i).name);
				if (mAddress != null && mCountryList.get(i).country_id == mAddress.country_id) {
					selected = i;
				}
			}
			// Setting the adapter makes the spinner report its selection, which starts the zone
			// load for that country.
			showChoices(spn_country, names, selected);
		}
	}

	/**
	 * Loads the zones of one country ({zones: [{zone_id, name}]}) into the zone spinner, selecting
	 * the edited address's zone. args[0] is the country id.
	 */
	public class getZonesAsyncTask extends AsyncTask<String, String, List<Zone>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected List<Zone> doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("country_id", args[0]));
			JSONObject json = HttpApi.callToJson(HttpConstants.URL_STATES, 4097, params, null);
			List<Zone> zl = new ArrayList<Zone>();
			if (json != null) {
				try {
					JSONArray ja = json.getJSONArray("zones");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Zone zone = new Zone();
						zone.zone_id = jo.getInt("zone_id");
						zone.name = jo.getString("name");
						zl.add(zone);
					}
				} catch (JSONException e) {
					// A null reply or parse error leaves an empty or partial zone list.
					e.printStackTrace();
				}
			}
			return zl;
		}

		@Override
		protected void onPostExecute(List<Zone> result) {
			dlg_progress.hide();
			// The list is replaced before the adapter, so positions from spn_zone match mZoneList.
			mZoneList = result;
			List<String> names = new ArrayList<String>();
			int selected = 0;
			for (int i = 0; i < mZoneList.size(); i++) {
				names.add(mZoneList.get(i).name);
				// When editing, the zone is matched by id; after choosing a country other than the
				// address's own, no zone matches and index 0 is selected.
				if (mAddress != null && mZoneList.get(i).zone_id == mAddress.zone_id) {
					selected = i;
				}
			}
			showChoices(spn_zone, names, selected);
		}
	}

	/** Fills a spinner with the names and selects one. */
	private void showChoices(Spinner spinner, List<String> names, int selected) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(instance, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
	}

	/**
	 * Sends the address: edit for an address from the list, editAccount for the first registered
	 * address, add otherwise. The answer is {success, address_id} or {error: {field: message}}.
	 */
	public class SaveAddressAsyncTask extends AsyncTask<CustomerAddressModel, String, JSONObject> {
		/**
		 * Set in doInBackground and read in onPostExecute, where a returned address_id replaces
		 * its id before it is stored in the session.
		 */
		private CustomerAddressModel ca;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dlg_progress.show();
		}

		@Override
		protected JSONObject doInBackground(CustomerAddressModel... args) {
			ca = args[0];
			// Branch order matters: an address from the list wins over a first-address id, and add
			// runs only when both are absent.
			if (mAddress != null) {
				return addressFunction.edit(ca);
			} else if (first_register_address_id != 0) {
				return addressFunction.editAccount(ca);
			} else {
				return addressFunction.add(ca);
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			dlg_progress.hide();
			if (json == null) {
				// A null reply (failed request or non-JSON body) only closes the progress dialog;
				// the form stays open with its input.
				return;
			}
			try {
				if (json.has("error")) {
					String error_msg = "";
					JSONObject json_error = json.getJSONObject("error");
					Iterator<?> keys = json_error.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						// Example: {error: {firstname: "Too short", city: "Required"}} gives "-
						// Too short<br>- Required", shown by the dialog as two lines in the order
						// keys() returns.
						error_msg += (error_msg.length() > 0 ? "<br>" : "") + "- " + json_error.getString(key);
					}
					SSMessageDialog dialog = new SSMessageDialog(instance, getString(R.string.Error), error_msg, getString(R.string.OK));
					dialog.show();
				} else {
					if (json.has("address_id")) {
						// add replies with the new address's id; without it ca keeps the id it was
						// sent with.
						ca.address_id = json.getInt("address_id");
					}
					// Only these two types update the session; any other type, or none, just
					// closes the form.
					if ("payment_address".equals(type)) {
						mSessionMgr.setPaymentAddress(ca.address_id);
					} else if ("shipping_address".equals(type)) {
						mSessionMgr.setShippingAddress(ca.address_id);
					}
					// finish runs only on success; an error leaves the form open for correction.
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
