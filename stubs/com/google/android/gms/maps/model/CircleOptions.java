/* Stand-in for the Google Maps Android SDK's CircleOptions (com.google.android.gms.maps.model): the
 * settings GoogleMap.addCircle builds a Circle from. */
package com.google.android.gms.maps.model;

/**
 * Chained setters that only store their values; the radius is in metres.
 */
public final class CircleOptions {

    private LatLng center;
    private double radius;
    /**
     * These default to 0 here; the real options default to width 10 and a black stroke.
     */
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;
    private boolean clickable;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isClickable() {
        return clickable;
    }
}
