/*
 * Stand-in for the outside PayPal mobile payments library (com.paypal.android.MEP), which no Maven
 * registry serves. It stands in for a billing service and answers unpaid: every checkout ends in
 * PayPalResultDelegate.onPaymentFailed and PayPalActivity.RESULT_FAILURE.
 * Written from the app's caller (PaymentPayPalActivity): a payment's tax, shipping and items.
 * The stand-in never pays, so it keeps none of the details it is given.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PayPalInvoiceData {

	private final ArrayList<PayPalInvoiceItem> invoiceItems = new ArrayList<PayPalInvoiceItem>();

	public void setTax(BigDecimal tax) {
	}

	public void setShipping(BigDecimal shipping) {
	}

	public ArrayList<PayPalInvoiceItem> getInvoiceItems() {
		return invoiceItems;
	}
}
