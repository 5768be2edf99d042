/*
 * Maps a place type string to a marker drawable: home, work, store, gym and school get their own
 * icons, and any other type gets the generic map point.
 */
package com.jaldalix.gpstracker.helpers;

import com.jaldalix.gpstracker.R;

public class PlaceHelper {

    public int GetIcon(String type) {
        int iconResId = R.drawable.ic_map_point;
        // A null type throws NullPointerException, since switching on a String calls its hashCode.
        switch (type) {
            case "home":
                iconResId = R.drawable.ic_home;
                break;

            case "work":
                iconResId = R.drawable.ic_briefcase;
                break;

            case "store":
                iconResId = R.drawable.ic_supermarket;
                break;

            case "gym":
                iconResId = R.drawable.ic_exercise;
                break;

            case "school":
                iconResId = R.drawable.ic_school;
                break;
        }
        return iconResId;
    }
}
