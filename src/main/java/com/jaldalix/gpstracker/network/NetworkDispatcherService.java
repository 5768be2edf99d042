/*
 * Job service for the Firebase job dispatcher that runs an offline location sync each time a job
 * starts; it also offers a helper that builds message ids.
 */
package com.jaldalix.gpstracker.network;

import com.jaldalix.gpstracker.sync.SyncLocation;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkDispatcherService extends JobService {
    private String TAG = "NetworkStateReceiver";
    private AtomicInteger msgId;
    private String SENDER_ID;

    @Override
    public boolean onStartJob(JobParameters job) {
        new SyncLocation().syncOffline(this);
        // The sync runs inline before this returns, so false tells the dispatcher no work is still
        // pending.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    /**
     * Joins whole seconds and a random UUID, e.g. 12345678 ms gives "m-12345-" plus the UUID.
     */
    public static String getUniqueMessageId() {
        return "m-" + Long.toString(System.currentTimeMillis() / 1000) + "-" + UUID.randomUUID().toString();
    }
}
