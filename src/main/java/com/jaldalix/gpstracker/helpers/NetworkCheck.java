/*
 * Reports whether the device has an active network that is both available and connected; it
 * returns false if the connectivity service or active network info is missing.
 */
package com.jaldalix.gpstracker.helpers;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkCheck {
    public static boolean internetActive(Context context) {
        boolean isAvailable = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null && conManager.getActiveNetworkInfo() != null
                                && conManager.getActiveNetworkInfo().isAvailable()
                                && conManager.getActiveNetworkInfo().isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }
}
