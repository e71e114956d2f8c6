/*
 * Part of the stand-in backend: the shopping lists of signed-in customers (seeded from accounts.json) and every
 * list operation; guests keep theirs on the phone and send them to shoppinglist/sync when they sign in.
 */
package com.jaldenex.stub;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lists {

	static class ShoppingList {
		int id;
		int customerId;
		String name;
		final LinkedHashSet<Integer> products = new LinkedHashSet<>();

		JSONObject view() {
			return new JSONObject().put("customer_list_id", id).put("customer_id", customerId).put("name", name)
					.put("count", products.size());
		}
	}

	/** list id -> list, in the order they were made. */
	static final Map<Integer, ShoppingList> lists = new LinkedHashMap<>();

	public static void register() {
		for (Object o : Addresses.accounts.getJSONArray("lists")) {
			JSONObject j = (JSONObject) o;
			ShoppingList l = make(j.getInt("customer_id"), j.getString("name"), j.getInt("customer_list_id"));
			j.getJSONArray("products").forEach(p -> l.products.add((Integer) p));
		}
		Backend.route("shoppinglist", r -> {
			JSONArray out = new JSONArray();
			for (ShoppingList l : lists.values()) {
				if (l.customerId == r.num("customer_id")) {
					out.put(l.view());
				}
			}
			return out;
		});
		Backend.route("shoppinglist/product", r -> {
			ShoppingList l = lists.get(r.num("customer_list_id"));
			JSONArray out = new JSONArray();
			for (int p : l == null ? new LinkedHashSet<Integer>() : l.products) {
				if (Catalogue.product(p) != null) {
					out.put(Catalogue.product(p));
				}
			}
			return out;
		});
		// The app asks with the product id alone and ticks those of the ids that are its customer's own lists.
		Backend.route("shoppinglist/listIdsByProductId", r -> {
			JSONArray out = new JSONArray();
			for (ShoppingList l : lists.values()) {
				if (l.products.contains(r.num("product_id"))) {
					out.put(l.id);
				}
			}
			return out;
		});
		Backend.route("shoppinglist/add", r -> {
			if (Data.customer(r.num("customer_id")) == null || r.get("name", "").trim().isEmpty()) {
				return Data.error("A list needs a customer and a name.");
			}
			return done(make(r.num("customer_id"), r.get("name").trim(), Data.nextId()));
		});
		Backend.route("shoppinglist/update", r -> {
			ShoppingList l = lists.get(r.num("customer_list_id"));
			if (l == null || r.get("name", "").trim().isEmpty()) {
				return Data.error("Unknown list or empty name.");
			}
			l.name = r.get("name").trim();
			return done(l);
		});
		Backend.route("shoppinglist/remove", r -> {
			ShoppingList l = lists.remove(r.num("customer_list_id"));
			return l == null ? Data.error("Unknown list.") : done(l);
		});
		Backend.route("shoppinglist/toggleProduct", r -> {
			ShoppingList l = lists.get(r.num("customer_list_id"));
			int p = r.num("product_id");
			if (l == null || Catalogue.product(p) == null) {
				return Data.error("Unknown list or product.");
			}
			if (!l.products.remove(p)) {
				l.products.add(p);
			}
			return done(l);
		});
		Backend.route("shoppinglist/removeProduct", r -> {
			ShoppingList l = lists.get(r.num("list_id"));
			return l == null || !l.products.remove(r.num("product_id")) ? Data.error("The product is not in that list.") : done(l);
		});
		Backend.route("shoppinglist/addToCart", r -> {
			ShoppingList l = lists.get(r.num("list_id"));
			if (l == null || l.customerId != r.num("customer_id")) {
				return Data.error("Unknown list.");
			}
			for (int p : l.products) {
				toCart(l.customerId, p);
			}
			return done(l);
		});
		Backend.route("shoppinglist/addProductToCart", r -> {
			if (Data.customer(r.num("customer_id")) == null || Catalogue.product(r.num("product_id")) == null) {
				return Data.error("Unknown customer or product.");
			}
			toCart(r.num("customer_id"), r.num("product_id"));
			return new JSONObject().put("success", "Added to the cart.");
		});
		Backend.route("shoppinglist/copyToList", r -> transfer(r, false));
		Backend.route("shoppinglist/moveToList", r -> transfer(r, true));
		Backend.route("shoppinglist/sync", r -> {
			if (Data.customer(r.num("customer_id")) == null) {
				return Data.error("Unknown customer.");
			}
			JSONArray guestLists;
			try {
				guestLists = new JSONArray(r.get("list", "[]"));
			} catch (org.json.JSONException e) {
				return Data.error("The lists sent are not a JSON array.");
			}
			JSONArray out = new JSONArray();
			for (Object o : guestLists) {
				JSONObject guest = (JSONObject) o;
				ShoppingList l = null;
				for (ShoppingList own : lists.values()) {
					if (own.customerId == r.num("customer_id") && own.name.equalsIgnoreCase(guest.getString("name").trim())) {
						l = own;
					}
				}
				if (l == null) {
					l = make(r.num("customer_id"), guest.getString("name").trim(), Data.nextId());
				}
				for (Object p : guest.getJSONArray("list_product")) {
					if (Catalogue.product(((JSONObject) p).getInt("product_id")) != null) {
						l.products.add(((JSONObject) p).getInt("product_id"));
					}
				}
				out.put(l.view());
			}
			return new JSONObject().put("success", out);
		});
	}

	static ShoppingList make(int customerId, String name, int id) {
		ShoppingList l = new ShoppingList();
		l.id = id;
		l.customerId = customerId;
		l.name = name;
		lists.put(id, l);
		return l;
	}

	/** Adds one of the product to the customer's cart, as the phone's own cart does. */
	static void toCart(int customerId, int productId) {
		Carts.cart(customerId).merge(productId, 1, Integer::sum);
	}

	/** Copies the products the target list lacks; a move then removes the source list. */
	static Object transfer(Backend.Req r, boolean move) {
		ShoppingList from = lists.get(r.num("fromlist_id"));
		ShoppingList to = lists.get(r.num("tolist_id"));
		if (from == null || to == null || from == to || from.customerId != to.customerId) {
			return Data.error("Two different lists of the same customer are needed.");
		}
		to.products.addAll(from.products);
		if (move) {
			lists.remove(from.id);
		}
		return done(to);
	}

	static JSONObject done(ShoppingList l) {
		return new JSONObject().put("success", l.view());
	}
}
