package com.jaldalix.gpstracker.utils;

/**
 * Unit conversion for the place screens, which keep the radius in metres and show it in
 * kilometres or miles.
 */
public class Measurement {

    /**
     * The length value given in unit from, expressed in unit to.
     */
    public static double convertLength(double value, Units from, Units to) {
        // Goes through metres: 5 km in miles is 5 × 1000 / 1609.344 ≈ 3.107.
        return value * from.metres / to.metres;
    }
}
