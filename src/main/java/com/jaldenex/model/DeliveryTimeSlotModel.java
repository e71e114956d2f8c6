package com.jaldenex.model;

import java.io.Serializable;

import org.json.JSONArray;

public class DeliveryTimeSlotModel implements Serializable {
	private static final long serialVersionUID = 5823955630558099299L;
	public String zone_id;
	public JSONArray dayAndTimeJsonArrays[] = new JSONArray[3];
}
