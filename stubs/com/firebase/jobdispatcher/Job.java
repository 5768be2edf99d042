/* Small working replacement for Firebase JobDispatcher's Job (com.firebase.jobdispatcher,
 * deprecated and not available): a job to run, as the app builds it. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * The JobService class to run, the job's tag and its extras.
 */
public class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final Bundle extras;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.extras = builder.extras;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }

    Bundle getExtras() {
        return extras;
    }

    /**
     * Builds a job; got from FirebaseJobDispatcher.newJobBuilder.
     */
    public static class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Checks nothing, unlike the library's build, which rejects a job that lacks a service or
         * tag.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
