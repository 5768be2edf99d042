/*
 * Holds one monitor event as three strings: a code, a title and an event time. It passes through
 * Android Parcels. EventTime is kept as text here, unlike the long times in HistoryModel and
 * LocationModel, so this class does no time parsing or arithmetic. writeToParcel and the Parcel
 * constructor both use the order Code, Title, EventTime.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MonitorModel implements Parcelable {
    /* Code */
    private String Code;
    private String Title;

    /* Time */
    private String EventTime;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getEventTime() {
        return EventTime;
    }

    public void setEventTime(String eventTime) {
        this.EventTime = eventTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to recreate MonitorModel objects from a Parcel.
     */
    public static final Creator<MonitorModel> CREATOR = new Creator<MonitorModel>() {
        @Override
        public MonitorModel createFromParcel(Parcel parcel) {
            return new MonitorModel(parcel);
        }

        @Override
        public MonitorModel[] newArray(int i) {
            return new MonitorModel[i];
        }
    };

    /**
     * All three fields are strings, so only their order tells them apart when read back.
     * writeString and readString also carry null values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Code);
        parcel.writeString(Title);
        parcel.writeString(EventTime);
    }

    /**
     * Argument order matches the parcel order. Three adjacent Strings compile in any order, so
     * check each position.
     */
    public MonitorModel(String code, String title, String eventTime) {
        this.Code = code;
        this.Title = title;
        this.EventTime = eventTime;
    }

    private MonitorModel(Parcel parcel) {
        Code = parcel.readString();
        Title = parcel.readString();
        EventTime = parcel.readString();
    }

    public MonitorModel() {}

    /**
     * A code of "A1" with a null title gives { "Code":"A1", "Title":"null", "EventTime":"..." }.
     */
    @Override
    public String toString() {
        return "{ " +
                "\"Code\":" + "\"" + Code + "\", " +
                "\"Title\":" + "\"" + Title + "\", " +
                "\"EventTime\":" + "\"" + EventTime + "\"}";
    }
}
