/*
 * Runs the ListScreenJobs list tests on ListActivity. open reaches it from product details and
 * keeps its controller, resume cycles that controller, and thirdUnnamed gives the name this screen
 * uses.
 */
package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.model.ProductModel;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The list jobs on ListActivity, which product details opens while the customer has no list. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends ListScreenJobs {

	/**
	 * Set by open and cycled by resume, so open must run first.
	 */
	private ActivityController<ListActivity> screen;

	@Override
	protected View open() {
		ProductDetailActivity detail = Robolectric
				.buildActivity(ProductDetailActivity.class, new Intent().putExtra("product", fruit.get(0))).setup().get();
		Wait.settled();
		View start = detail.findViewById(R.id.btn_start_list);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		// ListActivity is built from the very intent the detail screen started, so it receives the
		// same extras.
		screen = Robolectric.buildActivity(ListActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		// The decor view becomes root, where lists() and the base-class taps look up views.
		return screen.get().getWindow().getDecorView();
	}

	@Override
	protected void resume() {
		// Pausing then resuming makes the screen reload, as after a screen over it closes.
		screen.pause().resume();
	}

	@Override
	protected String thirdUnnamed() {
		return "My list 1";
	}

	/** A list's product row, bound again to a product with no delivery icon, shows none. */
	@Test
	public void signedInRowShowsOnlyItsOwnDeliveryIcons() throws Exception {
		AccountTest.newSession();
		root = open();
		ProductModel drill = new ProductModel();
		drill.id = 403; // the stand-in's Cordless Drill: not perishable, delivery queue 3
		// Added as fruit index 2, so the Tools list below holds the first fruit and the drill.
		fruit.add(drill);
		list("Tools", 0, 2);
		shown();
		// Child 1 is the first list row, after the header.
		lists().getChildAt(1).findViewById(R.id.text).performClick();
		ListView products = (ListView) Screens.started(ListDetailActivity.class).findViewById(R.id.lst_product);
		Wait.settled();
		products.getChildAt(0).findViewById(R.id.img_menu).performClick();
		// As in opensAList, two btn_1 taps remove the first product, so row 0 is then bound again
		// to the drill.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		Wait.settled();
		View row = products.getChildAt(0);
		assertTrue(Screens.texts(row).contains("Cordless Drill"));
		// The first fruit's icon must not linger on the reused row.
		assertNull(((ImageView) row.findViewById(R.id.img_delivery_icon_1)).getDrawable());
		assertEquals(View.GONE, row.findViewById(R.id.img_delivery_icon_2).getVisibility());
	}
}
