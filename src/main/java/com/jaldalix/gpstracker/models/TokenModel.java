/*
 * Holds an access token, a token and an expiry string, and can be passed between Android
 * components as a Parcelable. The three strings are written by writeToParcel and read back by the
 * private constructor through CREATOR, in the same fixed order.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenModel implements Parcelable {

    private String AccessToken;
    private String Token;
    /**
     * Expiry is kept as a string; nothing here parses or checks it.
     */
    private String Expiry;

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getExpiry() {
        return Expiry;
    }

    public void setExpiry(String expiry) {
        Expiry = expiry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order AccessToken, Token, Expiry must match the reads in the Parcel constructor
        // exactly, or the values land in the wrong fields.
        dest.writeString(AccessToken);
        dest.writeString(Token);
        dest.writeString(Expiry);
    }

    /**
     * Takes the values in the same order they are parcelled.
     */
    public TokenModel(String accessToken, String token, String expiry) {

        AccessToken = accessToken;
        Token = token;
        Expiry = expiry;
    }

    public TokenModel() {
    }

    private TokenModel(Parcel in) {
        AccessToken = in.readString();
        Token = in.readString();
        Expiry = in.readString();

    }

    public static final Creator<TokenModel> CREATOR = new Creator<TokenModel>() {
        @Override
        public TokenModel createFromParcel(Parcel in) {
            return new TokenModel(in);
        }

        @Override
        public TokenModel[] newArray(int size) {
            return new TokenModel[size];
        }
    };

    @Override
    public String toString() {
        // Prints all three values in quotes, token text included. A null field appears as the text
        // null.
        return "{ \"AccessToken\":\"" + AccessToken + "\", \"Token\":\"" + Token + "\", \"Expiry\":\"" + Expiry + "\"}";
    }

}
