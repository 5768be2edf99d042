/*
 * Schedules LocationService through FirebaseJobDispatcher under a fixed tag, passing the device
 * code as the "deviceCode" extra in the job's bundle.
 */
package com.jaldalix.gpstracker.helpers;

import android.content.Context;
import android.os.Bundle;

import com.jaldalix.gpstracker.sync.firebase.LocationService;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

public class LocationHelper {
    public void scheduleJob(Context context, String deviceCode) {
        //Ensure job scheduled
        Bundle extras = new Bundle();
        extras.putString("deviceCode", deviceCode);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // No trigger or constraints are set, so the job runs with the builder's defaults.
        Job myJob = dispatcher.newJobBuilder().setService(LocationService.class)
                .setTag("firebase-location-sync")
                .setExtras(extras)
                .build();
        dispatcher.schedule(myJob);
    }
}
