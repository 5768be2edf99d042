package com.jaldalix.gpstracker.services.local;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.jaldalix.gpstracker.services.utils.Locator;

/**
 * A job service whose onStartJob does no work; its locate work runs in onStartCommand.
 */
public class LifelineService extends JobService {
    private static final String TAG = "LocLite";

    @Override
    public boolean onStartJob(JobParameters args) {
        // Returning true keeps the job open, and nothing here ever calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters args) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Locator locator = new Locator(this);
        locator.executeSingle(this);
        // The service is not restarted by the system if it is killed.
        return START_NOT_STICKY;
    }
}
