/* Small working replacement for Firebase JobDispatcher's GooglePlayDriver
 * (com.firebase.jobdispatcher, deprecated and not available): no Google Play services scheduler;
 * it only carries the Context the dispatcher starts job services from. */
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * The Context handed to the dispatcher.
 */
public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }
}
