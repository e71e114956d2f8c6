/*
 * Part of the stand-in backend: stands in for the Google Places web service (nearby search and place
 * details), searching the places of places.json beside it.
 */
package com.jaldenex.stub;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Places {

	static JSONObject file;

	public static void register() {
		file = Data.read("places.json");
		Backend.route("maps/api/place/nearbysearch/json", Places::nearby);
		Backend.route("maps/api/place/details/json", Places::details);
	}

	/** Places within radius metres of location=lat,lng, nearest first, of any of the "|"-separated types. */
	static Object nearby(Backend.Req r) {
		JSONObject out = new JSONObject().put("html_attributions", new JSONArray()).put("results", new JSONArray());
		if (!file.getString("key").equals(r.get("key"))) {
			return out.put("status", "REQUEST_DENIED").put("error_message", "The provided API key is invalid.");
		}
		double lat, lng, radius;
		try {
			String[] at = r.get("location").split(",");
			lat = Double.parseDouble(at[0]);
			lng = Double.parseDouble(at[1]);
			radius = Double.parseDouble(r.get("radius"));
		} catch (Exception e) {
			return out.put("status", "INVALID_REQUEST");
		}
		Set<String> types = r.get("types") == null ? null : Set.of(r.get("types").split("\\|"));
		// Results are ordered by distance here, while Google's nearby search ranks by prominence
		// unless rankby=distance is given; radius is not capped, though Google allows at most
		// 50,000 metres.
		List<JSONObject> found = Catalogue.each(file.getJSONArray("places")).stream()
				.filter(p -> distance(lat, lng, p) <= radius)
				.filter(p -> types == null || p.getJSONArray("types").toList().stream().anyMatch(types::contains))
				.sorted(Comparator.comparingDouble(p -> distance(lat, lng, p))).collect(Collectors.toList());
		// Every match is returned in one response; Google returns at most 20 per page, with a
		// next_page_token for the rest.
		for (JSONObject p : found) {
			out.getJSONArray("results").put(place(p, false));
		}
		return out.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	static Object details(Backend.Req r) {
		JSONObject out = new JSONObject().put("html_attributions", new JSONArray());
		if (!file.getString("key").equals(r.get("key"))) {
			return out.put("status", "REQUEST_DENIED").put("error_message", "The provided API key is invalid.");
		}
		if (r.get("reference", "").isEmpty()) {
			return out.put("status", "INVALID_REQUEST");
		}
		for (JSONObject p : Catalogue.each(file.getJSONArray("places"))) {
			if (p.getString("reference").equals(r.get("reference"))) {
				return out.put("status", "OK").put("result", place(p, true));
			}
		}
		return out.put("status", "NOT_FOUND");
	}

	static JSONObject place(JSONObject p, boolean details) {
		JSONObject out = new JSONObject().put("id", p.getString("id")).put("reference", p.getString("reference")).put("name", p.getString("name"))
				.put("vicinity", p.getString("vicinity")).put("types", p.getJSONArray("types"))
				.put("icon", "https://maps.googleapis.com/image/place/" + p.getJSONArray("types").getString(0) + ".png")
				.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))));
		if (details) {
			out.put("formatted_address", p.getString("formatted_address")).put("formatted_phone_number", p.getString("formatted_phone_number"));
		}
		return out;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat, double lng, JSONObject p) {
		double dLat = Math.toRadians(p.getDouble("lat") - lat), dLng = Math.toRadians(p.getDouble("lng") - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
	}
}
