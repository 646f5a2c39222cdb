package com.fenbevex.gocoaching.enquiry.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenbevex.gocoaching.Ui;

import java.time.LocalDate;

import org.robolectric.shadows.ShadowDialog;

/** Test steps: a date and a time picked in the shown pickers; a confirm dialog. */
public final class Pick {
    private Pick() {
    }

    /** Picks this day in the shown date picker, then this time in the time picker that follows. */
    public static void dateAndTime(LocalDate day, int hour, int minute) {
        Ui.pickDate(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void positive(Dialog dialog) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static { Ui.backend(); }
}
