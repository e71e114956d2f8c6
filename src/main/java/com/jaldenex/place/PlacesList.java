package com.jaldenex.place;

import java.util.List;

/**
 * The answer of a nearby search: the service's status and the places found.
 */
public class PlacesList {

	public String status;
	public List<Place> results;
}
