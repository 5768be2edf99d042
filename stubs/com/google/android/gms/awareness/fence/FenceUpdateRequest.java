/* Stand-in for Google Play services' FenceUpdateRequest (com.google.android.gms.awareness.fence):
 * fences to add (key, fence, PendingIntent) and fence keys to remove, for FenceClient.updateFences. */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built with its Builder. The getters are not in the real API; FenceClient, in another package,
 * reads the request through them.
 */
public class FenceUpdateRequest {

    private final Map<String, PendingIntent> addedFences;
    private final List<String> removedKeys;

    private FenceUpdateRequest(Map<String, PendingIntent> addedFences, List<String> removedKeys) {
        this.addedFences = addedFences;
        this.removedKeys = removedKeys;
    }

    public Map<String, PendingIntent> getAddedFences() {
        return addedFences;
    }

    public List<String> getRemovedKeys() {
        return removedKeys;
    }

    public static class Builder {

        private final Map<String, PendingIntent> addedFences = new HashMap<String, PendingIntent>();
        private final List<String> removedKeys = new ArrayList<String>();

        /** The fence condition is not kept: FenceClient.deliver decides the state. */
        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            addedFences.put(fenceKey, pendingIntent);
            return this;
        }

        public Builder removeFence(String fenceKey) {
            removedKeys.add(fenceKey);
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(addedFences, removedKeys);
        }
    }
}
