/*
 * Serves the contacts authority in tests from one SQLite table named data, whose columns mirror
 * the contact Data fields. Every operation ignores the URI it is given and runs straight against
 * that table, so projection, selection, arguments and sort order pass through to SQLite unchanged.
 */
package com.nordenia.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The device's contacts, for the tests: the Data rows the contact picker reads, in an in-memory table. */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing null opens an in-memory database, so the rows live only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, data2 INTEGER, account_type TEXT, mimetype TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id from db.insert is appended to the caller's URI; when the insert fails,
        // db.insert returns -1 and that value is appended as it is.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("data", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("data", values, selection, selectionArgs);
    }
}
