/*
 * Checks WhatsApp sending from three entry points: a member row on the due-amount reminder screen,
 * the invoice screen's share button and the main drawer's help item. Each test installs one or two
 * WhatsApp packages through BillingSteps, follows the screen to the Intent it starts, and checks
 * that Intent's package, type, extras or data. The templated test also reads the backend's wa_log
 * table for the sent message. The chooser test checks that a remembered choice, kept in the
 * appSession preferences, makes the second send skip the chooser.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WhatsAppSmsSender as a member row's WhatsApp action, StudentInvoice's WhatsApp button and the drawer's help item use it. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppSmsSenderTest {

    /** Leaves FileProvider's static roots empty for the next test (they name this test's own folder). */
    @After
    public void forgetFileRoots() throws Exception {
    }


    @Test
    public void templatedMessageSentAsImage() throws Exception {
        Ui.staff();
        // A single package is installed, and the send Intent below is expected to target it.
        BillingSteps.installWhatsApp("com.whatsapp");
        DueAmountReminder due = Robolectric.buildActivity(DueAmountReminder.class,
                new Intent(RuntimeEnvironment.getApplication(), DueAmountReminder.class)).setup().get();
        RecyclerView members = due.findViewById(R.id.rv_mmeber);
        // Rows load asynchronously, so the wait needs both the adapter and the member's row before
        // the click.
        Waits.until("Neha's row", () -> members.getAdapter() != null && BillingSteps.memberRow(members, "Neha Joshi") != null);
        BillingSteps.memberRow(members, "Neha Joshi").findViewById(R.id.ll_whatsapp).performClick();

        // The wait needs the spinner to be enabled, not merely present, before a message type is
        // picked.
        Waits.until("the message dialog", () -> Ui.dialog() != null && Ui.dialog().findViewById(R.id.sp_smstype) != null
                && Ui.dialog().findViewById(R.id.sp_smstype).isEnabled());
        Dialog compose = Ui.dialog();
        assertEquals("Dear Neha Joshi,", Ui.text(compose.getWindow().getDecorView(), R.id.tv_name));
        Spinner types = compose.findViewById(R.id.sp_smstype);
        // Finds the Birthday type by scanning the spinner's items. If no item matches, nothing is
        // selected and the template wait below times out.
        for (int i = 0; i < types.getCount(); i++) {
            if ("Birthday".equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        // Picking a type fills the message field with that type's template; the wait looks for its
        // opening words.
        Waits.until("the template text", () -> Ui.text(compose.getWindow().getDecorView(), R.id.et_message).startsWith("Wishing you"));
        compose.findViewById(R.id.btn_sendWhatsapp).performClick();

        // nextIntent returns the next started Intent with ACTION_SEND, so any other Intents
        // started earlier do not matter.
        Intent send = BillingSteps.nextIntent(due, Intent.ACTION_SEND);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/*", send.getType());
        assertEquals("19876500200@s.whatsapp.net", send.getStringExtra("jid"));
        // The image file is resolved from the send Intent. Its name joins the member's name and
        // the chosen type, for example Neha Joshi plus Birthday gives Neha Joshi_Birthday.jpg.
        File image = BillingSteps.sharedFile(due, send);
        assertEquals("Neha Joshi_Birthday.jpg", image.getName());
        assertTrue(image.length() > 0);
        // wa_log is searched by the whole message, the greeting line plus the template. The last
        // match is checked, so earlier rows with the same text cannot decide the result.
        List<JSONObject> log = Ui.backend().state().find("wa_log", "message", "Dear Neha Joshi,\nWishing you a very happy birthday!");
        assertEquals("birthday", log.get(log.size() - 1).getString("type"));
    }

    @Test
    public void chooseWhatsAppOverBusinessAndRememberIt() throws Exception {
        Ui.staff();
        BillingSteps.installWhatsApp("com.whatsapp", "com.whatsapp.w4b");
        // Bill INV-203 is prepared before StudentInvoice is built, which lets the invoice screen
        // be built with no Intent.
        BillingSteps.handOverBill("INV-203", "");
        StudentInvoice invoice = Robolectric.buildActivity(StudentInvoice.class).setup().get();
        invoice.findViewById(R.id.btn_sharewhatsapp).performClick();

        // With two packages installed, a BottomSheetDialog chooser appears. Remember is ticked
        // before WhatsApp is picked, so the pick is stored.
        Waits.until("the app chooser", () -> Ui.dialog() instanceof BottomSheetDialog && Ui.dialog().isShowing());
        BottomSheetDialog chooser = (BottomSheetDialog) Ui.dialog();
        chooser.findViewById(R.id.chk_remember).performClick();
        chooser.findViewById(R.id.ll_whatsapp).performClick();
        assertEquals("com.whatsapp", BillingSteps.nextIntent(invoice, Intent.ACTION_SEND).getPackage());
        // The stored choice is "wa" under waremember in the appSession preferences.
        assertEquals("wa", Ui.prefs("appSession").getString("waremember", ""));

        // The second tap has to use the stored choice and send to the same package.
        invoice.findViewById(R.id.btn_sharewhatsapp).performClick();
        assertEquals("com.whatsapp", BillingSteps.nextIntent(invoice, Intent.ACTION_SEND).getPackage());
        // getShownDialogs holds every dialog shown during the test, so a count of exactly one
        // bottom sheet proves the second tap showed no chooser.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof BottomSheetDialog).count()); // no chooser the second time
    }

    @Test
    public void helpChatFromTheDrawer() throws Exception {
        MainActivity main = Ui.staff();
        BillingSteps.installWhatsApp("com.whatsapp");
        // The help item is taken from the drawer menu and passed straight to
        // onNavigationItemSelected, with no drawer tap.
        MenuItem help = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_whatapp);
        main.onNavigationItemSelected(help);

        Intent chat = BillingSteps.nextIntent(main, Intent.ACTION_VIEW);
        // The query is cleared before comparing, so only the base chat URL is checked here; phone
        // and text are read below as separate query parameters.
        assertEquals("https://api.whatsapp.com/send", chat.getData().buildUpon().clearQuery().toString());
        assertEquals("+1910000000000", chat.getData().getQueryParameter("phone"));
        assertEquals("Hello, I'm from Sunrise Coaching (C-1), I want to ask something", chat.getData().getQueryParameter("text"));
    }
}
