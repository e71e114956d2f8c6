/*
 * Stand-in for the outside library com.devmarvel.creditcardentry (CreditCardForm), which no Maven
 * registry serves. Written from the app's caller (PaymentStripeActivity): a view with fields for the
 * card number, the expiry date (MM/YY) and the security code, which checks them: the number by the
 * Luhn check, the expiry as a month not yet past, the code as 3 digits (4 for American Express).
 */
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CreditCardForm extends LinearLayout {

	private final EditText numberField;
	private final EditText expiryField;
	private final EditText securityCodeField;

	public CreditCardForm(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		numberField = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER);
		expiryField = addField(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		securityCodeField = addField(context, "Security code", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	private EditText addField(Context context, String hint, int inputType) {
		EditText field = new EditText(context);
		field.setHint(hint);
		field.setInputType(inputType);
		field.setSingleLine(true);
		addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return field;
	}

	public boolean isCreditCardValid() {
		String number = number();
		return luhn(number) && expiry() != null && securityCode().matches(isAmex(number) ? "\\d{4}" : "\\d{3}");
	}

	/** The card as entered; ask isCreditCardValid first. */
	public CreditCard getCreditCard() {
		int[] expiry = expiry();
		return new CreditCard(number(), expiry == null ? null : expiry[0], expiry == null ? null : expiry[1], securityCode());
	}

	private String number() {
		return numberField.getText().toString().replace(" ", "");
	}

	private String securityCode() {
		return securityCodeField.getText().toString().trim();
	}

	private static boolean isAmex(String number) {
		return number.startsWith("34") || number.startsWith("37");
	}

	private static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	// { month, full year } of an MM/YY expiry that is this month or later, else null.
	private int[] expiry() {
		String text = expiryField.getText().toString().trim();
		if (!text.matches("\\d{2}/\\d{2}")) {
			return null;
		}
		int month = Integer.parseInt(text.substring(0, 2));
		int year = 2000 + Integer.parseInt(text.substring(3));
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		int thisMonth = now.get(Calendar.MONTH) + 1;
		if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth)) {
			return null;
		}
		return new int[] { month, year };
	}
}
