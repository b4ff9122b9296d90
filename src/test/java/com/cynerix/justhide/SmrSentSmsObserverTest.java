package com.cynerix.justhide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.widget.ListView;

import com.cynerix.justhide.adapter.SmrSentSmsObserver;
import com.cynerix.justhide.service.AutoStartService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class SmrSentSmsObserverTest extends AppTest {

    static final Uri SMS = Uri.parse("content://sms");

    void settings(int deleteInbox, int notification) {
        sdb.execSQL("insert into settings values (0, ?, 1, ?, 3)", new Object[]{deleteInbox, notification});
    }

    static void receive(String address, String body) {
        put("content://sms", "address", address, "body", body, "date", "1700000000000", "read", "0", "type", "1");
        idle();
    }

    static int inStore() {
        android.database.Cursor cursor = app().getContentResolver().query(SMS, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void restoreEnded() {
        SmrSentSmsObserver.isRestore = true;
    }

    @Test
    public void receivedMessageOfHiddenContactIsMovedUnreadAndNotified() {
        settings(1, 1);
        long ann = hide("5551111");
        receive("5551111", "sent before the app watched");
        Robolectric.buildService(AutoStartService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, shadowOf(app().getContentResolver()).getContentObservers(SMS).size());

        receive("+15551111", "psst");
        assertEquals(1, count("select * from SmrMessages where ContactId=? and message='psst' and smsStatus='0' and smstype='1' and smstime='1700000000000'", String.valueOf(ann)));
        assertEquals(1, count("select * from SmrMessages"));
        assertEquals(1, inStore());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("android.resource://com.cynerix.justhide/" + R.raw.demonstrative, notification.sound.toString());
        assertEquals(500, notification.vibrate[1]);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withDeleteInboxAndNotificationOffItStaysImportedOnceAndOthersAreUntouched() {
        settings(0, 0);
        hide("5551111");
        Robolectric.buildService(AutoStartService.class).create();

        receive("5551111", "keep me");
        receive("5559999", "not hidden");
        assertEquals(1, count("select * from SmrMessages"));
        assertEquals(2, inStore());
        assertEquals(0, notifications().size());
    }

    @Test
    public void nothingIsHiddenWhileRestoreRuns() {
        settings(1, 1);
        hide("5551111");
        Robolectric.buildService(AutoStartService.class).create();

        SmrSentSmsObserver.isRestore = false;
        receive("5551111", "restored");
        SmrSentSmsObserver.isRestore = true;
        receive("5552222", "next change");
        assertEquals(0, count("select * from SmrMessages"));
        assertEquals(2, inStore());
    }

    @Test
    public void resumedMainScreenShowsTheNewThread() {
        hide("5551111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Robolectric.buildService(AutoStartService.class).create();

        receive("5551111", "hello main");
        ListView list = main.findViewById(R.id.mainListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, count("select * from SmrMessages"));
    }
}
