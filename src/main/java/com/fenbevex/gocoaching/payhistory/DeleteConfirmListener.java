/*
 * Yes-button handler for the delete confirmation. It sends the row's payment id, with the
 * adapter's member id and invoice number, to deletePayment, which posts the delete request.
 */
package com.fenbevex.gocoaching.payhistory;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClickListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        deleteClickListener.adapter.deletePayment(
                deleteClickListener.item.getId(),
                deleteClickListener.adapter.memberId,
                deleteClickListener.adapter.invoiceNo);
    }
}
