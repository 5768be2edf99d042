package com.jaldalix.gpstracker.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jaldalix.gpstracker.services.receivers.ChannelReceiver;

/**
 * These services are invoked by the OS to synchronize. Specifically, the onBind method will return the SyncAdapter binder
 */
public class SyncService extends Service {

    /**
     * Storing the tag for log output
     */
    private static final String TAG = "LocLite";

    /**
     * SyncAdapter object
     */
    private static SyncAdapter sSyncAdapter = null;


    /**
     * Use synchronous objects when creating a SyncAdapter
     */
    private static final Object sSyncAdapterLock = new Object();


    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Sync Service created");

        // Every service creation broadcasts the start event before the adapter is ready.
        Intent intent = new Intent(this, ChannelReceiver.class);
        intent.setAction("com.jaldalix.gpstracker.EVENT_START");
        sendBroadcast(intent);

        // The adapter is static and built once per process; the lock keeps concurrent creations
        // from building two.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }


    /**
     * Logs that the service is being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Sync Service destroyed");
    }


    /**
     * Return an object that will allow users to synchronize
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the service lifecycle ensures before onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
