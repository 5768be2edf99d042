/*
 * Scheduled job that renews the stored auth token once the profile's expiry is within seven days.
 * It reads the expiry through Authenticate and sends the stored token to the refresh endpoint
 * asynchronously. It stays running until the callback reports completion with jobFinished.
 */
package com.jaldalix.gpstracker.services.local;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.network.RestService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefreshService extends JobService{

    private static final String TAG = "LocLite";

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i(TAG, "Refresh Service created");
        Authenticate authenticate = new Authenticate(getApplicationContext());
        String expiry = authenticate.GetProfile().getExpiry();
        // For example, an expiry 10 days out gives days = 10, so the job returns false at once,
        // while 3 days leads to a refresh call.
        int days = authenticate.expiryDays(expiry);
        if(days <= 7) {
            final UserData userData = new UserData(this);
            String tokenData = userData.getToken();
            if(TextUtils.isEmpty(tokenData)){
                return false; // Work has finished
            }
            // Only the stored token is filled in; the other two fields are empty strings.
            final TokenModel tokenModel = new TokenModel(tokenData, "", "");
            // Make the call
            Call<ResponseModel<TokenModel>> call = RestService.getInterface(this).refresh(tokenModel);
            // Call asynchronously
            call.enqueue(new Callback<ResponseModel<TokenModel>>() {
                @Override
                public void onResponse(Call<ResponseModel<TokenModel>> call, Response<ResponseModel<TokenModel>> response) {
                    ResponseModel<TokenModel> responseModel = response.body();
                    // body() is null on an HTTP error status; the stored token then stays.
                    if (responseModel != null && responseModel.isStatus()){
                        TokenModel token = responseModel.getResponse();
                        // The stored token is replaced only when the reply carries no token and
                        // this model's access token is non-empty; then only the expiry from the
                        // reply is copied in.
                        if (TextUtils.isEmpty(token.getToken()) && !TextUtils.isEmpty(tokenModel.getAccessToken())) {
                            tokenModel.setExpiry(token.getExpiry());
                            userData.updateToken(tokenModel);
                        }
                    }
                    // false means the job is not rescheduled, whether or not the refresh
                    // succeeded.
                    jobFinished(params, false);
                }

                @Override
                public void onFailure(Call<ResponseModel<TokenModel>> call, Throwable t) {
                    jobFinished(params, false);
                }
            });
            // The job stays running until the refresh's callback calls jobFinished.
            return true;
        }
        return false; // Work has finished
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Refresh Service destroyed");
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "Service destroyed");
        // Returning false means a job stopped by the system is not retried.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate this service on its own after it is
        // killed.
        return START_NOT_STICKY;
    }
}
