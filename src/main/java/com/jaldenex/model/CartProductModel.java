/*
 * Cart line item that can be filled in three ways: from a JSON object, by copying another cart
 * item, or from a product. When built from a product, the quantity is set to 1 and the line total
 * is computed. It is Serializable with a fixed serialVersionUID.
 */
package com.jaldenex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CartProductModel implements Serializable {
	
	/**
	 * Changing this value stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = -7958239084897505158L;
	public int product_id;
	public String name;
	public String image;
	public String model;
	public double price;
	public double special;
	public int quantity;
	public double total;
	public int tax_class_id;
	
	public String weight;
	public int weight_class_id;
	public String length;
	public String width;
	public String height;
	public int length_class_id;

	public int perishable;
	public int export;
	public int delivery_queue;
	public int store_id;
	
	/**
	 * Reads only keys that are present, so absent ones keep their prior values. The first key of
	 * the wrong type throws, and every key after it in this order is skipped, leaving a partly
	 * filled object.
	 */
	public void parse(JSONObject jsonObject) {
		try {
			if (jsonObject.has("product_id")) {
				product_id = jsonObject.getInt("product_id");
			}
			if (jsonObject.has("name")) {
				name = jsonObject.getString("name");
			}
			if (jsonObject.has("image")) {
				image = jsonObject.getString("image");
			}
			if (jsonObject.has("model")) {
				model = jsonObject.getString("model");
			}
			if (jsonObject.has("price")) {
				price = jsonObject.getDouble("price");
			}
			if (jsonObject.has("special")) {
				special = jsonObject.getDouble("special");
			}
			if (jsonObject.has("quantity")) {
				quantity = jsonObject.getInt("quantity");
			}
			if (jsonObject.has("total")) {
				total = jsonObject.getDouble("total");
			}
			if (jsonObject.has("tax_class_id")) {
				tax_class_id = jsonObject.getInt("tax_class_id");
			}
			if (jsonObject.has("weight")) {
				weight = jsonObject.getString("weight");
			}
			if (jsonObject.has("weight_class_id")) {
				weight_class_id = jsonObject.getInt("weight_class_id");
			}
			if (jsonObject.has("length_class_id")) {
				length_class_id = jsonObject.getInt("length_class_id");
			}
			if (jsonObject.has("length")) {
				length = jsonObject.getString("length");
			}
			if (jsonObject.has("width")) {
				width = jsonObject.getString("width");
			}
			if (jsonObject.has("height")) {
				height = jsonObject.getString("height");
			}
			if (jsonObject.has("perishable")) {
				perishable = jsonObject.getInt("perishable");
			}
			if (jsonObject.has("delivery_queue")) {
				delivery_queue = jsonObject.getInt("delivery_queue");
			}
			if (jsonObject.has("export")) {
				export = jsonObject.getInt("export");
			}
			if (jsonObject.has("store_id")) {
				store_id = jsonObject.getInt("store_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies every field one by one; the String fields share references with the source, which is
	 * harmless because String is immutable.
	 */
	public void parse(CartProductModel cart_product_model) {
		product_id = cart_product_model.product_id;
		name = cart_product_model.name;
		image = cart_product_model.image;
		model = cart_product_model.model;
		price = cart_product_model.price;
		special = cart_product_model.special;
		quantity = cart_product_model.quantity;
		total = cart_product_model.total;
		tax_class_id = cart_product_model.tax_class_id;
		weight = cart_product_model.weight;
		weight_class_id = cart_product_model.weight_class_id;
		length_class_id = cart_product_model.length_class_id;
		length = cart_product_model.length;
		width = cart_product_model.width;
		height = cart_product_model.height;
		perishable = cart_product_model.perishable;
		delivery_queue = cart_product_model.delivery_queue;
		export = cart_product_model.export;
		store_id = cart_product_model.store_id;
	}
	
	public void parse(ProductModel product_model) {
		product_id = product_model.id;
		name = product_model.name;
		image = product_model.thumb_img;
		model = product_model.model;
		price = Double.valueOf(product_model.price);
		special = Double.valueOf(product_model.special);
		// A product always becomes a single unit here, and the total below relies on this
		// quantity.
		quantity = 1;
		// A special below 1e-8 counts as no special, so the regular price is used. For example,
		// price 4.99 with special 0 gives total 4.99, and price 4.99 with special 3.50 gives total
		// 3.50.
		if (special < 0.00000001) {
			total = price * quantity;
		}
		else {
			total = special * quantity;
		}
		tax_class_id = product_model.tax_class_id;
		weight = product_model.weight;
		weight_class_id = product_model.weight_class_id;
		length_class_id = product_model.length_class_id;
		length = product_model.length;
		width = product_model.width;
		height = product_model.height;
		perishable = product_model.perishable;
		export = product_model.export;
		delivery_queue = product_model.delivery_queue;
		store_id = product_model.store_id;
	}
}
