/* Stand-in for the Places SDK's Places (com.google.android.libraries.places.api): the once-per-process
 * setup with an API key. */
package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Only remembers that it was set up; the stand-in's autocomplete uses the device Geocoder and needs
 * no key.
 */
public final class Places {

    private static boolean sInitialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
