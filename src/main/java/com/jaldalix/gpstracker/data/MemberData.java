/*
 * Stores and reads circle membership rows in the local SQLite table "members". addMember keeps one
 * row per circle and user pair: it looks the pair up first, then updates the existing row or
 * inserts a new one. Each method gets its own database handle from the inherited DataService
 * helper and closes it after its query, so no connection is held between calls. Readers map
 * columns by position, and the self and owner flags are stored as 1 or 0 and read back as true
 * when greater than zero. Lookups that find nothing return 0, an empty list or a MemberModel left
 * at its default values, never null.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.MemberModel;

import java.util.ArrayList;
import java.util.List;

public class MemberData extends DataService {

    private final String TAG = "MemberData";
    public MemberData(Context context){
        super(context);
    }

    public void addMember(MemberModel member){
        try {
            // Looks up the stored memberid for this circle and user to choose between update and
            // insert below; a positive value means the pair is already stored. getMemberId closes
            // its own handle before the writable one is opened on the next line.
            int id = getMemberId(member.getCircleId(),member.getUserId());
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("memberid", member.getMemberId());
            values.put("userid", member.getUserId());
            values.put("circleid", member.getCircleId());
            values.put("nickname", member.getNickName());
            values.put("avatar", member.getAvatar());
            // Booleans become 1 or 0 here; every reader turns them back with a greater-than-zero
            // test.
            values.put("self", member.getSelf() ? 1 : 0);
            values.put("owner", member.getOwner() ? 1 : 0);
            // Worked example: a member with circle 5 and user 9 not yet stored gives id 0, so a
            // new row is inserted; calling again with the same pair finds that row's memberid and
            // takes the update branch instead.
            if (id <= 0){

                // Inserting member to rows
                long row = db.insert("members", null, values);
                // Close database connection
                db.close();
                Log.d(TAG, "New member inserted into sqlite: " + row);
            }
            else{
                // The update matches on the circle and user pair rather than on memberid, so the
                // stored memberid is overwritten with the model's value. Here row is the number of
                // rows changed, not a row id.
                long row = db.update("members", values, " circleid = ? AND userid = ?",
                        new String[] { String.valueOf(member.getCircleId()), String.valueOf(member.getUserId()) });
                db.close();
                Log.d(TAG, "New member inserted into sqlite: " + row);
            }
        }
        catch (Exception e){
            // Failures are only logged; the caller gets no return value or exception to react to.
            Log.d(TAG, e.getMessage());
        }

    }


    /**
     * Returns the memberid of the row matching both circle and user, or 0 when none matches. The
     * aggregate query always yields one row, holding the match count and a bare memberid taken
     * from a matching row. Worked example: no match gives count 0, so 0 is returned; a single
     * match with memberid 12 gives count 1, so 12 is returned.
     */
    public int getMemberId(int circleid, int userid){
        int id = 0;
        int count = 0;
        String countQuery = "SELECT COUNT(memberid), memberid FROM members" +
                " WHERE circleid='"+circleid+"' AND userid='"+userid+"'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        // Guards the reads against an empty cursor; the id is only read when the count shows a
        // real match.
        if(cursor.getCount()>0){
            count = cursor.getInt(0);
            if(count > 0) id = cursor.getInt(1);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        if(count > 0){
            return id;
        }
        return 0;
    }

    /**
     * Returns the circleid of the first row found for this user, or 0 when the user has no row.
     * The query has no ORDER BY, so a user in several circles gets whichever row SQLite returns
     * first.
     */
    public int getMemberCircle(int userId){
        int circleId = 0;
        String selectQuery = "SELECT circleid FROM members WHERE userid="+ userId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            circleId = cursor.getInt(0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching member details from Sqlite: "+ circleId);
        return circleId;
    }

    /**
     * Fills a MemberModel from the row with this memberid. When nothing matches, the model keeps
     * its default field values and is still returned, so callers cannot test for null.
     */
    public MemberModel getMemberDetail(int memberid){
        MemberModel member = new MemberModel();
        String selectQuery = "SELECT * FROM members WHERE memberid="+ memberid;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            // Column indexes assume the table order memberid, userid, circleid, nickname, avatar,
            // self, owner. The same positional mapping is repeated in every reader below and must
            // change with the table.
            member.setMemberId(cursor.getInt(0));
            member.setUserId(cursor.getInt(1));
            member.setCircleId(cursor.getInt(2));
            member.setNickName(cursor.getString(3));
            member.setAvatar(cursor.getString(4));
            member.setSelf(cursor.getInt(5) > 0);
            member.setOwner(cursor.getInt(6) > 0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching member details from Sqlite: "+ member.toString());
        return member;
    }

    /**
     * Returns the user's row with the highest memberid. For example, rows with memberid 3 and 7
     * for user 9 yield the one with 7. A user with no rows gives a default model.
     */
    public MemberModel getMember(int id){
        MemberModel member = new MemberModel();
        String selectQuery = "SELECT * FROM members WHERE userid="+ id+
                " ORDER BY memberid DESC LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount()>0){
            member.setMemberId(cursor.getInt(0));
            member.setUserId(cursor.getInt(1));
            member.setCircleId(cursor.getInt(2));
            member.setNickName(cursor.getString(3));
            member.setAvatar(cursor.getString(4));
            member.setSelf(cursor.getInt(5) > 0);
            member.setOwner(cursor.getInt(6) > 0);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching member details from Sqlite: "+ member.toString());
        return member;
    }


    /**
     * Collects every row of the circle in the order SQLite returns them. moveToFirst is false on
     * an empty cursor, so the loop is skipped and an empty list is returned.
     */
    public List<MemberModel> getMembers(int circleid){
        List<MemberModel> members = new ArrayList<>();
        String selectQuery = "SELECT * FROM members WHERE circleid="+circleid;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                MemberModel member = new MemberModel();
                member.setMemberId(cursor.getInt(0));
                member.setUserId(cursor.getInt(1));
                member.setCircleId(cursor.getInt(2));
                member.setNickName(cursor.getString(3));
                member.setAvatar(cursor.getString(4));
                member.setSelf(cursor.getInt(5) > 0);
                member.setOwner(cursor.getInt(6) > 0);
                members.add(member);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching member list for circle from Sqlite");
        return members;
    }

    public List<MemberModel> getOtherMembers(int circleid) {
        List<MemberModel> members = new ArrayList<>();
        // Same mapping as getMembers, but only rows whose self flag is stored as 0 are selected.
        String selectQuery = "SELECT * FROM members WHERE circleid=" + circleid +
                " AND self=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                MemberModel member = new MemberModel();
                member.setMemberId(cursor.getInt(0));
                member.setUserId(cursor.getInt(1));
                member.setCircleId(cursor.getInt(2));
                member.setNickName(cursor.getString(3));
                member.setAvatar(cursor.getString(4));
                member.setSelf(cursor.getInt(5) > 0);
                member.setOwner(cursor.getInt(6) > 0);
                members.add(member);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        db.close();
        Log.d(TAG, "Fetching member list for circle from Sqlite");
        return members;
    }

    public int getCount(int circleid){
        int count = 0;
        // COUNT always returns one row, so a circle with no members yields 0 rather than an empty
        // cursor.
        String countQuery = "SELECT COUNT(memberid) FROM members WHERE circleid="+circleid;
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
        Log.d(TAG, "Get member count from Sqlite");

        return count;
    }

    /**
     * Delete all members of a circle
     * */
    public void deleteMember(int circleid) {
        // Removes every row with this circleid; deleting from a circle with no rows is not an
        // error.
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete the circle's rows
        db.delete("members", " circleid = ?",
                new String[]{String.valueOf(circleid)});
        db.close();

        Log.d(TAG, "Deleted all members for circle from sqlite");
    }

    /**
     * Delete member
     * */
    public void removeMember(int circleid, int userid) {
        // Removes only the single row for this circle and user pair, the same key addMember uses
        // to decide between update and insert.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("members",
                " circleid = ? AND userid = ?",
                new String[]{String.valueOf(circleid),
                        String.valueOf(userid)});
        db.close();

        Log.d(TAG, "Deleted all members for circle from sqlite");
    }

    /**
     * Delete all members
     * */
    public void deleteAllMembers() {
        // Clears all rows; the table itself remains for later inserts.
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All Rows
        db.delete("members", null, null);
        db.close();

        Log.d(TAG, "Deleted all members from sqlite");
    }
}
