/*
 * Carries one display entry of a plan: a group id, a title, icon text and detail text. It is
 * passed between Android components as a Parcelable. It has no toString override, so printing it
 * gives only the default Object text.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanDetailModel implements Parcelable {
    private int GroupId;
    private String Title;
    private String Icon;
    private String Detail;

    public int getGroupId() {return GroupId;}
    public void setGroupId(int groupId) {this.GroupId = groupId;}

    public String getTitle() {return Title;}
    public void setTitle(String title) {this.Title = title;}

    public String getIcon() {return Icon;}
    public void setIcon(String icon) {this.Icon = icon;}

    public String getDetail() {return Detail;}
    public void setDetail(String detail) {this.Detail = detail;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // GroupId goes first as an int, ahead of the three strings. Reordering either side makes
        // readInt and readString meet the wrong kinds of value.
        dest.writeInt(this.GroupId);
        dest.writeString(this.Title);
        dest.writeString(this.Icon);
        dest.writeString(this.Detail);
    }

    public static final Parcelable.Creator<PlanDetailModel> CREATOR = new Parcelable.Creator<PlanDetailModel>() {
        @Override
        public PlanDetailModel createFromParcel(Parcel in) {
            return new PlanDetailModel(in);
        }

        @Override
        public PlanDetailModel[] newArray(int size) {
            return new PlanDetailModel[size];
        }
    };

    /**
     * Reads the int and then the three strings, in exactly the order writeToParcel writes them.
     */
    private PlanDetailModel(Parcel in) {
        this.GroupId = in.readInt();
        this.Title = in.readString();
        this.Icon = in.readString();
        this.Detail = in.readString();
    }

    public PlanDetailModel(int groupId, String title, String icon, String detail) {
        this.GroupId = groupId;
        this.Title = title;
        this.Icon = icon;
        this.Detail = detail;
    }

    /**
     * Leaves GroupId 0 and the three strings null.
     */
    public PlanDetailModel() {}
}
