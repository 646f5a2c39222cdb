/*
 * Shows QR code cards in a RecyclerView; each row has an organisation name, two combined text
 * lines and the QR bitmap from a QrCodeItem. Rows keep no state of their own, so binding just
 * copies fields into the views.
 */
package com.fenbevex.gocoaching.qr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class QrCodeAdapter extends RecyclerView.Adapter<QrCodeAdapter.QrCodeViewHolder> {
    private Context context;
    private List<QrCodeItem> items;

    public QrCodeAdapter(Context context, List<QrCodeItem> items) {
        this.items = items;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(QrCodeViewHolder holder, int position) {
        QrCodeItem qrCodeItem = items.get(position);
        holder.nameView.setText(qrCodeItem.getOrgName());
        // Joins two fields with the second in brackets: course "Maths" and sub "Algebra" give
        // "Maths (Algebra)". A null field prints as "null".
        holder.courseView.setText(qrCodeItem.getCourse()+" "+"("+qrCodeItem.getSub()+")");
        // Uses the same pattern, with subject first and batch in brackets.
        holder.batchView.setText(qrCodeItem.getSubject()+" "+"("+qrCodeItem.getBatch()+")");
        // The bitmap is shown as held; a null bitmap clears the image.
        holder.qrView.setImageBitmap(qrCodeItem.getQrCode());
    }

    @Override
    public QrCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qr, parent, false);
        return new QrCodeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class QrCodeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, courseView, batchView;
        ImageView qrView;
        public QrCodeViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            nameView = itemView.findViewById(R.id.org_name);
            courseView = itemView.findViewById(R.id.crseNsub);
            batchView = itemView.findViewById(R.id.subNbatch);
            qrView = itemView.findViewById(R.id.iv_qr);
        }
    }
}
