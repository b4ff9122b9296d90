package com.cynerix.justhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SmrMyContactActivityTest extends AppTest {

    SmrMyContactActivity open() {
        return Robolectric.buildActivity(SmrMyContactActivity.class).setup().get();
    }

    static void fill(SmrMyContactActivity activity, String name, String number, String mail) {
        ((EditText) activity.findViewById(R.id.cName)).setText(name);
        ((EditText) activity.findViewById(R.id.cNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.cMail)).setText(mail);
        activity.findViewById(R.id.saveButton).performClick();
    }

    @Test
    public void badInputShowsItsToastAndStoresNothing() {
        SmrMyContactActivity activity = open();
        String[][] cases = {
                {"", "55512345", "me@mail.example", "Name Should not be empty"},
                {"Me", "5551234", "me@mail.example", "Invalid Contact Number"},
                {"Me", "55512345", "me-at-mail", "Email Id not valid"},
        };
        for (String[] bad : cases) {
            fill(activity, bad[0], bad[1], bad[2]);
            assertEquals(bad[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, count("select * from SmrMyContact"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveThenModifyKeepsOneRecord() {
        SmrMyContactActivity activity = open();
        fill(activity, "Me", "55512345", "me@mail.example");
        assertTrue(activity.isFinishing());
        assertEquals(1, count("select * from SmrMyContact where name='Me' and number='55512345'"));

        activity = open();
        assertEquals("Modify", ((Button) activity.findViewById(R.id.saveButton)).getText().toString());
        assertEquals("Me", ((EditText) activity.findViewById(R.id.cName)).getText().toString());
        fill(activity, "Me Too", "55598765", "too@mail.example");
        assertEquals(1, count("select * from SmrMyContact"));
        assertEquals(1, count("select * from SmrMyContact where name='Me Too' and mail='too@mail.example'"));
    }

    @Test
    public void dateButtonFillsBirthday() {
        SmrMyContactActivity activity = open();
        activity.findViewById(R.id.bDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/03/1990", ((EditText) activity.findViewById(R.id.cBday)).getText().toString());
    }
}
