/*
 * Records activity transition events, each an activity code, a transition code and an event time,
 * in the transition table. addActivity appends events, and getRecords returns them all.
 * getRecentActivity returns the newest event, or, when the table is empty, an exit from
 * DetectedActivity.UNKNOWN stamped with the current time. deleteDayOld trims events more than a
 * day older than a given time, and deleteAllRecords clears the table.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.DetectedActivity;
import com.jaldalix.gpstracker.models.TransitionModel;

import java.util.ArrayList;
import java.util.List;

public class TransitionData extends DataService {

    private final String TAG = "TransitionData";

    public TransitionData(Context context) {
        super(context);
    }

    public void addActivity(TransitionModel _transition) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("activity", _transition.getActivity());
            values.put("transition", _transition.getTransition());
            values.put("eventtime", _transition.getEventTime());
            // Inserting Row
            long id = db.insert("transition", null, values);
            db.close();
            Log.d(TAG, "New Activity Transition record inserted into sqlite: " + id);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    //List all transition records
    public List<TransitionModel> getRecords() {
        List<TransitionModel> activities = new ArrayList<>();
        String sql = "SELECT * FROM transition";
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();
        // Start the cursor in the database
        Cursor c = db.rawQuery(sql, null);
        // Iterate through each record
        if (c.moveToFirst()) {
            do {
                TransitionModel _transition = new TransitionModel();
                // Positions 0 to 2 are read as activity, transition and eventtime, so the table's
                // first three columns must be in that order.
                _transition.setActivity(c.getInt(0));
                _transition.setTransition(c.getInt(1));
                _transition.setEventTime(c.getLong(2));
                activities.add(_transition);
            } while (c.moveToNext());
        }//end if move to first
        c.close();
        db.close();
        Log.d(TAG, "Fetching all Activity Transition record of circle from Sqlite");
        return activities;
    }

    //List the recent activity for transition events
    public TransitionModel getRecentActivity() {
        TransitionModel activity = new TransitionModel();
        // Sorting by eventtime descending with LIMIT 1 picks the newest event; when two rows share
        // that eventtime, SQLite picks one of them in no set order.
        String sql = "SELECT * FROM transition ORDER BY "+"eventtime"+ " DESC LIMIT 1";
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();
        // Start the cursor in the database
        Cursor c = db.rawQuery(sql, null);
        // Iterate through each record
        if (c.moveToFirst()) {
            // Because of LIMIT 1, this body runs exactly once when a row exists.
            do {
                activity.setActivity(c.getInt(0));
                activity.setTransition(c.getInt(1));
                activity.setEventTime(c.getLong(2));
            } while (c.moveToNext());
        } else {//return the default transition
            // An empty table yields this default, so the returned model always has all three
            // fields set.
            activity.setEventTime(System.currentTimeMillis());
            activity.setTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT);
            activity.setActivity(DetectedActivity.UNKNOWN);
        }//end if move to first
        c.close();
        db.close();
        Log.d(TAG, "Fetching all Activity Transition record of circle from Sqlite");
        return activity;
    }

    //Count all transition records
    public int getCount() {
        // COUNT(code) counts only rows whose code column is not NULL.
        String countQuery = "SELECT COUNT("+"code"+") FROM transition ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
            count = cursor.getInt(0);
        cursor.close();
        db.close();
        Log.d(TAG, "Get Activity Transition record count for transition from Sqlite");
        return count;
    }

    //delete transition records eventtime older than a day
    public void deleteDayOld(long eventtime) {
        // The cutoff is one day (86,400,000 ms) before the given time: 1,000,000,000 becomes
        // 913,600,000, and only rows strictly older are deleted, so a row exactly at the cutoff
        // stays.
        eventtime = eventtime - DateUtils.DAY_IN_MILLIS;
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = " eventtime < ?";
        String[] selectionArgs = {String.valueOf(eventtime)};
        db.delete("transition", selection, selectionArgs);
        db.close();
        Log.d(TAG, "Deleted all circle info from sqlite");
    }

    public void deleteAllRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every transition row including the newest, after which getRecentActivity returns
        // its default event.
        db.delete("transition", null, null);
        db.close();
        Log.d(TAG, "Deleted all Dispatcher record from sqlite");
    }

}//end of Transition Data class
