/*
 * Stores snapshots of location, awareness, battery, internet and Wi-Fi values, each with a time,
 * as rows of the sensors table. addSensor appends one row per call, and getSensor and getCount
 * read the whole table. deleteSensorBacklog prunes rows older than four weeks, while
 * deleteAllRecords empties the table.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.jaldalix.gpstracker.models.SensorModel;

import java.util.ArrayList;
import java.util.List;

public class SensorData extends DataService {

    private final String TAG = "SensorData";

    public SensorData(Context context) {
        super(context);
    }

    public void addSensor(SensorModel sensor) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("location", sensor.getLocation());
            values.put("awareness", sensor.getAwareness());
            values.put("battery", sensor.getBattery());
            values.put("internet", sensor.getInternet());
            values.put("wifi", sensor.getWiFi());
            values.put("time", sensor.getTime());
            // Inserting Row
            long id = db.insert("sensors", null, values);
            db.close();
            Log.d(TAG, "New sensor record inserted into sqlite: " + id);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    //List all sensors records
    public List<SensorModel> getSensor() {
        List<SensorModel> sensors = new ArrayList<>();
        String sql = "SELECT * FROM sensors";
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();
        // Start the cursor in the database
        Cursor c = db.rawQuery(sql, null);
        // Iterate through each record
        if (c.moveToFirst()) {
            do {
                SensorModel sensor = new SensorModel();
                // All six columns are read by position, so the table's order must be location,
                // awareness, battery, internet, wifi, time.
                sensor.setLocation(c.getInt(0));
                sensor.setAwareness(c.getInt(1));
                sensor.setBattery(c.getInt(2));
                sensor.setInternet(c.getInt(3));
                sensor.setWiFi(c.getInt(4));
                sensor.setTime(c.getLong(5));
                sensors.add(sensor);
            } while (c.moveToNext());
        }//end if move to first
        c.close();
        db.close();
        Log.d(TAG, "Fetching all sensor record of circle from Sqlite");
        return sensors;
    }

    //Count all sensor records
    public int getCount() {
        // COUNT(1) counts every row, whatever its column values.
        String countQuery = "SELECT COUNT(1) FROM sensors ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
            count = cursor.getInt(0);
        cursor.close();
        db.close();
        Log.d(TAG, "get sensor record count for sensor from Sqlite");
        return count;
    }

    public void deleteSensorBacklog() {
        // The cutoff is 28 days before now, 4 × 604,800,000 = 2,419,200,000 ms; at a now of
        // 3,000,000,000,000 it is 2,997,580,800,000.
        long month = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS * 4;
        SQLiteDatabase db = this.getWritableDatabase();
        // The <= comparison means a row stamped exactly at the cutoff is removed too.
        String selection =  " time <= ?";
        String[] selectionArgs = {String.valueOf(month)};
        db.delete("sensors", selection, selectionArgs);
        db.close();
        Log.d(TAG, "Deleted all sensor record from sqlite");
    }

    public void deleteAllRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row regardless of age, unlike deleteSensorBacklog.
        db.delete("sensors", null, null);
        db.close();
        Log.d(TAG, "Deleted all sensor record from sqlite");
    }
}//end of class
