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
import java.util.concurrent.CountDownLatch;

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
    protected void onHandleIntent(Intent intent) {
        // The extra holds the app's own token, sent together with the new FCM token.
        final String token = intent.getStringExtra("com.jaldalix.gpstracker.firebase.TOKEN_DATA_EXTRA");
        // Counted down when the sync ends, so that the service does not stop before it.
        final CountDownLatch done = new CountDownLatch(1);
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
                                        done.countDown();
                                    }

                                    @Override
                                    public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                                        // Not mandatory in this case
                                        done.countDown();
                                    }
                                });
                            } else {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                done.countDown();
                            }
                        }
                    });
            // The callbacks run on the main thread while this worker thread waits.
            done.await();
        } catch (Exception e) {
            // Only exceptions thrown while starting the request, or an interrupted wait, reach
            // here; task failures are logged in the callback.
            Log.e(TAG, "fail to retrieve Token");
        }
    }
}
