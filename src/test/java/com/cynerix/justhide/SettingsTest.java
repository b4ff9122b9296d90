/*
 * Checks the settings screen against the single settings row. Switches start from the stored
 * values and write each change at once, and delete-inbox waits for a confirming dialog. The tone
 * chooser needs a tap before it saves, and restore copies hidden messages into the phone's SMS
 * store, removing them only on Yes. open() inserts the row before building the activity, since the
 * screen reads it on creation. dialog() and press() run idle so each dialog or click result is in
 * place before the next step.
 */
package com.cynerix.justhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    SmrSettingsActivity open(int mask, int deleteInbox, int vibrate, int notification, int tone) {
        // Values go in by column position, so the argument order must match the table's: mask,
        // deleteinbox, vibrate, notification, then the tone index.
        sdb.execSQL("insert into settings values (?, ?, ?, ?, ?)", new Object[]{mask, deleteInbox, vibrate, notification, tone});
        return Robolectric.buildActivity(SmrSettingsActivity.class).setup().get();
    }

    int setting(String column) {
        // Reads the first row only, which is the single row open() inserted.
        Cursor cursor = sdb.rawQuery("select " + column + " from settings", null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void switchesShowAndStoreTheSettingsAndMaskHidesMainPreviews() {
        SmrSettingsActivity settings = open(0, 0, 1, 0, 0);
        CheckBox mask = settings.findViewById(R.id.maskSwitch);
        CheckBox vibrate = settings.findViewById(R.id.vibrateSwitch);
        CheckBox notification = settings.findViewById(R.id.notifSwitch);
        assertFalse(mask.isChecked());
        assertTrue(vibrate.isChecked());
        assertFalse(notification.isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.DeleteInboxSwitch)).isChecked());

        mask.performClick();
        vibrate.performClick();
        notification.performClick();
        // Each click flips its switch and stores the new value at once, with no save step: mask 0
        // to 1, vibrate 1 to 0, notification 0 to 1.
        assertEquals(1, setting("mask"));
        assertEquals(0, setting("vibrate"));
        assertEquals(1, setting("notification"));
        assertTrue(mask.isChecked());

        message(hide("5551111"), "private words", "1", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = main.findViewById(R.id.mainListView);
        // With mask now stored as 1, a newly built main screen shows an empty preview for the
        // hidden message.
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contactNumber)).getText().toString());
    }

    @Test
    public void deleteInboxAsksFirst() {
        SmrSettingsActivity settings = open(0, 0, 1, 1, 0);
        CheckBox deleteInbox = settings.findViewById(R.id.DeleteInboxSwitch);

        deleteInbox.performClick();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // No leaves the stored value at 0 and unticks the box the click had ticked.
        assertEquals(0, setting("deleteinbox"));
        assertFalse(deleteInbox.isChecked());

        deleteInbox.performClick();
        // Nothing is stored until the dialog is answered.
        assertEquals(0, setting("deleteinbox"));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, setting("deleteinbox"));
        assertTrue(deleteInbox.isChecked());
    }

    @Test
    public void toneChooserPreviewsAndStoresTheTappedTone() {
        SmrSettingsActivity settings = open(0, 0, 1, 1, 3);

        settings.findViewById(R.id.textViewNotification).performClick();
        AlertDialog chooser = dialog();
        ListView tones = chooser.getListView();
        // The chooser offers twelve tones, with "Default" at index 0, and preselects the stored
        // index, 3.
        assertEquals(12, tones.getAdapter().getCount());
        assertEquals("Default", tones.getAdapter().getItem(0));
        assertEquals(3, tones.getCheckedItemPosition());
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        // OK without a tap does not save the preselected tone; it toasts and opens a fresh
        // chooser.
        assertEquals("Choose Notification Tone", ShadowToast.getTextOfLatestToast());
        AlertDialog again = dialog();
        assertNotSame(chooser, again);

        shadowOf(again).clickOnItem(0);
        shadowOf(again).clickOnItem(5);
        press(again, DialogInterface.BUTTON_POSITIVE);
        // Of the taps on 0 and then 5, the last one decides what OK stores.
        assertEquals(5, setting("notificationtone"));
    }

    @Test
    public void restoreSaysWhenThereIsNothingToRestore() {
        SmrSettingsActivity settings = open(0, 0, 1, 1, 0);
        settings.findViewById(R.id.buttonRestore).performClick();
        // Both restore views lead to the same checks: with no hidden contacts a toast stops the
        // restore, and with a contact but no hidden messages another toast does.
        assertEquals("You don't hava Just Hide Contacts", ShadowToast.getTextOfLatestToast());
        hide("5551111");
        settings.findViewById(R.id.textViewRestore).performClick();
        assertEquals("Just Hide Inbox is Empty", ShadowToast.getTextOfLatestToast());
    }

    SmrSettingsActivity restore(int answer) {
        long ann = hide("5551111");
        long bob = hide("5552222");
        message(ann, "to restore", "1", "1");
        message(bob, "stays hidden", "1", "1");
        // Ann's message is marked as failed, and its send time is the value the restored SMS must
        // carry as its date.
        sdb.execSQL("update SmrMessages set smstime='Failed to Sent', smsSendTime='1600000000000' where ContactId=?", new Object[]{ann});
        SmrSettingsActivity settings = open(0, 0, 1, 1, 0);

        settings.findViewById(R.id.buttonRestore).performClick();
        AlertDialog choose = dialog();
        // Item 0 is Ann, whose message alone must reach the SMS store.
        shadowOf(choose).clickOnItem(0);
        press(choose, DialogInterface.BUTTON_POSITIVE);
        // The second dialog decides whether the hidden copies are removed after restoring.
        press(dialog(), answer);

        Cursor sms = app().getContentResolver().query(android.net.Uri.parse("content://sms"), null, null, null, null);
        assertEquals(1, sms.getCount());
        sms.moveToFirst();
        // The restored SMS is typed 1, an inbox message, even though the hidden one had failed to
        // send.
        assertEquals("5551111", sms.getString(sms.getColumnIndex("address")));
        assertEquals("to restore", sms.getString(sms.getColumnIndex("body")));
        assertEquals("1600000000000", sms.getString(sms.getColumnIndex("date")));
        assertEquals("1", sms.getString(sms.getColumnIndex("type")));
        sms.close();
        assertEquals("Restored successfully", ShadowToast.getTextOfLatestToast());
        settings.onBackPressed();
        return settings;
    }

    @Test
    public void restoreYesMovesMessagesBackToTheInbox() {
        SmrSettingsActivity settings = restore(DialogInterface.BUTTON_POSITIVE);
        // Yes removes Ann's hidden message and keeps Bob's, and the screen returns OK on back.
        assertEquals(1, count("select * from SmrMessages"));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void restoreNoCopiesAndKeepsThem() {
        SmrSettingsActivity settings = restore(DialogInterface.BUTTON_NEGATIVE);
        // No keeps both hidden messages and leaves the result canceled.
        assertEquals(2, count("select * from SmrMessages"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }
}
