/*
 * Handles a click on a payment row's delete icon. It first checks the fourth comma-separated flag
 * of the adapter's permission string. If that flag is "1", the delete goes to the adapter's
 * OnDeleteRequestListener when one is set. Otherwise it opens a confirmation dialog whose Yes
 * button runs deletePayment through DeleteConfirmListener. Without the flag, it shows a
 * "Permission Required!" toast.
 */
package com.fenbevex.gocoaching.payhistory;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.student.activity.AddStudent;

class DeleteClickListener implements View.OnClickListener {
    final PaymentHistoryAdapter adapter;
    final PaymentItem item;

    DeleteClickListener(PaymentHistoryAdapter adapter, PaymentItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Index 3 is the fourth flag: "1,1,0,1,0" passes, while "1,1,1,0,1" is refused. A string
        // with fewer than four parts throws ArrayIndexOutOfBoundsException.
        if (adapter.permission != null && adapter.permission.split(",")[3].trim().equalsIgnoreCase("1")) {
            if (adapter.deleteRequestListener != null) {
                // Hand the delete request to the listener
                adapter.deleteRequestListener.onDeleteRequested(item.getId(), adapter.memberId, adapter.invoiceNo);
            } else {
                // Ask for confirmation before deleting
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                builder.setTitle(R.string.confirm);
                builder.setMessage(R.string.msg_dou_want_to_delete);
                // Passes this listener so the confirm handler can reach both the adapter and the
                // row's item.
                builder.setPositiveButton(R.string.yes, new DeleteConfirmListener(this));
                // No does nothing beyond closing the dialog.
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) { }
                });
                // Ignores back presses and outside taps, so only the two buttons close the dialog.
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            AddStudent.showToast(adapter.context, "Permission Required!", "i");
        }
    }
}
