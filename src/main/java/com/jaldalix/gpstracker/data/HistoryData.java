/*
 * Stores history records in the SQLite table history, each identified by circleid, userid,
 * starttime and endtime, plus a response text. addHistory appends rows, getHistory returns either
 * all rows or the one matching all four key values, getExist counts those matches, and
 * deleteAllRecords clears the table. Every method opens and closes its own database handle.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.HistoryModel;

import java.util.ArrayList;
import java.util.List;

public class HistoryData extends DataService {

    private final String TAG = "EventData";

    public HistoryData(Context context) {
        super(context);
    }

    /**
     * Inserts without checking for an existing row with the same four key values; getExist can
     * find one first. Errors are caught and logged.
     */
    public void addHistory(HistoryModel model) {
        try {
            //Open connection to write data
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("circleid", model.getCircleId());
            values.put("userid", model.getUserId());
            values.put("response", model.getResponse());
            values.put("starttime", model.getStartTime());
            values.put("endtime", model.getEndTime());

            // Inserting row
            long id = db.insert("history", null, values);
            db.close();

            Log.d(TAG, "New monitor record inserted into sqlite: " + id);
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        } // catch block
    }
    /**
     * Maps columns by position, with circleid, userid, response, starttime and endtime at 0 to 4;
     * an empty table yields an empty list.
     */
    public List<HistoryModel> getHistory() {
        List<HistoryModel> historyList = new ArrayList<>();
        String selectQuery = "SELECT * FROM history";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HistoryModel model = new HistoryModel();
                model.setCircleId(cursor.getInt(0));
                model.setUserId(cursor.getInt(1));
                model.setResponse(cursor.getString(2));
                model.setStartTime(cursor.getLong(3));
                model.setEndTime(cursor.getLong(4));

                historyList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Fetching all monitored record of circle from Sqlite");
        return historyList;
    }
    /**
     * Matches on all four values at once, built by concatenating the numbers into the SQL. Only
     * the first matching row is read; with no match the caller gets an empty HistoryModel with
     * default field values, not null.
     */
    public HistoryModel getHistory(int circleId, int userId, long startTime, long endTime) {
        HistoryModel model = new HistoryModel();
        String selectQuery = "SELECT * FROM history WHERE circleid=" + circleId + " AND userid =" + userId + " AND starttime=" + startTime + " AND endtime=" + endTime;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // reading the first matching row
        if (cursor.moveToFirst()) {
            model.setCircleId(cursor.getInt(0));
            model.setUserId(cursor.getInt(1));
            model.setResponse(cursor.getString(2));
            model.setStartTime(cursor.getLong(3));
            model.setEndTime(cursor.getLong(4));
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Fetching all monitored record of history from Sqlite");
        return model;
    }
    /**
     * Returns how many rows match all four values, e.g. 0 when nothing matches, or 2 if the same
     * record was added twice; COUNT(userid) skips rows whose userid is NULL.
     */
    public int getExist(int circleId, int userId, long startTime, long endTime) {
        int count = 0;
        String selectQuery = "SELECT COUNT(userid) FROM history WHERE circleid=" + circleId + " AND userid =" + userId + " AND starttime=" + startTime + " AND endtime=" + endTime;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();

        Log.d(TAG, "get monitor record count for circle from Sqlite");

        // return count
        return count;
    }
    //Delete all data
    public void deleteAllRecords() {
        //Open connection to write data
        SQLiteDatabase db = this.getWritableDatabase();
        //***** Delete All Rows in a SQLite Table using Android */
        db.delete("history", null, null);
        // The delete above has no where clause, so every history row is removed.
        db.close();

        Log.d(TAG, "Deleted all history record from sqlite");
    }
}
