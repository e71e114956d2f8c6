/*
 * Country filter entry with a product count and a checked flag; it is parsed from JSON and passed
 * between Android components as a Parcelable.
 */
package com.jaldenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FilterCountryModel implements android.os.Parcelable{

	public int id = 0;
	public String name = "";
	public int count = 0;
	public boolean checked = false;
	
	/**
	 * Maps country_id to id and products_count to count; checked is never set here, so it keeps
	 * whatever value the caller gave it.
	 */
	public void parse(JSONObject jsonObject) {
		try {
			if (jsonObject.has("country_id")) {
				id = jsonObject.getInt("country_id");
			}
			if (jsonObject.has("name")) {
				name = jsonObject.getString("name");
			}
			if (jsonObject.has("products_count")) {
				count = jsonObject.getInt("products_count");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public FilterCountryModel() {
		this.id = 0;
		this.name = "";
		this.count = 0;
		this.checked = false;
	}
	
	public static final Parcelable.Creator<FilterCountryModel> CREATOR = new Parcelable.Creator<FilterCountryModel>() {
		public FilterCountryModel createFromParcel(Parcel in) {
			return new FilterCountryModel(in); 
		}

		public FilterCountryModel[] newArray(int size) {
			return new FilterCountryModel[size];
		}
	};

	/**
	 * Must read fields in the same order writeToParcel writes them: id, name, count, then checked
	 * as a byte.
	 */
	private FilterCountryModel(Parcel in) {
		id = in.readInt();
		name = in.readString();
		count = in.readInt();
		checked = (in.readByte() != 0);
	}
	
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeInt(count);
		// checked is stored as byte 1 or 0, and the reader treats any non-zero byte as true.
		out.writeByte((byte) (checked ? 1 : 0));
	}
}
