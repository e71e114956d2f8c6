/*
 * Stand-in for the outside PayPal mobile payments library (com.paypal.android.MEP), which no Maven
 * registry serves. It stands in for a billing service and answers unpaid: every checkout ends in
 * PayPalResultDelegate.onPaymentFailed and PayPalActivity.RESULT_FAILURE.
 * Written from the app's caller (PaymentPayPalActivity): the payment to check out.
 * The stand-in never pays, so it keeps none of the details it is given.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {

	public void setCurrencyType(String currencyType) {
	}

	public void setRecipient(String recipient) {
	}

	public void setSubtotal(BigDecimal subtotal) {
	}

	public void setPaymentType(int paymentType) {
	}

	public void setInvoiceData(PayPalInvoiceData invoiceData) {
	}

	public void setMerchantName(String merchantName) {
	}

	public void setDescription(String description) {
	}

	public void setIpnUrl(String ipnUrl) {
	}

	public void setMemo(String memo) {
	}
}
