/*
 * Holds one history record for a user in a circle: a user id, a circle id, a response string and a
 * start and end time. It travels between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the five fields in the same order (CircleId, UserId,
 * Response, StartTime, EndTime), because a Parcel stores values by position, not by name. toString
 * builds a JSON-shaped string from the same fields.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryModel implements Parcelable {
    /* Ids */
    private int UserId;
    private int CircleId;

    /* Response */
    private String Response;

    /* Time */
    private long StartTime;
    private long EndTime;

    public int getCircleId() {
        return CircleId;
    }

    public void setCircleId(int circleId) {
        this.CircleId = circleId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        this.Response = response;
    }

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        this.StartTime = startTime;
    }

    public long getEndTime() {
        return EndTime;
    }

    public void setEndTime(long endTime) {
        this.EndTime = endTime;
    }

    /**
     * Returns 0 because no field holds a file descriptor, and that is the only content flag
     * Parcelable defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds HistoryModel objects
     * from a Parcel, and it passes the work to the private Parcel constructor.
     */
    public static final Creator<HistoryModel> CREATOR = new Creator<HistoryModel>() {
        @Override
        public HistoryModel createFromParcel(Parcel parcel) {
            return new HistoryModel(parcel);
        }

        @Override
        public HistoryModel[] newArray(int i) {
            return new HistoryModel[i];
        }
    };

    /**
     * The write order is the contract with the Parcel constructor. Adding, removing or swapping
     * one write without the matching read shifts every value after it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(CircleId);
        parcel.writeInt(UserId);
        parcel.writeString(Response);
        parcel.writeLong(StartTime);
        parcel.writeLong(EndTime);
    }

    /**
     * circleId comes before userId here, the reverse of the field declarations. Two ints passed in
     * the wrong order still compile.
     */
    public HistoryModel(int circleId, int userId, String response, long startTime, long endTime) {
        this.UserId = userId;
        this.CircleId = circleId;
        this.Response = response;
        this.StartTime = startTime;
        this.EndTime = endTime;
    }

    /**
     * Reads back in exactly the order writeToParcel wrote, ints first, then the string, then the
     * two longs.
     */
    private HistoryModel(Parcel parcel) {
        CircleId = parcel.readInt();
        UserId = parcel.readInt();
        Response = parcel.readString();
        StartTime = parcel.readLong();
        EndTime = parcel.readLong();
    }

    /**
     * Leaves the ids and times at 0 and Response null until the setters fill them.
     */
    public HistoryModel() {}

    /**
     * Every value is wrapped in quotes, numbers included. CircleId 3 with a null Response gives {
     * "CircleId":"3", ... "Response":"null", ... }.
     */
    @Override
    public String toString() {
        return "{ " +
                "\"CircleId\":" + "\"" + CircleId + "\", " +
                "\"UserId\":" + "\"" + UserId + "\", " +
                "\"Response\":" + "\"" + Response + "\", " +
                "\"StartTime\":" + "\"" + StartTime + "\", " +
                "\"EndTime\":" + "\"" + EndTime + "\"}";
    }
}
