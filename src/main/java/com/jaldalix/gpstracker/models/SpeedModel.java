/*
 * Holds one member's speed data in a circle: member, user and circle ids, nickname, avatar, a
 * status flag, an int speed, a double velocity, a unit type and a token, all carried as a
 * Parcelable. Speed and Velocity are stored independently, and nothing here derives one from the
 * other or applies UnitType to either. The parcel layout written by writeToParcel has ten entries
 * of mixed widths, and the private constructor reached through CREATOR must read the same
 * sequence, because one wrong read type misaligns every field after it.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedModel implements Parcelable {
    private int MemberId;
    private int UserId;
    private int CircleId;
    private String NickName;
    private String Avatar;
    private boolean Status;
    /**
     * Speed is an int while Velocity is a double, so they are written and read with different
     * Parcel calls.
     */
    private int Speed;
    private double Velocity;
    private int UnitType;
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
    public boolean getStatus() {
        return Status;
    }
    public void setStatus(final boolean status) {
        this.Status = status;
    }
    public int getSpeed() {
        return Speed;
    }
    public void setSpeed(final int speed) {
        this.Speed = speed;
    }
    public double getVelocity() {
        return Velocity;
    }
    public void setVelocity(final double velocity) {
        this.Velocity = velocity;
    }
    public int getUnitType() {
        return UnitType;
    }
    public void setUnitType(final int unitType) {
        this.UnitType = unitType;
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
        // The order is three ints, two strings, one byte, then an int, a double, an int and the
        // token string.
        destination.writeInt(this.MemberId);
        destination.writeInt(this.UserId);
        destination.writeInt(this.CircleId);
        destination.writeString(this.NickName);
        destination.writeString(this.Avatar);
        // Status is encoded as 1 for true and 0 for false.
        destination.writeByte((byte) (Status ? 1 : 0));
        destination.writeInt(this.Speed);
        // Velocity is the only double in the layout, so it must be read with readDouble at this
        // exact position.
        destination.writeDouble(this.Velocity);
        destination.writeInt(this.UnitType);
        destination.writeString(this.Token);
    }
    public static final Parcelable.Creator<SpeedModel> CREATOR = new Parcelable.Creator<SpeedModel>() {
        @Override
        public SpeedModel createFromParcel(final Parcel source) { return new SpeedModel(source); }
        // The new array has every slot null.
        @Override
        public SpeedModel[] newArray(final int size) { return new SpeedModel[size]; }
    };

    // the fourth int argument is accepted but not stored
    public SpeedModel(final int memberId, final int userId, final int circleId, final int unusedId, final String nickName, final String avatar, final boolean status, final int speed, final double velocity, final int unitType, final String token) {
        // Each field takes its argument in the same order the parcel layout uses, with the token
        // last.
        this.MemberId = memberId;
        this.UserId = userId;
        this.CircleId = circleId;
        this.NickName = nickName;
        this.Avatar = avatar;
        this.Status = status;
        this.Speed = speed;
        this.Velocity = velocity;
        this.UnitType = unitType;
        this.Token = token;
    }
    private SpeedModel(final Parcel source) {
        // The reads follow writeToParcel step by step, with readByte for Status and readDouble for
        // Velocity between the int reads.
        this.MemberId = source.readInt();
        this.UserId = source.readInt();
        this.CircleId = source.readInt();
        this.NickName = source.readString();
        this.Avatar = source.readString();
        // Any nonzero byte becomes true.
        this.Status = (source.readByte() != 0);
        this.Speed = source.readInt();
        this.Velocity = source.readDouble();
        this.UnitType = source.readInt();
        this.Token = source.readString();
    }
    /**
     * The ids, Speed and UnitType start at 0, Velocity at 0.0, Status at false and the strings at
     * null.
     */
    public SpeedModel() { }

    @Override
    public String toString() { return "{ \"MemberId\":\"" + this.MemberId + "\", \"UserId\":\"" + this.UserId + "\", \"CircleId\":\"" + this.CircleId + "\", \"NickName\":\"" + this.NickName + "\", \"Avatar\":\"" + this.Avatar + "\", \"Status\":\"" + this.Status + "\", \"Speed\":\"" + this.Speed + "\", \"Velocity\":\"" + this.Velocity + "\", \"UnitType\":\"" + this.UnitType + "\", \"LogKey\":\"" + this.Token + "\"}"; }
}
