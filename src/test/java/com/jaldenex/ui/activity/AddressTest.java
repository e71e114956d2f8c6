/*
 * Tests the address form and address list screens, reached from checkout or opened directly, as a
 * freshly registered customer signed in before each test. Helpers pick spinner items once they
 * have loaded, fill in and save the form, come back to the list and wait for it to reload, and
 * read rows and their menus through the list's adapter. The robolectric.useRealSpinnerSelection
 * system property is set before each test and cleared after, so it does not carry into other test
 * classes.
 */
package com.jaldenex.ui.activity;

import static com.jaldenex.Screens.next;
import static com.jaldenex.ui.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.Wait;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.ui.view.CheckHeaderView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * Id of the customer signed in for this test, used to add addresses straight on the server.
	 */
	private int customerId;

	@Before
	public void signedIn() {
		// Spinners tell their listener of a new selection as Android does, once, on layout.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		AccountTest.session.clearSession();
		AccountTest.signIn(AccountTest.newCustomer());
		customerId = AccountTest.session.getCustomerId();
		// Clears screens started during sign-in, so next() sees only those this test opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void asBefore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		AccountTest.session.clearSession();
	}

	/** Picks the named item once the spinner has it. */
	static void select(Activity form, int id, String name) {
		Spinner spinner = (Spinner) form.findViewById(id);
		// Holds the index found inside the lambda; -1 means not found yet.
		int[] at = { -1 };
		Wait.until(() -> {
			// The adapter is null-checked on each pass because the items may come from a request
			// not yet answered; if several items match, the last one wins.
			for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
				at[0] = name.equals(spinner.getAdapter().getItem(i)) ? i : at[0];
			}
			return at[0] >= 0;
		});
		// Settling after the selection lets its listener, such as a country loading its zones,
		// finish before the next pick.
		spinner.setSelection(at[0]);
		Wait.settled();
	}

	/** Fills in and saves the address form; a null country keeps the one shown. */
	static void save(Activity form, String street, String city, String postcode, String country, String zone) {
		// The zone is picked after the country, and select waits until the zone spinner holds the
		// wanted name.
		if (country != null) {
			select(form, R.id.spn_country, country);
			select(form, R.id.spn_zone, zone);
		}
		type(form, R.id.edt_address_1, street);
		type(form, R.id.edt_city, city);
		type(form, R.id.edt_postcode, postcode);
		type(form, R.id.edt_telephone, "5550123");
		// Saving sends a request; the form finishes only once the save is accepted, which the next
		// line waits for.
		form.findViewById(R.id.btn_save).performClick();
		Wait.until(form::isFinishing);
	}

	/** Comes back to the list, which loads the addresses again. */
	static void back(ActivityController<AddressListActivity> list) {
		ListView view = (ListView) list.get().findViewById(R.id.address_list);
		// The old adapter is kept so a reload can be told apart: the list counts as reloaded once
		// it holds a different adapter object.
		Object shown = view.getAdapter();
		list.pause().resume();
		Wait.until(() -> view.getAdapter() != shown);
	}

	static View row(AddressListActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.address_list);
		// A null convertView makes the adapter build a new row, not the one on screen; clicks go
		// to that row's own listeners.
		return view.getAdapter().getView(position, null, view);
	}

	static String text(AddressListActivity list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.txt_address)).getText().toString();
	}

	static int count(AddressListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.address_list);
		// No adapter yet, before the list has loaded, counts as zero rows.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	/** Opens a row's menu and picks one of its buttons. */
	static void menu(AddressListActivity list, int position, int button) {
		row(list, position).findViewById(R.id.img_menu).performClick();
		// The newest dialog is the row's menu; in these tests btn_0 edits, btn_1 deletes after a
		// confirm, and btn_2 makes the address the default.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void addAndEditFromCheckoutAndTheList() {
		// Checkout is given an empty cart, a total of "0.00" and a store id, which is enough to
		// reach its address headers.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
				.putExtra("cartListData", new ArrayList<CartProductModel>()).putExtra("cartTotal", "0.00").putExtra("store_id", 1);
		ActivityController<CheckoutActivity> checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup();
		Wait.settled();
		CheckHeaderView billing = (CheckHeaderView) checkout.get().findViewById(R.id.hv_billing_detail);
		// A new customer has no billing address, so the header is unchecked and tapping it opens
		// the form.
		assertFalse(billing.isChecked());
		billing.performClick();
		save(next(AddressFormActivity.class).get(), "120 King Street West", "Toronto", "M5H 1J9", "Canada", "Ontario");
		// Resuming makes checkout read the saved address and check the header.
		checkout.pause().resume();
		Wait.until(billing::isChecked);
		// The address block shows name, street, city with zone, country with postcode and phone,
		// each on its own line.
		assertEquals("Tess Buyer\n120 King Street West\nToronto Ontario\nCanada M5H 1J9\n5550123",
				((TextView) checkout.get().findViewById(R.id.txt_billing_detail)).getText().toString());

		billing.performClick();
		ActivityController<AddressListActivity> controller = next(AddressListActivity.class);
		AddressListActivity list = controller.get();
		// Only the address saved from checkout is listed so far.
		assertEquals(1, count(list));
		list.img_add.performClick();
		save(next(AddressFormActivity.class).get(), "2400 Broadway", "New York", "10024", "United States", "New York");
		back(controller);
		assertEquals(2, count(list));
		menu(list, 1, R.id.btn_0);
		AddressFormActivity form = next(AddressFormActivity.class).get();
		assertEquals("2400 Broadway", ((TextView) form.findViewById(R.id.edt_address_1)).getText().toString());
		// Waits until the saved zone is shown, so saving with a null country keeps it.
		Wait.until(() -> "New York".equals(((Spinner) form.findViewById(R.id.spn_zone)).getSelectedItem()));
		save(form, "2400 Broadway", "Brooklyn", "11201", null, null);
		back(controller);
		assertEquals("Tess Buyer\n2400 Broadway\nBrooklyn New York\nUnited States 11201\n5550123", text(list, 1));
	}

	@Test
	public void theDefaultAddressCanBeChangedButNotDeleted() {
		for (String street : new String[] { "1 First Street", "2 Second Street" }) {
			// Two addresses are posted straight to the server with fixed country and zone ids.
			AccountTest.post(HttpConstants.URL_ADDRESS + "/add", "customer_id", "" + customerId, "firstname", "Tess", "lastname", "Buyer",
					"address_1", street, "city", "Toronto", "postcode", "M5H 1J9", "telephone", "5550123", "country_id", "38", "zone_id", "610");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra("type", "shipping_address");
		ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class, intent).setup();
		AddressListActivity list = controller.get();
		Wait.until(() -> count(list) == 2);
		// The first address became the default: its menu offers Edit alone.
		assertEquals("1 1 3", menuSize(list, 0) + " " + menuSize(list, 0) + " " + menuSize(list, 1));
		// Making row 1 the default shows set_default_msg as a toast.
		menu(list, 1, R.id.btn_2);
		assertEquals(list.getString(R.string.set_default_msg), ShadowToast.getTextOfLatestToast());
		back(controller);
		// After the reload the counts have swapped: row 0 now offers three buttons and row 1 one.
		assertEquals(3 + " " + 1, menuSize(list, 0) + " " + menuSize(list, 1));
		menu(list, 0, R.id.btn_1);
		// The second btn_1 is the delete confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		// The row leaves the list at once, before any reload, and stays gone after it.
		assertEquals(1, count(list));
		back(controller);
		assertEquals(1, count(list));
		assertTrue(text(list, 0), text(list, 0).contains("2 Second Street"));
		// A reload with the backend out of reach shows the network error.
		assertEquals(list.getString(R.string.msg_network_error), AccountTest.outOfReach(() -> controller.pause().resume()));
	}

	/** The number of buttons a row's menu offers. */
	static int menuSize(AddressListActivity list, int position) {
		row(list, position).findViewById(R.id.img_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The menu is closed first; its buttons' visibility can still be read.
		menu.dismiss();
		int n = 0;
		for (int id : new int[] { R.id.btn_0, R.id.btn_1, R.id.btn_2 }) {
			n += menu.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}
}
