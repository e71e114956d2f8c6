/*
 * Opens a product's detail screen the way a user does, from a cell of the fruit category built by
 * ProductListActivityTest.fruit. The cart and list controls are checked against the rows that
 * CartDBManager and ListDBManager read back, not against the views alone. The second test opens
 * the screen once with no intent. It then opens it again with the intent of a real opening and a
 * logged-in customer, inside Screens.outOfReach, and asks only that nothing throws and that the
 * progress dialog is left closed.
 */
package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Taps;
import com.jaldenex.Wait;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.CustomerModel;
import com.jaldenex.model.ListData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

	/** The details of a product of the Fruit list, opened from its cell. */
	static ProductDetailActivity details(String name) {
		ProductListActivity list = ProductListActivityTest.fruit();
		// Tapping the product cell brings up a dialog, and its btn_1 is what starts the detail
		// screen.
		Taps.tap(list.findViewById(R.id.grid_product), name);
		Taps.dialog(R.id.btn_1);
		ProductDetailActivity details = Screens.started(ProductDetailActivity.class);
		Wait.settled();
		return details;
	}

	@Test
	public void addChangeQuantityTickAListAndZoom() {
		ListDBManager lists = new ListDBManager(RuntimeEnvironment.getApplication());
		ListData weekly = new ListData();
		weekly.name = "Weekly";
		lists.addList(weekly);
		ProductDetailActivity details = details("Navel Oranges");
		View add = details.findViewById(R.id.btn_addtocart);
		View picker = details.findViewById(R.id.number_picker);
		CartDBManager cart = new CartDBManager(details);

		add.performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		// The first add creates one cart row with quantity 1 and swaps the add button for the
		// number picker.
		assertEquals(1, cart.getCartItems().get(0).quantity);
		picker.findViewById(R.id.btn_plus).performClick();
		assertEquals(2, cart.getCartItems().get(0).quantity);
		// Two units give a total of 9.98, that is 2 × 4.99.
		assertEquals(9.98, cart.getCartItems().get(0).total, 0.001);
		picker.findViewById(R.id.btn_minus).performClick();
		// Two minus taps from 2 go 2 → 1 → 0; at zero the row is removed and the add button comes
		// back.
		picker.findViewById(R.id.btn_minus).performClick();
		assertTrue(cart.getCartItems().isEmpty());
		assertEquals(View.VISIBLE, add.getVisibility());
		assertEquals(View.GONE, picker.getVisibility());

		ListView myLists = (ListView) details.findViewById(R.id.lst_mylist);
		Taps.tap(myLists, "Weekly");
		assertTrue(myLists.isItemChecked(0));
		// 102 is the product id the tick is stored under for this product; a second tap removes
		// the link again.
		assertEquals(Arrays.asList(1), lists.getListIdsByProduct(102));
		Taps.tap(myLists, "Weekly");
		assertFalse(myLists.isItemChecked(0));
		assertEquals(Collections.emptyList(), lists.getListIdsByProduct(102));

		details.findViewById(R.id.img_product).performClick();
		ImageViewActivity image = Screens.started(ImageViewActivity.class);
		// The image screen's title is the product name in capitals.
		assertEquals("NAVEL ORANGES", image.titlebar_txt_title.getText().toString());
	}

	@Test
	public void noProductOrAnUnreachableBackendLeaveTheScreenUsable() {
		Robolectric.buildActivity(ProductDetailActivity.class).setup();

		Intent intent = details("Navel Oranges").getIntent();
		CustomerModel ada = new CustomerModel();
		ada.customer_id = 1;
		// A customer with id 1 is logged in before the screen is opened again from the same
		// intent.
		SessionManager.getInstance().createLoginSession(ada);
		Screens.outOfReach(() -> {
			ProductDetailActivity details = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
			Wait.settled();
			// After the failed load, the progress dialog must not be left showing.
			assertFalse(details.dlg_progress.isShowing());
		});
	}
}
