/*
 * Stores saved places for circles in the local SQLite table "places", each with a type, name,
 * circle, longitude, latitude, radius and owner flag. addPlace always inserts a new row, while
 * updatePlace rewrites every column except placeid on the row carrying the model's placeid, so
 * callers must choose insert or update themselves. Readers rebuild PlaceModel objects by column
 * position, and getPlaces returns a circle's places in ascending placeid order. Each method gets
 * its own handle and closes it once its work is done.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.PlaceModel;

import java.util.ArrayList;
import java.util.List;

public class PlaceData extends DataService {

    private final String TAG = "CircleData";
    public PlaceData(Context context){
        super(context);
    }

    /**
     * Inserts without checking whether the placeid is already stored. SQLiteDatabase.insert
     * reports a rejected row by returning -1 rather than throwing, so a failure shows up only in
     * the logged row value.
     */
    public void addPlace(PlaceModel place){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("placeid", place.getPlaceId());
            values.put("type", place.getType());
            values.put("name", place.getName());
            values.put("circleid", place.getCircleId());
            values.put("longitude", place.getLongitude());
            values.put("latitude", place.getLatitude());
            values.put("radius", place.getRadius());
            // The owner flag is stored as 1 or 0 and read back as true when greater than zero.
            values.put("owner", place.getOwner() ? 1 : 0);

            // Inserting place to rows
            long row = db.insert("places", null, values);
            // Close database connection
            db.close();
            Log.d(TAG, "New place inserted into sqlite: " + row);
        }
        catch (Exception e){
            Log.d(TAG, e.getMessage());
        }

    }

    /**
     * Matches on placeid, which is left unchanged. Here row is the number of rows updated: 0 when
     * the placeid is not stored, in which case nothing is inserted.
     */
    public void updatePlace(PlaceModel place){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("type", place.getType());
            values.put("name", place.getName());
            values.put("circleid", place.getCircleId());
            values.put("longitude", place.getLongitude());
            values.put("latitude", place.getLatitude());
            values.put("radius", place.getRadius());
            values.put("owner", place.getOwner() ? 1 : 0);

            // Updating place row
            long row = db.update("places", values, " placeid = ?",
                    new String[] { String.valueOf(place.getPlaceId()) });
            // Close database connection
            db.close();
            Log.d(TAG, "Place has bee updated into sqlite: " + row);
        }
        catch (Exception e){
            Log.d(TAG, e.getMessage());
        }

    }

    /**
     * Fills a PlaceModel from the row with this placeid. When nothing matches, the model keeps its
     * default values and is still returned, not null.
     */
    public PlaceModel getPlaceDetail(int placeid){
        PlaceModel place = new PlaceModel();
        String selectQuery = "SELECT * FROM places WHERE placeid='"+placeid+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            // Column indexes assume the table order placeid, type, name, circleid, longitude,
            // latitude, radius, owner, which getPlaces repeats. Longitude comes before latitude.
            place.setPlaceId(cursor.getInt(0));
            place.setType(cursor.getString(1));
            place.setName(cursor.getString(2));
            place.setCircleId(cursor.getInt(3));
            place.setLongitude(cursor.getDouble(4));
            place.setLatitude(cursor.getDouble(5));
            place.setRadius(cursor.getDouble(6));
            place.setOwner(cursor.getInt(7) > 0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching place details from Sqlite: "+ place.toString());
        return place;
    }

    /**
     * Returns the circle's places sorted by ascending placeid. For example, rows with ids 8, 3 and
     * 5 come back as 3, 5, 8. A circle with no places gives an empty list.
     */
    public List<PlaceModel> getPlaces(int circleid){
        List<PlaceModel> places = new ArrayList<>();
        String selectQuery = "SELECT * FROM places WHERE circleid='"+circleid+"' ORDER BY placeid ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                PlaceModel place = new PlaceModel();
                place.setPlaceId(cursor.getInt(0));
                place.setType(cursor.getString(1));
                place.setName(cursor.getString(2));
                place.setCircleId(cursor.getInt(3));
                place.setLongitude(cursor.getDouble(4));
                place.setLatitude(cursor.getDouble(5));
                place.setRadius(cursor.getDouble(6));
                place.setOwner(cursor.getInt(7) > 0);
                places.add(place);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching all places of circle from Sqlite");
        return places;
    }



    public int getCount(int circleid){
        int count = 0;
        // COUNT always returns one row, so a circle without places yields 0.
        String countQuery = "SELECT COUNT(placeid) FROM places WHERE circleid='"+circleid+"'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount()>0){
            count = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "get place count for circle from Sqlite");

        return count;
    }

    /**
     * Delete place
     * */
    public void deletePlace(int placeid) {
        // Removes the single place with this placeid; an unknown id deletes nothing.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("places", " placeid = ?",
                new String[]{String.valueOf(placeid)});
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Delete all places of a circle
     * */
    public void deleteCirclePlaces(int circleid) {
        // Removes every place of the circle, leaving places of other circles untouched.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("places"," circleid = ?",
                new String[]{String.valueOf(circleid)});
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Delete all places
     * */
    public void deleteAllPlaces() {
        // Clears all rows from the places table for every circle.
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All Rows
        db.delete("places", null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

}
