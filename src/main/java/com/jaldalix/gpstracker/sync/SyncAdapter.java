package com.jaldalix.gpstracker.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.jaldalix.gpstracker.helpers.Synchronize;

/**
 * Handle synchronization data from cloud server
 */
class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Tag for log output
     */
    public static final String TAG = "LocLite";

    /**
     * ContentResolver
     */
    private final ContentResolver mContentResolver;

    /**
     * Constructor with auto-initialization flag
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        mContentResolver = context.getContentResolver();
    }


    /**
     * Constructor that also accepts parallelism as an argument
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        mContentResolver = context.getContentResolver();
    }

    /**
     * Runs a routine on-demand sync when no extras are given; extras with an "app" key are only validated.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        Log.i(TAG, "Beginning network synchronization");
        // A null extras bundle is the only path that runs a sync here; any non-null bundle, even
        // an empty one, skips the routine sync.
        if (extras != null) {
            if (extras.containsKey("app")) {
                // Boolean.valueOf gives false for a missing or non-"true" value, so absent
                // "syncdata" never passes this check.
                boolean SyncData = Boolean.valueOf(extras.getString("syncdata"));
                String serverId = extras.getString("option");
                if (SyncData && serverId != null) {
                    try {
                        // The parsed value is discarded; this step only checks that "option" is
                        // numeric, and a bad value is logged and ignored.
                        Integer.parseInt(serverId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            // Runs the same on-demand branch as a server id of 0 in DataSync.
            Synchronize routine = new Synchronize(getContext());
            routine.onDemand(0);
        }

        Log.i(TAG, "Network synchronization complete");
    }

}
