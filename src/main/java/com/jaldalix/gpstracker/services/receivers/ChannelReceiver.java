package com.jaldalix.gpstracker.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldalix.gpstracker.services.local.AwarenessService;
import com.jaldalix.gpstracker.services.local.LocationService;
import com.jaldalix.gpstracker.services.local.TransitionService;
import com.jaldalix.gpstracker.sync.SyncUtils;
import com.jaldalix.gpstracker.utils.ServiceState;

/**
 * Starts the background channels on the app's own explicit broadcasts: CHANNEL_START after the
 * launch screen, EVENT_START from the sync service and the awareness crash handler, and the
 * LOCATION_START / EVENT_TRANSITION restart alarms that LocationService and TransitionService arm
 * before API 26.
 */
public class ChannelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left of each equals, so a null action matches nothing and the
        // broadcast is ignored.
        String action = intent.getAction();
        if ("com.jaldalix.gpstracker.CHANNEL_START".equals(action)) {
            // The launch screen has just started AwarenessService itself; this adds the sync
            // account (whose sync service sends EVENT_START) and the activity transition updates.
            SyncUtils.CreateSyncAccount(context);
            context.startService(new Intent(context, TransitionService.class));
        } else if ("com.jaldalix.gpstracker.EVENT_START".equals(action)) {
            // Starting a running service would only call its onStartCommand, which adds nothing;
            // the check skips even that.
            if (!ServiceState.isRunning(context, AwarenessService.class)) {
                context.startService(new Intent(context, AwarenessService.class));
            }
        } else if ("com.jaldalix.gpstracker.LOCATION_START".equals(action)) {
            // Sent only below API 26, so a plain start is allowed. Without fence extras
            // LocationService takes its idle schedule until the fence changes.
            context.startService(new Intent(context, LocationService.class));
        } else if ("com.jaldalix.gpstracker.EVENT_TRANSITION".equals(action)) {
            // Any other action falls through with no effect.
            context.startService(new Intent(context, TransitionService.class));
        }
    }
}
