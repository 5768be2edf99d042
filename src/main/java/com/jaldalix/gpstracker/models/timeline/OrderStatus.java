/*
 * Lists the three order status values: trip, geofence and random.
 */
package com.jaldalix.gpstracker.models.timeline;

public enum OrderStatus {
    TRIP, GEOFENCE, RANDOM,
}
