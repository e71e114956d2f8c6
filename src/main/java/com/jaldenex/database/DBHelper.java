package com.jaldenex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class creates the local SQLite database. It creates 4 tables: 
 * cartItem: stores items with their attributes user selected before purchasing;
 * list: stores all the lists the user created
 * list_product: stores all the user created lists with what products they consist of
 * customer: stores customers' details (CustomerDBManager)
 * 
 */
public class DBHelper extends SQLiteOpenHelper 
{

	/**
	 * Raising this number runs onUpgrade on existing installs, which drops and recreates all four
	 * tables, so cart and list contents are lost.
	 */
	private final static int DATABASE_VERSION = 2;
	private final static String DATABASE_NAME = "jaldenex.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// This removes a separate database file whose name ends in "1". If no such file exists,
		// deleteDatabase returns false and nothing else happens.
		context.deleteDatabase (DATABASE_NAME+"1");
	}
     
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// cartItem table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "cartItem" + " ("
				+ "product_id" + " INTEGER(11)" + ", "
				+ "name" + " VARCHAR(255)" + ", "
				+ "image" + " VARCHAR(255)" + ", "
				+ "model" + " VARCHAR(64)" + ", "
				+ "price" + " DECIMAL(15,4)" + ", "
				+ "special" + " DECIMAL(15,4)" + ", "
				+ "quantity" + " INTEGER(4)" + ", "
				+ "total" + " decimal(15,4)" + ", "
				+ "tax_class_id" + " INTEGER(11)" + ", "
				+ "weight" + " DECIMAL(15,8)" + ", "
				+ "weight_class_id" + " INTEGER(11)" + ", "
				+ "length_class_id" + " INTEGER(11)" + ", "
				+ "length" + " DECIMAL(15,8)" + ", "
				+ "width" + " DECIMAL(15,8)" + ", "
				+ "height" + " DECIMAL(15,8)" + ", "
				+ "perishable" + " TINYINT(1)" + ", "
				+ "export" + " TINYINT(1)" + ", "
				+ "store_id" + " INTEGER(11)" + ")");
		
		// AUTOINCREMENT makes SQLite record the last id in sqlite_sequence.
		// ListDBManager.clearList resets that record.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "list"
				+ "(" + "_id" 
				+ " INTEGER PRIMARY KEY AUTOINCREMENT" 
				+ ", " + "name" 
				+ " VARCHAR"
				+")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ "list_product"
				+ " (" + "_id" 
				+ " INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", " + "list_id"
				+ " INTEGER(11)" 
				+ ", " + "product_id" 
				+ " INTEGER(11)" 
				+ ", " + "product_name"
				+ " VARCHAR(255)"
				+ ", " + "product_model"
				+ " VARCHAR(64)"
				+ ", " + "product_price"
				+ " DECIMAL(15,4)"
				+ ", " + "product_special"
				+ " DECIMAL(15,4)"
				+ ", " + "product_thumb_img"
				+ " VARCHAR(255)"
				+ ", " + "product_big_img"
				+ " VARCHAR(255)"
				+ ", " + "product_desc"
				+ " TEXT"
				+ ", " + "product_rating"
				+ " INTEGER"
				+ ", " + "product_tax_class_id"
				+ " INTEGER(11)"
				+ ", " + "product_weight"
				+ " DECIMAL(15,8)"
				+ ", " + "product_weight_class_id"
				+ " INTEGER(11)"
				+ ", " + "product_length_class_id"
				+ " INTEGER(11)"
				+ ", " + "product_length"
				+ " DECIMAL(15,8)"
				+ ", " + "product_width"
				+ " DECIMAL(15,8)"
				+ ", " + "product_height"
				+ " DECIMAL(15,8)"
				+ ", " + "product_perishable"
				+ " TINYINT(1)"
				+ ", " + "product_export"
				+ " TINYINT(1)"
				+ ", " + "product_store_id"
				+ " INTEGER(11)"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "customer" + " ("
				+ "customer_id" + " INTEGER(11)" + ", "
				+ "firstname" + " VARCHAR(32)" + ", "
				+ "lastname" + " VARCHAR(32)" + ", "
				+ "email" + " VARCHAR(96)" + ", "
				+ "telephone" + " VARCHAR(32)" + ", "
				+ "fax" + " VARCHAR(32)" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Every upgrade drops all tables whatever the old and new versions are, then onCreate
		// rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS " + "cartItem");
		db.execSQL("DROP TABLE IF EXISTS " + "list");
		db.execSQL("DROP TABLE IF EXISTS " + "list_product");
		db.execSQL("DROP TABLE IF EXISTS " + "customer");
		onCreate(db);
	}



}
