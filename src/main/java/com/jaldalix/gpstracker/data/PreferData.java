/*
 * Stores per-token settings (circle, unit, mode and notify) in the prefer table of the SQLite
 * database reached through DataService. addPrefer writes a whole row, first asking getPreferExist
 * whether the token already has one and then inserting or updating. The update methods each
 * rewrite one column, or the unit, mode and notify trio, and change nothing when no row has the
 * token. The readers fetch the whole row or a single column and fall back to empty values when the
 * token is unknown. Each method opens its own handle from the helper and closes it on its normal
 * path.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.PreferModel;

public class PreferData extends DataService {

    private final String TAG = "CircleData";

    public PreferData(Context context) {
        super(context);
    }

    /**
     * Upserts the preference row of this token.
     */
    public void addPrefer(PreferModel prefer) {
        try {
            // Runs before getWritableDatabase because getPreferExist opens and closes its own
            // handle; a token whose row has a NULL circle counts as not found, so it gets an
            // insert rather than an update.
            boolean found = getPreferExist(prefer.getToken());
            String circle = prefer.getCircle();
            String unit = prefer.getUnit();
            String mode = prefer.getMode();
            String token = prefer.getToken();
            String notify = prefer.getNotify();
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Token", token);
            values.put("circle", circle);
            values.put("unit", unit);
            values.put("mode", mode);
            values.put("notify", notify);
            // Insert a new row, or update the existing one
            if (!found) {
                // insert returns the new row id, or -1 when SQLite rejects the row; the value is
                // only logged.
                long id = db.insert("prefer", null, values);
                Log.d(TAG, "New user preferences inserted into sqlite: " + id);
            } else {
                // SQLite column names are case-insensitive, so "Token" here matches the token
                // column used by the queries.
                String selection = " Token = ?";
                String[] selectionArgs = {String.valueOf(token)};
                // update returns the count of rows whose token matched, which is only logged.
                long i = db.update("prefer", values, selection, selectionArgs);
                Log.d(TAG, "New user preferences inserted into sqlite: " + i);
            }
            db.close();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * True when the prefer table holds a non-null circle value for this token.
     */
    public boolean getPreferExist(String token) {
        int count = 0;
        String countQuery = "SELECT COUNT("+"circle"+") FROM prefer WHERE token=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(token)});
        // A COUNT query with no GROUP BY returns exactly one row, so an unknown token reads 0 and
        // gives false; two matching rows with a circle give 2 and true.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        if (count > 0) return true;
        return false;
    }

    /**
     * Returns an empty PreferModel with unset fields when no row matches token; never returns null.
     */
    public PreferModel getPrefer(String token) {
        PreferModel prefer = new PreferModel();
        String sql = "SELECT *" + " FROM prefer WHERE token=?";
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null token into the literal "null", which is bound as that text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(token)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Columns are read by position, so the table must be ordered token, circle, unit,
            // mode, notify; if several rows share the token, only the first one returned is used.
            prefer.setToken(cursor.getString(0));
            prefer.setCircle(cursor.getString(1));
            prefer.setUnit(cursor.getString(2));
            prefer.setMode(cursor.getString(3));
            prefer.setNotify(cursor.getString(4));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching user preferences from Sqlite: " + prefer.toString());
        return prefer;
    }

    public void deletePrefer() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row for all tokens, not just one user's.
        db.delete("prefer", null, null);
        db.close();
        Log.d(TAG, "Deleted all user preferences from sqlite");
    }

    /**
     * Changes only the circle column; when no row has this token nothing is written and no error
     * is raised, so addPrefer must have created the row for the value to be kept.
     */
    public void updateCircle(String token, String circle) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("circle", circle);
            String selection = " Token = ?";
            String[] selectionArgs = {String.valueOf(token)};
            long i = db.update("prefer", values, selection, selectionArgs);
            db.close();
            Log.d(TAG, "New user preferences inserted into sqlite: " + i);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Rewrites unit, mode and notify together and leaves circle as it is; returns true only when
     * at least one row matched the token, and false when none did or an exception was caught.
     */
    public boolean updatePreferSetting(PreferModel prefer) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("unit", prefer.getUnit());
            values.put("mode", prefer.getMode());
            values.put("notify", prefer.getNotify());
            String selection = " Token = ?";
            // Unlike the other updates, the token is used without String.valueOf, so a null token
            // is passed as null rather than as the text "null".
            String[] selectionArgs = {prefer.getToken()};
            long i = db.update("prefer", values, selection, selectionArgs);
            db.close();
            Log.d(TAG, "New user preferences inserted into sqlite: " + i);
            if(i > 0) return true;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Same pattern as updateCircle for the unit column: zero rows change when the token has no
     * row, and only that count is logged.
     */
    public void updateUnit(String token, String unit) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("unit", unit);
            String selection = " Token = ?";
            String[] selectionArgs = {String.valueOf(token)};
            long i = db.update("prefer", values, selection, selectionArgs);
            db.close();
            Log.d(TAG, "New user preferences inserted into sqlite: " + i);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Same pattern as updateCircle for the mode column.
     */
    public void updateMode(String token, String mode) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("mode", mode);
            String selection = " Token = ?";
            String[] selectionArgs = {String.valueOf(token)};
            long i = db.update("prefer", values, selection, selectionArgs);
            db.close();
            Log.d(TAG, "New user preferences inserted into sqlite: " + i);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * notify arrives here as an int, whereas addPrefer writes the String from PreferModel, so
     * ContentValues stores this one as an integer.
     */
    public void updateNotify(String token, int notify) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("notify", notify);
            String selection = " Token = ?";
            String[] selectionArgs = {String.valueOf(token)};
            long i = db.update("prefer", values, selection, selectionArgs);
            db.close();
            Log.d(TAG, "New user preferences inserted into sqlite: " + i);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Returns "" when the token has no row, but null when the row exists with a NULL mode, since
     * Cursor.getString gives null for NULL columns.
     */
    public String getMapMode(String token) {
        String mode = "";
        String sql = "SELECT " + "mode" + " FROM prefer WHERE token=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(token)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            mode = cursor.getString(0);
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Getting map mode");
        return mode;
    }

    /**
     * Has the same fallbacks as getMapMode for the unit column: "" for an unknown token and null
     * for a NULL unit.
     */
    public String getUnit(String token) {
        String unit = "";
        String sql = "SELECT " + "unit" + " FROM prefer WHERE token=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(token)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            unit = cursor.getString(0);
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Getting map mode");
        return unit;
    }
}
