/*
 * Builds PartyEvents from JSON and checks how they read their GPS point and report distances. The
 * "gps" field is a GeoJSON point string with longitude before latitude. A missing point or price
 * gives null rather than a default.
 */
package com.garlenix.android.garlenix.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartyEventTest {

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void readsItsLocationFromAGeoJsonPointAndRoundsTheDistanceToKilometres() throws Exception {
        // GeoJSON puts longitude first: 2.18 is the longitude and 41.38 is the latitude.
        PartyEvent event = new PartyEvent(new JSONObject()
                .put("event_name", "Harbour Rave")
                .put("gps", "{\"type\":\"Point\",\"coordinates\":[2.18,41.38]}"));

        assertEquals(41.38, event.getEventLocation().latitude, 1e-9);
        assertEquals(2.18, event.getEventLocation().longitude, 1e-9);
        // 0.0140 degrees of latitude are about 1.55 km, 0.0130 about 1.44 km.
        assertEquals(Integer.valueOf(2), event.getDistanceToEvent(at(41.3940, 2.18)));
        // The distance is rounded to the nearest kilometre, not truncated: the farther point
        // rounds up to 2 and the nearer one down to 1.
        assertEquals(Integer.valueOf(1), event.getDistanceToEvent(at(41.3930, 2.18)));
        // A null device location gives a null distance.
        assertNull(event.getDistanceToEvent((Location) null));
    }

    @Test
    public void withoutAGpsPointOrAPriceItHasNoDistanceOrPrice() throws Exception {
        PartyEvent event = new PartyEvent(new JSONObject().put("event_name", "Somewhere"));

        assertNull(event.getEventLocation());
        // Without its own location, the event gives no distance even when the device location is
        // known.
        assertNull(event.getDistanceToEvent(at(41.38, 2.18)));
        assertNull(event.getPriceInEuros());
    }
}
