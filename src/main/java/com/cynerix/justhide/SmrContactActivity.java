/*
 * Lists the numbers stored in SmrContacts, each shown with the matching phone contact's name and
 * photo, and adds new numbers returned by the contact picker or the call-log screen. Both picker
 * buttons start their screen with request code 1. Picked numbers come back in onActivityResult,
 * are stored once each, and the list is rebuilt. The activity opens its own handle on smr.db in
 * onCreate and closes it in onDestroy. A banner ad is retried through the shared handler until a
 * network is found.
 */
package com.cynerix.justhide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cynerix.justhide.adapter.ContactPickerAdapter;
import com.cynerix.justhide.service.UtilService;

import java.util.ArrayList;

/**
 * Lists the hidden contacts and adds new ones from the phone's contacts or its call log.
 * Returns RESULT_OK once a contact was added, so MainActivity reloads its threads.
 */
public class SmrContactActivity extends Activity {

    /**
     * Views and database handles set in onCreate; sdb stays open until onDestroy.
     */
    ListView listView;
    Button fromContactsButton, fromCallLogButton;
    DatabaseHelper db;
    SQLiteDatabase sdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smr_contact);

        listView = (ListView) findViewById(R.id.smrContactListView);
        fromContactsButton = (Button) findViewById(R.id.fromContactsButton);
        fromCallLogButton = (Button) findViewById(R.id.fromCallLogButton);

        // The banner is requested before the database opens, so an ad can load even if the open
        // fails.
        AdBanner();
        try {
            db = new DatabaseHelper(this, "smr.db", null, 1);
            sdb = db.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after sdb is set, since LoadContacts queries it directly.
        LoadContacts();

        fromContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons use request code 1, and onActivityResult does not check the code,
                // so either screen's result is handled the same way.
                startActivityForResult(new Intent(getBaseContext(), SmrContactPicker.class), 1);
            }
        });
        fromCallLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(), SmrCallLogActivity.class), 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops a pending banner retry so it does not touch the views after the activity is gone.
        handler.removeCallbacks(runnable);
        // The database is closed before the helper that created it.
        sdb.close();
        db.close();
        super.onDestroy();
    }

    /** Shows each hidden number with the name and photo of its phone contact, if any. */
    private void LoadContacts() {
        ArrayList<String> contactName = new ArrayList<String>();
        ArrayList<String> contactNumber = new ArrayList<String>();
        ArrayList<String> contactImageId = new ArrayList<String>();
        Cursor cursor = sdb.rawQuery("select * from SmrContacts", null);
        while (cursor.moveToNext()) {
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String name = "", id = "";
            // PhoneLookup finds contacts whose phone matches the number; the first match gives the
            // name and contact _ID, and with no match both stay "".
            Cursor contact = getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
            if (contact != null) {
                if (contact.moveToFirst()) {
                    name = contact.getString(0);
                    id = contact.getString(1);
                }
                contact.close();
            }
            // The three lists grow together, so index i in each describes the same stored number.
            contactName.add(name);
            contactNumber.add(number);
            contactImageId.add(id);
        }
        cursor.close();
        // A new adapter is set on each load, so the list always reflects the table as it is now.
        listView.setAdapter(new ContactPickerAdapter(getBaseContext(), contactName, contactNumber, contactImageId, listView, "ViewMode"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or one with no data changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            // Each picked number is stored once.
            for (String number : data.getStringArrayListExtra("result1")) {
                // The lookup before the insert stops a number from being hidden twice. For
                // example, picking "555" when it is already stored adds no row.
                Cursor cursor = sdb.rawQuery("select * from SmrContacts where number=?", new String[]{number});
                if (cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("number", number);
                    sdb.insert("SmrContacts", null, values);
                }
                cursor.close();
            }
            // Set whenever the picker returned OK, even if every number was already stored.
            setResult(RESULT_OK);
            LoadContacts();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created with the activity on the main thread, so the retry runs there and can add views.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            AdBanner();
        }
    };

    /**
     * Without a network the banner is retried every 5000 ms until an attempt finds one.
     */
    public void AdBanner() {
        // A new UtilService is made for each check; it keeps no state.
        if (new UtilService().isNetworkAvailable(getBaseContext())) {
            LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutSmrContact);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Each successful attempt adds one new AdView to the layout.
            adViewLayout.addView(adView);
        } else {
            // The runnable calls AdBanner again, so failed attempts chain every 5000 ms until a
            // network appears or onDestroy removes the callback.
            handler.postDelayed(runnable, 5000);
        }
    }
}
