/* Stand-in for Google Play services' ActivityTransitionRequest (com.google.android.gms.location):
 * the list of activity transitions an app wants to hear about. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Only holds the transitions; nothing on the device detects activities, so they are not matched.
 */
public class ActivityTransitionRequest {

    private final List<ActivityTransition> transitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        this.transitions = new ArrayList<ActivityTransition>(transitions);
    }
}
