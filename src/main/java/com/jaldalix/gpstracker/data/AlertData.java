/*
 * Keeps a local copy of alerts in the SQLite alert table, adds new ones without duplicating them,
 * and reads them back as lists, counts and the newest time. Most methods open their own handle
 * from the inherited DataService helper, run one statement and close the handle before returning.
 * The cleared column holds 0 or 1: getCount counts the 0 rows and clearAlerts turns them all to 1.
 * getLastAlert supplies a time that deleteAlertBacklog can use as an inclusive cutoff.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.AlertModel;

import java.util.ArrayList;
import java.util.List;

import static com.jaldalix.gpstracker.data.Constants.TABLE_ALERT;

public class AlertData extends DataService {

    private final String TAG = "AlertData";

    /**
     * Passing the context to DataService means alerts live in the same database file as every
     * other table.
     */
    public AlertData(Context context) {
        super(context);
    }

    /**
     * add alert to sqlite if it is not stored yet
     * */
    public void addAlert(AlertModel model){
        try{
            // The lookup runs before the writable handle is opened because alertExists closes the
            // handle it used. An alert id already stored is skipped, not overwritten.
            boolean exists = alertExists(model.getAlertId());

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            //columns
            values.put("alertid", model.getAlertId());
            values.put("userid", model.getUserId());
            values.put("circleid", model.getCircleId());
            values.put("battery", model.getBattery());
            values.put("speed", model.getSpeed());
            values.put("code", model.getCode());
            values.put("name", model.getNickName());
            values.put("place", model.getPlaceName());
            values.put("eventtime", model.getEventTime());
            // SQLite has no boolean type, so the flag is stored as 1 or 0, the integers getCount
            // and clearAlerts compare against.
            values.put("cleared", (model.getCleared()) ? 1 : 0);
            values.put("time", model.getTime());

            long rowId = 0 ;
            // When the id already exists, nothing is written and the values built above are
            // dropped.
            if(!exists) {
                rowId = db.insert(TABLE_ALERT, null, values);
                db.close();
                Log.d(TAG, "New alert inserted into sqlite: " + rowId);
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * check if the alertid is in the sqlite
     * @param alertId new alert id
     * */
    private boolean alertExists(int alertId){
        int count = 0;
        // COUNT always yields one row. For example, alertId 42 stored once gives count 1 and the
        // method returns true; an unknown id gives 0 and false.
        String query = "SELECT COUNT(alertid) FROM " + TABLE_ALERT + " WHERE alertid='" + alertId + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return (count > 0);
    }

    /**
     * mark all alerts as cleared
     * */
    public void clearAlerts(){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            //columns
            values.put("cleared", 1);
            // The bound "1" is text, but the column's integer affinity makes SQLite compare it as
            // the number 1. Rows already cleared are left out, so the affected count covers only
            // newly cleared alerts.
            String filter = " cleared <> ?";

            long affected = db.update(TABLE_ALERT, values, filter, new String[]{"1"});
            db.close();
            Log.d(TAG, "Alert updated into sqlite: " + affected);
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * get the time of latest alert in sqlite
     * @return time
     * */
    public long getLastAlert(){
        // Sorting by time descending and keeping one row yields the newest alert. On an empty
        // table, stamp stays 0.
        String query = "SELECT time FROM " + TABLE_ALERT + " " +
                " ORDER BY time DESC LIMIT 1";
        long stamp = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            stamp = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return stamp;
    }

    /**
     * get number of uncleared alerts from sqlite
     * @return count
     * */
    public int getCount(){
        int count = 0;
        // COUNT(circleid) skips rows whose circleid is NULL, so only uncleared rows with a circle
        // id are counted.
        String query = "SELECT COUNT(circleid) FROM " + TABLE_ALERT + " WHERE cleared=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching alerts from Sqlite");
        return count;
    }


    /**
     * Lists every stored alert, highest alert id first. The cleared column is not selected, so
     * each model keeps whatever cleared value AlertModel starts with.
     */
    public List<AlertModel> getAlerts(){
        List<AlertModel> list = new ArrayList<>();
        String query = "SELECT " +
                "alertid, " +
                "userid, " +
                "circleid, " +
                "battery, " +
                "speed, " +
                "code, " +
                "name, " +
                "place, " +
                "eventtime, " +
                "time FROM " + TABLE_ALERT +
                " ORDER BY alertid DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                AlertModel model = new AlertModel();
                // These indexes follow the column order of the SELECT list above, not the table's
                // layout.
                model.setAlertId(cursor.getInt(0));
                model.setUserId(cursor.getInt(1));
                model.setCircleId(cursor.getInt(2));
                model.setBattery(cursor.getInt(3));
                model.setSpeed(cursor.getDouble(4));
                model.setCode(cursor.getInt(5));
                model.setNickName(cursor.getString(6));
                model.setPlaceName(cursor.getString(7));
                model.setEventTime(cursor.getLong(8));
                model.setTime(cursor.getLong(9));

                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching alerts from Sqlite");
        return list;
    }

    /**
     * delete alert by id
     * */
    public void deleteAlert(int alertId){
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLite column names are case-insensitive, so alertId matches the alertid column.
        db.delete(TABLE_ALERT, " alertId = ?",
                new String[]{String.valueOf(alertId)});
        db.close();
        Log.d(TAG, "Deleted all alerts info from sqlite");
    }

    /**
     * delete alerts up to the given time
     * */
    public void deleteAlertBacklog(long stamp){
        SQLiteDatabase db = this.getWritableDatabase();
        // The cutoff is inclusive. Passing the value from getLastAlert deletes every stored alert.
        String time = " time <= ?";
        db.delete(TABLE_ALERT, time, new String[]{String.valueOf(stamp)});
        db.close();
        Log.d(TAG, "Deleted all alerts info from sqlite");
    }

    /**
     * delete all alerts
     * */
    public void deleteAllAlert(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete(TABLE_ALERT, null, null);
        db.close();
        Log.d(TAG, "Deleted all alerts info from sqlite");
    }

}
