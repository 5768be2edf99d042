package com.jaldalix.gpstracker.helpers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.ScheduleData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.models.ScheduleModel;
import com.jaldalix.gpstracker.network.RestApi;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.sync.firebase.DataSync;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Brings the local circles, members, places and settings up to date from the server's global/Init
 * calls, each answer replacing its tables through Restore. The options are the ones a sync push
 * carries: 0 everything, 1 circles, 2 members, 3 places, 4 settings (schedules and restrictions),
 * 5 one circle with its members and places, 6 one circle's places.
 */
public class Synchronize {
    private static final String TAG = "LocLite";

    private Context context;

    public Synchronize(Context context) {
        this.context = context;
    }

    /**
     * Runs DataSync with these extras: push data picks an on-demand option, an empty bundle means
     * the routine sync.
     */
    public void scheduleJobSyncDatabase(Bundle extras) {
        // GooglePlayDriver runs jobs through Google Play services.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job job = dispatcher.newJobBuilder().setService(DataSync.class)
                .setTag("firebase-data-sync")
                .setExtras(extras)
                .build();
        dispatcher.schedule(job);
    }

    /**
     * Syncs what the stored schedules say is due. A due "all" fetches everything, which covers the
     * other kinds too.
     */
    public void routine() {
        // A due "all" returns at once, so the other kinds are not fetched a second time.
        if (due("all")) {
            sync(0, 0, "all");
            return;
        }
        // Each kind is checked on its own, so one call can start several requests that run side by
        // side.
        if (due("circle"))
            sync(1, 0, "circle");
        if (due("member"))
            sync(2, 0, "member");
        if (due("place"))
            sync(3, 0, "place");
    }

    public void onDemand(int option) {
        sync(option, 0, null);
    }

    public void onDemand(int option, int circleId) {
        sync(option, circleId, null);
    }

    /**
     * True when the schedule of this type has waited its interval since its last sync. A type
     * with no stored schedule is never due.
     */
    private boolean due(String type) {
        ScheduleModel schedule = new ScheduleData(context).getSchedule(type);
        // A null type means no schedule of this kind is stored.
        if (schedule.getType() == null)
            return false;
        // Both values are in milliseconds. A schedule synced 90 minutes ago with an interval of
        // 3600000 is due, because 5400000 >= 3600000.
        return System.currentTimeMillis() - schedule.getSyncTime() >= schedule.getInterval();
    }

    /**
     * Starts the Init call for the option; the answer is restored in RestoreCallback. Without a
     * signed-in user there is no token to ask with, so nothing is done.
     */
    private void sync(int option, int circleId, String scheduleType) {
        // With no token, nothing is sent and no schedule's sync time moves, so a routine sync
        // tries again later.
        String token = new Authenticate(context).GetProfile().getAccessToken();
        if (TextUtils.isEmpty(token))
            return;
        RestApi api = RestService.getInterface(context);
        Call<Map<String, Object>> call;
        switch (option) {
            case 0:
                call = api.initLife(token);
                break;
            case 1:
                call = api.initCircles(token);
                break;
            case 2:
                call = api.initMember(token);
                break;
            case 3:
                call = api.initPlaces(token);
                break;
            case 4:
                call = api.initSetting(token);
                break;
            case 5:
                call = api.initCircle(token, circleId);
                break;
            case 6:
                call = api.initPlace(token, circleId);
                break;
            // An unknown option sends nothing.
            default:
                return;
        }
        Log.i(TAG, "Synchronize: option " + option);
        // The request is asynchronous, and Retrofit on Android calls back on the main thread, so
        // the restore runs there.
        call.enqueue(new RestoreCallback(option, scheduleType));
    }

    /**
     * Hands the answer's Response to the Restore method of the option. When the sync came from a
     * schedule, that schedule's sync time is set to now only after a successful restore, so a
     * failed sync is tried again next time.
     */
    private class RestoreCallback implements Callback<Map<String, Object>> {
        private int option;
        private String scheduleType;

        RestoreCallback(int option, String scheduleType) {
            this.option = option;
            this.scheduleType = scheduleType;
        }

        @Override
        public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
            // A null body, as with a non-2xx answer, restores nothing and leaves the schedule's
            // sync time as it was.
            Map<String, Object> body = response.body();
            if (body == null)
                return;
            JSONObject result = new JSONObject(body);
            try {
                // A false Status also leaves the local tables and the schedule untouched.
                if (!result.getBoolean("Status"))
                    return;
                Restore restore = new Restore(context);
                // Response is an array for options 1 to 3 and an object for the others. A mismatch
                // throws JSONException, which skips the schedule update.
                switch (option) {
                    case 0:
                        restore.Init(result.getJSONObject("Response"));
                        break;
                    case 1:
                        restore.Circles(result.getJSONArray("Response"));
                        break;
                    case 2:
                        restore.Members(result.getJSONArray("Response"));
                        break;
                    case 3:
                        restore.Places(result.getJSONArray("Response"));
                        break;
                    case 4:
                        restore.InitSetting(result.getJSONObject("Response"));
                        break;
                    case 5:
                        restore.InitCircle(result.getJSONObject("Response"));
                        break;
                    case 6:
                        restore.InitPlace(result.getJSONObject("Response"));
                        break;
                }
                // On-demand syncs have no schedule type and never move a schedule's sync time.
                if (scheduleType != null) {
                    ScheduleData scheduleData = new ScheduleData(context);
                    ScheduleModel schedule = scheduleData.getSchedule(scheduleType);
                    schedule.setSyncTime(System.currentTimeMillis());
                    scheduleData.updateSyncTime(schedule);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<Map<String, Object>> call, Throwable t) {
            // A failure is only logged, and the schedule keeps its old sync time, so the next
            // routine run retries.
            Log.d(TAG, "Synchronize: option " + option + " failed: " + t.getMessage());
        }
    }
}
