/*
 * Binds an editable list of product/price rows to a RecyclerView, and each row's text fields write
 * straight back into the shared items list. The adapter holds the caller's list, so the caller
 * sees the user's edits. Deleting goes through ItemDeleteListener: the adapter only asks for
 * confirmation and passes the position on, leaving removal and notification to the listener. The
 * viewMode string given at construction decides, for every row, whether its fields are editable,
 * whether its delete icon shows and whether the last divider is drawn.
 */
package com.fenbevex.gocoaching.expense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class DynamicExpenseAdapter extends RecyclerView.Adapter<DynamicExpenseAdapter.ViewHolder> {
    private Context context;
    private List<ExpenseItem> items;
    private String viewMode;
    private ItemDeleteListener itemDeleteListener;
    /**
     * Highest position that has played the entrance animation. It starts at -1 so that position 0
     * animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public DynamicExpenseAdapter(Context context, List<ExpenseItem> items, String viewMode, ItemDeleteListener listener) {
        this.context = context;
        this.items = items;
        this.viewMode = viewMode;
        this.itemDeleteListener = listener;
    }

    /**
     * Animates only positions past the highest one animated so far, so rows slide in once as the
     * list grows and not again when scrolled back. For example, after positions 0 to 4 are bound,
     * rebinding 2 plays nothing, while binding 5 animates and raises the mark to 5.
     */
    private void animateEntrance(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        EditText productEdit, amountEdit;
        TextView countText;
        ImageView deleteImage;
        View divider;
        TextWatcher productWatcher, amountWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            productEdit = itemView.findViewById(R.id.et_product);
            amountEdit = itemView.findViewById(R.id.et_expamt);
            countText = itemView.findViewById(R.id.tv_ct);
            deleteImage = itemView.findViewById(R.id.iv_deleteitem);
            divider = itemView.findViewById(R.id.viewline);
            // The mode is compared ignoring case, so "View" or "VIEW" also make both fields
            // read-only. Any other value leaves them editable.
            if (viewMode.equalsIgnoreCase("view")) {
                productEdit.setEnabled(false);
                amountEdit.setEnabled(false);
            } else {
                productEdit.setEnabled(true);
                amountEdit.setEnabled(true);
            }
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_expence, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        animateEntrance(holder.itemView, position);
        ExpenseItem item = items.get(position);
        // Holders are recycled, so the previous bind's watchers must come off before setText.
        // Otherwise filling in this row's text would fire the old watchers and write it into the
        // list slot of the row this holder showed before.
        holder.productEdit.removeTextChangedListener(holder.productWatcher);
        holder.amountEdit.removeTextChangedListener(holder.amountWatcher);
        holder.productEdit.setText(item.getProduct());
        holder.amountEdit.setText(item.getPrice());

        // Set count number
        final int number = position + 1;
        holder.countText.setText("#" + number);

        // Show or hide delete icon based on mode and position
        if (viewMode.equalsIgnoreCase("view")) {
            holder.deleteImage.setVisibility(View.GONE);
        } else {
            // In edit mode the first row never gets a delete icon, so this adapter's icons cannot
            // remove every row.
            if (position == 0) {
                holder.deleteImage.setVisibility(View.GONE); // hide delete for first position
            } else {
                holder.deleteImage.setVisibility(View.VISIBLE); // show for others in edit mode
            }
        }


        // Delete button logic
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder= new AlertDialog.Builder(context);
                builder.setTitle("Confirm?");
                builder.setMessage("Do you want to Delete Item "+number+" ?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (itemDeleteListener != null) {
                            itemDeleteListener.onItemDelete(position);
                        }
                    }
                });
                // The empty handler still closes the dialog, because AlertDialog dismisses itself
                // when a button is pressed.
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // With cancel turned off, a back press or an outside tap cannot dismiss the
                // prompt, so the user must choose Yes or No.
                builder.setCancelable(false);
                builder.show();
            }
        });

        // Keep the item list in sync with the product and amount fields
        holder.productEdit.addTextChangedListener(holder.productWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String note = holder.productEdit.getText().toString();
                String amount = holder.amountEdit.getText().toString();
                items.set(position, new ExpenseItem(note, amount));
            }

            @Override
            public void afterTextChanged(Editable s) {
                String note = holder.productEdit.getText().toString();
                String amount = holder.amountEdit.getText().toString();
                items.set(position, new ExpenseItem(note, amount));
            }
        });

        // Same write-back as the product watcher, triggered by amount edits.
        holder.amountEdit.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String note = holder.productEdit.getText().toString();
                String amount = holder.amountEdit.getText().toString();
                items.set(position, new ExpenseItem(note, amount));
            }

            @Override
            public void afterTextChanged(Editable s) {
                String note = holder.productEdit.getText().toString();
                String amount = holder.amountEdit.getText().toString();
                items.set(position, new ExpenseItem(note, amount));
            }
        });

        // Hide divider in view mode for last item
        if (viewMode.equals("view") && position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
