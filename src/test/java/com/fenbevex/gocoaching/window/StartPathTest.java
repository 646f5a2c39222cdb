package com.fenbevex.gocoaching.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The start path as users take it: launcher, login (existing and new account), dashboard, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void staffStartsFromTheLauncherAndSeesTheDashboard() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toLogin = Waits.nextScreen(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        MainActivity main = Ui.dashboard(signIn(toLogin, "9876500001", "admin123"));
        assertEquals("1", prefs("appSession").getString("uid", ""));
        assertEquals("Sunrise Coaching", prefs("selectedGym").getString("gymName", ""));
        // Two members, 1000 + 1800 collected, 250 spent, as the stand-in holds them.
        assertEquals("2", tileCount(main, "Total Joining"));
        assertEquals("2.8k", tileCount(main, "Total Collection"));
        assertEquals("250", tileCount(main, "Total Expense"));
        screenshot(main, "dashboard.png");
    }

    @Test
    public void memberSignsInToTheirOwnDashboard() throws Exception {
        Intent toMemDash = signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "9876500002", "ravi123");
        assertEquals(MemDash.class.getName(), toMemDash.getComponent().getClassName());
        assertEquals("M001", prefs("memNDetails").getString("mem_id", ""));

        MemDash memDash = Robolectric.buildActivity(MemDash.class, toMemDash).setup().get();
        assertEquals("Welcome, Ravi Kumar", ((TextView) memDash.findViewById(R.id.tv_mem_name)).getText().toString());
        Waits.until("the member's invoices", () -> {
            RecyclerView invoices = memDash.findViewById(R.id.rv_printMember);
            return invoices.getAdapter() != null && invoices.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnTheLoginScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("9876500001");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();

        Waits.until("the error", () -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Invalid username or password", text.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", prefs("appSession").getString("uid", ""));
    }

    @Test
    public void aNewAccountIsRegisteredAndSignedIn() throws Exception {
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewLoginFragment) {
                form = f.getView();
            }
        }
        ((EditText) form.findViewById(R.id.et_name)).setText("Meena Rao");
        ((EditText) form.findViewById(R.id.et_mobile)).setText("9876511111");
        ((EditText) form.findViewById(R.id.et_email)).setText("meena@new.test");
        ((EditText) form.findViewById(R.id.et_password)).setText("meena123");
        ((EditText) form.findViewById(R.id.et_cnfpwd)).setText("meena123");
        form.findViewById(R.id.btn_register).performClick();

        Intent next = Waits.nextScreen(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        JSONObject user = BackendServer.start().state().find("users", "phone_no", "9876511111").get(0);
        assertEquals(user.getString("id"), prefs("appSession").getString("uid", ""));
        assertEquals("Meena Rao", prefs("appSession").getString("name", ""));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
        MainActivity main = Ui.dashboard(signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class),
                "admin@sunrise.test", "admin123"));
        main.findViewById(R.id.toolbar_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), Waits.nextScreen(main).getComponent().getClassName());
        assertEquals("", prefs("appSession").getString("uid", ""));
        assertEquals("", prefs("selectedGym").getString("gymId", ""));
    }

    /** Signs in on the Existing tab, reached from the launcher's intent, and returns the screen the login starts. */
    static Intent signIn(Intent toLogin, String user, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return Waits.nextScreen(login);
    }

    static String tileCount(MainActivity main, String title) {
        RecyclerView tiles = main.findViewById(R.id.rv_dash);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 4000);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.dash_text)).getText().toString())) {
                return ((TextView) tile.findViewById(R.id.count)).getText().toString();
            }
        }
        return null;
    }

    static SharedPreferences prefs(String name) {
        return Ui.prefs(name);
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
