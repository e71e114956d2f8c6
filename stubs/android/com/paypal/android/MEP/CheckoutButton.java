/*
 * Stand-in for the outside PayPal mobile payments library (com.paypal.android.MEP), which no Maven
 * registry serves. It stands in for a billing service and answers unpaid: every checkout ends in
 * PayPalResultDelegate.onPaymentFailed and PayPalActivity.RESULT_FAILURE.
 * Written from the app's caller (PaymentPayPalActivity): the button that starts a checkout.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {

	public CheckoutButton(Context context) {
		super(context);
		setText("Pay with PayPal");
	}

	/** Called after a checkout; the stand-in's button has no state to bring up to date. */
	public void updateButton() {
	}
}
