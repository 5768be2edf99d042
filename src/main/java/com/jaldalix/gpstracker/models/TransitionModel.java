/*
 * Records one event as two int codes, Activity and Transition, plus an EventTime long. It can be
 * passed between Android components as a Parcelable: two ints and one long are written in order
 * and read back in that order by the private constructor through CREATOR.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransitionModel implements Parcelable {

    /**
     * Activity and Transition are stored as raw ints; this class does not check or name their
     * values.
     */
    private int Activity;
    private int Transition;
    private long EventTime;

    public int getActivity() {
        return Activity;
    }

    public void setActivity(int activity) {
        Activity = activity;
    }

    public int getTransition() {
        return Transition;
    }

    public void setTransition(int transition) {
        Transition = transition;
    }

    public long getEventTime() {
        return EventTime;
    }

    public void setEventTime(long eventTime) {
        EventTime = eventTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The fixed order is Activity, Transition, then EventTime. The Parcel constructor reads
        // the same sequence, so both sides must change together.
        dest.writeInt(Activity);
        dest.writeInt(Transition);
        dest.writeLong(EventTime);
    }

    public TransitionModel(int activity, int transition, long eventTime) {

        Activity = activity;
        Transition = transition;
        EventTime = eventTime;
    }

    /**
     * Leaves both codes and EventTime at 0 until the setters are called.
     */
    public TransitionModel() {
    }

    private TransitionModel(Parcel in) {
        Activity = in.readInt();
        Transition = in.readInt();
        EventTime = in.readLong();

    }

    public static final Creator<TransitionModel> CREATOR = new Creator<TransitionModel>() {
        @Override
        public TransitionModel createFromParcel(Parcel in) {
            return new TransitionModel(in);
        }

        @Override
        public TransitionModel[] newArray(int size) {
            return new TransitionModel[size];
        }
    };

    @Override
    public String toString() {
        // Each number is wrapped in quotes, so Activity 3 prints as "3".
        return "{ \"Activity\":\"" + Activity + "\", \"Transition\":\"" + Transition + "\", \"EventTime\":\"" + EventTime + "\"}";
    }

}
