package com.fenbevex.gocoaching.student.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.fenbevex.gocoaching.Ui;
import com.fenbevex.gocoaching.Waits;

import java.io.File;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test steps of student billing: the bill hand-off in mbill, started intents, WhatsApp on the device. */
final class BillingSteps {
    private BillingSteps() {
    }

    /** The stand-in's row of a table with this id. */
    static JSONObject row(String table, String id) {
        return Ui.backend().state().find(table, "id", id).get(0);
    }

    /** The stand-in's invoice with this number. */
    static JSONObject invoice(String invoiceNo) {
        return Ui.backend().state().find("invoices", "invoice_no", invoiceNo).get(0);
    }

    /**
     * Writes mbill as the invoice adapters do from the bill of an invoice (the invoice, its member, the institute),
     * with this logo file name.
     */
    static void handOverBill(String invoiceNo, String logo) throws Exception {
        JSONObject inv = invoice(invoiceNo);
        JSONObject m = row("members", inv.getString("member_id"));
        JSONObject c = row("coachings", inv.getString("coaching_id"));
        SharedPreferences.Editor e = Ui.prefs("mbill").edit().clear();
        e.putString("m_invoice_no", invoiceNo).putString("m_member_name", m.optString("member_name"))
                .putString("m_member_address", m.optString("member_address")).putString("m_cell_phone", m.optString("cell_phone"))
                .putString("m_gmail", m.optString("gmail")).putString("m_date", inv.optString("entry_date"))
                .putString("m_member_id", m.optString("mem_id")).putString("m_program_name", inv.optString("program_name"))
                .putString("m_course", inv.optString("course")).putString("m_sub_course", inv.optString("sub_course"))
                .putString("m_comp_name", "").putString("m_comp_gst", "").putString("m_org_name", c.optString("name"))
                .putString("m_org_logo", logo).putString("m_gst_no", c.optString("gst_no"))
                .putString("m_address", c.optString("address")).putString("m_address2", c.optString("address2"))
                .putString("m_city", c.optString("city")).putString("m_state", c.optString("state"))
                .putString("m_email", c.optString("email")).putString("m_phone", c.optString("phone"))
                .putString("m_website", c.optString("website")).putString("m_amount", inv.optString("amount"))
                .putString("m_tax_id", inv.optString("tax_id")).putString("m_enrollment_fee", inv.optString("enrollment_fee"))
                .putString("m_discount_amount", inv.optString("discount_amount"))
                .putString("m_taxable_amount", inv.optString("taxable_amount"))
                .putString("m_tax_amount", inv.optString("tax_amount"))
                .putString("m_final_amount_debit", String.valueOf(inv.optDouble("taxable_amount") + inv.optDouble("tax_amount")))
                .putString("m_final_amount_credit", inv.optString("paid_amount"))
                .putString("m_due_amount", inv.optString("due_amount")).commit();
    }

    /** The next intent the activity starts with this action (system intents such as share or view have no component). */
    static Intent nextIntent(Activity from, String action) throws InterruptedException {
        Intent[] next = new Intent[1];
        Waits.until("an intent " + action, () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && next[0] == null;
                    i = shadowOf(from).getNextStartedActivity()) {
                if (action.equals(i.getAction())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Installs a WhatsApp app (com.whatsapp or com.whatsapp.w4b) and grants the contacts permissions. */
    static void installWhatsApp(String... packages) {
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
    }

    /** The file that a share intent's stream Uri (a FileProvider Uri of the external files) names. */
    static File sharedFile(Activity a, Intent share) {
        android.net.Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        return new File(a.getExternalFilesDir(""), uri.getPath().replaceFirst("^/files/", ""));
    }

    /** The intent that started the activity again after it finished itself (restart with the same intent). */
    static Intent restarted(Activity a) throws InterruptedException {
        Intent next = Waits.nextScreen(a);
        org.junit.Assert.assertTrue(a.isFinishing());
        return next;
    }

    /** The bound row of a member list (invoice.MemberAdapter) that shows this name, or null. */
    static android.view.View memberRow(androidx.recyclerview.widget.RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            android.view.View row = Ui.row(list, i);
            android.widget.TextView n = row == null ? null : row.findViewById(com.fenbevex.gocoaching.R.id.u_name);
            if (n != null && name.equals(n.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
