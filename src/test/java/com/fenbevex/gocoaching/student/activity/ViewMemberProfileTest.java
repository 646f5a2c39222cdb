/*
 * Drives the member profile screen under Robolectric, reaching it as staff do: a tap on a member
 * list row's profile area, then a wait until the bills list is either filled or hidden. The tests
 * check the header, plan and bill rows, then the document actions: viewing a document in a dialog,
 * printing it to a one-page PDF that is shared, and downloading its image into the member's folder
 * under the app's external files directory. Backend state is seeded before the screen opens, and
 * an outage on the upload covers the failed download.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import backend.Outage;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers ShadowPdfDocument for every test of the class; the print test writes its PDF through
 * it and reads the file back with PdfReader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class ViewMemberProfileTest {

    /** ViewMemberProfile as a list row's profile area opens it (extra memberDataProfile). */
    static ViewMemberProfile openFromList(String name) throws Exception {
        // Signs in as staff first, so the member list and the profile it opens run under a staff
        // session.
        Ui.staff();
        StudentManagment list = StudentManagmentTest.open("total");
        StudentManagmentTest.rowOf(list, name).findViewById(R.id.ll_viewprofile).performClick();
        // The click only records the started Intent; the profile is then built from that same
        // Intent, so it gets exactly the extras the row put.
        Intent profile = Waits.nextScreen(list);
        assertEquals(ViewMemberProfile.class.getName(), profile.getComponent().getClassName());
        ViewMemberProfile p = Robolectric.buildActivity(ViewMemberProfile.class, profile).setup().get();
        RecyclerView bills = p.findViewById(R.id.rv_invoice);
        // Returns only once the bills list has an adapter or has been hidden, so callers never
        // read a list that is still loading.
        Waits.until("the bills", () -> bills.getAdapter() != null || bills.getVisibility() == View.GONE);
        return p;
    }

    @Test
    public void profilePlansAndBills() throws Exception {
        ViewMemberProfile p = openFromList("Sanjay Rao");
        View root = p.getWindow().getDecorView();
        assertEquals("S104", Ui.text(root, R.id.tv_mid));
        assertEquals("Sanjay Rao", Ui.text(root, R.id.tw_uName));
        assertEquals("Physics", Ui.text(root, R.id.tw_uCourse));
        RecyclerView plans = p.findViewById(R.id.rv_myplan);
        // These counts and values come from the seeded backend rows for this member: two plans and
        // two bills. Changing that seed changes every number checked here.
        assertEquals(2, plans.getAdapter().getItemCount());
        View plan = Ui.row(plans, 0);
        assertEquals("1500", Ui.text(plan, R.id.tv_finalAmt));
        assertEquals("500", Ui.text(plan, R.id.tv_dueAmt));
        RecyclerView bills = p.findViewById(R.id.rv_invoice);
        assertEquals(2, bills.getAdapter().getItemCount());
        assertEquals("INV-103", Ui.text(Ui.row(bills, 0), R.id.tv_invno));
    }

    @Test
    public void viewPrintAndDownloadDocuments() throws Exception {
        // Document 1 of Sanjay Rao as EditStudentBasic uploads it: stored as <row id>-id1.jpg, flag id1 = "1".
        File picture = new File(StudentSteps.picture("sanjay-doc1", Color.RED).getPath());
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // The picture is stored Base64-encoded, and the same raw bytes are compared with the
        // downloaded file at the end, so the download must write the decoded bytes unchanged. The
        // id1 flag is set before the profile opens.
        Ui.backend().state().saveUploadAs("104-id1.jpg", Base64.getEncoder().encodeToString(bytes));
        Ui.backend().state().update("members", "104", new JSONObject().put("id1", "1"));
        ViewMemberProfile p = openFromList("Sanjay Rao");
        // rl1 is expected to be visible once the member's id1 flag is "1".
        assertEquals(View.VISIBLE, p.findViewById(R.id.rl1).getVisibility());

        p.findViewById(R.id.iv_doc1).performClick();
        assertEquals("Documnet 1", Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.mName));
        // The dialog is dismissed so that later dialog lookups do not find it.
        Ui.dialog().dismiss();

        // A layout pass before the print click gives the views real sizes, which views that were
        // never laid out do not have.
        Ui.layout(p.getWindow().getDecorView());
        // The toast is reset before each action, so the check reads the toast that this click
        // showed.
        ShadowToast.reset();
        p.findViewById(R.id.iv_printdoc1).performClick();
        assertEquals("PDF Generated Successfully", Ui.toast());
        Intent share = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // Both outputs land in a folder named after the member and the student id: the PDF under
        // PDF/ and the image under Image/, keeping its upload name.
        File dir = new File(p.getExternalFilesDir(""), "TutorDesk/Member Documents/Sanjay Rao(SId-S104)");
        assertEquals(1, new PdfReader(new File(dir, "PDF/Doc1.pdf").getPath()).getNumberOfPages());

        ShadowToast.reset();
        p.findViewById(R.id.iv_download_doc_one).performClick();
        // The download runs asynchronously, so waitToast blocks until the toast appears; the toast
        // text carries the full saved path.
        String toast = Ui.waitToast();
        File saved = new File(dir, "Image/104-id1.jpg");
        assertEquals("Downloaded at: " + saved.getPath(), toast);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        // Only the flag is set here; the toast is awaited inside Outage.during, so the failure is
        // observed while the outage on 104-id1.jpg still holds.
        Ui.backend().state().update("members", "104", new JSONObject().put("id1", "1"));
        ViewMemberProfile p = openFromList("Sanjay Rao");
        ShadowToast.reset();
        Outage.during("104-id1.jpg", () -> {
            p.findViewById(R.id.iv_download_doc_one).performClick();
            assertEquals("Download failed", Ui.waitToast());
        });
    }
}
