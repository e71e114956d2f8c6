/*
 * Part of the stand-in backend: its data, read from data.json beside it, and the state the requests change.
 */
package com.jaldenex.stub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class Data {

	public static JSONObject data;
	public static JSONArray customers;
	static int lastId = 1000;

	static void load() {
		data = read("data.json");
		customers = data.getJSONArray("customers");
	}

	/** A JSON file beside these classes. */
	static JSONObject read(String name) {
		try (InputStream in = Data.class.getResourceAsStream(name)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The error shape the screens read: {"error": message}. */
	static JSONObject error(String message) {
		return new JSONObject().put("error", message);
	}

	/** A new id, larger than any id in the data file. */
	public static int nextId() {
		return ++lastId;
	}

	public static JSONObject customer(String email) {
		for (int i = 0; i < customers.length(); i++) {
			JSONObject c = customers.getJSONObject(i);
			if (c.getString("email").equalsIgnoreCase(email == null ? "" : email.trim())) {
				return c;
			}
		}
		return null;
	}

	public static JSONObject customer(int customerId) {
		for (int i = 0; i < customers.length(); i++) {
			if (customers.getJSONObject(i).getInt("customer_id") == customerId) {
				return customers.getJSONObject(i);
			}
		}
		return null;
	}
}
