/*
 * Holds a check-in and passes it between Android components as a Parcelable. A check-in is a
 * longitude and latitude pair, a Token, an address and a circle id. writeToParcel and
 * CheckInModel(Parcel) use the same field order, and CREATOR relies on that order when it rebuilds
 * the object.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckInModel implements Parcelable {

    private Double Longitude;
    private Double Latitude;
    private String Token;
    private String Address;
    private int CircleId;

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

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int getCircleId() {
        return CircleId;
    }

    public void setCircleId(int circleId) {
        CircleId = circleId;
    }

    /**
     * Android calls this factory to rebuild CheckInModel objects from a Parcel, and newArray
     * supplies typed arrays.
     */
    public static final Creator<CheckInModel> CREATOR = new Creator<CheckInModel>() {
        @Override
        public CheckInModel createFromParcel(Parcel in) {
            return new CheckInModel(in);
        }

        @Override
        public CheckInModel[] newArray(int size) {
            return new CheckInModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Longitude and Latitude are boxed Doubles that writeDouble unboxes, so both must be non-null
     * before parceling or a NullPointerException is thrown. The order of writes must match
     * CheckInModel(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(Longitude);
        dest.writeDouble(Latitude);
        dest.writeString(Token);
        dest.writeString(Address);
        dest.writeInt(CircleId);
    }

    public CheckInModel(Double longitude, Double latitude, String token, String address, int circleId) {
        Longitude = longitude;
        Latitude = latitude;
        Token = token;
        Address = address;
        CircleId = circleId;
    }

    /**
     * Reads back in write order, so the coordinates always come out as non-null Doubles.
     */
    private CheckInModel(Parcel in) {
        Longitude = in.readDouble();
        Latitude = in.readDouble();
        Token = in.readString();
        Address = in.readString();
        CircleId = in.readInt();
    }

    /**
     * Leaves Longitude and Latitude null, so both must be set before writeToParcel runs.
     */
    public CheckInModel() {
    }

    /**
     * Token is listed first here, unlike the field order, and every value is quoted, so CircleId 7
     * prints as "CircleId":"7".
     */
    @Override
    public String toString() {
        return "{ " +
                "\"Token\":\"" + Token + "\", " +
                "\"Longitude\":\"" + Longitude + "\", " +
                "\"Latitude\":\"" + Latitude + "\", " +
                "\"Address\":\"" + Address + "\", " +
                "\"CircleId\":\"" + CircleId + "\"}";
    }
}
