/* Stand-in for the Places SDK's Autocomplete (com.google.android.libraries.places.widget): builds the
 * Intent that opens the place search screen and reads the Place or error Status from its result. */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * The result Intent carries the Place as plain extras (LatLng is not Parcelable in the maps
 * stand-in) and the Status, which is Parcelable, as is.
 */
public final class Autocomplete {

    static final String EXTRA_NAME = "places/name";
    static final String EXTRA_ADDRESS = "places/address";
    static final String EXTRA_LATITUDE = "places/latitude";
    static final String EXTRA_LONGITUDE = "places/longitude";
    static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    /** Puts a Place into a result Intent so that getPlaceFromIntent reads it back. */
    static void putPlace(Intent intent, Place place) {
        intent.putExtra(EXTRA_NAME, place.getName());
        intent.putExtra(EXTRA_ADDRESS, place.getAddress());
        intent.putExtra(EXTRA_LATITUDE, place.getLatLng().latitude);
        intent.putExtra(EXTRA_LONGITUDE, place.getLatLng().longitude);
    }

    /**
     * Opens AutocompleteActivity. The mode, fields and country are accepted but not used: the
     * screen is always full screen, fills every field, and Geocoder cannot limit a search to a
     * country.
     */
    public static class IntentBuilder {

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setCountry(String country) {
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
