/* Stand-in for Google Play services' Awareness FenceClient (com.google.android.gms.awareness):
 * registers and removes fences, each with the PendingIntent that hears about its state changes.
 *
 * Nothing on the device evaluates fences, so a state change only arrives when a run or test calls
 *     FenceClient.deliver(context, "awarenessFence", FenceState.FALSE);
 * which sends the fence's PendingIntent with an Intent that FenceState.extract reads (key and
 * state). */
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the registered fences process-wide (fence key -> PendingIntent), as Google Play services
 * keeps them device-wide, so a fence added by one client can be removed by another. The fence
 * condition itself is not kept: whoever calls deliver decides the state.
 */
public class FenceClient {

    private static final String TAG = "LocLite";

    private static final Map<String, PendingIntent> sFences = new HashMap<String, PendingIntent>();

    FenceClient(Context context) {
    }

    /** Removals are applied before additions, so one request can replace a fence. */
    public Task<Void> updateFences(FenceUpdateRequest request) {
        for (String key : request.getRemovedKeys()) {
            sFences.remove(key);
        }
        sFences.putAll(request.getAddedFences());
        // The Task comes back already complete; Google's completes only after Play services has
        // applied the request.
        return Tasks.forResult(null);
    }

    /**
     * Sends the fence's PendingIntent with the new state (FenceState.TRUE, FALSE or UNKNOWN).
     * Returns false when no fence has that key or its PendingIntent was cancelled.
     */
    public static boolean deliver(Context context, String fenceKey, int state) {
        PendingIntent pendingIntent = sFences.get(fenceKey);
        if (pendingIntent == null) {
            Log.w(TAG, "No fence registered with key " + fenceKey);
            return false;
        }
        Intent fillIn = new Intent();
        FenceState.putInto(fillIn, fenceKey, state);
        try {
            pendingIntent.send(context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "Fence PendingIntent cancelled for key " + fenceKey);
            sFences.remove(fenceKey);
            return false;
        }
    }
}
