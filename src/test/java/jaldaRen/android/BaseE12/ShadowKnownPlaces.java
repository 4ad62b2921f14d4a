package jaldaRen.android.BaseE12;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The geocoding service for the tests: it knows the addresses of the places the test puts in it. */
@Implements(Geocoder.class)
public class ShadowKnownPlaces {

    static final Map<String, String> places = new LinkedHashMap<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        String line = places.get(latitude + "," + longitude);
        if (line != null) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, line);
            found.add(address);
        }
        return found;
    }
}
