/*
 * Plain Serializable holder of payment request fields with no logic: lc, item name, invoice,
 * test-mode value and text, buyer name, address and email, currency, payment action, custom data,
 * notify URL and cart discount.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class PPStandardInfoItem implements Serializable {
	private static final long serialVersionUID = 7012220257267941518L;
	
	public String lc = null;
	public String item_name = null;
	public String invoice = null;
	public int testmode = 0;
	public String text_testmode = null;
	public String first_name = null;
	public String last_name = null;
	public String address1 = null;
	public String address2 = null;
	public String city = null;
	public String zip = null;
	public String country = null;
	public String email = null;
	public String currency_code = null;
	public String paymentaction = null;
	public String custom = null;
	public String notify_url = null;
	public String discount_amount_cart = null;
}
