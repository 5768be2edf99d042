package com.jaldalix.gpstracker.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content provider of the sync adapter's authority (Constants.CONTENT_AUTHORITY). The app
 * keeps its data in its own SQLite classes, so this holds nothing; it exists because Android runs
 * a sync adapter's onPerformSync only when a provider for its authority can be acquired.
 */
public class StubProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded, which the sync framework needs before it
        // can acquire it.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No rows: there is no table behind this authority.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // No content, so no MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always 0 rows changed, as nothing is stored.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
