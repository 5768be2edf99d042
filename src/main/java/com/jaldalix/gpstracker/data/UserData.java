/*
 * Keeps the signed-in user's profile, access token and expiry in the local SQLite "users" table.
 * addProfile inserts or updates a row keyed by mobile number, finding the row through userExist;
 * updateToken refreshes a row keyed by its stored token through tokenExist. The readers take
 * either the row with the highest userid (getUserDetails, getToken), every row, or one row by id.
 * Each method opens its own connection from DataService and closes it on its normal path.
 */
package com.jaldalix.gpstracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.TokenModel;

import java.util.ArrayList;
import java.util.List;

public class UserData extends DataService {

    private static final String TAG = "UserData";

    public UserData(Context context) {
        super(context);
    }

    /**
     * Writes the profile plus the token's access token and expiry as one row. If userExist finds
     * the mobile on, say, userid 7, that row is updated with where userid = 7; otherwise a new row
     * is inserted. Any exception is caught and only logged, so callers get no sign of failure.
     */
    public void addProfile(ProfileModel profileModel, TokenModel tokenModel) {

        try {

            // Looked up before the writable connection is opened, because userExist opens and
            // closes a connection of its own.
            int existingUserId = userExist(profileModel.getMobile());

            SQLiteDatabase database = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("nickname", profileModel.getNickName());
            values.put("firstname", profileModel.getFirstName());
            values.put("lastname", profileModel.getLastName());
            values.put("email", profileModel.getEmail());
            values.put("code", profileModel.getPhoneCode());
            values.put("mobile", profileModel.getMobile());
            values.put("avatar", profileModel.getAvatar());
            values.put("premium", profileModel.getPremium());
            // SQLite matches column names without regard to case, so "Token" here is the same
            // column as "token" in updateToken and getToken.
            values.put("Token", tokenModel.getAccessToken());
            values.put("expiry", tokenModel.getExpiry());

            if (existingUserId <= 0) {

                // Inserting Row
                long userId = database.insert("users", null, values);
                // insert returns the new row id, or -1 when the insert fails.
                Log.d(TAG, "New user inserted into sqlite: " + userId);
            } else {

                // Updating Row
                long userId = database.update("users", values, " userid = ?", new String[]{String.valueOf(existingUserId)});
                // update returns the number of rows changed, so this logs a count rather than an
                // id.
                Log.d(TAG, "New user updated into sqlite: " + userId);
            }

            // Closing database connection
            database.close();

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Returns the row with the highest userid, or an empty ProfileModel rather than null when the
     * table has no rows.
     */
    public ProfileModel getUserDetails() {

        ProfileModel profileModel = new ProfileModel();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM users order by userid desc LIMIT 1", null);

        cursor.moveToFirst();

        if (cursor.getCount() > 0) {

            // Columns are read by position 1 to 10, skipping position 0, so this relies on the
            // users table keeping its column order; getUsers and getUser rely on the same order.
            profileModel.setNickName(cursor.getString(1));
            profileModel.setFirstName(cursor.getString(2));
            profileModel.setLastName(cursor.getString(3));
            profileModel.setEmail(cursor.getString(4));
            profileModel.setPhoneCode(cursor.getString(5));
            profileModel.setMobile(cursor.getString(6));
            profileModel.setAvatar(cursor.getString(7));
            profileModel.setPremium(cursor.getInt(8));
            profileModel.setAccessToken(cursor.getString(9));
            profileModel.setExpiry(cursor.getString(10));

        }

        cursor.close();

        // closing connection
        database.close();

        Log.d(TAG, "Fetching user from Sqlite: " + profileModel.toString());

        return profileModel;
    }

    /**
     * Refreshes the expiry of the row that already holds this exact access token, whose userid
     * tokenExist supplies. If no row holds the token, nothing is written.
     */
    public void updateToken(TokenModel tokenModel) {

        try {

            int existingUserId = tokenExist(tokenModel.getAccessToken());

            SQLiteDatabase database = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("token", tokenModel.getAccessToken());
            values.put("expiry", tokenModel.getExpiry());

            if (existingUserId > 0) {

                // Updating Row
                long userId = database.update("users", values, " userid = ?", new String[]{String.valueOf(existingUserId)});

                // Closing database connection
                database.close();

                Log.d(TAG, "New user inserted into sqlite: " + userId);
            }

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Returns every row in ascending userid order, or an empty list; unlike getUserDetails, expiry
     * at position 10 is not copied.
     */
    public List<ProfileModel> getUsers() {
        List<ProfileModel> profileModels = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM users order by userid ", null);

        if (cursor.moveToFirst()) {
            do {

                ProfileModel profileModel = new ProfileModel();

                profileModel.setNickName(cursor.getString(1));
                profileModel.setFirstName(cursor.getString(2));
                profileModel.setLastName(cursor.getString(3));
                profileModel.setEmail(cursor.getString(4));
                profileModel.setPhoneCode(cursor.getString(5));
                profileModel.setMobile(cursor.getString(6));
                profileModel.setAvatar(cursor.getString(7));
                profileModel.setPremium(cursor.getInt(8));
                profileModel.setAccessToken(cursor.getString(9));
                profileModels.add(profileModel);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // closing connection
        database.close();

        Log.d(TAG, "Fetching user from Sqlite");

        return profileModels;
    }

    /**
     * Returns null when no row has this userid. The loop keeps only the last row read.
     */
    public ProfileModel getUser(int id) {

        String qry = "SELECT * FROM users WHERE userid=" + id;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(qry, null);

        //moving the cursor to go to first item
        ProfileModel profileModel = null;
        if (cursor.moveToFirst()) {
            do {
                profileModel = new ProfileModel();

                profileModel.setNickName(cursor.getString(1));
                profileModel.setFirstName(cursor.getString(2));
                profileModel.setLastName(cursor.getString(3));
                profileModel.setEmail(cursor.getString(4));
                profileModel.setPhoneCode(cursor.getString(5));
                profileModel.setMobile(cursor.getString(6));
                profileModel.setAvatar(cursor.getString(7));
                profileModel.setPremium(cursor.getInt(8));
                profileModel.setAccessToken(cursor.getString(9));

            } while (cursor.moveToNext());
        }

        cursor.close();

        // closing connection
        database.close();

        Log.d(TAG, "Fetching user from Sqlite");

        return profileModel;
    }

    /**
     * Returns the userid of a row whose mobile matches, or 0 when none does. A COUNT query always
     * yields exactly one row, so the count decides: a match on userid 7 gives (1, 7) and returns
     * 7; no match gives (0, null) and returns 0.
     */
    public int userExist(String mobile) {
        String qry = "SELECT COUNT(userid), userid FROM users WHERE mobile=?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(qry, new String[]{String.valueOf(mobile)});
        cursor.moveToFirst();

        int i = cursor.getCount();
        int userId = 0, rows = 0;

        if (i > 0) {
            rows = cursor.getInt(0);

            if (rows > 0) {

                userId = cursor.getInt(1);
            }
        }

        cursor.close();

        // closing connection
        database.close();

        if (rows > 0) {
            return userId;
        }

        return 0;

    }

    /**
     * Same lookup as userExist but on the token column; 0 tells updateToken that no row holds the
     * token.
     */
    public int tokenExist(String token) {
        String qry = "SELECT COUNT(userid), userid FROM users WHERE token=?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(qry, new String[]{String.valueOf(token)});
        cursor.moveToFirst();

        int i = cursor.getCount();
        int userId = 0, rows = 0;

        if (i > 0) {
            rows = cursor.getInt(0);

            if (rows > 0) {

                userId = cursor.getInt(1);
            }
        }

        cursor.close();

        // closing connection
        database.close();

        if (rows > 0) {
            return userId;
        }

        return 0;

    }

    /**
     * Returns the token of the highest-userid row, the same row getUserDetails reads, or null when
     * the table is empty; the selected expiry is not used.
     */
    public String getToken() {

        String token = null;

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT token, expiry  FROM users order by userid desc LIMIT 1", null);

        cursor.moveToFirst();

        if (cursor.getCount() > 0) {

            token = cursor.getString(0);
        }

        cursor.close();

        // closing connection
        database.close();

        Log.d(TAG, "Fetching user from Token");

        return token;
    }

    /**
     * A null where clause removes every row, so all stored profiles and tokens are cleared, not
     * only the latest one.
     */
    public void deleteProfile() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("users", null, null);
        database.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }
}
