package com.jaldalix.gpstracker.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells whether one of the app's services is running, so it is not started a second time.
 */
public class ServiceState {

    /**
     * True when serviceClass is among the running services. Since Android 8 the system lists only
     * the caller's own services, which is all this is asked about.
     */
    public static boolean isRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the length of the list, so no running service is cut
        // off.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compared by fully qualified class name, as the list holds ComponentNames and not
            // classes.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
