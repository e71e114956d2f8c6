/*
 * Sends customer shopping-list actions to paths under URL_SHOPPING_BASE, such as
 * ".../rest/shoppinglist/moveToList". Each method builds name/value form pairs, starts a new
 * RemoteAsyncTask with the path and pairs, and returns without a result. Where a method checks
 * CommonUtil.isNetworkAvailable, an offline device gets only the warning dialog and no request.
 * Only updateRemoteList reads local data, pulling every stored list from ListDBManager as JSON.
 */
package com.jaldenex.http;

import android.content.Context;

import com.jaldenex.ScanShopApp;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.model.ListData;
import com.jaldenex.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Class which contains all methods for Customer shopping list APIs.
 * 
 * The list sync reads the stored lists from its manager class ListDBManager.
 * 
 */

public class ListFunctions {

	/**
	 * Replaced by each request; no method reads it back.
	 */
	private RemoteAsyncTask remoteAsyncTask;
	/**
	 * Created in the constructor and used only by updateRemoteList.
	 */
	private ListDBManager listDBM;

	public ListFunctions(Context context) {
		listDBM = new ListDBManager(context);
	}
	public void removeShoppingList(int customer_list_id) {
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Appending "" gives the same decimal text as String.valueOf; for example, list 7 is
			// sent as "7".
			params.add(new BasicNameValuePair("customer_list_id", customer_list_id+""));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/remove", params);
		}
	}
	/**
	 * Sends only the two ids; local list storage is not touched here.
	 */
	public void toggleProductToList(int product_id, int customer_list_id) {
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("customer_list_id", String.valueOf(customer_list_id)));
			params.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/toggleProduct", params);
		}
	}

	/**
	 * lpd must be non-null. Its name is sent as stored together with customer_id, so the new list
	 * is tied to that customer.
	 */
	public void addShoppingList(ListData lpd) {
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", lpd.name));
			params.add(new BasicNameValuePair("customer_id", lpd.customer_id+""));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/add", params);
		}
	}
	/**
	 * Identifies the existing list by customer_list_id instead of customer_id, and sends only the
	 * new name.
	 */
	public void updateShoppingList(ListData lpd) {
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", lpd.name));
			params.add(new BasicNameValuePair("customer_list_id", lpd.customer_list_id+""));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/update", params);
		}
	}
	
	/**
	 * The JSON of all stored lists is read only when online and sent as one "list" string. A
	 * JSONException is passed to the caller, not caught.
	 */
	public void updateRemoteList(int customer_id) throws JSONException{
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("customer_id", customer_id+""));
			params.add(new BasicNameValuePair("list", listDBM.getListsAsJSON().toString()));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/sync", params);
		}
	}
	/**
	 * Uses the key list_id, not customer_list_id as the list-editing methods do.
	 */
	public void addListToCart(int list_id, int customer_id){
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("customer_id", customer_id+""));
			params.add(new BasicNameValuePair("list_id", list_id+""));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/addToCart", params);
		}
	}
	/**
	 * Sends the same two keys as copyListTolist; the two differ only in the path suffix.
	 */
	public void moveListTolist(int fromlist_id, int tolist_id){
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("fromlist_id", fromlist_id+""));
			params.add(new BasicNameValuePair("tolist_id", tolist_id+""));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/moveToList", params);
		}
	}
	
	public void copyListTolist(int fromlist_id, int tolist_id){
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("fromlist_id", fromlist_id+""));
			params.add(new BasicNameValuePair("tolist_id", tolist_id+""));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/copyToList", params);
		}
	}
	
	/**
	 * Keys are product_id and list_id; both ints are sent as decimal text.
	 */
	public void removeProductFromList(int product_id, int list_id){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("product_id", product_id+""));
		params.add(new BasicNameValuePair("list_id", list_id+""));

		remoteAsyncTask = new RemoteAsyncTask();
		remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/removeProduct", params);
	}
	/**
	 * Goes to shoppinglist/addProductToCart, not to a cart endpoint; for example, product 5 for
	 * customer 9 sends product_id="5" and customer_id="9".
	 */
	public void addProductToCart(int product_id, int customer_id){
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("product_id", product_id+""));
			params.add(new BasicNameValuePair("customer_id", customer_id+""));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_SHOPPING_BASE+"/addProductToCart", params);
		}
	}
 
}
