package com.jaldalix.gpstracker.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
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
     * Runs a full on-demand sync, or, for extras with an "app" key, the on-demand sync of the
     * option that a sync push carries (as DataSync reads it).
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        Log.i(TAG, "Beginning network synchronization");
        Synchronize routine = new Synchronize(getContext());
        // The framework always passes a bundle: the periodic sync an empty one, requestSync its
        // manual and expedited flags. Only an "app" bundle picks an option.
        if (extras != null && extras.containsKey("app")) {
            // Boolean.valueOf gives false for a missing or non-"true" value, so absent
            // "syncdata" never passes this check.
            boolean syncData = Boolean.valueOf(extras.getString("syncdata"));
            String serverId = extras.getString("option");
            if (syncData && serverId != null) {
                try {
                    // Options 5 and 6 name their circle in "circleid"; a bad number is logged
                    // and ignored.
                    String circleId = extras.getString("circleid");
                    routine.onDemand(Integer.parseInt(serverId), TextUtils.isEmpty(circleId) ? 0 : Integer.parseInt(circleId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            // Runs the same on-demand branch as a server id of 0 in DataSync.
            routine.onDemand(0);
        }

        Log.i(TAG, "Network synchronization complete");
    }

}
