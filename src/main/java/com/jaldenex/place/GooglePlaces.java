/*
 * Queries the Google Places web service for places near a fixed origin and for one place's
 * details, turning the JSON replies into Place objects. The constructor reads the API key from
 * resources and stores the origin. search builds a nearby-search URL, downloads the whole body and
 * hands the results array to getPlaces, which calls getPlace for each element. getPlace also
 * computes distance and bearing from the stored origin, and getPlaceDetails reuses it for its
 * single result.
 */
package com.jaldenex.place;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.jaldenex.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaces {
	private static final String PLACES_NEARBYSEARCH_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
	private static final String PLACES_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json?";
	
	private String API_KEY;
	private double _latitude;
	private double _longitude;
	private double _radius;
	private String _types;
	/**
	 * Android Location built from the constructor's coordinates; getPlace measures every result
	 * against it.
	 */
	private Location orign;

	public GooglePlaces(Context context, double latitude, double longitude) {
		this.API_KEY = context.getResources().getString(R.string.google_api_key);
		_latitude = latitude;
		_longitude = longitude;
		
		orign = new Location("orign");
		orign.setLatitude(latitude);
		orign.setLongitude(longitude);
	}

	/**
	 * Stores radius and types in fields, then requests nearby places. radius enters the URL as a
	 * double, so 500 appears as radius=500.0. Errors while downloading or parsing are logged, not
	 * thrown, and the list is returned with status and results set only as far as the code got, so
	 * either may be null.
	 */
	public PlacesList search(double radius, String types) throws Exception {
		this._radius = radius;
		this._types = types;
		PlacesList list = new PlacesList();
		try {

			StringBuilder sb_url = new StringBuilder(PLACES_NEARBYSEARCH_URL);
			sb_url.append("location=" + _latitude + "," + _longitude);
			sb_url.append("&radius=" + _radius);
			sb_url.append("&sensor=true");
			sb_url.append("&key=" + API_KEY);

			if (_types != null) {
				sb_url.append("&types=" + _types);
			}

			InputStream iStream = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(sb_url.toString());
				// Creating an http connection to communcate with url
				urlConnection = (HttpURLConnection) url.openConnection();
				// Connecting to url
				urlConnection.connect();
				// Reading data from url
				iStream = urlConnection.getInputStream();

				BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

				StringBuffer sb = new StringBuffer();

				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

				JSONObject jObject = new JSONObject(sb.toString());
				// status is read before results, so a reply with a status but no results array
				// keeps its status while results stay unset.
				list.status = jObject.getString("status");
				list.results = getPlaces(jObject.getJSONArray("results"));
				br.close();

			} catch (Exception e) {
				Log.d("Exception while downloading url", e.toString());
			} finally {
				// Closes the stream and disconnects whether or not parsing succeeded; an
				// IOException from close escapes as the method's Exception.
				if (iStream != null) {
					iStream.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			Log.d("Places Status", "" + list.status);

		} catch (HttpResponseException e) {
			Log.e("Error:", e.getMessage());
			return null;
		}
		return list;
	}
	
	/**
	 * Parses each array element into a Place. An element whose parsing throws JSONException is
	 * printed and skipped, so the list can be shorter than the array.
	 */
	private List<Place> getPlaces(JSONArray jPlaces) {
		int placesCount = jPlaces.length();
		List<Place> placesList = new ArrayList<Place>();
		Place place;
	
		for (int i = 0; i < placesCount; i++) {
			try {
				place = getPlace((JSONObject) jPlaces.get(i));
				placesList.add(place);
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return placesList;
	}
	
	/**
	 * Copies the optional string fields only when present and non-null. geometry.location lat and
	 * lng are required: if they are missing, the exception is printed and the place is returned
	 * without geometry, distance or bearing from this call.
	 */
	private Place getPlace(JSONObject jPlace) {
		Place place = new Place();
		try {
			if (!jPlace.isNull("id")) {
				place.id = jPlace.getString("id");
			}
			if (!jPlace.isNull("name")) {
				place.name = jPlace.getString("name");
			}
			if (!jPlace.isNull("reference")) {
				place.reference = jPlace.getString("reference");
			}
			if (!jPlace.isNull("icon")) {
				place.icon = jPlace.getString("icon");
			}
			if (!jPlace.isNull("vicinity")) {
				place.vicinity = jPlace.getString("vicinity");
			}
			if (!jPlace.isNull("formatted_address")) {
				place.formatted_address = jPlace.getString("formatted_address");
			}
			if (!jPlace.isNull("formatted_phone_number")) {
				place.formatted_phone_number = jPlace.getString("formatted_phone_number");
			}
			
			Place.Geometry geometry = new Place.Geometry();
			Place.Plocation location = new Place.Plocation();
			location.lat = jPlace.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
			location.lng = jPlace.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
			
			geometry.location = location;
			place.geometry = geometry;
			
			// distanceTo gives metres and bearingTo gives degrees east of true north, both from
			// the stored origin; the place id only names the Location's provider.
			Location dest_location = new Location(place.id);
			dest_location.setLatitude(location.lat);
			dest_location.setLongitude(location.lng);
			
			place.distance = orign.distanceTo(dest_location);
			place.bearing = orign.bearingTo(dest_location);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return place;
	}
	
	/**
	 * Builds a details URL from the place reference, downloads it the same way search does, and
	 * parses the single result with getPlace, so its distance and bearing are also measured from
	 * the constructor's origin. Download or parse errors are logged, and pd is returned with
	 * whatever was set.
	 */
	public PlaceDetails getPlaceDetails(String reference) throws Exception {
		try {
			// Preparing the url to be accessed

			StringBuilder sb_url = new StringBuilder(PLACES_DETAILS_URL);
			sb_url.append("&reference=" + reference);
			sb_url.append("&sensor=true");
			sb_url.append("&key=" + API_KEY);

			PlaceDetails pd = new PlaceDetails();

			InputStream iStream = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(sb_url.toString());
				// Creating an http connection to communcate with url
				urlConnection = (HttpURLConnection) url.openConnection();
				// Connecting to url
				urlConnection.connect();
				// Reading data from url
				iStream = urlConnection.getInputStream();

				BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

				StringBuffer sb = new StringBuffer();

				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}

				JSONObject jObject = new JSONObject(sb.toString());
				pd.status = jObject.getString("status");
				pd.result = getPlace(jObject.getJSONObject("result"));
				br.close();

			} catch (Exception e) {
				Log.d("Exception while downloading url", e.toString());
			} finally {
				if (iStream != null) {
					iStream.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return pd;

		} catch (HttpResponseException e) {
			Log.e("Error in Perform Details", e.getMessage());
			throw e;
		}
	}
}
