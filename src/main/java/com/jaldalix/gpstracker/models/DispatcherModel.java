/*
 * Holds one positioning sample and passes it between Android components as a Parcelable. The
 * sample has longitude and latitude, altitude, accuracy, bearing, speed, an activity id, a
 * provider name, a Wi-Fi BSSID and state, and an event time. writeToParcel and
 * DispatcherModel(Parcel) share one eleven-field order that forms the format, and CREATOR ties
 * Android's unparceling to that constructor. The coordinates are boxed Doubles and can be null,
 * while the other numbers are primitives. toString gives a JSON-like string of part of the fields.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DispatcherModel implements Parcelable {

    private Double Longitude;
    private Double Latitude;
    private double Altitude;
    private double Accuracy;
    private double Bearing;
    private double Speed;
    private int ActivityId;
    private String Provider;
    private String Wifibssid;
    private int WifiState;
    private long EventTime;

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setAltitude(double altitude) {
        Altitude = altitude;
    }

    public double getAltitude() {
        return Altitude;
    }

    public void setAccuracy(double accuracy) {
        Accuracy = accuracy;
    }

    public double getAccuracy() {
        return Accuracy;
    }

    public void setBearing(double bearing) {
        Bearing = bearing;
    }

    public double getBearing() {
        return Bearing;
    }

    public void setSpeed(double speed) {
        Speed = speed;
    }

    public double getSpeed() {
        return Speed;
    }

    public void setActivityId(int activityId) {
        ActivityId = activityId;
    }

    public int getActivityId() {
        return ActivityId;
    }

    public String getProvider() {
        return Provider;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public String getWifiBSSID() {
        return Wifibssid;
    }

    public void setWifiBSSID(String wifibssid) {
        Wifibssid = wifibssid;
    }

    public void setWifiState(int wifiState) {
        WifiState = wifiState;
    }

    public int getWifiState() {
        return WifiState;
    }

    public long getEventTime() {
        return EventTime;
    }

    public void setEventTime(long eventTimestamp) {
        this.EventTime = eventTimestamp;
    }

    /**
     * Android calls this factory to rebuild DispatcherModel objects from a Parcel, and newArray
     * supplies typed arrays.
     */
    public static final Creator<DispatcherModel> CREATOR = new Creator<DispatcherModel>() {
        @Override
        public DispatcherModel createFromParcel(Parcel in) {
            return new DispatcherModel(in);
        }

        @Override
        public DispatcherModel[] newArray(int size) {
            return new DispatcherModel[size];
        }
    };

    /**
     * Returns 0 since the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeDouble unboxes Longitude and Latitude, so both must be non-null here or a
     * NullPointerException is thrown. The remaining nine values follow in the order that
     * DispatcherModel(Parcel) reads them, so any change must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(Longitude);
        dest.writeDouble(Latitude);
        dest.writeDouble(Altitude);
        dest.writeDouble(Accuracy);
        dest.writeDouble(Bearing);
        dest.writeDouble(Speed);
        dest.writeInt(ActivityId);
        dest.writeString(Provider);
        dest.writeString(Wifibssid);
        dest.writeInt(WifiState);
        dest.writeLong(EventTime);
    }

    public DispatcherModel(Double longitude, Double latitude, double altitude, double accuracy, double bearing, int activityId, String provider, String wifibssid, int wifiState, long eventTimestamp) {
        Longitude = longitude;
        Latitude = latitude;
        Altitude = altitude;
        Accuracy = accuracy;
        Bearing = bearing;
        ActivityId = activityId;
        Provider = provider;
        Wifibssid = wifibssid;
        WifiState = wifiState;
        EventTime = eventTimestamp;
    }

    /**
     * Reads the eleven values in the same order writeToParcel wrote them. The coordinates come
     * back as non-null Doubles.
     */
    private DispatcherModel(Parcel in) {
        Longitude = in.readDouble();
        Latitude = in.readDouble();
        Altitude = in.readDouble();
        Accuracy = in.readDouble();
        Bearing = in.readDouble();
        Speed = in.readDouble();
        ActivityId = in.readInt();
        Provider = in.readString();
        Wifibssid = in.readString();
        WifiState = in.readInt();
        EventTime = in.readLong();
    }

    /**
     * Leaves Longitude and Latitude null, so both must be set before the object is parceled.
     */
    public DispatcherModel() {
    }

    /**
     * Includes the coordinates, altitude, accuracy, bearing, activity id, provider and event time,
     * each quoted. For example, ActivityId 3 prints as "ActivityId":"3", and a null Longitude
     * prints as "Longitude":"null".
     */
    @Override
    public String toString() {
        return "{ " +
                "\"Longitude\":\"" + Longitude + "\", " +
                "\"Latitude\":\"" + Latitude + "\", " +
                "\"Altitude\":\"" + Altitude + "\", " +
                "\"Accuracy\":\"" + Accuracy + "\", " +
                "\"Bearing\":\"" + Bearing + "\", " +
                "\"ActivityId\":\"" + ActivityId + "\", " +
                "\"Provider\":\"" + Provider + "\", " +
                "\"EventTime\":\"" + EventTime + "\"}";
    }
}
