/*
 * Exercises the screens that choose which numbers to hide: the phone-contact picker, the call-log
 * picker and the hidden-contacts screen that receives their picks. Each test seeds the phone's
 * stores through put and hide, builds the activity with Robolectric and runs idle so queued loads
 * are bound. It then reads back what the adapter renders for each row. Picks travel back to the
 * contacts screen as two parallel string lists, with names under "result" and numbers under
 * "result1", kept in matching order.
 */
package com.cynerix.justhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynerix.justhide.adapter.ContactPickerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HiddenContactsTest extends AppTest {

    /**
     * Writes one contact row with has_phone_number set to 1 when at least one number is given and
     * 0 otherwise, then writes one phone row per number keyed by contact_id. Bob in the first test
     * gets the 0 flag and no phone rows.
     */
    static void phoneContact(int id, String name, String... numbers) {
        put("content://com.android.contacts/contacts", "_id", id, "display_name", name, "has_phone_number", numbers.length > 0 ? 1 : 0);
        for (String number : numbers) {
            put("content://com.android.contacts/data/phones", "contact_id", id, "data1", number);
        }
    }

    /**
     * Builds every row afresh from the adapter, with no view to reuse, and collects the text of
     * the view with the given id. The row count comes from the adapter, not from what the ListView
     * has laid out, so rows are read even when nothing has been measured.
     */
    static List<String> column(ListView list, int id) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return values;
    }

    @Test
    public void contactPickerListsStrippedNumbersOnceFiltersAndReturnsPicks() {
        hide("5559998888");
        phoneContact(1, "Zed", "(555) 123-4567");
        phoneContact(2, "amy", "555-000-1111", "555.123.4567");
        phoneContact(3, "Bob");
        phoneContact(4, "Cat", "+1 555 999 8888");
        SmrContactPicker picker = Robolectric.buildActivity(SmrContactPicker.class).setup().get();
        idle();
        ListView list = picker.findViewById(R.id.pickListView);
        // Separators are stripped, so Zed's (555) 123-4567 and amy's 555.123.4567 both become
        // 5551234567, and only one row is kept, shown under amy. Bob has no number and Cat's
        // number matches the hidden one, which leaves two rows.
        assertEquals(Arrays.asList("5550001111", "5551234567"), column(list, R.id.contactNumber));
        assertEquals(Arrays.asList("amy", "amy"), column(list, R.id.contactName));

        ((EditText) picker.findViewById(R.id.searchView)).setText("000");
        // Typing "000" keeps only 5550001111, the one number containing it. Clearing the field
        // afterwards brings both rows back before the picks are made.
        assertEquals(Arrays.asList("5550001111"), column(list, R.id.contactNumber));
        ((EditText) picker.findViewById(R.id.searchView)).setText("");

        // With nothing ticked, the pick button only shows a toast and the picker stays open.
        picker.findViewById(R.id.pickButton).performClick();
        assertEquals("Select atleast one Contact", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Ticking the box in a freshly built row view is enough for the pick to count, so
        // selection is recorded as the box changes rather than read back from the ListView's own
        // children.
        for (int i = 0; i < 2; i++) {
            ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.contactSelect)).setChecked(true);
        }
        picker.findViewById(R.id.pickButton).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Numbers and names come back in the same order as the list shows them, so index i of
        // "result1" belongs to index i of "result".
        assertEquals(Arrays.asList("5550001111", "5551234567"), result.getStringArrayListExtra("result1"));
        assertEquals(Arrays.asList("amy", "amy"), result.getStringArrayListExtra("result"));

        // The second opening lists what the first one cached, not the phone's contacts.
        phoneContact(5, "Dan", "5554443333");
        // Dan's 5554443333 is neither hidden nor a duplicate, so only the reuse of the first
        // listing explains its absence here.
        picker = Robolectric.buildActivity(SmrContactPicker.class).setup().get();
        idle();
        assertEquals(Arrays.asList("5550001111", "5551234567"), column((ListView) picker.findViewById(R.id.pickListView), R.id.contactNumber));
    }

    @Test
    public void pickerSelectionFollowsTheBoxesAcrossReusedRowsAndSearches() {
        phoneContact(1, "Ann", "5551000");
        phoneContact(2, "Bob", "5552000");
        phoneContact(3, "Cy", "5553000");
        SmrContactPicker picker = Robolectric.buildActivity(SmrContactPicker.class).setup().get();
        idle();
        ListView list = picker.findViewById(R.id.pickListView);
        EditText search = picker.findViewById(R.id.searchView);

        // The search's new adapter is first asked for a row further down, as after a scroll.
        search.setText("555");
        // With all three numbers matching "555", position 2 is Cy's 5553000, and it is built
        // before positions 0 and 1 were ever requested from this adapter.
        View row = list.getAdapter().getView(2, null, list);
        ((CheckBox) row.findViewById(R.id.contactSelect)).setChecked(true);
        // The row is reused for Ann, then for Cy again.
        list.getAdapter().getView(0, row, list);
        list.getAdapter().getView(2, row, list);
        // Only Cy's number stays selected: rebinding the row for Ann must not carry the tick over
        // to her, and rebinding it for Cy must not lose it. SelectedNumber is static on the
        // adapter class, so it outlives the adapter that each search creates.
        assertEquals(Arrays.asList("5553000"), ContactPickerAdapter.SelectedNumber);

        // A later search shows Cy unticked; ticking and clearing it there drops the pick.
        search.setText("5553");
        // "5553" matches only Cy, so Cy is at position 0 although the number is still in
        // SelectedNumber from the earlier tick.
        CheckBox box = list.getAdapter().getView(0, null, list).findViewById(R.id.contactSelect);
        box.setChecked(true);
        box.setChecked(false);
        // A tick followed by an untick on a row that started unticked must leave the list empty,
        // not holding Cy once more.
        assertTrue(ContactPickerAdapter.SelectedNumber.isEmpty());
    }

    @Test
    public void callLogPickerListsNewestFirstOnceWithoutHiddenNumbers() {
        // 5553333 is hidden, so the call from +15553333 must not be listed even though it is the
        // newest.
        hide("5553333");
        put("content://call_log/calls", "number", "555-1111", "date", 100);
        put("content://call_log/calls", "number", "5552222", "date", 300);
        put("content://call_log/calls", "number", "555 1111", "date", 200);
        put("content://call_log/calls", "number", "+15553333", "date", 400);
        put("content://com.android.contacts/phone_lookup/5552222", "display_name", "Eve", "_id", "9");
        List<Runnable> load = new ArrayList<Runnable>();
        // The AsyncTask's work is captured instead of run, so the test decides when the background
        // load happens relative to the list already on screen.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        SmrCallLogActivity picker = Robolectric.buildActivity(SmrCallLogActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.pickListViewCallLog);
        // The load runs beside the shown list, which keeps what the ListView counts until the result.
        load.get(0).run();
        // A ListView throws when its adapter's count changes without a change notification, so the
        // two counts must still agree after the background work alone has run.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        idle();
        // The calls are ordered by date, newest first: 5552222 at 300, then 555 1111 at 200
        // stripped to 5551111. The older 555-1111 at 100 strips to the same number and is dropped,
        // and +15553333 at 400 is hidden.
        assertEquals(Arrays.asList("5552222", "5551111"), column(list, R.id.contactNumber));
        // 5552222 has a lookup row naming Eve; 5551111 has none, so its name cell is empty.
        assertEquals(Arrays.asList("Eve", ""), column(list, R.id.contactName));
    }

    @Test
    public void contactsScreenStoresPickedNumbersOnceAndReturnsOk() {
        hide("5551111");
        put("content://com.android.contacts/phone_lookup/5551111", "display_name", "Ann", "_id", "7");
        SmrContactActivity activity = Robolectric.buildActivity(SmrContactActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.smrContactListView);
        assertEquals(Arrays.asList("Ann"), column(list, R.id.contactName));
        // Ann is already hidden, so her row shows the lookup name and its select box is invisible
        // on this screen.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.contactSelect).getVisibility());

        activity.findViewById(R.id.fromCallLogButton).performClick();
        // Each button starts its picker for a result; only the second picker's intent is used when
        // the result is delivered below.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmrCallLogActivity.class.getName(), picker.intent.getComponent().getClassName());
        activity.findViewById(R.id.fromContactsButton).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SmrContactPicker.class.getName(), picker.intent.getComponent().getClassName());

        Intent data = new Intent()
                .putStringArrayListExtra("result", new ArrayList<String>(Arrays.asList("Ann", "Bo")))
                .putStringArrayListExtra("result1", new ArrayList<String>(Arrays.asList("5551111", "5552222")));
        // 5551111 is already stored, so of the two picked numbers only 5552222 adds a row, giving
        // two in all.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);

        assertEquals(2, count("select * from SmrContacts"));
        assertEquals(Arrays.asList("5551111", "5552222"), column(list, R.id.contactNumber));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
