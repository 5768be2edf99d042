/*
 * Describes one saved place: an id, a type, a name, a circle id, a longitude and latitude pair, a
 * radius, an owner flag and a token. It is passed between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor step through the nine fields in one shared
 * order, mixing int, String, double and byte values, so the types in both methods must line up as
 * well as the order. toString builds JSON-like text with every value, numbers included, inside
 * quotes.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceModel implements Parcelable {
    private int PlaceId;
    private String Type;
    private String Name;
    private int CircleId;
    private double Longitude;
    private double Latitude;
    private double Radius;
    private boolean Owner;
    private String Token;

    public int getPlaceId() {return PlaceId;}
    public void setPlaceId(int id) {this.PlaceId = id;}

    public String getType() {return Type;}
    public void setType(String type) {this.Type = type;}

    public String getName() {return Name;}
    public void setName(String name) {this.Name = name;}

    public int getCircleId() {return CircleId;}
    public void setCircleId(int circleId) {this.CircleId = circleId;}

    public double getLongitude() {return Longitude;}
    public void setLongitude(double longitude) {this.Longitude = longitude;}

    public double getLatitude() {return Latitude;}
    public void setLatitude(double latitude) {this.Latitude = latitude;}

    public double getRadius() {return Radius;}
    public void setRadius(double radius) {this.Radius = radius;}

    /**
     * This boolean getter uses the get prefix rather than is.
     */
    public boolean getOwner() {return Owner;}
    public void setOwner(boolean owner) {this.Owner = owner;}

    public String getToken() {return Token;}
    public void setToken(String token) {this.Token = token;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(PlaceId);
        out.writeString(Type);
        out.writeString(Name);
        out.writeInt(CircleId);
        // Longitude is written before Latitude, and the Parcel constructor reads them back in that
        // same order.
        out.writeDouble(Longitude);
        out.writeDouble(Latitude);
        out.writeDouble(Radius);
        // Owner travels as a single byte: 1 for true, 0 for false.
        out.writeByte((byte) (Owner ? 1 : 0));
        out.writeString(Token);
    }

    public static final Parcelable.Creator<PlaceModel> CREATOR = new Parcelable.Creator<PlaceModel>() {
        @Override
        public PlaceModel createFromParcel(Parcel in) {
            return new PlaceModel(in);
        }

        @Override
        public PlaceModel[] newArray(int size) {return new PlaceModel[size];}
    };

    /**
     * Takes longitude before latitude. Both are double, so swapped arguments still compile.
     */
    public PlaceModel(int placeId, String type, String name, int circleId, double longitude, double latitude, double radius, boolean isOwner, String token) {
        this.PlaceId = placeId;
        this.Type = type;
        this.Name = name;
        this.CircleId = circleId;
        this.Longitude = longitude;
        this.Latitude = latitude;
        this.Radius = radius;
        this.Owner = isOwner;
        this.Token = token;
    }

    private PlaceModel(Parcel in) {
        this.PlaceId = in.readInt();
        this.Type = in.readString();
        this.Name = in.readString();
        this.CircleId = in.readInt();
        this.Longitude = in.readDouble();
        this.Latitude = in.readDouble();
        this.Radius = in.readDouble();
        // Any nonzero byte reads as true, so the 1 or 0 written by writeToParcel comes back as the
        // same boolean.
        this.Owner = in.readByte() != 0;
        this.Token = in.readString();
    }

    public PlaceModel() {}

    @Override
    public String toString() {
        // Numbers are quoted too: PlaceId 7 and Radius 150.0 come out as "PlaceId":"7" and
        // "Radius":"150.0". A null Name appears as "Name":"null".
        return "{ \"PlaceId\":\"" + PlaceId + "\", \"Type\":\"" + Type +"\", \"Name\":\"" + Name + "\", \"CircleId\":\"" + CircleId + "\", \"Longitude\":\"" + Longitude + "\", \"Latitude\":\"" + Latitude + "\", \"Radius\":\"" + Radius + "\", \"Owner\":\"" + Owner + "\", \"Token\":\"" + Token + "\"}";
    }
}
