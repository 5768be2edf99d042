/*
 * Owns the single local SQLite database that every data class shares by extending this helper and
 * calling the inherited getReadableDatabase or getWritableDatabase. Android calls onCreate when
 * the database file is first opened and onUpgrade when the stored version is below
 * DATABASE_VERSION. An upgrade drops every table and rebuilds it, so stored data does not survive
 * a schema change. Few columns carry constraints, so AlertData and CircleData check for existing
 * rows themselves before inserting.
 */
package com.jaldalix.gpstracker.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import static com.jaldalix.gpstracker.data.Constants.*;

public class DataService extends SQLiteOpenHelper {

    private static final String TAG = "LocLite";
    /**
     * Raising this number makes existing installs run onUpgrade on their next open, which empties
     * every table.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * The database file name on the device.
     */
    private static final String DATABASE_NAME = "LocLite";

    /**
     * With a null cursor factory, the helper uses default cursors. The file is not opened here but
     * on the first getReadableDatabase or getWritableDatabase call.
     */
    public DataService(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If any statement throws, the exception is logged and the CREATE statements after it do
        // not run.
        try{
            //create tables
            String CREATE_PREFER_TABLE = "CREATE TABLE " + TABLE_PREFER + "(" +
                    "token TEXT, " +
                    "circle TEXT, " +
                    "unit TEXT, " +
                    "mode TEXT, " +
                    "notify TEXT)";

            // userid INTEGER PRIMARY KEY aliases the rowid. An insert with a duplicate email or
            // mobile fails on the UNIQUE constraints.
            String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                    + "userid INTEGER PRIMARY KEY, "
                    + "nickname TEXT, "
                    + "firstname TEXT, "
                    + "lastname TEXT, "
                    + "email TEXT UNIQUE, "
                    + "code TEXT, "
                    + "mobile TEXT UNIQUE, "
                    + "avatar TEXT, "
                    + "premium INTEGER, "
                    + "token TEXT, "
                    + "expiry TEXT)";

            // Flag columns hold 0 or 1. This column order fixes the indexes CircleData uses when
            // it reads with SELECT *.
            String CREATE_CIRCLE_TABLE = "CREATE TABLE " + TABLE_CIRCLE + "("
                    + "circleid INTEGER, "
                    + "code TEXT, "
                    + "title TEXT, "
                    + "owner INTEGER, "
                    + "members INTEGER, "
                    + "uid TEXT, "
                    + "payer INTEGER, "
                    + "orderid INTEGER, "
                    + "plantype INTEGER, "
                    + "plancode TEXT, "
                    + "billing INTEGER, "
                    + "grace INT, "
                    + "expiry INTEGER)";

            String CREATE_MEMBER_TABLE = "CREATE TABLE " + TABLE_MEMBER + "("
                    + "memberid INTEGER, "
                    + "userid INTEGER, "
                    + "circleid INTEGER, "
                    + "nickname TEXT, "
                    + "avatar TEXT, "
                    + "self INTEGER, "
                    + "owner INTEGER)";

            String CREATE_PLACE_TABLE = "CREATE TABLE " + TABLE_PLACE + "(" +
                    "placeid INTEGER, " +
                    "type TEXT, " +
                    "name TEXT, " +
                    "circleid INTEGER, " +
                    "longitude REAL, " +
                    "latitude REAL, " +
                    "radius REAL, " +
                    "owner INTEGER)";

            String CREATE_LOCATION_TABLE = "CREATE TABLE " + TABLE_LOCATION + "("
                    + "longitude REAL, " +
                    "latitude REAL, " +
                    "altitude REAL, " +
                    "accuracy REAL, " +
                    "bearing REAL, " +
                    "activityid INTEGER, " +
                    "confidence INTEGER, "  +
                    "batterystate INTEGER, "  +
                    "chargestate INTEGER, "  +
                    "wifistate INTEGER, "  +
                    "screenstate INTEGER, "  +
                    "devicecode TEXT, "  +
                    "nanos REAL, "  +
                    "eventtime INTEGER)";

            String CREATE_HELP_TABLE = "CREATE TABLE " + TABLE_HELP + "("
                    + "helpid INTEGER, "
                    + "firstname TEXT, "
                    + "lastname TEXT, "
                    + "email TEXT UNIQUE, "
                    + "code TEXT, "
                    + "mobile TEXT UNIQUE, "
                    + "uid TEXT, "
                    + "accepted INT)";

            String CREATE_DISPATCH_TABLE = "CREATE TABLE " + TABLE_DISPATCHER + "(" +
                    "longitude REAL, " +
                    "latitude REAL, " +
                    "altitude REAL, " +
                    "accuracy REAL, " +
                    "bearing REAL, " +
                    "activityid INTEGER, " +
                    "speed REAL, " +
                    "provider TEXT, " +
                    "wifibssid TEXT, " +
                    "wifistate INTEGER, " +
                    "eventtime INTEGER)";

            String CREATE_TRANSITION_TABLE = "CREATE TABLE " + TABLE_TRANSITION + "(" +
                    "activity INTEGER, " +
                    "transition INTEGER, " +
                    "eventtime INTEGER)";

            // alertid has no unique constraint, so AlertData checks for an existing id itself
            // before inserting. cleared holds 0 or 1.
            String CREATE_ALERT_TABLE = "CREATE TABLE " + TABLE_ALERT + "("
                    + "alertid INTEGER, "
                    + "userid INTEGER, "
                    + "circleid INTEGER, "
                    + "battery INTEGER, "
                    + "speed REAL, "
                    + "code INTEGER, "
                    + "name TEXT, "
                    + "place TEXT, "
                    + "eventtime INTEGER, "
                    + "time INTEGER, "
                    + "cleared INT)";

            String CREATE_MONITOR_TABLE = "CREATE TABLE " + TABLE_MONITOR + "(" +
                    "code TEXT, " +
                    "title TEXT, " +
                    "eventtime TEXT)";

            String CREATE_EVENT_TABLE = "CREATE TABLE " + TABLE_EVENT + "(" +
                    "code TEXT, " +
                    "mode INTEGER, " +
                    "eventtime INTEGER)";

            String CREATE_STATUS_TABLE = "CREATE TABLE " + TABLE_STATUS + "("
                    + "memberid INTEGER, "
                    + "userid INTEGER, "
                    + "circleid INTEGER, "
                    + "nickname TEXT, "
                    + "avatar TEXT, "
                    + "level INTEGER, "
                    + "share INTEGER, "
                    + "address TEXT, "
                    + "timestamp TEXT, "
                    + "sincestamp TEXT, "
                    + "longitude REAL, "
                    + "latitude REAL, "
                    + "self INTEGER, "
                    + "eventtime INTEGER, "
                    + "sincetime INTEGER)";

            String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + "(" +
                    "circleid INTEGER, " +
                    "userid INTEGER, " +
                    "response TEXT, " +
                    "starttime INTEGER, " +
                    "endtime INTEGER)";

            String CREATE_ORDER_TABLE = "CREATE TABLE " + TABLE_ORDER + "("
                    + "id TEXT, "
                    + "type TEXT, "
                    + "package TEXT, "
                    + "code TEXT, "
                    + "sku TEXT, "
                    + "time INTEGER, "
                    + "state INTEGER, "
                    + "payload TEXT, "
                    + "token TEXT, "
                    + "json TEXT, "
                    + "signature TEXT, "
                    + "renew INTEGER)";

            // type is UNIQUE, so the table holds at most one row per type, and a second plain
            // insert with the same type fails.
            String CREATE_SCHEDULE_TABLE = "CREATE TABLE " + TABLE_SCHEDULE + "(" +
                    "type TEXT UNIQUE, " +
                    "interval INTEGER, " +
                    "synctime INTEGER)";

            String CREATE_RESTRICT_TABLE = "CREATE TABLE " + TABLE_RESTRICT  + "(" +
                    "typeid INTEGER, " +
                    "circle INTEGER, " +
                    "member INTEGER, " +
                    "place INTEGER)";

            String CREATE_SENSORS_TABLE = "CREATE TABLE " + TABLE_SENSORS + "(" +
                    "location INTEGER, " +
                    "awareness INTEGER, " +
                    "battery INTEGER, " +
                    "internet INTEGER, " +
                    "wifi INTEGER, " +
                    "time INTEGER)";

            String CREATE_SUPPORT_TABLE = "CREATE TABLE " + TABLE_MANAGE + "(" +
                    "appupdate TEXT, " +
                    "appversion TEXT, " +
                    "support TEXT, " +
                    "endpoint TEXT, " +
                    "flag INTEGER, " +
                    "time INTEGER)";

            //execute table
            db.execSQL(CREATE_PREFER_TABLE);
            // None of these tables declares a foreign key, so the order of creation has no
            // dependency.
            db.execSQL(CREATE_USER_TABLE);
            db.execSQL(CREATE_CIRCLE_TABLE);
            db.execSQL(CREATE_MEMBER_TABLE);
            db.execSQL(CREATE_PLACE_TABLE);
            db.execSQL(CREATE_LOCATION_TABLE);
            db.execSQL(CREATE_HELP_TABLE);
            db.execSQL(CREATE_DISPATCH_TABLE);
            db.execSQL(CREATE_TRANSITION_TABLE);
            db.execSQL(CREATE_ALERT_TABLE);
            db.execSQL(CREATE_MONITOR_TABLE);
            db.execSQL(CREATE_EVENT_TABLE);
            db.execSQL(CREATE_STATUS_TABLE);
            db.execSQL(CREATE_HISTORY_TABLE);
            db.execSQL(CREATE_ORDER_TABLE);
            db.execSQL(CREATE_SCHEDULE_TABLE);
            db.execSQL(CREATE_RESTRICT_TABLE);
            db.execSQL(CREATE_SENSORS_TABLE);
            db.execSQL(CREATE_SUPPORT_TABLE);

            Log.d(TAG, "Database tables created");
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * The old and new versions are not consulted: every table is dropped whatever the starting
     * version. IF EXISTS lets this run even when an older schema lacked a table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //drop tables and recreate
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREFER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CIRCLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMBER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLACE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HELP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISPATCHER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSITION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MONITOR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHEDULE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESTRICT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SENSORS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANAGE);

        // Rebuilds the schema with the same statements a fresh install uses, leaving every table
        // empty.
        onCreate(db);
    }
}
