/*
 * Robolectric tests of the complaint detail screen VComplain, which is reached by tapping a row in
 * the MComplain list that the admin drawer opens. Each test either seeds its own complaint through
 * open() or uses one already in the backend, then works the reply box, send button, attach icon or
 * close menu. Results are checked on screen (thread rows, toasts, the next screen) and in the
 * backend's "complaints" and "complaint_thread" tables.
 */
package com.fenbevex.gocoaching.complaint.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.permissions.AdminSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VComplainTest {

    /** A complaint of the seeded admin, made by the test, opened from the list. */
    private static VComplain open(String text) throws Exception {
        // The row goes into the backend before the drawer opens so that the list's first load
        // already contains it. The row is later found by its text, so each test passes a text no
        // other complaint uses.
        Ui.backend().state().insert("complaints", new JSONObject().put("user_id", "1").put("name", "Asha Verma")
                .put("c_id", "CMP-T").put("complain", text).put("image", "").put("status", "pending"));
        MComplain list = AdminSteps.drawer(Ui.staff(), R.id.nav_complaint);
        // The tap goes to the row's ll_main view, which is the part that opens the detail screen,
        // not to the row root.
        Ui.row(list.findViewById(R.id.manage_rec_view), R.id.com_detali, text).findViewById(R.id.ll_main).performClick();
        return AdminSteps.open(list);
    }

    @Test
    public void theThreadIsShown() throws Exception {
        MComplain list = AdminSteps.drawer(Ui.staff(), R.id.nav_complaint);
        Ui.row(list.findViewById(R.id.manage_rec_view), R.id.com_detali, "Invoice PDF does not open")
                .findViewById(R.id.ll_main).performClick();
        VComplain screen = AdminSteps.open(list);
        // The title is "C - " followed by the complaint's c_id, here that of a complaint already
        // in the backend.
        assertEquals("C - CMP700", screen.getSupportActionBar().getTitle().toString());
        Ui.row(screen.findViewById(R.id.com_recycler_view), R.id.c_content, "Please update the app and try again");
    }

    @Test
    public void replyToComplaint() throws Exception {
        VComplain screen = open("Fees report totals wrong");
        // The backend assigns the id on insert, so it is read back by the complaint text; thread
        // rows point to the complaint through c_id equal to this id.
        String id = Ui.backend().state().find("complaints", "complain", "Fees report totals wrong").get(0).getString("id");
        Ui.type(screen, R.id.et_message, "It happens for March only");
        screen.findViewById(R.id.iv_send).performClick();
        RecyclerView thread = screen.findViewById(R.id.com_recycler_view);
        Ui.row(thread, R.id.c_content, "It happens for March only");
        // The reply's "from" is the name the complaint was seeded with.
        assertEquals("Asha Verma", Ui.backend().state().find("complaint_thread", "c_id", id).get(0).getString("from"));
    }

    @Test
    public void aTextReplyAfterAPictureReplySendsNoPicture() throws Exception {
        VComplain screen = open("Receipt logo blurred");
        // Picking a blue picture attaches it to the first reply only. The second, text-only send
        // must then store an empty "image", so the attachment does not carry over to the next
        // reply.
        AdminSteps.pickPicture(screen, screen.findViewById(R.id.iv_atach), android.graphics.Color.BLUE);
        Ui.type(screen, R.id.et_message, "See the picture");
        screen.findViewById(R.id.iv_send).performClick();
        RecyclerView thread = screen.findViewById(R.id.com_recycler_view);
        Ui.row(thread, R.id.c_content, "See the picture");
        Ui.type(screen, R.id.et_message, "Only text now");
        screen.findViewById(R.id.iv_send).performClick();
        Ui.row(thread, R.id.c_content, "Only text now");
        assertEquals("", Ui.backend().state().find("complaint_thread", "complain", "Only text now").get(0).getString("image"));
    }

    @Test
    public void closeComplaint() throws Exception {
        VComplain screen = open("Logo not shown");
        // Closing goes through the options menu and then the positive button of the confirmation
        // dialog.
        shadowOf(screen).clickMenuItem(R.id.menu_close_complaint);
        AdminSteps.confirm(DialogInterface.BUTTON_POSITIVE);
        // After a confirmed close the screen starts the complaint list again.
        assertEquals(MComplain.class.getName(), Waits.nextScreen(screen).getComponent().getClassName());
        assertEquals("Complaint closed. Thank you!", Ui.toast());
        assertEquals("closed", Ui.backend().state().find("complaints", "complain", "Logo not shown").get(0).getString("status"));
    }

    @Test
    public void anEmptyReplyIsRefused() throws Exception {
        VComplain screen = open("Empty reply check");
        // Sending with neither text nor a picture is refused with a toast before anything reaches
        // the backend.
        screen.findViewById(R.id.iv_send).performClick();
        assertEquals("Enter Message or attach image", Ui.toast());
    }
}
