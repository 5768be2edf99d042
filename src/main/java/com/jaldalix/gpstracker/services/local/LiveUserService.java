/*
 * Fetches the live status of one user in a circle for a caller that passed its ResultReceiver,
 * StatusModel and token as intent extras. The call is enqueued and answered after onHandleIntent
 * has returned. It sends code 0 with the server's StatusModel, whose timestamp is rebuilt from its
 * event time, or code 1 with the caller's own model.
 */
package com.jaldalix.gpstracker.services.local;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DateTimeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveUserService extends IntentService {
    private static final String TAG = "LocLite";

    public LiveUserService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept per request, so a reply that arrives after the next intent still goes to its own
        // caller.
        final ResultReceiver receiver = intent.getParcelableExtra("com.jaldalix.gpstracker.status.RECEIVER");
        final StatusModel statusModel = intent.getParcelableExtra("com.jaldalix.gpstracker.status.DATA_EXTRA");
        final String token = intent.getStringExtra("com.jaldalix.gpstracker.status.TOKEN_DATA_EXTRA");

        if (receiver == null) {
            Log.d(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        if (statusModel == null) {
            Log.d(TAG, "statusModel is null");
            // The model is null here, so the receiver gets code 1 with no parcelable under the
            // result key.
            deliverResultToReceiver(receiver, 1, statusModel);
            return;
        }

        try {
            RestService.getInterface(this).getStatus(token, statusModel.getUserId(), statusModel.getCircleId()).enqueue(new Callback<ResponseModel<StatusModel>>() {
                @Override
                public void onResponse(
                        Call<ResponseModel<StatusModel>> call,
                        Response<ResponseModel<StatusModel>> response
                ) {
                    ResponseModel<StatusModel> responseModel = response.body();
                    // Code 0 needs all three: a 2xx response, a parsed body, and a true status
                    // flag. A 2xx reply with a false flag still returns code 1 and the unchanged
                    // request model.
                    if (response.isSuccessful() && responseModel != null && responseModel.isStatus()) {
                        StatusModel status = responseModel.getResponse();
                        // A true status flag must come with a response object, because getResponse
                        // is used directly.
                        status.setTimeStamp(DateTimeUtils.getEventTime(status.getEventTime()));
                        deliverResultToReceiver(receiver, 0, status);
                    } else {
                        deliverResultToReceiver(receiver, 1, statusModel);
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel<StatusModel>> call, Throwable t) {
                    deliverResultToReceiver(receiver, 1, statusModel);
                }
            });
        } catch (Exception exception) {
            Log.e(TAG, "invalid_lat_long_used");
        }
    }

    /**
     * The bundle holds one StatusModel under the result key; the receiver reads the outcome from
     * the code.
     */
    private void deliverResultToReceiver(ResultReceiver receiver, int resultCode, StatusModel model) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.jaldalix.gpstracker.status.RESULT_DATA_KEY", model);
        receiver.send(resultCode, bundle);
    }
}
