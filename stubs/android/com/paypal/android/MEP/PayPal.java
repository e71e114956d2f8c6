/*
 * Stand-in for the outside PayPal mobile payments library (com.paypal.android.MEP), which no Maven
 * registry serves. It stands in for a billing service and answers unpaid: every checkout ends in
 * PayPalResultDelegate.onPaymentFailed and PayPalActivity.RESULT_FAILURE.
 * Written from the app's callers (PaymentPayPalActivity): the library object, made once by
 * initWithAppID, which gives the checkout button and the checkout Intent.
 * The stand-in never pays, so it keeps none of the details it is given.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {

	private static volatile PayPal instance;

	/** The library object, or null before initWithAppID. */
	public static PayPal getInstance() {
		return instance;
	}

	public static synchronized PayPal initWithAppID(Context context, String appID, int server) {
		instance = new PayPal();
		return instance;
	}

	public boolean isLibraryInitialized() {
		return true;
	}

	public void setLanguage(String language) {
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setShippingEnabled(boolean shippingEnabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	/** The size and wording arguments are kept by no one: the stand-in has one button. */
	public CheckoutButton getCheckoutButton(Context context, int buttonType, int buttonText) {
		return new CheckoutButton(context);
	}

	/** The Intent that starts PayPalActivity, which tells the delegate how the payment ended. */
	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate resultDelegate) {
		Intent intent = new Intent(context, PayPalActivity.class);
		intent.putExtra(PayPalActivity.EXTRA_RESULT_DELEGATE, resultDelegate);
		return intent;
	}
}
