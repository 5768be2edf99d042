package com.jaldalix.gpstracker.sync.firebase;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.jaldalix.gpstracker.data.DispatcherData;
import com.jaldalix.gpstracker.data.LocationData;
import com.jaldalix.gpstracker.data.TransitionData;
import com.jaldalix.gpstracker.models.DeviceStateEntity;
import com.jaldalix.gpstracker.models.DispatcherModel;
import com.jaldalix.gpstracker.models.LocateModel;
import com.jaldalix.gpstracker.models.LocationModel;
import com.jaldalix.gpstracker.models.TransitionModel;
import com.jaldalix.gpstracker.models.WifiEntity;
import com.jaldalix.gpstracker.models.parse.Dispatcher;
import com.jaldalix.gpstracker.services.utils.DeviceStatus;
import com.jaldalix.gpstracker.services.utils.Locator;
import com.jaldalix.gpstracker.sync.SyncLocation;
import com.jaldalix.gpstracker.utils.Network;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Job that records one location fix, either reusing the cached fix while on the same Wi-Fi or
 * asking the fused provider.
 */
public class LocationService extends JobService {

    private String TAG = "LocLite";
    private FusedLocationProviderClient mFusedLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "LocationService: Location Sync through firebase dispatcher");
        // Made whatever the permission is now: it may be granted after the service was created,
        // and onStartJob checks it before using the client.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Bundle extras = jobParameters.getExtras();
        // check for network
        Network network = new Network(this);

        // sync offline data
        SyncLocation syncLocation = new SyncLocation();
        // Queued offline locations are flushed first, before the time check can end the job.
        syncLocation.syncOffline(this);

        LocationData locationData = new LocationData(this);
        long currentTime = System.currentTimeMillis();
        DispatcherData dispatcherData = new DispatcherData(this);
        DispatcherModel model = dispatcherData.getRecentLocation();
        // 59000 ms rather than 60000 leaves a second of slack so a job firing once a minute is not
        // skipped by timing jitter.
        long diffInMillies = (currentTime - model.getEventTime());
        if (diffInMillies < 59000) {
            // skip if the last recorded location is less than a minute old
            return false;
        }

        TransitionData transitionData = new TransitionData(this);
        TransitionModel transition = transitionData.getRecentActivity();
        Locator locator = new Locator(this);
        // Compares the Wi-Fi stored with the last fix against the current one, using the recent
        // activity.
        WifiEntity oWifiModel = locator.getWifiStatus(model.getWifiBSSID(), transition.getActivity());
        DeviceStatus deviceStatus = new DeviceStatus(this);
        DeviceStateEntity entity = deviceStatus.GetStatus();

        LocationModel oLocation = new LocationModel();
        oLocation.setBatteryState(entity.getLevel());
        oLocation.setChargeState(entity.getIsCharging() ? 1 : 0);
        oLocation.setWifiState(entity.getWifiStatus() ? 1 : 0);
        oLocation.setScreenState(entity.getScreenState() ? 1 : 0);
        // extras is used without a null check, so this job must always be scheduled with extras,
        // as scheduleJob does with "F".
        String deviceCode = extras.getString("deviceCode");
        oLocation.setDeviceCode(deviceCode);

        // Same BSSID as the last fix means the device has not moved, so the cached coordinates are
        // resent with a fresh time.
        if (!TextUtils.isEmpty(model.getWifiBSSID()) && !TextUtils.isEmpty(oWifiModel.getBssid()) && model.getWifiBSSID().equals(oWifiModel.getBssid())) {
            // capture wifi location;
            // Save Recent Fetch Time
            model.setEventTime(currentTime);
            dispatcherData.updateLocation(model);
            // No recorded transition gives STILL with confidence 1 here, since the same Wi-Fi
            // implies no movement; a known activity gets 100.
            if (transition.getEventTime() <= 0) {
                oLocation.setActivityId(DetectedActivity.STILL);
                oLocation.setConfidence(1);
            } else {
                oLocation.setActivityId(transition.getActivity());
                oLocation.setConfidence(100);
            }
            oLocation.setLongitude(model.getLongitude());
            oLocation.setLatitude(model.getLatitude());
            oLocation.setAltitude(model.getAltitude());
            oLocation.setAccuracy(model.getAccuracy());
            oLocation.setBearing(model.getBearing());
            oLocation.setEventTime(System.currentTimeMillis());
            List<LocationModel> locations = new ArrayList<>();
            locations.add(oLocation);
            LocateModel locate = locator.getInitialLocateModel();
            locate.setLocations(locations);
            // sync offline if network is not reachable
            if (network.isAvailable() && !TextUtils.isEmpty(locate.getToken())) {
                syncLocation.syncOnline(this, locate);
            } else {
                locationData.addLocation(oLocation);
            }
        } else {
            // No recorded transition gives UNKNOWN here, because the device left the cached Wi-Fi.
            if (transition.getEventTime() <= 0) {
                oLocation.setActivityId(DetectedActivity.UNKNOWN);
                oLocation.setConfidence(1);
            } else {
                oLocation.setActivityId(transition.getActivity());
                oLocation.setConfidence(100);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            // The result arrives after onStartJob has returned true, so the job holds the device
            // awake until this calls jobFinished.
            mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    // A null last location drops this run; nothing is stored or sent.
                    if (task.isSuccessful() && task.getResult() != null) {
                        Location location = task.getResult();
                        oLocation.setLongitude(location.getLongitude());
                        oLocation.setLatitude(location.getLatitude());
                        oLocation.setAltitude(location.getAltitude());
                        oLocation.setAccuracy(location.getAccuracy());
                        oLocation.setBearing(location.getBearing());
                        oLocation.setEventTime(System.currentTimeMillis());
                        Dispatcher dispatcher = new Dispatcher();
                        // The new fix and current Wi-Fi become the cached state for the next run's
                        // same-network check.
                        DispatcherModel dispatcherModel = dispatcher.ParseLocation(location, oWifiModel.getBssid(), oWifiModel.getState(), transition.getActivity());
                        dispatcherData.updateLocation(dispatcherModel);

                        List<LocationModel> locations = new ArrayList<>();
                        locations.add(oLocation);
                        LocateModel locate = locator.getInitialLocateModel();
                        locate.setLocations(locations);
                        // sync offline if network is not reachable
                        if (network.isAvailable() && !TextUtils.isEmpty(locate.getToken())) {
                            syncLocation.syncOnline(LocationService.this, locate);
                        } else {
                            locationData.addLocation(oLocation);
                        }
                    }
                    jobFinished(jobParameters, false);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
