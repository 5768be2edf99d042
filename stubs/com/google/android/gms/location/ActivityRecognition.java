/* Stand-in for Google Play services' ActivityRecognition (com.google.android.gms.location): the
 * entry point that hands out the activity recognition client. */
package com.google.android.gms.location;

import android.content.Context;

/**
 * Hands out an ActivityRecognitionClient; see that class for how transitions are delivered.
 */
public class ActivityRecognition {

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient(context);
    }
}
