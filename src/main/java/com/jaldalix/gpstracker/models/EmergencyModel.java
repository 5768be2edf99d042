/*
 * Describes an emergency contact linked to a member: names, email, code, phone, ids, a guid, an
 * accepted flag and a token. It moves between components as a Parcel and becomes text through
 * toString. The Parcel write and read sequences must match field for field. toString builds a
 * JSON-shaped string by hand and covers only some of the fields.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EmergencyModel implements Parcelable {

    private int EmergencyId;
    private String FirstName;
    private String LastName;
    private String Email;
    private String Code;
    private String Phone;
    private int MemberId;
    private String Guid;
    private boolean Accepted;
    private String Token;

    //Set And Get Methods

    public int getEmergencyId() {
        return EmergencyId;
    }

    public void setEmergencyId(int emergencyId) {
        EmergencyId = emergencyId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getMemberId() {
        return MemberId;
    }

    public void setMemberId(int memberId) {
        MemberId = memberId;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public boolean getAccepted() {
        return Accepted;
    }

    public void setAccepted(boolean accepted) {
        Accepted = accepted;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    //Constructor

    public EmergencyModel(int emergencyId, String firstName, String lastName, String email,
                          String code, String phone, int memberId, String guid, boolean accepted,
                          String token) {
        EmergencyId = emergencyId;
        FirstName = firstName;
        LastName = lastName;
        Email = email;
        Code = code;
        Phone = phone;
        MemberId = memberId;
        Guid = guid;
        Accepted = accepted;
        Token = token;
    }

    /**
     * Leaves every string null, both ids at 0 and Accepted false.
     */
    public EmergencyModel() {
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten values go out in this sequence, and the private constructor reads them back in the
        // same sequence, so a change to one side must be made to the other.
        dest.writeInt(EmergencyId);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(Email);
        dest.writeString(Code);
        dest.writeString(Phone);
        dest.writeInt(MemberId);
        dest.writeString(Guid);
        // Accepted travels as a single byte: true is written as 1 and false as 0.
        dest.writeByte((byte) (Accepted ? 1 : 0));
        dest.writeString(Token);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild EmergencyModel objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<EmergencyModel> CREATOR = new Parcelable.Creator<EmergencyModel>() {
        public EmergencyModel createFromParcel(Parcel in) {
            return new EmergencyModel(in);
        }

        public EmergencyModel[] newArray(int size) {
            return new EmergencyModel[size];
        }
    };

    /**
     * Reads in write order. Accepted is rebuilt as "byte != 0", so any non-zero byte gives true
     * and only 0 gives false.
     */
    private EmergencyModel(Parcel in) {
        EmergencyId = in.readInt();
        FirstName = in.readString();
        LastName = in.readString();
        Email = in.readString();
        Code = in.readString();
        Phone = in.readString();
        MemberId = in.readInt();
        Guid = in.readString();
        Accepted = in.readByte() != 0;
        Token = in.readString();
    }

    //JSON
    @Override
    public String toString() {
        // Every value, the int ids included, is placed inside double quotes, so EmergencyId 7
        // appears as "7". The token is emitted under the key LogKey, and Guid and Accepted are not
        // in the output. A null FirstName shows up as the text "null" inside quotes, because
        // string concatenation turns null into "null".
        return "{ \"EmergencyId\":\"" + EmergencyId + "\", \"FirstName\":\"" + FirstName + "\", " +
                "\"LastName\":\"" + LastName + "\", \"Email\":\"" + Email + "\", " +
                "\"Code\":\"" + Code + "\", \"Phone\":\"" + Phone + "\", " +
                "\"MemberId\":\"" + MemberId + "\", \"LogKey\":\"" + Token + "\"}";
    }
}
