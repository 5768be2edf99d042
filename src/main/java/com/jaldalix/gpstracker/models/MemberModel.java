/*
 * Describes one member of a circle: member, user and circle ids, a nickname, an avatar string and
 * two flags, Self and Owner. As a Parcelable, writeToParcel emits three ints, two strings and two
 * flag bytes, and the private Parcel constructor consumes them in that same order. toString gives
 * a JSON-shaped string with every value quoted.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberModel implements Parcelable {
    /* Ids */
    private int MemberId;
    private int UserId;
    private int CircleId;

    /* Data */
    private String NickName;
    private String Avatar;
    /**
     * Self and Owner are separate flags. Nothing here ties them together, so both can be true or
     * both false.
     */
    private boolean Self;
    private boolean Owner;

    public int getMemberId() {
        return MemberId;
    }

    public void setMemberId(int memberId) {
        this.MemberId = memberId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public int getCircleId() {
        return CircleId;
    }

    public void setCircleId(int circleId) {
        this.CircleId = circleId;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        this.NickName = nickName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        this.Avatar = avatar;
    }

    public boolean getSelf() {
        return this.Self;
    }

    public void setSelf(boolean self) {
        this.Self = self;
    }

    public boolean getOwner() {
        return this.Owner;
    }

    public void setOwner(boolean owner) {
        this.Owner = owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android resolves this field by name to rebuild MemberModel objects through the private
     * Parcel constructor.
     */
    public static final Creator<MemberModel> CREATOR = new Creator<MemberModel>() {
        @Override
        public MemberModel createFromParcel(Parcel parcel) {
            return new MemberModel(parcel);
        }

        @Override
        public MemberModel[] newArray(int i) {
            return new MemberModel[i];
        }
    };

    /**
     * Order is MemberId, UserId, CircleId, NickName, Avatar, Self, Owner. The Parcel constructor
     * depends on it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(MemberId);
        parcel.writeInt(UserId);
        parcel.writeInt(CircleId);
        parcel.writeString(NickName);
        parcel.writeString(Avatar);
        // Each flag takes one byte, 1 for true and 0 for false. Self is written before Owner, and
        // the reader follows that order.
        parcel.writeByte((byte) (this.Self ? 1 : 0));
        parcel.writeByte((byte) (this.Owner ? 1 : 0));
    }

    /**
     * Arguments follow the same order as the parcel layout. The first three are all ints, so their
     * positions matter.
     */
    public MemberModel(int memberId, int userId, int circleId, String nickName, String avatar, boolean self, boolean owner) {
        this.MemberId = memberId;
        this.UserId = userId;
        this.CircleId = circleId;
        this.NickName = nickName;
        this.Avatar = avatar;
        this.Self = self;
        this.Owner = owner;
    }

    /**
     * Reads the three ids, the two strings, then the two flag bytes. Any nonzero byte counts as
     * true.
     */
    private MemberModel(Parcel parcel) {
        MemberId = parcel.readInt();
        UserId = parcel.readInt();
        CircleId = parcel.readInt();
        NickName = parcel.readString();
        Avatar = parcel.readString();
        Self = parcel.readByte() != 0;
        Owner = parcel.readByte() != 0;
    }

    /**
     * Leaves the ids at 0, the strings null and both flags false until the setters run.
     */
    public MemberModel() {}

    /**
     * Flags print as quoted text. Self true and Owner false give "Self":"true", "Owner":"false".
     */
    @Override
    public String toString() {
        return "{ " +
                "\"MemberId\":" + "\"" + MemberId + "\", " +
                "\"UserId\":" + "\"" + UserId + "\", " +
                "\"CircleId\":" + "\"" + CircleId + "\", " +
                "\"NickName\":" + "\"" + NickName + "\", " +
                "\"Avatar\":" + "\"" + Avatar + "\", " +
                "\"Self\":" + "\"" + Self + "\", " +
                "\"Owner\":" + "\"" + Owner + "\"}";
    }
}
