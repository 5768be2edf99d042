/*
 * Stores dispatcher location fixes in the SQLite table dispatcher and reads them back as
 * DispatcherModel objects. Each method opens its own database handle through the base class and
 * closes it before returning, so calls need no particular order and share no state beyond the
 * table itself. Writes put values by column name, but reads take them by position, so columns 0 to
 * 10 must stay longitude, latitude, altitude, accuracy, bearing, activityid, speed, provider,
 * wifibssid, wifistate, eventtime. updateLocation overwrites every existing row and inserts only
 * into an empty table, while the recent-row queries pick the greatest eventtime.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.DispatcherModel;

import java.util.ArrayList;
import java.util.List;

public class DispatcherData extends DataService {

    private final String TAG = "DispatcherData";

    public DispatcherData(Context context) {
        super(context);
    }

    /**
     * Appends one row per call with no duplicate check. A failed insert returns -1 rather than
     * throwing, and that value only reaches the log line below; other exceptions are caught and
     * logged, so the caller never learns the write failed.
     */
    public void addLocation(DispatcherModel model) {
        try {
            //Open connection to write data
            SQLiteDatabase db = this.getWritableDatabase();
            // Keys must match the table's column names; a String getter such as provider that
            // returns null is stored as SQL NULL.
            ContentValues values = new ContentValues();
            values.put("longitude", model.getLongitude());
            values.put("latitude", model.getLatitude());
            values.put("altitude", model.getAltitude());
            values.put("accuracy", model.getAccuracy());
            values.put("bearing", model.getBearing());
            values.put("activityid", model.getActivityId());
            values.put("speed", model.getSpeed());
            values.put("provider", model.getProvider());
            values.put("wifibssid", model.getWifiBSSID());
            values.put("wifistate", model.getWifiState());
            values.put("eventtime", model.getEventTime());

            // Inserting row
            long id = db.insert("dispatcher", null, values);
            db.close();

            Log.d(TAG, "User dispatcher inserted into sqlite: " + id);
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        } // catch block
    }

    public void updateLocation(DispatcherModel model) {
        try {
            //Open connection to write data
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("longitude", model.getLongitude());
            values.put("latitude", model.getLatitude());
            values.put("altitude", model.getAltitude());
            values.put("accuracy", model.getAccuracy());
            values.put("bearing", model.getBearing());
            values.put("activityid", model.getActivityId());
            values.put("speed", model.getSpeed());
            values.put("provider", model.getProvider());
            values.put("wifibssid", model.getWifiBSSID());
            values.put("wifistate", model.getWifiState());
            values.put("eventtime", model.getEventTime());

            // updating row, inserting it when none exists yet

            long id = db.update("dispatcher", values, null, null);
            if (id == 0) {
                id = db.insert("dispatcher", null, values);
            }

            db.close();

            // id holds either the changed-row count or the new row id, depending on which branch
            // ran.
            Log.d(TAG, "Dispatcher has been updated into sqlite: " + id);
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        } // catch block
    }

    /**
     * Returns every row in table order, or an empty list when the table has none; the getters
     * below read by column index, so they depend on the column order of SELECT *.
     */
    public List<DispatcherModel> getLocations() {
        List<DispatcherModel> locationList = new ArrayList<>();
        String selectQuery = "SELECT * FROM dispatcher";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                DispatcherModel model = new DispatcherModel();
                model.setLongitude(cursor.getDouble(0));
                model.setLatitude(cursor.getDouble(1));
                model.setAltitude(cursor.getDouble(2));
                model.setAccuracy(cursor.getDouble(3));
                model.setBearing(cursor.getDouble(4));
                model.setActivityId(cursor.getInt(5));
                model.setSpeed(cursor.getDouble(6));
                model.setProvider(cursor.getString(7));
                model.setWifiBSSID(cursor.getString(8));
                model.setWifiState(cursor.getInt(9));
                model.setEventTime(cursor.getLong(10));

                locationList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Fetching dispatcher list for circle from Sqlite");
        return locationList;
    }

    /**
     * With LIMIT 1 the loop body runs at most once. When the table is empty the cursor has no
     * first row and the caller gets a fresh DispatcherModel with default field values, not null.
     */
    public DispatcherModel getRecentLocation() {
        DispatcherModel model = new DispatcherModel();
        String selectQuery = "SELECT * FROM dispatcher ORDER BY eventtime DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // reading the most recent row
        if (cursor.moveToFirst()) {
            do {

                model.setLongitude(cursor.getDouble(0));
                model.setLatitude(cursor.getDouble(1));
                model.setAltitude(cursor.getDouble(2));
                model.setAccuracy(cursor.getDouble(3));
                model.setBearing(cursor.getDouble(4));
                model.setActivityId(cursor.getInt(5));
                model.setSpeed(cursor.getDouble(6));
                model.setProvider(cursor.getString(7));
                model.setWifiBSSID(cursor.getString(8));
                model.setWifiState(cursor.getInt(9));
                model.setEventTime(cursor.getLong(10));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Fetching dispatcher list for circle from Sqlite");
        return model;
    }

    /**
     * Returns 0 when the table is empty, so a caller cannot tell an empty table from a stored
     * eventtime of 0.
     */
    public long getRecentEventTime() {
        long eventTime = 0;
        String selectQuery = "SELECT eventtime FROM dispatcher ORDER BY eventtime DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // reading the most recent event time
        if (cursor.moveToFirst()) {
            do {
                eventTime = cursor.getLong(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        Log.d(TAG, "Fetching dispatcher list for circle from Sqlite");
        return eventTime;
    }

    public int getCount() {
        int count = 0;
        // COUNT(longitude) skips rows whose longitude is NULL; an aggregate always yields one row,
        // so the check below only guards against an empty cursor.
        String selectQuery = "SELECT COUNT(longitude) FROM dispatcher";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Get location count from Sqlite");

        // return count
        return count;
    }

    // Delete all data
    public void deleteLocations() {
        //Open connection to write data
        SQLiteDatabase db = this.getWritableDatabase();
        //***** Delete All Rows in a SQLite Table using Android */
        db.delete("dispatcher", null, null);
        // The delete above passes a null where clause, so every row is removed while the table
        // remains; getCount then returns 0.
        db.close();

        Log.d(TAG, "Deleted all dispatcher data from sqlite");
    }
}
