package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Taps;
import com.jaldenex.Wait;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.http.SessionManager;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

	static final String FRUIT = "https://www.storefront.example/rest/product?category_id=12&limit=1000";

	private ProductListActivity list;
	private PullToRefreshGridView grid;

	/** The Fruit category of Green Market, as its tree opens it. */
	static ProductListActivity fruit() {
		SessionManager.getInstance().clearSession();
		SessionManager.getInstance().setDlgShowed(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("main_category_id", 1)
				.putExtra("store_id", 10).putExtra("category_id", 12).putExtra("categoryName", "Fruit");
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		Wait.settled();
		return list;
	}

	@Before
	public void setUp() {
		list = fruit();
		grid = (PullToRefreshGridView) list.findViewById(R.id.grid_product);
	}

	private String shown() {
		return Screens.texts(grid);
	}

	private String url() {
		return ReflectionHelpers.callInstanceMethod(list, "getProductListUrl");
	}

	/** Drags a finger over the grid from one height to another and lets go. */
	private void drag(int from, int to) {
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int y = from; y != to; y += Integer.signum(to - from) * 10) {
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, to, 0));
		Wait.settled();
	}

	/** Opens the filter screen from the list, makes the choices there and applies them. */
	private void filter(Consumer<FilterActivity> choices) {
		list.findViewById(R.id.layout_filter).performClick();
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
		choices.accept(filter);
		filter.findViewById(R.id.btn_2).performClick();
		assertTrue(filter.isFinishing());
		shadowOf(list).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		Wait.settled();
	}

	private static void pick(FilterActivity filter, int screen, int listId, String... rows) {
		filter.findViewById(screen).performClick();
		for (String row : rows) {
			Taps.tap(filter.findViewById(listId), row);
		}
		if (listId != R.id.lst_sort) {
			filter.findViewById(R.id.btn_1).performClick();
		}
	}

	@Test
	public void gridPagesRefreshesSortsFiltersAndAddsToTheCart() {
		assertTrue(shown().indexOf("Gala Apples") < shown().indexOf("Navel Oranges"));
		drag(400, 50);
		assertTrue(url(), url().contains("&page=2&"));
		assertTrue(shown().contains("Gala Apples") && shown().contains("Navel Oranges"));
		drag(50, 400);
		assertTrue(url(), url().contains("&page=1&"));

		filter(f -> pick(f, R.id.layout_sort, R.id.lst_sort, "Price (High > Low)"));
		assertTrue(shown().indexOf("Navel Oranges") < shown().indexOf("Gala Apples"));
		filter(f -> pick(f, R.id.layout_country, R.id.lst_country, "United States(1)"));
		assertTrue(shown().contains("Navel Oranges"));
		assertFalse(shown().contains("Gala Apples"));

		Taps.tap(grid, "Navel Oranges");
		Taps.dialog(R.id.btn_0);
		assertEquals(102, new CartDBManager(list).getCartItems().get(0).product_id);
	}

	@Test
	public void filterUrlIsBuiltFromTheFilterScreensResult() {
		filter(f -> {
			pick(f, R.id.layout_sort, R.id.lst_sort, "Rating (Highest)");
			f.findViewById(R.id.sortcategory_SameDay).performClick();
			pick(f, R.id.layout_country, R.id.lst_country, "Canada(1)", "United States(1)");
			pick(f, R.id.layout_manufacturer, R.id.lst_manufacturer, "Orchard Farms(2)");
		});
		assertEquals(FRUIT + "&page=1&sort=rating&order=DESC&same_day=1&filter_country_id=38%7C223&filter_manufacturer_id=1&format=json", url());
		assertTrue(shown().indexOf("Gala Apples") < shown().indexOf("Navel Oranges"));

		// Reset keeps the chosen chip; the sale chip then replaces it.
		filter(f -> {
			f.findViewById(R.id.btn_1).performClick();
			f.findViewById(R.id.sortcategory_Sale).performClick();
		});
		assertEquals(FRUIT + "&page=1&filter_type=sale&format=json", url());
		assertFalse(shown().contains("Navel Oranges"));
	}
}
