/*
 * Carries the same status fields as StatusModel, with matching constructor, getters, setters and
 * toString, but it has no Parcel support. It is a plain holder that can only be filled by its
 * constructors or setters. TimeStamp and SinceStamp are reached only through setters and are left
 * out of toString.
 */
package com.jaldalix.gpstracker.models;

public class StatusModel2 {

    private int Id;
    private int MemberId;
    private int UserId;
    private int CircleId;
    private String NickName;
    private String Avatar;
    private int Level;
    private String Address;
    /**
     * These two strings are not set by the full constructor and stay null unless setTimeStamp or
     * setSinceStamp is called.
     */
    private String TimeStamp;
    private String SinceStamp;
    private double Longitude;
    private double Latitude;
    private boolean Share;
    private boolean Self;
    private long EventTime;
    private long SinceTime;

    /**
     * Takes the same fourteen arguments in the same order as StatusModel's full constructor, so a
     * call can be switched between the two classes unchanged.
     */
    public StatusModel2(int id, int memberId, int userId, int circleId, String nickName, String avatar, int level, String address, double longitude, double latitude, boolean share, boolean self, long eventTime, long sinceTime) {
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
     * All ints and longs start at 0, the doubles at 0.0, the flags false and the strings null,
     * ready for setter-based filling.
     */
    public StatusModel2(){}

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

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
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
        Share = share;
    }

    /**
     * getSelf and setSelf map to the Self field, matching StatusModel so code can move values
     * between the two classes by the same names.
     */
    public boolean getSelf() {
        return Self;
    }

    public void setSelf(boolean self) {
        Self = self;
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
    public String toString() {
        // Produces the same quoted key and value text as StatusModel.toString, built by
        // concatenation. It also omits Id, TimeStamp and SinceStamp, so two objects that differ
        // only in those fields print alike.
        return "{ \"MemberId\":\"" + MemberId + "\", \"UserId\":\"" + UserId + "\", \"CircleId\":\"" + CircleId + "\", \"NickName\":\"" + NickName + "\", \"Avatar\":\"" + Avatar + "\", \"Level\":\"" + Level + "\", \"Address\":\"" + Address + "\", \"Longitude\":\"" + Longitude + "\", \"Latitude\":\"" + Latitude + "\", \"Share\":\"" + Share + "\", \"Self\":\"" + Self + "\", \"EventTime\":\"" + EventTime + "\", \"SinceTime\":\"" + SinceTime + "\"}";
    }

}
