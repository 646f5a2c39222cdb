/*
 * Robolectric tests of the tax list screen against the backend state. `open` builds the screen
 * after `Ui.staff` and waits until its list shows as many rows as `AccountsSteps.held` returns for
 * taxes. `row` finds a tax's view by the text `AccountsSteps.rows` gives each row. One test
 * inserts a tax, deletes it through the row's delete icon and confirm dialog, then checks the
 * toast, the list and the backend. The other switches the selected institute and expects an empty
 * list with no dialog left open.
 */
package com.fenbevex.gocoaching.taxmgt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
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
public class TaxManagmentTest {

    /** Signs in and opens the screen as the drawer does; waits for the stand-in's taxes. */
    static TaxManagment open() throws Exception {
        Ui.staff();
        TaxManagment screen = Robolectric.buildActivity(TaxManagment.class,
                new Intent(RuntimeEnvironment.getApplication(), TaxManagment.class)).setup().get();
        // The predicate accepts every held tax, so the expected row count covers all of them,
        // including any inserted before `open` is called.
        Ui.waitRows(screen.findViewById(R.id.rv_manageTax), AccountsSteps.held("taxes", t -> true).size());
        return screen;
    }

    /** The row of the tax with this name. */
    static View row(RecyclerView list, String name) {
        List<String> rows = AccountsSteps.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The name must be followed by the "|" separator, so "GST" matches the row "GST|18|"
            // but not a row for a tax whose name only begins with GST.
            if (rows.get(i).startsWith(name + "|")) {
                return Ui.row(list, i);
            }
        }
        // When nothing matches, the error message lists every row text, which shows what the
        // screen actually held.
        throw new AssertionError(name + " not in " + rows);
    }

    @Test
    public void listAndDeleteTaxes() throws Exception {
        JSONObject mine = Ui.backend().state().insert("taxes", new JSONObject().put("coaching_id", "1")
                .put("tax", "Cess").put("percentage", "2").put("status", "1"));
        TaxManagment screen = open();
        RecyclerView list = screen.findViewById(R.id.rv_manageTax);
        // The GST row at 18 is expected next to the inserted tax; the row list is the failure
        // message, so a mismatch shows the real content.
        assertTrue(AccountsSteps.rows(list).toString(), AccountsSteps.rows(list).contains("GST|18|"));

        row(list, "Cess").findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cleared just before the confirm click, so any toast from opening the screen is dropped
        // and the text checked below comes from the deletion.
        ShadowToast.reset();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the work posted by the click is handled before
        // the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tax deleted successfully", Ui.waitToast());
        // Both parts must hold: no row starts with "Cess|", and the adapter has exactly as many
        // items as taxes still held in the backend.
        Waits.until("the list without Cess", () -> AccountsSteps.rows(list).stream().noneMatch(r -> r.startsWith("Cess|"))
                && list.getAdapter().getItemCount() == AccountsSteps.held("taxes", t -> true).size());
        // The backend no longer has a row with the inserted tax's id, so the delete reached the
        // backend and not only the list.
        assertTrue(Ui.backend().state().find("taxes", "id", mine.optString("id")).isEmpty());
    }

    @Test
    public void anInstituteWithoutTaxes() throws Exception {
        Ui.staff();
        Ui.prefs("selectedGym").edit().putString("gymId", "701").commit(); // Sunrise Junior: no taxes yet
        TaxManagment screen = Robolectric.buildActivity(TaxManagment.class,
                new Intent(RuntimeEnvironment.getApplication(), TaxManagment.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_manageTax);
        // Only the adapter being set is awaited; its item count is checked once afterwards.
        Waits.until("the empty list", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        // `getLatestDialog` gives null when no dialog was shown, so this line needs some dialog to
        // have appeared and then been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
