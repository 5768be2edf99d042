/*
 * Holds a user profile: nickname, first and last names, email, phone code, mobile number, avatar,
 * a Premium int, an access token and its expiry. It is mapped by Gson and passed between Android
 * components as a Parcelable. Only PhoneCode carries a @SerializedName annotation, so it alone has
 * a JSON key different from its Java name. writeToParcel and the private Parcel constructor share
 * one order of ten values: nine strings, with the int Premium in eighth place.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfileModel implements Parcelable {
    private String NickName;
    private String FirstName;
    private String LastName;
    private String Email;
    /**
     * Gson reads and writes this field under the key "Code", so a JSON body with "Code":"44" fills
     * PhoneCode. Renaming the Java field alone leaves the JSON key unchanged.
     */
    @SerializedName("Code") private String PhoneCode;
    private String Mobile;
    private String Avatar;
    /**
     * Premium is an int and stays 0 until it is set. That includes Gson input with no Premium key,
     * because Gson can build the object through the no-argument constructor.
     */
    private int Premium;
    private String AccessToken;
    private String Expiry;

    public String getNickName() {return NickName;}
    public void setNickName(String nickName) {this.NickName = nickName;}

    public String getFirstName() {return FirstName;}
    public void setFirstName(String firstName) {this.FirstName = firstName;}

    public String getLastName() {return LastName;}
    public void setLastName(String lastName) {this.LastName = lastName;}

    public String getEmail() {return Email;}
    public void setEmail(String email) {this.Email = email;}

    public String getPhoneCode() {return PhoneCode;}
    public void setPhoneCode(String phoneCode) {this.PhoneCode = phoneCode;}

    public String getMobile() {return Mobile;}
    public void setMobile(String mobile) {this.Mobile = mobile;}

    public String getAvatar() {return Avatar;}
    public void setAvatar(String avatar) {this.Avatar = avatar;}

    public void setPremium(int premium){this.Premium = premium;}
    public int getPremium(){return this.Premium;}

    public String getAccessToken() {
        return AccessToken;
    }
    public void setAccessToken(String accessToken) {this.AccessToken = accessToken;}

    public String getExpiry() {
        return Expiry;
    }
    public void setExpiry(String expiry) {this.Expiry = expiry;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.NickName);
        dest.writeString(this.FirstName);
        dest.writeString(this.LastName);
        dest.writeString(this.Email);
        // PhoneCode is parcelled like any other string. The "Code" key matters only to Gson.
        dest.writeString(this.PhoneCode);
        dest.writeString(this.Mobile);
        dest.writeString(this.Avatar);
        // Premium is the only int and sits between Avatar and AccessToken. The readInt at the same
        // spot in the constructor keeps the strings after it aligned.
        dest.writeInt(this.Premium);
        dest.writeString(this.AccessToken);
        dest.writeString(this.Expiry);
    }

    public static final Parcelable.Creator<ProfileModel> CREATOR = new Parcelable.Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel in) {
            return new ProfileModel(in);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };

    /**
     * Ten parameters, nine of them String, so arguments in the wrong order compile without error.
     */
    public ProfileModel(String nickName, String firstName, String lastName, String email, String phoneCode, String mobile, String avatar, int premium, String accessToken, String expiry) {
        this.NickName = nickName;
        this.FirstName = firstName;
        this.LastName = lastName;
        this.Email = email;
        this.PhoneCode = phoneCode;
        this.Mobile = mobile;
        this.Avatar = avatar;
        this.Premium = premium;
        this.AccessToken = accessToken;
        this.Expiry = expiry;
    }

    private ProfileModel(Parcel in) {
        this.NickName = in.readString();
        this.FirstName = in.readString();
        this.LastName = in.readString();
        this.Email = in.readString();
        this.PhoneCode = in.readString();
        this.Mobile = in.readString();
        this.Avatar = in.readString();
        this.Premium = in.readInt();
        this.AccessToken = in.readString();
        this.Expiry = in.readString();
    }

    /**
     * Gson can use this constructor. It leaves the strings null and Premium 0 until fields are
     * filled in.
     */
    public ProfileModel() {}

    @Override
    public String toString() {
        // The phone code is labelled "PhoneCode" here, not "Code", so this text does not match the
        // JSON shape Gson writes.
        return "{ \"NickName\":\"" + NickName + "\", \"FirstName\":\"" + FirstName + "\", \"LastName\":\"" + LastName + "\", \"Email\":\"" + Email + "\", \"PhoneCode\":\"" + PhoneCode + "\", \"Mobile\":\"" + Mobile + "\", \"Avatar\":\"" + Avatar + "\", \"Premium\":\"" + Premium + "\", \"AccessToken\":\"" + AccessToken + "\"}";
    }
}
