/*
 * Stand-in for the outside PayPal mobile payments library (com.paypal.android.MEP), which no Maven
 * registry serves. It stands in for a billing service and answers unpaid: every checkout ends in
 * PayPalResultDelegate.onPaymentFailed and PayPalActivity.RESULT_FAILURE.
 * This is the checkout screen started by PayPal.checkout's Intent: it tells the result delegate
 * that the payment failed and finishes with RESULT_FAILURE. It must be declared in the manifest.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {

	public static final int RESULT_FAILURE = Activity.RESULT_FIRST_USER + 1;

	static final String EXTRA_RESULT_DELEGATE = "com.paypal.android.MEP.RESULT_DELEGATE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalResultDelegate delegate = (PayPalResultDelegate) getIntent().getSerializableExtra(EXTRA_RESULT_DELEGATE);
		if (delegate != null) {
			delegate.onPaymentFailed("FAILED", "", "", "unpaid", "The payment was not made.");
		}
		setResult(RESULT_FAILURE);
		finish();
	}
}
