/*
 * Holds a token string and a log key and can be passed between Android components as a Parcelable.
 * writeToParcel writes the two strings in order, and CREATOR rebuilds the object through the
 * private constructor, which reads them in that same order.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncTokenModel implements Parcelable {

    private String Token;
    private String LogKey;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getLogKey() {
        return LogKey;
    }

    public void setLogKey(String logKey) {
        LogKey = logKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Token must be written before LogKey, because the Parcel constructor reads in exactly
        // this order. Swapping one side only would swap the two values.
        dest.writeString(Token);
        dest.writeString(LogKey);
    }

    public SyncTokenModel(String token, String logKey) {

        Token = token;
        LogKey = logKey;
    }

    public SyncTokenModel() {
    }

    private SyncTokenModel(Parcel in) {
        Token = in.readString();
        LogKey = in.readString();

    }

    public static final Creator<SyncTokenModel> CREATOR = new Creator<SyncTokenModel>() {
        @Override
        public SyncTokenModel createFromParcel(Parcel in) {
            return new SyncTokenModel(in);
        }

        @Override
        public SyncTokenModel[] newArray(int size) {
            return new SyncTokenModel[size];
        }
    };

    @Override
    public String toString() {
        // Wraps both values in quotes; a null field prints as the text null.
        return "{ \"Token\":\"" + Token + "\", \"LogKey\":\"" + LogKey + "\"}";
    }

}
