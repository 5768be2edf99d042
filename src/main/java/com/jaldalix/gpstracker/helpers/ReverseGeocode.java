package com.jaldalix.gpstracker.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a map position with the platform Geocoder. The lookups are synchronous
 * because the callers set the text straight away; with no result they give an empty string.
 */
public class ReverseGeocode {
    private Context context;

    public ReverseGeocode(Context context) {
        this.context = context;
    }

    /**
     * A short address for labels and list rows: street and town where known.
     */
    public String Address(LatLng latLng) {
        Address address = lookup(latLng);
        if (address == null)
            return "";
        String street = address.getThoroughfare();
        String town = address.getLocality();
        if (street != null && town != null)
            return street + ", " + town;
        if (street != null)
            return street;
        if (town != null)
            return town;
        // When the result has neither a street nor a town, all of its address lines are used
        // instead.
        return AddressLong(address);
    }

    /**
     * The full address, all its lines joined, as sent with a check-in.
     */
    public String AddressLong(LatLng latLng) {
        Address address = lookup(latLng);
        if (address == null)
            return "";
        return AddressLong(address);
    }

    private String AddressLong(Address address) {
        StringBuilder text = new StringBuilder();
        // The bound is inclusive. getMaxAddressLineIndex is -1 when there are no lines, so the
        // loop does not run and the result is "".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0)
                text.append(", ");
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }

    /**
     * The first match, or null when there is none, the Geocoder has no service (IOException) or
     * the position is out of range.
     */
    private Address lookup(LatLng latLng) {
        // Addresses come back in the device's current language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Only one result is asked for. The call may use the network and blocks the calling
            // thread until it answers.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
