/*
 * Serializable holder for one delivery option; cost and tax class id are kept as strings, not
 * numbers.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class DeliveryMethodModel implements Serializable {
	private static final long serialVersionUID = -7533006767991765789L;
	public String code;
	public String title;
	public String price_text;
	public String cost;
	public String image;
	public String tax_class_id;
}
