/*
 * A Robolectric test of the member's home tab. After sign-in it checks the welcome line, the
 * invoice title with the member code, the two invoice rows and the first row's final and due
 * amounts. The loading dialog must also be closed.
 */
package com.fenbevex.gocoaching.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberInvoiceFragmentTest {

    @Test
    public void homeShowsOwnDetailsAndInvoices() throws Exception {
        MemDash d = MemberSteps.memDash();
        View root = d.getWindow().getDecorView();
        assertEquals("Welcome, Sanjay Rao", Ui.text(root, R.id.tv_mem_name));
        RecyclerView invoices = d.findViewById(R.id.rv_printMember);
        // The wait covers only the adapter being attached, not its row count, which is asserted
        // right after.
        Waits.until("the invoices", () -> invoices.getAdapter() != null);
        assertEquals("Invoice for Sanjay Rao/S104", Ui.text(root, R.id.tv_title));
        assertEquals(2, invoices.getAdapter().getItemCount());
        View first = Ui.row(invoices, 0);
        assertEquals("1500", Ui.text(first, R.id.tv_finalAmt));
        assertEquals("500", Ui.text(first, R.id.tv_dueAmt));
        assertFalse("the Loading... dialog is closed", Ui.dialog().isShowing());
    }
}
