/*
 * Part of the stand-in backend: customers' addresses, and the countries and zones they lie in. Also loads
 * accounts.json (countries, delivery and payment settings, seeded addresses, lists and orders) for Checkout and Lists.
 */
package com.jaldenex.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Addresses {

	static final JSONObject accounts = Data.read("accounts.json");
	static final List<JSONObject> addresses = new ArrayList<>();

	public static void register() {
		for (Object a : accounts.getJSONArray("addresses")) {
			addresses.add((JSONObject) a);
		}
		Backend.route("address", r -> {
			JSONObject a = address(r.num("address_id"));
			return a == null ? new JSONObject().put("error", "Address not found.") : view(a);
		});
		Backend.route("address/getAddresses", r -> {
			if (Data.customer(r.num("customer_id")) == null) {
				return new JSONObject().put("error", "Unknown customer.");
			}
			JSONArray out = new JSONArray();
			for (JSONObject a : addresses) {
				if (a.getInt("customer_id") == r.num("customer_id")) {
					out.put(view(a));
				}
			}
			return new JSONObject().put("addresses", out);
		});
		Backend.route("address/add", r -> save(r, false, false));
		Backend.route("address/edit", r -> save(r, true, false));
		Backend.route("address/editAccount", r -> save(r, true, true));
		Backend.route("address/delete", r -> {
			JSONObject a = address(r.num("address_id"));
			if (a == null) {
				return new JSONObject().put("error", "Address not found.");
			}
			if (Data.customer(a.getInt("customer_id")).getInt("address_id") == a.getInt("address_id")) {
				return new JSONObject().put("error", "You can not delete your default address!");
			}
			addresses.remove(a);
			return new JSONObject().put("success", "Your address has been deleted.");
		});
		Backend.route("address/setDefault", r -> {
			JSONObject a = address(r.num("address_id"));
			if (a == null || a.getInt("customer_id") != r.num("customer_id")) {
				return new JSONObject().put("error", "Address not found.");
			}
			Data.customer(r.num("customer_id")).put("address_id", a.getInt("address_id"));
			return new JSONObject().put("success", "Your default address has been changed.");
		});
		Backend.route("address/country", r -> {
			JSONArray out = new JSONArray();
			for (Object o : accounts.getJSONArray("countries")) {
				JSONObject c = new JSONObject(((JSONObject) o).toMap());
				c.remove("zones");
				out.put(c.put("flag", "https://www.storefront.example/image/" + c.getString("flag")));
			}
			return new JSONObject().put("countries", out);
		});
		Backend.route("address/state", r -> {
			JSONObject c = country(r.num("country_id"));
			if (c == null) {
				return new JSONObject().put("error", "Unknown country.");
			}
			JSONArray out = new JSONArray();
			for (Object o : c.getJSONArray("zones")) {
				JSONObject z = (JSONObject) o;
				out.put(new JSONObject().put("zone_id", z.getInt("zone_id")).put("country_id", c.getInt("country_id"))
						.put("name", z.getString("name")).put("code", z.getString("code")).put("status", 1));
			}
			return new JSONObject().put("zones", out);
		});
	}

	static JSONObject country(int id) {
		for (Object c : accounts.getJSONArray("countries")) {
			if (((JSONObject) c).getInt("country_id") == id) {
				return (JSONObject) c;
			}
		}
		return null;
	}

	/** The zone, with its tax name and rate. */
	static JSONObject zone(int id) {
		JSONObject c = country(countryOf(id));
		for (Object z : c == null ? new JSONArray() : c.getJSONArray("zones")) {
			if (((JSONObject) z).getInt("zone_id") == id) {
				return (JSONObject) z;
			}
		}
		return null;
	}

	/** The id of the country a zone lies in, 0 for an unknown zone. */
	static int countryOf(int zoneId) {
		for (Object c : accounts.getJSONArray("countries")) {
			for (Object z : ((JSONObject) c).getJSONArray("zones")) {
				if (((JSONObject) z).getInt("zone_id") == zoneId) {
					return ((JSONObject) c).getInt("country_id");
				}
			}
		}
		return 0;
	}

	static JSONObject address(int id) {
		for (JSONObject a : addresses) {
			if (a.getInt("address_id") == id) {
				return a;
			}
		}
		return null;
	}

	/** The address as the address screens read it: its fields, country and zone names, and whether it is the default. */
	static JSONObject view(JSONObject a) {
		JSONObject v = new JSONObject(a.toMap());
		v.put("country", country(a.getInt("country_id")).getString("name")).put("zone", zone(a.getInt("zone_id")).getString("name"));
		return v.put("is_default", Data.customer(a.getInt("customer_id")).getInt("address_id") == a.getInt("address_id") ? 1 : 0);
	}

	/**
	 * address/add, address/edit (address_id 0 adds) and address/editAccount, which also changes the customer's names
	 * and email. The customer's first address becomes the default.
	 */
	static Object save(Backend.Req r, boolean edit, boolean account) {
		JSONObject customer = Data.customer(r.num("customer_id"));
		JSONObject a = edit && r.num("address_id") != 0 ? address(r.num("address_id")) : null;
		if (customer == null || edit && r.num("address_id") != 0 && (a == null || a.getInt("customer_id") != r.num("customer_id"))) {
			return Auth.fail(new JSONObject().put("warning", customer == null ? "Unknown customer." : "Address not found."));
		}
		JSONObject e = account ? Auth.checkAccount(r, customer) : new JSONObject();
		if (!Auth.between(r.get("firstname"), 1, 32)) {
			e.put("firstname", "First Name must be between 1 and 32 characters!");
		}
		if (!Auth.between(r.get("lastname"), 1, 32)) {
			e.put("lastname", "Last Name must be between 1 and 32 characters!");
		}
		if (!Auth.between(r.get("address_1"), 3, 128)) {
			e.put("address_1", "Address must be between 3 and 128 characters!");
		}
		if (!Auth.between(r.get("city"), 2, 128)) {
			e.put("city", "City must be between 2 and 128 characters!");
		}
		if (!Auth.between(r.get("telephone"), 3, 32)) {
			e.put("telephone", "Telephone must be between 3 and 32 characters!");
		}
		JSONObject country = country(r.num("country_id"));
		if (country == null) {
			e.put("country_id", "Please select a country!");
		} else {
			if (country.getInt("postcode_required") == 1 && !Auth.between(r.get("postcode"), 2, 10)) {
				e.put("postcode", "Postcode must be between 2 and 10 characters!");
			}
			if (countryOf(r.num("zone_id")) != country.getInt("country_id")) {
				e.put("zone_id", "Please select a region / state!");
			}
		}
		if (e.length() > 0) {
			return Auth.fail(e);
		}
		if (a == null) {
			a = new JSONObject().put("address_id", Data.nextId()).put("customer_id", customer.getInt("customer_id"));
			addresses.add(a);
		}
		for (String k : new String[] { "firstname", "lastname", "company", "address_1", "address_2", "address_3", "city", "postcode",
				"telephone" }) {
			a.put(k, r.get(k, "").trim());
		}
		a.put("country_id", r.num("country_id")).put("zone_id", r.num("zone_id")).put("telephone_country_id", r.num("telephone_country_id"));
		if (account) {
			customer.put("firstname", a.getString("firstname")).put("lastname", a.getString("lastname")).put("email", r.get("email").trim());
		}
		if (customer.optInt("address_id") == 0 || address(customer.getInt("address_id")) == null) {
			customer.put("address_id", a.getInt("address_id"));
		}
		return new JSONObject().put("success", view(a)).put("address_id", a.getInt("address_id"));
	}
}
