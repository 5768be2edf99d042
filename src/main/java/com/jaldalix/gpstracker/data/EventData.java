/*
 * Keeps event records, each a code, a mode and an event time, in the SQLite table events: addEvent
 * appends a row, getEvents and getCount read the table, and deleteAllRecords empties it. Every
 * method opens and closes its own database handle, so the table is the only shared state.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.EventModel;

import java.util.ArrayList;
import java.util.List;

public class EventData extends DataService {

    private final String TAG = "EventData";

    public EventData(Context context) {
        super(context);
    }

    /**
     * Appends with no duplicate check; exceptions are caught and only logged, so the caller never
     * sees a failure.
     */
    public void addEvent(EventModel model) {
        try {
            //Open connection to write data
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("code", model.getCode());
            values.put("mode", model.getMode());
            values.put("eventtime", model.getEventTime());

            // Inserting row
            long id = db.insert("events", null, values);
            db.close();

            Log.d(TAG, "New monitor record inserted into sqlite: " + id);
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        } // catch block
    }
    /**
     * Reads by column position, so the table must keep code, mode and eventtime as columns 0, 1
     * and 2; an empty table gives an empty list.
     */
    public List<EventModel> getEvents() {
        List<EventModel> eventList = new ArrayList<>();
        String selectQuery = "SELECT * FROM events";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                EventModel model = new EventModel();
                model.setCode(cursor.getString(0));
                model.setMode(cursor.getInt(1));
                model.setEventTime(cursor.getLong(2));

                eventList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Fetching all monitored record of circle from Sqlite");
        return eventList;
    }

    public int getCount() {
        int count = 0;
        // COUNT(code) leaves out rows with a NULL code and always returns one row, 0 for an empty
        // table.
        String selectQuery = "SELECT COUNT(code) FROM events";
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
        db.delete("events", null, null);
        // The delete above has no where clause, so all rows go while the table remains.
        db.close();

        Log.d(TAG, "Deleted all monitored record from sqlite");
    }
}
