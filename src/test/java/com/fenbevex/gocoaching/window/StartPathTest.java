/*
 * Robolectric tests of the start path, run against a backend started once before the class. Each
 * test builds the launcher intro, splash, login, dashboard or member dashboard and acts on it. It
 * then checks the next started screen, its extras, dialogs, toasts and the shared preferences.
 * `signIn` fills the Existing login form and returns the next started intent without building it,
 * and `tileCount` lays out the dashboard tiles to read a count by title. `total` sums a table's
 * amounts for coaching 1, and `screenshot` renders an activity into a PNG file.
 */
package com.fenbevex.gocoaching.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashboard.adapter.DashboardAdapter;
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
import backend.State;

/** The start path as users take it: launcher (intro, splash), login (existing and new account), dashboard, exit, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Runs once before any test in this class, so the backend is started before any screen here is
     * built.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void staffStartsFromTheLauncherAndSeesTheDashboard() throws Exception {
        appSlider intro = Robolectric.buildActivity(appSlider.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        Button next = intro.findViewById(R.id.btn_next);
        // Three clicks of Next move the pager to pages 1, 2 and 3 in turn, and the assertion
        // checks each step.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the Next button shows the start string, and one more click leaves the
        // intro.
        assertEquals(intro.getString(R.string.start), next.getText().toString());
        next.performClick();
        Intent toSplash = Waits.nextScreen(intro);
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        // The default of true means a missing IsFirstTimeLaunch key fails this check too.
        assertFalse(prefs("Slider").getBoolean("IsFirstTimeLaunch", true));

        // Built with the intent the intro started, so the splash receives exactly what the intro
        // sent.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        Intent toLogin = Waits.nextScreen(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        MainActivity main = Ui.dashboard(signIn(toLogin, "9876500001", "admin123"));
        // The session stores user id 1, and the selected-institute preferences hold its name.
        assertEquals("1", prefs("appSession").getString("uid", ""));
        assertEquals("Sunrise Coaching", prefs("selectedGym").getString("gymName", ""));
        // The institute's members, payments and expenses as the stand-in holds them now.
        State state = BackendServer.start().state();
        // Each tile's text is compared with `DashboardAdapter.formatCount` applied to the backend
        // figure, so the check follows the adapter's number format.
        assertEquals(DashboardAdapter.formatCount(state.find("members", "coaching_id", "1").size()),
                tileCount(main, "Total Joining"));
        assertEquals(DashboardAdapter.formatCount(total(state, "payments")), tileCount(main, "Total Collection"));
        assertEquals(DashboardAdapter.formatCount(total(state, "expenses")), tileCount(main, "Total Expense"));
        // Writes the laid-out dashboard to target/dashboard.png.
        screenshot(main, "dashboard.png");
    }

    @Test
    public void introSignInAndSkipThenLaterLaunchesGoStraightOn() throws Exception {
        appSlider intro = Robolectric.buildActivity(appSlider.class).setup().get();
        Button signInButton = intro.findViewById(R.id.active_user);
        // With no session the button reads "Active User Login" and leads to the login screen.
        assertEquals("Active User Login", signInButton.getText().toString());
        signInButton.performClick();
        assertEquals(LoginActivity.class.getName(), Waits.nextScreen(intro).getComponent().getClassName());

        // Skip goes to the splash and finishes the intro.
        intro.findViewById(R.id.btn_skip).performClick();
        assertEquals(SplashActivity.class.getName(), Waits.nextScreen(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A new intro, built after the skip, forwards to the splash at once and finishes itself.
        appSlider again = Robolectric.buildActivity(appSlider.class).setup().get();
        assertEquals(SplashActivity.class.getName(), Waits.nextScreen(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aSignedInUserIsSentHomeAndCanExit() throws Exception {
        // With the `Ui.staff` call made first, the intro's button reads "Home" and leads to
        // `MainActivity`.
        Ui.staff();
        appSlider intro = Robolectric.buildActivity(appSlider.class).setup().get();
        Button home = intro.findViewById(R.id.active_user);
        assertEquals("Home", home.getText().toString());
        home.performClick();
        assertEquals(MainActivity.class.getName(), Waits.nextScreen(intro).getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toMain = Waits.nextScreen(splash);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The splash tags its intent to the dashboard with act = "sp".
        assertEquals("sp", toMain.getStringExtra("act"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Back on the dashboard asks for confirmation, and the positive button starts
        // `ExitActivity`.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do You want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ExitActivity.class.getName(), Waits.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void offlineSplashOffersRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash shows its offline dialog during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // That dialog is the framework `android.app.AlertDialog`, not the AppCompat one used
        // elsewhere, so the cast uses that type.
        android.app.AlertDialog offline = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());

        // The positive button starts `SplashActivity` again and finishes the current one.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashActivity.class.getName(), Waits.nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void memberSignsInToTheirOwnDashboard() throws Exception {
        // A member's credentials lead to `MemDash` rather than `MainActivity`, and the member id
        // is stored in the memNDetails preferences.
        Intent toMemDash = signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "9876500002", "ravi123");
        assertEquals(MemDash.class.getName(), toMemDash.getComponent().getClassName());
        assertEquals("M001", prefs("memNDetails").getString("mem_id", ""));

        MemDash memDash = Robolectric.buildActivity(MemDash.class, toMemDash).setup().get();
        assertEquals("Welcome, Ravi Kumar", ((TextView) memDash.findViewById(R.id.tv_mem_name)).getText().toString());
        // Waits until the member's invoice list has an adapter with exactly one item.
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

        // The toast comes some time after the click, so the test waits until one exists before
        // reading it.
        Waits.until("the error", () -> ShadowToast.getLatestToast() != null);
        // The toast uses a custom view, so its text is read from the `R.id.text` view inside it.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Invalid username or password", text.getText().toString());
        // No screen was started, the login stays open, and the session uid is still empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", prefs("appSession").getString("uid", ""));
    }

    @Test
    public void aNewAccountIsRegisteredAndSignedIn() throws Exception {
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = null;
        // The register form belongs to `NewLoginFragment`; if no such fragment is attached, `form`
        // stays null and the first `findViewById` below throws.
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

        // Registering signs the new user in and goes straight to `MainActivity`.
        Intent next = Waits.nextScreen(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        JSONObject user = BackendServer.start().state().find("users", "phone_no", "9876511111").get(0);
        // The session uid equals the id the backend gave the new user row, which is found by its
        // phone number.
        assertEquals(user.getString("id"), prefs("appSession").getString("uid", ""));
        assertEquals("Meena Rao", prefs("appSession").getString("name", ""));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
        // Signs in with an email as the username instead of a phone number.
        MainActivity main = Ui.dashboard(signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class),
                "admin@sunrise.test", "admin123"));
        main.findViewById(R.id.toolbar_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming logout returns to `LoginActivity` and leaves uid and gymId empty in
        // preferences.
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
        // The activity named by the returned intent is not built here; the caller either builds it
        // or only checks its class.
        return Waits.nextScreen(login);
    }

    public static String tileCount(MainActivity main, String title) {
        RecyclerView tiles = main.findViewById(R.id.rv_dash);
        // Measured at 1080 by 4000 pixels so every tile gets laid out as a child, since
        // RecyclerView only creates child views for the area it lays out.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 4000);
        // Tiles are matched on the exact dash_text; with no match the method returns null, and the
        // caller's assertEquals then fails.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.dash_text)).getText().toString())) {
                return ((TextView) tile.findViewById(R.id.count)).getText().toString();
            }
        }
        return null;
    }

    static long total(State state, String table) {
        long sum = 0;
        for (JSONObject row : state.find(table, "coaching_id", "1")) {
            // Each amount is cast to long before it is added, so fractions are dropped per row:
            // amounts of 99.5 and 0.5 sum to 99, not 100. A row without a numeric amount adds 0.
            sum += (long) row.optDouble("amount", 0);
        }
        return sum;
    }

    static SharedPreferences prefs(String name) {
        return Ui.prefs(name);
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at the bitmap's size of 1080 by 1920 before it
        // is drawn into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes into the target directory relative to the working directory;
        // FileOutputStream throws if that directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so `compress` ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
