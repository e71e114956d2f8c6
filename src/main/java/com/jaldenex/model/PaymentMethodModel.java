/*
 * Plain Serializable holder for one payment method; id and sort_order are kept as strings, not
 * numbers.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class PaymentMethodModel implements Serializable {
	private static final long serialVersionUID = 8726704200586602774L;
	public String id = null;
	public String title = null;
	public String code = null;
	public String sort_order = null;
}
