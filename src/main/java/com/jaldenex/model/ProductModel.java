/*
 * Holds one product filled from one of three sources: parseInNormal reads a product-listing JSON
 * object, parseInOrderDetail reads an order-line JSON object, and parse copies from a
 * CartProductModel. Each parser overwrites only the fields its source supplies, so calling two of
 * them on one object mixes their values. The JSON parsers stop at the first exception and print
 * it, leaving later fields unchanged.
 */
package com.jaldenex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ProductModel implements Serializable {
	private static final long serialVersionUID = -550416202355678547L;
	public int id = 0;
	public String name = null;
	public String thumb_img = null;
	public String big_img = null;
	public String model = null;
	public String price = null;
	public String special = null;
	public String description = null;
	public int rating = 0;
	public int tax_class_id = 0;
	public String weight = null;
	public int weight_class_id = 0;
	public int length_class_id = 0;
	public String length = null;
	public String width = null;
	public String height = null;
	public int perishable = 0;
	public int delivery_queue = 0;
	public int export = 0;
	public int store_id = 0;
	
	/**
	 * Copies each listed key into the field of the same name, in declaration order. Int fields
	 * come from getInt and the rest from getString.
	 */
	public void parseInNormal(JSONObject json) {
		try{
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("name"))
				this.name = json.getString("name");
			if (json.has("thumb_img"))
				this.thumb_img = json.getString("thumb_img");
			if (json.has("big_img"))
				this.big_img = json.getString("big_img");
			if (json.has("model"))
				this.model = json.getString("model");
			if (json.has("price"))
				this.price = json.getString("price");
			if (json.has("special"))
				this.special = json.getString("special");
			if (json.has("description"))
				this.description = json.getString("description");
			if (json.has("rating"))
				this.rating = json.getInt("rating");
			if (json.has("tax_class_id"))
				this.tax_class_id = json.getInt("tax_class_id");
			if (json.has("weight"))
				this.weight = json.getString("weight");
			if (json.has("weight_class_id"))
				this.weight_class_id = json.getInt("weight_class_id");
			if (json.has("length_class_id"))
				this.length_class_id = json.getInt("length_class_id");
			if (json.has("length"))
				this.length = json.getString("length");
			if (json.has("width"))
				this.width = json.getString("width");
			if (json.has("height"))
				this.height = json.getString("height");
			if (json.has("perishable"))
				this.perishable = json.getInt("perishable");
			if (json.has("delivery_queue"))
				this.delivery_queue = json.getInt("delivery_queue");
			if (json.has("export"))
				this.export = json.getInt("export");
			if (json.has("store_id"))
				this.store_id = json.getInt("store_id");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps order-line keys onto product fields: product_id goes into id, quantity into
	 * length_class_id, and total into weight. Code that reads an order-detail product must
	 * therefore look for the quantity and the line total in those two fields.
	 */
	public void parseInOrderDetail(JSONObject json) {
		try{
			if (json.has("product_id"))
				this.id = json.getInt("product_id");
			if (json.has("name"))
				this.name = json.getString("name");
			if (json.has("model"))
				this.model = json.getString("model");
			if (json.has("quantity"))
				this.length_class_id = json.getInt("quantity");
			if (json.has("price"))
				this.price = json.getString("price");
			if (json.has("special"))
				this.special = json.getString("special");
			if (json.has("total"))
				this.weight = json.getString("total");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies a cart entry: product_id goes into id and image into big_img, and price and special
	 * become strings through concatenation. All other fields keep their current values.
	 */
	public void parse(CartProductModel obj) {
		this.id = obj.product_id;
		this.big_img = obj.image;
		this.name = obj.name;
		this.price = obj.price+"";
		this.special = obj.special+"";
		this.model = obj.model;
	}
}
