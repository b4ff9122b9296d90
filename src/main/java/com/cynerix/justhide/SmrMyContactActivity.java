/*
 * Edits the single "my contact" record in the SmrMyContact table. onCreate loads the first row
 * into the form, or leaves the fields blank. The save button's label then serves as the mode:
 * "Save" inserts a row, and "Modify" deletes every row and inserts the new one. A date picker
 * fills the birthday as dd/MM/yyyy. ContactValidate must pass before anything is written, and the
 * database opened in onCreate is closed in onDestroy.
 */
package com.cynerix.justhide;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cynerix.justhide.service.UtilService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SmrMyContactActivity extends Activity{
	
	 /**
	  * Empty defaults keep the form blank when the table has no row. The birthday value is also
	  * read by the date button to seed the picker.
	  */
	 String name = "",number = "",mail = "",birthday = "",notes = "";
	 EditText cName,cNumber,cMail,cBday,cNotes;
	 Button saveButton,cancelButton;
	 ImageButton bDate;
	 DatePickerDialog dialog;
	 DatePickerDialog.OnDateSetListener mDate;
  	 Calendar myCalendar=null;
	 DatabaseHelper db;
	 SQLiteDatabase sdb;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_activity);
		
		cName =  (EditText) findViewById(R.id.cName);
		cNumber =  (EditText) findViewById(R.id.cNumber);
		cMail =  (EditText) findViewById(R.id.cMail);
		cBday =  (EditText) findViewById(R.id.cBday);
		cNotes =  (EditText) findViewById(R.id.cNotes);
		bDate =  (ImageButton) findViewById(R.id.bDate);
		saveButton =  (Button) findViewById(R.id.saveButton);
		cancelButton =  (Button) findViewById(R.id.cancelButton);
		
		 AdBanner();	
		 
		try{
			db=new DatabaseHelper(this, "smr.db", null, 1);	
			sdb=db.getWritableDatabase();
      	}catch(Exception e){e.printStackTrace();}
     
		// Only the first row is read, even if the table holds more.
		final Cursor cursor = sdb.rawQuery("select * from SmrMyContact",null);
		if(cursor.getCount() != 0){
	    cursor.moveToFirst();
	    
	    // The label is the mode flag that the save handler compares against "Save".
	    saveButton.setText("Modify");
	    name = cursor.getString(cursor.getColumnIndex("name"));
	    number = cursor.getString(cursor.getColumnIndex("number"));
	    mail = cursor.getString(cursor.getColumnIndex("mail"));
	    // The column is spelled "birdhday", the same as in the save handler; the two must match.
	    birthday = cursor.getString(cursor.getColumnIndex("birdhday"));
	    notes = cursor.getString(cursor.getColumnIndex("notes"));
	    
		}else{
			  saveButton.setText("Save");
			}
		cursor.close();
		
	    cName.setText(name);
		cNumber.setText(number);
		cMail.setText(mail);
		cBday.setText(birthday);
		cNotes.setText(notes);
	    
	    mDate=new DatePickerDialog.OnDateSetListener() {
	        // monthOfYear uses the same 0-based numbering as Calendar.MONTH, so it is set
	        // directly. Day 5 of month 0 formats as "05/01" followed by the four-digit year.
	        public void onDateSet(DatePicker view, int year,
	         int monthOfYear, int dayOfMonth) {
	        	try{
	        	myCalendar= Calendar.getInstance();
	        	myCalendar.set(Calendar.YEAR, year);
	        	myCalendar.set(Calendar.MONTH, monthOfYear);
	        	myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	        	String myFormat="dd/MM/yyyy";
	        	SimpleDateFormat sdf=new SimpleDateFormat(myFormat,Locale.US);
	        	cBday.setText(sdf.format(myCalendar.getTime()));
	        	birthday = sdf.format(myCalendar.getTime());
	        	}catch(Exception e){e.printStackTrace();}
	        }
	    };
	    
	    bDate.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				myCalendar= Calendar.getInstance();
 				// With no birthday, or one that fails to parse as dd/MM/yyyy, the picker opens on
 				// today's date.
 				if(!birthday.equals(""))
				{
					String myFormat="dd/MM/yyyy";
				    SimpleDateFormat formatter = new SimpleDateFormat(myFormat,Locale.US);
				    try {
						Date date = formatter.parse(birthday);
				        myCalendar.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace(); 
					}
				}
 				dialog = new DatePickerDialog(SmrMyContactActivity.this, mDate,
						 myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						 myCalendar.get(Calendar.DAY_OF_MONTH));
			 	dialog.show();
		}});
	    
	    saveButton.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				
				name = cName.getText().toString();
				number = cNumber.getText().toString();
				mail = cMail.getText().toString();
				// Re-reading the field means text typed by hand is saved as well, not just picker
				// choices.
				birthday = cBday.getText().toString();
				notes = cNotes.getText().toString();
				
				if(ContactValidate(name,number,mail)){
				ContentValues values = new ContentValues();
				values.put("name",name);
				values.put("number",number); 
				values.put("mail",mail); 
				values.put("birdhday",birthday); 
				values.put("notes",notes); 
				
				// Insert for a new record. The Modify branch deletes every row first, so exactly
				// one row remains.
				if(saveButton.getText().toString().equals("Save")){
                     sdb.insert("SmrMyContact", null, values);
                     Toast.makeText(getBaseContext(),"Contact Saved successfully",Toast.LENGTH_LONG).show();
				}else{
					 sdb.delete("SmrMyContact", null, null);
                     sdb.insert("SmrMyContact", null, values);
                     Toast.makeText(getBaseContext(),"Contact Modified successfully",Toast.LENGTH_LONG).show();
					}
				
				// Only reached when validation passes. Otherwise the screen stays open with the
				// validation toast.
				finish();
				}
		}});
	    
	    cancelButton.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
		}});
	}
	/**
	 * Checks in order: name not empty, number not empty and at least 8 characters, mail not empty
	 * and containing both "@" and ".". The first failing check shows its toast and the method
	 * returns false. For example, "1234567" fails as too short and "a@b" fails for lacking a dot.
	 */
	private boolean ContactValidate(String mName,String mNumber,String mMail){
		boolean validate = false;
		
	    if(!mName.equals("") && mName != null){
	    if(!mNumber.equals("") && mNumber != null){
	    if(mNumber.length() < 8){Toast.makeText(getApplicationContext(), "Invalid Contact Number", Toast.LENGTH_LONG).show();}else{
	   	if(!mMail.equals("") && mMail != null){
	   		if((mMail.equals("") && mMail == null) || (mMail.contains("@") && mMail.contains("."))){validate = true;}
	   		else{ Toast.makeText(getApplicationContext(), "Email Id not valid", Toast.LENGTH_LONG).show();}
	   	}else{Toast.makeText(getApplicationContext(), "Email Id Should not be empty", Toast.LENGTH_LONG).show(); }}
	    }else{Toast.makeText(getApplicationContext(), "Contact Number Should not be empty", Toast.LENGTH_LONG).show(); }
	   	}else{Toast.makeText(getApplicationContext(), "Name Should not be empty", Toast.LENGTH_LONG).show(); }
	    
	    return validate;
	}
	@Override
	protected void onDestroy(){
		// Cancels a pending ad retry so it cannot run after destruction.
		handler.removeCallbacks(runnable);
		sdb.close();
		db.close();
		super.onDestroy();
	}
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			AdBanner();
		}
	};
	/**
	 * Without a network the banner is retried every 5000 ms until an attempt finds one or
	 * onDestroy removes the pending retry.
	 */
	public void AdBanner(){
		if(new UtilService().isNetworkAvailable(getBaseContext())){
		LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutContact);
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
}
