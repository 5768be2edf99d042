/*
 * Groups FAQ entries under an id, a title and an icon, and parcels the whole group together with
 * its nested FAQModel list. The list is written generically and rebuilt on read with the FAQModel
 * class loader. Each entry is then recreated through FAQModel's own CREATOR.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FAQGroupModel implements Parcelable {

    private int GroupId;
    private String Title;
    private String Icon;
    private List<FAQModel> FaqList;

    //Set And Get Methods

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public List<FAQModel> getFaqList() {
        return FaqList;
    }

    public void setFaqList(List<FAQModel> faqList) {
        FaqList = faqList;
    }

    //Constructor

    public FAQGroupModel(int groupId, String title, String icon, List<FAQModel> faqList) {
        GroupId = groupId;
        Title = title;
        Icon = icon;
        FaqList = faqList;
    }

    public FAQGroupModel() {
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The group's scalar fields go first and the list last; the private constructor follows
        // the same order.
        dest.writeInt(GroupId);
        dest.writeString(Title);
        dest.writeString(Icon);
        // Because FAQModel is Parcelable, writeList stores each entry with its class name, and
        // that entry's own writeToParcel then writes its question and answer.
        dest.writeList(FaqList);
    }

    public static final Parcelable.Creator<FAQGroupModel> CREATOR = new Parcelable.Creator<FAQGroupModel>() {
        public FAQGroupModel createFromParcel(Parcel source) {
            return new FAQGroupModel(source);
        }

        public FAQGroupModel[] newArray(int size) {
            return new FAQGroupModel[size];
        }
    };

    private FAQGroupModel(Parcel in) {
        GroupId = in.readInt();
        Title = in.readString();
        Icon = in.readString();
        // readList appends into an existing list, so a new ArrayList is created first. Passing
        // FAQModel's class loader lets the parcel find FAQModel.CREATOR for each stored entry.
        this.FaqList = new ArrayList<>();
        in.readList(this.FaqList, FAQModel.class.getClassLoader());
    }
}
