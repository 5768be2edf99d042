/* Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging):
 * no push server is reached; a message or a new token arrives as an Intent that starts the
 * service, the way FCM hands them to the app. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service. Each start Intent with action MESSAGING_EVENT becomes one
 * onMessageReceived call (its extras are the message, see RemoteMessage); action NEW_TOKEN with
 * the extra "token" becomes one onNewToken call. Both run on the main thread, then the service
 * stops itself for that start.
 */
public class FirebaseMessagingService extends Service {

    /** The action the app's service declares in its manifest intent-filter. */
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** The action FirebaseMessaging uses when it hands a freshly made token to the service. */
    static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (MESSAGING_EVENT.equals(intent.getAction())) {
            // Both calls run on the main thread here, while FCM calls onMessageReceived on a
            // background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
