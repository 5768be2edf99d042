package com.jaldalix.gpstracker.services.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.jaldalix.gpstracker.data.DispatcherData;
import com.jaldalix.gpstracker.data.LocationData;
import com.jaldalix.gpstracker.data.TransitionData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.models.DeviceStateEntity;
import com.jaldalix.gpstracker.models.DispatcherModel;
import com.jaldalix.gpstracker.models.LocateModel;
import com.jaldalix.gpstracker.models.LocationModel;
import com.jaldalix.gpstracker.models.TransitionModel;
import com.jaldalix.gpstracker.models.WifiEntity;
import com.jaldalix.gpstracker.models.parse.Dispatcher;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.sync.SyncLocation;
import com.jaldalix.gpstracker.utils.Network;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds location reports from the last stored fix or a fresh fused fix, then posts them or queues
 * them locally.
 */
public class Locator {
    private static final String TAG = "LocLite";

    private Context context;

    public Locator(Context context)
    {
        this.context = context;
    }

    // Check wifi connected else check if Known Wifi is in Range
    public WifiEntity getWifiStatus(String bssid, int activity)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean isConnected = false;
        boolean inRange = false;
        // Stays null when neither branch sets it. Callers use TextUtils.isEmpty, so null and ""
        // are treated alike.
        String currentBSSID = null;
        if (connManager != null && wifiManager != null) {
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            // Check Wifi Connected or not
            if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // Get BSSID for Connected Wifi
                WifiInfo info = wifiManager.getConnectionInfo();
                // Connected is set only when connection info is available, so a Wi-Fi network
                // without info reads as not connected.
                if (info != null) {
                    isConnected = true;
                    currentBSSID = info.getBSSID();
                }
            } else if (wifiManager.isWifiEnabled()) {
                // Check only for Known Wifi
                if (activity == DetectedActivity.IN_VEHICLE || activity == DetectedActivity.ON_BICYCLE) {
                    inRange = false;
                    currentBSSID = "";
                } else if (activity == DetectedActivity.ON_FOOT || activity == DetectedActivity.STILL || activity == DetectedActivity.UNKNOWN || activity == DetectedActivity.WALKING) {
                    // Scan results come from the last system scan; no new scan is started here.
                    // The loop stops at the first result whose BSSID equals the stored one.
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    for (ScanResult result : scanResults) {
                        if (result.BSSID.equals(bssid)) {
                            inRange = true;
                            currentBSSID = result.BSSID;
                            break;
                        }
                    }
                } else if (activity == DetectedActivity.RUNNING) {
                    inRange = false;
                    currentBSSID = "";
                }
            }
        }

        // A connected network sets state 1, but inRange stays false because it is set only in the
        // scan branch.
        return new WifiEntity(isConnected ? 1 : 0, currentBSSID, inRange);
    }

    /**
     * Fills in the envelope fields shared by every report: time, app version, token, device, OS
     * level and time zone. The caller attaches the locations list.
     */
    public LocateModel getInitialLocateModel()
    {
        UserData userData = new UserData(context);
        String token = userData.getToken();

        // If the package lookup fails, version stays empty rather than null.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                version = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LocateModel locateModel = new LocateModel();
        locateModel.setTime(System.currentTimeMillis());
        locateModel.setVersion(version);
        locateModel.setToken(token);
        locateModel.setDevice(Build.MODEL);
        locateModel.setBrand(Build.MANUFACTURER);
        locateModel.setOS(Build.VERSION.SDK_INT);
        locateModel.setOnline(true);

        TimeZone tz = TimeZone.getDefault();
        String zoneId = tz.getID();
        locateModel.setZone(zoneId);

        return locateModel;
    }

    public void executeSingle(final Context context)
    {
        Log.i(TAG, "executeSingle Service invoked");
        // Either fine or coarse permission is enough. With neither, the method returns before
        // syncing or reading anything.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        final FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(context);

        final Network network = new Network(context);
        final DeviceStatus deviceStatus = new DeviceStatus(context);
        final LocationData locationData = new LocationData(context);


        // First Check offline location exists or not
        SyncLocation syncLocation = new SyncLocation();
        // Stored offline locations are synced first, before the method decides whether to record a
        // new one.
        syncLocation.syncOffline(context);

        // Get Recent Location
        long current = System.currentTimeMillis();
        final DispatcherData dispatcherData = new DispatcherData(context);
        DispatcherModel dispatcherModel = dispatcherData.getRecentLocation();
        // The age of the last stored fix in milliseconds decides whether any work is done at all.
        long diff = current - dispatcherModel.getEventTime();
        Log.d("locTIme", current - dispatcherModel.getEventTime() + "");

        // If last location time > 12min means then only start processing
        if (diff > (12 * 60 * 1000)) {
            // Get recent activity
            final TransitionData transitionData = new TransitionData(context);
            final TransitionModel activityModel = transitionData.getRecentActivity();

            final Locator locator = new Locator(context);

            // Get wifi status
            final WifiEntity wifiEntity = locator.getWifiStatus(dispatcherModel.getWifiBSSID(), activityModel.getActivity());


            // Get Battery Charge Screen Wifi Status
            final DeviceStateEntity deviceStateEntity = deviceStatus.GetStatus();

            final LocationModel locationModel = new LocationModel();
            locationModel.setBatteryState(deviceStateEntity.getLevel());
            locationModel.setChargeState(deviceStateEntity.getIsCharging() ? 1 : 0);
            locationModel.setWifiState(deviceStateEntity.getWifiStatus() ? 1 : 0);
            locationModel.setScreenState(deviceStateEntity.getScreenState() ? 1 : 0);
            // The device code "J" tags reports built by this path. Schedule uses "Z" and "F" for
            // the other paths.
            locationModel.setDeviceCode("J");

            // Check bssid not empty then compare it with current location bssid
            if (!TextUtils.isEmpty(dispatcherModel.getWifiBSSID()) && !TextUtils.isEmpty(wifiEntity.getBssid()) && dispatcherModel.getWifiBSSID().equals(wifiEntity.getBssid())) {
                // The stored fix's time is refreshed, so the next run within 12 minutes will skip.
                dispatcherModel.setEventTime(current);
                dispatcherData.updateLocation(dispatcherModel);

                // If activityModel.eventTime <= 0 means then no activity found so use activity 3 with minimal confidence
                if (activityModel.getEventTime() <= 0) {
                    locationModel.setActivityId(DetectedActivity.STILL);
                    locationModel.setConfidence(1);
                } else {
                    locationModel.setActivityId(activityModel.getActivity());
                    locationModel.setConfidence(100);
                }

                // Set Last saved Location details
                locationModel.setLongitude(dispatcherModel.getLongitude());
                locationModel.setLatitude(dispatcherModel.getLatitude());
                locationModel.setAltitude(dispatcherModel.getAltitude());
                locationModel.setAccuracy(dispatcherModel.getAccuracy());
                locationModel.setBearing(dispatcherModel.getBearing());
                locationModel.setEventTime(System.currentTimeMillis());

                // Update location in Server or save to Local
                List<LocationModel> locationModels = new ArrayList<>();
                locationModels.add(locationModel);

                LocateModel locateModel = locator.getInitialLocateModel();
                locateModel.setLocations(locationModels);

                // If Network is there and having valid token post to server else store in local
                if (network.isAvailable() && !TextUtils.isEmpty(locateModel.getToken())) {
                    Call<Map<String, Object>> call = RestService.getInterface(context).locate(locateModel);
                    call.enqueue(new Callback<Map<String, Object>>() {
                        // A server response of any status is ignored, so an HTTP error reply does
                        // not queue the location locally.
                        @Override
                        public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {

                        }

                        @Override
                        public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                            locationData.addLocation(locationModel);
                        }
                    });
                } else {
                    locationData.addLocation(locationModel);
                }
            } else {
                // If activityModel.eventTime <= 0 means then no activity found so use activity 4 with minimal confidence
                if (activityModel.getEventTime() <= 0) {
                    locationModel.setActivityId(DetectedActivity.UNKNOWN);
                    locationModel.setConfidence(1);
                } else {
                    locationModel.setActivityId(activityModel.getActivity());
                    locationModel.setConfidence(100);
                }

                // Check for location
                locationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Location location = task.getResult();

                            locationModel.setLongitude(location.getLongitude());
                            locationModel.setLatitude(location.getLatitude());
                            locationModel.setAltitude(location.getAltitude());
                            locationModel.setAccuracy(location.getAccuracy());
                            locationModel.setBearing(location.getBearing());
                            locationModel.setEventTime(System.currentTimeMillis());

                            Dispatcher dispatcher = new Dispatcher();
                            // The new fix, together with the current Wi-Fi BSSID and state,
                            // becomes the stored recent location. The next run compares against
                            // this BSSID.
                            DispatcherModel newDispatcherModel = dispatcher.ParseLocation(location, wifiEntity.getBssid(), wifiEntity.getState(), activityModel.getActivity());
                            dispatcherData.updateLocation(newDispatcherModel);

                            // Update location in Server or save to Local
                            List<LocationModel> locationModels = new ArrayList<>();
                            locationModels.add(locationModel);

                            LocateModel locateModel = locator.getInitialLocateModel();
                            locateModel.setLocations(locationModels);

                            // If Network is there and having valid token post to server else store in local
                            if (network.isAvailable() && !TextUtils.isEmpty(locateModel.getToken())) {
                                Call<Map<String, Object>> call = RestService.getInterface(context).locate(locateModel);
                                call.enqueue(new Callback<Map<String, Object>>() {
                                    @Override
                                    public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {

                                    }

                                    @Override
                                    public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                                        locationData.addLocation(locationModel);
                                    }
                                });
                            } else {
                                locationData.addLocation(locationModel);
                            }
                        }
                    }
                });
            }
        }
    }
}
