/*
 * Plain holder for a device state snapshot: a charging flag, a Level number, a Wi-Fi status and a
 * screen state, with getters, setters and two constructors. It does not implement Parcelable.
 * toString renders a JSON-like string that uses the keys Charging and WifiState instead of the
 * field names.
 */
package com.jaldalix.gpstracker.models;

public class DeviceStateEntity {

    private boolean IsCharging;
    private int Level;
    private boolean WifiStatus;
    private boolean ScreenState;

    public boolean getIsCharging() {
        return IsCharging;
    }

    public void setIsCharging(boolean isCharging) {
        IsCharging = isCharging;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public boolean getWifiStatus() {
        return WifiStatus;
    }

    public void setWifiStatus(boolean wifiStatus) {
        WifiStatus = wifiStatus;
    }

    public boolean getScreenState() {
        return ScreenState;
    }

    public void setScreenState(boolean screenState) {
        ScreenState = screenState;
    }

    /**
     * Sets all four fields from the arguments of the same name.
     */
    public DeviceStateEntity(boolean isCharging, int level, boolean wifiStatus, boolean screenState) {
        IsCharging = isCharging;
        Level = level;
        WifiStatus = wifiStatus;
        ScreenState = screenState;
    }

    /**
     * Leaves every flag false and Level 0.
     */
    public DeviceStateEntity() {
    }

    /**
     * Every value is quoted, so Level 72 with charging on prints as "Charging":"true",
     * "Level":"72".
     */
    @Override
    public String toString() {
        return "{ " +
                "\"Charging\":\"" + IsCharging + "\", " +
                "\"Level\":\"" + Level + "\", " +
                "\"WifiState\":\"" + WifiStatus + "\", " +
                "\"ScreenState\":\"" + ScreenState + "\"}";
    }
}
