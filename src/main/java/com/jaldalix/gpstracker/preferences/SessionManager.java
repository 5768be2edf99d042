/*
 * Wraps the app's default SharedPreferences to store session and usage flags under fixed keys.
 * Setters use apply, which writes in the background. The exceptions are setLogout, remove and
 * clearAll, which commit synchronously before returning. Getters return false, 0 or an empty
 * string for keys never written.
 */
package com.jaldalix.gpstracker.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionManager {

    private SharedPreferences prefs;

    public SessionManager(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setAccessToken(String accessToken){
        prefs.edit().putString("accessToken", accessToken).apply();
    }

    public String getAccessToken() {
        return prefs.getString("accessToken", "");
    }

    public void setLoggedIn(boolean state){
        prefs.edit().putBoolean("loggedIn", state).apply();
    }

    public boolean getLoggedIn() {
        return prefs.getBoolean("loggedIn", false);
    }

    public void setAutoRun(){
        prefs.edit().putBoolean("autorun", true).apply();
    }

    public boolean getAutoRun() {
        return prefs.getBoolean("autorun", false);
    }

    public void setNoRate(boolean norate) {

        prefs.edit().putBoolean("noRate", norate).apply();
    }
    public boolean getNoRate() {
        return prefs.getBoolean("noRate", false);
    }

    public void setAnalytics(int analytics) {
        prefs.edit().putInt("analytics", analytics).apply();
    }
    public int getAnalytics(){return prefs.getInt("analytics", 0);}
    /**
     * Read-then-write increment of the analytics counter, so the counter reads 1 after the first
     * call.
     */
    public void setLaunchCount() {
        setAnalytics(getAnalytics()+1);
    }


    /**
     * Save first launch date
     */
    public void setFirstLaunch(){
        // Writes only while the stored value is 0, so the first call's time is kept and later
        // calls change nothing.
        if(getFirstLaunch()==0)
            prefs.edit().putLong("first_launch", System.currentTimeMillis() ).apply();
    }

    public long getFirstLaunch(){return prefs.getLong("first_launch", 0);}



    /**
     * Overwrites the stored time on every call, unlike setFirstLaunch.
     */
    public void setInvite(){
        prefs.edit().putLong("invite", System.currentTimeMillis() ).apply();
    }

    public long getInvite(){return prefs.getLong("invite", 0);}


    public void setAutoDrag(boolean autodrag){prefs.edit().putBoolean("autoDrag", autodrag).apply();}

    public boolean getAutoDrag() {
        return prefs.getBoolean("autoDrag", false);
    }

    public void setAutoDragCount() {
        int count = getAutoDragCount();
        prefs.edit().putInt("dragCount", count+1).apply();
    }
    public int getAutoDragCount() {
        return prefs.getInt("dragCount", 0);
    }

    /**
     * Clears only the logged-in flag; the stored access token stays.
     */
    public void setLogout() {
        prefs.edit().putBoolean("loggedIn", false).commit();
    }

    public void remove(String key){
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes every key in the default preferences file, not only the keys written here.
     */
    public void clearAll(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
}
