package com.fenbevex.gocoaching.enquiry.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenbevex.gocoaching.Ui;

import java.time.LocalDate;

import org.robolectric.shadows.ShadowDialog;

/** Part S5's test steps: a date and a time picked in the shown pickers; a Snackbar's text. */
public final class Pick {
    private Pick() {
    }

    /** Picks this day in the shown date picker, then this time in the time picker that follows. */
    public static void dateAndTime(LocalDate day, int hour, int minute) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
