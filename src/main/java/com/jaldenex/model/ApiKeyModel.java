/*
 * Holds key settings for three external services in static nested holders. One parse therefore
 * updates values seen by every ApiKeyModel instance and by any code that reads the static fields.
 * parse reads each named block only when it is present. Each holder then copies only the keys it
 * finds and keeps its earlier values for the rest.
 */
package com.jaldenex.model;

import org.json.JSONObject;

public class ApiKeyModel {
	public static MoodStocks moodStocks = new MoodStocks();
	public static Cloudsight cloudSight = new Cloudsight();
	public static Rekognition rekognition = new Rekognition();

	public void parse(JSONObject jsonObject) {
		try {
			if (jsonObject.has("moodstock")) {
				JSONObject moodstock = jsonObject.getJSONObject("moodstock");
				moodStocks.parse(moodstock);
			}
			if (jsonObject.has("cloudsight")) {
				JSONObject cloudsightJson = jsonObject.getJSONObject("cloudsight");
				cloudSight.parse(cloudsightJson);
			}
			if (jsonObject.has("rekognition")) {
				JSONObject rekognitionJson = jsonObject.getJSONObject("rekognition");
				rekognition.parse(rekognitionJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static class MoodStocks {
		public String key = "";
		public String sec = "";
		
		public void parse(JSONObject jsonObject) {
			try {
				if (jsonObject.has("key")) {
					key = jsonObject.getString("key");
				}
				if (jsonObject.has("sec")) {
					sec = jsonObject.getString("sec");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static class Cloudsight {
		public String key = "";
		public String sec = "";
		
		public void parse(JSONObject jsonObject) {
			try {
				if (jsonObject.has("key")) {
					key = jsonObject.getString("key");
				}
				if (jsonObject.has("sec")) {
					sec = jsonObject.getString("sec");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static class Rekognition {
		public String key = "";
		public String sec = "";
		public String name_space = "";
		public String user_id = "";
		public boolean show_tags = false;
		
		public void parse(JSONObject jsonObject) {
			try {
				if (jsonObject.has("key")) {
					key = jsonObject.getString("key");
				}
				if (jsonObject.has("sec")) {
					sec = jsonObject.getString("sec");
				}
				if (jsonObject.has("name_space")) {
					name_space = jsonObject.getString("name_space");
				}
				if (jsonObject.has("user_id")) {
					user_id = jsonObject.getString("user_id");
				}
				// getBoolean accepts a boolean or the strings "true" and "false" in any case;
				// anything else throws, is logged, and leaves show_tags unchanged.
				if (jsonObject.has("show_tags")) {
					show_tags = jsonObject.getBoolean("show_tags");
				}
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
