/*
 * Tests the cart panel, which is the slide menu's secondary menu. A guest's cart lives in the
 * local CartDBManager and a signed-in customer's cart lives on the server. setUp picks a store,
 * opens the main screen through MainActivityTest and waits until the home page lists products.
 * quickAdd taps a product and confirms its dialog, answering the delivery limit dialog when it
 * shows. The panel's lines, merchant and total are read from its own views and adapter, and ready
 * waits for its progress view to go away after each request.
 */
package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Taps;
import com.jaldenex.Wait;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.ui.dialog.SSDeliveryLimitDialog;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseRightMenuActivityTest {

	private MainActivity main;
	private View home;
	private View panel;

	@Before
	public void setUp() throws Exception {
		// selected_store is static and outlives a test, so it is set before the main screen is
		// built.
		BaseRightMenuActivity.selected_store = 812;
		main = MainActivityTest.main();
		home = MainActivityTest.page(main, 0);
		panel = main.mSlideMenu.getSecondaryMenu();
		// The home page fills from a request; the wait ends once a known product is shown.
		Wait.until(() -> Taps.find(home, "Chocolate Cake") != null);
	}

	@After
	public void signOut() {
		SessionManager.getInstance().clearSession();
	}

	static String serverCart(int customerId) throws Exception {
		// Reads the cart straight from the server and renders it as "name xquantity;" per line,
		// for example "Bordeaux Red x2;".
		JSONArray lines = new JSONArray(HttpApi.call(HttpConstants.URL_CART + "?customer_id=" + customerId, 4097, null, null));
		String out = "";
		for (int i = 0; i < lines.length(); i++) {
			out += lines.getJSONObject(i).getString("name") + " x" + lines.getJSONObject(i).getInt("quantity") + ";";
		}
		return out;
	}

	private void quickAdd(String name) {
		Taps.tap(home, name);
		Taps.dialog(R.id.btn_0);
		// When the delivery limit dialog is up, btn_add is tapped so the add still goes through.
		if (ShadowDialog.getLatestDialog() instanceof SSDeliveryLimitDialog && ShadowDialog.getLatestDialog().isShowing()) {
			Taps.dialog(R.id.btn_add);
		}
	}

	private void openCart() {
		// If the panel is open, the first click closes it, so the second opens it anew and its
		// requests run again.
		if (main.mSlideMenu.isOpen()) {
			main.img_cart.performClick();
		}
		main.img_cart.performClick();
		ready();
	}

	/** Waits for the panel's requests to be answered. */
	private void ready() {
		Wait.until(() -> panel.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
	}

	private String total() {
		return ((TextView) panel.findViewById(R.id.layout_sub_total).findViewById(R.id.txt_total)).getText().toString();
	}

	private String merchant() {
		return ((TextView) panel.findViewById(R.id.spn_merchant)).getText().toString();
	}

	/** The cart lines as the panel's list makes them. */
	private View line(int i) {
		ListView list = (ListView) panel.findViewById(R.id.lst_cart);
		// Null past the last line; this ends the loop in lines().
		return i < list.getAdapter().getCount() ? list.getAdapter().getView(i, null, list) : null;
	}

	private String lines() {
		String out = "";
		for (int i = 0; line(i) != null; i++) {
			out += Screens.texts(line(i));
		}
		return out;
	}

	private void chooseMerchant(String name) {
		main.findViewById(R.id.spn_merchant).performClick();
		// The merchant picker shows a popup window, and the merchant is tapped there by its text.
		Taps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), name);
	}

	/** Taps a button of the cart line showing the product. */
	private void onLine(String name, int button) {
		int i = 0;
		// Looks for the line showing the product, which is expected to be in the cart.
		while (Taps.find(line(i), name) == null) {
			i++;
		}
		line(i).findViewById(button).performClick();
		Wait.settled();
	}

	@Test
	public void guestCartIsOnThePhoneGroupedByMerchantWithItsTotal() {
		quickAdd("Aged Cheddar");
		quickAdd("Roma Tomatoes");
		quickAdd("Chocolate Cake");
		openCart();
		// The merchant of the last line added is shown first, with its own lines and total.
		assertEquals("Corner Bakery", merchant());
		assertTrue(lines(), lines().contains("Chocolate Cake") && !lines().contains("Aged Cheddar"));
		// Only the bakery's line counts toward this total.
		assertEquals("$19.99", total());
		chooseMerchant("Green Market");
		assertTrue(lines(), lines().contains("Aged Cheddar") && lines().contains("Roma Tomatoes") && !lines().contains("Chocolate Cake"));
		assertEquals("$10.98", total());

		onLine("Aged Cheddar", R.id.btn_plus);
		// One more Aged Cheddar raises the market's total.
		assertEquals("$18.47", total());
		onLine("Roma Tomatoes", R.id.img_delete);
		// btn_1 confirms the delete.
		Taps.dialog(R.id.btn_1);
		assertEquals("$14.98", total());
		// The local database keeps Aged Cheddar and Chocolate Cake, with Roma Tomatoes gone.
		assertEquals(2, new CartDBManager(main).getCartItems().size());
		// Once the chosen merchant's last line goes, the panel shows the merchant left.
		chooseMerchant("Corner Bakery");
		onLine("Chocolate Cake", R.id.img_delete);
		Taps.dialog(R.id.btn_1);
		assertEquals("Green Market", merchant());
		assertTrue(lines(), lines().contains("Aged Cheddar"));
		assertEquals("$14.98", total());
	}

	@Test
	public void signedInCartIsOnTheServer() throws Exception {
		// Signed in through the session alone, adds go to the server cart and the local database
		// stays empty.
		int customer = AccountTest.newSession();
		quickAdd("Bordeaux Red");
		quickAdd("Harbour Lager 6-pack");
		assertEquals("Bordeaux Red x1;Harbour Lager 6-pack x1;", serverCart(customer));
		assertTrue(new CartDBManager(main).getCartItems().isEmpty());
		openCart();
		assertEquals("Cellar Wines", merchant());
		assertEquals("$31.20", total());
		onLine("Bordeaux Red", R.id.btn_plus);
		// One more Bordeaux Red raises the total; removing the lager leaves only the two Bordeaux
		// Red.
		assertEquals("$47.15", total());
		onLine("Harbour Lager 6-pack", R.id.img_delete);
		Taps.dialog(R.id.btn_1);
		assertEquals("Bordeaux Red x2;", serverCart(customer));
		assertEquals("$31.90", total());
	}

	@Test
	public void emptyGuestCartAsksToSignIn() {
		openCart();
		// After 300 ms the empty guest cart has opened the sign-in screen and closed the slide
		// menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Screens.started(UserSignInActivity.class);
		assertTrue(!main.mSlideMenu.isOpen());
	}

	@Test
	public void checkoutWaitsForTheMerchants() throws Exception {
		AccountTest.newSession();
		quickAdd("Chocolate Cake");
		// The merchants are out of reach; the cart, asked once they have answered, is not.
		long asked = Wait.ended();
		Screens.outOfReach(() -> {
			main.mSlideMenu.open(true, true);
			Wait.ended(asked);
		});
		ready();
		assertTrue(lines(), lines().contains("Chocolate Cake"));
		main.findViewById(R.id.btn_checkout).performClick();
		// With the merchants never answered, checkout shows the network error and starts no
		// screen.
		assertTrue(CheckoutTest.failed());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void enter(TextView promo, String code) {
		promo.performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_content)).setText(code);
		// Confirms the code; ready waits for the server's check to answer.
		Taps.dialog(R.id.btn_ok);
		ready();
	}

	@Test
	public void promoCodeIsCheckedByTheServer() throws Exception {
		AccountTest.newSession();
		quickAdd("Chocolate Cake");
		openCart();
		TextView promo = (TextView) panel.findViewById(R.id.txt_promo);
		assertEquals(main.getString(R.string.Redeem), promo.getText().toString());
		// An unknown code shows the invalid-promotion message, and the label stays Redeem.
		enter(promo, "NOPE");
		String error = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(error, error.contains(main.getString(R.string.msg_invalide_promotional)));
		assertEquals(main.getString(R.string.Redeem), promo.getText().toString());
		// Taps btn_0 of the error dialog before the next try.
		Taps.dialog(R.id.btn_0);
		// An accepted code replaces the label and is kept in the session as typed.
		enter(promo, "save10");
		assertEquals("save10", promo.getText().toString());
		assertEquals("save10", SessionManager.getInstance().getCouponCode());
	}
}
