/*
 * Holds one account's registration data (identity strings, password, avatar, a latitude and
 * longitude pair, a battery int and a token) in a mutable bean that Android can pass through a
 * Parcel. Instances come from the full constructor, from the no-argument constructor plus setters,
 * or from the private Parcel constructor that CREATOR calls. writeToParcel and that constructor
 * must handle the eleven fields in the same order and with the same types, or every later field is
 * read out of place. toString renders all fields as quoted key/value text.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterModel implements Parcelable {
    private String Code;
    private String Phone;
    private String Password;
    private String Email;
    private String Name;
    private String LastName;
    private String Avatar;
    private double Latitude;
    private double Longitude;
    private int Battery;
    private String Token;

    public String getCode() {
        return Code;
    }
    public void setCode(final String code) {
        this.Code = code;
    }
    public String getPhone() {
        return Phone;
    }
    public void setPhone(final String phone) {
        this.Phone = phone;
    }
    public String getPassword() {
        return Password;
    }
    public void setPassword(final String password) {
        this.Password = password;
    }
    public String getEmail() {
        return Email;
    }
    public void setEmail(final String email) {
        this.Email = email;
    }
    public String getName() {
        return Name;
    }
    public void setName(final String name) {
        this.Name = name;
    }
    public String getLastName() {
        return LastName;
    }
    public void setLastName(final String lastName) {
        this.LastName = lastName;
    }
    public String getAvatar() {
        return Avatar;
    }
    public void setAvatar(final String avatar) {
        this.Avatar = avatar;
    }
    public double getLatitude() {
        return Latitude;
    }
    public void setLongitude(final double longitude) {
        this.Longitude = longitude;
    }
    public double getLongitude() {
        return Longitude;
    }
    public void setLatitude(final double latitude) {
        this.Latitude = latitude;
    }
    public int getBattery() {
        return Battery;
    }
    public void setBattery(final int battery) {
        this.Battery = battery;
    }
    public String getToken() {
        return Token;
    }
    public void setToken(final String token) {
        this.Token = token;
    }

    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(final Parcel destination, final int flags) {
        // The layout is seven strings, then two doubles, one int and the token string; Parcel
        // accepts null strings and hands them back as null.
        destination.writeString(this.Code);
        destination.writeString(this.Phone);
        destination.writeString(this.Password);
        destination.writeString(this.Email);
        destination.writeString(this.Name);
        destination.writeString(this.LastName);
        destination.writeString(this.Avatar);
        // Latitude must go before Longitude here because the reader takes the first double as
        // latitude; both are doubles, so swapping only one side would exchange the coordinates
        // without any error.
        destination.writeDouble(this.Latitude);
        destination.writeDouble(this.Longitude);
        destination.writeInt(this.Battery);
        destination.writeString(this.Token);
    }
    /**
     * Android looks up this public static field by the name CREATOR when it rebuilds the object
     * from a Parcel, so the name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<RegisterModel> CREATOR = new Parcelable.Creator<RegisterModel>() {
        @Override
        public RegisterModel createFromParcel(final Parcel source) { return new RegisterModel(source); }
        @Override
        public RegisterModel[] newArray(int size) { return new RegisterModel[size]; }
    };

    /**
     * Arguments follow the same order as the parcel layout, with latitude before longitude and the
     * token last.
     */
    public RegisterModel(final String code, final String phone, final String password, final String email, final String name, final String lastName, final String avatar, final double latitude, final double longitude, final int battery, final String token) {
        this.Code = code;
        this.Phone = phone;
        this.Password = password;
        this.Email = email;
        this.Name = name;
        this.LastName = lastName;
        this.Avatar = avatar;
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.Battery = battery;
        this.Token = token;
    }
    private RegisterModel(final Parcel source) {
        // The reads mirror writeToParcel one for one: seven readString calls, two readDouble, one
        // readInt and a final readString.
        this.Code = source.readString();
        this.Phone = source.readString();
        this.Password = source.readString();
        this.Email = source.readString();
        this.Name = source.readString();
        this.LastName = source.readString();
        this.Avatar = source.readString();
        this.Latitude = source.readDouble();
        this.Longitude = source.readDouble();
        this.Battery = source.readInt();
        this.Token = source.readString();
    }
    /**
     * Leaves every string null, both coordinates at 0.0 and battery at 0 until setters run.
     */
    public RegisterModel() { }

    @Override
    public String toString() { return "{ \"Code\":\"" + this.Code + "\", \"Phone\":\"" + this.Phone + "\", \"Password\":\"" + this.Password + "\", \"Email\":\"" + this.Email + "\", \"Name\":\"" + this.Name + "\", \"LastName\":\"" + this.LastName + "\", \"Avatar\":\"" + this.Avatar + "\", \"Latitude\":\"" + this.Latitude + "\", \"Longitude\":\"" + this.Longitude + "\", \"Battery\":\"" + this.Battery + "\", \"Token\":\"" + this.Token + "\"}"; }
}
