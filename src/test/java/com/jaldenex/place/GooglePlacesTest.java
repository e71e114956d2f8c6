/*
 * Runs GooglePlaces searches from one fixed point and checks what comes back: which places fall
 * inside the radius and in what order, each result's distance and bearing, details fetched by a
 * result's reference, a search with nothing found, and two types in one search.
 */
package com.jaldenex.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePlacesTest {

	/** Around King and Yonge in Toronto. */
	private final GooglePlaces places = new GooglePlaces(RuntimeEnvironment.getApplication(), 43.6487, -79.3780);

	@Test
	public void nearbySearchThenDetails() throws Exception {
		// Arguments are the radius and the place type.
		PlacesList stores = places.search(1000, "store");
		assertEquals("OK", stores.status);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < stores.results.size(); i++) {
			names.append(stores.results.get(i).name).append(", ");
			// Each result's distance is at least the previous one's, so results come nearest
			// first.
			assertTrue(i == 0 || stores.results.get(i - 1).distance <= stores.results.get(i).distance);
		}
		// Nearest first, within the radius: the bakery up Yonge Street and the grocer by the lake are too far.
		assertEquals("Green Market, Cellar Wines, Corner Bakery, Hardware House, ", names.toString());
		// Index 2 is Corner Bakery in the order asserted above.
		Place bakery = stores.results.get(2);
		assertEquals(43.6525, bakery.geometry.location.lat, 1e-9);
		// Distance and bearing are worked out from the search point; a bearing strictly between 0
		// and 90 is the range asserted for the bakery's position.
		assertTrue(bakery.distance > 400 && bakery.distance < 600 && bakery.bearing > 0 && bakery.bearing < 90);

		PlacesList bakeries = places.search(1000, "bakery");
		assertEquals(1, bakeries.results.size());
		// Details are fetched by the reference a search result carries.
		PlaceDetails details = places.getPlaceDetails(bakeries.results.get(0).reference);
		assertEquals("OK", details.status);
		assertEquals("Corner Bakery", details.result.name);
		assertEquals("88 Queen St E, Toronto, ON M5C 1S6, Canada", details.result.formatted_address);
		assertEquals("(416) 555-0102", details.result.formatted_phone_number);

		// At radius 100 no hardware store is near enough, which is reported as the status
		// ZERO_RESULTS.
		assertEquals("ZERO_RESULTS", places.search(100, "hardware_store").status);
	}

	@Test
	public void searchOfTwoTypesJoinedByABar() throws Exception {
		// Either type matches, and the results are still ordered by distance: Cellar Wines, then
		// Corner Bakery.
		PlacesList found = places.search(1000, "bakery|liquor_store");
		assertEquals("OK", found.status);
		assertEquals(2, found.results.size());
		assertEquals("Cellar Wines", found.results.get(0).name);
		assertEquals("Corner Bakery", found.results.get(1).name);
	}
}
