/* Stand-in for Google Play services' ActivityTransition (com.google.android.gms.location): one
 * activity type and whether entering or leaving it is of interest. */
package com.google.android.gms.location;

/**
 * Built with its Builder. The stand-in only keeps the pair; which transitions are delivered is
 * decided by whoever calls ActivityRecognitionClient.deliver.
 */
public class ActivityTransition {

    public static final int ACTIVITY_TRANSITION_ENTER = 0;
    public static final int ACTIVITY_TRANSITION_EXIT = 1;

    private final int activityType;
    private final int transitionType;

    private ActivityTransition(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public static class Builder {

        private int activityType;
        private int transitionType;

        public Builder setActivityType(int activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setActivityTransition(int transitionType) {
            this.transitionType = transitionType;
            return this;
        }

        public ActivityTransition build() {
            // Unset fields stay 0; Google's build throws if either is unset.
            return new ActivityTransition(activityType, transitionType);
        }
    }
}
