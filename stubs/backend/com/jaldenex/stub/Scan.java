/*
 * Part of the stand-in backend: stands in for the CloudSight image recognition service (image_requests,
 * image_responses/<token>) and for the recognition server behind the app's RekoSDK (rekognition/recognize),
 * plus the shop's search/getPossibleMatchesResults. Its "recognition" names the catalogue products whose
 * placeholder image colour (Images.colour) is nearest to the photo's average colour.
 */
package com.jaldenex.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Scan {

	/** CloudSight token -> the uploaded photo, and how often the token was polled. */
	static final Map<String, byte[]> photos = new HashMap<>();
	static final Map<String, Integer> polls = new HashMap<>();

	public static void register() {
		Backend.route("image_requests", Scan::imageRequest);
		Backend.route("rekognition/recognize", Scan::recognize);
		Backend.route("search/getPossibleMatchesResults", Scan::possibleMatches);
	}

	static Object imageRequest(Backend.Req r) {
		if (!authorized(r)) {
			return status(401, new JSONObject().put("error", "Not authorized"));
		}
		byte[] photo = r.files.get("image_request[image]");
		if (photo == null || r.get("image_request[locale]", "").isEmpty()) {
			return status(422, new JSONObject().put("error", photo == null ? "image_request[image] is missing" : "image_request[locale] is missing"));
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		photos.put(token, photo);
		polls.put(token, 0);
		Backend.route("image_responses/" + token, Scan::imageResponse);
		Backend.route("images/" + token + ".jpg", q -> new Backend.Res(200, "image/jpeg", photo));
		return new JSONObject().put("token", token).put("url", "https://api.cloudsightapi.com/images/" + token + ".jpg");
	}

	/** "not completed" on the first poll, then the nearest product's name, or "not found" for an empty or unreadable photo. */
	static Object imageResponse(Backend.Req r) {
		if (!authorized(r)) {
			return status(401, new JSONObject().put("error", "Not authorized"));
		}
		String token = r.path.substring("image_responses/".length());
		JSONObject out = new JSONObject().put("token", token);
		if (polls.merge(token, 1, Integer::sum) == 1) {
			return out.put("status", "not completed");
		}
		List<JSONObject> nearest = nearest(photos.get(token));
		return nearest == null ? out.put("status", "not found") : out.put("status", "completed").put("name", nearest.get(0).getString("name"));
	}

	static boolean authorized(Backend.Req r) {
		String key = Data.data.getJSONObject("keys").getJSONObject("cloudsight").getString("key");
		return ("CloudSight " + key).equals(r.exchange.getRequestHeaders().getFirst("Authorization"));
	}

	/** The raw recognition: the three nearest products of the name space, tagged by model, with scores 0..1. */
	static Object recognize(Backend.Req r) {
		JSONObject reko = Data.data.getJSONObject("keys").getJSONObject("rekognition");
		JSONObject usage = new JSONObject().put("quota", -1);
		if (!reko.getString("name_space").equals(r.get("name_space"))) {
			return new JSONObject().put("usage", usage.put("status", "Failed. Unknown name_space."));
		}
		Color colour = average(r.files.get("image"));
		if (colour == null) {
			return new JSONObject().put("usage", usage.put("status", "Failed. Invalid image."));
		}
		JSONArray matches = new JSONArray();
		for (JSONObject p : nearest(r.files.get("image")).subList(0, 3)) {
			double score = 1 - distance(colour, p) / (Math.sqrt(3) * 255);
			matches.put(new JSONObject().put("tag", p.getString("model")).put("score", String.format(Locale.ROOT, "%.2f", score))
					.put("img_index", String.valueOf(p.getInt("id"))));
		}
		return new JSONObject().put("face_detection", new JSONArray().put(new JSONObject().put("matches", matches))).put("usage", usage.put("status", "Succeed."));
	}

	/** recongnize_result (a raw recognition) -> the catalogue products its tags name, score in percent. */
	static Object possibleMatches(Backend.Req r) {
		JSONObject reko;
		try {
			reko = new JSONObject(r.get("recongnize_result", ""));
		} catch (Exception e) {
			return new JSONObject().put("error", "recongnize_result is not a recognition result");
		}
		JSONArray result = new JSONArray();
		for (JSONObject face : Catalogue.each(reko.optJSONArray("face_detection"))) {
			for (JSONObject match : Catalogue.each(face.optJSONArray("matches"))) {
				Catalogue.all().filter(p -> p.getString("model").equalsIgnoreCase(match.optString("tag"))).forEach(p -> result.put(new JSONObject()
						.put("name", p.getString("name")).put("tag", match.getString("tag"))
						.put("score", String.valueOf(Math.round(match.optDouble("score", 0) * 100))).put("img_index", match.optString("img_index"))));
			}
		}
		return new JSONObject().put("result", result);
	}

	/** Catalogue products, nearest placeholder colour to the photo's first; null for an empty or unreadable photo. */
	static List<JSONObject> nearest(byte[] photo) {
		Color colour = average(photo);
		return colour == null ? null
				: Catalogue.all().sorted(Comparator.comparingDouble(p -> distance(colour, p))).collect(Collectors.toList());
	}

	static double distance(Color c, JSONObject product) {
		Color p = Images.colour("image/catalog/" + product.getString("image"));
		return Math.sqrt(Math.pow(c.getRed() - p.getRed(), 2) + Math.pow(c.getGreen() - p.getGreen(), 2) + Math.pow(c.getBlue() - p.getBlue(), 2));
	}

	static Color average(byte[] photo) {
		BufferedImage img = null;
		try {
			img = photo == null || photo.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(photo));
		} catch (Exception e) {
			// unreadable: not found
		}
		if (img == null) {
			return null;
		}
		long red = 0, green = 0, blue = 0, n = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y);
				red += (rgb >> 16) & 0xff;
				green += (rgb >> 8) & 0xff;
				blue += rgb & 0xff;
				n++;
			}
		}
		return new Color((int) (red / n), (int) (green / n), (int) (blue / n));
	}

	static Backend.Res status(int code, JSONObject body) {
		return new Backend.Res(code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
	}
}
