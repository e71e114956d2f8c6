/*
 * Serializable delivery time slots for one zone. Custom serialization stores the three JSON arrays
 * as their text form and rebuilds them when the object is read.
 */
package com.jaldenex.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class DeliveryTimeSlotModel implements Serializable {
	private static final long serialVersionUID = 5823955630558099299L;
	public String zone_id;
	// JSONArray is not Serializable, so the arrays are written as their JSON text.
	public transient JSONArray dayAndTimeJsonArrays[] = new JSONArray[3];

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		for (JSONArray array : dayAndTimeJsonArrays) {
			// Writes one entry per slot, nulls included, so readObject can read exactly three back
			// in the same order.
			out.writeObject(array == null ? null : array.toString());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		dayAndTimeJsonArrays = new JSONArray[3];
		try {
			for (int i = 0; i < dayAndTimeJsonArrays.length; i++) {
				String text = (String) in.readObject();
				dayAndTimeJsonArrays[i] = text == null ? null : new JSONArray(text);
			}
		} catch (JSONException e) {
			// Malformed JSON text surfaces as a serialization error instead of a JSONException.
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
