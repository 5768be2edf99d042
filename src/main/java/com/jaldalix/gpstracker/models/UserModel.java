/*
 * Holds a user's registration and profile strings, a token and a LocationModel. It can be passed
 * between Android components as a Parcelable: writeToParcel writes the nine strings in a fixed
 * order, and CREATOR rebuilds the object through the private constructor, which reads them in that
 * same order. Location is not part of the parcel or the full constructor. It is set only through
 * setLocation and is null after unparcelling.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UserModel implements Parcelable {

    private String RegisterType;
    private String PhoneCode;
    private String UserPhone;
    private String UserPassword;
    private String UserEmail;
    private String UserName;
    private String LastName;
    private String UserAvatar;
    private String Token;
    /**
     * Location is left out of both the parcel layout and the full constructor, so it must be set
     * separately with setLocation.
     */
    private LocationModel Location;

    public String getRegisterType() {
        return RegisterType;
    }

    public void setRegisterType(String registerType) {
        RegisterType = registerType;
    }

    public String getPhoneCode() {
        return PhoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        PhoneCode = phoneCode;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String userPhone) {
        UserPhone = userPhone;
    }

    public String getUserPassword() {
        return UserPassword;
    }

    public void setUserPassword(String userPassword) {
        UserPassword = userPassword;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getUserAvatar() {
        return UserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        UserAvatar = userAvatar;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public LocationModel getLocation() {
        return Location;
    }

    public void setLocation(LocationModel location) {
        Location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Nine strings in this exact order make up the parcel. The Parcel constructor reads them
        // in the same order, so inserting or moving a field on one side only would shift every
        // value after it.
        dest.writeString(RegisterType);
        dest.writeString(PhoneCode);
        dest.writeString(UserPhone);
        dest.writeString(UserPassword);
        dest.writeString(UserEmail);
        dest.writeString(UserName);
        dest.writeString(LastName);
        dest.writeString(UserAvatar);
        dest.writeString(Token);
    }

    /**
     * Takes the nine strings in parcel order; Location stays null.
     */
    public UserModel(String registerType, String phoneCode, String userPhone, String userPassword, String userEmail, String userName, String lastName, String userAvatar, String token) {

        RegisterType = registerType;
        PhoneCode = phoneCode;
        UserPhone = userPhone;
        UserPassword = userPassword;
        UserEmail = userEmail;
        UserName = userName;
        LastName = lastName;
        UserAvatar = userAvatar;
        Token = token;
    }

    public UserModel() {
    }

    /**
     * Reads back only the nine strings, so Location is null on any UserModel rebuilt from a
     * parcel.
     */
    private UserModel(Parcel in) {
        RegisterType = in.readString();
        PhoneCode = in.readString();
        UserPhone = in.readString();
        UserPassword = in.readString();
        UserEmail = in.readString();
        UserName = in.readString();
        LastName = in.readString();
        UserAvatar = in.readString();
        Token = in.readString();

    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public String toString() {
        // Concatenates every field except Location, each in quotes. The returned text therefore
        // includes the UserPassword and Token values as stored, and any null field prints as the
        // text null.
        return "{ \"RegisterType\":\"" + RegisterType + "\", \"PhoneCode\":\"" + PhoneCode + "\", \"UserPhone\":\"" + UserPhone + "\", \"UserPassword\":\"" + UserPassword + "\", \"UserEmail\":\"" + UserEmail + "\", \"UserName\":\"" + UserName + "\", \"LastName\":\"" + LastName + "\", \"UserAvatar\":\"" + UserAvatar + "\", \"Token\":\"" + Token + "\"}";
    }

}
