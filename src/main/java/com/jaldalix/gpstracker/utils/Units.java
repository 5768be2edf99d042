package com.jaldalix.gpstracker.utils;

/**
 * Length units of the place radius, each with its size in metres.
 */
public enum Units {
    METRE(1),
    KILOMETRE(1000),
    /**
     * The international mile, exactly 1609.344 metres.
     */
    MILE(1609.344);

    final double metres;

    Units(double metres) {
        this.metres = metres;
    }
}
