/*
 * Plain Serializable holder for one order-total line: title, code, numeric value, display text and
 * sort position.
 */
package com.jaldenex.model;

import java.io.Serializable;

public class OrderTotalsModel implements Serializable {
	private static final long serialVersionUID = -6228365459056714803L;
	public String title = null;
	public String code = null;
	public double value = 0;
	public String text = null;
	public int sort_order = 0;
}
