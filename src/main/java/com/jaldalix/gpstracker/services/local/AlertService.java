package com.jaldalix.gpstracker.services.local;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.jaldalix.gpstracker.data.AlertData;
import com.jaldalix.gpstracker.models.AlertModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the alerts newer than the newest one stored, stores them, and tells the ResultReceiver
 * taken from the intent, so the dashboard can recount the unread alerts for its badge.
 */
public class AlertService extends IntentService {

    private static final String TAG = "LocLite";
    /**
     * Set again at the start of every intent and read later, from the callback, by
     * deliverResultToReceiver.
     */
    private ResultReceiver mReceiver;

    public AlertService() {
        // The name given to IntentService names its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the process-wide handler, as AwarenessService and LocationService do.
        Thread.setDefaultUncaughtExceptionHandler(new ServiceException(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no receiver nothing is fetched, because there would be nowhere to report the result.
        mReceiver = intent.getParcelableExtra("com.jaldalix.gpstracker.alert.RECEIVER");
        String tokenData = intent.getStringExtra("com.jaldalix.gpstracker.alert.TOKEN_DATA_EXTRA");
        if (mReceiver == null) {
            Log.d(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }
        final AlertData alertData = new AlertData(this);
        // 0 when nothing is stored yet, so the first sync asks for every alert.
        long lastTime = alertData.getLastAlert();
        // enqueue returns at once, so onHandleIntent ends before the reply arrives and the result
        // is sent only from the callbacks below.
        Call<ResponseModel<AlertModel>> call = RestService.getInterface(this).getAlerts(tokenData, lastTime);
        call.enqueue(new Callback<ResponseModel<AlertModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<AlertModel>> call, Response<ResponseModel<AlertModel>> response) {
                ResponseModel<AlertModel> responseModel = response.body();
                // A null body covers a non-2xx reply or an empty one, and a false status is the
                // server refusing; both report 1 with no alert.
                if (responseModel == null || !responseModel.isStatus()) {
                    deliverResultToReceiver(1, null);
                    return;
                }
                // The newest alert of this batch goes back to the caller, which asks again while
                // it is more than three days old; an empty batch returns null and ends that.
                AlertModel newest = null;
                List<AlertModel> alerts = responseModel.getResponseArray();
                if (alerts != null) {
                    for (AlertModel alert : alerts) {
                        // addAlert skips an alert id that is already stored.
                        alertData.addAlert(alert);
                        // Strictly greater, so of alerts with equal times the first in the list is
                        // kept.
                        if (newest == null || alert.getTime() > newest.getTime()) {
                            newest = alert;
                        }
                    }
                }
                deliverResultToReceiver(0, newest);
            }

            @Override
            public void onFailure(Call<ResponseModel<AlertModel>> call, Throwable t) {
                deliverResultToReceiver(1, null);
            }
        });
    }

    /**
     * Result code 0 means the alerts were fetched and stored; 1 means the server refused or the
     * call failed.
     */
    private void deliverResultToReceiver(int resultCode, AlertModel alertModel) {
        Bundle bundle = new Bundle();
        // For a failure or an empty batch this puts null, and the receiver reads null under the
        // key.
        bundle.putParcelable("com.jaldalix.gpstracker.alert.RESULT_DATA_KEY", alertModel);
        mReceiver.send(resultCode, bundle);
    }
}
