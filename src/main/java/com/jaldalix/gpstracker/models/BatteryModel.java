/*
 * Holds a battery record and passes it between Android components as a Parcelable. The record has
 * member, user and circle ids, a nickname, an avatar string, a Status flag, a Level and a Token.
 * writeToParcel and BatteryModel(Parcel) share one field order, and that order is the format.
 * CREATOR routes Android's unparceling to that constructor. toString renders all eight fields as a
 * JSON-like string.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryModel implements Parcelable {

    private int MemberId;
    private int UserId;
    private int CircleId;
    private String NickName;
    private String Avatar;
    private boolean Status;
    private int Level;
    private String Token;

    public int getMemberId() {
        return MemberId;
    }

    public void setMemberId(int memberId) {
        MemberId = memberId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getCircleId() {
        return CircleId;
    }

    public void setCircleId(int circleId) {
        CircleId = circleId;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    public boolean getStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }


    /**
     * Android calls this factory to rebuild BatteryModel objects from a Parcel, and newArray gives
     * typed arrays of the requested size.
     */
    public static final Creator<BatteryModel> CREATOR = new Creator<BatteryModel>() {
        @Override
        public BatteryModel createFromParcel(Parcel in) {
            return new BatteryModel(in);
        }

        @Override
        public BatteryModel[] newArray(int size) {
            return new BatteryModel[size];
        }
    };

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match BatteryModel(Parcel) exactly, because reads are positional.
     * Status is sent as a byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(MemberId);
        dest.writeInt(UserId);
        dest.writeInt(CircleId);
        dest.writeString(NickName);
        dest.writeString(Avatar);
        dest.writeByte((byte) (Status ? 1 : 0));
        dest.writeInt(Level);
        dest.writeString(Token);
    }

    /**
     * Sets each of the eight fields from the argument of the same name.
     */
    public BatteryModel(int memberId, int userId, int circleId, int userState, String nickName, String avatar, boolean status, int level, String token) {
        this.MemberId = memberId;
        this.UserId = userId;
        this.CircleId = circleId;
        this.NickName = nickName;
        this.Avatar = avatar;
        this.Status = status;
        this.Level = level;
        this.Token = token;
    }

    /**
     * Reads the eight values back in write order, and any nonzero byte yields Status true.
     */
    private BatteryModel(Parcel in) {
        MemberId = in.readInt();
        UserId = in.readInt();
        CircleId = in.readInt();
        NickName = in.readString();
        Avatar = in.readString();
        Status = in.readByte() != 0;
        Level = in.readInt();
        Token = in.readString();
    }

    /**
     * Leaves the ids and Level at 0, Status false and the strings null until setters fill them.
     */
    public BatteryModel() {
    }

    /**
     * Values are quoted regardless of type, so Status true and Level 40 print as "Status":"true"
     * and "Level":"40".
     */
    @Override
    public String toString() {
        return "{ " +
                "\"MemberId\":\"" + MemberId + "\", " +
                "\"UserId\":\"" + UserId + "\", " +
                "\"CircleId\":\"" + CircleId + "\", " +
                "\"NickName\":\"" + NickName + "\", " +
                "\"Avatar\":\"" + Avatar + "\", " +
                "\"Status\":\"" + Status + "\", " +
                "\"Level\":\"" + Level + "\", " +
                "\"Token\":\"" + Token + "\"}";
    }
}
