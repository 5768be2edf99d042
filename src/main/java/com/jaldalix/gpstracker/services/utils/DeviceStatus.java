package com.jaldalix.gpstracker.services.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.jaldalix.gpstracker.models.DeviceStateEntity;

public class DeviceStatus {
    private Context context;

    public DeviceStatus(Context context) {
        this.context = context;
    }

    public DeviceStateEntity GetStatus()
    {
        // Getting Battery [percentage, status]
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent at once. No receiver stays registered, so nothing needs unregistering.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // Percentage is level times 100 over scale, computed as a float so a scale other than 100
        // still maps to 0 to 100. For example, level 45 of scale 50 gives 90.0.
        float level = (float) (batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Are you charging / charged?
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging, so a device left on the charger after reaching 100
        // still reports 1.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Check is Screen ON
        boolean isScreenOn = false;
        // If there is no power service, the screen is reported as off.
        if (powerManager != null) {
            isScreenOn = powerManager.isInteractive();
        }

        // Check is Wifi Connected
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connManager != null) {
            // This checks only the Wi-Fi network, not whichever network is active, so mobile data
            // alone leaves isConnected false.
            NetworkInfo activeNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isConnected = activeNetwork.isConnected();
        }

        // The percentage is rounded to the nearest whole number, so 89.5 becomes 90.
        return new DeviceStateEntity(isCharging, Math.round(level), isConnected, isScreenOn);
    }

    /**
     * Returns the same rounded battery percentage as GetStatus, without querying the power or
     * connectivity services.
     */
    public int GetBatteryStatus()
    {
        // Getting Battery [percentage, status]
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        float level = (float) (batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return Math.round(level);
    }
}
