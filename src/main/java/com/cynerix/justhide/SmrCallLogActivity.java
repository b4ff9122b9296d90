/*
 * Reads the device call log newest first on a background task, drops repeated numbers and numbers
 * that match a row of the SmrContacts table, looks up a contact name and id for each remaining
 * number, and shows them in a multi-select list. The selection is held in the static SelectedName
 * and SelectedNumber lists of ContactPickerAdapter. onCreate resets those lists, and the pick
 * button returns them with RESULT_OK. A search box rebuilds the list from the parallel name,
 * number and image id lists on each keystroke. A banner is added once the network is available,
 * and onDestroy cancels a pending retry and closes the database.
 */
package com.cynerix.justhide;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cynerix.justhide.adapter.ContactPickerAdapter;
import com.cynerix.justhide.adapter.TransparentProgressDialog;
import com.cynerix.justhide.service.UtilService;

import java.util.ArrayList;

public class SmrCallLogActivity extends Activity
{
    ListView listView;
    ContactPickerAdapter pickerAdapter;
    Button buttonPick,buttonCancel;
    /**
     * Parallel lists where index i of contactName, contactNumber and contactImageId describes the
     * same call log number; LoadContactTask fills them and nothing clears them.
     */
    ArrayList<String> contactName = new ArrayList<String>();
    ArrayList<String> contactNumber = new ArrayList<String>();
    ArrayList<String> contactImageId = new ArrayList<String>();
    /**
     * Rebuilt from the three lists above on each search keystroke, keeping the same index pairing.
     */
    ArrayList<String> filterName = new ArrayList<String>();
    ArrayList<String> filterNumber = new ArrayList<String>();
    ArrayList<String> filterImageId = new ArrayList<String>();
    /**
     * getcontactid writes the last matching display name and row id here, or leaves them empty
     * when no contact matches, and doInBackground reads them right after each call.
     */
    String mName = "";
    String mId = "";
    DatabaseHelper db;
    SQLiteDatabase sdb;
    String src = "";
    String conbm = "";
    int textlength = 0;
    EditText searchView;

    private TransparentProgressDialog transparentProgressDialog;
    Handler handler = new Handler();
    /**
     * AdBanner posts this as its retry, and onDestroy removes it so no retry runs once the
     * activity is gone.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            AdBanner();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this line
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_log_contact);
        listView = (ListView) findViewById(R.id.pickListViewCallLog);
        buttonPick = (Button) findViewById(R.id.pickButtonCallLog);
        buttonCancel = (Button) findViewById(R.id.cancelButtonCallLog);
        listView.setTextFilterEnabled(true);
        searchView = (EditText)findViewById(R.id.searchViewCallLog);
AdBanner();

        try
        {
            // Opens smr.db at version 1; doInBackground queries its SmrContacts table to leave out
            // numbers already stored there.
            db = new DatabaseHelper(this, "smr.db", null, 1);
            sdb = db.getWritableDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        listView.setCacheColorHint(Color.TRANSPARENT);
        // These static lists are shared through ContactPickerAdapter, and the pick button reads
        // them back; replacing them here starts each visit with no selection.
        ContactPickerAdapter.SelectedName=new ArrayList<String>();
        ContactPickerAdapter.SelectedNumber=new ArrayList<String>();
        // The list shows empty lists while LoadContactTask fills the fields off the UI thread;
        // onPostExecute binds the filled ones.
        pickerAdapter = new ContactPickerAdapter(getBaseContext(),new ArrayList<String>(),
                new ArrayList<String>(),new ArrayList<String>(),listView,"SelectMode");
        listView.setAdapter(pickerAdapter);
        LoadContactTask ct = new LoadContactTask();
        ct.execute();
        buttonPick.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                ArrayList<String> returnname = ContactPickerAdapter.SelectedName;
                ArrayList<String> returnnumber = ContactPickerAdapter.SelectedNumber;
                // Only a non-empty number selection ends the activity; the name list is returned
                // alongside it without its own size check.
                if(returnnumber.size()!=0)
                {
                    Toast.makeText(getApplicationContext(),
                            "You've selected Total "+returnnumber.size()+" Contact(s).", Toast.LENGTH_LONG)
                            .show();
                    Intent returnIntent = new Intent();
                    // The names go under "result" and the numbers under "result1", both as string
                    // array lists.
                    returnIntent.putExtra("result",returnname);
                    returnIntent.putExtra("result1",returnnumber);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
                else
                    Toast.makeText(getApplicationContext(),
                            "Select atleast one Contact", Toast.LENGTH_LONG)
                            .show();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        searchView.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                textlength=searchView.getText().length();
                filterName.clear();
                filterNumber.clear();
                filterImageId.clear();
                // Matching is a case-insensitive substring test on either name or number, so
                // typing "55" keeps an entry whose number is 5551234 even if its name has no
                // digits. An empty query matches every entry and restores the full list.
                for (int i = 0; i < contactName.size(); i++)
                {
                    if (contactName.get(i).toLowerCase().contains(searchView.getText().toString().toLowerCase())||
                            contactNumber.get(i).toLowerCase().contains(searchView.getText().toString().toLowerCase()))
                    {
                        filterName.add(contactName.get(i));
                        filterNumber.add(contactNumber.get(i));
                        filterImageId.add(contactImageId.get(i));
                    }
                }
                // A new adapter is made on every keystroke over the filter lists, which are
                // cleared and refilled in place rather than replaced.
                listView.setAdapter(new ContactPickerAdapter(getBaseContext(), filterName,
                        filterNumber, filterImageId, listView,"SelectMode"));
            }
            public void afterTextChanged(Editable s){}
        });
    }
    public class LoadContactTask extends AsyncTask<Void, Void, Void>
    {
        LoadContactTask()
        {
            // The dialog is shown in the constructor, so it appears on the UI thread before
            // execute() starts the background work; onPostExecute dismisses it.
            transparentProgressDialog = new TransparentProgressDialog(SmrCallLogActivity.this, R.drawable.spinner);
            transparentProgressDialog.show();
        }

        protected Void doInBackground(Void... arg0)
        {
            String num = "0";
            // Because rows are sorted by date descending and a number is added only on its first
            // sight, each number takes the position of its most recent call.
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    null,
                    null,
                    null,
                    CallLog.Calls.DATE + " DESC");
            int number = c.getColumnIndex(CallLog.Calls.NUMBER);

            while (c.moveToNext())
            {
                num = c.getString(number);
                // Stripping dashes, dots, parentheses and spaces makes differently written copies
                // compare equal, e.g. "(555) 123-4567" becomes "5551234567"; a leading plus sign
                // is kept.
                num = num.replaceAll("[-.() ]","");
                // This check also drops repeated calls from the same number, since only its first
                // occurrence reaches the database query.
                if(!contactNumber.contains(num))
                {
                    // skip numbers already hidden: stored number is a suffix of this one, or this one is a suffix of it
                    Cursor aCheck = sdb.rawQuery("select * from SmrContacts where (number=substr(?,length(?)-length(number)+1) or number like ?)",
                            new String[] {num, num, "%"+num});
                    if(aCheck.getCount()==0)
                    {
                        // getcontactid returns nothing and hands its result back through mName and
                        // mId, so they are read here before the next row overwrites them.
                        getcontactid(num);
                        contactName.add(mName);
                        contactNumber.add(num);
                        contactImageId.add(mId);
                    }
                    aCheck.close();
                }
            }
            c.close();
            return null;
        }
        protected void onPostExecute(Void result)
        {
            if (transparentProgressDialog.isShowing())
            {
                transparentProgressDialog.dismiss();
            }
            // The adapter is rebuilt over the filled lists; until then the list shows only the
            // empty placeholder adapter.
            pickerAdapter = new ContactPickerAdapter(getBaseContext(),contactName,contactNumber,
                    contactImageId,listView,"SelectMode");
            listView.setAdapter(pickerAdapter);
        }
    }
    @Override
    protected void onDestroy()
    {
        handler.removeCallbacks(runnable);
        sdb.close();
        db.close();
        super.onDestroy();
    }
    /**
     * Looks the number up twice, first through the phone filter URI and then through PhoneLookup,
     * with the same projection. A row from the second query overwrites the first query's result,
     * and within each query the last row wins.
     */
    private void getcontactid(String caller)
    {
        ContentResolver cr = getContentResolver();
        Cursor pCur = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(caller));
        String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID};
        pCur = cr.query(uri, projection, null, null, null);
        // Reset so a number with no matching contact gets an empty name and id rather than the
        // previous number's values.
        mName = "";
        mId = "";
        if (pCur != null) {
            while (pCur.moveToNext()) {
                mName = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                mId = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
            }
            pCur.close();
        }
        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(caller));
        pCur = cr.query(uri, projection, null, null, null);
        if (pCur != null) {
            while (pCur.moveToNext()) {
                mName = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                mId = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
            }
            pCur.close();
        }
        if (mId.equals("")) {
            src = conbm;
        } else
            src = mId;
    }
    /**
     * Without a network, it retries every 5 seconds through runnable until a banner can be added
     * or onDestroy removes the pending retry.
     * Each successful call adds another AdView to the layout.
     */
    public void AdBanner()
    {
        // Only with a network is a new banner built and added; otherwise a retry is scheduled
        // through runnable.
        if (new UtilService().isNetworkAvailable(getBaseContext()))
        {
            LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutCallLog);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            adViewLayout.addView(adView);
        }
        else
            handler.postDelayed(runnable, 5000);
    }
}
