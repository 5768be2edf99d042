/*
 * Carries a guid, a token and a position for passing as a Parcel or sending as a JSON-shaped
 * string. The coordinates are boxed Doubles written with writeValue, so each one carries a type
 * tag in the parcel.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpModel implements Parcelable {

    private Double Longitude;
    private Double Latitude;
    private String Guid;
    private String Token;

    //Set And Get Methods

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

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    //Constructor

    public HelpModel(String guid, Double longitude, Double latitude, String token) {
        // The parameter order is guid, longitude, latitude, token, which differs from the parcel
        // order, so callers must pass longitude before latitude.
        Guid = guid;
        Longitude = longitude;
        Latitude = latitude;
        Token = token;
    }

    public HelpModel() {
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue puts a type tag before each value. A null Longitude is written as the null
        // tag alone, and a number as the tag followed by the double; readValue uses the tag to
        // tell the two apart.
        dest.writeValue(Longitude);
        dest.writeValue(Latitude);
        dest.writeString(Guid);
        dest.writeString(Token);
    }

    public static final Parcelable.Creator<HelpModel> CREATOR = new Parcelable.Creator<HelpModel>() {
        public HelpModel createFromParcel(Parcel source) {
            return new HelpModel(source);
        }

        public HelpModel[] newArray(int size) {
            return new HelpModel[size];
        }
    };

    /**
     * Coordinates are written as values, so a model without a position keeps null ones.
     */
    private HelpModel(Parcel in) {
        // Longitude is read before Latitude, matching the writes. The cast is needed because
        // readValue returns Object.
        Longitude = (Double) in.readValue(Double.class.getClassLoader());
        Latitude = (Double) in.readValue(Double.class.getClassLoader());
        Guid = in.readString();
        Token = in.readString();
    }

    //JSON
    @Override
    public String toString() {
        // The coordinates are turned into text by concatenation and then quoted, so a longitude of
        // 12.5 appears as "12.5" and a null one as "null".
        return "{ \"Token\":\"" + Token + "\", \"Guid\":\"" + Guid + "\", \"Longitude\":\"" + Longitude + "\", \"Latitude\":\"" + Latitude + "\"}";
    }
}
