/*
 * Holds one tracked location sample (coordinates, place text, battery, accuracy, speed figures,
 * three int counters, a numeric time and a device time string). Gson maps it from and to JSON, and
 * it passes between Android components as a Parcel. Gson uses the short SerializedName keys on the
 * annotated fields. writeToParcel and the private Parcel constructor must walk the same fourteen
 * fields in exactly the same order.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DriveEntity implements Parcelable {

    /**
     * No SerializedName here, so Gson matches this field by its own name "LocationId"; Velocity
     * and DeviceTime are mapped by field name in the same way.
     */
    private int LocationId;
    /**
     * Gson reads and writes this field under the JSON key "Lon" instead of the field name; each
     * annotated field below maps one short key the same way, for example "Bat" for Battery.
     */
    @SerializedName("Lon")
    private Double Longitude;
    @SerializedName("Lat")
    private Double Latitude;
    @SerializedName("Pl")
    private String Place;
    @SerializedName("Bat")
    private int Battery;
    @SerializedName("Ac")
    private double Accuracy;
    @SerializedName("Sp")
    private double Speed;
    private double Velocity;
    @SerializedName("Os")
    private int OverSpeed;
    @SerializedName("Ra")
    private int Rapid;
    @SerializedName("Br")
    private int Stop;
    @SerializedName("Ti")
    private long Time;
    private String DeviceTime;
    @SerializedName("Ph")
    private int Phone;

    //Set And Get Methods

    public int getLocationId() {
        return LocationId;
    }

    public void setLocationId(int locationId) {
        LocationId = locationId;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public String getPlace() {
        return Place;
    }

    public void setPlace(String place) {
        Place = place;
    }

    public void setBattery(int battery) {
        Battery = battery;
    }

    public int getBattery() {
        return Battery;
    }

    public void setAccuracy(double accuracy) {
        Accuracy = accuracy;
    }

    public double getAccuracy() {
        return Accuracy;
    }

    public void setSpeed(double speed) {
        Speed = speed;
    }

    public double getSpeed() {
        return Speed;
    }

    /**
     * Returns the int counter widened to double, so a stored 2 comes back as 2.0.
     */
    public double getOverSpeed() {
        return OverSpeed;
    }

    public void setOverSpeed(int overSpeed) {
        OverSpeed = overSpeed;
    }

    public void setVelocity(double velocity) {
        Velocity = velocity;
    }

    public double getVelocity() {
        return Velocity;
    }

    public void setPhone(int phone) {
        Phone = phone;
    }

    public int getPhone() {
        return Phone;
    }

    public int getRapid() {
        return Rapid;
    }

    public void setRapid(int rapid) {
        Rapid = rapid;
    }

    public int getStop() {
        return Stop;
    }

    public void setStop(int stop) {
        Stop = stop;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public String getDeviceTime() {
        return DeviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        DeviceTime = deviceTime;
    }

    //Constructor

    public DriveEntity(int locationId, Double longitude, Double latitude, String place, int battery,
                       double accuracy, double speed, double velocity, int overSpeed, int rapid,
                       int stop, long time, String deviceTime) {
        // Phone is not a parameter, so an entity built through this constructor keeps Phone at 0
        // until setPhone is called.
        LocationId = locationId;
        Longitude = longitude;
        Latitude = latitude;
        Place = place;
        Battery = battery;
        Accuracy = accuracy;
        Speed = speed;
        Velocity = velocity;
        OverSpeed = overSpeed;
        Rapid = rapid;
        Stop = stop;
        Time = time;
        DeviceTime = deviceTime;
    }

    /**
     * Leaves Longitude, Latitude, Place and DeviceTime null and every primitive field at 0.
     */
    public DriveEntity() {
    }

    //Parcelable

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, and the private Parcel constructor reads the same
        // fourteen fields in the same sequence. Inserting or moving one write without the matching
        // read shifts every later field; a new field placed before Battery, for example, would
        // make Battery read bytes meant for something else.
        dest.writeInt(this.LocationId);
        dest.writeDouble(this.Longitude);
        dest.writeDouble(this.Latitude);
        dest.writeString(this.Place);
        dest.writeInt(this.Battery);
        dest.writeDouble(this.Accuracy);
        dest.writeDouble(this.Speed);
        dest.writeDouble(this.Velocity);
        dest.writeInt(this.OverSpeed);
        dest.writeInt(this.Rapid);
        dest.writeInt(this.Stop);
        dest.writeLong(this.Time);
        dest.writeString(this.DeviceTime);
        dest.writeInt(this.Phone);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild DriveEntity objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<DriveEntity> CREATOR = new Parcelable.Creator<DriveEntity>() {
        @Override
        public DriveEntity createFromParcel(Parcel source) {
            return new DriveEntity(source);
        }

        @Override
        public DriveEntity[] newArray(int size) {
            return new DriveEntity[size];
        }
    };

    /**
     * Mirrors writeToParcel one read per write; Phone, written last, is read last.
     */
    private DriveEntity(Parcel in) {
        this.LocationId = in.readInt();
        this.Longitude = in.readDouble();
        this.Latitude = in.readDouble();
        this.Place = in.readString();
        this.Battery = in.readInt();
        this.Accuracy = in.readDouble();
        this.Speed = in.readDouble();
        this.Velocity = in.readDouble();
        this.OverSpeed = in.readInt();
        this.Rapid = in.readInt();
        this.Stop = in.readInt();
        this.Time = in.readLong();
        this.DeviceTime = in.readString();
        this.Phone = in.readInt();
    }
}
