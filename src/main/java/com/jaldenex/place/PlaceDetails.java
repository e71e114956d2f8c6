package com.jaldenex.place;

/**
 * The answer of a place details request: the service's status and the place.
 */
public class PlaceDetails {

	public String status;
	public Place result;
}
