/*
 * Carries one order-history row read from JSON by parse, and is Serializable so it can be passed
 * around whole. Keys are copied one by one in a fixed order. Any exception ends the copy, leaving
 * earlier fields set and later ones at their defaults.
 */
package com.jaldenex.model;

import com.jaldenex.AppGlobals;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderHistoryModel implements Serializable {
	private static final long serialVersionUID = 6137303429820438095L;
	public int order_id = 0;
	public String customer_name = null;
	public String status = null;
	public int products = 0;
	public String date_added = null;
	public String total = null;
	public String shipping_method = null;
	public String store_logo = null;
	
	public void parse(JSONObject json) {
		try {
			if (json.has("order_id"))
				this.order_id = json.getInt("order_id");
			// The JSON key name fills customer_name.
			if (json.has("name"))
				this.customer_name = json.getString("name");
			if (json.has("status"))
				this.status = json.getString("status");
			if (json.has("products"))
				this.products = json.getInt("products");
			// The raw date string goes through AppGlobals.StringToDate with both of its other
			// arguments null.
			if (json.has("date_added"))
				this.date_added = AppGlobals.StringToDate(json.getString("date_added"), null, null);
			if (json.has("total"))
				this.total = json.getString("total");
			if (json.has("shipping_method"))
				this.shipping_method = json.getString("shipping_method");
			if (json.has("store_logo"))
				this.store_logo = json.getString("store_logo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
