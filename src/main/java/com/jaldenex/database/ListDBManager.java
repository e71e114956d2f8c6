/*
 * Keeps user-made product lists in the local SQLite database built by DBHelper. Each "list" row
 * holds only a name under an autoincrement _id. Each "list_product" row stores a full snapshot of
 * one product's fields under a list_id, so later price or name changes elsewhere do not reach it.
 * Reads rebuild ListData or ProductModel objects or JSON, writes go straight to the tables, and
 * the cart methods hand products to a CartDBManager. Each instance opens its own writable
 * connection in the constructor and keeps it until closeDB.
 */
package com.jaldenex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldenex.model.CartProductModel;
import com.jaldenex.model.ListData;
import com.jaldenex.model.ProductModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDBManager {

	private DBHelper helper;
	private SQLiteDatabase db;
	/**
	 * Manager for the cartItem table, used only by addListToCart and addProductToCart; it opens a
	 * second connection to the same database file, and closeDB below does not close it.
	 */
	private CartDBManager cartDBM;
	
	public ListDBManager(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
		cartDBM = new CartDBManager(context);
	}
	
	/**
	 * 
	 * return everything in the db, plus count
	 * 
	 * */
	public List<ListData> getLists(int customer_id){
		List<ListData> lists = new ArrayList<ListData>();
		Cursor c = db.rawQuery("SELECT * FROM list", null);
		while(c.moveToNext()){
			ListData list = new ListData();
			// The customer_id argument is only copied onto each result; the query reads every row
			// of list regardless of customer.
			list.customer_id = customer_id;
			list.customer_list_id = c.getInt(c.getColumnIndex("_id"));
			list.name = c.getString(c.getColumnIndex("name"));
			// A second query runs once per list to count its products, so a list holding three
			// list_product rows gets count 3 and an empty list gets 0.
			Cursor lpc = db.rawQuery("SELECT * FROM list_product WHERE list_id = ?" , new String[]{String.valueOf(list.customer_list_id)});
			list.count = lpc.getCount();
			lpc.close();
			lists.add(list);
		}
		c.close();
		return lists;
	}
	
	public void addList(ListData lpd){
		ContentValues values = new ContentValues();
		values.put("name", lpd.name);
		// No _id is supplied, so SQLite assigns the next AUTOINCREMENT value; only the name is
		// taken from the argument.
		db.insert("list", null, values);
	}
	
	public void removeList(int list_id){
		String [] whereArgs = new String[]{String.valueOf(list_id)};
		// The list row goes first, then every list_product row carrying the same id, so no
		// products remain pointing at a deleted list.
		db.delete("list", "_id" + "=?", whereArgs);
		String [] whereArgs2 = new String[]{String.valueOf(list_id)};
		db.delete("list_product", "list_id" + "=?", whereArgs2);
	}
	
	public List<ProductModel> getListProducts(int list_id) {
		List<ProductModel> items = new ArrayList<ProductModel>();
		Cursor c = db.rawQuery("SELECT * FROM list_product WHERE list_id = ?", new String[]{String.valueOf(list_id)});
		while (c.moveToNext()) {
			ProductModel item = new ProductModel();
			item.id = c.getInt(c.getColumnIndex("product_id"));
			item.name = c.getString(c.getColumnIndex("product_name"));
			// Price and special come back as strings from the DECIMAL columns, matching how
			// toggleProductToList stored them from ProductModel.
			item.price = c.getString(c.getColumnIndex("product_price"));
			item.special = c.getString(c.getColumnIndex("product_special"));
			item.rating = c.getInt(c.getColumnIndex("product_rating"));
			item.big_img = c.getString(c.getColumnIndex("product_big_img"));
			item.thumb_img = c.getString(c.getColumnIndex("product_thumb_img"));
			item.description = c.getString(c.getColumnIndex("product_desc"));
			item.model = c.getString(c.getColumnIndex("product_model"));
			item.tax_class_id = c.getInt(c.getColumnIndex("product_tax_class_id"));
			item.weight = c.getString(c.getColumnIndex("product_weight"));
			item.weight_class_id = c.getInt(c.getColumnIndex("product_weight_class_id"));
			item.length_class_id = c.getInt(c.getColumnIndex("product_length_class_id"));
			item.length = c.getString(c.getColumnIndex("product_length"));
			item.width = c.getString(c.getColumnIndex("product_width"));
			item.height = c.getString(c.getColumnIndex("product_height"));
			item.perishable = c.getInt(c.getColumnIndex("product_perishable"));
			item.export = c.getInt(c.getColumnIndex("product_export"));
			item.store_id = c.getInt(c.getColumnIndex("product_store_id"));
			items.add(item);
		}
		c.close();
		return items;
	}
	
	/**
	 * 
	 * updates the name of a list
	 * 
	 * */
	public void updateList(ListData lpd){
		ContentValues values = new ContentValues();
		values.put("name", lpd.name);
		// customer_list_id is used as the list's _id; if no row has that id the update changes
		// nothing and reports no error.
		String[] whereArgs = new String[]{String.valueOf(lpd.customer_list_id)};
		db.update("list", values, "_id" +"=?", whereArgs);
	}
	
	/**
	 * Deletes all lists and all their products, then sets the AUTOINCREMENT counters in
	 * sqlite_sequence back to 0 so the next list or list_product row gets _id 1 again.
	 */
	public void clearList(){
		db.delete("list", null, null);
		
		ContentValues values = new ContentValues();
		values.put("seq", 0);
		String [] whereArgs = new String[]{"list"};
		// sqlite_sequence exists because both tables use AUTOINCREMENT; if a table has never had a
		// row, there is no matching entry and this update touches nothing.
		db.update("sqlite_sequence", values, "name=?", whereArgs);
		
		db.delete("list_product", null, null);
		
		ContentValues values2 = new ContentValues();
		values2.put("seq", 0);
		String [] whereArgs2 = new String[]{"list_product"};
		db.update("sqlite_sequence", values2, "name=?", whereArgs2);
	}
	
	/**
	 * returns a JSONArray of all items in the db
	 * */
	public JSONArray getListsAsJSON() throws JSONException {
		JSONArray ja = new JSONArray();
		// Produces one object per list, for example
		// {"list_id":1,"name":"Weekly","list_product":[{"product_id":42}]}, with a nested query
		// per list supplying the products.
		Cursor c = db.rawQuery("SELECT * FROM list", null);
		while (c.moveToNext()) {
			int list_id = c.getInt(c.getColumnIndex("_id"));
			String name = c.getString(c.getColumnIndex("name"));
			
			JSONObject jc = new JSONObject();
			jc.put("list_id", list_id);
			jc.put("name", name);
			jc.put("list_product", getListProductsAsJSON(list_id));
			
			ja.put(jc);
		}
		c.close();
		return ja;
	}
	
	public JSONArray getListProductsAsJSON(int list_id) throws JSONException {
		JSONArray ja = new JSONArray();
		// Only product_id is exported for each entry; the other stored product fields are left out
		// of the JSON.
		Cursor c = db.rawQuery("SELECT * FROM list_product WHERE list_id=?", new String[]{String.valueOf(list_id)});
		while (c.moveToNext()) {
			int product_id = c.getInt(c.getColumnIndex("product_id"));

			JSONObject jc = new JSONObject();
			jc.put("product_id", product_id);

			ja.put(jc);
		}
		c.close();
		return ja;
	}
	
	/**
	 * get list id that contain a spacific product id
	 * */
	public ArrayList<Integer> getListIdsByProduct(int product_id){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Returns the ids of every list that holds the product, in query order, or an empty list
		// when it is in none.
		Cursor c = db.rawQuery("SELECT list_id FROM list_product WHERE product_id = ?" , new String[]{String.valueOf(product_id)});
		while(c.moveToNext()){
			ids.add(c.getInt(c.getColumnIndex("list_id")));
		}
		c.close();
		return ids;
	}
	
	public void toggleProductToList(ProductModel ppd, int list_id) {
		// Presence decides the action: an existing product/list pair is deleted, otherwise a
		// snapshot of the product is inserted, so two calls in a row leave the list as it was.
		if (existProductInList(ppd.id, list_id)) {
			String[] whereArgs = new String[] {
					String.valueOf(ppd.id), String.valueOf(list_id) };
			db.delete("list_product", "product_id"
					+ " = ? AND " + "list_id" + " = ?",
					whereArgs);
		} else {
			ContentValues values = new ContentValues();
			values.put("list_id", list_id);
			values.put("product_id", ppd.id);
			values.put("product_name", ppd.name);
			values.put("product_model", ppd.model);
			values.put("product_price", ppd.price);
			values.put("product_special", ppd.special);
			values.put("product_thumb_img", ppd.thumb_img);
			values.put("product_big_img", ppd.big_img);
			values.put("product_desc", ppd.description);
			values.put("product_rating", ppd.rating);
			values.put("product_tax_class_id",
					ppd.tax_class_id);
			values.put("product_weight", ppd.weight);
			values.put("product_weight_class_id",
					ppd.weight_class_id);
			values.put("product_length_class_id",
					ppd.length_class_id);
			values.put("product_length", ppd.length);
			values.put("product_width", ppd.width);
			values.put("product_height", ppd.height);
			values.put("product_perishable", ppd.perishable);
			values.put("product_export", ppd.export);
			values.put("product_store_id", ppd.store_id);
			db.insert("list_product", null, values);
		}

	}
	
	/**
	 * Used by toggle, copy and move to keep a product from being added twice to the same list
	 * through those paths.
	 */
	private boolean existProductInList(int product_id, int list_id) {
		String[] columns = new String[] { "product_id" };
		String[] selectionArgs = new String[] { product_id + "", list_id + "" };
		Cursor c = db.query("list_product", columns,
				"product_id" + "=? AND " + "list_id" + "=?", selectionArgs, null, null, null);
		
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}
	
	public void addListToCart(int list_id){
		// Each product goes through CartDBManager.addItem, so one already in the cart has its
		// quantity raised by one and any other is inserted as parse built it.
		List<ProductModel> products = getListProducts(list_id);
		
		for (ProductModel product : products) {
			CartProductModel cpd = new CartProductModel();
			cpd.parse(product);
			cartDBM.addItem(cpd);
		}
	}
	
	public void copyListToList(int from_list_id, int to_list_id){
		// Copies every source row whose product is not already in the target list; the source list
		// and its rows stay untouched. If both ids are the same, each product already exists and
		// nothing is inserted.
		Cursor c = db.rawQuery("SELECT * FROM list_product WHERE list_id=?", new String[]{String.valueOf(from_list_id)});
		while (c.moveToNext()) {
			int product_id = c.getInt(c.getColumnIndex("product_id"));
			if(!existProductInList(product_id, to_list_id)){
				ContentValues values = new ContentValues();
				values.put("list_id", to_list_id);
				values.put("product_id", product_id);
				values.put("product_name", c.getString(c.getColumnIndex("product_name")));
				values.put("product_model", c.getString(c.getColumnIndex("product_model")));
				values.put("product_price", c.getString(c.getColumnIndex("product_price")));
				values.put("product_special", c.getString(c.getColumnIndex("product_special")));
				values.put("product_thumb_img", c.getString(c.getColumnIndex("product_thumb_img")));
				values.put("product_big_img", c.getString(c.getColumnIndex("product_big_img")));
				values.put("product_desc", c.getString(c.getColumnIndex("product_desc")));
				values.put("product_rating", c.getInt(c.getColumnIndex("product_rating")));
				values.put("product_tax_class_id", c.getInt(c.getColumnIndex("product_tax_class_id")));
				values.put("product_weight", c.getString(c.getColumnIndex("product_weight")));
				values.put("product_weight_class_id", c.getInt(c.getColumnIndex("product_weight_class_id")));
				values.put("product_length_class_id", c.getInt(c.getColumnIndex("product_length_class_id")));
				values.put("product_length", c.getString(c.getColumnIndex("product_length")));
				values.put("product_width", c.getString(c.getColumnIndex("product_width")));
				values.put("product_height", c.getString(c.getColumnIndex("product_height")));
				values.put("product_perishable", c.getInt(c.getColumnIndex("product_perishable")));
				values.put("product_export", c.getInt(c.getColumnIndex("product_export")));
				values.put("product_store_id", c.getInt(c.getColumnIndex("product_store_id")));
				
				db.insert("list_product", null, values);
			}
		}
		c.close();
	}
	
	public void moveListToList(int move_from_list_id, int move_to_list_id){
		
		// One ContentValues is reused for every insert; each pass puts the same full set of keys,
		// so no field from an earlier row carries into the next insert.
		ContentValues values = new ContentValues();
		
		Cursor c = db.rawQuery("SELECT * FROM list_product WHERE list_id=?", new String[]{String.valueOf(move_from_list_id)});
		while (c.moveToNext()) {
			int product_id = c.getInt(c.getColumnIndex("product_id"));
			// A product already in the target keeps the target's existing snapshot; its source row
			// is still dropped in the deletion phase below.
			if(!existProductInList(product_id, move_to_list_id)){
				values.put("list_id", move_to_list_id);
				values.put("product_id", product_id);
				values.put("product_name", c.getString(c.getColumnIndex("product_name")));
				values.put("product_model", c.getString(c.getColumnIndex("product_model")));
				values.put("product_price", c.getString(c.getColumnIndex("product_price")));
				values.put("product_special", c.getString(c.getColumnIndex("product_special")));
				values.put("product_thumb_img", c.getString(c.getColumnIndex("product_thumb_img")));
				values.put("product_big_img", c.getString(c.getColumnIndex("product_big_img")));
				values.put("product_desc", c.getString(c.getColumnIndex("product_desc")));
				values.put("product_rating", c.getInt(c.getColumnIndex("product_rating")));
				values.put("product_tax_class_id", c.getInt(c.getColumnIndex("product_tax_class_id")));
				values.put("product_weight", c.getString(c.getColumnIndex("product_weight")));
				values.put("product_weight_class_id", c.getInt(c.getColumnIndex("product_weight_class_id")));
				values.put("product_length_class_id", c.getInt(c.getColumnIndex("product_length_class_id")));
				values.put("product_length", c.getString(c.getColumnIndex("product_length")));
				values.put("product_width", c.getString(c.getColumnIndex("product_width")));
				values.put("product_height", c.getString(c.getColumnIndex("product_height")));
				values.put("product_perishable", c.getInt(c.getColumnIndex("product_perishable")));
				values.put("product_export", c.getInt(c.getColumnIndex("product_export")));
				values.put("product_store_id", c.getInt(c.getColumnIndex("product_store_id")));
				
				db.insert("list_product", null, values);
			}
		}
		c.close();
		
		// The source products are deleted inside this loop, then the source list row.
		Cursor c_from = db.rawQuery("SELECT * FROM list_product WHERE list_id=?", new String[]{String.valueOf(move_from_list_id)});
		while (c_from.moveToNext()) {
			values.put("list_id", move_from_list_id);
			db.delete("list_product", "list_id" + "=?", new String[]{String.valueOf(move_from_list_id)});
			
		}
		c_from.close();
		// removeList deletes the source list row and any product rows still tagged with its id, so
		// after a move the source list no longer appears in getLists.
		removeList(move_from_list_id);
		
	}
	
	/**
	 * Deletes only the given product/list pair; the list row stays even if it becomes empty, and
	 * nothing happens if the pair is absent.
	 */
	public void removeProductFromList(int product_id, int list_id){
		String[] whereArgs = new String[] {
				String.valueOf(product_id), String.valueOf(list_id) };
		db.delete("list_product", "product_id"
				+ " = ? AND " + "list_id" + " = ?",
				whereArgs);
	}
	
	/**
	 * Same cart path as addListToCart for one product: it is converted by parse and then added or
	 * incremented through addItem.
	 */
	public void addProductToCart(ProductModel product) {
		CartProductModel cpd = new CartProductModel();
		cpd.parse(product);
		cartDBM.addItem(cpd);
	}
	
	public void closeDB(){
		// After this, every query method on this instance fails because the connection is closed;
		// the CartDBManager's own connection stays open.
		db.close();
	}
}
