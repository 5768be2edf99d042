package com.jaldalix.gpstracker.services;

import android.content.Context;
import android.location.Location;

import com.jaldalix.gpstracker.data.LocationData;
import com.jaldalix.gpstracker.data.TransitionData;
import com.jaldalix.gpstracker.models.DeviceStateEntity;
import com.jaldalix.gpstracker.models.LocationModel;
import com.jaldalix.gpstracker.models.TransitionModel;
import com.jaldalix.gpstracker.services.utils.DeviceStatus;

import java.util.List;

/**
 * Records fixes taken outside the tracking services (the SOS screen's last known location) in the
 * local location queue, tagged with a device code. Every locate path flushes that queue to the
 * server first (SyncLocation.syncOffline), so the record reaches the server with the next report.
 */
public class DataProcess {

    private Context context;

    public DataProcess(Context context) {
        this.context = context;
    }

    /**
     * Stores one queue row per fix, with the phone's battery, charge, Wi-Fi and screen state.
     * A null activity means "the last recorded one", read from the transition table.
     */
    public void Process(List<Location> locations, TransitionModel activity, String deviceCode) {
        // The activity must be non-null by the loop below, because its getActivity is read for
        // every row.
        if (activity == null) {
            activity = new TransitionData(context).getRecentActivity();
        }
        // The device state is read once, so every row of this call carries the same battery,
        // charge, Wi-Fi and screen values.
        DeviceStateEntity deviceState = new DeviceStatus(context).GetStatus();
        LocationData locationData = new LocationData(context);

        // An empty list stores nothing.
        for (Location location : locations) {
            LocationModel locationModel = new LocationModel();
            locationModel.setLongitude(location.getLongitude());
            locationModel.setLatitude(location.getLatitude());
            locationModel.setAltitude(location.getAltitude());
            locationModel.setAccuracy(location.getAccuracy());
            locationModel.setBearing(location.getBearing());
            locationModel.setActivityId(activity.getActivity());
            // Every row recorded here gets a confidence of 100, whatever the source of the
            // activity.
            locationModel.setConfidence(100);
            locationModel.setBatteryState(deviceState.getLevel());
            // Boolean states are stored as 1 for true and 0 for false.
            locationModel.setChargeState(deviceState.getIsCharging() ? 1 : 0);
            locationModel.setWifiState(deviceState.getWifiStatus() ? 1 : 0);
            locationModel.setScreenState(deviceState.getScreenState() ? 1 : 0);
            locationModel.setDeviceCode(deviceCode);
            // The time of the fix, not of the call: a last known location can be minutes old.
            locationModel.setEventTime(location.getTime());
            locationData.addLocation(locationModel);
        }
    }
}
