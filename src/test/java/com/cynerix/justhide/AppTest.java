/*
 * Shared base for Robolectric tests of the app. Before each test it installs HostStore as the SMS,
 * contacts and call-log providers and opens smr.db through DatabaseHelper. The helpers insert rows
 * into those stores, hide numbers, add messages and count query results. idle runs the main
 * looper, so posted work and AsyncTask results are delivered.
 */
package com.cynerix.justhide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each test starts with an empty app database and empty phone stores. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The test's own handle on smr.db, the same file the activities open.
     */
    SQLiteDatabase sdb;

    @Before
    public void setUpStores() {
        // The app's AsyncTasks run their background part at once; their results still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One HostStore provider is registered under each authority the app queries.
        for (String authority : new String[]{"sms", "com.android.contacts", "call_log"}) {
            Robolectric.buildContentProvider(HostStore.class).create(authority);
        }
        sdb = new DatabaseHelper(app(), "smr.db", null, 1).getWritableDatabase();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the main looper, including handler posts and AsyncTask
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a row into one of the phone's stores, e.g. put("content://sms", "address", "555"). */
    static Uri put(String uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments are read in name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            // Integer values are stored as integers; any other type is cast to String, so other
            // types throw ClassCastException.
            if (value instanceof Integer) {
                values.put((String) columnsAndValues[i], (Integer) value);
            } else {
                values.put((String) columnsAndValues[i], (String) value);
            }
        }
        return app().getContentResolver().insert(Uri.parse(uri), values);
    }

    /** Hides a number as SmrContactActivity does; returns its sno. */
    long hide(String number) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        return sdb.insert("SmrContacts", null, values);
    }

    /**
     * Every message gets the same fixed epoch-millisecond time. A status of "0" makes it unread,
     * and a type of "2" makes it a sent message.
     */
    void message(long contactId, String text, String status, String type) {
        ContentValues values = new ContentValues();
        values.put("ContactId", contactId);
        values.put("message", text);
        values.put("smstime", "1700000000000");
        values.put("smsSendTime", "1700000000000");
        values.put("smsStatus", status);
        values.put("smstype", type);
        sdb.insert("SmrMessages", null, values);
    }

    /**
     * Returns the number of rows the query yields and closes the cursor.
     */
    int count(String sql, String... args) {
        Cursor cursor = sdb.rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
