/*
 * Holds a Wi-Fi state code, a BSSID string and a hooked flag. The constructor assigns all three,
 * and the class has no setters.
 */
package com.jaldalix.gpstracker.models;

public class WifiEntity {
    /**
     * The state is kept as a raw int; nothing here checks or names its values.
     */
    private int state;
    private String bssid;
    private boolean hooked;


    public WifiEntity(int state, String bssid, boolean hooked) {
        this.state = state;
        this.bssid = bssid;
        this.hooked = hooked;
    }

    public int getState() {
        return state;
    }

    public String getBssid() {
        return bssid;
    }

    public boolean getHooked() {
        return hooked;
    }

}
