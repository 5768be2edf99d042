/*
 * Holds a type string, an int interval and a long sync time as a Parcelable value. The parcel
 * layout is string, int, long, and the private constructor reached through CREATOR reads the
 * values back in the same order. Each read must use the matching width, because reading the long
 * with readInt would misplace the bytes that follow.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleModel implements Parcelable {
    private String Type;
    private int Interval;
    private long SyncTime;

    public String getType() {
        return Type;
    }
    public void setType(final String type) {
        this.Type = type;
    }
    public int getInterval() {
        return Interval;
    }
    public void setInterval(final int interval) {
        this.Interval = interval;
    }
    public long getSyncTime() {
        return SyncTime;
    }
    public void setSyncTime(final long syncTime) {
        this.SyncTime = syncTime;
    }

    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(final Parcel destination, final int flags) {
        // A null type is accepted here and comes back as null on the read side.
        destination.writeString(this.Type);
        destination.writeInt(this.Interval);
        // SyncTime is written with writeLong, so the reader must use readLong to take the full
        // 64-bit value.
        destination.writeLong(this.SyncTime);
    }
    public static final Parcelable.Creator<ScheduleModel> CREATOR = new Parcelable.Creator<ScheduleModel>() {
        @Override
        public ScheduleModel createFromParcel(final Parcel source) { return new ScheduleModel(source);  }
        @Override
        public ScheduleModel[] newArray(int size) { return new ScheduleModel[size]; }
    };

    public ScheduleModel(final String type, final int interval, final long syncTime) {
        this.Type = type;
        this.Interval = interval;
        this.SyncTime = syncTime;
    }
    private ScheduleModel(final Parcel source) {
        this.Type = source.readString();
        this.Interval = source.readInt();
        this.SyncTime = source.readLong();
    }
    /**
     * Type starts null, and Interval and SyncTime start at 0.
     */
    public ScheduleModel() { }

    /**
     * Numbers are quoted like the strings, so an interval of 30 gives "Interval":"30".
     */
    @Override public String toString() { return "{ \"Type\":\"" + this.Type + "\", \"Interval\":\"" + this.Interval + "\", \"SyncTime\":\"" + this.SyncTime + "\"}"; }
}
