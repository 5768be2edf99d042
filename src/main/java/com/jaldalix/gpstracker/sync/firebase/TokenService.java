package com.jaldalix.gpstracker.sync.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jaldalix.gpstracker.models.SyncTokenModel;
import com.jaldalix.gpstracker.network.RestService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Providing service for sync token
 */
public class TokenService extends IntentService {

    private static final String TAG = "LocLite";

    public TokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent mIntent) {
        // The extra holds the app's own token, sent together with the new FCM token.
        final String token = mIntent.getStringExtra("com.jaldalix.gpstracker.firebase.TOKEN_DATA_EXTRA");
        try {
            // The token comes back asynchronously, and the upload is started from the completion
            // callback.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (task.isSuccessful()) {
                                // Get new FCM token
                                String newToken = task.getResult();
                                SyncTokenModel model = new SyncTokenModel(newToken, token);
                                RestService.getInterface(TokenService.this).syncToken(model).enqueue(new Callback<Map<String, Object>>() {
                                    @Override
                                    public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                                        // Not mandatory in this case
                                    }

                                    @Override
                                    public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                                        // Not mandatory in this case
                                    }
                                });
                            } else {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                            }
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request reach here; task failures are
            // logged in the callback.
            Log.e(TAG, "fail to retrieve Token");
        }
    }
}
