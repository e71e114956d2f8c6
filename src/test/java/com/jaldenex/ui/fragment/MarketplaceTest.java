package com.jaldenex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Taps;
import com.jaldenex.Wait;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.model.ApiKeyModel;
import com.jaldenex.model.ProductModel;
import com.jaldenex.ui.activity.CategoryActivity;
import com.jaldenex.ui.activity.MainActivity;
import com.jaldenex.ui.activity.MainActivityTest;
import com.jaldenex.ui.activity.MerchantsActivity;
import com.jaldenex.ui.activity.ProductDetailActivity;
import com.jaldenex.ui.activity.ProductListActivity;
import com.jaldenex.ui.activity.SearchActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

	private MainActivity main;
	private View tabs;

	@Before
	public void setUp() {
		main = MainActivityTest.main();
		tabs = main.findViewById(R.id.indicator_marketPlace);
	}

	private View page(int position) {
		return MainActivityTest.page(main, position);
	}

	@Test
	public void tabsAreFeaturedThenEachMainCategoryWithItsSearch() {
		assertEquals("FEATURED\nGROCERY\nLIQUOR\nHOME\n", Screens.texts(tabs));
		Taps.tap(tabs, "LIQUOR");
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager_marketplace)).getCurrentItem());
		Wait.until(() -> Taps.find(page(2), "CELLAR WINES") != null);
		main.img_search.performClick();
		Intent search = MainActivityTest.nextStarted();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(2, search.getIntExtra("main_category_id", 0));
		assertFalse(search.getBooleanExtra("is_global_search", true));
		Taps.tap(tabs, "FEATURED");
		main.img_search.performClick();
		assertNull(MainActivityTest.nextStarted().getExtras());
	}

	/** What the banners' page indicator draws. */
	private static Bitmap dots(View home) {
		View indicator = home.findViewById(R.id.indicator);
		Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeShowsBannersAndRowsAndAddsToTheCart() {
		View home = page(0);
		ViewPager banners = (ViewPager) home.findViewById(R.id.pager);
		Wait.until(() -> banners.getAdapter() != null);
		assertEquals(3, banners.getAdapter().getCount());
		// The indicator's dots follow the banners.
		Bitmap dots = dots(home);
		banners.setCurrentItem(1);
		assertFalse(dots.sameAs(dots(home)));
		String rows = Screens.texts(home.findViewById(R.id.layout_products));
		assertTrue(rows, rows.contains("New Arrivals") && rows.contains("On Sale") && rows.contains("Top Rated"));
		assertEquals("cs-stand-in-key", ApiKeyModel.cloudSight.key);

		// The cake waits in a delivery queue: its first add shows the delivery notice, once a session.
		CartDBManager cart = new CartDBManager(main);
		Taps.tap(home, "Chocolate Cake");
		Taps.dialog(R.id.btn_0);
		assertTrue(cart.getCartItems().isEmpty());
		Taps.dialog(R.id.btn_add);
		Taps.tap(home, "Chocolate Cake");
		Taps.dialog(R.id.btn_0);
		assertEquals("Chocolate Cake", cart.getCartItems().get(0).name);
		assertEquals(2, cart.getCartItems().get(0).quantity);

		Taps.tap(home, "Chocolate Cake");
		Taps.dialog(R.id.btn_1);
		Intent details = MainActivityTest.nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Chocolate Cake", ((ProductModel) details.getSerializableExtra("product")).name);
	}

	@Test
	public void leavingTheTabsBeforeTheHomeFeedArrives() {
		main.SwitchContent(768, null);
		Wait.settled();
		main.SwitchContent(513, null);
		// One message at a time, until the new home page has sent its request, and no further.
		Fragment home = null;
		while (home == null || !home.isResumed()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Fragment content = MainActivityTest.content(main);
			home = content instanceof MainMarketPlaceViewPager
					? content.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_marketplace + ":0") : null;
		}
		main.SwitchContent(768, null);
		main.getSupportFragmentManager().executePendingTransactions();
		Wait.settled();
		assertEquals(MainAccountFragment.class, MainActivityTest.content(main).getClass());
	}

	@Test
	public void merchantsOfAMainCategoryLeadToTheirTreeAndProducts() {
		Taps.tap(tabs, "GROCERY");
		Taps.tap(page(1), "GREEN MARKET");
		CategoryActivity tree = Screens.started(CategoryActivity.class);
		View nodes = tree.findViewById(R.id.layout_container);
		Taps.tap(nodes, "Fruit & Vegetables");
		// A top-level row scrolls the tree toward itself 500 ms after the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Taps.tap(nodes, "Fruit");
		ProductListActivity products = Screens.started(ProductListActivity.class);
		Wait.until(() -> Taps.find(products.findViewById(R.id.grid_product), "Navel Oranges") != null);
		assertEquals("FRUIT", products.titlebar_txt_title.getText().toString());
	}

	@Test
	public void marketplaceListLeadsThroughMerchantsToTheTree() {
		main.SwitchContent(512, null);
		Wait.settled();
		Taps.tap(MainActivityTest.content(main).getView(), "LIQUOR");
		MerchantsActivity merchants = Screens.started(MerchantsActivity.class);
		Taps.tap(merchants.findViewById(R.id.list), "CELLAR WINES");
		CategoryActivity tree = Screens.started(CategoryActivity.class);
		String nodes = Screens.texts(tree.findViewById(R.id.layout_container));
		assertTrue(nodes, nodes.contains("Wine") && nodes.contains("Beer"));
	}

	@Test
	public void merchantsPageRecreatedBySystemKeepsItsMainCategory() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, MerchantsFragment.newInstance(2, 3)).commitNow();
		Wait.settled();
		host.recreate();
		Wait.until(() -> Taps.find(host.get().findViewById(android.R.id.content), "CELLAR WINES") != null);
	}

	@Test
	public void leavingTheMarketplaceListWhileItsLoadFailsIsNoCrash() {
		Screens.outOfReach(() -> {
			main.SwitchContent(512, null);
			main.getSupportFragmentManager().executePendingTransactions();
			main.SwitchContent(2048, null);
			main.getSupportFragmentManager().executePendingTransactions();
			Wait.settled();
		});
		assertEquals(MainAboutFragment.class, MainActivityTest.content(main).getClass());
	}
}
