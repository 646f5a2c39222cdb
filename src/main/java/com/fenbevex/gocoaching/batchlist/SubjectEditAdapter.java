/*
 * Shows a batch's subjects as rows of name, duration and fee. Every edit is written straight back
 * into the shared items list by replacing that row's BatchItem, so the caller reads the edited
 * values from the same list it passed in. In mode "view" the fields are disabled, the delete icon
 * is hidden and the divider is managed; other modes leave the fields editable. A deletion is
 * confirmed in a dialog and then handed to DeleteListener with the row position and subject id;
 * this adapter does not remove the row itself.
 */
package com.fenbevex.gocoaching.batchlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class SubjectEditAdapter extends RecyclerView.Adapter<SubjectEditAdapter.SubjectEditViewHolder> {
    DeleteListener deleteListener;
    Context context;
    /**
     * Highest position that has played the entry animation; -1 means none yet.
     */
    private int lastAnimatedPosition = -1;
    private List<BatchItem> items;
    private String mode;

    public SubjectEditAdapter(Context context, List<BatchItem> items, String mode, DeleteListener deleteListener) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.deleteListener = deleteListener;
    }

    /**
     * Animates only positions past the highest one animated so far. Binding rows 0, 1 and 2
     * animates each; scrolling back and rebinding row 1 does not.
     */
    private void playEntryAnimation(final View itemView, int position) {
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
            itemView.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SubjectEditViewHolder holder, final int position) {
        playEntryAnimation(holder.itemView, position);
        final BatchItem item = items.get(position);
        // The old watchers must be removed before setText, because setText fires afterTextChanged.
        // On a reused holder, an old watcher would otherwise copy this row's text into the
        // previous row's position.
        if (holder.productWatcher != null) holder.productEdit.removeTextChangedListener(holder.productWatcher);
        if (holder.durationWatcher != null) holder.durationEdit.removeTextChangedListener(holder.durationWatcher);
        if (holder.amountWatcher != null) holder.amountEdit.removeTextChangedListener(holder.amountWatcher);
        holder.productEdit.setText(item.getProduct());
        // durationEdit shows the amount field and amountEdit shows the duration field, because
        // BatchItem stores a subject's duration in amount and its fee in duration.
        holder.durationEdit.setText(item.getAmount());
        holder.amountEdit.setText(item.getDuration());
        holder.countText.setText("#" + (position + 1));
        // Only the delete icon is handled here; the fields' enabled state was fixed in the holder
        // constructor.
        if (mode.equalsIgnoreCase("view")) {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.deleteButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Confirm?");
            builder.setMessage("Do you want to Delete Subject " + item.getProduct() + " ?");

            builder.setPositiveButton("Yes", (dialog, which) -> {
                if (deleteListener != null) {
                    // position and item are the values captured at bind time. The listener is
                    // expected to remove the row and refresh the list.
                    deleteListener.onItemDelete(position, item.getId());
                }
            });
            builder.setNegativeButton("NO", (dialog, which) -> {
            });
            builder.setCancelable(false);
            builder.show();
        });

        // Each watcher rebuilds the row from all three fields, so a change in one field keeps the
        // other two current in the list.
        holder.productEdit.addTextChangedListener(holder.productWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String product = holder.productEdit.getText().toString();
                String duration = holder.durationEdit.getText().toString();
                String amount = holder.amountEdit.getText().toString();
                // The constructor order is id, product, amount, duration. So the duration text
                // lands in amount and the amount text in duration, the same mapping used for
                // display. The id is taken from the item bound originally.
                items.set(position, new BatchItem(item.getId(), product, duration, amount));
            }
        });
        holder.durationEdit.addTextChangedListener(holder.durationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String product = holder.productEdit.getText().toString();
                String duration = holder.durationEdit.getText().toString();
                String amount = holder.amountEdit.getText().toString();
                items.set(position, new BatchItem(item.getId(), product, duration, amount));
            }
        });
        holder.amountEdit.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String product = holder.productEdit.getText().toString();
                String duration = holder.durationEdit.getText().toString();
                String amount = holder.amountEdit.getText().toString();
                items.set(position, new BatchItem(item.getId(), product, duration, amount));
            }
        });
        // The divider is only set in view mode, where it is hidden on the last row so the list has
        // no trailing line.
        if (mode.equals("view")) {
            if (position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public SubjectEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dynamic_subj, parent, false);
        return new SubjectEditViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SubjectEditViewHolder extends RecyclerView.ViewHolder {
        TextView countText;
        EditText productEdit, amountEdit, durationEdit;
        ImageView deleteButton;
        View divider;
        TextWatcher productWatcher, durationWatcher, amountWatcher;

        public SubjectEditViewHolder(View itemView) {
            super(itemView);
            productEdit = itemView.findViewById(R.id.et_product);
            amountEdit = itemView.findViewById(R.id.et_exp_amount);
            durationEdit = itemView.findViewById(R.id.et_expDur);
            countText = itemView.findViewById(R.id.tv_ct);
            deleteButton = itemView.findViewById(R.id.iv_deleteitem);
            divider = itemView.findViewById(R.id.viewline);
            // Fields are disabled once, when the holder is created, based on mode; binds do not
            // change this.
            if (mode.equalsIgnoreCase("view")) {
                productEdit.setEnabled(false);
                amountEdit.setEnabled(false);
                durationEdit.setEnabled(false);
            } else {
                productEdit.setEnabled(true);
                durationEdit.setEnabled(true);
                amountEdit.setEnabled(true);
            }
        }
    }
}
