/* Small working replacement for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher,
 * deprecated and not available): the running job as its JobService sees it. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * The job's tag and extras, plus the service start it came with, so jobFinished can end that
 * start.
 */
public class JobParameters {

    private final String tag;
    private final Bundle extras;
    private final int startId;

    JobParameters(String tag, Bundle extras, int startId) {
        this.tag = tag;
        this.extras = extras;
        this.startId = startId;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }

    int getStartId() {
        return startId;
    }
}
