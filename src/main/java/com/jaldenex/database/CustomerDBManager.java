package com.jaldenex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldenex.model.CustomerModel;

/**
 * This class's query methods manage the customer table of the local SQLite
 * database.
 * 
 */
public class CustomerDBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public CustomerDBManager(Context context){
		helper = new DBHelper(context);
		// Each manager opens its own helper and writable connection on the shared database file.
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Adds a customer into the customer table.
	 * 
	 * @ customer: CustomerModel to be added into the customer table
	 * */
	public void addCustomer(CustomerModel customer){
		ContentValues values = new ContentValues();
		values.put("customer_id", customer.customer_id);
		values.put("firstname", customer.firstname);
		values.put("lastname", customer.lastname);
		values.put("email", customer.email);
		values.put("telephone", customer.telephone);
		values.put("fax", customer.fax);
		db.insert("customer", null, values);
		db.close();
	}
	
	/**
	 * Removes an existing customer from the table.
	 * 
	 * @ customer_id: customer id of the customer who is to be removed from the table
	 * */
	public void removeCustomer(int customer_id){
		String [] whereArgs = new String[]{String.valueOf(customer_id)};
		db.delete("customer", "customer_id"+"=?", whereArgs);
		db.close();
	}
	
	/**
	 * Removes all customers from the table.
	 * */
	public void removeCustomerTable(){
		db.delete("customer", null, null);
		db.close();
	}
	
	/**
	 * returns numbers of rows in customer 
	 * */
	public int getRowCount(){
		int res = 0;
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + "customer", null);
		// The count is taken by loading every row. The connection is closed before the cursor.
		res = cursor.getCount();
		db.close();
		cursor.close();

		return res;
	}
	
	/**
	 * close db
	 * */
	public void closeDB(){
		db.close();
	}

}
