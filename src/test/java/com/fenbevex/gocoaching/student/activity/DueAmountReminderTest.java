/*
 * Robolectric tests of DueAmountReminder, the list of members with dues. Each test opens it the
 * way the dashboard tile or the due notification does, with an optional filter extra, and waits
 * for mainProgress to hide. Rows are found by member name through BillingSteps.memberRow, which
 * scrolls through the list so that rows are bound. Row actions that ask for confirmation are
 * accepted with yes(). Tests that add members or invoices to the shared backend state delete them
 * again.
 */
package com.fenbevex.gocoaching.student.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.invoice.MemberData;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** DueAmountReminder as the dashboard's due tiles (DashboardAdapter) and the due notification start it. */
@RunWith(RobolectricTestRunner.class)
public class DueAmountReminderTest {

    /**
     * Opens the list and returns it once loading has finished.
     */
    private static DueAmountReminder open(Intent intent) throws Exception {
        // Staff are signed in only when appSession has no uid, so a second open in the same test
        // keeps the current session.
        if (Ui.prefs("appSession").getString("uid", "").isEmpty()) {
            Ui.staff();
        }
        ShadowToast.reset();
        DueAmountReminder a = Robolectric.buildActivity(DueAmountReminder.class, intent).setup().get();
        // mainProgress turning GONE marks the first load as finished; before that the list can be
        // empty.
        Waits.until("the list", () -> a.mainProgress.getVisibility() == View.GONE);
        return a;
    }

    private static Intent tile() {
        return new Intent(RuntimeEnvironment.getApplication(), DueAmountReminder.class);
    }

    /**
     * Waits for the adapter and a bound row with this name, then looks the row up again so the
     * view returned is the one currently bound.
     */
    private static View row(DueAmountReminder a, String name) throws Exception {
        RecyclerView list = a.findViewById(R.id.rv_mmeber);
        Waits.until(name + "'s row", () -> list.getAdapter() != null && BillingSteps.memberRow(list, name) != null);
        return BillingSteps.memberRow(list, name);
    }

    /**
     * Accepts the current dialog, which must be an AlertDialog, by clicking its positive button.
     */
    private static void yes() {
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listMembersWithDues() throws Exception {
        DueAmountReminder a = open(tile());
        assertEquals("All Reminders", Ui.text(a.getWindow().getDecorView(), R.id.tv_pname));
        View neha = row(a, "Neha Joshi");
        // tv_mid shows the member's mem_id (M200), not the row id 200.
        assertEquals("M200", Ui.text(neha, R.id.tv_mid));

        // With filter "today" the header shows today's date as "MMM dd, yyyy" and the close-filter
        // icon appears.
        DueAmountReminder today = open(tile().putExtra("filter", "today"));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date()),
                Ui.text(today.getWindow().getDecorView(), R.id.tv_pname));
        assertEquals(View.VISIBLE, today.findViewById(R.id.iv_closefilter).getVisibility());
    }

    @Test
    public void listMembersWithDuesPageByPage() throws Exception {
        State state = Ui.backend().state();
        // 21 extra members and Neha Joshi make more than one page of 20, so a second page must
        // load.
        String[] added = new String[21];
        try {
            for (int i = 0; i < added.length; i++) {
                added[i] = state.insert("members", new JSONObject().put("mem_id", "D" + i).put("muid", "1").put("coaching_id", "1")
                        .put("member_name", "Paging Due " + i).put("due_date", "2026-03-10").put("due_amount", "50")).getString("id");
            }
            DueAmountReminder a = open(tile());
            assertEquals(20, a.members.size());
            RecyclerView list = a.findViewById(R.id.rv_mmeber);
            // Scrolling to position 19, the last row of page one, is what triggers loading the
            // next page.
            list.scrollToPosition(19);
            Ui.layout(list);
            // More than 21 entries with no null left means page 2 has arrived and is complete.
            Waits.until("page 2", () -> a.members.size() > 21 && !a.members.contains(null));
            assertNotNull(row(a, "Neha Joshi"));
            assertNotNull(row(a, "Paging Due 0"));
        } finally {
            // Ids stay null if an insert failed partway, and those are skipped.
            for (String id : added) {
                if (id != null) {
                    state.delete("members", id);
                }
            }
        }
    }

    @Test
    public void filterByDayThenClearTheFilter() throws Exception {
        DueAmountReminder a = open(tile());
        // The menu item with id menu_adduser opens the filter dialog here.
        shadowOf(a).clickMenuItem(R.id.menu_adduser);
        Dialog filter = Ui.dialog();
        filter.findViewById(R.id.tv_date).performClick();
        Ui.pickDate(2026, 3, 10);
        // The picked day is shown as yyyy-MM-dd in the dialog, while the list header uses "MMM dd,
        // yyyy".
        assertEquals("2026-03-10", ((TextView) filter.findViewById(R.id.tv_date)).getText().toString());
        filter.findViewById(R.id.btn_ok).performClick();

        Waits.until("the filtered list", () -> "Mar 10, 2026".equals(Ui.text(a.getWindow().getDecorView(), R.id.tv_pname)));
        assertNotNull(row(a, "Neha Joshi"));
        a.findViewById(R.id.iv_closefilter).performClick();
        // Clearing the filter brings back the "All Reminders" header and hides the close icon.
        Waits.until("all reminders", () -> "All Reminders".equals(Ui.text(a.getWindow().getDecorView(), R.id.tv_pname)));
        assertEquals(View.GONE, a.findViewById(R.id.iv_closefilter).getVisibility());
    }

    @Test
    public void filterByRangeRejectsTheSameDayTwice() throws Exception {
        DueAmountReminder a = open(tile());
        shadowOf(a).clickMenuItem(R.id.menu_adduser);
        Dialog filter = Ui.dialog();
        filter.findViewById(R.id.rb_daterange).performClick();
        filter.findViewById(R.id.tv_fromdate).performClick();
        Ui.pickDate(2026, 3, 1);
        filter.findViewById(R.id.tv_todate).performClick();
        Ui.pickDate(2026, 3, 1);
        filter.findViewById(R.id.btn_ok).performClick();
        // A range whose start equals its end is refused with a toast and the dialog stays open, so
        // the end date can be picked again.
        assertEquals("Start date and End date should not be same!!!", Ui.toast());

        filter.findViewById(R.id.tv_todate).performClick();
        Ui.pickDate(2026, 3, 31);
        filter.findViewById(R.id.btn_ok).performClick();
        Waits.until("the range", () -> "Mar 01, 2026 to Mar 31, 2026".equals(Ui.text(a.getWindow().getDecorView(), R.id.tv_pname)));
        assertNotNull(row(a, "Neha Joshi"));
    }

    @Test
    public void blockAndUnblockAMember() throws Exception {
        DueAmountReminder a = open(tile());
        View neha = row(a, "Neha Joshi");
        // The block action is visible only while the member is not blocked; confirming it sets
        // block to "1" in the backend.
        assertEquals(View.VISIBLE, neha.findViewById(R.id.ll_blockemember).getVisibility());
        neha.findViewById(R.id.ll_blockemember).performClick();
        yes();
        assertEquals("Member Blocked Successfully", Ui.waitToast());
        assertEquals("1", BillingSteps.row("members", "200").getString("block"));

        // Cleared so that the next waitToast returns the unblock message, not the block message.
        ShadowToast.reset();
        // The list refreshes after blocking, so the row is looked up again until it shows the
        // unblock action.
        Waits.until("the unblock action", () -> {
            View r = BillingSteps.memberRow(a.findViewById(R.id.rv_mmeber), "Neha Joshi");
            return r != null && r.findViewById(R.id.ll_unblockemember).getVisibility() == View.VISIBLE;
        });
        BillingSteps.memberRow(a.findViewById(R.id.rv_mmeber), "Neha Joshi").findViewById(R.id.ll_unblockemember).performClick();
        yes();
        assertEquals("Member Unblocked Successfully", Ui.waitToast());
        assertEquals("0", BillingSteps.row("members", "200").getString("block"));
    }

    @Test
    public void deleteAMemberWithTheChosenInvoices() throws Exception {
        State state = Ui.backend().state();
        // A throwaway member with three invoices of 100 each, so deleting it does not touch seed
        // data.
        JSONObject m = state.insert("members", new JSONObject().put("mem_id", "M299").put("muid", "1").put("coaching_id", "1")
                .put("member_name", "Temp Dues").put("cell_phone", "9876500299").put("due_date", "2026-03-10").put("due_amount", "300"));
        String[] bills = new String[3];
        for (int i = 0; i < 3; i++) {
            bills[i] = state.insert("invoices", new JSONObject().put("member_id", m.getString("id")).put("coaching_id", "1")
                    .put("invoice_no", "INV-29" + i).put("entry_date", "2026-03-0" + (i + 1)).put("paid_amount", "0")
                    .put("program_name", "Maths Morning").put("amount", "100").put("due_amount", "100")).getString("id");
        }
        DueAmountReminder a = open(tile());
        row(a, "Temp Dues").findViewById(R.id.ll_deletemember).performClick();
        yes();
        // Confirming the delete opens a bottom sheet listing the member's invoices; the delete
        // waits for the user to choose in it.
        Waits.until("the invoice sheet", () -> Ui.dialog() instanceof BottomSheetDialog && Ui.dialog().isShowing());
        RecyclerView invoices = Ui.dialog().findViewById(R.id.rv_allinvoice);
        Ui.waitRows(invoices, 3);
        ((CheckBox) Ui.row(invoices, 1).findViewById(R.id.chk_inv)).performClick(); // keep INV-291
        Ui.dialog().findViewById(R.id.btn_ok).performClick();

        // Only two invoices are deleted, yet the member row is removed anyway.
        assertTrue(Ui.waitToast().contains("2 Invoice(s) Deleted"));
        assertTrue(state.find("members", "id", m.getString("id")).isEmpty());
        assertTrue(state.find("invoices", "id", bills[0]).isEmpty());
        assertTrue(state.find("invoices", "id", bills[2]).isEmpty());
        assertEquals(1, state.find("invoices", "id", bills[1]).size());
        // The kept invoice is removed by hand so it does not stay in the shared state.
        state.delete("invoices", bills[1]);
    }

    @Test
    public void viewAMembersBatches() throws Exception {
        DueAmountReminder a = open(tile());
        row(a, "Neha Joshi").findViewById(R.id.ll_all_batches).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) Ui.dialog();
        assertEquals("Batches of Neha Joshi/M200", Ui.text(sheet.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView rows = sheet.findViewById(R.id.rv_printMember);
        // The batches sheet shows one row per invoice of member 200 in the backend.
        assertEquals(Ui.backend().state().find("invoices", "member_id", "200").size(), rows.getAdapter().getItemCount());
    }

    @Test
    public void editAMember() throws Exception {
        DueAmountReminder a = open(tile());
        row(a, "Neha Joshi").findViewById(R.id.ll_editmember).performClick();
        Intent next = Waits.nextScreen(a);
        assertEquals(EditStudentBasic.class.getName(), next.getComponent().getClassName());
        // The edit intent carries the row's MemberData; its getMemberEmail value is M200, the
        // mem_id the row showed.
        assertEquals("M200", ((MemberData) next.getSerializableExtra("memberData")).getMemberEmail());
    }
}
