/*
 * Part of the stand-in backend (not the real server): the signed-in customers' carts, kept in memory,
 * the merchants a cart groups its lines by, and the coupons of data.json.
 */
package com.jaldenex.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Carts {

	/** customer id -> (product id -> quantity), in the order the lines were added. */
	static final Map<Integer, LinkedHashMap<Integer, Integer>> carts = new HashMap<>();

	public static LinkedHashMap<Integer, Integer> cart(int customerId) {
		return carts.computeIfAbsent(customerId, id -> new LinkedHashMap<>());
	}

	public static JSONObject coupon(String code) {
		for (JSONObject c : Catalogue.each(Data.data.getJSONArray("coupons"))) {
			if (code != null && c.getString("code").equalsIgnoreCase(code.trim())) {
				return c;
			}
		}
		return null;
	}

	public static void register() {
		Backend.route("cart", r -> {
			if (Data.customer(r.num("customer_id")) == null) {
				return Data.error("Customer not found");
			}
			JSONArray out = new JSONArray();
			cart(r.num("customer_id")).forEach((id, quantity) -> out.put(line(id, quantity)));
			return out;
		});
		Backend.route("cart/add", r -> r.num("quantity") < 1 ? Data.error("Quantity must be 1 or more") : change(r, r.num("quantity"), true));
		Backend.route("cart/updateQuantity", r -> change(r, r.num("new_quantity"), false));
		Backend.route("cart/remove", r -> change(r, 0, false));
		Backend.route("cart/update", Carts::merge);
		// The stores a cart line can belong to (its store_id), with the names the cart panel shows.
		Backend.route("cart/getMerchants", r -> new JSONArray(Catalogue.merchants().stream()
				.map(m -> new JSONObject().put("store_id", m.getInt("store_id")).put("name", m.getString("name"))).toArray()));
		Backend.route("cart/validateCoupon", r -> {
			JSONObject c = coupon(r.get("coupon"));
			if (Data.customer(r.get("email")) == null) {
				return Data.error("Please sign in to use a coupon");
			}
			return c == null ? Data.error("Coupon is either invalid, expired or reached its usage limit")
					: new JSONObject().put("success", "Your coupon has been applied: " + c.getString("name")).put("coupon", c);
		});
	}

	/** Adds to, sets (0 removes) a product's quantity in the customer's cart. */
	static Object change(Backend.Req r, int quantity, boolean add) {
		JSONObject p = Catalogue.product(r.num("product_id"));
		if (Data.customer(r.num("customer_id")) == null || p == null) {
			return Data.error(p == null ? "Product not found" : "Customer not found");
		}
		Map<Integer, Integer> cart = cart(r.num("customer_id"));
		int total = quantity + (add ? cart.getOrDefault(p.getInt("id"), 0) : 0);
		if (total > 0) {
			cart.put(p.getInt("id"), total);
		} else {
			cart.remove(p.getInt("id"));
		}
		return new JSONObject().put("success", "Cart updated: " + p.getString("name")).put("quantity", total);
	}

	/** Adds the guest cart sent as cart_item, [{"<product id>": quantity}, ...], to the customer's cart. */
	static Object merge(Backend.Req r) {
		JSONArray items;
		try {
			items = new JSONArray(r.get("cart_item", ""));
		} catch (Exception e) {
			return Data.error("cart_item is not a list of cart lines");
		}
		if (Data.customer(r.num("customer_id")) == null) {
			return Data.error("Customer not found");
		}
		Map<Integer, Integer> cart = cart(r.num("customer_id"));
		for (JSONObject item : Catalogue.each(items)) {
			for (String id : item.keySet()) {
				if (Catalogue.raw(Integer.parseInt(id)) != null && item.getInt(id) > 0) {
					cart.merge(Integer.parseInt(id), item.getInt(id), Integer::sum);
				}
			}
		}
		return new JSONObject().put("success", "Cart merged").put("lines", cart.size());
	}

	/** A cart line as the app reads it (CartItem), with numeric price, special and total. */
	static JSONObject line(int id, int quantity) {
		JSONObject p = Catalogue.product(id);
		double price = Double.parseDouble(p.getString("price")), special = Double.parseDouble(p.getString("special"));
		BigDecimal total = BigDecimal.valueOf(special > 0 ? special : price).multiply(BigDecimal.valueOf(quantity)).setScale(2, RoundingMode.HALF_UP);
		JSONObject out = new JSONObject().put("product_id", id).put("image", p.getString("thumb_img")).put("price", price).put("special", special)
				.put("quantity", quantity).put("total", total.doubleValue());
		for (String key : new String[] { "name", "model", "tax_class_id", "weight", "weight_class_id", "length_class_id", "length", "width", "height",
				"perishable", "delivery_queue", "export", "store_id" }) {
			out.put(key, p.get(key));
		}
		return out;
	}
}
