/*
 * Broadcast receiver that, on each broadcast, runs SyncLocation.syncOffline on the receiving
 * thread only when Network reports the network available, and logs the receipt either way.
 */
package com.jaldalix.gpstracker.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldalix.gpstracker.sync.SyncLocation;
import com.jaldalix.gpstracker.utils.Network;

public class NetworkStateReceiver extends BroadcastReceiver {
    private String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Network network = new Network(context);
        if (network.isAvailable()) {
            new SyncLocation().syncOffline(context);
        }
        Log.d(TAG, "Broadcast received");
    }
}
