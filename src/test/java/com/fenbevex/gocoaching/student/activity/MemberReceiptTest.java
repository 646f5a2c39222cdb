/*
 * Checks the payment receipt screen, started with the extras a payment row passes. It must fill in
 * the institute and student lines, and its generate button must write a one-page PDF under the
 * app's external files and offer it through a send Intent.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * ShadowPdfDocument draws each page on a bitmap and writes a real file, which is what lets
 * PdfReader open the output below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class MemberReceiptTest {

    @Test
    public void showReceiptAndSharePdf() throws Exception {
        Ui.staff();
        // The Intent of a payment row's print icon (PaymentHistoryAdapter).
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MemberReceipt.class).putExtra("rInv", "INV-103")
                .putExtra("rName", "Sanjay Rao").putExtra("rId", "104").putExtra("rmemId", "S104")
                .putExtra("rDate", "2026-06-15").putExtra("rPay", "1000").putExtra("rPayMode", "Cash");
        MemberReceipt r = Robolectric.buildActivity(MemberReceipt.class, i).setup().get();
        View root = r.getWindow().getDecorView();
        // The institute's details arrive after setup, so the header text is awaited before the
        // other lines are read.
        Waits.until("the institute", () -> "Sunrise Coaching".equals(Ui.text(root, R.id.tw_companyName)));
        assertEquals("Invoice # INV-103", Ui.text(root, R.id.tv_InvNo));
        assertEquals("for Sanjay Rao #S104", Ui.text(root, R.id.tv_mNameId));
        assertEquals("Address: 21 Station Road", Ui.text(root, R.id.tw_companyAddress1));

        Ui.layout(root);
        // Toasts are cleared just before the click so the next check reads the toast the PDF step
        // raised.
        ShadowToast.reset();
        r.findViewById(R.id.btn_generate).performClick();
        assertEquals("PDF generated Successfully", Ui.toast());
        Intent share = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals("TUTORPORTAL", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The file name starts with the institute name kept in the selectedGym preferences, so the
        // expected path is built from the same value.
        String gym = Ui.prefs("selectedGym").getString("gymName", "");
        File pdf = new File(r.getExternalFilesDir(""), "Tutor Portal/Receipt/" + gym + "_Receipt_INV-103.pdf");
        assertTrue(pdf.getPath(), pdf.exists());
        // A count of one shows the receipt went out as a single finished page.
        assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
    }
}
