/*
 * Holds fixed web page addresses that other code reads by constant name.
 */
package com.jaldalix.gpstracker.framework;

public class Constant {

    public static final String termService = "http://www.tracker.example/page/app/terms-and-conditions";
    public static final String privacyPolicy = "http://www.tracker.example/page/app/privacy-policy";
    public static final String passwordReset = "http://www.tracker.example/privacy_policy.html";
}
