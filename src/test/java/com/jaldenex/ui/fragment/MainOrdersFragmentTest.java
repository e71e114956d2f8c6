package com.jaldenex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.ui.activity.CheckoutTest;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.ShowOrderInfo;
import com.jaldenex.ui.activity.UserOrderDetailActivity;

import java.util.Collections;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainOrdersFragmentTest {

	@Test
	public void orderHistoryOpensAnOrderWhoseProductGoesBackToTheCart() throws Exception {
		CheckoutTest.summary("Cash On Delivery").get().findViewById(R.id.btn_confirm).performClick();
		Screens.next(ShowOrderInfo.class);
		MainActivity.instance.SwitchContent(1024, null);
		Wait.settled();
		GridView grid = (GridView) MainActivity.instance.findViewById(R.id.grid_order);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		String shown = Screens.texts(cell);
		assertTrue(shown, shown.contains("Pending") && shown.contains("Ada Buyer") && shown.contains("$61.04")
				&& shown.contains("Canada Post Regular Parcel"));
		grid.performItemClick(cell, 0, 0);
		ActivityController<UserOrderDetailActivity> opened = Screens.next(UserOrderDetailActivity.class);
		UserOrderDetailActivity detail = opened.get();
		ListView products = (ListView) detail.findViewById(R.id.lst_product);
		products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
		CheckoutTest.dialog().findViewById(R.id.btn_1).performClick();
		Wait.settled();
		String id = "" + SessionManager.getInstance().getCustomerId();
		JSONArray cart = new JSONArray(HttpApi.call(HttpConstants.URL_CART, 4097, Collections.singletonList(new BasicNameValuePair("customer_id", id)), null));
		assertEquals(1, cart.length());
		assertEquals(301, cart.getJSONObject(0).getInt("product_id"));
		assertEquals(2, cart.getJSONObject(0).getInt("quantity"));
		// Refreshes out of reach keep what the screens show: the orders, and the order with a warning.
		CheckoutTest.failing(() -> {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(MainActivity.instance);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(MainActivity.instance);
			opened.pause().resume();
		});
		assertTrue(Screens.texts(grid.getAdapter().getView(0, null, grid)).contains("Pending"));
		assertTrue(Screens.texts(detail.findViewById(R.id.layout_container)).contains("Chianti Classico"));
	}
}
