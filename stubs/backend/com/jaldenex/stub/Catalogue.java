/*
 * Part of the stand-in backend (not the real server): the catalogue of data.json, that is main categories,
 * merchants with their category trees, the home feed, product lists with sort and filter, search and its
 * suggestions, and the help and legal pages.
 */
package com.jaldenex.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Catalogue {

	static final String IMAGE = "https://www.storefront.example/image/catalog/";

	public static void register() {
		Backend.route("category/getMarketplace", r -> new JSONArray(each(Data.data.getJSONArray("main_categories")).stream().map(Catalogue::tree).toArray()));
		Backend.route("category/byParent", r -> new JSONArray(merchants().stream().filter(m -> m.getInt("parent_id") == r.num("parent_id")).map(Catalogue::tree).toArray()));
		Backend.route("home", Catalogue::home);
		Backend.route("product", Catalogue::products);
		Backend.route("search", Catalogue::search);
		Backend.route("search/autocomplete", Catalogue::autocomplete);
		for (String page : new String[] { "faq", "privacyPolicy", "termsAndConditions" }) {
			Backend.route("information/" + page, r -> Data.data.getJSONObject("pages").getString(page));
		}
	}

	/** The product in the shape the app reads as a Product, or null. */
	public static JSONObject product(int id) {
		JSONObject p = raw(id);
		return p == null ? null : shape(p);
	}

	static JSONObject raw(int id) {
		return all().filter(p -> p.getInt("id") == id).findFirst().orElse(null);
	}

	static JSONObject shape(JSONObject p) {
		String image = IMAGE + p.getString("image");
		JSONObject out = new JSONObject().put("price", money(p.getDouble("price"))).put("special", money(p.getDouble("special")))
				.put("thumb_img", image).put("big_img", image).put("tax_class_id", 0).put("weight", String.format(Locale.ROOT, "%.8f", p.getDouble("weight")))
				.put("weight_class_id", 1).put("length_class_id", 1).put("length", "0.00000000").put("width", "0.00000000").put("height", "0.00000000").put("export", 0);
		for (String key : new String[] { "id", "name", "model", "description", "rating", "perishable", "delivery_queue", "store_id" }) {
			out.put(key, p.get(key));
		}
		return out;
	}

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/** What the product sells for: its special when it has one. */
	static double price(JSONObject p) {
		return p.getDouble("special") > 0 ? p.getDouble("special") : p.getDouble("price");
	}

	static boolean onSale(JSONObject p) {
		return p.getDouble("special") > 0 && p.getDouble("special") < p.getDouble("price");
	}

	/** New: added within 30 days of the catalogue's latest addition. */
	static boolean isNew(JSONObject p) {
		LocalDate latest = all().map(q -> LocalDate.parse(q.getString("date_added"))).max(Comparator.naturalOrder()).get();
		return !LocalDate.parse(p.getString("date_added")).isBefore(latest.minusDays(30));
	}

	static Object home(Backend.Req r) {
		JSONArray banners = new JSONArray();
		for (Object b : Data.data.getJSONArray("banners")) {
			banners.put(IMAGE + b);
		}
		JSONArray lists = new JSONArray()
				.put(row(1, "New Arrivals", all().sorted(Comparator.comparing((JSONObject p) -> p.getString("date_added")).reversed())))
				.put(row(2, "On Sale", all().filter(Catalogue::onSale)))
				.put(row(3, "Top Rated", all().sorted(Comparator.comparingInt((JSONObject p) -> p.getInt("rating")).reversed())));
		JSONObject out = new JSONObject().put("banners", new JSONObject().put("android", banners)).put("lists", lists);
		JSONObject keys = Data.data.getJSONObject("keys");
		for (String service : keys.keySet()) {
			out.put(service, keys.get(service));
		}
		return out;
	}

	static JSONObject row(int id, String name, Stream<JSONObject> products) {
		return new JSONObject().put("customer_list_id", id).put("customer_id", 0).put("name", name)
				.put("products", new JSONArray(products.limit(6).map(Catalogue::shape).toArray()));
	}

	static Object products(Backend.Req r) {
		Set<Integer> categories = new HashSet<>();
		JSONObject node = node(r.num("category_id"));
		if (node != null) {
			collect(node, categories);
		}
		String type = r.get("filter_type", "");
		List<JSONObject> base = all().filter(p -> categories.contains(p.getInt("category_id")))
				.filter(p -> !type.equals("new") || isNew(p)).filter(p -> !type.equals("sale") || onSale(p))
				.filter(p -> !"1".equals(r.get("same_day")) || p.getInt("same_day") == 1).collect(Collectors.toList());
		List<JSONObject> items = base.stream().filter(in(r.get("filter_country_id"), "country_id"))
				.filter(in(r.get("filter_manufacturer_id"), "manufacturer_id")).sorted(order(r.get("sort", ""), r.get("order", "ASC")))
				.collect(Collectors.toList());
		int limit = r.num("limit"), page = Math.max(1, r.num("page"));
		if (limit > 0) {
			items = items.subList(Math.min(items.size(), (page - 1) * limit), Math.min(items.size(), page * limit));
		}
		JSONObject filter = new JSONObject().put("countries", counts(base, "country_id", "countries"))
				.put("manufacturers", counts(base, "manufacturer_id", "manufacturers"));
		return new JSONObject().put("items", new JSONArray(items.stream().map(Catalogue::shape).toArray())).put("filter", filter);
	}

	/** Products whose key is one of the "|"-separated ids; all products when there are none. */
	static Predicate<JSONObject> in(String ids, String key) {
		Set<String> wanted = ids == null || ids.isEmpty() ? Set.of() : Set.of(ids.split("\\|"));
		return p -> wanted.isEmpty() || wanted.contains(String.valueOf(p.getInt(key)));
	}

	static Comparator<JSONObject> order(String sort, String order) {
		Comparator<JSONObject> c = Comparator.comparing((JSONObject p) -> p.getString("name").toLowerCase(Locale.ROOT));
		if (sort.equals("p.price")) {
			c = Comparator.comparingDouble(Catalogue::price);
		} else if (sort.equals("rating")) {
			c = Comparator.comparingInt((JSONObject p) -> p.getInt("rating"));
		}
		return order.equalsIgnoreCase("DESC") ? c.reversed() : c;
	}

	static JSONArray counts(List<JSONObject> products, String key, String table) {
		JSONArray out = new JSONArray();
		for (JSONObject entry : each(Data.data.getJSONArray(table))) {
			long n = products.stream().filter(p -> p.getInt(key) == entry.getInt(key)).count();
			if (n > 0) {
				out.put(new JSONObject(entry.toString()).put("products_count", n));
			}
		}
		return out;
	}

	static Object search(Backend.Req r) {
		String[] words = r.get("filter_name", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
		JSONArray out = new JSONArray();
		for (JSONObject m : merchants()) {
			if (words[0].isEmpty() || (r.num("main_category_id") != 0 && m.getInt("parent_id") != r.num("main_category_id"))
					|| (r.num("store_id") != 0 && m.getInt("store_id") != r.num("store_id"))) {
				continue;
			}
			JSONArray items = new JSONArray(all().filter(p -> p.getInt("store_id") == m.getInt("store_id") && matches(p, words)).map(Catalogue::shape).toArray());
			if (items.length() > 0) {
				out.put(new JSONObject().put("store_id", m.getInt("store_id")).put("name", m.getString("name")).put("products", new JSONObject().put("items", items)));
			}
		}
		return out;
	}

	/** Every word is in the product's name, model or category name. */
	static boolean matches(JSONObject p, String[] words) {
		String text = (p.getString("name") + " " + p.getString("model") + " " + node(p.getInt("category_id")).getString("name")).toLowerCase(Locale.ROOT);
		return Stream.of(words).allMatch(text::contains);
	}

	static Object autocomplete(Backend.Req r) {
		String[] words = r.get("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
		JSONArray out = new JSONArray();
		if (!words[0].isEmpty()) {
			all().filter(p -> matches(p, words)).limit(10).forEach(p -> out.put(new JSONArray().put(String.valueOf(p.getInt("id"))).put(p.getString("name"))));
		}
		return out;
	}

	static Stream<JSONObject> all() {
		return each(Data.data.getJSONArray("products")).stream();
	}

	static List<JSONObject> merchants() {
		return each(Data.data.getJSONArray("merchants"));
	}

	/** The category (merchant or tree node) of that id, or null. */
	static JSONObject node(int id) {
		List<JSONObject> todo = new ArrayList<>(merchants());
		while (!todo.isEmpty()) {
			JSONObject n = todo.remove(0);
			if (n.getInt("id") == id) {
				return n;
			}
			todo.addAll(each(n.optJSONArray("children")));
		}
		return null;
	}

	static void collect(JSONObject node, Set<Integer> into) {
		into.add(node.getInt("id"));
		for (JSONObject child : each(node.optJSONArray("children"))) {
			collect(child, into);
		}
	}

	/** A copy of a category with its image names, and its children's, made into URLs. */
	static JSONObject tree(JSONObject node) {
		JSONObject out = new JSONObject(node.toString());
		if (out.has("image")) {
			out.put("image", IMAGE + out.getString("image"));
		}
		if (out.has("children")) {
			out.put("children", new JSONArray(each(out.getJSONArray("children")).stream().map(Catalogue::tree).toArray()));
		}
		return out;
	}

	static List<JSONObject> each(JSONArray array) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}
}
