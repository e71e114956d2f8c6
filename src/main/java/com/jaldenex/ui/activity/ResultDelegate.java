package com.jaldenex.ui.activity;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

/**
 * Receives the PayPal checkout outcome and writes it into PaymentPayPalActivity's static result
 * fields, which its onActivityResult shows; a title of "SUCCESS" completes the order.
 * It travels in the checkout Intent, so it is Serializable.
 */
public class ResultDelegate implements PayPalResultDelegate, Serializable {

	private static final long serialVersionUID = 10001L;

	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		PaymentPayPalActivity.resultTitle = "SUCCESS";
		PaymentPayPalActivity.resultInfo = "You have successfully completed your transaction.";
		PaymentPayPalActivity.resultExtra = "Key: " + payKey;
		PaymentPayPalActivity.paymentExecStatus = paymentStatus;
	}

	@Override
	public void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) {
		PaymentPayPalActivity.resultTitle = "FAILURE";
		PaymentPayPalActivity.resultInfo = errorMessage;
		PaymentPayPalActivity.resultExtra = "Error ID: " + errorID + "\nCorrelation ID: " + correlationID + "\nPay Key: " + payKey;
		PaymentPayPalActivity.paymentExecStatus = paymentStatus;
	}

	@Override
	public void onPaymentCanceled(String paymentStatus) {
		PaymentPayPalActivity.resultTitle = "CANCELED";
		PaymentPayPalActivity.resultInfo = "The transaction has been cancelled.";
		PaymentPayPalActivity.resultExtra = "";
		PaymentPayPalActivity.paymentExecStatus = paymentStatus;
	}
}
