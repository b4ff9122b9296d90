/*
 * Runs a settings screen whose checkboxes and dialogs read and write one row of the settings table
 * in the local smr.db database. Int fields hold copies of each flag so the listeners can toggle
 * them. onCreate opens the database, seeds a default row when the table is empty, then sets the
 * checkboxes from the stored values before attaching listeners. Clicks go through onClick to a
 * tone picker or to a restore flow, which copies hidden messages from SmrMessages into the SMS
 * provider on a background task. The result returned on Back reports whether any hidden messages
 * were deleted, and an ad banner is added once a network is available.
 */
package com.cynerix.justhide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cynerix.justhide.adapter.SmrSentSmsObserver;
import com.cynerix.justhide.adapter.TransparentProgressDialog;
import com.cynerix.justhide.service.UtilService;

import java.util.ArrayList;

/**
 * Acts as the click listener for the text and image buttons, and as the show listener that tints
 * each dialog it opens.
 */
public class SmrSettingsActivity extends Activity implements
		OnClickListener, OnShowListener {
	ImageButton buttonMyContact, buttonRestore, buttonNotification,buttonMask;
	TextView textViewMyContact, textViewRestore, textViewNotification, textViewMask;
	CheckBox vibrateSwitch, DeleteInboxSwitch, notificationSwitch,maskSwitch;
	/**
	 * Cleared only by the No button of the delete-inbox dialog, so that the checkbox change this
	 * button causes is absorbed once instead of reopening the dialog.
	 */
	boolean isNotConfirm = true;
	/**
	 * Display names for the tone picker; each index is the value saved in notificationtone and
	 * selects the sound previewed in ChooseNotificationTone.
	 */
	ArrayList<String> tone = new ArrayList<String>();
	/**
	 * In-memory copies of the settings row; the listeners flip these rather than reading
	 * isChecked, so they must stay in step with the checkboxes.
	 */
	int deleteInbox = 0, vibrate = 0, notification = 0, notificationtone = 0;
	DatabaseHelper db;
	/**
	 * Writable handle used by every listener and by RestoreMessageTask on its worker thread.
	 */
	SQLiteDatabase sdb;
	/**
	 * Preview player; each new selection stops and releases the previous one, so at most one is
	 * alive.
	 */
	MediaPlayer mediaPlayer;
	private TransparentProgressDialog transparentProgressDialog;
	/**
	 * Set by RestoreMessageTask when it deletes hidden messages; decides the result code returned
	 * on Back.
	 */
	boolean isChanged = false;
	Handler handler = new Handler();
	/**
	 * Re-runs AdBanner when posted; kept in a field so onDestroy can remove it from handler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			AdBanner();
		}
	};
	int mask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smr_settings);
		vibrateSwitch = (CheckBox) findViewById(R.id.vibrateSwitch);
		DeleteInboxSwitch = (CheckBox) findViewById(R.id.DeleteInboxSwitch);
		buttonMyContact = (ImageButton) findViewById(R.id.buttonMyContact);
		buttonRestore = (ImageButton) findViewById(R.id.buttonRestore);
		buttonNotification = (ImageButton) findViewById(R.id.buttonNotification);
		notificationSwitch = (CheckBox) findViewById(R.id.notifSwitch);
		buttonMask = (ImageButton) findViewById(R.id.buttonMask);
		maskSwitch = (CheckBox) findViewById(R.id.maskSwitch);
		textViewMask = (TextView) findViewById(R.id.textViewMask);
		textViewMyContact = (TextView) findViewById(R.id.textViewMyContact);
		textViewRestore = (TextView) findViewById(R.id.textViewRestore);
		textViewNotification = (TextView) findViewById(R.id.textViewNotification);
		textViewNotification.setOnClickListener(SmrSettingsActivity.this);
		buttonNotification.setOnClickListener(SmrSettingsActivity.this);
		textViewMyContact.setOnClickListener(SmrSettingsActivity.this);
		textViewRestore.setOnClickListener(SmrSettingsActivity.this);
		buttonRestore.setOnClickListener(SmrSettingsActivity.this);
		buttonMyContact.setOnClickListener(SmrSettingsActivity.this);
		AdBanner();
		FillToneList();
		try {
			// Opens smr.db at version 1; every query below goes through sdb, so nothing after this
			// works if opening fails.
			db = new DatabaseHelper(SmrSettingsActivity.this, "smr.db", null, 1);
			sdb = db.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
//		********* Mask Condition **********
		Cursor mCursor = sdb.rawQuery("select * from settings", null);
		if (mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			mask = mCursor.getInt(mCursor.getColumnIndex("mask"));
		}else{
			// On first run a default row is inserted: mask off, inbox deletion off, vibrate on,
			// notification on, tone index 0 (Default).
			mask =0;
			ContentValues values = new ContentValues();
			values.put("mask", 0);
			values.put("deleteinbox", 0);
			values.put("vibrate", 1);
			values.put("notification", 1);
			values.put("notificationtone", 0);
			sdb.insert("settings", null, values);
		}
		mCursor.close();
		
		// The checkbox is set before its listener is attached, so this initial state does not
		// cause a database write.
		if (mask == 0) {
			maskSwitch.setChecked(false);
		} else {
			maskSwitch.setChecked(true);
		}
		
		maskSwitch
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Toggles from the stored mask value, not from isChecked. The setChecked here
				// matches the state the user just made, so it is no change and does not call the
				// listener again.
				if (mask == 0) {
					maskSwitch.setChecked(true);
					sdb.execSQL("update settings set mask=1");
					mask = 1;
				} else {
					maskSwitch.setChecked(false);
					sdb.execSQL("update settings set mask=0");
					mask = 0;
				}
				
			}
		});
		
//		********* Mask Condition **********

		
		Cursor cursor = sdb.rawQuery("select * from settings", null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			deleteInbox = cursor
					.getInt(cursor.getColumnIndex("deleteinbox"));
			vibrate = cursor.getInt(cursor.getColumnIndex("vibrate"));
			notification = cursor
					.getInt(cursor.getColumnIndex("notification"));
			notificationtone = cursor.getInt(cursor
					.getColumnIndex("notificationtone"));
		}
		cursor.close();
		if (deleteInbox == 0) {
			DeleteInboxSwitch.setChecked(false);
		} else {
			DeleteInboxSwitch.setChecked(true);
		}
		if (vibrate == 0) {
			vibrateSwitch.setChecked(false);
		} else {
			vibrateSwitch.setChecked(true);
		}
		if (notification == 0) {
			notificationSwitch.setChecked(false);
		} else {
			notificationSwitch.setChecked(true);
		}
		
		

		
		DeleteInboxSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning inbox deletion on needs confirmation: the flag is written only
						// by the dialog's Yes button. Turning it off writes 0 at once. When the No
						// button unchecks the box, this callback runs with isNotConfirm false and
						// only resets it to true.
						if (isNotConfirm) {
							if (deleteInbox == 0) {
								DeleteInboxConfirm();
							} else {
								sdb.execSQL("update settings set deleteinbox=0");
								deleteInbox = 0;
							}
						} else {
							isNotConfirm = true;
						}
					}
				});

		vibrateSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Flips vibrate from its stored value. For example, with 1 stored and the
						// user unchecking, 0 is written to both the row and the field.
						if (vibrate == 0) {
					
							sdb.execSQL("update settings set vibrate=1");
							vibrate = 1;
						} else {
							sdb.execSQL("update settings set vibrate=0");
							vibrate = 0;
						}
					}
				});

		notificationSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Same pattern as vibrate, applied to the notification flag.
						if (notification == 0) {
							sdb.execSQL("update settings set notification=1");
							notification = 1;
						} else {
							sdb.execSQL("update settings set notification=0");
							notification = 0;
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Drops a pending AdBanner retry so it is not run after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// RESULT_OK only after a restore that deleted hidden messages, which tells the caller they
		// changed; otherwise RESULT_CANCELED.
		if(isChanged){
		setResult(RESULT_OK, returnIntent);
		}else{
			setResult(RESULT_CANCELED, returnIntent);
		}
		super.onBackPressed();
	}
	
	/**
	 * Order matters: position 0 is the system default, and positions 1 to 11 match the raw
	 * resources in ChooseNotificationTone's switch.
	 */
	private void FillToneList() {
		tone = new ArrayList<String>();
		tone.add("Default");
		tone.add("abduction");
		tone.add("alarm_frenzy");
		tone.add("demonstrative");
		tone.add("no_way");
		tone.add("pedantic");
		tone.add("served");
		tone.add("sorted");
		tone.add("springtime");
		tone.add("surprise_on_a_spring");
		tone.add("what_friends_are_for");
		tone.add("your_turn");
	}

	/**
	 * Asks before enabling inbox deletion; the dialog is not cancelable, so the user must pick Yes
	 * or No.
	 */
	private void DeleteInboxConfirm() {
		AlertDialog do_delete = new AlertDialog.Builder(SmrSettingsActivity.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Delete Inbox Messages")
				.setMessage(
						"Inbox Messages will be moved to Just Hide, Just Hide provide Restore back to inbox. Are you sure to move Just Hide contacts inbox messages?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sdb.execSQL("update settings set deleteinbox=1");
								deleteInbox = 1;

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cleared before setChecked(false) so that the resulting listener call is
						// treated as a declined confirmation and does not reopen this dialog.
						isNotConfirm = false;
						DeleteInboxSwitch.setChecked(false);
					}
				}).create();
		do_delete.setOnShowListener(SmrSettingsActivity.this);
		do_delete.show();
		// Styling runs after show() because getButton returns the dialog's buttons only once the
		// dialog has been created. Both buttons share one weight-1 LayoutParams, so they split the
		// row width equally.
		LinearLayout.LayoutParams negativebtnLL = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		negativebtnLL.setMargins(5, 5, 5, 5);
		Button negbtn = do_delete.getButton(AlertDialog.BUTTON_NEGATIVE);
		negbtn.setBackgroundResource(R.drawable.button_border_enabled);
		negbtn.setTextColor(Color.WHITE);
		negbtn.setLayoutParams(negativebtnLL);
		Button posbtn = do_delete.getButton(AlertDialog.BUTTON_POSITIVE);
		posbtn.setBackgroundResource(R.drawable.button_border_enabled);
		posbtn.setTextColor(Color.WHITE);
		posbtn.setLayoutParams(negativebtnLL);
	}

	@Override
	public void onClick(View v) {
		// Each action can be reached from both its text label and its image button.
		if (v.getId() == R.id.textViewMyContact
				|| v.getId() == R.id.buttonMyContact) {
			Intent intent = new Intent(getBaseContext(),
					SmrMyContactActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.buttonRestore
				|| v.getId() == R.id.textViewRestore) {
			RestoreToInbox();
		} else if (v.getId() == R.id.buttonNotification
				|| v.getId() == R.id.textViewNotification) {
			ChooseNotificationTone();
		}
	}

	/**
	 * Opens a single-choice list preselected at the saved tone; tapping an item previews its
	 * sound, and Set saves it.
	 */
	private void ChooseNotificationTone() {
		ArrayAdapter<String> toneAdapter = new ArrayAdapter<String>(
				SmrSettingsActivity.this,
				android.R.layout.simple_list_item_single_choice, tone);
		AlertDialog tone_choose = new AlertDialog.Builder(SmrSettingsActivity.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Notification Tone")
				.setCancelable(false)
				.setSingleChoiceItems(toneAdapter, notificationtone,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ListView lv = ((AlertDialog) dialog)
										.getListView();
								// Stores the tapped index on the ListView tag; the Set button
								// reads it back from there.
								lv.setTag(which);
								// Preview the selected tone
								try {
									// Stops and frees any preview still playing before the next
									// one starts.
									if (mediaPlayer != null) {
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer = null;
									}
									mediaPlayer = new MediaPlayer();
									// The index maps to the tone list; tapping "sorted", for
									// example, gives which 7, which plays R.raw.sorted. Index 0,
									// and any index not listed, fall through to the default
									// notification sound.
									switch (which) {
									case 1:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(),
												R.raw.abduction);
										break;

									case 2:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(),
												R.raw.alarm_frenzy);
										break;

									case 3:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(),
												R.raw.demonstrative);
										break;

									case 4:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(), R.raw.no_way);
										break;

									case 5:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(),
												R.raw.pedantic);
										break;

									case 6:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(), R.raw.served);
										break;

									case 7:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(), R.raw.sorted);
										break;

									case 8:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(),
												R.raw.springtime);
										break;

									case 9:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(),
												R.raw.surprise_on_a_spring);
										break;

									case 10:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(),
												R.raw.what_friends_are_for);
										break;

									case 11:
										mediaPlayer = MediaPlayer.create(
												getBaseContext(),
												R.raw.your_turn);
										break;

									default:
										mediaPlayer = MediaPlayer
												.create(getBaseContext(),
														RingtoneManager
																.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
										break;
									}
									mediaPlayer.start();
									// Releases the player when the preview ends and clears the
									// field, so the next tap starts fresh.
									mediaPlayer
											.setOnCompletionListener(new OnCompletionListener() {
												public void onCompletion(
														MediaPlayer mp) {
													mediaPlayer.stop();
													mediaPlayer.release();
													mediaPlayer = null;
												}
											});
								} catch (Exception e) {
									// Any exception from the preview is printed and ignored, so a
									// tone can still be chosen when no sound plays.
									e.printStackTrace();
								}
							}
						})
				.setPositiveButton("Set",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ListView lv = ((AlertDialog) dialog)
										.getListView();
								// The tag is null when no item was tapped in this dialog, even
								// though the saved tone shows as preselected. The user is then
								// told to choose one and the picker is reopened.
								Integer selected = (Integer) lv.getTag();
								if (selected != null) {
									// Saved as an int index, for example 7 for "sorted".
									sdb.execSQL("update settings set notificationtone="
											+ selected);
									notificationtone = selected;
								} else {
									Toast.makeText(getBaseContext(),
											"Choose Notification Tone",
											Toast.LENGTH_LONG).show();
									ChooseNotificationTone();
								}

							}
						}).setNegativeButton("Cancel", null).create();
		tone_choose.setOnShowListener(SmrSettingsActivity.this);
		tone_choose.show();
		LinearLayout.LayoutParams negativebtnLL = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		negativebtnLL.setMargins(5, 5, 5, 5);
		Button negbtn = tone_choose.getButton(AlertDialog.BUTTON_NEGATIVE);
		negbtn.setBackgroundResource(R.drawable.button_border_enabled);
		negbtn.setTextColor(Color.WHITE);
		negbtn.setLayoutParams(negativebtnLL);
		Button posbtn = tone_choose.getButton(AlertDialog.BUTTON_POSITIVE);
		posbtn.setBackgroundResource(R.drawable.button_border_enabled);
		posbtn.setTextColor(Color.WHITE);
		posbtn.setLayoutParams(negativebtnLL);
	}

	/**
	 * Looks the number up twice, first through the phone filter URI and then through PhoneLookup.
	 * Within each query the last row wins, and any row from the second query replaces the first
	 * result. Returns an empty string when neither query finds a match.
	 */
	private String getContactName(String no) {
		ContentResolver contentResolver = getContentResolver();
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(no));
		String projection[] = new String[] { ContactsContract.Data.DISPLAY_NAME };
		String mCName = "";
		Cursor cursor = contentResolver.query(contactUri, projection, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mCName = cursor
						.getString(
								cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
			}
			cursor.close();
		}
		contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(no));
		cursor = contentResolver.query(contactUri, projection, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mCName = cursor
						.getString(
								cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
			}
			cursor.close();
		}
		return mCName;
	}

	/**
	 * Builds a multi-choice list of hidden contacts that still have messages, labelled
	 * "name\nnumber", and passes the sno values of the ticked contacts to RestoreConfirmation.
	 * Shows a toast when there are no hidden contacts, or when none of them has messages.
	 */
	private void RestoreToInbox() {
		Cursor cursor = sdb.rawQuery("select * from SmrContacts", null);
		if (cursor.getCount() != 0) {
			final ArrayList<String> mContactFrom = new ArrayList<String>();
			final ArrayList<Integer> mId = new ArrayList<Integer>();
			final ArrayList<Integer> mSelectedId = new ArrayList<Integer>();
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Column 0 of SmrContacts is used as the ContactId key here, while the id
				// collected below is read from the sno column.
				Cursor mCursor = sdb.rawQuery(
						"select * from SmrMessages where ContactId="
								+ cursor.getInt(0), null);
				if (mCursor.getCount() != 0) {
					String mNumber = cursor.getString(cursor
							.getColumnIndex("number"));
					// mId and mContactFrom are filled together, so position which in the dialog
					// maps to mId.get(which).
					mId.add(cursor.getInt(cursor.getColumnIndex("sno")));
					mContactFrom.add(getContactName(mNumber) + "\n" + mNumber);
				}
				mCursor.close();
				cursor.moveToNext();
			}
			cursor.close();
			if (mContactFrom.size() != 0) {
				mContactItems = mContactFrom.toArray(new CharSequence[mContactFrom
						.size()]);
				// Every entry starts unticked, matching the empty mSelectedId.
				boolean[] check = new boolean[mContactItems.length];

				AlertDialog restore_from = new AlertDialog.Builder(
						SmrSettingsActivity.this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle("Restore from")
						.setCancelable(false)
						.setMultiChoiceItems(mContactItems, check,
								new DialogInterface.OnMultiChoiceClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which, boolean isChecked) {
										if (isChecked) {
											// mId.get returns an Integer, so remove takes the
											// Object overload and drops that sno by value, not the
											// element at an index.
											mSelectedId.add(mId.get(which));
										} else {
											mSelectedId.remove(mId.get(which));
										}
									}
								})
						.setPositiveButton("Restore",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The selection may be empty; the confirmation dialog is
										// shown either way.
										RestoreConfirmation(mSelectedId);
									}
								}).setNegativeButton("Cancel", null).create();
				restore_from.setOnShowListener(SmrSettingsActivity.this);
				restore_from.show();
				LinearLayout.LayoutParams negativebtnLL = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
				negativebtnLL.setMargins(5, 5, 5, 5);
				Button negbtn = restore_from
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				negbtn.setBackgroundResource(R.drawable.button_border_enabled);
				negbtn.setTextColor(Color.WHITE);
				negbtn.setLayoutParams(negativebtnLL);

				Button posbtn = restore_from
						.getButton(AlertDialog.BUTTON_POSITIVE);
				posbtn.setBackgroundResource(R.drawable.button_border_enabled);
				posbtn.setTextColor(Color.WHITE);
				posbtn.setLayoutParams(negativebtnLL);
			} else {
				Toast.makeText(getBaseContext(), "Just Hide Inbox is Empty",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getBaseContext(),
					"You don't hava Just Hide Contacts", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Static array holding the labels of the most recently built restore dialog.
	 */
	private static CharSequence mContactItems[];

	/**
	 * Both answers copy the messages into the SMS provider. Yes (confirm 1) also deletes them from
	 * the hidden table, while No (confirm 0) leaves them in place.
	 */
	protected void RestoreConfirmation(final ArrayList<Integer> list) {
		AlertDialog do_restore = new AlertDialog.Builder(SmrSettingsActivity.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Remove Just Hide Inbox Messages")
				.setMessage("Do you want to remove Just Hide Inbox messages?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								RestoreMessageTask messageTask = new RestoreMessageTask(
										list, 1);
								messageTask.execute();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RestoreMessageTask messageTask = new RestoreMessageTask(
								list, 0);
						messageTask.execute();
					}
				}).create();
		do_restore.setOnShowListener(SmrSettingsActivity.this);
		do_restore.show();
		LinearLayout.LayoutParams negativebtnLL = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		negativebtnLL.setMargins(5, 5, 5, 5);
		Button negbtn = do_restore.getButton(AlertDialog.BUTTON_NEGATIVE);
		negbtn.setBackgroundResource(R.drawable.button_border_enabled);
		negbtn.setTextColor(Color.WHITE);
		negbtn.setLayoutParams(negativebtnLL);
		Button posbtn = do_restore.getButton(AlertDialog.BUTTON_POSITIVE);
		posbtn.setBackgroundResource(R.drawable.button_border_enabled);
		posbtn.setTextColor(Color.WHITE);
		posbtn.setLayoutParams(negativebtnLL);
	}

	/**
	 * Copies the hidden messages of each contact id in list into the SMS provider.
	 * SmrSentSmsObserver.isRestore stays false from construction until onPostExecute sets it back
	 * to true.
	 */
	public class RestoreMessageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Contact sno values picked in the restore dialog.
		 */
		ArrayList<Integer> list;
		/**
		 * 1 deletes the restored rows from SmrMessages and sets isChanged; 0 only copies them.
		 */
		int confirm;

		/**
		 * Runs on the UI thread when the dialog button is clicked, so the progress spinner appears
		 * before the background work starts.
		 */
		RestoreMessageTask(ArrayList<Integer> list, int confirm) {
			this.list = list;
			this.confirm = confirm;
			SmrSentSmsObserver.isRestore = false;
			transparentProgressDialog = new TransparentProgressDialog(
					SmrSettingsActivity.this, R.drawable.spinner);
			transparentProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < list.size(); i++) {
				Cursor cursor = sdb.rawQuery(
						"select * from SmrMessages where ContactId="
								+ String.valueOf(list.get(i)), null);
				// Contacts with no stored messages skip the copy; only the conversation delete
				// below runs for them.
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					String mAddress = "";
					// Every restored message takes its address from the contact's number; the
					// address stays empty if no SmrContacts row matches.
					Cursor cCursor = sdb.rawQuery(
							"select * from SmrContacts where sno="
									+ String.valueOf(list.get(i)), null);
					if (cCursor.getCount() != 0) {
						cCursor.moveToFirst();
						mAddress = cCursor.getString(cCursor
								.getColumnIndex("number"));
					}
					cCursor.close();
					for (int j = 0; j < cursor.getCount(); j++) {
						Uri uri = Uri.parse("content://sms");
						ContentValues cv = new ContentValues();
						cv.put("address", mAddress);
						// For unsent messages smstime holds a status text such as "Sending..."
						// instead of a time, so the date comes from smsSendTime in that case.
						if (cursor.getString(cursor.getColumnIndex("smstime"))
								.equals("Failed to Sent")
								|| cursor.getString(
										cursor.getColumnIndex("smstime"))
										.equals("Sending...")) {
							cv.put("date", cursor.getString(cursor
									.getColumnIndex("smsSendTime")));
						} else {
							cv.put("date", cursor.getString(cursor
									.getColumnIndex("smstime")));
						}
						// read and type take the stored smsStatus and smstype values unchanged;
						// protocol is fixed at "0".
						cv.put("read", cursor.getString(cursor
								.getColumnIndex("smsStatus")));
						cv.put("type", cursor.getString(cursor
								.getColumnIndex("smstype")));
						cv.put("body", cursor.getString(cursor
								.getColumnIndex("message")));
						cv.put("protocol", "0");
						getContentResolver().insert(uri, cv);
						cursor.moveToNext();
					}
					// Deletion happens only after every message of this contact has been inserted.
					if (confirm == 1) {
						sdb.execSQL("DELETE FROM SmrMessages WHERE ContactId="
								+ String.valueOf(list.get(i)));
						isChanged = true;
					}
				}
				cursor.close();
				// Issued once per selected contact, whether or not that contact had messages.
				getContentResolver().delete(
						Uri.parse("content://sms/conversations/-1"), null, null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the loop; the success toast is shown no matter what the
			// inserts returned.
			if (transparentProgressDialog.isShowing()) {
				transparentProgressDialog.dismiss();
			}
			Toast.makeText(getBaseContext(), "Restored successfully",
					Toast.LENGTH_LONG).show();
			// Sets the flag back to true, undoing the constructor's change, once all inserts and
			// deletes are done.
			SmrSentSmsObserver.isRestore = true;
		}
	}

	/**
	 * Called for every dialog opened here. The platform's title divider is looked up by resource
	 * name and tinted only when the running platform provides one.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		Dialog d = (Dialog) dialog;

		// Tint the dialog's title divider, when the platform has one
		int dividerId = d.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = d.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(Color.parseColor("#008080"));
		}
	}

	/**
	 * Without a network, this reposts itself every 5000 ms until a network is found, and only then
	 * is a banner created and added. onDestroy removes a pending post.
	 */
	public void AdBanner() {
		// With a network, builds a smart-banner ad view, loads a request and appends the view to
		// the settings layout.
		if (new UtilService().isNetworkAvailable(getBaseContext())) {
			LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayoutSettings);
			AdView adView = new AdView(SmrSettingsActivity.this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adViewLayout.addView(adView);
		} else {
			// The retry is posted through the shared handler and runnable, which lets onDestroy
			// cancel it.
			handler.postDelayed(runnable, 5000);
		}
	}
}
