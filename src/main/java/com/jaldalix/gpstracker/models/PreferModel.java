/*
 * Holds a user's preference settings as five strings: token, circle, unit, mode and notify. It is
 * passed between Android components as a Parcelable that writes and reads the five strings in one
 * shared order. toString produces a JSON-like object with each value quoted.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PreferModel implements Parcelable {
    private String Token;
    private String Circle;
    private String Unit;
    private String Mode;
    private String Notify;

    public String getToken() {return Token;}
    public void setToken(String token) {this.Token = token;}

    public String getCircle() {return Circle;}
    public void setCircle(String circle) {this.Circle = circle;}

    public String getUnit() {return Unit;}
    public void setUnit(String unit) {this.Unit = unit;}

    public String getMode() {return Mode;}
    public void setMode(String mode) {this.Mode = mode;}

    public String getNotify() {return Notify;}
    public void setNotify(String notify) {this.Notify = notify;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel format. The Parcel constructor reads the strings back in
        // this exact sequence, and they carry no keys to catch a mismatch.
        dest.writeString(this.Token);
        dest.writeString(this.Circle);
        dest.writeString(this.Unit);
        dest.writeString(this.Mode);
        dest.writeString(this.Notify);
    }

    public static final Parcelable.Creator<PreferModel> CREATOR = new Parcelable.Creator<PreferModel>() {
        @Override
        public PreferModel createFromParcel(Parcel in) {
            return new PreferModel(in);
        }

        @Override
        public PreferModel[] newArray(int size) {
            return new PreferModel[size];
        }
    };

    /**
     * Parameters follow the field and parcel order. All five are String, so arguments in the wrong
     * order compile without error.
     */
    public PreferModel(String token, String circle, String unit, String mode, String notify) {
        this.Token = token;
        this.Circle = circle;
        this.Unit = unit;
        this.Mode = mode;
        this.Notify = notify;
    }

    /**
     * Reached only through CREATOR. Each readString returns the value written at the same
     * position, including null.
     */
    private PreferModel(Parcel in) {
        this.Token = in.readString();
        this.Circle = in.readString();
        this.Unit = in.readString();
        this.Mode = in.readString();
        this.Notify = in.readString();
    }

    /**
     * Leaves all five fields null for setter-based callers.
     */
    public PreferModel() {}

    @Override
    public String toString() {
        // A null value is inserted as text, so a null Mode shows as "Mode":"null".
        return "{ \"Token\":\"" + Token + "\", \"Circle\":\"" + Circle + "\", \"Unit\":\"" + Unit + "\", \"Mode\":\"" + Mode + "\", \"Notify\":\"" + Notify + "\"}";
    }
}
