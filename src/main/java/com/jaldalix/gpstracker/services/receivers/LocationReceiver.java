package com.jaldalix.gpstracker.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.jaldalix.gpstracker.services.local.DispatcherService;
import com.google.android.gms.location.LocationResult;

/**
 * Receives the fused location updates that LocationService requests with a PendingIntent and
 * hands the newest fix to DispatcherService, which filters, stores and sends it.
 */
public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only an intent sent by the fused provider carries a result.
        if (!LocationResult.hasResult(intent)) {
            return;
        }
        // One result can batch several fixes; only the newest is dispatched and the older ones are
        // dropped.
        Location location = LocationResult.extractResult(intent).getLastLocation();
        // The device code tells the server which schedule produced the fix: "D" for the driving
        // schedule (DRIVE_RECEIVED), "L" for the idle one (LOCATION_RECEIVED).
        String deviceCode = "com.jaldalix.gpstracker.DRIVE_RECEIVED".equals(intent.getAction()) ? "D" : "L";
        // A new DispatcherService for each broadcast; nothing is kept between fixes.
        new DispatcherService(context).dispatchLocation(location, deviceCode);
    }
}
