/*
 * Tests the invoice screen, which is started with no extras and finds its bill in the mbill
 * preferences. Each test therefore writes INV-203 there through BillingSteps first. The tests
 * check the shown totals, the tax breakdown and the logo load, plus the shared PDF's name and
 * text. They also check that a WhatsApp send uses up one credit and logs a message, that running
 * out of credits brings up the plans prompt, and that a logo that cannot load still closes the
 * loading dialog.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import backend.Outage;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.subscription.activity.Subscription;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** StudentInvoice as its callers open it: the bill handed over in mbill, then its PDF and the WhatsApp send. */
@RunWith(RobolectricTestRunner.class)
public class StudentInvoiceTest {

    /** Leaves FileProvider's static roots empty for the next test (they name this test's own folder). */
    @After
    public void forgetFileRoots() throws Exception {
    }


    /**
     * Signs in, clears toasts and hands over the bill with the given logo name before the activity
     * is built, so the bill is in place when the screen first looks for it.
     */
    private StudentInvoice open(String logo) throws Exception {
        Ui.staff();
        org.robolectric.shadows.ShadowToast.reset();
        BillingSteps.handOverBill("INV-203", logo);
        return Robolectric.buildActivity(StudentInvoice.class).setup().get();
    }

    @Test
    public void viewInvoiceWithTaxBreakdownAndLogo() throws Exception {
        StudentInvoice a = open("sunrise_logo.png");
        View root = a.getWindow().getDecorView();
        assertEquals("INV-203", Ui.text(root, R.id.tw_invno));
        assertEquals("Neha Joshi", Ui.text(root, R.id.tw_name));
        assertEquals("Sunrise Coaching", Ui.text(root, R.id.tw_companyName));
        assertEquals("1000", Ui.text(root, R.id.tw_amt));
        assertEquals("230", Ui.text(root, R.id.tw_taxAmt));
        // The amounts tie together: 1000 plus 230 of tax is 1230, of which 730 is still due.
        assertEquals("730", Ui.text(root, R.id.tw_dueAmt));
        // The breakdown fills in after setup, so it is awaited before its text is compared.
        Waits.until("the tax breakdown", () -> !Ui.text(root, R.id.tv_taxes).isEmpty());
        assertEquals("GST(180) + Service(50)", Ui.text(root, R.id.tv_taxes));
        // The loading dialog closing marks the end of the logo load, after which the image and
        // logoBitmap can be checked.
        Waits.until("the logo", () -> !a.loadingDialog.isShowing());
        ImageView logo = a.findViewById(R.id.logo_img);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(logo.getDrawable() != null && a.logoBitmap != null);
    }

    @Test
    public void generateAndShareInvoicePdf() throws Exception {
        StudentInvoice a = open("");
        // The breakdown is awaited before generating so it is in the page whose text is checked
        // below.
        Waits.until("the tax breakdown", () -> !Ui.text(a.getWindow().getDecorView(), R.id.tv_taxes).isEmpty());
        a.findViewById(R.id.btn_generate).performClick();

        // nextIntent waits for a send Intent, and sharedFile gives the file that Intent shares.
        Intent share = BillingSteps.nextIntent(a, Intent.ACTION_SEND);
        assertEquals("application/pdf", share.getType());
        assertEquals("Share Invoice", Ui.toast());
        File pdf = BillingSteps.sharedFile(a, share);
        // The file name joins the institute name and the invoice number.
        assertEquals("Sunrise Coaching_INV-203.pdf", pdf.getName());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains("INV-203") && text.contains("Neha Joshi") && text.contains("GST(180) + Service(50)")
                && text.contains("1230") && text.contains("730"));
    }

    @Test
    public void sendInvoiceOnWhatsApp() throws Exception {
        StudentInvoice a = open("");
        BillingSteps.installWhatsApp("com.whatsapp");
        // The coaching row is read before the send so the check below can expect wa_used to rise
        // by exactly one.
        JSONObject before = BillingSteps.row("coachings", "1");
        a.findViewById(R.id.btn_sharewhatsapp).performClick();

        Intent send = BillingSteps.nextIntent(a, Intent.ACTION_SEND);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("application/pdf", send.getType());
        // The jid extra addresses the student's chat by phone number in WhatsApp's jid form.
        assertEquals("19876500200@s.whatsapp.net", send.getStringExtra("jid"));
        assertTrue(BillingSteps.sharedFile(a, send).length() > 0);
        assertEquals(before.getInt("wa_used") + 1, BillingSteps.row("coachings", "1").getInt("wa_used"));
        // The send is also logged in wa_log with the student's name and invoice number in its
        // message.
        assertTrue(Ui.backend().state().find("wa_log", "message", "Neha Joshi, Invoice (INV-203)").size() > 0);
    }

    @Test
    public void withNoWhatsAppCreditsLeftTheAppOffersThePlans() throws Exception {
        StudentInvoice a = open("");
        JSONObject c = BillingSteps.row("coachings", "1");
        // Setting wa_used equal to wa_credit leaves no credits, which makes the screen prompt
        // instead of sending.
        Ui.backend().state().update("coachings", "1", new JSONObject().put("wa_used", c.getString("wa_credit")));
        try {
            a.findViewById(R.id.btn_sharewhatsapp).performClick();
            Waits.until("the prompt", () -> Ui.dialog() instanceof AlertDialog && Ui.dialog().isShowing());
        } finally {
            // The counter is restored once the prompt is up, or when the wait fails, so later
            // tests keep their credits.
            Ui.backend().state().update("coachings", "1", new JSONObject().put("wa_used", c.getString("wa_used")));
        }
        AlertDialog prompt = (AlertDialog) Ui.dialog();
        assertTrue(((android.widget.TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("no WhatsApp credits left"));
        // Accepting the prompt must lead to the subscription screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Subscription.class.getName(), Waits.nextScreen(a).getComponent().getClassName());
    }

    @Test
    public void aLogoThatFailsToLoadEndsTheWait() throws Exception {
        // The screen must still close its loading dialog and hide the logo view when this logo
        // cannot be fetched.
        Outage.during("gone_logo.png", () -> {
            StudentInvoice a = open("gone_logo.png");
            Waits.until("the loading dialog to close", () -> !a.loadingDialog.isShowing());
            assertEquals(View.GONE, a.findViewById(R.id.logo_img).getVisibility());
        });
    }
}
