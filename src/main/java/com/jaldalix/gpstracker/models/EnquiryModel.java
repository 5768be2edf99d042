/*
 * Packs a user question with a token and device details (version, device, brand and a numeric OS)
 * so it can be passed as a Parcel or sent as a JSON-shaped string. toString escapes each text
 * field through JSONObject.quote.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EnquiryModel implements Parcelable {

    private String Question;
    private String Token;
    private String Version;
    private String Device;
    private String Brand;
    /**
     * The only non-string field; it is written with writeInt and read with readInt.
     */
    private int OS;

    //Set And Get Methods

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public int getOS() {
        return OS;
    }

    public void setOS(int OS) {
        this.OS = OS;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    //Constructor

    public EnquiryModel() {
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings and then the int, in the same order the private constructor reads them
        // back.
        dest.writeString(Question);
        dest.writeString(Token);
        dest.writeString(Version);
        dest.writeString(Device);
        dest.writeString(Brand);
        dest.writeInt(OS);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild EnquiryModel objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<EnquiryModel> CREATOR = new Parcelable.Creator<EnquiryModel>() {
        public EnquiryModel createFromParcel(Parcel in) {
            return new EnquiryModel(in);
        }

        public EnquiryModel[] newArray(int size) {
            return new EnquiryModel[size];
        }
    };

    /**
     * Same sequence as writeToParcel, with OS read last.
     */
    private EnquiryModel(Parcel in) {
        Question = in.readString();
        Token = in.readString();
        Version = in.readString();
        Device = in.readString();
        Brand = in.readString();
        OS = in.readInt();
    }

    //JSON
    @Override
    public String toString() {
        // JSONObject.quote wraps each text in double quotes and escapes characters such as quotes
        // and backslashes, so the question He said "hi" comes out as "He said \"hi\"". OS is still
        // emitted as a quoted string, so 1 becomes "1".
        return "{ \"Token\":" + JSONObject.quote(Token) + ", \"Question\":" + JSONObject.quote(Question) + ", " +
                "\"Version\":" + JSONObject.quote(Version) + ", \"Device\":" + JSONObject.quote(Device) + ", " +
                "\"Brand\":" + JSONObject.quote(Brand) + ", \"OS\":\"" + OS + "\"}";
    }
}
