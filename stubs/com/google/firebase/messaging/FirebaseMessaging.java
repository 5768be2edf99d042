/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging): no
 * push server is reached; the registration token is made on this device, once per install. */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out the install's registration token. The first request makes a random token, keeps it in
 * SharedPreferences (so it lasts until the app's data is cleared, like a real install token) and
 * starts the app's messaging service with it, as FCM does, so its onNewToken runs.
 */
public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging_standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /**
     * Real Firebase learns the application from its own init provider; the stand-in has none, so it
     * takes the process's Application from the framework.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(ActivityThread.currentApplication());
        }
        return instance;
    }

    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
            deliverNewToken(token);
        }
        // The Task is already complete, unlike the one FCM completes after a server call.
        return Tasks.forResult(token);
    }

    /**
     * Finds the app's service by its MESSAGING_EVENT intent-filter, as FCM does, and starts it with
     * the new token.
     */
    private void deliverNewToken(String token) {
        Intent query = new Intent(FirebaseMessagingService.MESSAGING_EVENT)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(query, 0);
        if (info != null) {
            Intent intent = new Intent(FirebaseMessagingService.NEW_TOKEN)
                    .setClassName(context, info.serviceInfo.name)
                    .putExtra("token", token);
            context.startService(intent);
        }
    }
}
