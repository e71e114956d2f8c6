/*
 * Manufacturer filter entry holding an id, a name, a product count and a checked flag. It is
 * filled from JSON and passed as a Parcelable, in the same layout as the country filter.
 */
package com.jaldenex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FilterManufacturerModel implements android.os.Parcelable{

	public int id = 0;
	public String name = "";
	public int count = 0;
	public boolean checked = false;
	
	/**
	 * Maps manufacturer_id to id and products_count to count; keys that are absent keep their
	 * defaults, and checked is left untouched.
	 */
	public void parse(JSONObject jsonObject) {
		try {
			if (jsonObject.has("manufacturer_id")) {
				id = jsonObject.getInt("manufacturer_id");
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
	
	public FilterManufacturerModel() {
		this.id = 0;
		this.name = "";
		this.count = 0;
		this.checked = false;
	}
	
	public static final Parcelable.Creator<FilterManufacturerModel> CREATOR = new Parcelable.Creator<FilterManufacturerModel>() {
		public FilterManufacturerModel createFromParcel(Parcel in) {
			return new FilterManufacturerModel(in); 
		}

		public FilterManufacturerModel[] newArray(int size) {
			return new FilterManufacturerModel[size];
		}
	};

	/**
	 * The order of reads must match writeToParcel exactly; any mismatch shifts every later field.
	 */
	private FilterManufacturerModel(Parcel in) {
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
		// The boolean travels as a byte: 1 for checked and 0 otherwise, decoded as non-zero
		// meaning true.
		out.writeByte((byte) (checked ? 1 : 0));
	}
}
