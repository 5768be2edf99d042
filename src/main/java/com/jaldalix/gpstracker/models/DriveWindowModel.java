/*
 * Plain mutable holder for a drive snapshot: battery level, a phone state flag, accuracy, speed,
 * an activity type with its confidence, and a device time string. It has only getters and setters,
 * with no Parcel or JSON support.
 */
package com.jaldalix.gpstracker.models;

public class DriveWindowModel {
    /**
     * Until a setter is called, the numeric fields stay 0, PhoneState stays false and DeviceTime
     * stays null.
     */
    private int BatteryLevel;
    private boolean PhoneState;
    private double Accuracy;
    private double Speed;
    private int ActivityType;
    private int Confidence;
    private String DeviceTime;

    //Set And Get Methods

    public void setBatteryLevel(int batteryLevel) {
        BatteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return BatteryLevel;
    }

    public boolean getPhoneState() {
        return PhoneState;
    }

    public void setPhoneState(boolean phoneState) {
        PhoneState = phoneState;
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

    public void setActivityType(int activityType) {
        ActivityType = activityType;
    }

    public int getActivityType() {
        return ActivityType;
    }

    public void setConfidence(int confidence) {
        Confidence = confidence;
    }

    public int getConfidence() {
        return Confidence;
    }

    /**
     * getTime and setTime read and write the DeviceTime field.
     */
    public String getTime() {
        return DeviceTime;
    }

    public void setTime(String deviceTime) {
        DeviceTime = deviceTime;
    }
}
