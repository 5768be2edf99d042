/* Stand-in for the Google Maps Android SDK's UiSettings (com.google.android.gms.maps): the map's
 * on-screen controls, of which the app only switches off the map toolbar. */
package com.google.android.gms.maps;

/**
 * Remembers whether the map toolbar is enabled (on by default, as on the real map).
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
