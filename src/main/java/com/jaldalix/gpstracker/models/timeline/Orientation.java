/*
 * Lists the two orientation values, vertical and horizontal.
 */
package com.jaldalix.gpstracker.models.timeline;

public enum Orientation {
    VERTICAL, HORIZONTAL,
}
