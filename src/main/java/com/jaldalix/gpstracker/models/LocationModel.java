/*
 * Holds one location sample together with device context. This covers longitude and latitude as
 * boxed Double, plus altitude, accuracy and bearing. It also has an activity id with a confidence,
 * battery, charge, Wi-Fi, screen and orientation codes, a device code, a Nanos value and an event
 * time. Instances come from setters, from the fifteen-argument constructor, or from a Parcel
 * through CREATOR, and LocateModel carries lists of them. writeToParcel and the private Parcel
 * constructor share one fixed field order. toString renders a JSON-shaped string that
 * LocateModel.toString embeds.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationModel implements Parcelable {
    /* Coordinates */
    private Double Longitude;
    /**
     * Longitude and Latitude are boxed Double while the other coordinates are primitive double.
     * Their getters and setters therefore pass Double objects.
     */
    private Double Latitude;
    private double Altitude;
    private double Accuracy;
    private double Bearing;

    /* Activity state */
    private int ActivityId;
    private int Confidence;

    /* Status phone */
    private int BatteryState;
    private int ChargeState;
    private int WifiState;
    private int ScreenState;
    private int Orientation;
    /**
     * DeviceCode is the only String field, written with writeString between the int codes and the
     * Nanos double.
     */
    private String DeviceCode;

    /* Time */
    private double Nanos;
    /**
     * Nanos is parcelled as a double and EventTime as a long. Each read must use the matching type
     * or the bytes after it are misread.
     */
    private long EventTime;

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        this.Longitude = longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        this.Latitude = latitude;
    }

    public void setAltitude(double altitude) {
        this.Altitude = altitude;
    }

    public double getAltitude() {
        return Altitude;
    }

    public void setAccuracy(double accuracy) {
        this.Accuracy = accuracy;
    }

    public double getAccuracy() {
        return Accuracy;
    }

    public void setBearing(double bearing) {
        this.Bearing = bearing;
    }

    public double getBearing() {
        return Bearing;
    }

    public void setActivityId(int activityId) {
        this.ActivityId = activityId;
    }

    public int getActivityId() {
        return ActivityId;
    }

    public void setConfidence(int confidence) {
        this.Confidence = confidence;
    }

    public int getConfidence() {
        return Confidence;
    }

    public void setBatteryState(int batteryState) {
        this.BatteryState = batteryState;
    }

    public int getBatteryState() {
        return BatteryState;
    }

    public void setChargeState(int chargeState) {
        this.ChargeState = chargeState;
    }

    public int getChargeState() {
        return ChargeState;
    }

    public void setWifiState(int wifiState) {
        this.WifiState = wifiState;
    }

    public int getWifiState() {
        return WifiState;
    }

    public int getScreenState() {
        return ScreenState;
    }

    public void setScreenState(int screenState) {
        this.ScreenState = screenState;
    }

    public int getOrientation() {
        return Orientation;
    }

    public void setOrientation(int orientation) {
        this.Orientation = orientation;
    }

    public String getDeviceCode() {
        return DeviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.DeviceCode = deviceCode;
    }

    public void setNanos(double nanos) {
        this.Nanos = nanos;
    }

    public double getNanos() {
        return Nanos;
    }

    public long getEventTime() {
        return EventTime;
    }

    public void setEventTime(long eventTime) {
        this.EventTime = eventTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used both for direct unparcelling and, through readList, when LocateModel rebuilds its
     * Locations list.
     */
    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel parcel) {
            return new LocationModel(parcel);
        }

        @Override
        public LocationModel[] newArray(int i) {
            return new LocationModel[i];
        }
    };

    /**
     * Writes fifteen values: five doubles, seven ints, a string, a double and a long. The Parcel
     * constructor reads them back with the same types in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The two boxed coordinates are unboxed into plain doubles here.
        parcel.writeDouble(Longitude);
        parcel.writeDouble(Latitude);
        parcel.writeDouble(Altitude);
        parcel.writeDouble(Accuracy);
        parcel.writeDouble(Bearing);
        parcel.writeInt(ActivityId);
        parcel.writeInt(Confidence);
        parcel.writeInt(BatteryState);
        parcel.writeInt(ChargeState);
        parcel.writeInt(WifiState);
        parcel.writeInt(ScreenState);
        parcel.writeInt(Orientation);
        parcel.writeString(DeviceCode);
        parcel.writeDouble(Nanos);
        parcel.writeLong(EventTime);
    }

    /**
     * Arguments follow the parcel layout from longitude to eventTime. Seven int parameters sit
     * side by side (activityId through orientation), so a swapped argument still compiles and must
     * be checked by position.
     */
    public LocationModel(Double longitude, Double latitude, double altitude, double accuracy,
                         double bearing, int activityId, int confidence, int batteryState, int chargeState,
                         int wifiState, int screenState, int orientation, String deviceCode, double nanos,
                         long eventTime) {
        this.Longitude = longitude;
        this.Latitude = latitude;
        this.Altitude = altitude;
        this.Accuracy = accuracy;
        this.Bearing = bearing;
        this.ActivityId = activityId;
        this.Confidence = confidence;
        this.BatteryState = batteryState;
        this.ChargeState = chargeState;
        this.WifiState = wifiState;
        this.ScreenState = screenState;
        this.Orientation = orientation;
        this.DeviceCode = deviceCode;
        this.Nanos = nanos;
        this.EventTime = eventTime;
    }

    /**
     * Each read mirrors one write in writeToParcel. The two readDouble results for Longitude and
     * Latitude are autoboxed into Double.
     */
    private LocationModel(Parcel parcel) {
        Longitude = parcel.readDouble();
        Latitude = parcel.readDouble();
        Altitude = parcel.readDouble();
        Accuracy = parcel.readDouble();
        Bearing = parcel.readDouble();
        ActivityId = parcel.readInt();
        Confidence = parcel.readInt();
        BatteryState = parcel.readInt();
        ChargeState = parcel.readInt();
        WifiState = parcel.readInt();
        ScreenState = parcel.readInt();
        Orientation = parcel.readInt();
        DeviceCode = parcel.readString();
        Nanos = parcel.readDouble();
        EventTime = parcel.readLong();
    }

    /**
     * Longitude and Latitude start as null, and the primitive fields start at 0.
     */
    public LocationModel() {}

    /**
     * Doubles print through Java's default conversion. Longitude 12.5 gives "Longitude":"12.5" and
     * an unset Longitude gives "Longitude":"null", with every value quoted.
     */
    @Override
    public String toString() {
        return "{ " +
                "\"Longitude\":" + "\"" + Longitude + "\", " +
                "\"Latitude\":" + "\"" + Latitude + "\", " +
                "\"Altitude\":" + "\"" + Altitude + "\", " +
                "\"Accuracy\":" + "\"" + Accuracy + "\", " +
                "\"Bearing\":" + "\"" + Bearing + "\", " +
                "\"ActivityId\":" + "\"" + ActivityId + "\", " +
                "\"Confidence\":" + "\"" + Confidence + "\", " +
                "\"BatteryState\":" + "\"" + BatteryState + "\", " +
                "\"ChargeState\":" + "\"" + ChargeState + "\", " +
                "\"WifiState\":" + "\"" + WifiState + "\", " +
                "\"ScreenState\":" + "\"" + ScreenState + "\", " +
                "\"Orientation\":" + "\"" + Orientation + "\", " +
                "\"DeviceCode\":" + "\"" + DeviceCode + "\", " +
                "\"Nanos\":" + "\"" + Nanos + "\", " +
                "\"EventTime\":" + "\"" + EventTime + "\"}";
    }
}
