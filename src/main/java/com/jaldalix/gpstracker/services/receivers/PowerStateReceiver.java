package com.jaldalix.gpstracker.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldalix.gpstracker.services.local.AwarenessService;
import com.jaldalix.gpstracker.utils.ServiceState;

/**
 * Keeps movement-driven tracking alive: after a reboot, or when the charger is plugged in or out,
 * it starts AwarenessService again if it is not running. Declared disabled in the manifest;
 * LaunchActivity enables it once the user has reached the app.
 */
public class PowerStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not checked: a reboot and the charger plugged in or out are handled alike.
        if (!ServiceState.isRunning(context, AwarenessService.class)) {
            context.startService(new Intent(context, AwarenessService.class));
        }
    }
}
