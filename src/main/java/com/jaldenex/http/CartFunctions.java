package com.jaldenex.http;

import android.content.Context;

import com.jaldenex.ScanShopApp;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Class which has all the methods related to CART APIs. (Add, Remove, Update)
 * Class works asynchronously.
 * The cart update reads the stored cart items from the CartDBManager database storage handler.
 * 
 */
public class CartFunctions {

	private CartDBManager cartDBM;
	private RemoteAsyncTask remoteAsyncTask;

	/**
	 * Here the context is used, to open the local cart store that updateRemoteCart() reads.
	 */
	public CartFunctions(Context context) {
		cartDBM = new CartDBManager(context);
	}

	/**
	 * This function adds a product to the remote cart.
	 * @param cipd CartProductModel
	 * @param customer_id int
	 */
	public void addItemToCart(CartProductModel cipd, int customer_id) {
		// When offline, nothing is sent and only the warning dialog is shown. Each method here
		// returns void, so the caller is not told.
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("product_id", String.valueOf(cipd.product_id)));
			params.add(new BasicNameValuePair("quantity", String.valueOf(cipd.quantity)));
			params.add(new BasicNameValuePair("customer_id", String.valueOf(customer_id)));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_CART+"/add", params);
		}
	}

	/**
	 * This function triggers cart/update API.
	 * @param customer_id int
	 * @throws JSONException
	 */
	public void updateRemoteCart(int customer_id) throws JSONException {
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("customer_id", String.valueOf(customer_id)));
			// The whole local cart goes as one JSON string in the single cart_item field. The
			// database is read only when the network is available.
			params.add(new BasicNameValuePair("cart_item", cartDBM.getCartItemsAsJSON().toString()));

			remoteAsyncTask = new RemoteAsyncTask();
			// URL_CART_BASE has the same value as URL_CART, so this resolves to
			// ".../rest/cart/update" like the other cart paths.
			remoteAsyncTask.execute(HttpConstants.URL_CART_BASE+"/update", params);
		}
	}

	/**
	 * This function removes a product from the remote cart.
	 * @param product_id int
	 * @param customer_id int
	 */
	public void removeItem(int product_id, int customer_id) {
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
			params.add(new BasicNameValuePair("customer_id", String.valueOf(customer_id)));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_CART+"/remove", params);
		}
	}

	/**
	 * This function updates quantity in the remote cart.
	 * @param product_id int
	 * @param customer_id int
	 * @param newQuantity int
	 */
	public void updateQuantity(int product_id, int customer_id, int newQuantity) {
		if (!CommonUtil.isNetworkAvailable(ScanShopApp.getContext())){
			CommonUtil.showNetworkWaringDialog(ScanShopApp.getContext());
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
			params.add(new BasicNameValuePair("customer_id", String.valueOf(customer_id)));
			// The quantity is sent as new_quantity, not as quantity like in addItemToCart().
			params.add(new BasicNameValuePair("new_quantity", String.valueOf(newQuantity)));

			remoteAsyncTask = new RemoteAsyncTask();
			remoteAsyncTask.execute(HttpConstants.URL_CART+"/updateQuantity", params);
		}
	}

}
