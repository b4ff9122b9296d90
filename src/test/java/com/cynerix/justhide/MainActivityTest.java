/*
 * Drives the main screen of hidden message threads: the first-start settings row and service
 * launch, the one-row-per-thread list, opening a thread by tap or through the add dialog, deleting
 * a thread from the context menu, the side drawer with back handling, and the pages the drawer
 * opens. start() builds the activity and runs idle so the thread list is bound before any
 * assertion. Rows are read by asking the adapter for fresh views, and the drawer's slide is
 * advanced by hand through settleDrawer.
 */
package com.cynerix.justhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.cynerix.justhide.service.AutoStartService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.mainListView);
    }

    TextView rowText(MainActivity activity, int position, int id) {
        ListView list = list(activity);
        // Passing null as the reusable view makes the adapter inflate and bind a new row, so
        // nothing left over from an earlier row can leak into the checked text.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void firstStartMakesSettingsRowShowsEmptyListAndStartsService() {
        MainActivity activity = start();
        // The first start creates the settings row with mask off and deleteinbox on.
        assertEquals(1, count("select * from settings where mask=0 and deleteinbox=1"));
        assertEquals(0, list(activity).getAdapter().getCount());
        // Even with no rows, the list must be laid out with a height above zero.
        assertTrue(list(activity).getHeight() > 0);
        assertEquals(AutoStartService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // A second launch keeps the one settings row.
        start();
        // The second start must find the existing row and not insert another.
        assertEquals(1, count("select * from settings"));
    }

    @Test
    public void listShowsOneRowPerThreadWithNewestMessageAndUnreadCount() {
        long ann = hide("5551111");
        long bob = hide("5552222");
        put("content://com.android.contacts/phone_lookup/5551111", "display_name", "Ann", "_id", "7");
        // The third argument of message is the read flag, "0" meaning unread, and the fourth is
        // the type. Ann ends with one unread message, Bob with none.
        message(ann, "old", "1", "1");
        message(bob, "hi bob", "1", "2");
        message(ann, "newest :)", "0", "1");
        MainActivity activity = start();

        // Three messages in two threads give two rows, with Ann's thread first because it holds
        // the newest message.
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Ann", rowText(activity, 0, R.id.contactName).getText().toString());
        CharSequence preview = rowText(activity, 0, R.id.contactNumber).getText();
        assertEquals("newest :)", preview.toString());
        // The preview keeps the characters ":)" while exactly one ImageSpan draws over them.
        assertEquals(1, ((Spanned) preview).getSpans(0, preview.length(), ImageSpan.class).length);
        assertEquals("1", rowText(activity, 0, R.id.listCount).getText().toString());
        assertEquals("5552222", rowText(activity, 1, R.id.contactName).getText().toString());
        // Bob's only message is read, so his count cell is empty rather than "0".
        assertEquals("", rowText(activity, 1, R.id.listCount).getText().toString());

        // Turning mask on blanks the previews of a freshly started screen.
        sdb.execSQL("update settings set mask=1");
        activity = start();
        assertEquals("", rowText(activity, 0, R.id.contactNumber).getText().toString());
    }

    @Test
    public void tappingRowOpensThatThread() {
        long ann = hide("5551111");
        message(ann, "hello", "0", "1");
        message(ann, "again", "0", "1");
        MainActivity activity = start();

        shadowOf(list(activity)).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SmrDisplayMessage.class.getName(), intent.getComponent().getClassName());
        assertEquals((int) ann, intent.getIntExtra("contactId", -1));
        // The thread is opened with the contact id as an int extra and the unread count as a
        // string, here "2" for the two unread messages.
        assertEquals("2", intent.getStringExtra("unread"));
    }

    @Test
    public void addWithoutHiddenContactsShowsToast() {
        MainActivity activity = start();
        activity.findViewById(R.id.add).performClick();
        // With no hidden contacts, add stops at a toast and opens no dialog.
        assertEquals("You don't hava Just Hide Contacts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addListsHiddenContactsAndOpensTheChosenOne() {
        hide("5551111");
        long bob = hide("5552222");
        message(bob, "unread", "0", "1");
        MainActivity activity = start();

        activity.findViewById(R.id.add).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Bob has no lookup name, so his entry is an empty line followed by his number.
        assertEquals("\n5552222", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SmrDisplayMessage.class.getName(), intent.getComponent().getClassName());
        assertEquals((int) bob, intent.getIntExtra("contactId", -1));
        // The unread count passed on is the chosen contact's, Bob's single "0" message.
        assertEquals("1", intent.getStringExtra("unread"));
    }

    @Test
    public void deleteThreadRemovesOnlyThatContactsMessages() {
        long ann = hide("5551111");
        long bob = hide("5552222");
        message(ann, "for ann", "1", "1");
        message(bob, "for bob", "1", "1");
        MainActivity activity = start();

        // Long-pressing the first row (bob's, the newest thread).
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Robolectric offers no long-press, so the menu is built and its first item chosen
        // directly. A context-menu info with position 0 stands for the first row.
        activity.onCreateContextMenu(menu, list(activity), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        activity.onContextItemSelected(menu.getItem(0));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes alone: until the reload's result is bound, the list keeps the rows the ListView counts.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(list(activity).getCount(), list(activity).getAdapter().getCount());
        idle();

        // Yes deletes only Bob's messages and keeps both contacts; the list then drops to one row
        // because Bob has no thread left.
        assertEquals(0, count("select * from SmrMessages where ContactId=?", String.valueOf(bob)));
        assertEquals(1, count("select * from SmrMessages where ContactId=?", String.valueOf(ann)));
        assertEquals(2, count("select * from SmrContacts"));
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    /** Robolectric never draws: the drawer's slide is moved on by hand once its time has passed. */
    void settleDrawer(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).computeScroll();
        idle();
    }

    @Test
    public void menuButtonTogglesDrawerAndBackClosesItThenNeedsTwoPresses() {
        MainActivity activity = start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        View menu = activity.findViewById(R.id.menubutton);

        menu.performClick();
        settleDrawer(activity);
        // The menu button opens a closed drawer and closes an open one.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        menu.performClick();
        settleDrawer(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        menu.performClick();
        settleDrawer(activity);
        // Back with the drawer open only closes it.
        activity.onBackPressed();
        settleDrawer(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Back with the drawer closed first shows this toast and keeps the activity, and only a
        // second press finishes it.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsStartScreensAndOpenDialogs() {
        MainActivity activity = start();
        int[] items = {R.id.textViewContact, R.id.ButtonSettings, R.id.buttonFaq, R.id.textViewTC};
        Class<?>[] screens = {SmrContactActivity.class, SmrSettingsActivity.class, Faq.class, Terms.class};
        // Each pass reopens the drawer, taps one item and expects that item's screen to start and
        // the drawer to have closed. items and screens must stay the same length and in matching
        // order.
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(R.id.menubutton).performClick();
            settleDrawer(activity);
            activity.findViewById(items[i]).performClick();
            settleDrawer(activity);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertFalse(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.LEFT));
        }

        activity.findViewById(R.id.buttonAbout).performClick();
        idle();
        // The title is compared exactly, leading spaces included.
        assertEquals("   About Us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        activity.findViewById(R.id.textViewExit).performClick();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit?", shadowOf(exit).getMessage().toString());
        // Confirming the exit dialog finishes the main screen.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faqAndTermsShowTheirText() {
        // Faq and Terms share the pageText view and differ only in the text they put into it.
        TextView faq = Robolectric.buildActivity(Faq.class).setup().get().findViewById(R.id.pageText);
        assertTrue(faq.getText().toString().startsWith("Frequently asked questions"));
        TextView terms = Robolectric.buildActivity(Terms.class).setup().get().findViewById(R.id.pageText);
        assertNotNull(terms.getText());
        assertTrue(terms.getText().toString().startsWith("Terms and conditions"));
    }
}
