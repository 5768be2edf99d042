/*
 * Carries a user id, a circle id and a token as a Parcelable value. writeToParcel writes two ints
 * and then the string, and the private constructor reached through CREATOR reads them back in that
 * order. Since both ids are ints, swapping the order on only one side would exchange them
 * silently.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoveModel implements Parcelable {
    private int UserId;
    private int CircleId;
    private String Token;

    public int getUserId() {
        return UserId;
    }
    public void setUserId(final int userId) {
        this.UserId = userId;
    }
    public int getCircleId() {
        return CircleId;
    }
    public void setCircleId(final int circleId) {
        this.CircleId = circleId;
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
        // UserId goes first, so the reader's first readInt must land in UserId.
        destination.writeInt(this.UserId);
        destination.writeInt(this.CircleId);
        destination.writeString(this.Token);
    }
    public static final Parcelable.Creator<RemoveModel> CREATOR = new Parcelable.Creator<RemoveModel>() {
        @Override
        public RemoveModel createFromParcel(final Parcel source) { return new RemoveModel(source); }
        @Override
        public RemoveModel[] newArray(int size) { return new RemoveModel[size]; }
    };

    public RemoveModel(final int userId, final int circleId, final String token) {
        this.UserId = userId;
        this.CircleId = circleId;
        this.Token = token;
    }
    private RemoveModel(final Parcel source) {
        this.UserId = source.readInt();
        this.CircleId = source.readInt();
        this.Token = source.readString();
    }
    /**
     * Both ids stay 0 and the token stays null until the setters are called.
     */
    public RemoveModel() { }

    @Override
    public String toString() { return "{ \"UserId\":\"" + this.UserId + "\", \"CircleId\":\"" + this.CircleId + "\", \"LogKey\":\"" + this.Token + "\"}"; }
}
