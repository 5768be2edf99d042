package com.jaldalix.gpstracker.services.local;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.jaldalix.gpstracker.services.utils.Locator;

/**
 * A job service that runs one locate pass (Locator.executeSingle) each time its job starts.
 */
public class LifelineService extends JobService {
    private static final String TAG = "LocLite";

    @Override
    public boolean onStartJob(JobParameters args) {
        // The job scheduler binds the service and calls only this, never onStartCommand. The fix
        // and its upload finish in callbacks that need no job kept open, so the job ends here.
        Locator locator = new Locator(this);
        locator.executeSingle(this);
        return false;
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
}
