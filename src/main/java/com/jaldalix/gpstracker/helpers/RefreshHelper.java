/*
 * Schedules RefreshService with the platform JobScheduler under a fixed job id, requiring any
 * network connection; scheduling again with the same id replaces the pending job.
 */
package com.jaldalix.gpstracker.helpers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.jaldalix.gpstracker.services.local.RefreshService;

public class RefreshHelper {

    public void scheduleJob(Context context) {
        // Get system job scheduler
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Schedule refresh job
        ComponentName componentName = new ComponentName(context, RefreshService.class);
        JobInfo info = new JobInfo.Builder(19191919, componentName)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build();

        // If the scheduler service is unavailable, nothing is scheduled and no error is raised.
        if (jobScheduler != null) {
            jobScheduler.schedule(info);
        }
    }
}
