/* Stand-in for the Google Maps Android SDK's Polyline (com.google.android.gms.maps.model): a line
 * held in memory by the stand-in GoogleMap; nothing is drawn. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A copy of its PolylineOptions' points, width and colour, so later changes to the options (the
 * replay reuses one) do not alter a line already added.
 */
public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
