/*
 * Bundles one device report: token, version and zone strings, a timestamp, device and brand
 * strings, an OS code, an online flag and a list of LocationModel samples. As a Parcelable it
 * writes the scalar fields in a fixed order and then the list. The private Parcel constructor
 * reads them back in that same order and rebuilds the list elements through LocationModel's
 * CREATOR. toString nests each location's own toString output inside its JSON-shaped string.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LocateModel implements Parcelable {
    private String Token;
    private String Version;
    private long Time;
    private String Zone;
    private String Device;
    private String Brand;
    private int OS;
    /**
     * The elements are LocationModel objects, which are Parcelable, so writeList can flatten them
     * and readList can rebuild them.
     */
    private List<LocationModel> Locations;
    /**
     * Online is not a parameter of the full constructor. It stays false unless setOnline is called
     * or a Parcel supplies it.
     */
    private boolean Online;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        this.Version = version;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        this.Time = time;
    }

    public String getZone() {
        return Zone;
    }

    public void setZone(String zone) {
        this.Zone = zone;
    }

    public boolean getOnline() {
        return this.Online;
    }

    public void setOnline(boolean online) {
        this.Online = online;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        this.Device = device;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        this.Brand = brand;
    }

    public int getOS() {
        return OS;
    }

    public void setOS(int os) {
        this.OS = os;
    }

    public List<LocationModel> getLocations() {
        return Locations;
    }

    public void setLocations(List<LocationModel> locations) {
        this.Locations = locations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to recreate LocateModel objects, and it uses the private
     * Parcel constructor to do so.
     */
    public static final Creator<LocateModel> CREATOR = new Creator<LocateModel>() {
        @Override
        public LocateModel createFromParcel(Parcel parcel) {
            return new LocateModel(parcel);
        }

        @Override
        public LocateModel[] newArray(int i) {
            return new LocateModel[i];
        }
    };

    /**
     * Online is written after OS and before the list, and the reader must follow that position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Token);
        parcel.writeString(Version);
        parcel.writeLong(Time);
        parcel.writeString(Zone);
        parcel.writeString(Device);
        parcel.writeString(Brand);
        parcel.writeInt(OS);
        // The flag is stored as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        parcel.writeByte((byte) (Online ? 1 : 0));
        // writeList records the list size and then each element with its type, so the reader can
        // tell which class to recreate.
        parcel.writeList(Locations);
    }

    /**
     * Online is not taken here and keeps its default of false.
     */
    public LocateModel(String token, String version, long time, String zone, String device, String brand, int OS, List<LocationModel> locations) {
        this.Token = token;
        this.Version = version;
        this.Time = time;
        this.Zone = zone;
        this.Device = device;
        this.Brand = brand;
        this.OS = OS;
        this.Locations = locations;
    }

    /**
     * Mirrors writeToParcel: five scalar values, OS, the flag byte, then the list.
     */
    private LocateModel(Parcel parcel) {
        Token = parcel.readString();
        Version = parcel.readString();
        Time = parcel.readLong();
        Zone = parcel.readString();
        Device = parcel.readString();
        Brand = parcel.readString();
        OS = parcel.readInt();
        Online = parcel.readByte() != 0;
        // readList appends into an existing list, so an empty one is created first.
        // LocationModel's class loader lets the Parcel resolve that class and its CREATOR.
        this.Locations = new ArrayList<>();
        parcel.readList(this.Locations, LocationModel.class.getClassLoader());
    }

    /**
     * Leaves every field at its default, including a null Locations list, until the setters run.
     */
    public LocateModel() {}

    /**
     * Scalars are quoted, so Online appears as "true" or "false". Locations is inserted unquoted
     * as the List's own text, for example [{ ... }, { ... }], built from each
     * LocationModel.toString.
     */
    @Override
    public String toString() {
        return "{ " +
                "\"Token\":" + "\"" + Token + "\", " +
                "\"Version\":" + "\"" + Version + "\", " +
                "\"Time\":" + "\"" + Time + "\", " +
                "\"Zone\":" + "\"" + Zone + "\", " +
                "\"Online\":" + "\"" + Online + "\", " +
                "\"Device\":" + "\"" + Device + "\", " +
                "\"Brand\":" + "\"" + Brand + "\", " +
                "\"OS\":" + "\"" + OS + "\", " +
                "\"Locations\":" + Locations.toString() + "}";
    }
}
