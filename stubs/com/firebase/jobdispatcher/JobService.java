/* Small working replacement for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher,
 * deprecated and not available): a started Service that runs the job it is started with. */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's job services. Each start from FirebaseJobDispatcher.schedule calls onStartJob
 * on the main thread with the job's tag and extras. A job that returns false is done and its start
 * is stopped at once; one that returns true stays until jobFinished. Nothing here cancels jobs, so
 * onStopJob is not called.
 */
public abstract class JobService extends Service {

    /** The action the job services declare in their manifest intent-filter. */
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = new JobParameters(intent.getStringExtra(EXTRA_TAG),
                intent.getBundleExtra(EXTRA_EXTRAS), startId);
        if (!onStartJob(job)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * Ends the job's start. The app's jobs are one-off, so needsReschedule is not acted on.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf(job.getStartId());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
