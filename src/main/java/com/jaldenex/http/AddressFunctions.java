/*
 * Sends customer address changes to the REST address endpoints, whose paths are URL_ADDRESS plus a
 * suffix such as ".../rest/address/delete". setDefault and delete first check connectivity through
 * CommonUtil. When offline they only show the warning dialog. Otherwise they build form pairs and
 * start a new RemoteAsyncTask, then return with no result. add, edit and editAccount build the
 * field list from a CustomerAddressModel and return the JSONObject that HttpApi.callToJson gives
 * back, without a connectivity check.
 */
package com.jaldenex.http;

import android.content.Context;

import com.jaldenex.ScanShopApp;
import com.jaldenex.model.CustomerAddressModel;
import com.jaldenex.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Class which has all the methods related to Address APIs.
 * setDefault() and delete() work asynchronously; add(), edit() and editAccount() return the JSON response.
 * 
 */
public class AddressFunctions {

	/**
	 * Holds the task started by the latest setDefault or delete call; each call replaces it, and
	 * this class never reads it back.
	 */
	private RemoteAsyncTask remoteAsyncTask;

	public AddressFunctions(Context context) {

	}

	/**
	 * This function triggers setDefault() API with asynchronous worker
	 * @param address_id integer	Address ID you want to change
	 * @param customer_id integer	Customer id who own this address
	 */
	public void setDefault(int address_id, int customer_id) {
		// When the network is unavailable the only effect is the dialog; nothing is queued, so the
		// caller must retry the call itself.
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			// Both ids are sent as decimal text, so address 15 for customer 42 becomes the pairs
			// address_id="15" and customer_id="42".
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("address_id", String.valueOf(address_id)));
			params.add(new BasicNameValuePair("customer_id", String.valueOf(customer_id)));

			String url = HttpConstants.URL_ADDRESS+"/setDefault";

			// A fresh task is built for every request instead of reusing the one held in the
			// field.
			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(url, params);
		}
	}
	
	/**
	 * Sends only address_id; the owning customer is not part of the request.
	 */
	public void delete(int address_id) {
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("address_id", String.valueOf(address_id)));

			String url = HttpConstants.URL_ADDRESS+"/delete";

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(url, params);
		}
	}
	/**
	 * Sends 13 pairs: int fields through String.valueOf and string fields as stored; unlike edit
	 * it carries no address_id. ca must be non-null, or the first field read throws
	 * NullPointerException.
	 */
	public JSONObject add(CustomerAddressModel ca){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customer_id", String.valueOf(ca.customer_id)));
		params.add(new BasicNameValuePair("firstname", ca.firstname));
		params.add(new BasicNameValuePair("lastname", ca.lastname));
		params.add(new BasicNameValuePair("company", ca.company));
		params.add(new BasicNameValuePair("address_1", ca.address_1));
		params.add(new BasicNameValuePair("address_2", ca.address_2));
		params.add(new BasicNameValuePair("address_3", ca.address_3));
		params.add(new BasicNameValuePair("postcode", ca.postcode));
		params.add(new BasicNameValuePair("city", ca.city));
		params.add(new BasicNameValuePair("telephone", ca.telephone));
		params.add(new BasicNameValuePair("country_id", String.valueOf(ca.country_id)));
		params.add(new BasicNameValuePair("zone_id", String.valueOf(ca.zone_id)));
		params.add(new BasicNameValuePair("telephone_country_id", String.valueOf(ca.telephone_country_id)));
		// 4097 is the request method code passed to HttpApi
		return HttpApi.callToJson(HttpConstants.URL_ADDRESS+"/add", 4097,params,null);
	}
	/**
	 * Sends the same 13 pairs as add, with address_id appended as the 14th, and posts them to the
	 * /edit path.
	 */
	public JSONObject edit(CustomerAddressModel ca){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customer_id", String.valueOf(ca.customer_id)));
		params.add(new BasicNameValuePair("firstname", ca.firstname));
		params.add(new BasicNameValuePair("lastname", ca.lastname));
		params.add(new BasicNameValuePair("company", ca.company));
		params.add(new BasicNameValuePair("address_1", ca.address_1));
		params.add(new BasicNameValuePair("address_2", ca.address_2));
		params.add(new BasicNameValuePair("address_3", ca.address_3));
		params.add(new BasicNameValuePair("postcode", ca.postcode));
		params.add(new BasicNameValuePair("city", ca.city));
		params.add(new BasicNameValuePair("telephone", ca.telephone));
		params.add(new BasicNameValuePair("country_id", String.valueOf(ca.country_id)));
		params.add(new BasicNameValuePair("zone_id", String.valueOf(ca.zone_id)));
		params.add(new BasicNameValuePair("telephone_country_id", String.valueOf(ca.telephone_country_id)));
		params.add(new BasicNameValuePair("address_id", String.valueOf(ca.address_id)));
	
		return HttpApi.callToJson(HttpConstants.URL_ADDRESS+"/edit", 4097,params,null);
	}
	
	/**
	 * Sends 15 pairs: those of edit plus email, which is inserted after lastname, to the
	 * /editAccount path.
	 */
	public JSONObject editAccount(CustomerAddressModel ca){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customer_id", String.valueOf(ca.customer_id)));
		params.add(new BasicNameValuePair("firstname", ca.firstname));
		params.add(new BasicNameValuePair("lastname", ca.lastname));
		params.add(new BasicNameValuePair("email", ca.email));
		params.add(new BasicNameValuePair("company", ca.company));
		params.add(new BasicNameValuePair("address_1", ca.address_1));
		params.add(new BasicNameValuePair("address_2", ca.address_2));
		params.add(new BasicNameValuePair("address_3", ca.address_3));
		params.add(new BasicNameValuePair("postcode", ca.postcode));
		params.add(new BasicNameValuePair("city", ca.city));
		params.add(new BasicNameValuePair("telephone", ca.telephone));
		params.add(new BasicNameValuePair("country_id", String.valueOf(ca.country_id)));
		params.add(new BasicNameValuePair("zone_id", String.valueOf(ca.zone_id)));
		params.add(new BasicNameValuePair("telephone_country_id", String.valueOf(ca.telephone_country_id)));
		params.add(new BasicNameValuePair("address_id", String.valueOf(ca.address_id)));
	
		return HttpApi.callToJson(HttpConstants.URL_ADDRESS+"/editAccount", 4097,params,null);
	}

}
