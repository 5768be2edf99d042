/*
 * Holds one alert record of twelve fields and passes it between Android components as a
 * Parcelable. A Parcel carries no field names and is read back in sequence, so writeToParcel and
 * the private Parcel constructor must handle the fields in the same order with the same types.
 * CREATOR is the hook Android uses to reach that constructor. Getters and setters cover every
 * field except Token, which can only be set through a constructor or the Parcel. toString produces
 * a JSON-like string.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AlertModel implements Parcelable {

    private int AlertId;
    private int UserId;
    private int CircleId;
    private int Code;
    private int Battery;
    private double Speed;
    private String NickName;
    private String PlaceName;
    private long Time;
    private long EventTime;
    private boolean Cleared;
    private String Token;

    public int getAlertId() {
        return AlertId;
    }

    public void setAlertId(int alertId) {
        AlertId = alertId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getCircleId() {
        return CircleId;
    }

    public void setCircleId(int circleId) {
        CircleId = circleId;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public int getBattery() {
        return Battery;
    }

    public void setBattery(int battery) {
        Battery = battery;
    }

    public double getSpeed() {
        return Speed;
    }

    public void setSpeed(double speed) {
        Speed = speed;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getPlaceName() {
        return PlaceName;
    }

    public void setPlaceName(String placeName) {
        PlaceName = placeName;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public long getEventTime() {
        return EventTime;
    }

    public void setEventTime(long eventTime) {
        EventTime = eventTime;
    }

    public boolean getCleared() {
        return Cleared;
    }

    public void setCleared(boolean cleared) {
        Cleared = cleared;
    }

    /**
     * Android calls this factory to rebuild AlertModel objects from a Parcel, and newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<AlertModel> CREATOR = new Creator<AlertModel>() {
        @Override
        public AlertModel createFromParcel(Parcel in) {
            return new AlertModel(in);
        }

        @Override
        public AlertModel[] newArray(int size) {
            return new AlertModel[size];
        }
    };

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format. Adding, removing or reordering a field without the
     * same change in AlertModel(Parcel) shifts every later read. Cleared is written as one byte, 1
     * for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(AlertId);
        dest.writeInt(UserId);
        dest.writeInt(CircleId);
        dest.writeInt(Code);
        dest.writeInt(Battery);
        dest.writeDouble(Speed);
        dest.writeString(NickName);
        dest.writeString(PlaceName);
        dest.writeLong(Time);
        dest.writeLong(EventTime);
        dest.writeByte((byte) (Cleared ? 1 : 0));
        dest.writeString(Token);
    }

    /**
     * In this signature eventTime comes before time, the reverse of the field declarations.
     * Callers must pass them in this order, or the two timestamps end up swapped.
     */
    public AlertModel(int alertId, int userId, int circleId, int code, int battery, double speed, String nickName, String placeName, long eventTime, long time, boolean cleared, String token) {
        AlertId = alertId;
        UserId = userId;
        CircleId = circleId;
        Code = code;
        Battery = battery;
        Speed = speed;
        NickName = nickName;
        PlaceName = placeName;
        Time = time;
        EventTime = eventTime;
        Cleared = cleared;
        Token = token;
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. Any nonzero byte
     * becomes Cleared true.
     */
    private AlertModel(Parcel in) {
        AlertId = in.readInt();
        UserId = in.readInt();
        CircleId = in.readInt();
        Code = in.readInt();
        Battery = in.readInt();
        Speed = in.readDouble();
        NickName = in.readString();
        PlaceName = in.readString();
        Time = in.readLong();
        EventTime = in.readLong();
        Cleared = in.readByte() != 0;
        Token = in.readString();
    }

    /**
     * Leaves the numbers at 0, Cleared false and the strings null, for callers that fill the
     * object through setters.
     */
    public AlertModel() {
    }

    /**
     * Every value is wrapped in quotes, numbers included, so Battery 85 prints as "Battery":"85"
     * and a null NickName prints as "NickName":"null". Token is emitted under the key LogKey.
     */
    @Override
    public String toString() {
        return "{ " +
                "\"AlertId\":\"" + AlertId + "\", " +
                "\"UserId\":\"" + UserId + "\", " +
                "\"CircleId\":\"" + CircleId + "\", " +
                "\"Code\":\"" + Code + "\", " +
                "\"Battery\":\"" + Battery + "\", " +
                "\"Speed\":\"" + Speed + "\", " +
                "\"NickName\":\"" + NickName + "\", " +
                "\"PlaceName\":\"" + PlaceName + "\", " +
                "\"Time\":\"" + Time + "\", " +
                "\"EventTime\":\"" + EventTime + "\", " +
                "\"LogKey\":\"" + Token + "\"}";
    }
}
