/*
 * Describes one member entry in a circle: member, user and circle ids, a nickname, an avatar, a
 * paused flag and a token, carried as a Parcelable. Parcel has no boolean write in the calls used
 * here, so Paused travels as a single byte between the other fields. writeToParcel and the private
 * constructor used by CREATOR must agree on the order: three ints, two strings, one byte, one
 * string.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareModel implements Parcelable {
    private int MemberId;
    private int UserId;
    private int CircleId;
    private String NickName;
    private String Avatar;
    private boolean Paused;
    private String Token;

    public int getMemberId() {
        return MemberId;
    }
    public void setMemberId(final int memberId) {
        this.MemberId = memberId;
    }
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
    public String getNickName() {
        return NickName;
    }
    public void setNickName(final String nickName) {
        this.NickName = nickName;
    }
    public String getAvatar() {
        return Avatar;
    }
    public void setAvatar(final String avatar) {
        this.Avatar = avatar;
    }
    public boolean getPaused() {
        return Paused;
    }
    public void setPaused(final boolean paused) {
        this.Paused = paused;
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
    public void writeToParcel(final Parcel destination, int flags) {
        // MemberId, UserId and CircleId are all ints, so their order here must match the three
        // readInt calls exactly or the ids swap silently.
        destination.writeInt(this.MemberId);
        destination.writeInt(this.UserId);
        destination.writeInt(this.CircleId);
        destination.writeString(this.NickName);
        destination.writeString(this.Avatar);
        // true is written as 1 and false as 0.
        destination.writeByte((byte)(this.Paused ? 1 : 0));
        destination.writeString(this.Token);
    }
    public static final Parcelable.Creator<ShareModel> CREATOR = new Parcelable.Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(final Parcel source) { return new ShareModel(source); }
        @Override
        public ShareModel[] newArray(int size) { return new ShareModel[size]; }
    };

    // the fourth int argument is accepted but not stored
    public ShareModel(final int memberId, final int userId, final int circleId, final int unusedId, final String nickName, final String avatar, final boolean paused, final String token) {
        // MemberId, UserId and CircleId come from the first three arguments, and NickName from the
        // fifth.
        this.MemberId = memberId;
        this.UserId = userId;
        this.CircleId = circleId;
        this.NickName = nickName;
        this.Avatar = avatar;
        this.Paused = paused;
        this.Token = token;
    }
    private ShareModel(Parcel source) {
        this.MemberId = source.readInt();
        this.UserId = source.readInt();
        this.CircleId = source.readInt();
        // NickName and Avatar are read as strings after the three ints, matching the write order.
        this.NickName = source.readString();
        this.Avatar = source.readString();
        // Any nonzero byte counts as true, so the 1 written for true round-trips correctly.
        this.Paused = source.readByte() != 0;
        this.Token = source.readString();
    }
    /**
     * The ids start at 0, the strings at null and Paused at false.
     */
    public ShareModel() { }

    /**
     * Paused prints as "true" or "false" inside quotes, like every other value here.
     */
    @Override public String toString() { return "{ \"MemberId\":\"" + this.MemberId + "\", \"UserId\":\"" + this.UserId + "\", \"CircleId\":\"" + this.CircleId + "\", \"NickName\":\"" + this.NickName + "\", \"Avatar\":\"" + this.Avatar + "\", \"Paused\":\"" + this.Paused + "\", \"Token\":\"" + this.Token + "\"}"; }
}
