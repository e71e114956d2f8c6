/*
 * Stand-in for the outside library com.devmarvel.creditcardentry (CreditCard), which no Maven
 * registry serves. Written from the app's caller (PaymentStripeActivity): the card entered in a
 * CreditCardForm.
 */
package com.devmarvel.creditcardentry.library;

public class CreditCard {

	private final String cardNumber;
	private final Integer expMonth;
	private final Integer expYear;
	private final String securityCode;

	public CreditCard(String cardNumber, Integer expMonth, Integer expYear, String securityCode) {
		this.cardNumber = cardNumber;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.securityCode = securityCode;
	}

	/** The digits only. */
	public String getCardNumber() {
		return cardNumber;
	}

	public Integer getExpMonth() {
		return expMonth;
	}

	/** The full year, e.g. 2031. */
	public Integer getExpYear() {
		return expYear;
	}

	public String getSecurityCode() {
		return securityCode;
	}
}
