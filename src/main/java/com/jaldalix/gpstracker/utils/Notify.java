package com.jaldalix.gpstracker.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.WelcomeActivity;
import com.jaldalix.gpstracker.models.NotifyModel;
import com.jaldalix.gpstracker.services.Constants;

/**
 * Posts the app's own notifications: the channel the tracking services post on, the request to
 * grant a permission in the app's settings, and the push messages received through FCM.
 */
public class Notify {

    /**
     * Id of the permission notification. Push messages use the member's user id, and user ids
     * start at 1, so 0 never replaces one of them.
     */
    private static final int PERMISSION_NOTIFICATION_ID = 0;

    private final Context context;

    public Notify(Context context) {
        this.context = context;
    }

    /**
     * Creates the tracking services' channel, Constants.DRIVE_NOTIFICATION_CHANNEL. Channels exist
     * only from Android 8; creating an existing channel again changes nothing.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constants.DRIVE_NOTIFICATION_CHANNEL,
                    "Location tracking", NotificationManager.IMPORTANCE_DEFAULT);
            getManager().createNotificationChannel(channel);
        }
    }

    /**
     * Asks the user to grant a permission the app was refused. Tapping the notification opens the
     * app's page in the system settings, where it can be granted.
     */
    public void requestPermission(String title, String detail) {
        // On Android 8 and later the channel must exist before posting, or the notification is not
        // shown.
        createNotificationChannel();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed because context may be an application or service context, which cannot start an
        // activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent for the settings page,
        // reused by every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PERMISSION_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.DRIVE_NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.logo_circle)
                .setColor(ContextCompat.getColor(context, R.color.colorLogo))
                .setContentTitle(title)
                .setContentText(detail)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(detail))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id makes a later request replace the earlier one rather than stack beside it.
        getManager().notify(PERMISSION_NOTIFICATION_ID, builder.build());
    }

    /**
     * Shows a push message from FCM on the FCM channel. Tapping it opens WelcomeActivity with the
     * message's fields as String extras, which WelcomeActivity reads back into a NotifyModel. The
     * user id is the notification id, so a newer message about the same member replaces the older
     * one.
     */
    public void initNotification(NotifyModel notifyModel, int userId) {
        // MessagingService can run before DashboardActivity has created this channel.
        String channelId = context.getString(R.string.firebase_notification_channel_id);
        // Recreating the channel on each message is harmless. An existing channel keeps the
        // importance it has, which the user may have changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.default_notification_channel_description));
            getManager().createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, WelcomeActivity.class);
        // CLEAR_TOP removes the activities above an existing WelcomeActivity in the task instead
        // of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("app", notifyModel.getAppName());
        // Every extra is a String, so the boolean and the ids are converted here. Reading them
        // back with getIntExtra would give only the default.
        intent.putExtra("syncdata", String.valueOf(notifyModel.getSyncData()));
        intent.putExtra("type", notifyModel.getNotyType());
        intent.putExtra("message", notifyModel.getMessage());
        intent.putExtra("userid", String.valueOf(notifyModel.getUserId()));
        intent.putExtra("circleid", String.valueOf(notifyModel.getCircleId()));
        // The user id as request code keeps one PendingIntent, with its own extras, per member.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, userId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.logo_circle)
                .setColor(ContextCompat.getColor(context, R.color.colorLogo))
                .setContentTitle(notifyModel.getAppName())
                .setContentText(notifyModel.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyModel.getMessage()))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        getManager().notify(userId, builder.build());
    }

    /**
     * Looked up on each call, so Notify holds nothing but the context.
     */
    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
