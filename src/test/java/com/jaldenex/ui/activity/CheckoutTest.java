/*
 * Tests the checkout flow from the cart panel through addresses, delivery method and time slot,
 * and payment method, then each payment screen, down to the order detail and success screens.
 * shopper builds a fresh signed-in customer with a server cart and opens the main screen by way of
 * LogoActivity; checkout adds an address and enters checkout; summary also picks delivery and
 * payment, and the tests build on these in turn. row picks a list entry by its first text line.
 * failing runs a step with the backend out of reach and waits for a new network-error dialog.
 * Results between screens are handed back with receiveResult.
 */
package com.jaldenex.ui.activity;

import static com.jaldenex.Screens.next;
import static com.jaldenex.ui.activity.AccountTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldenex.AppPreference;
import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.CustomerModel;
import com.jaldenex.model.PPStandardInfoItem;
import com.jaldenex.ui.dialog.SSMessageDialog;
import com.jaldenex.ui.fragment.MainMarketPlaceViewPager;
import com.jaldenex.ui.view.CheckHeaderView;
import com.paypal.android.MEP.PayPalActivity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Checkout from the cart, each payment method, and the success screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/** A fresh customer, signed in, with two Chianti Classico ($22.95) in the cart on the server; the main screen with the cart open. */
	static MainActivity shopper() throws Exception {
		// The session and the cart's chosen store outlive a test.
		SessionManager.getInstance().clearSession();
		BaseRightMenuActivity.selected_store = 812;
		// A random UUID makes each shopper's email new on the server.
		String email = UUID.randomUUID() + "@example.com";
		JSONObject c = post(HttpConstants.URL_USER_REGISTER, "firstname", "Ada", "lastname", "Buyer", "email", email, "password", "secret12",
				"confirm", "secret12").getJSONObject("success");
		CustomerModel m = new CustomerModel();
		m.customer_id = c.getInt("customer_id");
		m.email = email;
		m.password = "secret12";
		m.firstname = "Ada";
		m.lastname = "Buyer";
		// The session is filled directly, so no sign-in screen is involved.
		SessionManager.getInstance().createLoginSession(m);
		// Two of product 301 go into the server cart: 2 × $22.95 gives the $45.90 sub-total seen
		// later.
		post(HttpConstants.URL_CART + "/add", "product_id", "301", "quantity", "2", "customer_id", "" + m.customer_id);
		// With is_running_first off, the logo screen opens the main screen, which Screens.started
		// then returns.
		AppPreference.setBool("is_running_first", false);
		Robolectric.buildActivity(LogoActivity.class).setup();
		MainActivity main = Screens.started(MainActivity.class);
		Wait.settled();
		// Opening the slide menu shows the cart panel with its checkout button.
		main.mSlideMenu.open(true, true);
		Wait.settled();
		return main;
	}

	/** The shopper with a Toronto address for billing and delivery, in checkout. */
	static ActivityController<CheckoutActivity> checkout() throws Exception {
		SessionManager s = SessionManager.getInstance();
		MainActivity main = shopper();
		int address = post(HttpConstants.URL_ADDRESS + "/add", "customer_id", "" + s.getCustomerId(), "firstname", "Ada", "lastname", "Buyer",
				"address_1", "1 Front Street", "city", "Toronto", "postcode", "M5J 2X6", "telephone", "5550123", "country_id", "38", "zone_id",
				"610").getInt("address_id");
		// The new address's id becomes both the payment and shipping address, so checkout starts
		// with both filled.
		s.setPaymentAddress(address);
		s.setShippingAddress(address);
		main.findViewById(R.id.btn_checkout).performClick();
		return next(CheckoutActivity.class);
	}

	/** Checkout up to the order summary, delivered by Canada Post and paid by the given method. */
	public static ActivityController<CheckoutActivity> summary(String payment) throws Exception {
		ActivityController<CheckoutActivity> co = checkout();
		co.get().findViewById(R.id.hv_delivery_method).performClick();
		// Picking a method returns to checkout; the payment method is picked the same way next.
		row(next(DeliveryMethodActivity.class).get(), "Canada Post Regular Parcel");
		co.get().findViewById(R.id.hv_payment_method).performClick();
		row(next(PaymentMethodActivity.class).get(), payment);
		Wait.settled();
		return co;
	}

	static void row(Activity a, String title) {
		ListView list = (ListView) a.findViewById(R.id.lst_method);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// The title must be the whole first line, so "Credit Card" does not match the entry
			// "Credit Card (Moneris)\n...".
			if (Screens.texts(v).startsWith(title + "\n")) {
				// Position and id are both passed as the row index.
				list.performItemClick(v, i, i);
				return;
			}
		}
		throw new AssertionError(title + " is not offered");
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String shown(Dialog d) {
		return Screens.texts(d.getWindow().getDecorView());
	}

	static void fill(View parent, String... texts) {
		for (int i = 0; i < texts.length; i += 2) {
			((EditText) parent.findViewById(parent.getResources().getIdentifier(texts[i], "id", "com.jaldenex"))).setText(texts[i + 1]);
		}
	}

	static View slot(Activity a, String name, int i) {
		// Views are numbered by name, as txt_date0 for the first day or rad_time2 for the third
		// slot.
		return a.findViewById(a.getResources().getIdentifier(name + i, "id", "com.jaldenex"));
	}

	/** Taps the days up to the first with a free slot; returns the slot's place in the [timeslot][day] table. */
	static int free(DeliveryTimeSelectActivity ts) {
		// Seven days of up to 16 slots; a slot t on day d is numbered t * 7 + d, so slot 2 on day
		// 3 is 17, and 17 / 7 = 2 and 17 % 7 = 3 give it back.
		for (int d = 0; d < 7; d++) {
			// Tapping a day makes only that day's free slots visible.
			slot(ts, "txt_date", d).performClick();
			for (int t = 0; t < 16; t++) {
				if (slot(ts, "rad_time", t).getVisibility() == View.VISIBLE) {
					return t * 7 + d;
				}
			}
		}
		throw new AssertionError("no free slot");
	}

	/** Books the first free slot of the week; returns its place in the [timeslot][day] table. */
	static int book(DeliveryTimeSelectActivity ts) {
		int held = free(ts);
		// free stopped on the slot's day, so it is still shown and held / 7 picks the slot's radio
		// button.
		slot(ts, "rad_time", held / 7).performClick();
		// The confirm dialog reads "Select Delivery on ..."; btn_0 books the slot.
		assertTrue(shown(dialog()).startsWith("Select Delivery on"));
		dialog().findViewById(R.id.btn_0).performClick();
		Wait.settled();
		// Booking closes the slot screen; the dialog text is shown if it did not.
		assertTrue(shown(dialog()), ts.isFinishing());
		return held;
	}

	/** Whether the dialog on top tells of a failed request. */
	public static boolean failed() {
		// True only when the newest dialog is showing and its text holds the network error.
		return dialog().isShowing() && shown(dialog()).contains(RuntimeEnvironment.getApplication().getString(R.string.msg_network_error));
	}

	/** Takes the step with the backend out of reach; the failed request is shown. */
	public static void failing(Runnable step) {
		// The dialog already up is remembered, so an older error dialog cannot end the wait.
		Dialog before = dialog();
		Screens.outOfReach(() -> {
			step.run();
			// The wait runs inside the out-of-reach block, so the failed request ends before the
			// backend comes back.
			Wait.until(() -> dialog() != before && failed());
		});
	}

	@Test
	public void checkoutFromTheCartWithACoupon() throws Exception {
		MainActivity main = shopper();
		// The coupon is set in the session before checkout, and checkout applies it.
		SessionManager.getInstance().setCouponCode("SAVE10");
		main.findViewById(R.id.btn_checkout).performClick();
		ActivityController<CheckoutActivity> co = next(CheckoutActivity.class);
		CheckoutActivity c = co.get();
		c.findViewById(R.id.hv_billing_detail).performClick();
		AddressFormActivity form = next(AddressFormActivity.class).get();
		fill(form.findViewById(R.id.layout_container), "edt_address_1", "1 Front Street", "edt_city", "Toronto", "edt_postcode", "M5J 2X6",
				"edt_telephone", "5550123");
		((Spinner) form.findViewById(R.id.spn_zone)).setSelection(3);
		form.findViewById(R.id.btn_save).performClick();
		Wait.settled();
		co.pause().resume();
		Wait.settled();
		assertTrue(((CheckHeaderView) c.findViewById(R.id.hv_billing_detail)).isChecked());
		c.findViewById(R.id.hv_delivery_detail).performClick();
		ListView addresses = (ListView) next(AddressListActivity.class).get().findViewById(R.id.address_list);
		// Tapping the first address row chooses it for delivery.
		addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.layout_container).performClick();
		co.pause().resume();
		Wait.settled();
		assertTrue(Screens.texts(c.findViewById(R.id.txt_delivery_detail)).contains("1 Front Street"));
		c.findViewById(R.id.hv_delivery_method).performClick();
		row(next(DeliveryMethodActivity.class).get(), "Local Delivery");
		book(next(DeliveryTimeSelectActivity.class).get());
		c.findViewById(R.id.hv_payment_method).performClick();
		row(next(PaymentMethodActivity.class).get(), "Cash On Delivery");
		Wait.settled();
		// $45.90 sub-total less the $4.59 coupon (10%), plus $4.99 delivery and $0.65 tax, gives
		// the $46.95 total.
		assertEquals("Sub-Total:\n$45.90\nCoupon (SAVE10):\n-$4.59\nLocal Delivery:\n$4.99\nShipping Tax:\n$0.65\n",
				Screens.texts(c.findViewById(R.id.layout_order_total)));
		assertEquals("$46.95", ((TextView) c.findViewById(R.id.txt_total_price)).getText().toString());
	}

	@Test
	public void slotScreenShowsTheWeekAsTheServerLaysItOut() throws Exception {
		CheckoutActivity c = checkout().get();
		c.findViewById(R.id.hv_delivery_method).performClick();
		row(next(DeliveryMethodActivity.class).get(), "Local Delivery");
		DeliveryTimeSelectActivity ts = next(DeliveryTimeSelectActivity.class).get();
		SessionManager s = SessionManager.getInstance();
		// The same request the slot screen sends is made here, to compare the screen with the
		// server's answer.
		String[] ask = { "customer_id", "" + s.getCustomerId(), "shipping_address_id", "" + s.getShippingAddress(), "store_id", "3" };
		// details lists the week slot by slot: slot t of day d is at t * 7 + d.
		JSONArray week = post(HttpConstants.URL_DELIVERY_LOCAL_DELIVERY, ask).getJSONArray("details");
		for (int d = 0; d < 7; d++) {
			slot(ts, "txt_date", d).performClick();
			for (int t = 0; t < 6; t++) {
				// A slot is shown exactly when its status is not "unavailable".
				boolean free = !"unavailable".equals(week.getJSONObject(t * 7 + d).getString("status"));
				assertEquals("day " + d + " slot " + t, free, slot(ts, "rad_time", t).getVisibility() == View.VISIBLE);
			}
		}
		int held = book(ts);
		// The booked slot's status on the server turns to "selected".
		assertEquals("selected", post(HttpConstants.URL_DELIVERY_LOCAL_DELIVERY, ask).getJSONArray("details").getJSONObject(held).getString("status"));
		assertEquals("Local Delivery", ((TextView) c.findViewById(R.id.txt_delivery_method_title)).getText().toString());
		// Back on the slots, the held one is checked with no question asked.
		c.findViewById(R.id.hv_delivery_method).performClick();
		row(next(DeliveryMethodActivity.class).get(), "Local Delivery");
		ts = next(DeliveryTimeSelectActivity.class).get();
		// Day 0 is shown on opening; any other day has to be tapped.
		if (held % 7 > 0) {
			slot(ts, "txt_date", held % 7).performClick();
		}
		assertTrue(((RadioButton) slot(ts, "rad_time", held / 7)).isChecked());
		// A slot already held is checked without a confirm dialog.
		assertFalse(dialog().isShowing());
	}

	@Test
	public void deliveryStepsShowAFailedRequest() throws Exception {
		CheckoutActivity c = checkout().get();
		// Out of reach, the delivery method screen shows the no-shipping-option message.
		Screens.outOfReach(() -> {
			c.findViewById(R.id.hv_delivery_method).performClick();
			next(DeliveryMethodActivity.class);
			Wait.until(() -> shown(dialog()).contains(c.getString(R.string.msg_no_shipping_option)));
		});
		c.findViewById(R.id.hv_delivery_method).performClick();
		DeliveryMethodActivity methods = next(DeliveryMethodActivity.class).get();
		// The AtomicReference carries the slot screen's controller out of the lambda.
		AtomicReference<ActivityController<DeliveryTimeSelectActivity>> slots = new AtomicReference<>();
		// Choosing local delivery out of reach opens the slot screen, whose request fails.
		failing(() -> {
			row(methods, "Local Delivery");
			slots.set(next(DeliveryTimeSelectActivity.class));
		});
		DeliveryTimeSelectActivity ts = slots.get().get();
		slot(ts, "txt_date", 1).performClick();
		// Resuming with the backend up loads the week again; day 0's label gets text once it has.
		slots.get().pause().resume();
		Wait.until(() -> Screens.texts(slot(ts, "txt_date", 0)).length() > 0);
		slot(ts, "rad_time", free(ts) / 7).performClick();
		// Confirming a slot out of reach fails, and the slot screen stays open.
		failing(() -> dialog().findViewById(R.id.btn_0).performClick());
		assertFalse(ts.isFinishing());
	}

	@Test
	public void checkoutShowsAFailedOrderAndWaitsForTheAddress() throws Exception {
		ActivityController<CheckoutActivity> co = summary("Cash On Delivery");
		CheckoutActivity c = co.get();
		// Reopening the payment methods out of reach, picking one, and confirming each show the
		// failure, and checkout stays open.
		failing(() -> {
			c.findViewById(R.id.hv_payment_method).performClick();
			next(PaymentMethodActivity.class);
		});
		c.findViewById(R.id.hv_payment_method).performClick();
		PaymentMethodActivity methods = next(PaymentMethodActivity.class).get();
		failing(() -> row(methods, "Cash On Delivery"));
		failing(() -> c.findViewById(R.id.btn_confirm).performClick());
		assertFalse(c.isFinishing());
		// Checkout opened again out of reach: with no address come, its billing header opens nothing.
		Screens.outOfReach(() -> {
			// A new checkout built from the same intent out of reach gets no addresses, so tapping
			// billing starts nothing.
			CheckoutActivity again = Robolectric.buildActivity(CheckoutActivity.class, co.getIntent()).setup().get();
			Wait.settled();
			again.findViewById(R.id.hv_billing_detail).performClick();
		});
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cashOnDeliveryPlacesTheOrder() throws Exception {
		CheckoutActivity c = summary("Cash On Delivery").get();
		assertEquals("$61.04", ((TextView) c.findViewById(R.id.txt_total_price)).getText().toString());
		c.findViewById(R.id.btn_confirm).performClick();
		// Confirming opens the order info screen and closes checkout.
		ShowOrderInfo info = next(ShowOrderInfo.class).get();
		assertTrue(c.isFinishing());
		info.findViewById(R.id.btn_show_order).performClick();
		UserOrderDetailActivity detail = next(UserOrderDetailActivity.class).get();
		// The shopper is new, so the only order, at index 0, is the one just placed.
		JSONObject order = post(HttpConstants.URL_ORDER_HISTORY, "email", SessionManager.getInstance().getCustomerEmail()).getJSONArray("orders")
				.getJSONObject(0);
		String shown = Screens.texts(detail.findViewById(R.id.layout_container));
		assertTrue(shown, shown.contains("#" + order.getInt("order_id") + "\n") && shown.contains("Cash On Delivery\n")
				&& shown.contains("Chianti Classico\n(CW-CHI x 2)\n") && shown.contains("Pending"));
		assertEquals("$61.04", order.getString("total"));
	}

	static String pay(PaymentCreditCardActivity cc, String number, String month, String year, String cvv) {
		fill(cc.findViewById(R.id.layout_container), "cardNumber_edit", number, "cardExp_mm_edit", month, "cardExp_yy_edit", year, "cardCvv_edit",
				cvv);
		cc.findViewById(R.id.btn_creditCardConfirm).performClick();
		Wait.settled();
		// Returns the text of the newest dialog, which holds the server's answer or errors.
		return shown(dialog());
	}

	@Test
	public void cardIsCheckedByTheServerAndTheChargeDeclines() throws Exception {
		summary("Credit Card (Moneris)").get().findViewById(R.id.btn_confirm).performClick();
		PaymentCreditCardActivity cc = next(PaymentCreditCardActivity.class).get();
		// The card type spinner offers three types.
		assertEquals(3, ((Spinner) cc.findViewById(R.id.cardType_spinner)).getCount());
		// One bad number, month, past year and short CVV give all four errors in one message.
		String errors = pay(cc, "4111111111111112", "13", "19", "12");
		assertTrue(errors, errors.matches("(?s).*CARD NUMBER.*not valid.*MONTH.*YEAR.*passed.*CVV.*3 digits.*"));
		// A valid number of another card type than the one selected is refused.
		assertTrue(pay(cc, "5555555555554444", "12", "30", "123").contains("not a Visa number"));
		String declined = pay(cc, "4111111111111111", "12", "30", "123");
		// A card that passes the checks is declined at the charge, and the screen stays.
		assertTrue(declined, declined.contains("Transaction declined"));
		assertFalse(cc.isFinishing());
		// Failed requests are shown: opening the screen, checking the card, and the charge asked once the check has answered.
		failing(() -> Robolectric.buildActivity(PaymentCreditCardActivity.class, cc.getIntent()).setup());
		failing(() -> pay(cc, "4111111111111111", "12", "30", "123"));
		// The card check is let through with the backend up; failing with an empty step then
		// catches the charge request failing.
		long checked = Wait.ended();
		cc.findViewById(R.id.btn_creditCardConfirm).performClick();
		Wait.ended(checked);
		failing(() -> {});
	}

	@Test
	public void stripeChecksTheCardAndItsTokenRequestFails() throws Exception {
		summary("Credit Card").get().findViewById(R.id.btn_confirm).performClick();
		PaymentStripeActivity stripe = next(PaymentStripeActivity.class).get();
		ViewGroup form = (ViewGroup) stripe.findViewById(R.id.creditCardEntry);
		// The first number's last digit is off, so it is refused on the phone at once, with no
		// request.
		String[] card = { "4242424242424241", "12/30", "123" };
		for (int i = 0; i < 3; i++) {
			((EditText) form.getChildAt(i)).setText(card[i]);
		}
		stripe.findViewById(R.id.btn_save).performClick();
		Dialog refused = dialog();
		assertTrue(refused.isShowing());
		((EditText) form.getChildAt(0)).setText("4242424242424242");
		stripe.findViewById(R.id.btn_save).performClick();
		Wait.until(() -> dialog() instanceof SSMessageDialog && dialog() != refused);
		assertTrue(shown(dialog()).contains("payment token is not valid"));
		// A failed report of the order is shown, and the screen stays.
		failing(() -> stripe.new OrderSuccessAsyncTask().execute(SessionManager.getInstance().getCustomerEmail(), stripe.getIntent().getStringExtra("order_id"), null));
		assertFalse(stripe.isFinishing());
	}

	@Test
	public void payPalOpensWithTheOrderAndAnswersUnpaid() throws Exception {
		summary("PayPal").get().findViewById(R.id.btn_confirm).performClick();
		PaymentPayPalActivity paypal = next(PaymentPayPalActivity.class).get();
		PPStandardInfoItem pps = (PPStandardInfoItem) paypal.getIntent().getSerializableExtra("ppstandard");
		// The invoice is the order id, a dash, and the customer's full name.
		assertEquals(paypal.getIntent().getStringExtra("orderId") + " - Ada Buyer", pps.invoice);
		assertEquals(1, pps.testmode);
		// The payment button is created only after the library is ready.
		Wait.until(() -> paypal.launchSimplePayment != null);
		paypal.launchSimplePayment.performClick();
		Intent checkout = Screens.startedIntent();
		// The library screen is built from the intent the button started, and its result code is
		// handed back.
		Activity library = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
		shadowOf(paypal).receiveResult(checkout, shadowOf(library).getResultCode(), null);
		// An unpaid answer shows the failure text and keeps the screen open.
		assertTrue(Screens.texts(paypal.getWindow().getDecorView()).contains("FAILURE\nThe payment was not made."));
		assertFalse(paypal.isFinishing());
		// Paid, by test code alone: the order is reported, and only its confirmation closes the screen with RESULT_OK.
		new ResultDelegate().onPaymentSucceeded("PAY-1", "COMPLETED");
		// The first report of the paid order fails out of reach, and the screen stays.
		failing(() -> shadowOf(paypal).receiveResult(checkout, Activity.RESULT_OK, null));
		assertFalse(paypal.isFinishing());
		shadowOf(paypal).receiveResult(checkout, Activity.RESULT_OK, null);
		Wait.until(() -> shown(dialog()).contains(paypal.getString(R.string.msg_order_confirm)));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.settled();
		assertEquals(Activity.RESULT_OK, shadowOf(paypal).getResultCode());
		assertTrue(paypal.isFinishing());
	}

	@Test
	public void globalPaymentsOpensItsPageInTheBrowser() throws Exception {
		summary("Credit Card (Global Payments)").get().findViewById(R.id.btn_confirm).performClick();
		Intent page = Screens.startedIntent();
		// This method opens its payment page in the browser by an ACTION_VIEW intent to the
		// sandbox host.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("safe.sandbox-gtpaysecure.net", page.getData().getHost());
	}

	@Test
	public void onlyAPaidCardPaymentReachesTheSuccessScreen() throws Exception {
		CheckoutActivity c = summary("Credit Card (Moneris)").get();
		c.findViewById(R.id.btn_confirm).performClick();
		Intent card = Screens.startedIntent();
		PaymentCreditCardActivity cc = Robolectric.buildActivity(PaymentCreditCardActivity.class, card).setup().get();
		// A cancelled card payment leaves checkout open and starts nothing.
		shadowOf(c).receiveResult(card, Activity.RESULT_CANCELED, null);
		assertFalse(c.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Paid, by test code alone: the card screen goes on as after an approved charge; a failed report of the order is shown first.
		String orderId = card.getStringExtra("orderId");
		String email = SessionManager.getInstance().getCustomerEmail();
		failing(() -> cc.new OrderSuccessAsyncTask().execute(email, orderId, null, "moneris_api", ""));
		assertFalse(cc.isFinishing());
		// With the backend up, the report succeeds; btn_0 of its dialog closes the card screen
		// with its result.
		cc.new OrderSuccessAsyncTask().execute(email, orderId, null, "moneris_api", "");
		Wait.settled();
		dialog().findViewById(R.id.btn_0).performClick();
		// That result, handed to checkout, opens the success screen and closes checkout.
		shadowOf(c).receiveResult(card, shadowOf(cc).getResultCode(), null);
		PaymentSuccessActivity success = next(PaymentSuccessActivity.class).get();
		assertTrue(c.isFinishing());
		success.findViewById(R.id.btn_order).performClick();
		String order = Screens.texts(next(UserOrderDetailActivity.class).get().findViewById(R.id.layout_container));
		assertTrue(order, order.contains("#" + orderId + "\n") && order.contains("Credit Card (Moneris)\n") && order.contains("Pending"));
		// Continue returns to the main screen showing the marketplace fragment.
		success.findViewById(R.id.btn_continue).performClick();
		assertTrue(success.isFinishing());
		assertEquals(MainMarketPlaceViewPager.class,
				MainActivity.instance.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
	}
}
