package com.jaldenex.place;

/**
 * One place from the Places web service, with its distance and bearing from the search origin.
 */
public class Place {

	public String id;
	public String name;
	public String reference;
	public String icon;
	public String vicinity;
	public String formatted_address;
	public String formatted_phone_number;
	public Geometry geometry;
	public float distance;
	public float bearing;

	public static class Geometry {
		public Plocation location;
	}

	public static class Plocation {
		public double lat;
		public double lng;
	}
}
