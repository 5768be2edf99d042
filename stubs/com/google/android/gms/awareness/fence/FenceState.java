/* Stand-in for Google Play services' Awareness FenceState (com.google.android.gms.awareness.fence):
 * the state of a fence, read from the Intent its PendingIntent was sent with. */
package com.google.android.gms.awareness.fence;

import android.content.Intent;

/**
 * The key and state travel as plain Intent extras; FenceClient.deliver puts them there. An Intent
 * without them (a service started some other way) gives a null key and UNKNOWN, so a caller
 * comparing the key takes its "other key" branch instead of failing.
 */
public class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    private static final String EXTRA_KEY = "com.google.android.contextmanager.fence.EXTRA_FENCE_KEY";
    private static final String EXTRA_STATE = "com.google.android.contextmanager.fence.EXTRA_FENCE_STATE";

    private final String fenceKey;
    private final int currentState;

    private FenceState(String fenceKey, int currentState) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_KEY), intent.getIntExtra(EXTRA_STATE, UNKNOWN));
    }

    /** Used by FenceClient.deliver to build the Intent that extract reads. */
    public static void putInto(Intent intent, String fenceKey, int state) {
        intent.putExtra(EXTRA_KEY, fenceKey);
        intent.putExtra(EXTRA_STATE, state);
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public String toString() {
        return "FenceState [key=" + fenceKey + ", state=" + currentState + "]";
    }
}
