/*
 * Holds one member's status entry: ids, nickname, avatar, level, address, coordinates, the Share
 * and Self flags and two long times. It can pass between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and CREATOR hands the parcel to the private
 * constructor, which reads them back in that same order. TimeStamp and SinceStamp are set only
 * through their setters. They are not carried through a parcel and do not appear in toString.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusModel implements Parcelable {

    private int Id;
    private int MemberId;
    private int UserId;
    private int CircleId;
    private String NickName;
    private String Avatar;
    private int Level;
    private String Address;
    /**
     * TimeStamp and SinceStamp sit outside both the parcel layout and the full constructor, so an
     * object rebuilt from a parcel has both null until the setters are called.
     */
    private String TimeStamp;
    private String SinceStamp;
    private double Longitude;
    private double Latitude;
    private boolean Share;
    private boolean Self;
    private long EventTime;
    private long SinceTime;

    public int getId(){
        return Id;
    }
    public void setId(int id){
        Id = id;
    }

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

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        this.Level = level;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getSinceStamp() {
        return SinceStamp;
    }

    public void setSinceStamp(String sinceStamp) {
        SinceStamp = sinceStamp;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public boolean getShare() {
        return Share;
    }

    public void setShare(boolean share) {
        this.Share = share;
    }

    /**
     * getSelf and setSelf read and write the Self field, which marks the user's own entry.
     */
    public boolean getSelf() {
        return Self;
    }

    public void setSelf(boolean self) {
        this.Self = self;
    }

    public long getEventTime(){
        return EventTime;
    }
    public void setEventTime(long eventTime){ EventTime = eventTime;}

    public long getSinceTime() {
        return SinceTime;
    }

    public void setSinceTime(long sinceTime){SinceTime = sinceTime;}

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order here is the wire format: it must stay step for step in line with the
        // private Parcel constructor. Adding, removing or reordering a field on one side only
        // would shift every later read.
        dest.writeInt(Id);
        dest.writeInt(MemberId);
        dest.writeInt(UserId);
        dest.writeInt(CircleId);
        dest.writeString(NickName);
        dest.writeString(Avatar);
        dest.writeInt(Level);
        dest.writeString(Address);
        dest.writeDouble(Longitude);
        dest.writeDouble(Latitude);
        // Parcel has no boolean writer that this code uses, so each flag travels as a byte, 1 for
        // true and 0 for false. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (Share ? 1 : 0));
        dest.writeByte((byte) (Self ? 1 : 0));
        dest.writeLong(EventTime);
        dest.writeLong(SinceTime);

    }

    /**
     * Sets every parcelled field; TimeStamp and SinceStamp stay null.
     */
    public StatusModel(int id, int memberId, int userId, int circleId, String nickName, String avatar, int level, String address, double longitude, double latitude, boolean share, boolean self, long eventTime, long sinceTime) {

        Id = id;
        MemberId = memberId;
        UserId = userId;
        CircleId = circleId;
        NickName = nickName;
        Avatar = avatar;
        Level = level;
        Address = address;
        Longitude = longitude;
        Latitude = latitude;
        Share = share;
        Self = self;
        EventTime = eventTime;
        SinceTime = sinceTime;
    }

    /**
     * Leaves the numbers at 0, the flags false and the strings null, for callers that fill the
     * object through setters.
     */
    public StatusModel() {
    }

    /**
     * Mirrors writeToParcel read for read. A parcel written by another layout would yield shifted,
     * meaningless values rather than an error.
     */
    private StatusModel(Parcel in) {
        Id = in.readInt();
        MemberId = in.readInt();
        UserId = in.readInt();
        CircleId = in.readInt();
        NickName = in.readString();
        Avatar = in.readString();
        Level = in.readInt();
        Address = in.readString();
        Longitude = in.readDouble();
        Latitude = in.readDouble();
        Share = in.readByte() != 0;
        Self = in.readByte() != 0;
        EventTime = in.readLong();
        SinceTime = in.readLong();

    }

    /**
     * Android finds this static field by name to rebuild StatusModel objects and arrays from a
     * parcel. Removing or renaming it breaks unparcelling.
     */
    public static final Creator<StatusModel> CREATOR = new Creator<StatusModel>() {
        @Override
        public StatusModel createFromParcel(Parcel in) {
            return new StatusModel(in);
        }

        @Override
        public StatusModel[] newArray(int size) {
            return new StatusModel[size];
        }
    };

    @Override
    public String toString() {
        // Builds a JSON-like string by plain concatenation, with every value in quotes, numbers
        // and booleans too, so Level 3 appears as "3". Id, TimeStamp and SinceStamp are left out.
        // A null string field is printed as the text null.
        return "{ \"MemberId\":\"" + MemberId + "\", \"UserId\":\"" + UserId + "\", \"CircleId\":\"" + CircleId + "\", \"NickName\":\"" + NickName + "\", \"Avatar\":\"" + Avatar + "\", \"Level\":\"" + Level + "\", \"Address\":\"" + Address + "\", \"Longitude\":\"" + Longitude + "\", \"Latitude\":\"" + Latitude + "\", \"Share\":\"" + Share + "\", \"Self\":\"" + Self + "\", \"EventTime\":\"" + EventTime + "\", \"SinceTime\":\"" + SinceTime + "\"}";
    }

}
