/*
 * Takes one location reading on demand and either uploads it with the device's battery, charge,
 * Wi-Fi and screen state or queues it in LocationData. Each start checks location permission,
 * enters the foreground on O and later, and compares the last stored Wi-Fi BSSID with the current
 * one. If they match, the stored position is reused and no location request is made. Otherwise a
 * fused-provider request is registered, and each result is saved as the newest dispatcher record.
 * Both routes then go to syncOnline or the offline queue, and those paths remove the callback and
 * leave the foreground, or stop the service before O.
 */
package com.jaldalix.gpstracker.services.monitor;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.WelcomeActivity;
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
import com.jaldalix.gpstracker.network.RestApi;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.services.Constants;
import com.jaldalix.gpstracker.services.utils.DeviceStatus;
import com.jaldalix.gpstracker.services.utils.Locator;
import com.jaldalix.gpstracker.sync.SyncLocation;
import com.jaldalix.gpstracker.utils.Network;
import com.jaldalix.gpstracker.utils.Notify;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DemandService extends Service {
    private static final String TAG = "LocLite";
    /**
     * Returned by onBind, so a client bound in the same process can reach this instance through
     * getServerInstance.
     */
    IBinder mBinder = new LocalBinder();

    /**
     * A new client is fetched on every start; removeLocationUpdates only reaches it after a
     * callback exists, which is always set after the client.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Stays null until the moving branch registers one, and removeLocationUpdates relies on that
     * null check.
     */
    private LocationCallback mLocationCallback;

    //Binder for interacting with this service
    public class LocalBinder extends Binder {
        public DemandService getServerInstance() {
            return DemandService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "DemandService onCreate");

        // Runs once per service instance, before onStartCommand can post the foreground
        // notification.
        Notify notify = new Notify(this);
        notify.createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "DemandService onStartCommand");

        // The service continues when either fine or coarse location is granted, and bails out only
        // when both are denied.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Notify notify = new Notify(this);
            notify.requestPermission(getString(R.string.permission_location_title),getString(R.string.permission_location_detail));

            // On O and later the notification is shown briefly before the service stops itself,
            // and START_NOT_STICKY keeps the system from recreating it while permission is
            // missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(Constants.FOREGROUND_SERVICE, getNotification(this, "LocLite - Location permission not granted"));
                stopSelf();
            }
            return Service.START_NOT_STICKY;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(Constants.FOREGROUND_SERVICE, getNotification(this, "LocLite - Updating location"));
        }

        // A callback left by an earlier start is removed before this start replaces it.
        removeLocationUpdates();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        //Start location update
        final LocationRequest mLocationRequest = LocationRequest.create();
        // Interval and fastest interval are both 600000 ms (10 minutes), so after the first fix
        // further fixes arrive no more often than every 10 minutes.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(600000L);
        mLocationRequest.setFastestInterval(600000L);

        final Network network = new Network(this);
        final SyncLocation sync = new SyncLocation();
        // Called on every start, before this run's reading is collected.
        sync.syncOffline(this);

        LocationData locationData = new LocationData(this);
        // Only the still branch uses this, to restamp the stored dispatcher record; the uploaded
        // record takes its own time later.
        final long eventTime = System.currentTimeMillis();

        DispatcherData dispatcherData = new DispatcherData(this);
        DispatcherModel currentLocation = dispatcherData.getRecentLocation();

        TransitionData transitionData = new TransitionData(this);
        TransitionModel transition = transitionData.getRecentActivity();

        Locator locator = new Locator(this);
        // The previous BSSID and the last recorded activity are passed in, and the returned entity
        // supplies both the comparison BSSID and the state saved with a new fix.
        final WifiEntity wifi = locator.getWifiStatus(currentLocation.getWifiBSSID(), transition.getActivity());

        DeviceStatus deviceStatus = new DeviceStatus(this);
        DeviceStateEntity deviceState = deviceStatus.GetStatus();

        // Booleans become 0 or 1, e.g. a charging device gives chargeState 1 and a dark screen
        // gives screenState 0.
        final LocationModel locationModel = new LocationModel();
        locationModel.setBatteryState(deviceState.getLevel());
        locationModel.setChargeState(deviceState.getIsCharging() ? 1 : 0);
        locationModel.setWifiState(deviceState.getWifiStatus() ? 1 : 0);
        locationModel.setScreenState(deviceState.getScreenState() ? 1 : 0);
        locationModel.setDeviceCode("F");

        // Both BSSIDs must be non-empty and equal, meaning the device is on the same Wi-Fi access
        // point as at the last stored fix, so the stored coordinates are reused instead of
        // requesting a new fix.
        if (!TextUtils.isEmpty(currentLocation.getWifiBSSID()) && !TextUtils.isEmpty(wifi.getBssid()) &&
            currentLocation.getWifiBSSID().equals(wifi.getBssid())) {
            Log.d(TAG,"DemandService: user Location still");
            currentLocation.setEventTime(eventTime);
            dispatcherData.updateLocation(currentLocation);

            // An eventTime of 0 or less means no transition has been recorded, so STILL is
            // reported with confidence 1; a recorded transition is reported with confidence 100.
            if(transition.getEventTime() <= 0){
                locationModel.setActivityId(DetectedActivity.STILL);
                locationModel.setConfidence(1);
            } else {
                locationModel.setActivityId(transition.getActivity());
                locationModel.setConfidence(100);
            }

            locationModel.setLongitude(currentLocation.getLongitude());
            locationModel.setLatitude(currentLocation.getLatitude());
            locationModel.setAltitude(currentLocation.getAltitude());
            locationModel.setAccuracy(currentLocation.getAccuracy());
            locationModel.setBearing(currentLocation.getBearing());
            locationModel.setEventTime(System.currentTimeMillis());

            List<LocationModel> list = new ArrayList<>();
            list.add(locationModel);
            LocateModel locateModel = locator.getInitialLocateModel();
            locateModel.setLocations(list);

            // Uploading needs both a network and a non-empty token; otherwise the record is queued
            // and the run ends here, since no callback was registered.
            if (network.isAvailable() && !TextUtils.isEmpty(locateModel.getToken())) {
                syncOnline(this, locateModel);
            } else {
                locationData.addLocation(locationModel);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(Service.STOP_FOREGROUND_REMOVE);
                } else {
                    stopSelf();
                }
            }
        } else {
            // Same rule as the still branch, but with no recorded transition the activity is
            // UNKNOWN rather than STILL.
            if(transition.getEventTime() <= 0){
                locationModel.setActivityId(DetectedActivity.UNKNOWN);
                locationModel.setConfidence(1);
            } else {
                locationModel.setActivityId(transition.getActivity());
                locationModel.setConfidence(100);
            }

            // Every result overwrites the same captured locationModel, so the device-state fields
            // set above are sent with each fix.
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if(locationResult == null)
                        return;

                    Location location = locationResult.getLastLocation();
                    locationModel.setLongitude(location.getLongitude());
                    locationModel.setLatitude(location.getLatitude());
                    locationModel.setAltitude(location.getAltitude());
                    locationModel.setAccuracy(location.getAccuracy());
                    locationModel.setBearing(location.getBearing());
                    locationModel.setEventTime(System.currentTimeMillis());

                    Dispatcher dispatcher = new Dispatcher();
                    // The stored dispatcher record is replaced with this fix and the current
                    // BSSID, so the next start compares against this access point.
                    DispatcherModel model = dispatcher.ParseLocation(location, wifi.getBssid(), wifi.getState(), transition.getActivity());
                    dispatcherData.updateLocation(model);

                    Log.d(TAG,"DemandService: Location received "+ locationModel.toString());

                    List<LocationModel> list = new ArrayList<>();
                    list.add(locationModel);
                    LocateModel locateModel = locator.getInitialLocateModel();
                    locateModel.setLocations(list);

                    if(network.isAvailable() && !TextUtils.isEmpty(locateModel.getToken())){
                        syncOnline(DemandService.this,locateModel);
                    } else {
                        locationData.addLocation(locationModel);
                        // Queued, the run ends here as syncOnline's callbacks end it.
                        removeLocationUpdates();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopForeground(Service.STOP_FOREGROUND_REMOVE);
                        } else {
                            stopSelf();
                        }
                    }
                }
            };

            // With a null looper the callback runs on the calling thread's looper, here the main
            // thread that runs onStartCommand.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,mLocationCallback,null);
        }
        // If the system kills the service it may restart it with a null intent; the intent is
        // never read, so that restart goes through the same path.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"Demand Service Destroyed");
        super.onDestroy();
        // Removes any callback still registered when the service is destroyed.
        removeLocationUpdates();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        removeLocationUpdates();
        Log.d(TAG,"Demand Service task removed");
    }

    /**
     * Enqueues an asynchronous Retrofit call, and both outcomes end the run the same way: the
     * callback is removed, then the foreground is left on O and later or the service stops itself
     * before O. The response status and body are not read.
     */
    public void syncOnline(Context context, LocateModel model){
        RestApi apiService = RestService.getInterface(context);
        Call<Map<String,Object>> responseCall = apiService.locate(model);

        responseCall.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(@NonNull Call<Map<String, Object>> call, @NonNull Response<Map<String, Object>> response) {
                Log.d(TAG,"Demand: updated Demand Service");

                removeLocationUpdates();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(Service.STOP_FOREGROUND_REMOVE);
                } else {
                    stopSelf();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Map<String,Object>> call, @NonNull Throwable error) {
                removeLocationUpdates();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(Service.STOP_FOREGROUND_REMOVE);
                } else {
                    stopSelf();
                }
            }
        });
    }

    /**
     * Builds the foreground notification from the drive_noty layout with the given title; a tap
     * opens WelcomeActivity, and it auto-cancels and times out after 5000 ms. The channel id is
     * set only on O and later.
     */
    private Notification getNotification(Context context, String title) {
        PendingIntent notificationPendingIntent;
        Intent notificationIntent = new Intent(context, WelcomeActivity.class);
        notificationPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteView = new RemoteViews(getPackageName(),R.layout.drive_noty);
        remoteView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        remoteView.setTextViewText(R.id.title, title);

        Notification.Builder builder = new Notification.Builder(context)
            .setContent(remoteView)
            .setContentIntent(notificationPendingIntent)
            .setOngoing(false)
            .setPriority(Notification.PRIORITY_HIGH)
            .setSmallIcon(R.drawable.logo_circle)
            .setColor(context.getResources().getColor(R.color.colorLogo))
            .setAutoCancel(true)
            .setTimeoutAfter(5000)
            .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.DRIVE_NOTIFICATION_CHANNEL);
        }

        return builder.build();
    }

    private Notification getNotyPermission(Context context) {
        PendingIntent notificationPendingIntent;
        Intent notificationIntent = new Intent(context, WelcomeActivity.class);
        notificationPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteView = new RemoteViews(getPackageName(),R.layout.drive_noty);
        remoteView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        remoteView.setTextViewText(R.id.title, "LocLite - Not Updating location");

        Notification.Builder builder = new Notification.Builder(context)
            .setContentIntent(notificationPendingIntent)
            .setOngoing(false)
            .setPriority(Notification.PRIORITY_MIN)
            .setSmallIcon(R.drawable.logo_circle)
            .setColor(context.getResources().getColor(R.color.colorLogo))
            .setAutoCancel(true)
            .setTimeoutAfter(5000)
            .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.DRIVE_NOTIFICATION_CHANNEL);
        }

        return builder.build();
    }

    /**
     * Can be called repeatedly from any end path or lifecycle hook; with no callback it does
     * nothing, and a SecurityException is only logged.
     */
    public void removeLocationUpdates() {
        Log.i(TAG,"Removing location updates");

        try {
            if(mLocationCallback != null)
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);

        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }
}
