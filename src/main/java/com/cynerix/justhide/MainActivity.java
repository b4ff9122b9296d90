package com.cynerix.justhide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cynerix.justhide.adapter.SmrMainAdapter;
import com.cynerix.justhide.adapter.SmrSentSmsObserver;
import com.cynerix.justhide.adapter.SmsWriteOpUtil;
import com.cynerix.justhide.adapter.TransparentProgressDialog;
import com.cynerix.justhide.service.AutoStartService;
import com.cynerix.justhide.service.UtilService;
import com.cynerix.justhide.wrapper.SmrMessageWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,DialogInterface.OnShowListener {

    DrawerLayout drawerLayout;

    boolean canWriteSms;

    DatabaseHelper db;
    SQLiteDatabase sdb;

    ListView mainListView;

    private List<SmrMessageWrapper> smrMessageWrappers = new ArrayList<SmrMessageWrapper>();

    private SmrMainAdapter smrMainAdapter;
    private TransparentProgressDialog transparentProgressDialog;
    String mName = "";
    Bitmap bm,bm1,conbm,src;
    int height,mask;
    String mId = "";
    ImageButton add,buttonContact,ButtonSettings,buttonFaq,buttonTC,buttonAbout,buttonExit,menu;
    TextView textViewContact,textViewSettings,textViewFaq,textViewTC,textViewAbout,textViewExit;
    boolean doubleBackToExitPressedOnce = false;
    AdapterView.AdapterContextMenuInfo info;

    public static Handler.Callback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        mainListView = (ListView) findViewById(R.id.mainListView);
        mainListView.setCacheColorHint(Color.TRANSPARENT);
       

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        add=(ImageButton)findViewById(R.id.add);
        menu = (ImageButton)findViewById(R.id.menubutton);

        buttonContact = (ImageButton) findViewById(R.id.buttonContact);
        ButtonSettings = (ImageButton) findViewById(R.id.ButtonSettings);
        buttonFaq = (ImageButton) findViewById(R.id.buttonFaq);
        buttonTC = (ImageButton) findViewById(R.id.buttonTC);
        buttonAbout = (ImageButton) findViewById(R.id.buttonAbout);
        buttonExit = (ImageButton) findViewById(R.id.buttonExit);

        buttonContact.setOnClickListener(this);
        ButtonSettings.setOnClickListener(this);
        buttonFaq.setOnClickListener(this);
        buttonTC.setOnClickListener(this);
        buttonAbout.setOnClickListener(this);
        buttonExit.setOnClickListener(this);

        textViewContact = (TextView) findViewById(R.id.textViewContact);
        textViewSettings = (TextView) findViewById(R.id.textViewSettings);
        textViewFaq = (TextView) findViewById(R.id.textViewFaq);
        textViewTC = (TextView) findViewById(R.id.textViewTC);
        textViewAbout = (TextView) findViewById(R.id.textViewAbout);
        textViewExit = (TextView) findViewById(R.id.textViewExit);

        textViewContact.setOnClickListener(this);
        textViewSettings.setOnClickListener(this);
        textViewFaq.setOnClickListener(this);
        textViewTC.setOnClickListener(this);
        textViewAbout.setOnClickListener(this);
        textViewExit.setOnClickListener(this);

        // Tries to turn on SMS write access only when it is not already on. If that fails, the
        // user is warned but the screen still loads.
        if(!SmsWriteOpUtil.isWriteEnabled(getApplicationContext())){
            canWriteSms=SmsWriteOpUtil.setWriteEnabled(getApplicationContext(),true);
            if(!canWriteSms){
                 android.widget.Toast.makeText(getBaseContext(), "This app not compatible for your device", android.widget.Toast.LENGTH_SHORT).show();
            }
        }

        AdBanner();
        try {

            db = new DatabaseHelper(this, "smr.db", null, 1);
            sdb = db.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Cursor cursor = sdb.rawQuery("select * from settings", null);

        // The settings table holds one row. On first run a row of defaults is inserted, and mask
        // starts at 0.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            mask = cursor.getInt(cursor.getColumnIndex("mask"));


        }
        else{

            mask = 0;
            ContentValues values = new ContentValues();
            values.put("mask", 0);
            values.put("deleteinbox", 1);
            values.put("vibrate", 1);
            values.put("notification", 1);
            values.put("notificationtone", 0);

            sdb.insert("settings", null, values);
        }
        cursor.close();

        // Widen the drawer's edge swipe area
        try {
            // Reads private fields of the support library's DrawerLayout and ViewDragHelper by
            // name. If either field is not found, the exception is printed and the drawer keeps
            // its default edge size.
            Field mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawerLayout);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            // Makes the left edge swipe zone five times wider, for example 20 px becomes 100 px.
            mEdgeSize.setInt(draggerObj, edge * 5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start AutoStart Service
        Intent in = new Intent(getBaseContext(), AutoStartService.class);
        startService(in);


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The thumbnail side is a tenth of the screen height, for example 1920 px gives 192 px
        // square images.
        height = metrics.heightPixels/10;
        bm = BitmapFactory.decodeResource(getResources(),R.drawable.noimage);
        // Placeholder image used when a number has no contact or the contact has no photo.
        conbm = ThumbnailUtils.extractThumbnail(bm, height,height , 3);


        // mask comes from the settings row read above and is passed to every adapter built in this
        // class.
        smrMainAdapter = new SmrMainAdapter(getBaseContext(),smrMessageWrappers,mainListView,mask);
        mainListView.setAdapter(smrMainAdapter);
        mainListView.setFocusable(true);

        CollectMessage();



        registerForContextMenu(mainListView);


        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 CallNewMessage();
            }
        });


        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getContactId holds a numeric string and is sent on as an int. Request code 1
                // makes onActivityResult reload the list when the result is RESULT_OK.
                Intent i = new Intent(getBaseContext(), SmrDisplayMessage.class);
                i.putExtra("contactId",Integer.parseInt(smrMessageWrappers.get(position).getContactId()));
                i.putExtra("unread", smrMessageWrappers.get(position).getSmrCount());

                startActivityForResult(i, 1);
            }

        });

        // Static so other components can ask this screen to reload its threads. Returning false
        // means the message is not treated as handled, so a Handler using this callback also runs
        // its own handleMessage.
        callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                CollectMessage();
                return false;
            }
        };


    }

    /**
     * Starts a new task on each call, because an AsyncTask instance can be executed only once.
     */
    public void CollectMessage() {
        CollectMessageTask collectMessageTask=new CollectMessageTask();
        collectMessageTask.execute();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it needs a second press within 2000 ms to
        // leave.
        if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else {
            if (doubleBackToExitPressedOnce) {

                super.onBackPressed();
            }
            else {
                doubleBackToExitPressedOnce = true;
                android.widget.Toast.makeText(this, "Press again to exit", android.widget.Toast.LENGTH_SHORT)
                        .show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the flag when the 2000 ms window ends, so a later single press
                        // only shows the toast again.
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onPause() {
        // Clears the flag in SmrSentSmsObserver while this activity is paused. onResume sets it
        // again, so it is true only while this screen is resumed.
        SmrSentSmsObserver.SmrMainActivity=false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        SmrSentSmsObserver.SmrMainActivity=true;
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonContact || v.getId() == R.id.textViewContact) {

            Intent i=new Intent(getBaseContext(), SmrContactActivity.class);
            startActivityForResult(i, 1);
            // The drawer is open while these items are visible, so toggling the menu button closes
            // it after each action.
            menu.performClick();
        }else if (v.getId() == R.id.ButtonSettings || v.getId() == R.id.textViewSettings) {

            Intent i=new Intent(getBaseContext(), SmrSettingsActivity.class);
            startActivityForResult(i, 1);
            menu.performClick();
        }else if (v.getId() == R.id.buttonFaq || v.getId() == R.id.textViewFaq) {
            Intent i=new Intent(getBaseContext(), Faq.class);
            i.putExtra("key", 2);
            startActivity(i);
            menu.performClick();

        }else if (v.getId() == R.id.buttonTC || v.getId() == R.id.textViewTC) {
            Intent i=new Intent(getBaseContext(), Terms.class);
            i.putExtra("key", 2);
            startActivity(i);
           menu.performClick();
        }else if (v.getId() == R.id.buttonAbout || v.getId() == R.id.textViewAbout) {
            AboutMe();
            menu.performClick();
        }else if (v.getId() == R.id.buttonExit || v.getId() == R.id.textViewExit) {
            confirmclose();
            menu.performClick();
        }
    }
    //for Exit Dialog
    public void confirmclose()
    {
        AlertDialog alertDialog=new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage("Are you sure to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Moves the task to the background and then finishes this activity, so the
                        // screen closes without a back navigation.
                        moveTaskToBack(true);
                        finish();
                    }

                })
                .setNegativeButton("No", null)
                .create();
        alertDialog.setOnShowListener(this);
        alertDialog.show();

        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        positiveButtonLL.setMargins(5, 5, 5, 5);


        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setBackgroundResource(R.drawable.cancel_button);
        nbutton.setTextColor(Color.WHITE);
        nbutton.setLayoutParams(positiveButtonLL);


        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setBackgroundResource(R.drawable.button_border_enabled);
        pbutton.setTextColor(Color.WHITE);
        pbutton.setLayoutParams(positiveButtonLL);

    }
    //To get contact name
    static String getContactName(Context context, String number) {
        String mCName = "";
        ContentResolver contentResolver = context.getContentResolver();

        // creating a URI with the number
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(number));

        // what I want to retrieve in the result
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

        Cursor cursor = contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                mCName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
            cursor.close();
        }
        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        cursor = contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                mCName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
            cursor.close();
        }

        return mCName;
    }

    //New message
    private void CallNewMessage() {
        Cursor cursor = sdb.rawQuery("select * from SmrContacts", null);
        if(cursor.getCount()!=0){
            final ArrayList<String> mContactFrom = new   ArrayList<String>();
            // Local list that hides the field mId. It runs parallel to mContactFrom, so the
            // dialog's "which" index selects both the label and the sno.
            final ArrayList<Integer> mId = new ArrayList<Integer>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String mNumber = cursor.getString(cursor.getColumnIndex("number"));
                mId.add(cursor.getInt(cursor.getColumnIndex("sno")));
                mContactFrom.add(getContactName(this, mNumber)+"\n"+mNumber);
                cursor.moveToNext();
            }
            cursor.close();
            final ArrayAdapter<String> mContactFromAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,mContactFrom);
            AlertDialog alertDialog=new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle("Message to")
                    .setCancelable(false)
                    .setSingleChoiceItems(mContactFromAdapter, -1, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {



                            Cursor cursor = sdb.rawQuery("select * from SmrMessages where ContactId='"+mId.get(which)+"' and smsStatus='0'", null);

                            String cCount="";


                            if(cursor.getCount()!=0){
                                cCount=String.valueOf(cursor.getCount());
                            }
                            cursor.close();

                            Intent i=new Intent(getBaseContext(),SmrDisplayMessage.class);
                            i.putExtra("contactId", mId.get(which));
                            // Sent as "" when there are no unread messages, matching what
                            // CollectMessageTask stores.
                            i.putExtra("unread", cCount);
                            startActivityForResult(i, 1);

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create();
            alertDialog.setOnShowListener(this);
            alertDialog.show();
            // One LayoutParams object with weight 1 is shared by the dialog buttons so that they
            // take equal width.
            LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            positiveButtonLL.setMargins(5, 5, 5, 5);

            // getButton returns null until the dialog is shown, so styling has to follow show().
            Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setBackgroundResource(R.drawable.button_border_enabled);
            nbutton.setTextColor(Color.WHITE);
            nbutton.setLayoutParams(positiveButtonLL);
        }else{
            android.widget.Toast.makeText(getBaseContext(), "You don't hava Just Hide Contacts", android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Recolours the platform's title divider, which is found by resource name, for every dialog
     * that registers this listener.
     */
    @Override
    public void onShow(DialogInterface dialog) {

        Dialog d = (Dialog) dialog;

        int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = d.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.parseColor("#008080"));
        }
    }
    //Generate contact id & name & image
    private void getcontactid(String number) {
        ContentResolver contentResolver = getContentResolver();
        // creating a URI with the number
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(number));
        // what I want to retrieve in the result
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone._ID};

        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        mName="";
        mId="";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                mId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
            }
            cursor.close();
        }
        uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        cursor = contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                mName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                mId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
            }
            cursor.close();
        }
    if(mId.equals("")){

        src = conbm;
    }else{
    src = loadContactPhoto(mId);}
}
    /**
     * id must parse as a long. Returns the shared placeholder when the contact has no photo,
     * otherwise a height by height thumbnail.
     */
    public Bitmap loadContactPhoto(String id) {
        ContentResolver cr = getContentResolver();
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
        InputStream input;
        input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
        if (input == null) {
            return conbm;
        }
       bm=BitmapFactory.decodeStream(input);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bm1 = ThumbnailUtils.extractThumbnail(bm, height,height , 3);
        return bm1;
    }
    public void AboutMe() {
        AlertDialog alertDialog=new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle("   About Us")
                .setMessage("Developed by Example Software Studio\n \n \nEmail : info@studio.example\n \n \nWeb : www.studio.example")
                .setInverseBackgroundForced(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.setOnShowListener(this);
        alertDialog.show();
        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        positiveButtonLL.setMargins(5, 5, 5, 5);

        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setBackgroundResource(R.drawable.button_border_enabled);
        pbutton.setTextColor(Color.WHITE);
        pbutton.setLayoutParams(positiveButtonLL);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1&& resultCode==RESULT_OK){
            // Child screens started with request code 1 return RESULT_OK to make this list reload.
            CollectMessage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Kept in a field because the delete dialog's Yes handler runs later and needs the
        // long-pressed position.
        info =(AdapterView.AdapterContextMenuInfo) menuInfo;

        // Uses the number as the header when the contact has no name.
        if(smrMessageWrappers.get(info.position).getContactName().equals("")){
            menu.setHeaderTitle(smrMessageWrappers.get(info.position).getContactNumber());
        }else {
            menu.setHeaderTitle(smrMessageWrappers.get(info.position).getContactName());
        }


        // onContextItemSelected matches this item by its title, so both strings must stay the
        // same.
        menu.add("Delete Thread");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Matched by title because the item was added without an id.
        if(item.getTitle().equals("Delete Thread")){

            AlertDialog alertDialog=new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle("Delete Thread")
                    .setMessage("Are you sure to delete?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes every message of that contact. The SmrContacts row is kept,
                            // so the contact can still be picked in a new message.
                            sdb.execSQL("DELETE FROM SmrMessages WHERE ContactId="+
                                    Integer.parseInt(smrMessageWrappers.get(info.position).getContactId()));
                            // Reloads the list so the deleted thread disappears.
                            CollectMessage();
                            android.widget.Toast.makeText(getBaseContext(), "Thread Deleted", android.widget.Toast.LENGTH_LONG).show();
                        }

                    })
                    .setNegativeButton("No", null)
                    .create();
            alertDialog.setOnShowListener(this);
            alertDialog.show();

            LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            positiveButtonLL.setMargins(5, 5, 5, 5);


            Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setBackgroundResource(R.drawable.button_border_enabled);
            nbutton.setTextColor(Color.WHITE);
            nbutton.setLayoutParams(positiveButtonLL);


            Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setBackgroundResource(R.drawable.button_border_enabled);
            pbutton.setTextColor(Color.WHITE);
            pbutton.setLayoutParams(positiveButtonLL);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Adds a banner only when a network is available. Otherwise it checks again every 5 seconds
     * until it succeeds.
     */
    public void AdBanner() {

        if (new UtilService().isNetworkAvailable(getBaseContext())) {
            LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutMain);

            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adViewLayout.addView(adView);
        }else{
            // Each retry that still finds no network schedules the next one, so retries continue
            // until a banner is added or onDestroy removes the pending one.
            handler.postDelayed(runnable, 5000);
        }



    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            AdBanner();
        }
    };

    /**
     * Reloads one summary row per thread from the local database. The contact name, photo and
     * unread count are looked up for each row.
     */
    public class CollectMessageTask extends AsyncTask<Void,Void,Void>{
        String  cNumber,cCount;
        List<SmrMessageWrapper> rows = new ArrayList<SmrMessageWrapper>();
        /**
         * Runs on the calling thread before doInBackground. It closes the spinner of any earlier
         * run so only one is shown. On the first run the field is still null; the exception is
         * caught and printed.
         */
        CollectMessageTask(){
            try {
                transparentProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            transparentProgressDialog = new TransparentProgressDialog(MainActivity.this, R.drawable.spinner);
            transparentProgressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {

            // Picks the newest row (highest sno) of each ContactId, so there is one entry per
            // thread, with the newest thread at the top.
            Cursor cursor = sdb.rawQuery("select * from SmrMessages where sno in(select max(sno) from SmrMessages group by ContactId) order by sno desc", null);
            // Rows are collected apart from the list the shown adapter reads; onPostExecute puts
            // them into that list on the UI thread and gives it to a new adapter.

            if(cursor.getCount()!=0){

                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {


                    SmrMessageWrapper smrMessageWrapper= new SmrMessageWrapper();

                    // ContactId in SmrMessages refers to sno in SmrContacts. It is parsed as an
                    // int, so a non-numeric value throws here.
                    Cursor cursor1 = sdb.rawQuery("select * from SmrContacts where sno="+Integer
                            .parseInt(cursor.getString(cursor.getColumnIndex("ContactId"))), null);
                     cNumber="";
                     mName="";
                     src=conbm;

                    if(cursor1.getCount()!=0){
                        cursor1.moveToFirst();
                        cNumber=cursor1.getString(cursor1.getColumnIndex("number"));
                        // Sets the fields mName, mId and src as a side effect. The wrapper below
                        // reads mName and src from those fields, not from values returned here.
                        getcontactid(cNumber);
                    }
                    cursor1.close();

                    // Unread means smsStatus '0'. When there are none, the count is left as ""
                    // rather than "0", the same as in CallNewMessage.
                    Cursor cursor2 = sdb.rawQuery("select * from SmrMessages where ContactId='"+cursor.getString(cursor.getColumnIndex("ContactId"))+"' and smsStatus='0'", null);
                     cCount="";


                    if(cursor2.getCount()!=0){
                        cCount=String.valueOf(cursor2.getCount());
                    }
                    cursor2.close();



                    smrMessageWrapper.setId(cursor.getInt(cursor.getColumnIndex("sno")));
                    smrMessageWrapper.setContactName(mName);
                    smrMessageWrapper.setContactNumber(cNumber);
                    smrMessageWrapper.setSmrImage(src);
                    smrMessageWrapper.setSmrCount(cCount);
                    smrMessageWrapper.setContactId(cursor.getString(cursor.getColumnIndex("ContactId")));
                    smrMessageWrapper.setSmrMessage(cursor.getString(cursor.getColumnIndex("message")));
                    smrMessageWrapper.setSmrTime(cursor.getString(cursor.getColumnIndex("smstime")));

                    rows.add(smrMessageWrapper);

                    cursor.moveToNext();
                }
            }
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            try {
                transparentProgressDialog.dismiss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            smrMessageWrappers.clear();
            smrMessageWrappers.addAll(rows);
            // A new adapter is built on the refilled list rather than notifying the old one.
            smrMainAdapter = new SmrMainAdapter(getBaseContext(),smrMessageWrappers,mainListView,mask);
            mainListView.setAdapter(smrMainAdapter);

        }

    }
}
