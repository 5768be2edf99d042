/*
 * Carries a list of member ids and a token between components as a Parcel, and renders both into a
 * JSON-shaped string. Members is written as a generic list and read back into a fresh ArrayList.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Request carrying a list of member ids plus a token.
 */
public class EmergencyRequestModel implements Parcelable {

    /**
     * Boxed Integer ids; writeList tags each element with its type so that readList can restore it
     * as an Integer.
     */
    private List<Integer> Members;
    private String Token;

    //Set And Get Methods

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public List<Integer> getMembers() {
        return Members;
    }

    public void setMembers(List<Integer> members) {
        this.Members = members;
    }

    public EmergencyRequestModel(String token, List<Integer> members) {
        Members = members;
        Token = token;
    }

    public EmergencyRequestModel() {
    }


    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes the element count and then each element through writeValue, before the
        // token string.
        dest.writeList(Members);
        dest.writeString(Token);
    }

    public static final Parcelable.Creator<EmergencyRequestModel> CREATOR = new Parcelable.Creator<EmergencyRequestModel>() {
        public EmergencyRequestModel createFromParcel(Parcel in) {
            return new EmergencyRequestModel(in);
        }

        public EmergencyRequestModel[] newArray(int size) {
            return new EmergencyRequestModel[size];
        }
    };

    private EmergencyRequestModel(Parcel in) {
        // Read in the same order as writeToParcel: members first, then the token
        Members = new ArrayList<>();
        // readList appends into the list it is given instead of replacing it, which is why an
        // empty ArrayList is created first; the Integer class loader is used to resolve the
        // element type.
        in.readList(Members, Integer.class.getClassLoader());
        Token = in.readString();
    }

    //JSON
    @Override
    public String toString() {
        // List.toString on integers already prints array syntax, so members 3 and 8 with token t
        // give { "Token":"t", "Members":[3, 8]}.
        return "{ \"Token\":\"" + Token + "\", \"Members\":" + Members.toString() + "}";
    }
}
