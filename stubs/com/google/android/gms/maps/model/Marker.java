/* Stand-in for the Google Maps Android SDK's Marker (com.google.android.gms.maps.model): a marker
 * held in memory by the stand-in GoogleMap; nothing is drawn. */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * Keeps the values from its MarkerOptions plus a movable position and a tag. showInfoWindow asks
 * the map's InfoWindowAdapter for a view and keeps it, so a test can read what would be shown.
 */
public final class Marker {

    private final GoogleMap map;
    private final MarkerOptions options;
    private LatLng position;
    private Object tag;
    private View infoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /**
     * Like the real map: the adapter's getInfoWindow is used, and getInfoContents only when that
     * returns null. Without an adapter the default window is not modelled and the view stays null.
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindow = null;
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) infoWindow = adapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    /** The view the adapter gave at the last showInfoWindow, or null when hidden. */
    public View getInfoWindowView() {
        return infoWindow;
    }
}
