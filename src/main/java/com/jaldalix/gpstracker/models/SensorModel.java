/*
 * Records five int readings (location, awareness, battery, internet and WiFi) together with a long
 * time value as a Parcelable snapshot. The parcel layout is five ints followed by one long.
 * writeToParcel and the private constructor used by CREATOR must keep that exact order, because
 * the ints carry no tags and a mismatch would quietly move readings between fields.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorModel implements Parcelable {
    private int Location;
    private int Awareness;
    private int Battery;
    private int Internet;
    private int WiFi;
    private long Time;

    public int getLocation() {
        return Location;
    }
    public void setLocation(final int location) {
        this.Location = location;
    }
    public int getAwareness() {
        return Awareness;
    }
    public void setAwareness(final int awareness) {
        this.Awareness = awareness;
    }
    public int getBattery() {
        return Battery;
    }
    public void setBattery(final int battery) {
        this.Battery = battery;
    }
    public int getInternet() {
        return Internet;
    }
    public void setInternet(final int internet) {
        this.Internet = internet;
    }
    public int getWiFi() {
        return WiFi;
    }
    public void setWiFi(final int wiFi) {
        this.WiFi = wiFi;
    }
    public long getTime() {
        return Time;
    }
    public void setTime(final long time) {
        this.Time = time;
    }

    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(final Parcel destination, final int flags) {
        // The five ints go first in declaration order, and the long Time is written last.
        destination.writeInt(this.Location);
        destination.writeInt(this.Awareness);
        destination.writeInt(this.Battery);
        destination.writeInt(this.Internet);
        destination.writeInt(this.WiFi);
        destination.writeLong(this.Time);
    }
    public static final Parcelable.Creator<SensorModel> CREATOR = new Parcelable.Creator<SensorModel>() {
        @Override
        public SensorModel createFromParcel(final Parcel source) { return new SensorModel(source); }
        @Override
        public SensorModel[] newArray(int size) { return new SensorModel[size]; }
    };

    /**
     * Parameter order matches the parcel layout, with the long time as the final argument.
     */
    public SensorModel(final int location, final int awareness, final int battery, final int internet, final int wiFi, final long time) {
        this.Location = location;
        this.Awareness = awareness;
        this.Battery = battery;
        this.Internet = internet;
        this.WiFi = wiFi;
        this.Time = time;
    }
    private SensorModel(final Parcel source) {
        // The reads mirror the writes: five readInt calls in the same field order, then readLong
        // for Time.
        this.Location = source.readInt();
        this.Awareness = source.readInt();
        this.Battery = source.readInt();
        this.Internet = source.readInt();
        this.WiFi = source.readInt();
        this.Time = source.readLong();

    }
    /**
     * Every reading starts at 0, including Time, until set.
     */
    public SensorModel() { }

    /**
     * Values are quoted regardless of type, so a Time of 1000 gives "Time":"1000".
     */
    @Override public String toString() { return "{ \"Location\":\"" + this.Location + "\", \"Awareness\":\"" + this.Awareness + "\", \"Battery\":\"" + this.Battery + "\", \"Internet\":\"" + this.Internet + "\", \"WiFi\":\"" + this.WiFi + "\", \"Time\":\"" + this.Time + "\"}"; }
}
