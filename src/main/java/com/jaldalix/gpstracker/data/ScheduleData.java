/*
 * Keeps one sync schedule per type string, with an interval and a last sync time, in the schedule
 * table. addSchedule asks hasSchedule and then inserts or updates the row for that type.
 * updateSyncTime replaces only its synctime, and getSchedule, getSchedules and getCount read the
 * table back. Every method opens and closes its own database handle on its normal path.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.ScheduleModel;

import java.util.ArrayList;
import java.util.List;

public class ScheduleData extends DataService {

    private final String TAG = "LocLite";

    public ScheduleData(Context context) {
        super(context);
    }

    public void addSchedule(ScheduleModel schedule) {
        try {
            // Checked before getWritableDatabase because hasSchedule closes its own handle.
            boolean found = hasSchedule(schedule.getType());
            String type = schedule.getType();
            int interval = schedule.getInterval();
            long syncTime = schedule.getSyncTime();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("interval", interval);
            values.put("synctime", syncTime);
            // Insert a new row, or update the existing one
            if (!found) {
                long id = db.insert("schedule", null, values);
                Log.d(TAG, "New schedule inserted into sqlite: " + id);
            } else {
                // The update is keyed on type, the same column hasSchedule counted, so an existing
                // row is overwritten in place rather than duplicated.
                String selection = " type = ?";
                String[] selectionArgs = {type};
                long i = db.update("schedule", values, selection, selectionArgs);
                Log.d(TAG, "New schedule inserted into sqlite: " + i);
            }
            db.close();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * True when at least one schedule row has the given type.
     */
    public boolean hasSchedule(String type) {
        String sql = "SELECT COUNT(" + "type" + ") FROM schedule WHERE " + "type" + "=?";
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
        cursor.moveToFirst();
        // COUNT yields one row even with no match, so an unknown type reads 0 and gives false, and
        // one matching row gives 1 and true.
        if (cursor.getCount() > 0 && cursor.getInt(0) > 0)
            count = cursor.getInt(0);
        cursor.close();
        db.close();
        // return true or false
        if (count > 0) return true;
        return false;
    }

    public ScheduleModel getSchedule(String type) {
        ScheduleModel schedule = new ScheduleModel();
        String sql = "SELECT *" + " FROM schedule WHERE type=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Positions 0 to 2 must be type, interval and synctime; with no match the
            // ScheduleModel comes back with its defaults rather than null.
            schedule.setType(cursor.getString(0));
            schedule.setInterval(cursor.getInt(1));
            schedule.setSyncTime(cursor.getLong(2));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching schedule from Sqlite: " + schedule.toString());
        return schedule;
    }

    //List all schedules
    public List<ScheduleModel> getSchedules() {
        // Returns an empty list, not null, when the table has no rows.
        List<ScheduleModel> schedules = new ArrayList<>();
        String sql = "SELECT * FROM schedule";
        // Open the database for reading
        SQLiteDatabase db = this.getReadableDatabase();
        // Start the cursor in the database
        Cursor c = db.rawQuery(sql, null);
        // Iterate through each record
        if (c.moveToFirst()) {
            do {
                ScheduleModel schedule = new ScheduleModel();
                schedule.setType(c.getString(0));
                schedule.setInterval(c.getInt(1));
                schedule.setSyncTime(c.getLong(2));
                schedules.add(schedule);
            } while (c.moveToNext());
        }//end if move to first
        c.close();
        db.close();
        Log.d(TAG, "Fetching schedules from Sqlite");
        return schedules;
    }

    //Count all schedules
    public int getCount() {
        // COUNT(type) counts only rows whose type is not NULL.
        String countQuery = "SELECT COUNT(" + "type" + ") FROM schedule ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
            count = cursor.getInt(0);
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching schedule from Sqlite");
        return count;
    }

    public void deleteAllSchedule() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every schedule, after which hasSchedule is false for each
        // type and addSchedule inserts again.
        db.delete("schedule", null, null);
        db.close();
        Log.d(TAG, "Deleted all schedules from sqlite");
    }

    //update synctime
    public void updateSyncTime(ScheduleModel schedule) {
        // Writes only synctime for the row of the schedule's type and leaves interval untouched;
        // when no row has that type nothing is stored, so addSchedule must have created the row
        // first.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selection = " type = ?";
            String[] selectionArgs = {schedule.getType()};
            ContentValues values = new ContentValues();
            values.put("synctime", schedule.getSyncTime());
            db.update("schedule", values, selection, selectionArgs);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
}//end of Class
