package com.jaldenex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldenex.R;
import com.jaldenex.Screens;
import com.jaldenex.Wait;
import com.jaldenex.database.CartDBManager;
import com.jaldenex.database.ListDBManager;
import com.jaldenex.http.HttpApi;
import com.jaldenex.http.HttpConstants;
import com.jaldenex.http.SessionManager;
import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.ListData;
import com.jaldenex.model.ProductModel;
import com.jaldenex.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shopping-list jobs, run on a list screen (MainListFragment from the main menu, ListActivity from product
 * details) for a guest (the phone's SQLite) and for a fresh signed-in customer (the stand-in).
 */
public abstract class ListScreenJobs {

	/** Opens the screen, the customer having no lists yet; returns its view. */
	protected abstract View open();

	/** Brings the screen back to the front, as when a screen opened over it closes. */
	protected abstract void resume();

	/** The name an unnamed list gets when two lists already exist. */
	protected abstract String thirdUnnamed();

	/** Checks the screen's empty state is shown (or not), where it has one. */
	protected void assertEmptyState(boolean empty) {
	}

	protected View root;
	protected List<ProductModel> fruit = new ArrayList<ProductModel>();
	private SessionManager session = SessionManager.getInstance();

	@Before
	public void setUp() throws Exception {
		session.clearSession();
		JSONArray items = new JSONObject(HttpApi.call(String.format(HttpConstants.URL_PRODUCT_LIST, 12, "", "", ""), 4096, null, null))
				.getJSONArray("items");
		for (int i = 0; i < 2; i++) {
			ProductModel p = new ProductModel();
			p.parseInNormal(items.getJSONObject(i));
			fruit.add(p);
		}
	}

	static String post(String url, String... pairs) {
		return HttpApi.call(url, 4097, AccountTest.form(pairs), null);
	}

	/** Makes a list holding the given fruit (by index), where the customer keeps lists. */
	void list(String name, int... products) throws Exception {
		if (session.isLogged()) {
			String id = "" + new JSONObject(post(HttpConstants.URL_SHOPPING + "/add", "customer_id", "" + session.getCustomerId(), "name", name))
					.getJSONObject("success").getInt("customer_list_id");
			for (int p : products) {
				post(HttpConstants.URL_SHOPPING + "/toggleProduct", "customer_list_id", id, "product_id", "" + fruit.get(p).id);
			}
		} else {
			ListDBManager local = new ListDBManager(RuntimeEnvironment.getApplication());
			ListData l = new ListData();
			l.name = name;
			local.addList(l);
			List<ListData> all = local.getLists(0);
			for (int p : products) {
				local.toggleProductToList(fruit.get(p), all.get(all.size() - 1).customer_list_id);
			}
		}
	}

	/** The product ids in the customer's cart, one a line. */
	String cart() throws Exception {
		StringBuilder ids = new StringBuilder();
		if (session.isLogged()) {
			JSONArray lines = new JSONArray(post(HttpConstants.URL_CART, "customer_id", "" + session.getCustomerId()));
			for (int i = 0; i < lines.length(); i++) {
				ids.append(lines.getJSONObject(i).getInt("product_id")).append('\n');
			}
		} else {
			for (CartProductModel line : new CartDBManager(RuntimeEnvironment.getApplication()).getCartItems()) {
				ids.append(line.product_id).append('\n');
			}
		}
		return ids.toString();
	}

	ListView lists() {
		return (ListView) root.findViewById(R.id.list_list);
	}

	/** What the screen shows once it is back in front and its requests have answered. */
	String shown() {
		Wait.settled();
		resume();
		Wait.settled();
		return Screens.texts(lists()).replace("Menu\n", "");
	}

	/** Taps a button of a list's row menu (the rows follow the "new list" header). */
	void menu(int row, int button) {
		lists().getChildAt(row + 1).findViewById(R.id.img_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	void create(String name) {
		root.findViewById(R.id.btn_start_newlist).performClick();
		ListAddActivity add = Screens.started(ListAddActivity.class);
		((EditText) add.findViewById(R.id.list_add_name)).setText(name);
		add.findViewById(R.id.btn_done).performClick();
		assertTrue(add.isFinishing());
		shown();
	}

	void showsAndCreatesLists() {
		root = open();
		assertEquals(1, lists().getAdapter().getCount());
		assertEmptyState(true);
		create("");
		create("Party");
		create("");
		String shown = shown();
		assertTrue(shown, shown.contains("My list 1 (0)\nParty (0)\n" + thirdUnnamed() + " (0)"));
		assertEmptyState(false);
	}

	@Test
	public void guestShowsAndCreatesLists() {
		showsAndCreatesLists();
	}

	@Test
	public void signedInShowsAndCreatesLists() throws Exception {
		AccountTest.newSession();
		showsAndCreatesLists();
	}

	/** Copy into another list (skipping what it holds), move into another list, rename, delete. */
	void changesLists() throws Exception {
		root = open();
		list("Weekly", 0, 1);
		list("Party", 0);
		assertTrue(shown().contains("Weekly (2)\nParty (1)"));
		menu(0, R.id.btn_1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(shown().contains("Weekly (2)\nParty (2)"));
		menu(1, R.id.btn_2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String shown = shown();
		assertTrue(shown, shown.contains("Weekly (2)") && !shown.contains("Party"));
		menu(0, R.id.btn_3);
		ListEditActivity edit = Screens.started(ListEditActivity.class);
		((EditText) edit.findViewById(R.id.edt_name)).setText("Sunday");
		edit.findViewById(R.id.btn_done).performClick();
		assertTrue(shown().contains("Sunday (2)"));
		menu(0, R.id.btn_4);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		assertFalse(shown().contains("Sunday"));
		assertEmptyState(true);
	}

	@Test
	public void guestChangesLists() throws Exception {
		changesLists();
	}

	@Test
	public void signedInChangesLists() throws Exception {
		AccountTest.newSession();
		changesLists();
	}

	/** With one list, copy and move offer no target: OK on the empty choice leaves the list whole. */
	@Test
	public void guestMovesNothingFromTheOnlyList() throws Exception {
		root = open();
		list("Weekly", 0, 1);
		shown();
		menu(0, R.id.btn_2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(shown().contains("Weekly (2)"));
	}

	void putsAListInTheCart() throws Exception {
		root = open();
		list("Weekly", 0, 1);
		shown();
		menu(0, R.id.btn_0);
		Wait.settled();
		assertEquals(fruit.get(0).id + "\n" + fruit.get(1).id + "\n", cart());
	}

	@Test
	public void guestPutsAListInTheCart() throws Exception {
		putsAListInTheCart();
	}

	@Test
	public void signedInPutsAListInTheCart() throws Exception {
		AccountTest.newSession();
		putsAListInTheCart();
	}

	/** Opens a list: its products with their prices, one into the cart, one removed. */
	void opensAList() throws Exception {
		root = open();
		list("Weekly", 0, 1);
		shown();
		lists().getChildAt(1).findViewById(R.id.text).performClick();
		ListDetailActivity detail = Screens.started(ListDetailActivity.class);
		Wait.settled();
		ListView products = (ListView) detail.findViewById(R.id.lst_product);
		String shown = Screens.texts(products);
		assertTrue(shown, shown.contains(fruit.get(0).name + "\n" + fruit.get(0).model + "\n$" + fruit.get(0).special));
		assertTrue(shown, shown.contains(fruit.get(1).name + "\n" + fruit.get(1).model + "\n$" + fruit.get(1).price));
		TextView price = (TextView) products.getChildAt(0).findViewById(R.id.txt_price);
		assertSame(FontUtil.getFont(2, detail), price.getTypeface());
		products.getChildAt(0).findViewById(R.id.img_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
		products.getChildAt(1).findViewById(R.id.img_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		Wait.settled();
		assertEquals(fruit.get(0).id + "\n", cart());
		assertFalse(Screens.texts(products).contains(fruit.get(1).name));
		assertTrue(shown().contains("Weekly (1)"));
	}

	@Test
	public void guestOpensAList() throws Exception {
		opensAList();
	}

	@Test
	public void signedInOpensAList() throws Exception {
		AccountTest.newSession();
		opensAList();
	}
}
