/*
 * Holds a nearby place: longitude and latitude as boxed Double plus type and name strings. It is
 * parcelled as two doubles followed by two strings and read back in that order. Unlike the other
 * models here it has no all-fields constructor and no toString, so instances come from the no-arg
 * constructor with setters or from CREATOR.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NearByModel implements Parcelable {
    /* Coordinates */
    private Double Longitude;
    private Double Latitude;

    /* Data */
    private String Type;
    private String Name;

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        this.Longitude = longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        this.Latitude = latitude;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android resolves this field by name to rebuild NearByModel objects through the private
     * Parcel constructor.
     */
    public static final Creator<NearByModel> CREATOR = new Creator<NearByModel>() {
        @Override
        public NearByModel createFromParcel(Parcel parcel) {
            return new NearByModel(parcel);
        }

        @Override
        public NearByModel[] newArray(int i) {
            return new NearByModel[i];
        }
    };

    /**
     * The boxed coordinates are unboxed into plain doubles, and the two strings follow.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(Longitude);
        parcel.writeDouble(Latitude);
        parcel.writeString(Type);
        parcel.writeString(Name);
    }

    /**
     * Reads back in write order. The doubles are autoboxed into the Double fields.
     */
    private NearByModel(Parcel parcel) {
        Longitude = parcel.readDouble();
        Latitude = parcel.readDouble();
        Type = parcel.readString();
        Name = parcel.readString();
    }

    /**
     * Coordinates start as null and the strings as null until the setters run.
     */
    public NearByModel() {}
}
