/*
 * Describes a member's link to a place within a circle: four ids, a nickname, an avatar, enter and
 * leave flags, and a token. It can be passed as a Parcel or sent as a JSON-shaped string.
 * writeToParcel and the private Parcel constructor share one fixed field order, and the two
 * booleans travel as single bytes.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoMemberModel implements Parcelable {

    private int MemberId;
    private int UserId;
    private int CircleId;
    private int PlaceId;
    private String NickName;
    private String Avatar;
    /**
     * Enter and Leave are stored separately, and nothing in this class ties one to the other; both
     * may be true or both false.
     */
    private boolean Enter;
    private boolean Leave;
    private String Token;

    //Set And Get Methods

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

    public int getPlaceId() {
        return PlaceId;
    }

    public void setPlaceId(int placeId) {
        PlaceId = placeId;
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

    public boolean getEnter() {
        return Enter;
    }

    public void setEnter(boolean enter) {
        Enter = enter;
    }

    public boolean getLeave() {
        return Leave;
    }

    public void setLeave(boolean leave) {
        Leave = leave;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public GeoMemberModel(int memberId, int userId, int circleId, int placeId, String nickName,
                          String avatar, boolean enter, boolean leave, String token) {
        MemberId = memberId;
        UserId = userId;
        CircleId = circleId;
        PlaceId = placeId;
        NickName = nickName;
        Avatar = avatar;
        Enter = enter;
        Leave = leave;
        Token = token;
    }

    public GeoMemberModel() {
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four int ids go first, then nickname and avatar, the two flag bytes and the token.
        // The reader must follow this order, because swapping Enter and Leave on one side would
        // quietly exchange their meanings.
        dest.writeInt(MemberId);
        dest.writeInt(UserId);
        dest.writeInt(CircleId);
        dest.writeInt(PlaceId);
        dest.writeString(NickName);
        dest.writeString(Avatar);
        // true is written as byte 1 and false as 0.
        dest.writeByte((byte) (Enter ? 1 : 0));
        dest.writeByte((byte) (Leave ? 1 : 0));
        dest.writeString(Token);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild GeoMemberModel objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<GeoMemberModel> CREATOR = new Parcelable.Creator<GeoMemberModel>() {
        public GeoMemberModel createFromParcel(Parcel in) {
            return new GeoMemberModel(in);
        }

        public GeoMemberModel[] newArray(int size) {
            return new GeoMemberModel[size];
        }
    };

    /**
     * Mirrors writeToParcel. Each flag is rebuilt as "byte != 0", so any non-zero byte reads as
     * true.
     */
    private GeoMemberModel(Parcel in) {
        MemberId = in.readInt();
        UserId = in.readInt();
        CircleId = in.readInt();
        PlaceId = in.readInt();
        NickName = in.readString();
        Avatar = in.readString();
        Enter = in.readByte() != 0;
        Leave = in.readByte() != 0;
        Token = in.readString();
    }

    //JSON
    @Override
    public String toString() {
        // Booleans are concatenated as the words true or false and wrapped in quotes like every
        // other value, so Enter true gives "Enter":"true" instead of a bare JSON boolean.
        return "{ \"MemberId\":\"" + MemberId + "\", \"UserId\":\"" + UserId + "\", " +
                "\"CircleId\":\"" + CircleId + "\", \"PlaceId\":\"" + PlaceId + "\", " +
                "\"NickName\":\"" + NickName + "\", \"Avatar\":\"" + Avatar + "\", " +
                "\"Enter\":\"" + Enter + "\", \"Leave\":\"" + Leave + "\", \"Token\":\"" + Token + "\"}";
    }
}
