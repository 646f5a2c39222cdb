package com.fenbevex.gocoaching.enquiry.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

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

    /** Waits for the Snackbar shown in the activity and returns its text. */
    public static String snackbar(android.app.Activity a) throws InterruptedException {
        String[] text = new String[1];
        Waits.until("a snackbar", () -> (text[0] = find(a.getWindow().getDecorView())) != null);
        return text[0];
    }

    private static String find(View v) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = find(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void positive(Dialog dialog) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static { Ui.backend(); }
}
