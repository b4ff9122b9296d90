/*
 * Tests the conversation screen, opened from the main list's first row with the intent a tap
 * produces, so its extras match what the main screen sends. It covers where received and sent
 * bubbles sit, marking the thread read, sending through SmsManager with the sent broadcast
 * updating the stored time, refusing an empty message, and masked text revealed by a double tap.
 * stored() reads one column of the newest SmrMessages row, the one with the highest sno, which is
 * the message just sent.
 */
package com.cynerix.justhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class SmrDisplayMessageTest extends AppTest {

    /** Opens the thread of the main list's first row, as a tap does. */
    SmrDisplayMessage openFromMainList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf((ListView) main.findViewById(R.id.mainListView)).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SmrDisplayMessage activity = Robolectric.buildActivity(SmrDisplayMessage.class, intent).setup().get();
        idle();
        return activity;
    }

    View row(SmrDisplayMessage activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.messageListView);
        return list.getAdapter().getView(position, null, list);
    }

    String stored(String column) {
        android.database.Cursor cursor = sdb.rawQuery("select " + column + " from SmrMessages order by sno desc", null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void openingThreadShowsBothSidesAndMarksItRead() {
        long ann = hide("5551111");
        message(ann, "are you there?", "0", "1");
        message(ann, "yes", "1", "2");
        message(ann, "no type", "1", null);
        SmrDisplayMessage activity = openFromMainList();

        // With no lookup row, the title shows the bare number.
        assertEquals("5551111", ((TextView) activity.findViewById(R.id.contactTitle)).getText().toString());
        assertEquals(3, ((ListView) activity.findViewById(R.id.messageListView)).getAdapter().getCount());
        View received = row(activity, 0);
        assertEquals("are you there?", ((TextView) received.findViewById(R.id.message_text)).getText().toString());
        // Type 1 and a null type sit on the left and type 2 on the right.
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) received.findViewById(R.id.message_layout).getLayoutParams()).gravity);
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) row(activity, 1).findViewById(R.id.message_layout).getLayoutParams()).gravity);
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) row(activity, 2).findViewById(R.id.message_layout).getLayoutParams()).gravity);
        String time = ((TextView) received.findViewById(R.id.message_bottom_text)).getText().toString();
        assertTrue(time, time.contains("2023"));

        // Opening the thread sets every unread message to read and returns OK so the caller can
        // refresh.
        assertEquals(0, count("select * from SmrMessages where smsStatus='0'"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void sendingStoresMessageAndSentBroadcastSetsItsTime() throws Exception {
        long ann = hide("5551111");
        message(ann, "hi", "1", "1");
        SmrDisplayMessage activity = openFromMainList();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        TextView field = activity.findViewById(R.id.messageText);

        field.setText("hello");
        activity.findViewById(R.id.sendButton).performClick();
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("5551111", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        // Before the sent broadcast arrives, the new row holds "Sending..." as its time and 2 as
        // its type, the field is cleared and the list grows to two.
        assertEquals("Sending...", stored("smstime"));
        assertEquals("2", stored("smstype"));
        assertEquals("", field.getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.messageListView)).getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        long before = System.currentTimeMillis();
        // Firing the sent PendingIntent with RESULT_OK stands for the radio's report; the handler
        // replaces "Sending..." with the current time in millis.
        sent.getSentIntent().send(activity, Activity.RESULT_OK, null);
        idle();
        assertTrue(Long.parseLong(stored("smstime")) >= before);

        field.setText("again");
        activity.findViewById(R.id.sendButton).performClick();
        // A generic-failure result stores the failure text in place of a time.
        sms.getLastSentTextMessageParams().getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        idle();
        assertEquals("Failed to Sent", stored("smstime"));
    }

    @Test
    public void sendingEmptyFieldSendsNothing() {
        long ann = hide("5551111");
        message(ann, "hi", "1", "1");
        SmrDisplayMessage activity = openFromMainList();
        // Clearing first means a null here can only come from this test's click.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

        activity.findViewById(R.id.sendButton).performClick();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("Type a message", ShadowToast.getTextOfLatestToast());
        // The table still holds only the seeded message, so nothing was stored either.
        assertEquals(1, count("select * from SmrMessages"));
    }

    @Test
    public void maskHidesTextUntilDoubleTap() {
        long ann = hide("5551111");
        message(ann, "secret", "1", "1");
        // This settings row, in column order, has mask on.
        sdb.execSQL("insert into settings values (1, 0, 1, 1, 0)");
        SmrDisplayMessage activity = openFromMainList();

        TextView text = row(activity, 0).findViewById(R.id.message_text);
        // Masked text is drawn transparent, and two clicks in a row switch it to black.
        assertEquals(Color.TRANSPARENT, text.getCurrentTextColor());
        text.performClick();
        text.performClick();
        assertEquals(Color.BLACK, text.getCurrentTextColor());
    }
}
