/*
 * Holds the fields of a password change as five strings: a token, an email, a security value, and
 * the new and old passwords. It moves between Android components as a Parcelable, and toString
 * turns it into JSON object text. writeToParcel and the private Parcel constructor step through
 * the fields in one fixed order: Token, Email, Security, NewPassword, OldPassword. That order is
 * the parcel format, so both methods must change together.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PasswordModel implements Parcelable {
    private String Token;
    private String Email;
    private String Security;
    private String NewPassword;
    private String OldPassword;

    public String getToken() {return Token;}
    public void setToken(String token) {this.Token = token;}

    public String getEmail() {return Email;}
    public void setEmail(String email) {this.Email = email;}

    public String getSecurity() {return Security;}
    public void setSecurity(String security) {this.Security = security;}

    public String getNewPassword() {return NewPassword;}
    public void setNewPassword(String newPassword) {this.NewPassword = newPassword;}

    public String getOldPassword() {return OldPassword;}
    public void setOldPassword(String oldPassword) {this.OldPassword = oldPassword;}

    @Override
    public int describeContents() {
        // Returning zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go out in the same order the Parcel constructor reads them back. A field
        // added to only one of the two methods would shift every later value into the wrong field.
        dest.writeString(this.Token);
        dest.writeString(this.Email);
        dest.writeString(this.Security);
        dest.writeString(this.NewPassword);
        dest.writeString(this.OldPassword);
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds instances from a parcel. It
     * must stay public, static and final under that name.
     */
    public static final Parcelable.Creator<PasswordModel> CREATOR = new Parcelable.Creator<PasswordModel>() {
        @Override
        public PasswordModel createFromParcel(Parcel in) {
            return new PasswordModel(in);
        }

        @Override
        public PasswordModel[] newArray(int size) {
            return new PasswordModel[size];
        }
    };

    public PasswordModel(String token, String email, String security, String newPassword, String oldPassword) {
        this.Token = token;
        this.Email = email;
        this.Security = security;
        this.NewPassword = newPassword;
        this.OldPassword = oldPassword;
    }

    /**
     * This constructor is reached only through CREATOR, and its reads must match writeToParcel one
     * for one.
     */
    private PasswordModel(Parcel in) {
        this.Token = in.readString();
        this.Email = in.readString();
        this.Security = in.readString();
        this.NewPassword = in.readString();
        this.OldPassword = in.readString();
    }

    /**
     * Leaves all five fields null, for callers that fill them through the setters.
     */
    public PasswordModel() {}

    @Override
    public String toString() {
        // Each value is quoted and escaped, so a quote or backslash in a password stays inside it.
        return "{ \"Token\":" + JSONObject.quote(Token) + ", \"Email\":" + JSONObject.quote(Email) + ", \"Security\":" + JSONObject.quote(Security) + ", \"NewPassword\":" + JSONObject.quote(NewPassword) + ", \"OldPassword\":" + JSONObject.quote(OldPassword) + "}";
    }
}
