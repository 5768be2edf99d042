/* Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): a pushed
 * message read from a Bundle, so a run can deliver one by starting the messaging service with
 * these extras. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A message as FCM delivers it in an Intent's extras. "from" is the sender; a
 * "gcm.notification.body" extra makes it a notification message; every other extra (a string, as
 * FCM sends them), except FCM's own "google."/"gcm." keys, "message_type" and "collapse_key", is
 * the data payload.
 */
public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // FCM keeps its own fields in the same extras; they are not part of the payload.
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (bundle.containsKey("gcm.notification.body")) {
            return new Notification(bundle.getString("gcm.notification.body"));
        }
        return null;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
