/*
 * Holds one question and its answer and parcels them as two strings. It serves as the element type
 * of FAQGroupModel's list.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FAQModel implements Parcelable {

    private String Question;
    private String Answer;

    //Set And Get Methods

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    //Constructor

    public FAQModel() {
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Question and then Answer; the private constructor reads them in this order, so swapping
        // one side would swap the two texts.
        dest.writeString(Question);
        dest.writeString(Answer);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild FAQModel objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<FAQModel> CREATOR = new Parcelable.Creator<FAQModel>() {
        public FAQModel createFromParcel(Parcel source) {
            return new FAQModel(source);
        }

        public FAQModel[] newArray(int size) {
            return new FAQModel[size];
        }
    };

    /**
     * Reached through CREATOR, including when FAQGroupModel's readList restores its entries.
     */
    private FAQModel(Parcel in) {
        Question = in.readString();
        Answer = in.readString();
    }
}
