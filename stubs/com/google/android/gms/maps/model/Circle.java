/* Stand-in for the Google Maps Android SDK's Circle (com.google.android.gms.maps.model): a circle
 * held in memory by the stand-in GoogleMap; nothing is drawn. */
package com.google.android.gms.maps.model;

/**
 * Keeps the values from its CircleOptions; the centre and radius can be changed afterwards, as the
 * place screens do while the user pans or drags the radius bar.
 */
public final class Circle {

    private final CircleOptions options;
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options) {
        this.options = options;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public boolean isClickable() {
        return options.isClickable();
    }
}
