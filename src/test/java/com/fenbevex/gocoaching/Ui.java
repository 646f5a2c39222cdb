package com.fenbevex.gocoaching;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.content.DialogInterface;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.window.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Shared test steps: the app's own sign-in, the shown toast and dialog, RecyclerView rows. */
public final class Ui {
    public static final String STAFF = "9876500001";
    public static final String STAFF_PASSWORD = "admin123";
    public static final String MEMBER = "9876500002";
    public static final String MEMBER_PASSWORD = "ravi123";

    private Ui() {
    }

    /** The backend stand-in, started once per JVM. */
    public static BackendServer backend() {
        return BackendServer.start();
    }

    /** Signs in on LoginActivity's Existing tab and returns the screen that the login starts. */
    public static Intent signIn(String user, String password) throws Exception {
        backend();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = Waits.nextScreen(login);
        ShadowToast.reset(); // the "Welcome" toast: a test's own step shows the next one
        return next;
    }

    /** The seeded admin signed in, the institute picked and the dashboard loaded (preferences as the app writes them). */
    public static MainActivity staff() throws Exception {
        return dashboard(signIn(STAFF, STAFF_PASSWORD));
    }

    /** MainActivity picks the institute and restarts itself, then loads the dashboard tiles. */
    public static MainActivity dashboard(Intent toMain) throws Exception {
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Waits.nextScreen(first)).setup().get();
        Waits.until("the dashboard", () -> {
            RecyclerView tiles = main.findViewById(R.id.rv_dash);
            return tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0;
        });
        return main;
    }

    /** The seeded member signed in: the Intent of MemDash, with memNDetails written. */
    public static Intent member() throws Exception {
        return signIn(MEMBER, MEMBER_PASSWORD);
    }

    /**
     * Starts Material's SnackbarManager afresh (one per JVM): a snackbar left current, by an earlier test or by an
     * earlier screen of this one, would hold the next one in its queue.
     */
    public static void freshSnackbars() {
        try {
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** The text of the latest toast, the app's CustomToast or a plain one; null if none was shown. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView custom = view == null ? null : view.findViewById(R.id.text);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast and returns its text. */
    public static String waitToast() throws InterruptedException {
        Waits.until("a toast", () -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lays a view out on a phone-sized screen, so that a RecyclerView binds its rows. */
    public static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1920));
        return view;
    }

    /** Lays the list out two rows high (as row {@code sample} is), scrolled to this row, so rows are recycled as on a phone. */
    public static View shown(RecyclerView list, int sample, int position) {
        int height = 2 * row(list, sample).getHeight();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The bound row view at this adapter position. */
    public static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Waits until the list has at least this many rows. */
    public static void waitRows(RecyclerView list, int rows) throws InterruptedException {
        Waits.until(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
    }

    /** The bound row of the list whose text view shows this text (waits for it). */
    public static View row(RecyclerView list, int textId, String text) throws InterruptedException {
        View[] found = new View[1];
        Waits.until("a row showing " + text, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                View row = row(list, i);
                if (row != null && row.findViewById(textId) != null && text.equals(text(row, textId))) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks this day (month 1 to 12) in the date picker that is shown and presses OK. */
    public static void pickDate(int year, int month, int day) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the Snackbar shown in the activity and returns its text. */
    public static String snackbar(Activity a) throws InterruptedException {
        String[] text = new String[1];
        Waits.until("a snackbar", () -> (text[0] = snackbarText(a.getWindow().getDecorView())) != null);
        return text[0];
    }

    private static String snackbarText(View v) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = snackbarText(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
