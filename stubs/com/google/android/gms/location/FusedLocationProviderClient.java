/* Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location):
 * last location and location updates, handed on to the device's android.location.LocationManager
 * (which Robolectric's ShadowLocationManager can feed). */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers one LocationManager listener per LocationCallback or PendingIntent. The registrations
 * are kept process-wide, like Google Play services keeps them device-wide, so a callback can be
 * removed through another client instance than the one that added it.
 */
public class FusedLocationProviderClient {

    private static final String TAG = "LocLite";

    private static final Map<LocationCallback, LocationListener> sCallbackListeners =
            new HashMap<LocationCallback, LocationListener>();
    private static final Map<PendingIntent, LocationListener> sIntentListeners =
            new HashMap<PendingIntent, LocationListener>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest fix the device has cached, asked of GPS first, then network, then the fused
     * provider; a null result means no provider has one, as with the real client.
     */
    public Task<Location> getLastLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER);
        }
        return Tasks.forResult(location);
    }

    /**
     * Delivers each fix as a LocationResult to the callback. A null looper means the calling
     * thread's looper, which LocationManager already does for a null looper.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeListener(sCallbackListeners.remove(callback));
        LocationListener listener = new UpdateListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix arrives alone in its own result, where Google's client may batch
                // several fixes into one.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        sCallbackListeners.put(callback, listener);
        // LocationManager throws IllegalArgumentException when the device lacks the chosen
        // provider; Google's client picks no provider and has no such failure.
        locationManager.requestLocationUpdates(providerFor(locationManager, request),
                request.interval, request.smallestDisplacement, listener, looper);
        return Tasks.forResult(null);
    }

    /**
     * Sends the PendingIntent with an Intent carrying the LocationResult, so a receiver can use
     * LocationResult.hasResult/extractResult. A cancelled PendingIntent ends its updates.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        removeListener(sIntentListeners.remove(pendingIntent));
        LocationListener listener = new UpdateListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                LocationResult.create(Collections.singletonList(location)).putInto(fillIn);
                try {
                    pendingIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "Location PendingIntent cancelled, removing its updates");
                    removeLocationUpdates(pendingIntent);
                }
            }
        };
        sIntentListeners.put(pendingIntent, listener);
        locationManager.requestLocationUpdates(providerFor(locationManager, request),
                request.interval, request.smallestDisplacement, listener, Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(sCallbackListeners.remove(callback));
        return Tasks.forResult(null);
    }

    /** A PendingIntent that was never registered (LocationService passes null at first) is a no-op. */
    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        removeListener(sIntentListeners.remove(pendingIntent));
        return Tasks.forResult(null);
    }

    private void removeListener(LocationListener listener) {
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * High accuracy means GPS; anything else uses the network provider, or GPS on a device that
     * has no network provider. Shared with SettingsClient so the settings check looks at the same
     * provider the updates would use.
     */
    static String providerFor(LocationManager locationManager, LocationRequest request) {
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                || locationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null) {
            return LocationManager.GPS_PROVIDER;
        }
        return LocationManager.NETWORK_PROVIDER;
    }

    /**
     * Before API 30 LocationListener's other methods are abstract, so they are given empty bodies
     * here once.
     */
    private abstract static class UpdateListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
