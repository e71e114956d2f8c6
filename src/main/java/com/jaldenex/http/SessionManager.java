/*
 * Process-wide singleton over one SharedPreferences file that holds the logged-in customer's
 * profile, checkout choices and OAuth values. It also keeps a flag and a counter in memory only,
 * which are lost when the process ends. Every setter commits at once through one shared editor.
 * Getters return 0 or an empty string when a key is absent. getInstance builds the object lazily
 * from the application context, so that context must exist before the first call.
 */
package com.jaldenex.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldenex.ScanShopApp;
import com.jaldenex.model.CustomerModel;

public class SessionManager {

	// SharedPreferences file name
	private static final String PREF_NAME = "jaldenex_session";

	private static SessionManager instance = null;

	private SharedPreferences pref;
	/**
	 * One editor is reused for every write; commit writes synchronously and returns only after the
	 * preferences file is updated.
	 */
	private SharedPreferences.Editor editor;
	private Context _context;

	private int PRIVATE_MODE = 0;
	private boolean is_Dlg_showed = false;
	/**
	 * Next value handed out by getAddListIdentifier; it starts at 1 and goes back to 1 on each
	 * login.
	 */
	private int addListIdentifier = 1;
		
	/**
	 * Constructor
	 */
	private SessionManager(Context context){
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	
	public static SessionManager getInstance(){
		if (instance == null) {
			instance = new SessionManager(ScanShopApp.getContext());
		}
		return instance;
	}

	/**
	 * Marks the user logged in and stores the customer fields in one commit; tokens and checkout
	 * values from an earlier session are left in place.
	 */
	public void createLoginSession(CustomerModel customer_model) {
		editor.putBoolean("isLogged", true);
		editor.putInt("customer_id", customer_model.customer_id);
		editor.putString("firstname", customer_model.firstname);
		editor.putString("lastname", customer_model.lastname);
		editor.putString("email", customer_model.email);
		editor.putString("telephone", customer_model.telephone);
		editor.putString("fax", customer_model.fax);
		editor.putInt("address_id", customer_model.address_id);
		editor.putString("password", customer_model.password);

		editor.commit();
		addListIdentifier = 1;
	}
	
	/**
	 * Removes every key in the file, including tokens, coupon and address choices; the in-memory
	 * flag and counter keep their values.
	 */
	public void clearSession() {
		editor.clear();
		editor.commit();
	}

	/**
	 * Get stored session isLogged Value
	 */
	public boolean isLogged() {
		return pref.getBoolean("isLogged", false);
	}
	public int getCustomerId() {
		return pref.getInt("customer_id", 0);
	}
	public int getAddressId() {
		return pref.getInt("address_id", 0);
	}
	public String getCustomerEmail() {
		return pref.getString("email", "");
	}
	public String getCustomerPassword() {
		return pref.getString("password", "");
	}
	public void setCustomerPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}
	public String getCustomerFirstname() {
		return pref.getString("firstname", "");
	}
	public String getCustomerLastname() {
		return pref.getString("lastname", "");
	}
	
	public void setPaymentAddress(int payment_address_id) {
		editor.putInt("payment_address_id", payment_address_id);
		editor.commit();
	}
	public int getPaymentAddress() {
		return pref.getInt("payment_address_id", 0);
	}
	
	public void setShippingAddress(int shipping_address_id) {
		editor.putInt("shipping_address_id", shipping_address_id);
		editor.commit();
	}
	public int getShippingAddress() {
		return pref.getInt("shipping_address_id", 0);
	}
	
	public void setCouponCode(String coupon_code) {
		editor.putString("coupon_code", coupon_code);
		editor.commit();
	}
	public String getCouponCode() {
		return pref.getString("coupon_code", "");
	}
	
	public void setAccessToken(String access_token) {
		editor.putString("access_token", access_token);
		editor.commit();
	}
	public String getAccessToken() {
		return pref.getString("access_token", "");
	}
	
	public void setRefreshToken(String refresh_token) {
		editor.putString("refresh_token", refresh_token);
		editor.commit();
	}
	public String getRefreshToken() {
		return pref.getString("refresh_token", "");
	}
	
	public void setSecret(String secret) {
		editor.putString("secret", secret);
		editor.commit();
	}
	public String getSecret() {
		return pref.getString("secret", "");
	}
	
	public void setClient(String client) {
		editor.putString("client_id", client);
		editor.commit();
	}
	public String getClient() {
		return pref.getString("client_id", "");
	}
	
	public void setCode(String code) {
		editor.putString("code", code);
		editor.commit();
	}
	public String getCode() {
		return pref.getString("code", "");
	}
	
	/**
	 * Returns the current counter as text and then advances it, so calls after a login yield "1",
	 * "2", "3" and so on.
	 */
	public String getAddListIdentifier() {
		String identifier = "" + addListIdentifier;
		addListIdentifier ++;
		return identifier;
	}
	
	public void setDlgShowed(boolean cond) {
		is_Dlg_showed = cond;
	}
	
	public boolean getDlgShowed() {
		return is_Dlg_showed;
	}
}
