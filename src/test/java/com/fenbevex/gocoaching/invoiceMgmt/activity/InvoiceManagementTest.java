/*
 * Robolectric tests of the invoice list screen. They compare its rows with the invoices held in
 * the backend through the search box, the deleted and all filters, and a delete with confirmation.
 * open returns only once every held invoice is listed, so each test starts from a fully loaded
 * list. ofDeletedMember gives the expected set for the deleted filter.
 */
package com.fenbevex.gocoaching.invoiceMgmt.activity;

import static com.fenbevex.gocoaching.collection.AccountsSteps.held;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import android.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.collection.AccountsSteps;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvoiceManagementTest {

    /**
     * held is given an always-true filter, so the wait is for a row count equal to all held
     * invoices.
     */
    private static InvoiceManagement open() throws Exception {
        Ui.staff();
        InvoiceManagement screen = Robolectric.buildActivity(InvoiceManagement.class,
                new Intent(RuntimeEnvironment.getApplication(), InvoiceManagement.class)).setup().get();
        Ui.waitRows(list(screen), held("invoices", i -> true).size());
        return screen;
    }

    private static RecyclerView list(InvoiceManagement screen) {
        return screen.findViewById(R.id.rv_manageInv);
    }

    /** An invoice whose member is gone or in the trash, as the "deleted" filter shows them. */
    private static boolean ofDeletedMember(JSONObject invoice) {
        // An empty lookup means the member record is gone. Otherwise only a trash value of "1"
        // counts, so an invoice of a member with trash "0" is not expected under the deleted
        // filter.
        List<JSONObject> m = Ui.backend().state().find("members", "id", invoice.optString("member_id"));
        return m.isEmpty() || "1".equals(m.get(0).optString("trash"));
    }

    @Test
    public void listAndSearchInvoices() throws Exception {
        InvoiceManagement screen = open();
        assertEquals(held("invoices", i -> true).size(), list(screen).getAdapter().getItemCount());
        List<String> rows = AccountsSteps.rows(list(screen));
        // Each row's texts are joined with "|", so this prefix pins the number, the date, the
        // member and the amount with its method.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("INV-1|Jan 12, 2026|Ravi Kumar|1000 ( Cash )")));

        // The search view is taken from the options menu's action view. setQuery with submit set
        // to true runs the search as a submitted query.
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.app_bar_search).getActionView();
        search.setQuery("INV-2", true);
        // The expected count uses contains, so INV-20 and INV-200 also count for the query
        // "INV-2".
        Waits.until("the search result", () -> list(screen).getAdapter().getItemCount()
                == held("invoices", i -> i.optString("invoice_no").contains("INV-2")).size());
        assertTrue(AccountsSteps.rows(list(screen)).stream().allMatch(r -> r.contains("INV-2")));

        screen.findViewById(R.id.rb_deleted).performClick();
        List<JSONObject> deleted = held("invoices", InvoiceManagementTest::ofDeletedMember);
        // When no invoice qualifies, the list is checked for not being visible instead of for a
        // count of zero.
        Waits.until("the deleted members' invoices", () -> deleted.isEmpty()
                ? list(screen).getVisibility() != android.view.View.VISIBLE
                : list(screen).getAdapter().getItemCount() == deleted.size());
    }

    @Test
    public void switchingTheFilterBeforeTheListArrivesShowsThatFiltersList() throws Exception {
        InvoiceManagement screen = open();
        // Two filter taps in a row start two loads. The list is only read once no dialog of this
        // screen is still showing, and it must then show every invoice, as the last tap chose.
        screen.findViewById(R.id.rb_deleted).performClick();
        screen.findViewById(R.id.rb_all).performClick();
        // A dialog counts as this screen's when its context wraps the activity itself.
        Waits.until("both loads answered", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == screen));
        assertEquals(held("invoices", i -> true).size(), list(screen).getAdapter().getItemCount());
    }

    @Test
    public void deleteInvoice() throws Exception {
        // An invoice and a payment under INV-DEL are inserted, so the delete can be shown to
        // remove the payment as well.
        JSONObject mine = Ui.backend().state().insert("invoices", new JSONObject().put("member_id", "1")
                .put("coaching_id", "1").put("invoice_no", "INV-DEL").put("entry_date", "2026-02-20")
                .put("amount", "300").put("paid_amount", "300").put("due_amount", "0").put("payment_method", "Cash"));
        JSONObject paid = Ui.backend().state().insert("payments", new JSONObject().put("coaching_id", "1")
                .put("member_id", "1").put("invoice_no", "INV-DEL").put("amount", "300").put("entry_date", "2026-02-20")
                .put("date", "2026-02-20").put("payment_method", "Cash").put("type", "Credit"));
        InvoiceManagement screen = open();
        List<String> rows = AccountsSteps.rows(list(screen));
        int at = 0;
        // The search stops at the first row containing INV-DEL; if the invoice is not listed, get
        // runs past the end and throws.
        while (!rows.get(at).contains("INV-DEL")) {
            at++;
        }
        Ui.row(list(screen), at).findViewById(R.id.iv_delete_inv).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The toasts are cleared before confirming, so the awaited toast comes from the delete.
        ShadowToast.reset();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invoice deleted successfully", Ui.waitToast());
        Waits.until("the list without it", () -> AccountsSteps.rows(list(screen)).stream().noneMatch(r -> r.contains("INV-DEL")));
        assertTrue(Ui.backend().state().find("invoices", "id", mine.optString("id")).isEmpty());
        // The payment inserted for INV-DEL must be gone along with its invoice.
        assertTrue(Ui.backend().state().find("payments", "id", paid.optString("id")).isEmpty());
    }
}
