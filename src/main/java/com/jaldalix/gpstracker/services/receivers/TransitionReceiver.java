package com.jaldalix.gpstracker.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jaldalix.gpstracker.data.TransitionData;
import com.jaldalix.gpstracker.models.TransitionModel;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

/**
 * Stores the activity transitions that TransitionService registered for (TRANSITION_RECEIVED) in
 * the transition table, where every locate path reads the most recent activity.
 */
public class TransitionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ActivityTransitionResult.hasResult(intent)) {
            return;
        }
        ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
        TransitionData transitionData = new TransitionData(context);
        // One broadcast can carry several events; each becomes its own row, in the order received.
        for (ActivityTransitionEvent event : result.getTransitionEvents()) {
            // Events carry elapsed realtime in nanoseconds; the table keeps wall clock
            // milliseconds, which the readers and deleteDayOld compare with currentTimeMillis.
            long ageMillis = SystemClock.elapsedRealtime() - event.getElapsedRealTimeNanos() / 1000000L;
            long eventTime = System.currentTimeMillis() - ageMillis;
            transitionData.addActivity(new TransitionModel(event.getActivityType(), event.getTransitionType(), eventTime));
        }
    }
}
