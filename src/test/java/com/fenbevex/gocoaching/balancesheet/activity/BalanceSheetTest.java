/*
 * Opens the balance sheet after the staff dashboard step and checks its rows and closing balance
 * against payment and expense records, then exports an Excel file and reads it back.
 */
package com.fenbevex.gocoaching.balancesheet.activity;

import static com.fenbevex.gocoaching.collection.AccountsSteps.credit;
import static com.fenbevex.gocoaching.collection.AccountsSteps.held;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.collection.AccountsSteps;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BalanceSheetTest {

    @Test
    public void balanceSheetAndExcelExport() throws Exception {
        Ui.staff();
        BalanceSheet screen = Robolectric.buildActivity(BalanceSheet.class,
                new Intent(RuntimeEnvironment.getApplication(), BalanceSheet.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_balance_sheet);
        // One row is expected for each payment that credit accepts and one for each expense.
        int credits = held("payments", p -> credit(p)).size();
        int debits = held("expenses", e -> true).size();
        Ui.waitRows(list, credits + debits);
        // Credits minus debits as a double, so the label uses Java's double text: for instance,
        // 1000 in credits and 250 in expenses give "Balance: ₹750.0".
        double balance = AccountsSteps.sum(held("payments", p -> credit(p)), "amount") - AccountsSteps.sum(held("expenses", e -> true), "amount");
        assertEquals("Balance: \u20B9" + balance, Ui.text(screen.getWindow().getDecorView(), R.id.tv_bs_balance));
        assertTrue(AccountsSteps.rows(list).stream().anyMatch(r -> r.contains("Whiteboard markers")));
        assertTrue(AccountsSteps.rows(list).stream().anyMatch(r -> r.contains("Payment from Ravi Kumar (INV-1)")));

        screen.findViewById(R.id.tv_bs_excel).performClick();
        // The export is shared through an ACTION_SEND intent of this type, and the written file is
        // then read from the app's external files directory.
        assertEquals("application/xls", AccountsSteps.started(screen, Intent.ACTION_SEND).getType());
        String sheet = AccountsSteps.sheetText(AccountsSteps.file(new File(screen.getExternalFilesDir(""),
                "Go Coaching/Balance Sheet/Excel/Balance_Sheet_Total.xls")));
        // Amounts are written signed, minus for debits and plus for credits, and the Total line
        // puts a tab before the same balance text.
        assertTrue(sheet, sheet.contains("-250") && sheet.contains("+1000") && sheet.contains("Total\t" + balance));
    }
}
