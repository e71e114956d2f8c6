/*
 * Stand-in for the outside PayPal mobile payments library (com.paypal.android.MEP), which no Maven
 * registry serves. It stands in for a billing service and answers unpaid: every checkout ends in
 * PayPalResultDelegate.onPaymentFailed and PayPalActivity.RESULT_FAILURE.
 * Written from the app's caller (PaymentPayPalActivity): one line of a payment's invoice.
 * The stand-in never pays, so it keeps none of the details it is given.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalInvoiceItem {

	public void setName(String name) {
	}

	public void setID(String id) {
	}

	public void setTotalPrice(BigDecimal totalPrice) {
	}

	public void setUnitPrice(BigDecimal unitPrice) {
	}

	public void setQuantity(int quantity) {
	}
}
