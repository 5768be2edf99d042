package com.jaldalix.gpstracker.sync.firebase;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.helpers.Synchronize;
import com.jaldalix.gpstracker.models.NotifyModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.Notify;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives FCM messages; data messages either schedule a sync or show a notification.
 */
public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "LocLite";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data Payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            Bundle b = new Bundle();
            // Every data value is copied as a string, so later code parses booleans and numbers
            // itself.
            for (String key : data.keySet()) {
                b.putString(key, data.get(key));
            }
            // Only a "true" string (any case) starts a sync; any other or missing value falls to
            // the notification branch.
            boolean syncData = Boolean.valueOf(b.getString("syncdata"));
            if (syncData) {
                Synchronize synchronize = new Synchronize(this);
                synchronize.scheduleJobSyncDatabase(b);
            } else {
                boolean invoked = Boolean.valueOf(b.getString("invoke"));
                // Messages flagged "invoke" true are dropped without a notification.
                if (!invoked) {
                    NotifyModel notify = new NotifyModel();
                    notify.setAppName(b.getString("app"));
                    notify.setSyncData(Boolean.valueOf(b.getString("syncdata")));
                    notify.setNotyType(b.getString("type"));
                    notify.setMessage(b.getString("message"));
                    String value = b.getString("userid");
                    if (!TextUtils.isEmpty(value)) {
                        // Integer.valueOf throws on a non-numeric "userid", which ends message
                        // handling.
                        notify.setUserId(Integer.valueOf(value));
                    }
                    MemberData memberData = new MemberData(this);
                    // Runs even when "userid" was absent, looking up the circle with whatever
                    // default getUserId returns.
                    notify.setCircleId(memberData.getMemberCircle(notify.getUserId()));
                    Notify mNotification = new Notify(this);
                    mNotification.initNotification(notify, notify.getUserId());
                }
            }
        }

        // Logs the notification body only; display of notification payloads is left to FCM.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onDeletedMessages() {}

    /**
     * Called when the FCM registration token is updated, including when it is initially generated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed Token received");

        sendRegistrationToServer(token);
    }

    /**
     * Schedules a single LocationService run with deviceCode "F", which LocationService reads from
     * its extras.
     */
    private void scheduleJob() {
        Bundle b = new Bundle();
        b.putString("deviceCode", "F");

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(LocationService.class)
                .setTag("firebase-location-sync")
                .setExtras(b)
                .build();

        dispatcher.schedule(myJob);
    }

    /**
     * Sends the FCM token to the server together with the user's access token.
     */
    private void sendRegistrationToServer(final String tokenId) {
        Log.d(TAG, "new firebase token received");
        UserData UserData = new UserData(this);
        String accessToken = UserData.getToken();
        // Without a stored access token the new FCM token is not sent, and it is not kept for a
        // later retry.
        if (TextUtils.isEmpty(accessToken)){
            return;
        }
        final TokenModel sync = new TokenModel(accessToken, tokenId, "");
        RestService.getInterface(this).token(sync).enqueue(new Callback<ResponseModel<TokenModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<TokenModel>> call, Response<ResponseModel<TokenModel>> response) {
                ResponseModel<TokenModel> output = response.body();
                if (output != null && output.isStatus()) {
                    TokenModel model = output.getResponse();
                    // The stored token is updated only when the server returns an empty token,
                    // taking only the expiry from the reply.
                    if (TextUtils.isEmpty(model.getToken())) {
                        if (!TextUtils.isEmpty(sync.getAccessToken())) {
                            sync.setExpiry(model.getExpiry());
                            UserData.updateToken(sync);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<TokenModel>> call, Throwable t) {

            }
        });
    }
}
