/* Stand-in for Google Play services' Awareness API entry point (com.google.android.gms.awareness):
 * hands out the fence and snapshot clients. */
package com.google.android.gms.awareness;

import android.content.Context;

/**
 * Hands out clients that need no Google host; see FenceClient and SnapshotClient.
 */
public class Awareness {

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient(context);
    }

    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient(context);
    }
}
