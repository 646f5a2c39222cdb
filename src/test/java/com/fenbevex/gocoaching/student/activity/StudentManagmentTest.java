/*
 * Exercises the student list screen through its type extra, its count tiles, paging, search, sort
 * and batch filter sheets, and the block, unblock, delete and batches actions on a row. Static
 * helpers start the screen, wait for its load to settle and read names from the activity's
 * memberList. Tests compare what the screen shows with rows queried from the backend state. Rows a
 * test inserts are removed again, either by the app's own delete or by the test.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.invoice.MemberData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class StudentManagmentTest {

    /** StudentManagment as a dashboard tile starts it: extra type (the staff member is signed in). */
    static StudentManagment open(String type) throws Exception {
        // The type extra chooses which list the screen opens on, such as total, block or birthday.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StudentManagment.class).putExtra("type", type);
        StudentManagment s = Robolectric.buildActivity(StudentManagment.class, i).setup().get();
        // Returning only after the first load settles lets callers read memberList at once.
        waitList(s);
        return s;
    }

    /** Waits until the list shows rows or its "not found" text. */
    static void waitList(StudentManagment s) throws InterruptedException {
        // Both progress views must be gone and one of the two outcomes visible, so the wait also
        // ends on an empty list.
        Waits.until("the student list", () -> s.memberProgress.getVisibility() == View.GONE
                && s.headerProgress.getVisibility() == View.GONE
                && (s.notFoundText.getVisibility() == View.VISIBLE || s.resultsLayout.getVisibility() == View.VISIBLE));
    }

    /** The names of the listed students, as their rows show them. */
    static List<String> names(StudentManagment s) {
        List<String> out = new ArrayList<>();
        // A hidden results layout means nothing is listed, so an empty list is returned.
        if (s.resultsLayout.getVisibility() != View.VISIBLE) {
            return out;
        }
        RecyclerView list = s.findViewById(R.id.rv_manageMember);
        for (MemberData m : s.memberList) {
            out.add(m.getGymName());
        }
        // Names come from memberList, so the first is checked against the first row's view to show
        // the list and the adapter agree.
        assertEquals(out.get(0), Ui.text(Ui.row(list, 0), R.id.u_name));
        return out;
    }

    static State state() {
        return Ui.backend().state();
    }

    static void clickYes() {
        // Toasts are cleared before confirming so waitToast reports the toast this confirmation
        // raises.
        ShadowToast.reset();
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row of this student, laid out, with its actions. */
    static View rowOf(StudentManagment s, String name) {
        RecyclerView list = s.findViewById(R.id.rv_manageMember);
        for (int i = 0; i < s.memberList.size(); i++) {
            if (name.equals(s.memberList.get(i).getGymName())) {
                // Scrolling to the index first lets Ui.row return a bound view for rows beyond the
                // first screenful.
                list.scrollToPosition(i);
                return Ui.row(list, i);
            }
        }
        // Failing here, rather than returning null, names the missing student in the test report.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void countTilesAndPickAList() throws Exception {
        Ui.staff();
        StudentManagment s = open("total");
        RecyclerView tiles = s.findViewById(R.id.rv_mHeader);
        // Nine tiles, the last of which, at index 8, is the block tile.
        assertEquals(9, tiles.getAdapter().getItemCount());
        // The expected block count comes from the backend: members of coaching 1 whose block field
        // is 1.
        long blocked = state().find("members", "coaching_id", "1").stream().filter(m -> "1".equals(m.optString("block"))).count();
        tiles.scrollToPosition(8);
        View blockTile = Ui.row(tiles, 8);
        assertEquals("Block Students", ((RadioButton) blockTile.findViewById(R.id.rb_headname)).getText().toString());
        assertEquals(String.valueOf(blocked), Ui.text(blockTile, R.id.tv_ct));

        blockTile.findViewById(R.id.rb_headname).performClick();
        waitList(s);
        assertTrue(names(s).contains("Meera Nair"));
        assertFalse(names(s).contains("Anita Das"));
        // Picking a tile saves its index in the appSession preferences, here 8.
        assertEquals("8", Ui.prefs("appSession").getString("position", ""));
    }

    @Test
    public void listStudentsOfEachType() throws Exception {
        Ui.staff();
        LocalDate today = LocalDate.now();
        // substring(4) drops the four-digit year from the ISO date and keeps -MM-DD, so 2010 plus
        // it is a date on today's month and day.
        String md = today.toString().substring(4);
        // Member 105 gets today as birthday and anniversary, 100 joins today and 104 expires in
        // two days, giving the date-based rows below a match.
        state().update("members", "105", new JSONObject().put("dob", "2010" + md).put("anniversary", "2020" + md));
        state().update("members", "100", new JSONObject().put("start_date", today.toString()));
        state().update("members", "104", new JSONObject().put("expiry_date", today.plusDays(2).toString()));
        // Each row names a type, one student it must list and one it must not. No student is
        // called nobody, so the total row's negative check cannot fail.
        String[][] expect = {
                // type, listed, not listed
                {"total", "Ravi Kumar", "nobody"},
                {"live", "Sanjay Rao", "Kiran Joshi"},
                {"demo", "Kiran Joshi", "Sanjay Rao"},
                {"today_joining", "Kiran Joshi", "Anita Das"},
                {"month_joining", "Kiran Joshi", "Ravi Kumar"},
                {"expired", "Neha Gupta", "Anita Das"},
                {"expired13", "Sanjay Rao", "Anita Das"},
                {"vip", "Arjun Mehta", "Anita Das"},
                {"block", "Meera Nair", "Anita Das"},
                {"birthday", "Anita Das", "Sanjay Rao"},
                {"anni", "Anita Das", "Sanjay Rao"},
                {"dueamount", "Sanjay Rao", "Anita Das"}};
        for (String[] e : expect) {
            // Each type opens a fresh screen, so every row is checked against that type's first
            // load.
            List<String> names = names(open(e[0]));
            assertTrue(e[0] + " lists " + e[1] + ": " + names, names.contains(e[1]));
            assertFalse(e[0] + " does not list " + e[2], names.contains(e[2]));
        }
        assertEquals("Birthdays", open("birthday").getSupportActionBar().getTitle());
    }

    @Test
    public void listStudentsPageByPage() throws Exception {
        Ui.staff();
        List<String> added = new ArrayList<>();
        try {
            // 21 extra students push the list past a first page of 20.
            for (int i = 1; i <= 21; i++) {
                added.add(state().insert("members", new JSONObject().put("coaching_id", "1").put("muid", "1")
                        .put("mem_id", "P" + i).put("member_name", "Paging Student " + i).put("type", "live")
                        .put("start_date", "2026-01-01").put("expiry_date", "")).optString("id"));
            }
            StudentManagment s = open("total");
            assertEquals(20, s.memberList.size());
            RecyclerView list = s.findViewById(R.id.rv_manageMember);
            // Scrolling to the last loaded row, index 19, and laying out the list asks for the
            // next page. More than 21 rows shows page 2 was appended.
            list.scrollToPosition(19);
            Ui.layout(list);
            Waits.until("page 2", () -> s.memberList.size() > 21);
            // An inserted student and a seeded one must both be in the combined list.
            assertTrue(names(s).contains("Paging Student 1"));
            assertTrue(names(s).contains("Ravi Kumar"));
        } finally {
            // Inserted members are removed even when an assertion fails.
            for (String id : added) {
                state().delete("members", id);
            }
        }
    }

    @Test
    public void searchByKeyword() throws Exception {
        Ui.staff();
        StudentManagment s = open("total");
        // The menu item shows the search field, and the lowercase keyword must narrow the list to
        // exactly one student.
        shadowOf(s).clickMenuItem(R.id.menu_searchmember);
        ((EditText) s.findViewById(R.id.etsearch)).setText("sanj");
        Waits.until("the search result", () -> s.memberList.size() == 1 && s.resultsLayout.getVisibility() == View.VISIBLE);
        assertEquals("Sanjay Rao", names(s).get(0));
    }

    @Test
    public void sortByName() throws Exception {
        Ui.staff();
        StudentManagment s = open("total");
        s.findViewById(R.id.llsort).performClick();
        Dialog sheet = Ui.dialog();
        // OK with no choice must raise a toast and leave the sheet open, which is why the same
        // sheet is used again.
        sheet.findViewById(R.id.button_ok).performClick();
        assertEquals("Please Select Sorting Type", Ui.toast());
        ((RadioButton) sheet.findViewById(R.id.rb_nameaz)).setChecked(true);
        sheet.findViewById(R.id.button_ok).performClick();
        waitList(s);
        List<String> names = names(s);
        List<String> sorted = new ArrayList<>(names);
        // The screen's order must equal a case-insensitive sort of the names it shows.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        assertEquals("Name Asc", Ui.text(s.getWindow().getDecorView(), R.id.tv_pname));
    }

    @Test
    public void filterByBatch() throws Exception {
        Ui.staff();
        StudentManagment s = open("total");
        s.findViewById(R.id.llfilter).performClick();
        Dialog sheet = Ui.dialog();
        // OK with no batch chosen is refused with a toast, and the sheet stays for the choice
        // below.
        sheet.findViewById(R.id.button_ok).performClick();
        assertEquals("Please select a Batch", Ui.toast());
        RecyclerView batches = sheet.findViewById(R.id.rv_plans);
        // Batch rows load after the sheet opens, so at least two are awaited before the matching
        // one is tapped.
        Ui.waitRows(batches, 2);
        for (int i = 0; i < batches.getAdapter().getItemCount(); i++) {
            View row = Ui.row(batches, i);
            if ("Physics Evening".equals(Ui.text(row, R.id.tv_planName))) {
                row.findViewById(R.id.llmain).performClick();
            }
        }
        sheet.findViewById(R.id.button_ok).performClick();
        waitList(s);
        assertEquals("Physics Evening", Ui.text(s.getWindow().getDecorView(), R.id.tv_pname));
        assertTrue(names(s).contains("Sanjay Rao"));
        assertFalse(names(s).contains("Anita Das"));
        // The first tile's expected count covers both ways a member belongs to batch 2: its own
        // batch_id, or any of its invoices with plan_id 2.
        long inBatch = state().find("members", "coaching_id", "1").stream()
                .filter(m -> "2".equals(m.optString("batch_id")) || state().find("invoices", "member_id", m.optString("id"))
                        .stream().anyMatch(i -> "2".equals(i.optString("plan_id")))).count();
        RecyclerView tiles = s.findViewById(R.id.rv_mHeader);
        assertEquals(String.valueOf(inBatch), Ui.text(Ui.row(tiles, 0), R.id.tv_ct));
        // Closing the filter must bring back students outside the batch.
        s.findViewById(R.id.iv_closefilter).performClick();
        waitList(s);
        assertTrue(names(s).contains("Anita Das"));
    }

    @Test
    public void blockAndUnblockAStudent() throws Exception {
        Ui.staff();
        StudentManagment s = open("total");
        // Blocking sets member 105's block field to 1, and the blocked list then offers unblock on
        // the same row.
        rowOf(s, "Anita Das").findViewById(R.id.ll_blockemember).performClick();
        clickYes();
        assertEquals("Member Blocked Successfully", Ui.waitToast());
        assertEquals("1", state().find("members", "id", "105").get(0).optString("block"));
        // The list settles after the block before a second screen is opened.
        waitList(s);

        StudentManagment blocked = open("block");
        rowOf(blocked, "Anita Das").findViewById(R.id.ll_unblockemember).performClick();
        clickYes();
        // The unblock is awaited in the backend because the update can land after the click
        // returns.
        Waits.until("unblocked", () -> "0".equals(state().find("members", "id", "105").get(0).optString("block")));
        assertEquals("Member Unblocked Successfully", Ui.waitToast());
    }

    @Test
    public void deleteAStudentAndChosenInvoices() throws Exception {
        Ui.staff();
        String id = state().insert("members", new JSONObject().put("coaching_id", "1").put("muid", "1").put("mem_id", "D1")
                .put("member_name", "Deleted Student").put("type", "live").put("expiry_date", "")).optString("id");
        // Three invoices give the sheet a choice: one is kept, and two go with the member.
        for (String no : new String[]{"INV-D1", "INV-D2", "INV-D3"}) {
            state().insert("invoices", new JSONObject().put("member_id", id).put("coaching_id", "1").put("invoice_no", no)
                    .put("entry_date", "2026-05-01").put("paid_amount", "100").put("program_name", "Maths Morning"));
        }
        StudentManagment s = open("total");
        rowOf(s, "Deleted Student").findViewById(R.id.ll_deletemember).performClick();
        clickYes();
        // Confirming a member who has invoices opens a sheet of them instead of deleting at once.
        Waits.until("the invoice sheet", () -> Ui.dialog() != null && Ui.dialog().findViewById(R.id.rv_allinvoice) != null);
        Dialog sheet = Ui.dialog();
        RecyclerView invoices = sheet.findViewById(R.id.rv_allinvoice);
        assertEquals(3, invoices.getAdapter().getItemCount());
        ((CheckBox) Ui.row(invoices, 0).findViewById(R.id.chk_inv)).performClick(); // keep INV-D1
        sheet.findViewById(R.id.btn_ok).performClick();
        // Waiting on INV-D3 marks the end of the deletes; the member and INV-D2 must be gone by
        // then too.
        Waits.until("the invoices deleted", () -> state().find("invoices", "invoice_no", "INV-D3").isEmpty());
        assertTrue(state().find("members", "id", id).isEmpty());
        assertTrue(state().find("invoices", "invoice_no", "INV-D2").isEmpty());
        assertEquals(1, state().find("invoices", "invoice_no", "INV-D1").size());
        // The app keeps INV-D1, so the test removes it itself.
        state().delete("invoices", state().find("invoices", "invoice_no", "INV-D1").get(0).optString("id"));
    }

    @Test
    public void deleteAStudentWithoutInvoices() throws Exception {
        Ui.staff();
        String id = state().insert("members", new JSONObject().put("coaching_id", "1").put("muid", "1").put("mem_id", "D2")
                .put("member_name", "Billless Student").put("type", "live").put("expiry_date", "")).optString("id");
        StudentManagment s = open("total");
        rowOf(s, "Billless Student").findViewById(R.id.ll_deletemember).performClick();
        // Without invoices, confirming deletes straight away with no invoice sheet.
        clickYes();
        assertEquals("Member Deleted Successfully.", Ui.waitToast());
        assertTrue(state().find("members", "id", id).isEmpty());
    }

    @Test
    public void showAStudentsBatches() throws Exception {
        Ui.staff();
        StudentManagment s = open("total");
        rowOf(s, "Sanjay Rao").findViewById(R.id.ll_all_batches).performClick();
        Dialog sheet = Ui.dialog();
        // The title joins the student's name and member id after a slash.
        assertEquals("Batches of Sanjay Rao/S104", Ui.text(sheet.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView batches = sheet.findViewById(R.id.rv_printMember);
        assertEquals(2, batches.getAdapter().getItemCount());
        assertEquals("INV-103", Ui.text(Ui.row(batches, 0), R.id.tv_invno));
    }
}
