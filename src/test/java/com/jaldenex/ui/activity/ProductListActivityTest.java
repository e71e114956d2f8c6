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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// The README's screen size; the grid lays its images out only under the native graphics.
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductListActivityTest {

	static final String COOKIES = "https://www.storefront.example/rest/product?category_id=26&limit=1000";

	private ProductListActivity list;
	private PullToRefreshGridView grid;

	/** A leaf category of a merchant of the Grocery marketplace, as its tree opens it. */
	static ProductListActivity category(int storeId, int categoryId, String name) {
		SessionManager.getInstance().clearSession();
		SessionManager.getInstance().setDlgShowed(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("main_category_id", 1)
				.putExtra("store_id", storeId).putExtra("category_id", categoryId).putExtra("categoryName", name);
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		Wait.settled();
		return list;
	}

	/** The Fruit category of Green Market. */
	static ProductListActivity fruit() {
		return category(10, 12, "Fruit");
	}

	/** Corner Bakery's Cookies: twelve products, more than the screen holds. */
	@Before
	public void setUp() {
		list = category(20, 26, "Cookies");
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

	/** Drags the grid the same way until the list asks for the page: 2 past its end, 1 back past its top. */
	private void dragUntilPage(int page, int from, int to) {
		for (int i = 0; i < 10 && !url().contains("&page=" + page + "&"); i++) {
			drag(from, to);
		}
		assertTrue(url(), url().contains("&page=" + page + "&"));
	}

	/**
	 * Scrolls the grid down and back up, which brings in the filter bar for a moment, opens the
	 * filter screen from it, makes the choices there and applies them.
	 */
	private void filter(Consumer<FilterActivity> choices) {
		drag(500, 100);
		drag(100, 500);
		assertTrue(list.findViewById(R.id.layout_filter).isShown());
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
		assertTrue(shown().indexOf("Almond Biscotti") < shown().indexOf("Amaretti"));
		assertFalse(shown().contains("Sugar Cookies"));
		// Down to the end of the grid, where a pull asks for the next page; back past the top, where
		// a pull refreshes from the first page.
		dragUntilPage(2, 500, 100);
		assertTrue(shown().contains("Sugar Cookies") && !shown().contains("Almond Biscotti"));
		dragUntilPage(1, 100, 500);
		assertTrue(shown().contains("Almond Biscotti"));

		filter(f -> pick(f, R.id.layout_sort, R.id.lst_sort, "Price (High > Low)"));
		assertTrue(shown().indexOf("Madeleines") < shown().indexOf("Amaretti"));
		assertFalse(shown().contains("Ginger Snaps"));
		// A chip tapped a second time is no longer chosen: no type filter.
		filter(f -> {
			f.findViewById(R.id.sortcategory_New).performClick();
			f.findViewById(R.id.sortcategory_New).performClick();
		});
		assertEquals(COOKIES + "&page=1&sort=p.price&order=DESC&format=json", url());
		filter(f -> pick(f, R.id.layout_country, R.id.lst_country, "United States(4)"));
		assertTrue(shown().contains("Ginger Snaps") && shown().contains("Fig Bars"));
		assertFalse(shown().contains("Madeleines"));

		// Not perishable: the delivery notice comes first, once a session.
		Taps.tap(grid, "Ginger Snaps");
		Taps.dialog(R.id.btn_0);
		Taps.dialog(R.id.btn_add);
		assertEquals(207, new CartDBManager(list).getCartItems().get(0).product_id);
	}

	@Test
	public void filterUrlIsBuiltFromTheFilterScreensResult() {
		filter(f -> {
			pick(f, R.id.layout_sort, R.id.lst_sort, "Rating (Highest)");
			f.findViewById(R.id.sortcategory_SameDay).performClick();
			pick(f, R.id.layout_country, R.id.lst_country, "Canada(3)", "United States(4)");
			pick(f, R.id.layout_manufacturer, R.id.lst_manufacturer, "Stone Mill(6)", "Biscuit Works(6)");
		});
		assertEquals(COOKIES + "&page=1&sort=rating&order=DESC&same_day=1&filter_country_id=38%7C223&filter_manufacturer_id=3%7C8&format=json", url());
		assertTrue(shown().indexOf("Maple Leaf Cookies") < shown().indexOf("Shortbread Fingers"));
		assertTrue(shown().indexOf("Shortbread Fingers") < shown().indexOf("Ginger Snaps"));
		assertFalse(shown().contains("Madeleines") || shown().contains("Amaretti"));

		// Reset keeps the chosen chip; the sale chip then replaces it.
		filter(f -> {
			f.findViewById(R.id.btn_1).performClick();
			f.findViewById(R.id.sortcategory_Sale).performClick();
		});
		assertEquals(COOKIES + "&page=1&filter_type=sale&format=json", url());
		assertTrue(shown().contains("Amaretti"));
		assertFalse(shown().contains("Madeleines"));
	}
}
