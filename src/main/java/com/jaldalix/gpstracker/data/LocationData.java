/*
 * Buffers device location samples in the SQLite table locations, each with position fields plus
 * activity, confidence, battery, charge, wifi and screen states, a device code, nanos and an event
 * time. addLocation appends rows, getLocations returns all of them in table order, getCount counts
 * them and deleteLocations empties the table. Each method opens and closes its own database
 * handle, so the table is the only shared state.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.LocationModel;

import java.util.ArrayList;
import java.util.List;

public class LocationData extends DataService {

    private final String TAG = "LocationData";

    public LocationData(Context context) {
        super(context);
    }

    /**
     * Place a location into sqlite db
     *
     * @param location
     *            the location to insert in db
     */
    public void addLocation(LocationModel location) {

        // A failing insert returns -1 without throwing, and that value only reaches the log; other
        // exceptions are caught and logged, so the caller never learns the write failed.
        try {

            //Open connection to write data
            SQLiteDatabase db = this.getWritableDatabase();
            // Keys must match the table's column names; a misspelled key makes the insert fail.
            ContentValues values = new ContentValues();
            values.put("longitude", location.getLongitude());
            values.put("latitude", location.getLatitude());
            values.put("altitude", location.getAltitude());
            values.put("accuracy", location.getAccuracy());
            values.put("bearing", location.getBearing());
            values.put("activityid", location.getActivityId());
            values.put("confidence", location.getConfidence());
            values.put("batterystate", location.getBatteryState());
            values.put("chargestate", location.getChargeState());
            values.put("wifistate", location.getWifiState());
            values.put("screenstate", location.getScreenState());
            values.put("devicecode", location.getDeviceCode());
            values.put("nanos", location.getNanos());
            values.put("eventtime", location.getEventTime());

            // Inserting row
            long id = db.insert("locations", null, values);
            db.close();

            Log.d(TAG, "User location inserted into sqlite: " + id);
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        } // catch block
    }

    /**
     * Fetch all locations from db
     *
     * @return all stored locations
     */
    public List<LocationModel> getLocations() {
        // Reads by column position, so the table must keep longitude, latitude, altitude,
        // accuracy, bearing, activityid, confidence, batterystate, chargestate, wifistate,
        // screenstate, devicecode, nanos and eventtime at 0 to 13.
        List<LocationModel> locationList = new ArrayList<>();
        String selectQuery = "SELECT * FROM locations";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                LocationModel model = new LocationModel();
                model.setLongitude(cursor.getDouble(0));
                model.setLatitude(cursor.getDouble(1));
                model.setAltitude(cursor.getDouble(2));
                model.setAccuracy(cursor.getDouble(3));
                model.setBearing(cursor.getDouble(4));
                model.setActivityId(cursor.getInt(5));
                model.setConfidence(cursor.getInt(6));
                model.setBatteryState(cursor.getInt(7));
                model.setChargeState(cursor.getInt(8));
                model.setWifiState(cursor.getInt(9));
                model.setScreenState(cursor.getInt(10));
                model.setDeviceCode(cursor.getString(11));
                // nanos is read with getDouble, so the model receives it as a double.
                model.setNanos(cursor.getDouble(12));
                model.setEventTime(cursor.getLong(13));

                locationList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Fetching location list from Sqlite");
        return locationList;
    }

    public int getCount() {
        int count = 0;
        // COUNT(longitude) leaves out rows with a NULL longitude; the aggregate always returns one
        // row, 0 for an empty table.
        String selectQuery = "SELECT COUNT(longitude) FROM locations";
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
        db.delete("locations", null, null);
        // The delete above passes no where clause, so every location row is removed and getCount
        // then returns 0.
        db.close();

        Log.d(TAG, "Deleted all locations from sqlite");
    }
}
