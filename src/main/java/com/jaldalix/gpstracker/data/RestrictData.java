/*
 * Keeps restriction rows in the restriction table, each holding a type id with circle, member and
 * place values. addRestrictions appends a row without looking for an existing type id,
 * deleteAllRestrictions empties the table, and getRestriction reads back the first row for a type
 * id.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.RestrictModel;

public class RestrictData extends DataService {

    private final String TAG = "CircleData";

    public RestrictData(Context context){
        super(context);
    }

    public void addRestrictions(RestrictModel restrict) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("typeid", restrict.getTypeId());
            values.put("circle", restrict.getCircle());
            values.put("member", restrict.getMember());
            values.put("place", restrict.getPlace());
            // Inserting Row
            long id = db.insert("restriction", null, values);
            db.close();
            Log.d(TAG, "New Restriction inserted into sqlite: " + id);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public void deleteAllRestrictions() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("restriction",null,null);
            db.close();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public RestrictModel getRestriction(int typeId) {
        RestrictModel  restrict = new RestrictModel();
        // typeId is an int, so it is concatenated straight into a quoted literal instead of being
        // bound as an argument.
        String sql = "SELECT" +  " * FROM restriction WHERE typeid='"+ typeId + "'" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // The four columns are read by position as ints; with no match the model keeps its
            // defaults, and with several matches only the first is used.
            restrict.setTypeId(cursor.getInt(0));
            restrict.setCircle(cursor.getInt(1));
            restrict.setMember(cursor.getInt(2));
            restrict.setPlace(cursor.getInt(3));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite: " + restrict.toString());
        return restrict;
    }
}
