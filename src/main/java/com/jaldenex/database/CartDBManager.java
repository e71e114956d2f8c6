package com.jaldenex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldenex.model.CartProductModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class stores all the necessary data about products in the cart in a
 * local SQLite database.
 * 
 */
public class CartDBManager {

	private DBHelper helper;
	private SQLiteDatabase db;

	public CartDBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Adds an item into the cartItem table. If an identical item has been found
	 * in the table, it proceeds with updating the quantity.
	 * 
	 * @ item: CartProductModel to be added into the cartItem table
	 * */
	public void addItem(CartProductModel item) {

		// check if there is an identical item existed in the table
		if (existsItem(item.product_id)) {
			// An item already in the cart has its stored quantity raised by one. The quantity on
			// the passed item is ignored, and the total is recomputed from the new quantity.
			int quantity = getItemCount(item.product_id);
			updateQuantity(item, quantity + 1);

		} else {
			ContentValues values = new ContentValues();
			values.put("product_id", item.product_id);
			values.put("name", item.name);
			values.put("image", item.image);
			values.put("model", item.model);
			values.put("price", item.price);
			values.put("special", item.special);
			values.put("quantity", item.quantity);
			values.put("total", item.total);
			values.put("tax_class_id",
					item.tax_class_id);
			values.put("weight", item.weight);
			values.put("weight_class_id",
					item.weight_class_id);
			values.put("length_class_id",
					item.length_class_id);
			values.put("length", item.length);
			values.put("width", item.width);
			values.put("height", item.height);
			values.put("perishable", item.perishable);
			values.put("export", item.export);
			values.put("store_id", item.store_id);
			// A new row stores item.quantity and item.total exactly as given, so the caller must
			// set both first.
			db.insert("cartItem", null, values);
		}
	}

	/**
	 * Update the quantity of an existing item from the table. If the new
	 * quantity is set to 0, then the item is removed.
	 * 
	 * @ item: CartProductModel whose quantity is updated
	 * @ quantity: new quantity of the item
	 * */
	public void updateQuantity(CartProductModel item, int quantity) {
		// A quantity of 0 deletes the row. Any other value, including a negative one, is stored
		// and used to compute the total.
		if (quantity == 0)
			removeItem(item.product_id);
		else {
			ContentValues cv = new ContentValues();
			cv.put("quantity", quantity);
			// A special price above zero replaces the normal price. For example, quantity 3 at
			// price 1.239 with no special gives 3.717, stored as 3.72.
			if (item.special > 0.00000001)
				cv.put("total",
						formatDouble(quantity * item.special));
			else
				cv.put("total",
						formatDouble(quantity * item.price));
			String[] selectionArgs = new String[] { String
					.valueOf(item.product_id) };
			db.update("cartItem", cv, "product_id"
					+ "=?", selectionArgs);
		}
	}

	/**
	 * Removes an existing item from the table.
	 * 
	 * @ product_id: id of the product that ist to be removed from the table
	 * */
	public boolean removeItem(int product_id) {
		String[] whereArgs = new String[] { String.valueOf(product_id) };
		int deleteCount = db.delete("cartItem",
				"product_id" + "=?", whereArgs);
		// True only if at least one row matched the product id.
		return deleteCount > 0;
	}

	/**
	 * returns the quantity of a specific item
	 * 
	 * @ product_id: id of the product in db
	 * */
	public int getItemCount(int product_id) {
		int itemQuantity = 0;
		String[] columns = new String[] { "quantity" };
		String[] selectionArgs = new String[] { product_id + "" };
		Cursor c = db.query("cartItem", columns,
				"product_id" + "=?", selectionArgs, null, null,
				null);
		// A product that is not in the cart yields 0.
		if (c.moveToFirst()) {
			itemQuantity = c.getInt(c
					.getColumnIndex("quantity"));
		}
		c.close();
		return itemQuantity;
	}

	/**
	 * check if a product exists in the cart db
	 * 
	 * @ product_id: id of the product to check whether it exists in the db
	 * */
	public boolean existsItem(int product_id) {
		String[] columns = new String[] { "product_id" };
		String[] selectionArgs = new String[] { product_id + "" };
		Cursor c = db.query("cartItem", columns,
				"product_id" + "=?", selectionArgs, null, null,
				null);
		// Any number of matching rows counts as present. addItem relies on this check to avoid a
		// second row for the same product.
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	/**
	 * returns a list of all items in the db
	 * */
	public List<CartProductModel> getCartItems() {
		List<CartProductModel> items = new ArrayList<CartProductModel>();
		Cursor c = db.rawQuery("SELECT * FROM "
				+ "cartItem", null);
		while (c.moveToNext()) {
			CartProductModel item = new CartProductModel();
			item.product_id = c.getInt(c
					.getColumnIndex("product_id"));
			item.name = c.getString(c
					.getColumnIndex("name"));
			item.price = c.getDouble(c
					.getColumnIndex("price"));
			item.special = c.getDouble(c
					.getColumnIndex("special"));
			item.quantity = c.getInt(c
					.getColumnIndex("quantity"));
			item.total = c.getDouble(c
					.getColumnIndex("total"));
			item.image = c.getString(c
					.getColumnIndex("image"));
			item.model = c.getString(c
					.getColumnIndex("model"));
			item.tax_class_id = c.getInt(c
					.getColumnIndex("tax_class_id"));
			item.weight = c.getString(c
					.getColumnIndex("weight"));
			item.weight_class_id = c.getInt(c
					.getColumnIndex("weight_class_id"));
			item.length_class_id = c.getInt(c
					.getColumnIndex("length_class_id"));
			item.length = c.getString(c
					.getColumnIndex("length"));
			item.width = c.getString(c
					.getColumnIndex("width"));
			item.height = c.getString(c
					.getColumnIndex("height"));
			item.perishable = c.getInt(c
					.getColumnIndex("perishable"));
			item.export = c.getInt(c
					.getColumnIndex("export"));
			item.store_id = c.getInt(c
					.getColumnIndex("store_id"));
			items.add(item);
		}
		c.close();
		return items;
	}

	/**
	 * returns a JSONArray of all items in the db
	 * */
	public JSONArray getCartItemsAsJSON() throws JSONException {
		JSONArray ja = new JSONArray();
		Cursor c = db.rawQuery("SELECT * FROM " + "cartItem", null);
		while (c.moveToNext()) {
			int product_id = c.getInt(c
					.getColumnIndex("product_id"));
			int quantity = c.getInt(c
					.getColumnIndex("quantity"));
			JSONObject jc = new JSONObject();
			// Each row becomes its own object that maps the product id, as a string key, to its
			// quantity.
			jc.put(String.valueOf(product_id), quantity);
			ja.put(jc);
		}
		c.close();
		return ja;
	}

	/**
	 * clear the table cartItem
	 * */
	public void clearCart() {
		db.delete("cartItem", null, null);
	}

	/**
	 * return a cursor of cartItem table
	 * */
	public Cursor getCursor() {
		// The caller owns the returned cursor and must close it.
		return db.rawQuery("SELECT * FROM " + "cartItem", null);
	}

	/**
	 * return sum of all items' total prices in the cart
	 * */
	public double getCartTotal() {
		double cartTotal = 0;
		// SUM returns exactly one row even when the cart is empty. When no product has a special
		// price, the totals are computed from price.
		String[] columns = new String[] { "SUM("
				+ "total" + ") AS cart_total" };
		Cursor c = db.query("cartItem", columns, null, null,
				null, null, null);
		if (c.moveToFirst()) {
			cartTotal = c.getDouble(c.getColumnIndex("cart_total"));
		}
		c.close();
		return cartTotal;
	}

	/**
	 * Closes only this manager's connection. Other managers keep their own.
	 */
	public void closeDB() {
		db.close();
	}

	/**
	 * Set double value to a double value with 2 decimal places.
	 * 
	 * @ value: double value needs to be formated
	 * */
	private double formatDouble(double value) {
		// The rounding works on the exact binary value of the double. A value whose decimal form
		// ends in 5 can therefore round either way.
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

}
