/*
 * Answers the app's Geocoder calls under Robolectric from the stub server's current orders. Each
 * order adds its pickup and its drop place, built as a UK-locale Address with one address line and
 * coordinates. Both lookups rebuild that list from StubServer.state() on every call, so a test's
 * changes to the orders show up at once.
 */
package android.deliveryboy.com;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServer;

/**
 * The device's geocoder (enabled in robolectric.properties): the places of the server's orders by
 * their coordinates or address; it knows no address at any other point.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        // A match needs exactly the doubles parsed from the order's strings. The first match is
        // returned, so the result holds at most one address, and a point on no order gets an empty
        // list.
        for (Address place : places()) {
            if (place.getLatitude() == lat && place.getLongitude() == lng) {
                return List.of(place);
            }
        }
        return List.of();
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address place : places()) {
            // The name must equal the whole first address line, case included. Places with the
            // same line are all returned.
            if (place.getAddressLine(0).equals(name)) {
                found.add(place);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<Address> places() {
        List<Address> places = new ArrayList<>();
        // The casts are unchecked: "orders" must be a list of maps, and each end a map of strings.
        // A missing or non-numeric coordinate throws here.
        for (Map<String, Object> order : (List<Map<String, Object>>) StubServer.state().get("orders")) {
            for (String end : new String[] {"pickupFromDetail", "dropToDetail"}) {
                Map<?, ?> place = (Map<?, ?>) order.get(end);
                places.add(address(Double.parseDouble((String) place.get("latitude")),
                        Double.parseDouble((String) place.get("longitude")), (String) place.get("address")));
            }
        }
        return places;
    }

    private static Address address(double lat, double lng, String line) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }
}
