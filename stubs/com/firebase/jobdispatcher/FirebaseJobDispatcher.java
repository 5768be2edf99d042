/* Small working replacement for Firebase JobDispatcher's FirebaseJobDispatcher
 * (com.firebase.jobdispatcher, deprecated and not available): a scheduled job runs at once in its
 * JobService, started through the platform's startService. */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Builds jobs and runs them. schedule starts the job's service with an Intent carrying the job's
 * tag and extras; the service turns them into JobParameters for onStartJob. The app's jobs have
 * no trigger or constraints, so "scheduled" means started now.
 */
public class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * The library's schedule returns a result code. This one returns nothing.
     */
    public void schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag())
                .putExtra(JobService.EXTRA_EXTRAS, job.getExtras());
        context.startService(intent);
    }
}
