/*
 * Bundles four ints (type id, circle, member and place) with a token string into a Parcelable
 * value. writeToParcel and the private Parcel constructor that CREATOR uses share a fixed layout
 * of four ints followed by one string. Because the four ints cannot be told apart in the stream,
 * reordering one side without the other would put values into the wrong fields without raising an
 * error.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RestrictModel implements Parcelable {
    private int TypeId;
    private int Circle;
    private int Member;
    private int Place;
    private String Token;

    public int getTypeId() {
        return TypeId;
    }
    public void setTypeId(final int typeId) {
        this.TypeId = typeId;
    }
    public int getCircle() {
        return Circle;
    }
    public void setCircle(final int circle) {
        this.Circle = circle;
    }
    public int getMember() {
        return Member;
    }
    public void setMember(final int member) {
        this.Member = member;
    }
    public int getPlace() {
        return Place;
    }
    public void setPlace(final int place) {
        this.Place = place;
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
        // The write order TypeId, Circle, Member, Place must match the four readInt calls in the
        // Parcel constructor exactly.
        destination.writeInt(this.TypeId);
        destination.writeInt(this.Circle);
        destination.writeInt(this.Member);
        destination.writeInt(this.Place);
        destination.writeString(this.Token);
    }
    public static final Parcelable.Creator<RestrictModel> CREATOR = new Parcelable.Creator<RestrictModel>() {
        @Override
        public RestrictModel createFromParcel(final Parcel source) { return new RestrictModel(source); }
        @Override
        public RestrictModel[] newArray(int size) { return new RestrictModel[size]; }
    };

    /**
     * The positional order here is the same as the parcel order, so a caller that swaps two int
     * arguments gets no compile error.
     */
    public RestrictModel(final int typeId, final int circle, final int member, final int place, final String token) {
        this.TypeId = typeId;
        this.Circle = circle;
        this.Member = member;
        this.Place = place;
        this.Token = token;
    }
    private RestrictModel(final Parcel source) {
        this.TypeId = source.readInt();
        this.Circle = source.readInt();
        this.Member = source.readInt();
        this.Place = source.readInt();
        // The token is read last, after all four ints have been consumed.
        this.Token = source.readString();
    }
    /**
     * All four ints start at 0 and the token at null.
     */
    public RestrictModel() { }

    /**
     * The token appears under the key LogKey, and each int is quoted, for example "Place":"3".
     */
    @Override public String toString() { return "{ \"TypeId\":\"" + this.TypeId + "\", \"Circle\":\"" + this.Circle + "\", \"Member\":\"" + this.Member + "\", \"Place\":\"" + this.Place + "\", \"LogKey\":\"" + this.Token + "\"}"; }
}
