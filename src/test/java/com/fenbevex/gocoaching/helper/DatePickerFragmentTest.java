/*
 * Signs in as staff, opens the enquiry form directly and drives the shared picker twice. The first
 * pick fills the enquiry date as yyyy-MM-dd. The second picks the follow-up date; a time dialog
 * then opens, and the combined value is shown as yyyy-MM-dd HH:mm.
 */
package com.fenbevex.gocoaching.helper;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.enquiry.activity.AddEnquiry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shared date (and follow-up time) picker as the enquiry form uses it (ManageEnquiry's "add" menu). */
@RunWith(RobolectricTestRunner.class)
public class DatePickerFragmentTest {

    @Test
    public void pickTheEnquiryDateAndTheFollowUpDateAndTime() throws Exception {
        Ui.signIn(Ui.STAFF, Ui.STAFF_PASSWORD);
        AddEnquiry form = Robolectric.buildActivity(AddEnquiry.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEnquiry.class)).setup().get();

        form.findViewById(R.id.tv_eDate).performClick();
        // Month 3 appears as "03" in the result, so the month passed here counts from one, as it
        // is displayed.
        Ui.pickDate(2026, 3, 15);
        assertEquals("2026-03-15", Ui.text(form.getWindow().getDecorView(), R.id.tv_eDate));

        form.findViewById(R.id.tv_followup_date).performClick();
        Ui.pickDate(2026, 3, 18);
        // Setting the follow-up date opens a TimePickerDialog afterwards, so the latest dialog is
        // that one.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A 24-hour time, 16:30, which shows up unchanged in the field.
        time.updateTime(16, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2026-03-18 16:30", Ui.text(form.getWindow().getDecorView(), R.id.tv_followup_date));
    }
}
