package com.jaldalix.gpstracker.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldalix.gpstracker.services.utils.Schedule;

/**
 * After a reboot, starts NotificationService again, which re-arms the 15-minute heartbeat alarm
 * (alarms do not survive a reboot). Declared disabled in the manifest; LaunchActivity enables it
 * once the user has reached the app.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * The action is not checked, so every intent delivered to this receiver starts the service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only from API 26, as on the dashboard, where the heartbeat is started the same way.
        new Schedule().startNotificationService(context);
    }
}
