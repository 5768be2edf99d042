/*
 * Takes each new location fix through a throttle, an activity snapshot and two plausibility
 * filters, then uploads it or saves it locally. dispatchLocation runs an offline sync, drops the
 * fix if the last stored event is under 59 seconds old, and stores the current Awareness activity
 * in TransitionData before calling processLocation. processLocation compares the fix with the last
 * stored one and writes the accepted record to DispatcherData. It adds battery, charge, Wi-Fi,
 * screen and event state, then sends the record through RestService or keeps it in LocationData.
 * Each accepted record becomes the baseline for the next call.
 */
package com.jaldalix.gpstracker.services.local;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.jaldalix.gpstracker.data.DispatcherData;
import com.jaldalix.gpstracker.data.EventData;
import com.jaldalix.gpstracker.data.LocationData;
import com.jaldalix.gpstracker.data.TransitionData;
import com.jaldalix.gpstracker.models.DeviceStateEntity;
import com.jaldalix.gpstracker.models.DispatcherModel;
import com.jaldalix.gpstracker.models.LocateModel;
import com.jaldalix.gpstracker.models.LocationModel;
import com.jaldalix.gpstracker.models.TransitionModel;
import com.jaldalix.gpstracker.models.WifiEntity;
import com.jaldalix.gpstracker.models.parse.Dispatcher;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.services.utils.DeviceStatus;
import com.jaldalix.gpstracker.services.utils.Locator;
import com.jaldalix.gpstracker.sync.SyncLocation;
import com.jaldalix.gpstracker.utils.Network;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DispatcherService {
    /**
     * One minute, 60000 ms; every time comparison in this class uses it.
     */
    private static final int ONE_MINUTE = 1000 * 60;
    private String TAG = "LocLite";
    private Context context;

    public DispatcherService(Context context) {
        this.context = context;
    }

    /**
     * The offline sync runs before the throttle check, so it happens even when this fix is
     * dropped. The fix itself is processed later on the Awareness callback, after this method has
     * returned.
     */
    public void dispatchLocation(final Location location, final String deviceCode) {
        SyncLocation syncLocation = new SyncLocation();
        syncLocation.syncOffline(context);
        DispatcherData dispatcherData = new DispatcherData(context);
        long recentEventTime = dispatcherData.getRecentEventTime();
        long now = System.currentTimeMillis();
        // With ONE_MINUTE at 60000 the cutoff is 59000 ms, so an event 58 seconds old makes this
        // return early.
        if ((now - recentEventTime) < ONE_MINUTE - 1000) {
            return;
        }
        // onComplete calls processLocation whether or not the snapshot succeeded. On failure no
        // new activity is stored, so processLocation uses whatever TransitionData already returns
        // as most recent.
        Awareness.getSnapshotClient(context).getDetectedActivity().addOnCompleteListener(
                new OnCompleteListener<DetectedActivityResponse>() {
                    @Override
                    public void onComplete(Task<DetectedActivityResponse> task) {
                        if (task.isSuccessful()) {
                            DetectedActivityResponse dar = task.getResult();
                            ActivityRecognitionResult arr = dar.getActivityRecognitionResult();
                            DetectedActivity probableActivity = arr.getMostProbableActivity();
                            Log.i(TAG, probableActivity.toString());
                            TransitionData transitionData = new TransitionData(context);
                            TransitionModel transitionModel = new TransitionModel();
                            transitionModel.setActivity(arr.getMostProbableActivity().getType());
                            transitionModel.setTransition(1);
                            transitionModel.setEventTime(System.currentTimeMillis());
                            transitionData.addActivity(transitionModel);
                        }
                        processLocation(location, deviceCode);
                    }
                });
    }

    /**
     * A is the last stored fix and B is the incoming one, built with the current Wi-Fi and
     * activity. getRecentLocation must return a record even when nothing is stored, because its
     * fields are read before the filters run.
     */
    private void processLocation(Location location, String deviceCode) {
        TransitionData transitionData = new TransitionData(context);
        TransitionModel transitionModel = transitionData.getRecentActivity();

        DispatcherData dispatcherData = new DispatcherData(context);
        DispatcherModel dispatcherModelA = dispatcherData.getRecentLocation();
        Locator locator = new Locator(context);
        WifiEntity wifiEntity = locator.getWifiStatus(dispatcherModelA.getWifiBSSID(), transitionModel.getActivity());

        Dispatcher dispatcher = new Dispatcher();
        DispatcherModel dispatcherModelB = dispatcher.ParseLocation(
                location,
                wifiEntity.getBssid(),
                wifiEntity.getState(),
                transitionModel.getActivity()
        );

        boolean isBetterLocation = isBetterLocation(location, dispatcherModelA);
        boolean isPossibleLocation = isPossibleLocation(dispatcherModelA, dispatcherModelB);
        // A fix is dropped only when it is neither better than A nor a plausible move from it. For
        // example, a fix two minutes newer passes isBetterLocation even if its speed check fails.
        if (!(isBetterLocation || isPossibleLocation)) {
            return;
        }

        boolean isUpdated = false;
        // A stored record with no provider is treated as no fix yet, so B is inserted rather than
        // updated.
        if (TextUtils.isEmpty(dispatcherModelA.getProvider())) {
            dispatcherData.addLocation(dispatcherModelB);
        } else if (!TextUtils.isEmpty(dispatcherModelA.getWifiBSSID()) &&
                !TextUtils.isEmpty(wifiEntity.getBssid()) &&
                dispatcherModelA.getWifiBSSID().equals(wifiEntity.getBssid())) {
            // While the device stays on A's Wi-Fi network, A's coordinates are kept and only its
            // time moves to the new fix. The reported position therefore stays at A for as long as
            // that network holds.
            dispatcherModelA.setEventTime(location.getTime());
            dispatcherData.updateLocation(dispatcherModelA);
            isUpdated = true;
        } else {
            dispatcherData.updateLocation(dispatcherModelB);
        }

        // isUpdated marks the same-network case, where A rather than B was saved and is reported.
        final DispatcherModel dispatcherModel = (isUpdated) ? dispatcherModelA : dispatcherModelB;
        DeviceStatus deviceStatus = new DeviceStatus(context);
        DeviceStateEntity deviceStateEntity = deviceStatus.GetStatus();

        LocationModel locationModel = new LocationModel();
        locationModel.setLongitude(dispatcherModel.getLongitude());
        locationModel.setLatitude(dispatcherModel.getLatitude());
        locationModel.setAltitude(dispatcherModel.getAltitude());
        locationModel.setAccuracy(dispatcherModel.getAccuracy());
        locationModel.setBearing(dispatcherModel.getBearing());
        locationModel.setActivityId(transitionModel.getActivity());
        locationModel.setConfidence(100);
        locationModel.setBatteryState(deviceStateEntity.getLevel());
        locationModel.setChargeState(deviceStateEntity.getIsCharging() ? 1 : 0);
        locationModel.setWifiState(deviceStateEntity.getWifiStatus() ? 1 : 0);
        locationModel.setScreenState(deviceStateEntity.getScreenState() ? 1 : 0);
        EventData eventData = new EventData(context);
        // Orientation is 1 when any event records exist, and they are deleted at once. Each report
        // therefore covers only events since the previous processed fix, whether or not its upload
        // later succeeds.
        locationModel.setOrientation(eventData.getCount() > 0 ? 1 : 0);
        eventData.deleteAllRecords();
        locationModel.setEventTime(dispatcherModel.getEventTime());
        locationModel.setDeviceCode(deviceCode);

        final List<LocationModel> locationModels = new ArrayList<>();
        locationModels.add(locationModel);
        // The LocateModel from Locator carries the token checked below; only the single location
        // and the default time-zone ID are set here.
        LocateModel locateModel = locator.getInitialLocateModel();
        locateModel.setLocations(locationModels);

        locateModel.setZone(TimeZone.getDefault().getID());

        Network network = new Network(context);
        // Without network or a token nothing is sent and the record goes straight to LocationData.
        // The upload is asynchronous and finishes after this method returns.
        if (network.isAvailable() && !TextUtils.isEmpty(locateModel.getToken())) {
            RestService.getInterface(context).locate(locateModel).enqueue(new Callback<Map<String, Object>>() {
                @Override
                public void onResponse(
                        Call<Map<String, Object>> call,
                        Response<Map<String, Object>> response
                ) {
                    // A non-2xx response is stored locally too, for the next offline sync.
                    if (!response.isSuccessful()) {
                        new LocationData(context).addLocation(locationModel);
                    }
                }

                @Override
                public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                    // On a network failure the location is stored locally.
                    LocationData locationData = new LocationData(context);
                    locationData.addLocation(locationModel);
                }
            });
        } else {
            LocationData locationData = new LocationData(context);
            for (LocationModel item : locationModels) {
                locationData.addLocation(item);
            }
        }
    }

    /**
     * Times are compared in milliseconds first: a fix more than 60000 ms newer wins and one more
     * than 60000 ms older loses. Inside that window accuracy decides. For example, B at 35 m
     * against A at 10 m gives 25: less accurate, but not by over 200, so B passes only if it is
     * newer and from the same provider.
     */
    private boolean isBetterLocation(Location locationB, DispatcherModel locationA) {
        if (locationA == null) {
            return true;
        }

        long timeDelta = locationB.getTime() - locationA.getEventTime();
        boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
        boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The cast truncates, so a difference under 1 m counts as equal. For example, 10.9 against
        // 10.2 gives 0, and such a fix is accepted only if it is newer.
        int accuracyDelta = (int) (locationB.getAccuracy() - locationA.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(locationB.getProvider(), locationA.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Two null providers count as the same; a null and a non-null provider never do.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Returns true when there is nothing to compare against. Otherwise it turns the distance
     * between A and B into a speed and rejects moves too fast for their shared activity; a change
     * of activity is always rejected.
     */
    private boolean isPossibleLocation(DispatcherModel locationA, DispatcherModel locationB) {
        if (locationB == null || locationA.getLatitude() == null) {
            return true;
        }

        // The delta is in seconds whichever fix is later, so the speed below is metres per second;
        // a zero delta makes it infinite or NaN.
        double timeDelta = Math.abs(locationB.getEventTime() - locationA.getEventTime()) / 1000.0;
        Location loc1 = new Location("locationA");
        loc1.setLatitude(locationA.getLatitude());
        loc1.setLongitude(locationA.getLongitude());
        Location loc2 = new Location("locationA");
        loc2.setLatitude(locationB.getLatitude());
        loc2.setLongitude(locationB.getLongitude());
        double dist = loc1.distanceTo(loc2);
        double speed = (dist / timeDelta);

        boolean isSameActivity = locationA.getActivityId() == locationB.getActivityId();
        if (isSameActivity) {
            // ON_FOOT, STILL, UNKNOWN and TILTING allow up to 1.4 m/s, WALKING allows up to 2.5
            // m/s, and any other shared activity has no limit. For example, 60 m in 30 s is 2 m/s:
            // rejected when both fixes are STILL, accepted when both are WALKING.
            if (locationB.getActivityId() == DetectedActivity.ON_FOOT ||
                    locationB.getActivityId() == DetectedActivity.STILL ||
                    locationB.getActivityId() == DetectedActivity.UNKNOWN ||
                    locationB.getActivityId() == DetectedActivity.TILTING) {
                return speed <= 1.4;
            } else if (locationB.getActivityId() == DetectedActivity.WALKING) {
                return speed <= 2.5;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Stores the current activity snapshot in TransitionData the same way dispatchLocation's
     * callback does, but processes no location afterwards.
     */
    private void getActivity(final Context context) {
        Awareness.getSnapshotClient(context).getDetectedActivity().addOnCompleteListener(
                new OnCompleteListener<DetectedActivityResponse>() {
                    @Override
                    public void onComplete(Task<DetectedActivityResponse> task) {
                        if (task.isSuccessful()) {
                            DetectedActivityResponse dar = task.getResult();
                            ActivityRecognitionResult arr = dar.getActivityRecognitionResult();
                            DetectedActivity probableActivity = arr.getMostProbableActivity();
                            Log.i(TAG, probableActivity.toString());
                            TransitionData transitionData = new TransitionData(context);
                            TransitionModel transitionModel = new TransitionModel();
                            transitionModel.setActivity(arr.getMostProbableActivity().getType());
                            transitionModel.setTransition(1);
                            transitionModel.setEventTime(System.currentTimeMillis());
                            transitionData.addActivity(transitionModel);
                        }
                    }
                });
    }
}
