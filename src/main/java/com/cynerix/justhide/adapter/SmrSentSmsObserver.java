package com.cynerix.justhide.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cynerix.justhide.DatabaseHelper;
import com.cynerix.justhide.MainActivity;
import com.cynerix.justhide.R;

/**
 * Watches the phone's SMS store and moves the messages of hidden contacts into SmrMessages.
 */
public class SmrSentSmsObserver extends ContentObserver {

	/** True only while MainActivity is resumed. */
	public static boolean SmrMainActivity = false;
	/** False while SmrSettingsActivity restores messages into the SMS store. */
	public static boolean isRestore = true;

	/**
	 * The root SMS URI covers every box, so both sent and received rows are seen.
	 */
	static final Uri SMS = Uri.parse("content://sms");
	/** The raw tones in SmrSettingsActivity's list order; notificationtone n is TONES[n - 1]. */
	static final int[] TONES = { R.raw.abduction, R.raw.alarm_frenzy, R.raw.demonstrative,
			R.raw.no_way, R.raw.pedantic, R.raw.served, R.raw.sorted, R.raw.springtime,
			R.raw.surprise_on_a_spring, R.raw.what_friends_are_for, R.raw.your_turn };

	/**
	 * The context is kept for the content resolver, resource URIs and notifications; sdb stays
	 * open for the observer's lifetime.
	 */
	Context context;
	ContentResolver cr;
	SQLiteDatabase sdb;
	/** The newest SMS row handled; rows already in the store when registered count as handled. */
	long lastId;

	public SmrSentSmsObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
		cr = context.getContentResolver();
		sdb = new DatabaseHelper(context, "smr.db", null, 1).getWritableDatabase();
		// Sorted descending, so the first row holds the largest _id; an empty store leaves lastId
		// at 0 and every later row counts as new.
		Cursor cursor = cr.query(SMS, new String[] { "_id" }, null, null, "_id desc");
		if (cursor != null) {
			if (cursor.moveToFirst())
				lastId = cursor.getLong(0);
			cursor.close();
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		// Rows are read in ascending _id order, so lastId only moves forward.
		Cursor cursor = cr.query(SMS, null, "_id>?", new String[] { String.valueOf(lastId) }, "_id asc");
		if (cursor == null)
			return;
		boolean hidden = false;
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			// The mark moves for skipped rows too, so restored or unmatched messages are never
			// looked at again.
			lastId = Math.max(lastId, Long.parseLong(id));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			// Messages being restored are passed over, so they are not hidden again.
			if (!isRestore || address == null)
				continue;
			// A hidden number matches when it is a suffix of the address, as in the pickers.
			Cursor contact = sdb.rawQuery("select * from SmrContacts where (number=substr(?,length(?)-length(number)+1) or number like '%' || ?)",
					new String[] { address, address, address });
			// The query matches in both directions. Hidden "5551234" matches address "+15551234",
			// since substr from 9-7+1=3 gives "5551234". Hidden "+15551234" matches address
			// "5551234" through the LIKE '%' pattern. Only the first matching contact is used.
			if (contact.moveToFirst()) {
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				ContentValues values = new ContentValues();
				values.put("ContactId", contact.getInt(contact.getColumnIndex("sno")));
				values.put("message", cursor.getString(cursor.getColumnIndex("body")));
				values.put("smstime", date);
				values.put("smsSendTime", date);
				// The SMS read flag is copied, so "0" rows show as unread for this contact.
				values.put("smsStatus", cursor.getString(cursor.getColumnIndex("read")));
				values.put("smstype", type);
				sdb.insert("SmrMessages", null, values);
				hidden = true;

				// With no settings row, the phone's copy is kept and no notification is posted.
				Cursor settings = sdb.rawQuery("select * from settings", null);
				if (settings.moveToFirst()) {
					if (settings.getInt(settings.getColumnIndex("deleteinbox")) == 1)
						cr.delete(SMS, "_id=?", new String[] { id });
					// Only type "1" rows (received) notify; sent rows are copied silently.
					if ("1".equals(type) && settings.getInt(settings.getColumnIndex("notification")) == 1)
						notifyNewMessage(settings.getInt(settings.getColumnIndex("vibrate")),
								settings.getInt(settings.getColumnIndex("notificationtone")));
				}
				settings.close();
			}
			contact.close();
		}
		cursor.close();
		// MainActivity's list is refreshed only when this pass copied something and the activity
		// is on screen.
		if (hidden && SmrMainActivity)
			new Handler(Looper.getMainLooper(), MainActivity.callback).sendEmptyMessage(0);
	}

	private void notifyNewMessage(int vibrate, int tone) {
		// Tone 0 means the system notification sound; tone n plays TONES[n - 1], so tone 3 plays
		// R.raw.demonstrative.
		Uri sound = tone == 0 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
				: Uri.parse("android.resource://" + context.getPackageName() + "/" + TONES[tone - 1]);
		// Every notification uses id 1, so a new one replaces the previous one; tapping it opens
		// MainActivity.
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("New message arrived")
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
				.setAutoCancel(true)
				.setSound(sound);
		// The pattern {0, 500} starts at once and vibrates for 500 ms.
		if (vibrate == 1)
			builder.setVibrate(new long[] { 0, 500 });
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
	}
}
