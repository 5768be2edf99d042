/*
 * Keeps help contacts in the SQLite table emergency, keyed by the helpid column, and converts them
 * to and from EmergencyModel. addHelp works as an upsert: it counts existing rows for the id
 * through helpExist, then updates or inserts. The accepted flag is stored as the integer 1 or 0
 * and read back as true for any value above 0. Each method opens and closes its own handle, so
 * helpExist is done with its connection before addHelp opens one for writing.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.EmergencyModel;

import java.util.ArrayList;
import java.util.List;

public class HelpData extends DataService {

    private static final String TAG = "UserData";

    public HelpData(Context context) {
        super(context);
    }


    /**
     * Example: id 7 already stored gives count 1 and an update of that row; id 8 not stored gives
     * 0 and a new row. Errors are caught and only logged.
     */
    public void addHelp(EmergencyModel model) {
        try {
            int count = helpExist(model.getEmergencyId());
            //Open connection to write data
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("helpid", model.getEmergencyId());
            values.put("firstname", model.getFirstName());
            values.put("lastname", model.getLastName());
            values.put("email", model.getEmail());
            values.put("code", model.getCode());
            values.put("mobile", model.getPhone());
            values.put("uid", model.getGuid());
            values.put("accepted", model.getAccepted() ? 1 : 0);

            if (count > 0)
            {
                // update returns the number of matched rows, so the logged id here is a row count,
                // not a row id.
                long id = db.update("emergency", values,
                        " helpid = ?", new String[] { String.valueOf(model.getEmergencyId()) });
                db.close();

                Log.d(TAG, "New help inserted into sqlite: " + id);
            }
            else
            {
                // Inserting row
                long id = db.insert("emergency", null, values);
                db.close();

                Log.d(TAG, "New help inserted into sqlite: " + id);
            }
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        } // catch block
    }

    /**
     * Sets accepted to 1 for the given helpid and returns true only when at least one row matched;
     * an unknown id or any exception yields false.
     */
    public boolean updateAccepted(int helpId ) {
        try {
            //Open connection to write data
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("accepted", 1);

            // updating row
            long id = db.update("emergency", values ,
                    " helpid = ?", new String[] { String.valueOf(helpId) });
            db.close();

            Log.d(TAG, "Help updated into sqlite: " + id);

            return id > 0;
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        } // catch block

        return false;
    }

    /**
     * Returns how many rows carry this helpid; the int is concatenated straight into the SQL,
     * where a numeric value needs no quoting.
     */
    public int helpExist(int help_id) {
        int count = 0;
        String selectQuery = "SELECT COUNT(helpid) FROM emergency WHERE helpid=" + help_id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            count = cursor.getInt(0);
        }

        cursor.close();
        db.close();

        // return count
        return count;
    }

    /**
     * Counts rows with a non-NULL helpid across the whole table, 0 when it is empty.
     */
    public int helpCount() {
        int count = 0;
        String selectQuery = "SELECT COUNT(helpid) FROM emergency";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            count = cursor.getInt(0);
        }

        cursor.close();
        db.close();

        // return count
        return count;
    }

    /**
     * Reads by column index, so the column order must stay helpid, firstname, lastname, email,
     * code, mobile, uid, accepted; mobile fills phone and uid fills guid.
     */
    public List<EmergencyModel> getHelp() {
        List<EmergencyModel> emergencies = new ArrayList<>();
        String selectQuery = "SELECT * FROM emergency";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                EmergencyModel model = new EmergencyModel();
                model.setEmergencyId(cursor.getInt(0));
                model.setFirstName(cursor.getString(1));
                model.setLastName(cursor.getString(2));
                model.setEmail(cursor.getString(3));
                model.setCode(cursor.getString(4));
                model.setPhone(cursor.getString(5));
                model.setGuid(cursor.getString(6));
                model.setAccepted(cursor.getInt(7) > 0);

                emergencies.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Log.d(TAG, "Fetching help contacts from Sqlite");
        return emergencies;
    }

    /**
     * Removes only rows whose helpid matches; deleting an id that is not stored changes nothing
     * and reports nothing.
     */
    public void deleteHelp(int helpId) {
        //Open connection to write data
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("emergency", " helpid = ?", new String[] { String.valueOf(helpId) });
        db.close();

        Log.d(TAG, "Deleted help info from sqlite");
    }

    public void deleteAllHelp() {
        //Open connection to write data
        SQLiteDatabase db = this.getWritableDatabase();
        //***** Delete All Rows in a SQLite Table using Android */
        db.delete("emergency", null, null);
        // A null where clause in the delete above clears every help contact.
        db.close();

        Log.d(TAG, "Deleted all help info from sqlite");
    }
}
