/*
 * Shows one hidden contact's messages from SmrMessages, oldest first, and sends new ones as SMS.
 * onCreate opens smr.db, reads the mask setting and the contact's number, marks the thread's
 * unread rows as read and loads the list. SendMessage stores each outgoing text as "Sending..."
 * and sends it with a PendingIntent carrying the row's sno. When the platform reports the send
 * result, sentReceiver writes the outcome into that same row and reloads. setResult(RESULT_OK)
 * tells the caller to refresh when anything was read or sent.
 */
package com.cynerix.justhide;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cynerix.justhide.adapter.SmrMessageAdapter;
import com.cynerix.justhide.service.UtilService;
import com.cynerix.justhide.wrapper.SmrMessageWrapper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One hidden contact's conversation: its messages, oldest first, and a field to send a new one.
 * Started by MainActivity with the extras contactId (the sno in SmrContacts) and unread.
 */
public class SmrDisplayMessage extends Activity {

    /**
     * The same action string is used for the sent Intent and the receiver's IntentFilter, so only
     * this screen's send results reach sentReceiver.
     */
    static final String SENT = "com.cynerix.justhide.SMS_SENT";

    TextView contactTitle;
    ListView messageListView;
    EditText messageText;
    Button sendButton;
    DatabaseHelper db;
    SQLiteDatabase sdb;
    /**
     * contactId is the SmrContacts sno taken from the intent; mask is read from the first settings
     * row and passed to the message adapter.
     */
    int contactId, mask;
    /**
     * Stays "" when no SmrContacts row has contactId, for example when the extra is missing and
     * defaults to 0.
     */
    String number = "";
    /**
     * Reused across loads; LoadMessages clears it first.
     */
    List<SmrMessageWrapper> smrMessageWrappers = new ArrayList<SmrMessageWrapper>();

    // Stores the time a message was sent, or "Failed to Sent", when its sent broadcast arrives.
    BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContentValues values = new ContentValues();
            // On success the time is stored as epoch milliseconds so LoadMessages can format it;
            // the failure text does not parse and is shown as it is.
            values.put("smstime", getResultCode() == RESULT_OK ? String.valueOf(System.currentTimeMillis()) : "Failed to Sent");
            // A broadcast without the sno extra updates no row, since SQLite autoincrement snos
            // start at 1.
            sdb.update("SmrMessages", values, "sno=?", new String[]{String.valueOf(intent.getLongExtra("sno", 0))});
            LoadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.display_message);

        contactTitle = (TextView) findViewById(R.id.contactTitle);
        messageListView = (ListView) findViewById(R.id.messageListView);
        messageText = (EditText) findViewById(R.id.messageText);
        sendButton = (Button) findViewById(R.id.sendButton);

        AdBanner();
        try {
            db = new DatabaseHelper(this, "smr.db", null, 1);
            sdb = db.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        contactId = getIntent().getIntExtra("contactId", 0);
        // Only the first settings row is used; with no row, mask stays 0.
        Cursor cursor = sdb.rawQuery("select * from settings", null);
        if (cursor.moveToFirst()) {
            mask = cursor.getInt(cursor.getColumnIndex("mask"));
        }
        cursor.close();
        cursor = sdb.rawQuery("select * from SmrContacts where sno=?", new String[]{String.valueOf(contactId)});
        if (cursor.moveToFirst()) {
            number = cursor.getString(cursor.getColumnIndex("number"));
        }
        cursor.close();
        // getContactName is compared with "", so a number with no phone contact shows the number
        // as the title.
        String name = MainActivity.getContactName(this, number);
        contactTitle.setText(name.equals("") ? number : name);

        // Opening the thread reads its messages. MainActivity reloads its list on RESULT_OK.
        ContentValues read = new ContentValues();
        // Only this contact's rows still at '0' (unread) change to '1'; other threads keep their
        // counts.
        read.put("smsStatus", "1");
        sdb.update("SmrMessages", read, "ContactId=? and smsStatus='0'", new String[]{String.valueOf(contactId)});
        String unread = getIntent().getStringExtra("unread");
        // A null or empty unread extra means nothing was unread, so no refresh is requested.
        if (unread != null && !unread.equals("")) {
            setResult(RESULT_OK);
        }

        LoadMessages();
        // Registered after sdb is open, because onReceive writes to it.
        registerReceiver(sentReceiver, new IntentFilter(SENT));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before sdb closes, so a late send result cannot write to a closed database.
        unregisterReceiver(sentReceiver);
        handler.removeCallbacks(runnable);
        sdb.close();
        db.close();
        super.onDestroy();
    }

    private void LoadMessages() {
        // Without clearing, each reload would append every message again.
        smrMessageWrappers.clear();
        // Rows are ordered by sno, which is insertion order, so the oldest message is first.
        Cursor cursor = sdb.rawQuery("select * from SmrMessages where ContactId=? order by sno", new String[]{String.valueOf(contactId)});
        while (cursor.moveToNext()) {
            SmrMessageWrapper smrMessageWrapper = new SmrMessageWrapper();
            String time = cursor.getString(cursor.getColumnIndex("smstime"));
            try {
                // For example, "1700000000000" becomes a date and time in the device's locale and
                // default format.
                time = DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(time)));
            } catch (NumberFormatException e) {
                // "Sending..." and "Failed to Sent" are shown as they are.
            }
            smrMessageWrapper.setSmrMessage(cursor.getString(cursor.getColumnIndex("message")));
            smrMessageWrapper.setSmrTime(time);
            smrMessageWrapper.setSmrType(cursor.getString(cursor.getColumnIndex("smstype")));
            smrMessageWrappers.add(smrMessageWrapper);
        }
        cursor.close();
        // The adapter gets the refilled list and the mask value from settings.
        messageListView.setAdapter(new SmrMessageAdapter(getBaseContext(), smrMessageWrappers, messageListView, mask));
    }

    /**
     * Sends the typed text to the contact's number and stores it at once as "Sending...". The sent
     * broadcast later replaces that with the time, or "Failed to Sent".
     */
    private void SendMessage() {
        String text = messageText.getText().toString();
        // An empty field sends nothing and stores nothing.
        if (text.equals("")) {
            Toast.makeText(getBaseContext(), "Type a message", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ContactId", contactId);
        values.put("message", text);
        values.put("smstime", "Sending...");
        values.put("smsSendTime", String.valueOf(System.currentTimeMillis()));
        // Outgoing messages are stored as read, so they never count as unread.
        values.put("smsStatus", "1");
        // "2" marks the row as sent, the value the message wrapper treats as outgoing.
        values.put("smstype", "2");
        // The new row's sno is needed to match the later send result to this message.
        long sno = sdb.insert("SmrMessages", null, values);

        Intent sent = new Intent(SENT).putExtra("sno", sno);
        // The sno is used as the request code so each message gets its own PendingIntent. With one
        // fixed code and flags 0, getBroadcast would return the existing PendingIntent with its
        // old sno extra.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, (int) sno, sent, 0);
        // Only the sent result is requested; no delivery report is asked for.
        SmsManager.getDefault().sendTextMessage(number, null, text, sentIntent, null);

        messageText.setText("");
        // A sent message changes the thread list, so the caller is asked to refresh.
        setResult(RESULT_OK);
        LoadMessages();
    }

    /**
     * Created on the main thread, so the banner retry runs there.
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
        // Same retry logic as the contact list, with this screen's ad layout.
        if (new UtilService().isNetworkAvailable(getBaseContext())) {
            LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutDisplay);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adViewLayout.addView(adView);
        } else {
            // If AdBanner still finds no network, it posts the runnable again, so attempts repeat
            // until a network appears or onDestroy removes the callback.
            handler.postDelayed(runnable, 5000);
        }
    }
}
