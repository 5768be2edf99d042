/*
 * Holds a circle's data and passes it between Android components as a Parcelable. That data covers
 * its code, title, owner flag and member count, plus a Guid, payer flag, order id, plan type and
 * code, billing value, expiry and grace flag. writeToParcel and CircleModel(Parcel) must handle
 * the fourteen fields in the same sequence, since a Parcel carries no field names. CREATOR routes
 * unparceling to that constructor. The public constructor takes its arguments in a different order
 * from the fields, so callers must follow its signature rather than the field list.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CircleModel implements Parcelable {

    private int CircleId;
    private String Code;
    private String Title;
    private boolean Owner;
    private int Members;
    private String Guid;
    private boolean Payer;
    private int OrderId;
    private int PlanType;
    private String PlanCode;
    private int Billing;
    private long Expiry;
    private boolean Grace;
    private String Token;

    public int getCircleId() {
        return CircleId;
    }

    public void setCircleId(int circleId) {
        CircleId = circleId;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public boolean getOwner() {
        return Owner;
    }

    public void setOwner(boolean owner) {
        Owner = owner;
    }

    public int getMembers() {
        return Members;
    }

    public void setMembers(int members) {
        Members = members;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public boolean getPayer() {
        return Payer;
    }

    public void setPayer(boolean payer) {
        Payer = payer;
    }

    public int getOrderId() {
        return OrderId;
    }

    public void setOrderId(int orderId) {
        OrderId = orderId;
    }

    public int getPlanType() {
        return PlanType;
    }

    public void setPlanType(int planType) {
        PlanType = planType;
    }

    public String getPlanCode() {
        return PlanCode;
    }

    public void setPlanCode(String planCode) {
        PlanCode = planCode;
    }

    public int getBilling() {
        return Billing;
    }

    public void setBilling(int billing) {
        Billing = billing;
    }

    public boolean getGrace() {
        return Grace;
    }

    public void setGrace(boolean grace) {
        Grace = grace;
    }

    public long getExpiry() {
        return Expiry;
    }

    public void setExpiry(long expiry) {
        Expiry = expiry;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    /**
     * Android calls this factory to rebuild CircleModel objects from a Parcel, and newArray gives
     * typed arrays of the requested size.
     */
    public static final Creator<CircleModel> CREATOR = new Creator<CircleModel>() {
        @Override
        public CircleModel createFromParcel(Parcel in) {
            return new CircleModel(in);
        }

        @Override
        public CircleModel[] newArray(int size) {
            return new CircleModel[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the format that CircleModel(Parcel) reads positionally. Owner and Grace
     * go out as bytes, 1 for true and 0 for false, and Expiry is written as a long. Inserting a
     * field anywhere shifts every read that follows it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CircleId);
        dest.writeString(Code);
        dest.writeString(Title);
        dest.writeByte((byte) (Owner ? 1 : 0));
        dest.writeInt(Members);
        dest.writeString(Guid);
        dest.writeInt((byte) (Payer ? 1 : 0));
        dest.writeInt(OrderId);
        dest.writeInt(PlanType);
        dest.writeString(PlanCode);
        dest.writeInt(Billing);
        dest.writeLong(Expiry);
        dest.writeByte((byte) (Grace ? 1 : 0));
        dest.writeString(Token);
    }

    /**
     * The argument order differs from the field order: token follows members, and grace comes
     * before expiry. Each value is still stored in its same-named field, so two swapped arguments
     * of the same type compile without error but store the wrong data.
     */
    public CircleModel(int circleId, String code, String title, boolean owner, int members, String token, String guid, boolean payer, int orderId, int planType, String planCode, int billing, boolean grace, long expiry) {
        CircleId = circleId;
        Code = code;
        Title = title;
        Owner = owner;
        Members = members;
        Guid = guid;
        Payer = payer;
        OrderId = orderId;
        PlanType = planType;
        PlanCode = planCode;
        Billing = billing;
        Expiry = expiry;
        Grace = grace;
        Token = token;
    }

    /**
     * Reads in write order. Owner and Grace become true for any nonzero byte.
     */
    private CircleModel(Parcel in) {
        CircleId = in.readInt();
        Code = in.readString();
        Title = in.readString();
        Owner = in.readByte() != 0;
        Members = in.readInt();
        Guid = in.readString();
        Payer = in.readByte() != 0;
        OrderId = in.readInt();
        PlanType = in.readInt();
        PlanCode = in.readString();
        Billing = in.readInt();
        Expiry = in.readLong();
        Grace = in.readByte() != 0;
        Token = in.readString();
    }

    /**
     * Leaves ids, counts and Expiry at 0, the flags false and the strings null until setters fill
     * them.
     */
    public CircleModel() {
    }

    /**
     * Title is emitted under the key CircleTitle and Token under LogKey. Every value is quoted, so
     * Members 3 prints as "Members":"3" and Expiry is printed as a raw long.
     */
    @Override
    public String toString() {
        return "{ " +
                "\"CircleId\":\"" + CircleId + "\", " +
                "\"Code\":\"" + Code + "\", " +
                "\"CircleTitle\":\"" + Title + "\", " +
                "\"Owner\":\"" + Owner + "\", " +
                "\"Members\":\"" + Members + "\", " +
                "\"Guid\":\"" + Guid + "\", " +
                "\"Payer\":\"" + Payer + "\", " +
                "\"OrderId\":\"" + OrderId + "\", " +
                "\"PlanType\":\"" + PlanType + "\", " +
                "\"PlanCode\":\"" + PlanCode + "\", " +
                "\"Billing\":\"" + Billing + "\", " +
                "\"Expiry\":\"" + Expiry + "\", " +
                "\"Grace\":\"" + Grace + "\", " +
                "\"LogKey\":\"" + Token + "\"}";
    }
}
