/*
 * Describes one timeline entry: a key, a title, start and end times, from and to strings, a type,
 * a distance, a nearby record and a list of DriveEntity waypoints. Gson fills ActivityList from
 * the JSON key WayPoints. The object is parcelled by writing the scalar fields in order, then
 * NearBy with writeValue and the list with writeList. CREATOR routes back through the private
 * constructor, which reads in the same order.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TimelineModel implements Parcelable {

    private String Key;
    private String Title;
    private long StartTime;
    private long EndTime;
    /**
     * From and To have no getter or setter. They are set only by the full constructor, the parcel
     * constructor or reflection-based filling.
     */
    private String From;
    private String To;
    private String Type;
    private double Distance;
    private NearByModel NearBy;
    /**
     * Gson reads and writes this field under the JSON key WayPoints instead of the field name, so
     * the Java name can change without breaking the JSON mapping.
     */
    @SerializedName("WayPoints")
    private List<DriveEntity> ActivityList;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getTitle(){return Title;}

    public void setTitle(String title){Title = title;}

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public long getEndTime(){  return  EndTime; }

    public void setEndTime(long endTime) { EndTime = endTime; }

    public String getType(){ return Type;}

    public void setType(String type){ Type = type;}

    /**
     * Distance is stored as given; no unit or conversion is applied here.
     */
    public double getDistance(){ return Distance;
    }

    public void setDistance(double distance){Distance = distance;}

    public NearByModel getNearBy() { return NearBy; }

    public void setNearBy(NearByModel nearBy) { NearBy = nearBy; }

    public List<DriveEntity> getActivityList(){
        return ActivityList;
    }

    public void setActivityList(List<DriveEntity> activity){
        ActivityList = activity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(Key);
        dest.writeString(Title);
        dest.writeLong(StartTime);
        dest.writeLong(EndTime);
        dest.writeString(From);
        dest.writeString(To);
        dest.writeString(Type);
        dest.writeDouble(Distance);
        // writeValue stores a type tag before the value, so a null NearBy is allowed and comes
        // back as null through readValue.
        dest.writeValue(NearBy);
        // writeList records the element count followed by each element through writeValue. Each
        // DriveEntity must be a type that Parcel can write.
        dest.writeList(ActivityList);
    }

    /**
     * Keeps the given list reference as it is, so later changes to the caller's list show through
     * getActivityList.
     */
    public TimelineModel(String key, String title, long startTime, long endTime, String from, String to, String type, double distance, NearByModel nearBy, List<DriveEntity> activity) {

        Key = key;
        Title = title;
        StartTime = startTime;
        EndTime = endTime;
        From = from;
        To = to;
        Type = type;
        Distance = distance;
        NearBy = nearBy;
        ActivityList = activity;

    }

    public TimelineModel() {
    }

    /**
     * Reads in the same order that writeToParcel writes: six strings and longs, then the distance,
     * NearBy and the list. Any change to one side must be made on the other.
     */
    private TimelineModel(Parcel in) {
        Key = in.readString();
        Title = in.readString();
        StartTime = in.readLong();
        EndTime = in.readLong();
        From = in.readString();
        To = in.readString();
        Type = in.readString();
        Distance = in.readDouble();
        // The class loader of NearByModel lets readValue find the concrete class named in the
        // parcel's type tag.
        NearBy = (NearByModel) in.readValue(NearByModel.class.getClassLoader());
        // A fresh ArrayList is always created before readList fills it, so after unparcelling
        // ActivityList is never null, even when the parcel holds no items.
        ActivityList = new ArrayList<>();
        in.readList(ActivityList, DriveEntity.class.getClassLoader());
    }

    public static final Creator<TimelineModel> CREATOR = new Creator<TimelineModel>() {
        @Override
        public TimelineModel createFromParcel(Parcel in) {
            return new TimelineModel(in);
        }

        @Override
        public TimelineModel[] newArray(int size) {
            return new TimelineModel[size];
        }
    };

}
