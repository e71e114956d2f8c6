/*
 * Checks ListDBManager's copy and move between the guest's lists, and that a CustomerDBManager row
 * is seen by a second manager instance. Lists are built through the same manager the assertions
 * read from, so ids and counts come from the database itself.
 */
package com.jaldenex.database;

import static org.junit.Assert.assertEquals;

import com.jaldenex.model.CustomerModel;
import com.jaldenex.model.ListData;
import com.jaldenex.model.ProductModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guest's list rules: a copy skips what the target holds and keeps the source; a move removes the source.
 * The phone's database has its customer table too.
 */
@RunWith(RobolectricTestRunner.class)
public class ListDBManagerTest {

	private final ListDBManager lists = new ListDBManager(RuntimeEnvironment.getApplication());

	private int list(String name, int... products) {
		ListData l = new ListData();
		l.name = name;
		lists.addList(l);
		// The new list's id is taken as the last of the guest's lists (customer 0), so this
		// depends on getLists returning them in the order they were added.
		int id = lists.getLists(0).get(lists.getLists(0).size() - 1).customer_list_id;
		for (int p : products) {
			ProductModel m = new ProductModel();
			m.id = p;
			m.name = "Product " + p;
			// Each product is not yet in the new list, so each toggle adds it.
			lists.toggleProductToList(m, id);
		}
		return id;
	}

	/**
	 * One "id name" line per product in getListProducts order, so comparing strings checks the
	 * order too.
	 */
	private String products(int list) {
		StringBuilder sb = new StringBuilder();
		for (ProductModel p : lists.getListProducts(list)) {
			sb.append(p.id).append(' ').append(p.name).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void copySkipsWhatTheTargetHoldsAndMoveRemovesTheSource() {
		// weekly holds 1 and 2, party holds 2, empty holds nothing.
		int weekly = list("Weekly", 1, 2), party = list("Party", 2), empty = list("Empty");
		lists.copyListToList(weekly, party);
		// The second copy finds both products in party and adds nothing; the first added only
		// product 1, after party's own 2.
		lists.copyListToList(weekly, party);
		assertEquals("2 Product 2\n1 Product 1\n", products(party));
		assertEquals("1 Product 1\n2 Product 2\n", products(weekly));
		lists.moveListToList(empty, party);
		// Each move deletes its source list: after both, only party remains, still with 2 products
		// because product 2 was not doubled.
		lists.moveListToList(weekly, party);
		assertEquals(1, lists.getLists(0).size());
		assertEquals(2, lists.getLists(0).get(0).count);
		assertEquals("", products(weekly));
	}

	@Test
	public void customerTableKeepsItsRows() {
		CustomerModel c = new CustomerModel();
		c.customer_id = 7;
		// The count is read through a fresh manager, so the row must be in the database rather
		// than in the instance.
		new CustomerDBManager(RuntimeEnvironment.getApplication()).addCustomer(c);
		assertEquals(1, new CustomerDBManager(RuntimeEnvironment.getApplication()).getRowCount());
	}
}
