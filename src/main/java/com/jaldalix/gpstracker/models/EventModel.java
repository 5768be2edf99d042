/*
 * Records an event as a code, an int mode and a long time value, which can be passed as a Parcel
 * or written out as a JSON-shaped string.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EventModel implements Parcelable {

    private String Code;
    private int Mode;
    /**
     * Written and read as a 64-bit long, so it keeps values beyond the int range.
     */
    private long EventTime;

    //Set And Get Methods

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public int getMode() {
        return Mode;
    }

    public void setMode(int mode) {
        Mode = mode;
    }

    public long getEventTime() {
        return EventTime;
    }

    public void setEventTime(long eventTime) {
        EventTime = eventTime;
    }

    //Constructor

    public EventModel(String code, int mode, long eventTime) {
        Code = code;
        Mode = mode;
        EventTime = eventTime;
    }

    public EventModel() {
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order Code, Mode, EventTime must match the reads in the private constructor.
        dest.writeString(Code);
        dest.writeInt(Mode);
        dest.writeLong(EventTime);
    }

    public static final Parcelable.Creator<EventModel> CREATOR = new Parcelable.Creator<EventModel>() {
        public EventModel createFromParcel(Parcel source) {
            return new EventModel(source);
        }

        public EventModel[] newArray(int size) {
            return new EventModel[size];
        }
    };

    /**
     * Reads back in write order; a mismatch would read the int and long from the wrong bytes.
     */
    private EventModel(Parcel in) {
        Code = in.readString();
        Mode = in.readInt();
        EventTime = in.readLong();
    }

    //JSON
    @Override
    public String toString() {
        // All three values are quoted, so code A, mode 2 and time 1000 give { "Code":"A",
        // "Mode":"2", "EventTime":"1000"}.
        return "{ \"Code\":\"" + Code + "\", \"Mode\":\"" + Mode + "\", \"EventTime\":\"" + EventTime + "\"}";
    }
}
