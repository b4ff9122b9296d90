package com.cynerix.justhide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store, smr.db. SmrContacts holds the hidden numbers; SmrMessages holds their
 * messages, whose ContactId is the sno of a SmrContacts row.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table settings (mask integer, deleteinbox integer, vibrate integer, notification integer, notificationtone integer)");
        // sno comes first: SmrSettingsActivity reads column 0 as the sno.
        db.execSQL("create table SmrContacts (sno integer primary key autoincrement, number text)");
        db.execSQL("create table SmrMessages (sno integer primary key autoincrement, ContactId integer, message text, smstime text, smsSendTime text, smsStatus text, smstype text)");
        db.execSQL("create table SmrMyContact (name text, number text, mail text, birdhday text, notes text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
