/*
 * Tests the batch list screen reached from the dashboard drawer: the live and ended filters, batch
 * cards with their subject rows, ending, restoring and deleting a batch through confirmation
 * dialogs, and the QR code that a subject row leads to. Tests add their own batches to the backend
 * state through testBatch, then check changes by reading those rows back with find. The static
 * helpers open, card, testBatch and confirm are also called by AddBatchTest to reach its forms.
 */
package com.fenbevex.gocoaching.batch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.attendance.activity.Drawer;
import com.fenbevex.gocoaching.qrCode.activity.QRCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageBatchTest {

    static ManageBatch open() throws Exception {
        // The activity is built from the intent the drawer step started, so it sees the extras the
        // dashboard sets.
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_batchmgt);
        return Robolectric.buildActivity(ManageBatch.class, intent).setup().get();
    }

    /** The card of this batch, once the list shows it. */
    static View card(ManageBatch screen, String name) throws InterruptedException {
        // Matches on the batch-name view of the cards in rv_custcat.
        return Ui.row(screen.findViewById(R.id.rv_custcat), R.id.tv_bname, name);
    }

    /** A batch the test adds to the stand-in (its own row), with one subject. */
    static JSONObject testBatch(String name, String status) throws Exception {
        // status is stored as given; the tests use "1" for a live batch and "0" for an ended one,
        // the same values the end and restore actions are checked to write. The returned row
        // carries the id that later lookups use.
        JSONObject b = Ui.backend().state().insert("batches", new JSONObject().put("coaching_id", "1").put("batch_name", name)
                .put("course_id", "1").put("subcourse_id", "700").put("batch_fee", "900").put("demo_fees", "0")
                .put("demo_days", "0").put("status", status).put("start_date", "2026-06-01").put("stu_limit", "0")
                .put("stu_number", "0").put("batch_timing", "09:00 AM").put("demo_refund", "0"));
        // Every test batch gets one subject, Trigonometry, linked through batch_id.
        Ui.backend().state().insert("subjects", new JSONObject().put("batch_id", b.getString("id"))
                .put("subj_name", "Trigonometry").put("subj_duration", "1 Month").put("subj_fee", "300"));
        return b;
    }

    public static void confirm() {
        // The dialog may be either the AndroidX or the platform AlertDialog, and the positive
        // button is fetched from whichever it is; any other dialog type fails the cast.
        android.app.Dialog d = Ui.dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    static String status(JSONObject batch) throws Exception {
        // Throws once the batch row is gone, since get(0) needs a match.
        return Ui.backend().state().find("batches", "id", batch.getString("id")).get(0).getString("status");
    }

    @Test
    public void batchesShowWithoutStoredPermissions() throws Exception {
        Intent intent = Drawer.open(Ui.staff(), R.id.nav_batchmgt);
        // The permission entry is removed after the drawer step but before the screen is built, so
        // ManageBatch starts without it; the cards must still load, with the edit icon hidden.
        Ui.prefs("appSession").edit().remove("permission").commit();
        ManageBatch screen = Robolectric.buildActivity(ManageBatch.class, intent).setup().get();
        View maths = card(screen, "Maths Morning");
        assertEquals(View.GONE, maths.findViewById(R.id.iv_edit).getVisibility());
        assertEquals("Algebra(3 Months)", Ui.text(Ui.row(maths.findViewById(R.id.rv_subject), 0), R.id.tv_subject));
    }

    @Test
    public void liveAndEndedBatches() throws Exception {
        // An ended batch, so it should appear only under the ended filter.
        testBatch("Old Chemistry", "0");
        ManageBatch screen = open();
        View maths = card(screen, "Maths Morning");
        assertEquals("Mathematics", Ui.text(maths, R.id.tv_cname));
        assertEquals("Jan 05, 2026", Ui.text(maths, R.id.tv_stdate));
        assertEquals("1500", Ui.text(maths, R.id.tv_batch_fee));
        RecyclerView subjects = maths.findViewById(R.id.rv_subject);
        assertEquals("Algebra(3 Months)", Ui.text(Ui.row(subjects, 0), R.id.tv_subject));

        // The ended filter must list the ended test batch and none of the live ones.
        screen.findViewById(R.id.rb_end).performClick();
        card(screen, "Old Chemistry");
        RecyclerView list = screen.findViewById(R.id.rv_custcat);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertTrue(!Ui.text(Ui.row(list, i), R.id.tv_bname).equals("Maths Morning"));
        }
    }

    @Test
    public void quickFilterSwitchesShowOnlyTheLastList() throws Exception {
        testBatch("Old Biology", "0");
        ManageBatch screen = open();
        // Ended, live and ended again, each tapped before the previous list came back.
        screen.findViewById(R.id.rb_end).performClick();
        screen.findViewById(R.id.rb_live).performClick();
        screen.findViewById(R.id.rb_end).performClick();
        card(screen, "Old Biology");
        int[] ticks = {0};
        // True only on the 51st check, which leaves time for answers to the earlier taps to arrive
        // before the list is read.
        Waits.until("every answer", () -> ++ticks[0] > 50);
        RecyclerView list = screen.findViewById(R.id.rv_custcat);
        int biology = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String name = Ui.text(Ui.row(list, i), R.id.tv_bname);
            assertTrue(!name.equals("Maths Morning"));
            biology += name.equals("Old Biology") ? 1 : 0;
        }
        // Exactly one row: a stale answer appended to the list, or shown in place of the last one,
        // would change this count or bring back a live batch.
        assertEquals(1, biology);
    }

    @Test
    public void endRestoreAndDeleteABatch() throws Exception {
        JSONObject batch = testBatch("Weekend Revision", "1");
        ManageBatch screen = open();
        // The steps must run in this order, because each card is found only under the filter for
        // the batch's current status: live to end it, ended to restore it, live again to delete
        // it.
        card(screen, "Weekend Revision").findViewById(R.id.iv_stop_batch).performClick();
        confirm();
        Waits.until("the end", () -> "Batch ended successfully".equals(Ui.toast()));
        assertEquals("0", status(batch));

        screen.findViewById(R.id.rb_end).performClick();
        card(screen, "Weekend Revision").findViewById(R.id.iv_restore).performClick();
        confirm();
        Waits.until("the restore", () -> "Batch restored successfully".equals(Ui.toast()));
        assertEquals("1", status(batch));

        screen.findViewById(R.id.rb_live).performClick();
        card(screen, "Weekend Revision").findViewById(R.id.iv_delete).performClick();
        confirm();
        Waits.until("the deletion", () -> "Batch deleted successfully".equals(Ui.toast()));
        // Deletion removes the row entirely rather than changing its status.
        assertTrue(Ui.backend().state().find("batches", "id", batch.getString("id")).isEmpty());
    }

    @Test
    public void subjectQrCode() throws Exception {
        ManageBatch screen = open();
        RecyclerView subjects = card(screen, "Maths Morning").findViewById(R.id.rv_subject);
        // The card's second subject row opens the QR screen.
        Ui.row(subjects, 1).findViewById(R.id.rl_main).performClick();
        Intent intent = Waits.nextScreen(screen);
        assertEquals(QRCodeActivity.class.getName(), intent.getComponent().getClassName());

        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        assertEquals("Subject: Geometry", Ui.text(qr.getWindow().getDecorView(), R.id.tv_qr_subject));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with the bitmap width as stride, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing binarizes the pixels and decodes the QR symbol; the text it carries must equal the
        // expected payload exactly.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("502~1", text);
    }
}
