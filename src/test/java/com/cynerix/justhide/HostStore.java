/*
 * Backs content URIs with an in-memory SQLite database whose tables grow as values arrive. Insert
 * creates the table and adds any missing column before writing. Query and delete map the same uri
 * to that table, and both insert and a successful delete notify the uri's observers. Update and
 * getType do nothing.
 */
package com.cynerix.justhide;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * The phone's own stores (SMS, contacts, call log) as the tests fill them: each uri path is a
 * table of an in-memory database, made with the columns of the first rows put into it.
 */
public class HostStore extends ContentProvider {

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes SQLiteDatabase.create open an in-memory database, so each provider
        // instance starts empty.
        db = SQLiteDatabase.create(null);
        return true;
    }

    static String table(Uri uri) {
        return (uri.getAuthority() + uri.getPath()).replaceAll("\\W", "_");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            // SQLite raises an error on an unknown table or column, so a query on a uri that was
            // never put to, or one naming an absent column, yields a null cursor.
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        } catch (SQLiteException e) {
            return null; // nothing was put there
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The table starts with only an autoincrement key, so the ids returned from insert count
        // up from 1 in each table.
        db.execSQL("create table if not exists " + table(uri) + " (_id integer primary key autoincrement)");
        for (String column : values.keySet()) {
            try {
                // Columns are added untyped, one at a time. Adding one that exists throws and is
                // ignored, so later puts may bring new columns, and earlier rows read those
                // columns as null.
                db.execSQL("alter table " + table(uri) + " add column " + column);
            } catch (SQLiteException alreadyThere) {
            }
        }
        long id = db.insert(table(uri), null, values);
        // Observers registered on the uri hear about the write, as they would with a real
        // provider.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try {
            int deleted = db.delete(table(uri), selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return deleted;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
