package com.fenbevex.gocoaching.permissions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Test steps of the admin screens: the drawer, the options menu and confirm dialogs. */
public final class AdminSteps {
    private AdminSteps() {
    }

    /** Picks a drawer item on the dashboard and builds the screen it opens. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A drawer(MainActivity main, int item) throws Exception {
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        return open(main);
    }

    /** Builds the next screen that this one starts. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Activity from) throws Exception {
        Ui.freshSnackbars();
        Intent next = Waits.nextScreen(from);
        Class<A> type = (Class<A>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Clicks an options-menu item, then builds the screen it opens. */
    public static <A extends Activity> A menu(Activity a, int item) throws Exception {
        shadowOf(a).clickMenuItem(item);
        return open(a);
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the shown AlertDialog and returns its message. */
    public static String confirm(int button) {
        Dialog d = Ui.dialog();
        TextView message = d.findViewById(android.R.id.message);
        String text = message == null ? null : message.getText().toString();
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(button).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return text;
    }

    /** Logs out from the dashboard's toolbar, as the next user's sign-in needs. */
    public static void logout(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.toolbar_logout).performClick();
        confirm(android.content.DialogInterface.BUTTON_POSITIVE);
        Waits.nextScreen(main);
    }

    /** A coaching of the seeded master user with an expiry date (so that the coaching list shows it), made by a test. */
    public static JSONObject coaching(String name, String expiry) throws Exception {
        JSONObject row = new JSONObject();
        for (String f : new String[]{"status", "org_type", "youtube_id", "sub_pro_id", "logo", "address", "address2", "city",
                "state", "email", "phone", "website", "gst_no", "owner_contact", "auto_msg"}) {
            row.put(f, "");
        }
        return Ui.backend().state().insert("coachings", row.put("muid", "1").put("name", name).put("date", "2026-01-01 10:00:00")
                .put("expiry_date", expiry).put("org_type", "novice").put("address", "1 Test Road").put("city", "Pune")
                .put("state", "Maharashtra").put("phone", "9876570050").put("owner_contact", "9876570050")
                .put("country", "India").put("currency", "Rupees").put("auto_msg", "no").put("status", "1"));
    }

    /** Opens the edit/delete popup of a list row (its icon) and clicks one of its items. */
    public static void popup(View icon, int item) {
        icon.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
    }

    /** The bound row showing this slider name now, or null. */
    public static View rowNow(androidx.recyclerview.widget.RecyclerView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = Ui.row(list, i);
            if (row != null && row.findViewById(R.id.slider_name) != null && name.equals(Ui.text(row, R.id.slider_name))) {
                return row;
            }
        }
        return null;
    }

    /** Grants storage and camera as the user would, then answers the app's picture pick with a one-colour PNG file. */
    public static void pickPicture(Activity activity, View pickButton, int color) throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        pickButton.performClick();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        java.io.File f = new java.io.File(activity.getCacheDir(), "pick" + color + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
    }
}
