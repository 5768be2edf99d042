package com.jaldalix.gpstracker.sync.firebase;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jaldalix.gpstracker.helpers.Synchronize;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Synchronize data by firebase dispatcher
 */
public class DataSync extends JobService {

    /**
     * Job entry point that maps the pushed "option" value to a sync routine.
     */
    private String TAG = "LocLite";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "DataSync: Location Sync through firebase dispatcher");
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Bundle extras = jobParameters.getExtras();
        Log.i(TAG, "DataSync: Beginning network synchronization");
        Synchronize routine = new Synchronize(this);
        if (extras != null) {
            if (extras.containsKey("app")) {
                // A missing "syncdata" parses as false, so the app message is ignored with no
                // routine run.
                boolean syncData = Boolean.valueOf(extras.getString("syncdata"));
                String serverId = extras.getString("option");
                if (syncData && serverId != null) {
                    try {
                        int serverIntId = Integer.parseInt(serverId);
                        // Values 0 to 4 run a plain on-demand sync; 5 and 6 also need a numeric
                        // "circleid"; other values do nothing.
                        switch (serverIntId) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                routine.onDemand(serverIntId);
                                break;
                            case 5: {
                                String circleId = extras.getString("circleid");
                                // With an empty circle id the request is skipped without any log.
                                if (!TextUtils.isEmpty(circleId))
                                    routine.onDemand(serverIntId, Integer.parseInt(circleId));
                                break;
                            }
                            case 6: {
                                String circleId = extras.getString("circleid");
                                if (!TextUtils.isEmpty(circleId))
                                    routine.onDemand(serverIntId, Integer.parseInt(circleId));
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Non-numeric "option" or "circleid" ends up here and is only printed.
                        e.printStackTrace();
                    }
                }
            } else {
                // Bundles without "app" fall back to the regular routine.
                routine.routine();
            }
        } else {
            routine.routine();
        }
        Log.i(TAG, "DataSync: Network synchronization complete");
        // false tells the dispatcher the job is done, so background work started by the routine is
        // not kept alive by the job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
