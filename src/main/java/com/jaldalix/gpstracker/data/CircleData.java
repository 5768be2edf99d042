/*
 * Mirrors the circles the user belongs to, with their plan and payment state, in the SQLite circle
 * table. addCircle uses getCircleId to find a stored row by circle code, then inserts a new row or
 * updates that row by circleid, so the code serves as the key. Read methods select every column
 * and map them by position, which ties them to the column order in DataService's create statement.
 * Lookups that match nothing return an empty CircleModel, not null. Payment updates match rows by
 * uid, so every row sharing that uid changes together.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.CircleModel;

import java.util.ArrayList;
import java.util.List;

import static com.jaldalix.gpstracker.data.Constants.TABLE_CIRCLE;

public class CircleData extends DataService {

    private final String TAG = "CircleData";

    public CircleData(Context context) {
        super(context);
    }

    /**
     * add and update circles in sqlite
     * */
    public void addCircle(CircleModel detail){
        try{
            // Resolving the code before the writable handle opens matters because getCircleId
            // closes the handle it used. A result of 0 means no row has this code.
            int storedId = getCircleId(detail.getCode());

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            //columns
            values.put("circleid", detail.getCircleId());
            values.put("code", detail.getCode());
            values.put("title", detail.getTitle());
            // Flags are stored as 1 or 0. Readers turn them back into booleans with a > 0 test.
            values.put("owner", (detail.getOwner()) ? 1 : 0);
            values.put("members", detail.getMembers());
            values.put("uid", detail.getGuid());
            values.put("payer", (detail.getPayer()) ? 1 : 0);
            values.put("orderid", detail.getOrderId());
            values.put("plantype", detail.getPlanType());
            values.put("plancode", detail.getPlanCode());
            values.put("billing", detail.getBilling());
            values.put("grace", (detail.getGrace()) ? 1 : 0);
            values.put("expiry", detail.getExpiry());

            long rowId = 0;
            // A result of 0 or less takes the insert path.
            if(storedId <= 0) {
                rowId = db.insert(TABLE_CIRCLE, null, values);
                db.close();
                Log.d(TAG, "New circle inserted into sqlite: " + rowId);
            }else{
                // The update matches on the stored circleid found by code. The values also carry
                // detail's circleid, so the row takes that id. For example, a stored row with code
                // "ABC" and id 5 is updated in place when detail has code "ABC".
                String filter = " circleid = ?";

                int affected = db.update(TABLE_CIRCLE, values, filter, new String[]{String.valueOf(storedId)});
                Log.d(TAG, "New circle inserted into sqlite: " + affected);
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * get the circleid from the sqlite
     * @param code new circle code
     * */
    public int getCircleId(String code){
        int circleId = 0;
        int count = 0;
        // An aggregate with a bare column returns a single row: the count, plus circleid taken
        // from a matching row. With no match, count is 0 and the method returns 0.
        String query = "SELECT COUNT(circleid), "
                + "circleid" +
                " FROM " + TABLE_CIRCLE + " WHERE code=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(code)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            count = cursor.getInt(0);
            if(count > 0){
                circleId = cursor.getInt(1);
            }
        }
        cursor.close();
        db.close();
        return (count > 0) ? circleId : 0;
    }

    /**
     * get the circle detail by code
     * @param code circle code
     * @return detail circle detail
     * */
    public CircleModel getCircleDetail(String code){
        // When nothing matches, this default model is returned unchanged.
        CircleModel detail = new CircleModel();
        String counter = "SELECT * FROM " + TABLE_CIRCLE + " "
                    +   "WHERE code=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counter, new String[]{String.valueOf(code)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            // Positions follow CREATE_CIRCLE_TABLE in DataService: 0 is circleid, 1 code, 2 title,
            // and so on up to 12, expiry. Adding or reordering columns there shifts every index in
            // these readers.
            detail.setCircleId(cursor.getInt(0));
            detail.setCode(cursor.getString(1));
            detail.setTitle(cursor.getString(2));
            detail.setOwner(cursor.getInt(3) > 0);
            detail.setMembers(cursor.getInt(4));
            detail.setGuid(cursor.getString(5));
            detail.setPayer(cursor.getInt(6) > 0);
            detail.setOrderId(cursor.getInt(7));
            detail.setPlanType(cursor.getInt(8));
            detail.setPlanCode(cursor.getString(9));
            detail.setBilling(cursor.getInt(10));
            detail.setGrace(cursor.getInt(11) > 0);
            detail.setExpiry(cursor.getLong(12));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite: " + detail.toString());
        return detail;
    }

    /**
     * get the first circle on a free plan or in grace period
     * @return detail circle detail
     * */
    public CircleModel getFreeCircleDetail(){
        CircleModel detail = new CircleModel();
        // Free here means plantype 0 or grace set. There is no ORDER BY, so when several circles
        // match, SQLite decides which row LIMIT 1 keeps.
        String counter = "SELECT * FROM " + TABLE_CIRCLE + " "
                +   "WHERE (plantype = 0 OR grace = 1) LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counter, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            detail.setCircleId(cursor.getInt(0));
            detail.setCode(cursor.getString(1));
            detail.setTitle(cursor.getString(2));
            detail.setOwner(cursor.getInt(3) > 0);
            detail.setMembers(cursor.getInt(4));
            detail.setGuid(cursor.getString(5));
            detail.setPayer(cursor.getInt(6) > 0);
            detail.setOrderId(cursor.getInt(7));
            detail.setPlanType(cursor.getInt(8));
            detail.setPlanCode(cursor.getString(9));
            detail.setBilling(cursor.getInt(10));
            detail.setGrace(cursor.getInt(11) > 0);
            detail.setExpiry(cursor.getLong(12));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite: " + detail.toString());
        return detail;
    }

    /**
     * get the circle detail by id
     * @param circleId circle id
     * @return detail circle detail
     * */
    public CircleModel getCircleDetail(int circleId){
        CircleModel detail = new CircleModel();
        // The id is written in quotes, but the column's integer affinity makes '5' compare equal
        // to 5.
        String counter = "SELECT * FROM " + TABLE_CIRCLE + " "
                +   "WHERE circleid='" + circleId  + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counter, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            detail.setCircleId(cursor.getInt(0));
            detail.setCode(cursor.getString(1));
            detail.setTitle(cursor.getString(2));
            detail.setOwner(cursor.getInt(3) > 0);
            detail.setMembers(cursor.getInt(4));
            detail.setGuid(cursor.getString(5));
            detail.setPayer(cursor.getInt(6) > 0);
            detail.setOrderId(cursor.getInt(7));
            detail.setPlanType(cursor.getInt(8));
            detail.setPlanCode(cursor.getString(9));
            detail.setBilling(cursor.getInt(10));
            detail.setGrace(cursor.getInt(11) > 0);
            detail.setExpiry(cursor.getLong(12));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite: " + detail.toString());
        return detail;
    }

    /**
     * get list of circles from the sqlite
     * @return list model
     * */
    public List<CircleModel> getCircles(){
        List<CircleModel> list = new ArrayList<>();
        // Returns every circle in SQLite's row order. An empty table gives an empty list.
        String counter = "SELECT * FROM " + TABLE_CIRCLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counter, null);
        if (cursor.moveToFirst()) {
            do {
                CircleModel detail = new CircleModel();
                detail.setCircleId(cursor.getInt(0));
                detail.setCode(cursor.getString(1));
                detail.setTitle(cursor.getString(2));
                detail.setOwner(cursor.getInt(3) > 0);
                detail.setMembers(cursor.getInt(4));
                detail.setGuid(cursor.getString(5));
                detail.setPayer(cursor.getInt(6) > 0);
                detail.setOrderId(cursor.getInt(7));
                detail.setPlanType(cursor.getInt(8));
                detail.setPlanCode(cursor.getString(9));
                detail.setBilling(cursor.getInt(10));
                detail.setGrace(cursor.getInt(11) > 0);
                detail.setExpiry(cursor.getLong(12));

                list.add(detail);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite");
        return list;
    }

    /**
     * check if a circle paid by another uid uses the plan code
     * @param uid uid to exclude
     * @param plancode expected plan code
     * @return true if such a circle exists
     * */
    public boolean getShelfCirclePlan(String uid, String plancode){
        int circleId = 0;
        // Counts circles this device pays for (payer 1) whose uid differs from the one given and
        // whose plan code matches. For example, uid "u1" with plancode "p" and a row holding payer
        // 1, uid "u2", plancode "p" gives count 1, so the method returns true. Rows with a NULL
        // uid never satisfy <>.
        String counter = "SELECT COUNT(circleid) FROM " + TABLE_CIRCLE
                +   " WHERE payer=1 AND uid<>?"
                +   " AND plancode=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counter, new String[]{String.valueOf(uid), String.valueOf(plancode)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            circleId = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite");
        return (circleId > 0) ;
    }

    /**
     * check if circle plan is linked to other user
     * @param uid uid to exclude
     * @param plancode expected plan code
     * @return true if such a circle exists
     * */
    public boolean getCirclePlan(String uid, String plancode){
        int circleId = 0;
        // The same test as getShelfCirclePlan without the payer condition, so any circle under
        // another uid with this plan code counts.
        String counter = "SELECT COUNT(circleid) FROM " + TABLE_CIRCLE
                +   " WHERE uid<>?"
                +   " AND plancode=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counter, new String[]{String.valueOf(uid), String.valueOf(plancode)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            circleId = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite");
        return (circleId > 0) ;
    }

    /**
     * get list count from the sqlite
     * @return count
     * */
    public int getCount(){
        String counter = "SELECT COUNT(circleid) "
                    +   "FROM " + TABLE_CIRCLE;
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery(counter, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite");
        return count;
    }

    /**
     * get number of owned circles on a free plan or in grace period
     * @return count
     * */
    public int getFreeCount(){
        int count = 0;
        // Only circles with owner 1 are counted, and only those on plan type 0 or in grace.
        String counter = "SELECT COUNT(circleid) "
                +   "FROM " + TABLE_CIRCLE + " "
                +   "WHERE owner = 1 AND ("
                +   "plantype = 0 OR grace = 1)";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(counter, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            count = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching circle from Sqlite");
        return count;
    }

    /**
     * delete circle
     * @param code code of circle
     * */
    public void deleteCircle(String code){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row carrying this code, the same key addCircle uses.
        db.delete(TABLE_CIRCLE, " code = ?",
                new String[]{String.valueOf(code)});
        db.close();
        Log.d(TAG, "Deleted " + code + " circle info from sqlite");
    }

    /**
     * delete all circles
     * */
    public void deleteAllCircle(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CIRCLE, null, null);
        db.close();
        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * update payment details of the circle by uid
     * @param model new detail
     * **/
    public void updateCirclePayment(CircleModel model) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            //columns
            values.put("payer", (model.getPayer()) ? 1 : 0);
            values.put("orderid", model.getOrderId());
            values.put("plantype", model.getPlanType());
            values.put("plancode", model.getPlanCode());
            values.put("billing", model.getBilling());
            // grace goes in as a Boolean. Android's SQLite layer binds a Boolean as 1 or 0, which
            // matches the > 0 reads.
            values.put("grace", model.getGrace());
            values.put("expiry", model.getExpiry());

            String filter = " uid = ?";

            // If no row has this uid, nothing changes and no error is raised.
            db.update(TABLE_CIRCLE, values, filter, new String[]{model.getGuid()});
            db.close();
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * update grace and expiry of the circle by uid
     * @param model new detail
     * **/
    public void updatePaymentStatus(CircleModel model) {
        // A narrower form of updateCirclePayment that changes only grace and expiry for every row
        // sharing the uid.
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            //columns
            values.put("grace", model.getGrace());
            values.put("expiry", model.getExpiry());

            String filter = " uid = ?";

            db.update(TABLE_CIRCLE, values, filter, new String[]{model.getGuid()});
            db.close();
        }catch(Exception e){
            Log.d(TAG, e.getMessage());
        }
    }


}
