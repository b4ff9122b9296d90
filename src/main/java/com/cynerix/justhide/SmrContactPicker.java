/*
 * Shows a multi-select list of phone contacts whose numbers are not already stored in the
 * SmrContacts table, with a search box, and returns the chosen names and numbers to the caller.
 * Contacts come from three TinyDB cache lists; if any is missing or empty, LoadContactTask reads
 * the contacts provider on a background thread, drops duplicate and already-stored numbers, caches
 * the result and shows it. The current selection lives in the static
 * ContactPickerAdapter.SelectedName and SelectedNumber lists, which onCreate resets and the pick
 * button reads. The database handle opened in onCreate is used by the task and closed in
 * onDestroy.
 */
package com.cynerix.justhide;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.cynerix.justhide.wrapper.TinyDB;

import java.util.ArrayList;

public class SmrContactPicker extends Activity {

	ListView listView;
	Button buttonPick,buttonCancel;
	/**
	 * Parallel lists: index i of name, number and image id describe one entry, and the image id
	 * holds the contact's _ID. The search filter and every load path rely on the three staying the
	 * same length.
	 */
	ArrayList<String> contactName = new ArrayList<String>();
	ArrayList<String> contactNumber = new ArrayList<String>();
	ArrayList<String> contactImageId = new ArrayList<String>();
	ContactPickerAdapter pickerAdapter;
	DatabaseHelper db;
	SQLiteDatabase sdb;
	EditText searchView;
	ArrayList<String> filterName = new ArrayList<String>();
	ArrayList<String> filterNumber = new ArrayList<String>();
	ArrayList<String> filterImageId = new ArrayList<String>();
	int textlength = 0;
	private TransparentProgressDialog transparentProgressDialog;
	TinyDB tinyDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_picker);
		
		listView = (ListView) findViewById(R.id.pickListView);
		buttonPick = (Button) findViewById(R.id.pickButton);
		buttonCancel = (Button) findViewById(R.id.cancelButton);
		listView.setTextFilterEnabled(true);
		searchView = (EditText) findViewById(R.id.searchView);
		
		AdBanner();	
		tinyDB = new TinyDB(this);
        		try{
        			// The writable handle is shared with LoadContactTask's SmrContacts check and
        			// is closed in onDestroy.
        			db=new DatabaseHelper(this, "smr.db", null, 1);	
        			sdb=db.getWritableDatabase();
        		}catch(Exception e){e.printStackTrace();}
        		
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Fresh static lists, so picks made in an earlier instance of this screen are not returned
		// again.
		ContactPickerAdapter.SelectedName = new ArrayList<String>();
		ContactPickerAdapter.SelectedNumber = new ArrayList<String>();
		// Binds an adapter over the lists as they stand, so the view has one while the cache is
		// checked or the task runs.
		pickerAdapter = new ContactPickerAdapter(getBaseContext(),contactName,contactNumber,contactImageId,listView,"SelectMode");
		listView.setAdapter(pickerAdapter);
		
		 // Use the cached contact list if present, otherwise load it from the phone's contacts
		 contactName = tinyDB.getListString("SmrContactPickerName");
		 contactNumber = tinyDB.getListString("SmrContactPickerNumber");
		 contactImageId = tinyDB.getListString("SmrContactPickerImageId");
		 
		 // A reload runs when any of the three cached lists is missing or empty. Otherwise the
		 // cached lists are shown as they are, without reading the provider.
		 if(contactName == null || contactName.size() == 0 || contactNumber == null || contactNumber.size() == 0 || contactImageId == null || contactImageId.size() == 0){
		LoadContactTask loadContactTask = new LoadContactTask();
		loadContactTask.execute();
		 }else{
			    pickerAdapter = new ContactPickerAdapter(getBaseContext(),contactName,contactNumber,contactImageId,listView,"SelectMode");
				listView.setAdapter(pickerAdapter);
		 }		
		buttonPick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // These are the adapter's static selection lists, filled as rows are toggled in
				 // "SelectMode". They go back as the "result" (names) and "result1" (numbers)
				 // extras.
				 ArrayList<String> returnname = ContactPickerAdapter.SelectedName;
				 ArrayList<String> returnnumber = ContactPickerAdapter.SelectedNumber;
				// Only the count of selected numbers decides whether anything was picked.
				if(returnnumber.size() != 0){
				 Toast.makeText(getApplicationContext(), "You've selected Total "+returnnumber.size()+" Contact(s).", Toast.LENGTH_LONG).show();
				 Intent returnIntent = new Intent();
				 returnIntent.putExtra("result",returnname);
                 returnIntent.putExtra("result1",returnnumber);
				 setResult(RESULT_OK,returnIntent);
				 finish();
				 }else{
					 Toast.makeText(getApplicationContext(), "Select atleast one Contact", Toast.LENGTH_LONG).show();
				 } 							
			}
		});	
		
		 buttonCancel.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 finish();
			 }		
		 });
		 
		 searchView.addTextChangedListener(new TextWatcher() {
				// Rebuilds the filter lists on every change using a case-insensitive substring
				// match on name or number. Typing "55" keeps any entry whose number contains 55.
				// Empty text matches every entry, because contains("") is true. Each keystroke
				// binds a new adapter.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					textlength = searchView.getText().length();
					filterName.clear();
					filterNumber.clear();
					filterImageId.clear();
					for (int i = 0; i < contactName.size(); i++) {
						if (contactName.get(i).toLowerCase().contains(searchView.getText().toString().toLowerCase()) || contactNumber.get(i).toLowerCase().contains(searchView.getText().toString().toLowerCase())){
							filterName.add(contactName.get(i));
							filterNumber.add(contactNumber.get(i));
							filterImageId.add(contactImageId.get(i));
						}
					}	
		    		listView.setAdapter(new ContactPickerAdapter(getBaseContext(), filterName, filterNumber, filterImageId, listView,"SelectMode"));
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void afterTextChanged(Editable s) {
				}
			});
	}
	@Override
	protected void onDestroy(){
		// Drops a pending ad retry so the runnable cannot run after the activity is destroyed.
		handler.removeCallbacks(runnable);
		sdb.close();
		db.close();
		super.onDestroy();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so posted retries run there
	 * too.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			AdBanner();
		}
	};
	/**
	 * Without a network the banner is retried every 5000 ms. Each failed attempt schedules the
	 * next until one succeeds or onDestroy removes it.
	 */
	public void AdBanner(){
		if(new UtilService().isNetworkAvailable(getBaseContext())){
		LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutPicker);
		// Each call that finds a network adds another AdView to the layout.
		AdView adView = new AdView(this);
        	adView.setAdSize(AdSize.SMART_BANNER);
        	adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        	final AdRequest adRequest = new AdRequest.Builder().build();
        	adView.loadAd(adRequest);
        	adViewLayout.addView(adView);
		}else{
			 handler.postDelayed(runnable, 5000);
		}
	}
	public class LoadContactTask extends AsyncTask<Void, Void, Void> {
		LoadContactTask() {
			transparentProgressDialog = new TransparentProgressDialog(SmrContactPicker.this, R.drawable.spinner);
			transparentProgressDialog.show();
		}
		protected Void doInBackground(Void... arg0) {
			ContentResolver cr = getContentResolver();
			// upper() on DISPLAY_NAME sorts the contacts by name, ignoring case.
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,"upper("+ContactsContract.Contacts.DISPLAY_NAME+") asc");
			while (cursor.moveToNext()) {
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				// HAS_PHONE_NUMBER is read as text, so both "1" and "true" count as having a
				// number.
				if ("1".equals(hasPhone) || Boolean.parseBoolean(hasPhone)) {
					// Runs one phone query per contact, selecting that contact's rows by its id.
					Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					while (phones.moveToNext()) {
						String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// Strips dashes, dots, parentheses and spaces but keeps '+': "+1 (555)
						// 010-2000" becomes "+15550102000".
						phoneNumber = phoneNumber.replaceAll("[-.() ]","");
						
							// Each normalized number is kept once. Because contacts arrive sorted
							// by name, the first name in that order keeps it.
							if(!contactNumber.contains(phoneNumber)){
                                // Skip numbers already stored in SmrContacts (matched by number suffix)
                                Cursor mCheck = sdb.rawQuery("select * from SmrContacts where (number=substr(?,length(?)-length(number)+1) or number like '%' || ?)", new String[]{phoneNumber, phoneNumber, phoneNumber});
                                // Example: a stored "5550102000" and phone "+15550102000" give
                                // substr from 12-10+1=3, which is "5550102000", so the stored row
                                // matches and the number is skipped.
                                if(mCheck.getCount() == 0){
								// All three adds happen together, which keeps the parallel lists
								// aligned.
								contactName.add(name);
				    			contactNumber.add(phoneNumber);
				    			contactImageId.add(contactId);
                                }
                                mCheck.close();
				    		}
					}
					phones.close();
				}
			}
			cursor.close();
			return null;
		}
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so the dialog opened in the constructor can be dismissed
			// here.
			if(transparentProgressDialog.isShowing()){
			        transparentProgressDialog.dismiss();
			        }
			try{
				
				// Clears the old keys before the new lists are written under the same names.
				tinyDB.remove("SmrContactPickerName");
				tinyDB.remove("SmrContactPickerNumber");
				tinyDB.remove("SmrContactPickerImageId");
				
			}catch(Exception e){e.printStackTrace();}
			
			 tinyDB.putListString("SmrContactPickerName", contactName);
  		 	 tinyDB.putListString("SmrContactPickerNumber", contactNumber);
             tinyDB.putListString("SmrContactPickerImageId", contactImageId);
             
			// Rebinds over the filled field lists, which the search filter also reads.
			pickerAdapter = new ContactPickerAdapter(getBaseContext(),contactName,contactNumber,contactImageId,listView,"SelectMode");
			listView.setAdapter(pickerAdapter);
		}
	}
}
