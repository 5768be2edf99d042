/* Stand-in for the Google Maps Android SDK's OnMapReadyCallback (com.google.android.gms.maps): how
 * SupportMapFragment and MapView hand over their GoogleMap. */
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready; called on the main thread.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
