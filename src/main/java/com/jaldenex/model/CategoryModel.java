/*
 * A node in a category tree parsed recursively from JSON; each node records how deep it sits below
 * the root it was parsed from.
 */
package com.jaldenex.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryModel {
		
	public int depth = 0;
	public int id = 0;
	public String name = "";
	public String image = "";
	public String disclaimer = "";
	public String address = "";
	public int store_id = 0;
	public ArrayList<CategoryModel> children;
	public boolean age_19;
	public boolean age_21;
	
	/**
	 * Pass 0 for the root; each child gets depth + 1, so a grandchild of the root ends with depth
	 * 2. Depth is assigned last, so if any key throws, this node keeps depth 0 from the
	 * constructor.
	 */
	public void parse(JSONObject jsonObject, int depth) {
		try {
			if (jsonObject.has("id")) {
				id = jsonObject.getInt("id");
			}
			if (jsonObject.has("name")) {
				name = jsonObject.getString("name");
			}
			if (jsonObject.has("image")) {
				image = jsonObject.getString("image");
			}
			if (jsonObject.has("disclaimer")) {
				disclaimer = jsonObject.getString("disclaimer");
			}
			if (jsonObject.has("store_id")) {
				store_id = jsonObject.getInt("store_id");
			}
			if (jsonObject.has("children")) {
				// children stays null when the key is absent, so callers must test for null rather
				// than for an empty list.
				children = new ArrayList<CategoryModel>();
				
				JSONArray children_json_array = jsonObject.getJSONArray("children");
				
				for (int i = 0; i < children_json_array.length(); i++) {
					JSONObject obj = children_json_array.getJSONObject(i);
					CategoryModel category = new CategoryModel();
					category.parse(obj, depth + 1);
					children.add(category);
				}
			}
			if (jsonObject.has("address")) {
				address = jsonObject.getString("address");
			}
			if (jsonObject.has("age_19")) {
				age_19 = jsonObject.getBoolean("age_19");
			}
			if (jsonObject.has("age_21")) {
				age_21 = jsonObject.getBoolean("age_21");
			}

			this.depth = depth;
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	public CategoryModel() {
		this.depth = 0;
	}
}
