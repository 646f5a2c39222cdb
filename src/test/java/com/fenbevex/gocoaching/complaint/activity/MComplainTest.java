/*
 * Robolectric tests for the complaints screen opened from the drawer. They cover seeded complaints
 * with their id and status, raising a complaint with text and a gallery picture or a screenshot, a
 * picture not carrying over from a dismissed dialog, and refusal of an empty complaint. The
 * gallery exchange is simulated: a PNG is registered under a content URI, and the pick result is
 * fed back to the activity. Results are checked through the backend's complaints rows, found by
 * their text with `complaint()`.
 */
package com.fenbevex.gocoaching.complaint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MComplainTest {

    /**
     * The first complaint row with exactly this text, or null when there is none.
     */
    private static JSONObject complaint(String text) {
        List<JSONObject> found = Ui.backend().state().find("complaints", "complain", text);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void ownComplaintsAreListed() throws Exception {
        MComplain screen = AdminSteps.drawer(Ui.staff(), R.id.nav_complaint);
        RecyclerView list = screen.findViewById(R.id.manage_rec_view);
        // Rows are located by their complaint text. The id and status below are checked with
        // contains, so the views may add text around them.
        View row = Ui.row(list, R.id.com_detali, "Invoice PDF does not open");
        assertTrue(Ui.text(row, R.id.com_id).contains("CMP700"));
        assertTrue(Ui.text(row, R.id.com_status).contains("Replied"));
        assertTrue(Ui.text(Ui.row(list, R.id.com_detali, "SMS credits not updated"), R.id.com_status).contains("Closed"));
    }

    @Test
    public void raiseComplaintWithTextAndAPicture() throws Exception {
        MComplain screen = AdminSteps.drawer(Ui.staff(), R.id.nav_complaint);
        screen.findViewById(R.id.new_cmplm).performClick();
        Dialog dialog = Ui.dialog();
        ((EditText) dialog.findViewById(R.id.ed_com_date)).setText("Attendance report is blank");
        // Starts the gallery pick for a result, which is answered below.
        dialog.findViewById(R.id.bttn_attach_image).performClick();
        // The gallery answers with a picture.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7001");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        // The Intent the app started for a result. Replying to it with RESULT_OK and the URI acts
        // as the gallery's answer.
        android.content.Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
        // A non-null preview shows the picture was read and decoded.
        assertTrue(((android.widget.ImageView) dialog.findViewById(R.id.c_preview_image)).getDrawable() != null);
        dialog.findViewById(R.id.submit).performClick();

        // A successful submit restarts the complaints screen.
        assertEquals(MComplain.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        JSONObject c = complaint("Attendance report is blank");
        // The toast carries the c_id that the backend assigned to the new row.
        assertEquals("Complaint registered: " + c.getString("c_id"), Ui.toast());
        assertEquals("1", c.getString("user_id"));
        assertEquals("pending", c.getString("status"));
        // A non-empty image field shows the picture was sent along with the text.
        assertFalse(c.getString("image").isEmpty());
    }

    @Test
    public void raiseComplaintWithAScreenshot() throws Exception {
        MComplain screen = AdminSteps.drawer(Ui.staff(), R.id.nav_complaint);
        screen.findViewById(R.id.new_cmplm).performClick();
        Dialog dialog = Ui.dialog();
        ((EditText) dialog.findViewById(R.id.ed_com_date)).setText("Dashboard tiles overlap");
        // Captures the screen behind the dialog and shows it in the preview.
        dialog.findViewById(R.id.bttn_screen_shot).performClick();
        android.widget.ImageView preview = dialog.findViewById(R.id.c_preview_image);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The screen behind the dialog, whole.
        assertEquals(screen.getWindow().getDecorView().getWidth(),
                ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        dialog.findViewById(R.id.submit).performClick();

        assertEquals(MComplain.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertFalse(complaint("Dashboard tiles overlap").getString("image").isEmpty());
    }

    @Test
    public void aNewComplaintDoesNotCarryAnEarlierDialogsPicture() throws Exception {
        MComplain screen = AdminSteps.drawer(Ui.staff(), R.id.nav_complaint);
        screen.findViewById(R.id.new_cmplm).performClick();
        Dialog first = Ui.dialog();
        // The same gallery exchange as above, done by a helper, in a dialog that is then dismissed
        // without submitting.
        AdminSteps.pickPicture(screen, first.findViewById(R.id.bttn_attach_image), android.graphics.Color.RED);
        first.dismiss();
        // A second dialog that gets only text. Its stored image must be empty.
        screen.findViewById(R.id.new_cmplm).performClick();
        Dialog second = Ui.dialog();
        ((EditText) second.findViewById(R.id.ed_com_date)).setText("Batch list loads slowly");
        second.findViewById(R.id.submit).performClick();

        Waits.nextScreen(screen);
        assertEquals("", complaint("Batch list loads slowly").getString("image"));
    }

    @Test
    public void anEmptyComplaintIsRefused() throws Exception {
        MComplain screen = AdminSteps.drawer(Ui.staff(), R.id.nav_complaint);
        screen.findViewById(R.id.new_cmplm).performClick();
        Dialog dialog = Ui.dialog();
        // Neither text nor picture is given.
        dialog.findViewById(R.id.submit).performClick();
        String[] text = new String[1];
        // The snackbar sits inside the dialog's view under Material's id and may appear later, so
        // the test polls until its text can be read.
        Waits.until("a snackbar", () -> {
            View v = dialog.findViewById(com.google.android.material.R.id.snackbar_text);
            text[0] = v == null ? null : ((android.widget.TextView) v).getText().toString();
            return text[0] != null;
        });
        // Compared with the app's string resource, not a literal.
        assertEquals(screen.getString(R.string.snk_writecomplain_or_attachimage), text[0]);
    }
}
