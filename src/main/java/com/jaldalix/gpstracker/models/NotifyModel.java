/*
 * Carries one notification: an app name, a SyncData flag, a type string, a message, and the user
 * and circle ids it concerns. It parcels as a string, a flag byte, two strings and two ints, and
 * the private Parcel constructor reads them back in that order. toString writes the app name under
 * the key "app" rather than "AppName", so anything reading that text must use that key.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyModel implements Parcelable {
    /* App */
    private String AppName;
    /**
     * A plain boolean with a getSyncData getter. It is parcelled as one byte.
     */
    private boolean SyncData;

    /* Response */
    private String NotyType;
    private String Message;

    /* Ids */
    private int UserId;
    private int CircleId;

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        this.AppName = appName;
    }

    public boolean getSyncData() {
        return SyncData;
    }

    public void setSyncData(boolean syncData) {
        this.SyncData = syncData;
    }

    public String getNotyType() {
        return NotyType;
    }

    public void setNotyType(String notyType) {
        this.NotyType = notyType;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to recreate NotifyModel objects from a Parcel.
     */
    public static final Creator<NotifyModel> CREATOR = new Creator<NotifyModel>() {
        @Override
        public NotifyModel createFromParcel(Parcel parcel) {
            return new NotifyModel(parcel);
        }

        @Override
        public NotifyModel[] newArray(int i) {
            return new NotifyModel[i];
        }
    };

    /**
     * Order is AppName, SyncData, NotyType, Message, UserId, CircleId. The reader relies on it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(AppName);
        // Stores 1 for true and 0 for false. The reader treats any nonzero byte as true.
        parcel.writeByte((byte) (SyncData ? 1 : 0));
        parcel.writeString(NotyType);
        parcel.writeString(Message);
        parcel.writeInt(UserId);
        parcel.writeInt(CircleId);
    }

    /**
     * The ints come last, userId before circleId, matching the parcel order.
     */
    public NotifyModel(String appName, boolean syncData, String notyType, String message, int userId, int circleId) {
        this.AppName = appName;
        this.SyncData = syncData;
        this.NotyType = notyType;
        this.Message = message;
        this.UserId = userId;
        this.CircleId = circleId;
    }

    /**
     * Mirrors writeToParcel field by field.
     */
    private NotifyModel(Parcel parcel) {
        AppName = parcel.readString();
        SyncData = parcel.readByte() != 0;
        NotyType = parcel.readString();
        Message = parcel.readString();
        UserId = parcel.readInt();
        CircleId = parcel.readInt();
    }

    /**
     * Leaves the strings null, SyncData false and both ids at 0.
     */
    public NotifyModel() {}

    /**
     * Values are quoted. A message "hi" with user 5 gives "Message":"hi", "UserId":"5".
     */
    @Override
    public String toString() {
        return "{ " +
                "\"app\":" + "\"" + AppName + "\", " +
                "\"SyncData\":" + "\"" + SyncData + "\", " +
                "\"NotyType\":" + "\"" + NotyType + "\", " +
                "\"Message\":" + "\"" + Message + "\", " +
                "\"UserId\":" + "\"" + UserId + "\", " +
                "\"CircleId\":" + "\"" + CircleId + "\"}";
    }
}
