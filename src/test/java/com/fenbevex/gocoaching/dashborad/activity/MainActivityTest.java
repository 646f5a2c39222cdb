/*
 * Tests for MainActivity, the staff home. Most tests sign in through Ui.staff() and drive the
 * dashboard tiles, drawer items, toolbar badges and dialogs. Others build MainActivity directly
 * from a sign-in intent or a plain intent after changing backend rows or the "selectedGym"
 * preferences. Any rows a test adds or changes in the shared backend state are undone in a finally
 * block. The helpers open() and storeAnswer() tap a tile and read the update check's answer.
 */
package com.fenbevex.gocoaching.dashborad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.about.AboutUs;
import com.fenbevex.gocoaching.coaching.activity.AddCoaching;
import com.fenbevex.gocoaching.collection.activity.CollectionReport;
import com.fenbevex.gocoaching.expenses.activity.ManageExpenses;
import com.fenbevex.gocoaching.sms.activity.SmsHistory;
import com.fenbevex.gocoaching.student.activity.DueAmountReminder;
import com.fenbevex.gocoaching.student.activity.StudentManagment;
import com.fenbevex.gocoaching.subscription.activity.Subscription;
import com.fenbevex.gocoaching.whatsapp.WhatsAppLog;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.fenbevex.gocoaching.window.StartPathTest;

import backend.State;
import firebase.ShadowFirebaseInstanceId;

/** The staff home: dashboard tiles, drawer permissions, licence, version, device, slider, offer, credits, theme. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Sign-in of a second staff account. Its institute's plan expiry is already past and its
     * permissions hide some drawer items; the suspension test toggles user "300".
     */
    static final String LOTUS_STAFF = "9876530001";
    static final String LOTUS_PASSWORD = "kiran123";

    @Test
    public void dashboardCountsAndTilesOpenTheirSections() throws Exception {
        MainActivity main = Ui.staff();
        // Signing in stores the selected institute's id in the "selectedGym" preferences.
        assertEquals("1", Ui.prefs("selectedGym").getString("gymId", ""));
        RecyclerView tiles = main.findViewById(R.id.rv_dash);
        // The dashboard has 19 tiles.
        assertEquals(19, tiles.getAdapter().getItemCount());

        assertEquals(StudentManagment.class.getName(), open(main, "Total Joining").getComponent().getClassName());
        Intent collection = open(main, "Total Collection");
        assertEquals(CollectionReport.class.getName(), collection.getComponent().getClassName());
        assertEquals("all", collection.getStringExtra("type"));
        assertEquals(ManageExpenses.class.getName(), open(main, "Total Expense").getComponent().getClassName());
        // A tile whose count is 0 opens nothing and says so.
        if ("0".equals(StartPathTest.tileCount(main, "Due Amount Reminder"))) {
            assertEquals(null, open(main, "Due Amount Reminder"));
            assertEquals("No Data Available", Ui.toast());
        } else {
            // With a non-zero count the tile opens the due-amount list.
            assertEquals(DueAmountReminder.class.getName(), open(main, "Due Amount Reminder").getComponent().getClassName());
        }
    }

    @Test
    public void anAccountWithoutAnInstituteIsOfferedToAddOne() throws Exception {
        State state = Ui.backend().state();
        // An admin with an empty coaching_id has no institute to show.
        JSONObject user = state.insert("users", new JSONObject().put("name", "Nisha Das").put("phone_no", "9876530077")
                .put("email", "nisha@new.test").put("password", "nisha123").put("account_type", "admin")
                .put("coaching_id", "").put("suspend", "0"));
        // muid can only be set to the account's own id after the insert has assigned that id.
        state.update("users", user.getString("id"), new JSONObject().put("muid", user.getString("id")));
        try {
            // Built from the sign-in intent instead of Ui.staff(), so this account's session is
            // the one used.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, Ui.signIn("9876530077", "nisha123")).setup().get();
            Waits.until("the no-institute panel", () -> main.findViewById(R.id.gym_not).getVisibility() == View.VISIBLE);
            main.findViewById(R.id.btn_addgym).performClick();
            assertEquals(AddCoaching.class.getName(), Waits.nextScreen(main).getComponent().getClassName());
        } finally {
            // The user is removed even if an assertion fails, so it does not remain in the backend
            // state.
            state.delete("users", user.getString("id"));
        }
    }

    @Test
    public void registersTheDeviceAndItsTokenAndShowsTheHomeSlider() throws Exception {
        MainActivity main = Ui.staff();
        State state = Ui.backend().state();
        Waits.until("the device row", () -> !state.find("devices", "user_id", "1").isEmpty());
        // The device row carries a version text starting with the app version and a token of
        // "fcm-" plus the shadowed instance id.
        assertTrue(state.find("devices", "user_id", "1").get(0).getString("version").startsWith("App Version : 1.0 Device : "));
        assertEquals("fcm-" + ShadowFirebaseInstanceId.id(), state.find("devices", "user_id", "1").get(0).getString("token"));

        com.daimajia.slider.library.SliderLayout slider = main.findViewById(R.id.top_slider);
        Waits.until("the slide", () -> slider.getCurrentSlider() != null);
        // The slide's image is taken from the backend's slider upload folder.
        assertTrue(slider.getCurrentSlider().getUrl().endsWith("/upload/slider/welcome.png"));
    }

    @Test
    public void permissionsHideDrawerItemsAndAnExpiredPlanShowsTheUpgradePrompt() throws Exception {
        MainActivity main = Ui.dashboard(Ui.signIn(LOTUS_STAFF, LOTUS_PASSWORD));
        assertEquals("Lotus Academy", Ui.prefs("selectedGym").getString("gymName", ""));
        // The stored expiry is already past, which is what makes add-member show the upgrade
        // prompt below.
        assertEquals("2025-12-31", Ui.prefs("selectedGym").getString("user_Sub_Expire", ""));
        android.view.Menu drawer = ((com.google.android.material.navigation.NavigationView)
                main.findViewById(R.id.navigation_view)).getMenu();
        assertFalse(drawer.findItem(R.id.nav_usermgt).isVisible());
        assertFalse(drawer.findItem(R.id.nav_taxmgt).isVisible());
        assertTrue(drawer.findItem(R.id.nav_crsemgt).isVisible());

        // With the plan expired, the add-member button shows a dialog instead of the add screen,
        // and its OK leads to Subscription.
        main.findViewById(R.id.toolbar_addmember).performClick();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        upgrade.findViewById(R.id.btn_ok).performClick();
        assertEquals(Subscription.class.getName(), Waits.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void anExpiredOnlinePlanIsCancelled() throws Exception {
        Ui.staff();
        // Taken from today's date, so the expiry is always in the past whenever the test runs.
        String yesterday = LocalDate.now().minusDays(1).toString();
        // What an earlier paid online plan left in the preferences (set by the test alone).
        Ui.prefs("selectedGym").edit().putString("user_Sub_ID", "monthly").putString("user_Sub_Ord_ID", "ORD-S3-300")
                .putString("user_Sub_P_Mode", "Online Payment").putString("user_Sub_Expire", yesterday).commit();
        State state = Ui.backend().state();
        try {
            // A fresh MainActivity started with a plain intent reads the preferences written above
            // and finds the online plan expired.
            Robolectric.buildActivity(MainActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
            // The cancellation reaches the backend asynchronously, so the test waits for the order
            // row.
            Waits.until("the cancelled order", () -> !state.find("subscriptions", "order_id", "ORD-S3-300").isEmpty());
            JSONObject order = state.find("subscriptions", "order_id", "ORD-S3-300").get(0);
            assertEquals("cancel", order.getString("status"));
            assertEquals("1", order.getString("coaching_id"));
            assertEquals(yesterday, order.getString("expiry_date"));
            // The status fetched again is not an active plan: the plan fields are cleared.
            Waits.until("the plan cleared", () -> Ui.prefs("selectedGym").getString("user_Sub_ID", "").isEmpty());
        } finally {
            // Every row with this order id is deleted.
            for (JSONObject o : state.find("subscriptions", "order_id", "ORD-S3-300")) {
                state.delete("subscriptions", o.getString("id"));
            }
        }
    }

    @Test
    public void aSuspendedAccountEndsOnExpireApp() throws Exception {
        State state = Ui.backend().state();
        // User "300" is suspended and set back to "0" in finally.
        state.update("users", "300", new JSONObject().put("suspend", "1"));
        try {
            Intent toMain = Ui.signIn(LOTUS_STAFF, LOTUS_PASSWORD);
            MainActivity first = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            // The first screen started after sign-in starts another MainActivity. That second one
            // finds the suspension, moves to ExpireApp and clears the session uid.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, Waits.nextScreen(first)).setup().get();
            assertEquals(ExpireApp.class.getName(), Waits.nextScreen(main).getComponent().getClassName());
            assertEquals("", Ui.prefs("appSession").getString("uid", ""));
        } finally {
            state.update("users", "300", new JSONObject().put("suspend", "0"));
        }
    }

    @Test
    public void versionCheckShowsTheUpdateBannerOrTheMaintenanceNotice() throws Exception {
        State state = Ui.backend().state();
        // A type "1" row announces version 2, above the app's 1.0. With mandatory "0" it shows the
        // banner with its change text.
        JSONObject release = state.insert("app", new JSONObject().put("type", "1").put("version", "2")
                .put("version_name", "2.0").put("content", "New fee reports").put("mandatory", "0"));
        try {
            MainActivity main = Ui.staff();
            Waits.until("the update banner", () -> main.findViewById(R.id.lupdateavailable).getVisibility() == View.VISIBLE);
            assertEquals("New fee reports", ((TextView) main.findViewById(R.id.tv_changes_text)).getText().toString());

            // The drawer's version item runs the store check, whose answer with this release is
            // that a new version is available.
            main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_vname));
            assertEquals(main.getString(R.string.new_version_available), storeAnswer());
        } finally {
            state.delete("app", release.getString("id"));
        }
        // A type "2" row is a maintenance notice, read when the app starts from the splash screen.
        JSONObject maintenance = state.insert("app", new JSONObject().put("type", "2").put("m_start", "2026-03-10 22:00")
                .put("m_end", "2026-03-11 2:00").put("m_content", "Server upgrade"));
        try {
            Activity splash = Robolectric.buildActivity(com.fenbevex.gocoaching.window.SplashActivity.class).setup().get();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, Waits.nextScreen(splash)).setup().get();
            Waits.until("the maintenance notice", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.m_content) != null);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("Server upgrade", ((TextView) notice.findViewById(R.id.m_content)).getText().toString());
            // The stored start time is shown as month name, day, year and 12-hour time.
            assertEquals("Mar 10, 2026 10:00 PM", ((TextView) notice.findViewById(R.id.m_s_date)).getText().toString());
            notice.findViewById(R.id.tv_finish).performClick();
            // The notice's finish button closes the home screen.
            assertTrue(main.isFinishing());
        } finally {
            state.delete("app", maintenance.getString("id"));
        }
    }

    @Test
    public void checkForUpdateReadsTheStorePage() throws Exception {
        MainActivity main = Ui.staff();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_vname));
        // With no newer release in the backend the answer is that the app is up to date.
        assertEquals(main.getString(R.string.your_app_is_uptodate), storeAnswer());
    }

    /** The title of the dialog that follows the "Checking For Updates" progress. */
    static String storeAnswer() throws Exception {
        // ProgressDialog is itself an AlertDialog, so the check also excludes it. Otherwise the
        // "Checking For Updates" progress would be taken as the answer.
        Waits.until("the store's answer", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    @Test
    public void couponOfferPopupShowsTheOffer() throws Exception {
        // An offer for "validity" (the popup's category), created here and removed at the end.
        State state = Ui.backend().state();
        // The coupon applies to "validity" and expires two days after today, so it counts as a
        // live offer on whatever day the test runs.
        JSONObject coupon = state.insert("coupons", new JSONObject().put("name", "Spring offer").put("code", "SPRING30")
                .put("type", "percentage").put("value", "30").put("upto", "500").put("apply", "validity")
                .put("expiry_date", LocalDate.now().plusDays(2).toString()).put("image", "spring.png"));
        try {
            MainActivity main = Ui.staff();
            // The gift icon becomes visible only after the offers have loaded.
            Waits.until("the gift icon", () -> main.findViewById(R.id.llgift).getVisibility() == View.VISIBLE);
            main.findViewById(R.id.llgift).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertEquals("SPRING30", ((TextView) popup.findViewById(R.id.ccode)).getText().toString());
            popup.findViewById(R.id.tv_subsNow).performClick();
            assertEquals(Subscription.class.getName(), Waits.nextScreen(main).getComponent().getClassName());
        } finally {
            state.delete("coupons", coupon.getString("id"));
        }
    }

    @Test
    public void smsAndWhatsAppCreditSheets() throws Exception {
        MainActivity main = Ui.staff();
        JSONObject coaching = Ui.backend().state().find("coachings", "id", "1").get(0);
        Waits.until("the SMS badge", () -> main.findViewById(R.id.toolbar_smsct).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.toolbar_smsct).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        // The SMS sheet shows the total credit and what is left: credit minus used.
        assertEquals(coaching.getString("sms_credit"), ((TextView) sms.findViewById(R.id.tv_creditmsg)).getText().toString());
        assertEquals(String.valueOf(coaching.getInt("sms_credit") - coaching.getInt("sms_used")),
                ((TextView) sms.findViewById(R.id.tv_leftmsg)).getText().toString());
        sms.findViewById(R.id.button_viewLog).performClick();
        assertEquals(SmsHistory.class.getName(), Waits.nextScreen(main).getComponent().getClassName());

        main.findViewById(R.id.toolbar_whatsappct).performClick();
        Dialog whatsapp = ShadowDialog.getLatestDialog();
        assertEquals(coaching.getString("wa_used"), ((TextView) whatsapp.findViewById(R.id.tv_w_usedmsg)).getText().toString());
        whatsapp.findViewById(R.id.button_viewLog).performClick();
        assertEquals(WhatsAppLog.class.getName(), Waits.nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void themeSelectionRestartsInTheChosenTheme() throws Exception {
        MainActivity main = Ui.staff();
        // The theme picked is the list's third row (index 2), and OK stores it in the preferences
        // as "2".
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_selecttheme));
        Dialog themes = ShadowDialog.getLatestDialog();
        RecyclerView list = themes.findViewById(R.id.theme_rv);
        Ui.row(list, 2).performClick();
        themes.findViewById(R.id.btn_ok).performClick();

        assertEquals("2", Ui.prefs("selectedGym").getString("sTheme", ""));
        // Applying a theme starts MainActivity again and finishes the current one.
        assertEquals(MainActivity.class.getName(), Waits.nextScreen(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutUsFromTheDrawer() throws Exception {
        MainActivity main = Ui.staff();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_aboutus));
        Intent toAbout = Waits.nextScreen(main);
        assertEquals(AboutUs.class.getName(), toAbout.getComponent().getClassName());
        // The about screen is built from the intent the drawer item started; it shows the app name
        // and version "1.0".
        AboutUs about = Robolectric.buildActivity(AboutUs.class, toAbout).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_about_appname)).getText().toString());
        assertEquals(about.getString(R.string.about_version, "1.0"), ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
    }

    /** Taps the tile with this title and returns the screen it starts. */
    static Intent open(MainActivity main, String title) throws Exception {
        // Scans the tiles for an exact title match. It throws an AssertionError if no tile has
        // that title.
        RecyclerView tiles = main.findViewById(R.id.rv_dash);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            // Ui.row can return null for a tile that is not laid out, so such tiles are skipped.
            View tile = Ui.row(tiles, i);
            if (tile != null && title.equals(Ui.text(tile, R.id.dash_text))) {
                // Toasts are reset before the tap, so any toast afterwards means the tile refused
                // to open.
                org.robolectric.shadows.ShadowToast.reset();
                tile.findViewById(R.id.cv_item).performClick();
                // Idling the main looper runs the work the click posted before the result is read.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                // It returns null when a toast was shown, and the started intent otherwise.
                return Ui.toast() != null ? null : Waits.nextScreen(main);
            }
        }
        throw new AssertionError("no tile " + title);
    }
}
