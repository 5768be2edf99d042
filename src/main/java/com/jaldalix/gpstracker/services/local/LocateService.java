/*
 * Loads the members of one circle and returns them to a ResultReceiver passed in the intent along
 * with the circle and the caller's profile. The request uses the profile's access token and the
 * circle ID and is enqueued, so the reply reaches the receiver after onHandleIntent returns. Each
 * member's timestamp is rewritten by DateTimeUtils.getStatusTime before it joins the list. The
 * list goes back with code 0 on success and code 1 otherwise.
 */
package com.jaldalix.gpstracker.services.local;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DateTimeUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocateService extends IntentService {
    private static final String TAG = "LocLite";

    public LocateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept per request, so a reply that arrives after the next intent still goes to its own
        // caller with its own list.
        final ResultReceiver receiver = intent.getParcelableExtra("com.jaldalix.gpstracker.circle.location.RECEIVER");

        if (receiver == null) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        // The list is created before any check, so every failure path sends an empty list, never
        // null.
        final ArrayList<StatusModel> memberList = new ArrayList<>();
        CircleModel circleModel = intent.getParcelableExtra("com.jaldalix.gpstracker.circle.LOCATION_DATA_EXTRA");
        // Only the circle is checked. The profile must be present, because its token is read
        // before the request is sent.
        ProfileModel profileModel = intent.getParcelableExtra("com.jaldalix.gpstracker.circle.PROFILE_DATA_EXTRA");

        if (circleModel == null) {
            Log.wtf(TAG, "no_circle_data_provided");
            deliverResultToReceiver(receiver, 1, memberList);
            return;
        }

        RestService.getInterface(this).getMembers(profileModel.getAccessToken(), circleModel.getCircleId()).enqueue(new Callback<ResponseModel<StatusModel>>() {
            @Override
            public void onResponse(
                    Call<ResponseModel<StatusModel>> call,
                    Response<ResponseModel<StatusModel>> response
            ) {
                Log.d(TAG, "Retro end " + System.currentTimeMillis());
                ResponseModel<StatusModel> responseModel = response.body();
                // A successful reply with no members still returns code 0 with an empty list. A
                // null body, as from a non-2xx response, or a false status flag gives code 1.
                if (responseModel != null && responseModel.isStatus()) {
                    for (StatusModel model : responseModel.getResponseArray()) {
                        model.setTimeStamp(DateTimeUtils.getStatusTime(model.getTimeStamp()));
                        memberList.add(model);
                    }
                    deliverResultToReceiver(receiver, 0, memberList);
                } else {
                    deliverResultToReceiver(receiver, 1, memberList);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<StatusModel>> call, Throwable t) {
                // The list is still empty here, since it is filled only in onResponse.
                deliverResultToReceiver(receiver, 1, memberList);
            }
        });
    }

    /**
     * Sends the member list as a parcelable array list under the result key; code 0 means it holds
     * the server's answer.
     */
    private void deliverResultToReceiver(ResultReceiver receiver, int resultCode, ArrayList<StatusModel> memberList) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.jaldalix.gpstracker.circle.location.RESULT_DATA_KEY", memberList);
        receiver.send(resultCode, bundle);
    }
}
