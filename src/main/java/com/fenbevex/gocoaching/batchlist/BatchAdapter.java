/*
 * Binds BatchItem rows in one of two layouts chosen by type. "batch" shows a batch card with its
 * subjects in a nested SubjectListAdapter, plus edit, delete, stop and restore buttons. Any other
 * type shows a radio list for picking a plan. Each view holder reads the "appSession" preferences
 * into the shared fields permissionFlags and currentPlanId when it is created, which happens
 * before that holder's first bind. Batch actions go out through BatchActionListener, subject taps
 * come back through onQrRequested, and a picked plan is written back to "appSession".
 */
package com.fenbevex.gocoaching.batchlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.batch.activity.AddBatch;
import com.fenbevex.gocoaching.qrCode.activity.QRCodeActivity;
import com.fenbevex.gocoaching.student.activity.AddStudent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class BatchAdapter extends RecyclerView.Adapter<BatchAdapter.BatchViewHolder> implements SubjectListAdapter.SubjectCheckListener {
    /**
     * Shared by every holder and rewritten by each holder constructor. permissionFlags stays null
     * until some holder finds exactly 11 '~' groups. currentPlanId is the stored plan_id, or "" if
     * none is stored.
     */
    private String permissionFlags, currentPlanId;
    private Context context;
    private List<BatchItem> items;
    private String type, mode;
    /**
     * "" means the user has not yet picked a row in the radio list; the first click sets it to
     * "yes".
     */
    private String selectionState = "";
    private BatchActionListener actionListener;

    public BatchAdapter(Context context, List<BatchItem> items, BatchActionListener actionListener, String type, String mode) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
        this.type = type;
        this.mode = mode;
    }
    /**
     * Index of the checked radio row. It is NO_POSITION until the stored plan is bound or a row is
     * clicked.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    @Override
    public void onQrRequested(String subId, String checked, String subName, String extra, BatchItem batch) {
        Intent i = new Intent(context, QRCodeActivity.class);
        i.putExtra("batchdata", batch);
        i.putExtra("subId", subId);
        i.putExtra("subName", subName);
        context.startActivity(i);
    }

    /**
     * Parses "yyyy-MM-dd" and re-emits it as a short month name, a two-digit day and the year,
     * using the default locale for the month name.
     */
    public String formatDate(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");

        String formattedDate = null;
        try {
            Date date = inputFormat.parse(inputDate);
            formattedDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BatchViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        BatchItem item = items.get(position);
        // This must agree with onCreateViewHolder, which inflated the layout whose views this
        // branch uses.
        if (type.equalsIgnoreCase("batch")) {
            holder.batchName.setText(identity(item.getPlanName()));
            holder.courseName.setText(identity(item.getCourseName()));
            holder.subCourseName.setText(identity(item.getSubCourseName()));
            holder.startDate.setText(formatDate(item.getStartDate()));
            holder.fee.setText(item.getFee());
            // Subjects are copied into BillItem in the order id, product, amount, duration.
            // getSubjects must be non-null for batch rows.
            List<BillItem> billItems = new ArrayList<>();
            for (BatchItem subItem : item.getSubjects()) {
                billItems.add(new BillItem(subItem.getId(), subItem.getProduct(), subItem.getAmount(), subItem.getDuration()));
            }
            // A new nested adapter is built on every bind. Passing null selectedNames works only
            // because type "" never reads them.
            SubjectListAdapter subAdapter = new SubjectListAdapter(context, billItems, this, "", item, null);
            holder.subjectRecycler.setAdapter(subAdapter);

            holder.editButton.setOnClickListener(v -> {
                Intent intent = new Intent(context, AddBatch.class);
                intent.putExtra("batchdata", item);
                context.startActivity(intent);
            });
            // mode decides whether stop or restore is visible, overriding the flag-based
            // visibility set in the holder constructor: "live" shows stop, anything else shows
            // restore. Flag 5 is checked again on click.
            if (mode.equals("live")) {
                holder.stopButton.setVisibility(View.VISIBLE);
                holder.restoreButton.setVisibility(View.GONE);
            } else {
                holder.stopButton.setVisibility(View.GONE);
                holder.restoreButton.setVisibility(View.VISIBLE);
            }
            holder.stopButton.setOnClickListener(v -> {
                if (hasFlag(5)) {
                    if (actionListener != null) {
                        actionListener.onBatchAction(item.getPlanId(), item.getPlanName(), "finish");
                    }
                } else {
                    AddStudent.showToast(context, "Permission Required", "i");
                }
            });
            holder.restoreButton.setOnClickListener(v -> {
                if (hasFlag(5)) {
                    if (actionListener != null) {
                        actionListener.onBatchAction(item.getPlanId(), item.getPlanName(), "restore");
                    }
                } else {
                    AddStudent.showToast(context, "Permission Required", "i");
                }
            });
            // Delete is not re-checked against a flag here; its visibility came from flag 3 in the
            // holder.
            holder.deleteButton.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onBatchAction(item.getPlanId(), item.getPlanName(), "delete");
                }
            });
        } else {
            holder.planNameView.setText(item.getPlanName());
            // the stored plan is preselected until the user picks another one
            if (currentPlanId.equals(item.getPlanId()) && selectionState.equals("")) {
                selectedPosition = position;
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(selectedPosition == position);
            }
            holder.itemLayout.setOnClickListener(view -> {
                // The live adapter position is used instead of the captured position because the
                // row may have moved since it was bound.
                selectedPosition = holder.getAdapterPosition();
                // A full refresh rebinds every row, so the previously checked row clears its radio
                // button.
                notifyDataSetChanged();
                // currentPlanId is not updated here, so this flag stops the stored plan from
                // taking the check back on later binds.
                selectionState = "yes";
                Objects.requireNonNull(context);
                // Stores the choice in the same "appSession" preferences the holders read. apply
                // writes in the background.
                SharedPreferences pref = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("plan_id", item.getPlanId());
                editor.putString("splan_name", item.getPlanName());
                editor.apply();
            });
        }
    }

    private String identity(String item) {
        return item;
    }

    /**
     * Returns false when no flags were loaded. Example: with flags "1,1,1,0,1,1 ", hasFlag(3)
     * reads "0" and returns false, while hasFlag(5) reads "1 ", trims it to "1" and returns true.
     */
    private boolean hasFlag(int index) {
        if (permissionFlags == null) {
            return false;
        }
        String[] permissions = permissionFlags.split(",");
        return permissions[index].trim().equalsIgnoreCase("1");
    }

    @Override
    public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (type.equalsIgnoreCase("batch")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_batch, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_batch_rb, parent, false);
        }
        return new BatchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BatchViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        RadioButton radioButton;
        RecyclerView subjectRecycler;
        ImageView editButton, deleteButton, stopButton, restoreButton;
        TextView batchName, courseName, planNameView, subCourseName, startDate, fee;

        public BatchViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter's context with the view's context; clicks and Intents use it
            // afterwards.
            context = itemView.getContext();
            SharedPreferences pref = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
            String permission = pref.getString("permission", "");
            currentPlanId = pref.getString("plan_id", "");
            String[] permArray = permission.split("~");
            // Only exactly 11 groups are accepted; otherwise permissionFlags keeps whatever an
            // earlier holder set. The appended space keeps an empty last flag from being dropped
            // by split, and trim removes it later.
            if (permArray.length == 11) {
                // comma-separated flags from the sixth '~' group
                permissionFlags = permArray[5] + " ";
            }
            if (type.equalsIgnoreCase("batch")) {
                batchName = itemView.findViewById(R.id.tv_bname);
                courseName = itemView.findViewById(R.id.tv_cname);
                subCourseName = itemView.findViewById(R.id.tv_scname);
                startDate = itemView.findViewById(R.id.tv_stdate);
                fee = itemView.findViewById(R.id.tv_batch_fee);
                editButton = itemView.findViewById(R.id.iv_edit);
                deleteButton = itemView.findViewById(R.id.iv_delete);
                subjectRecycler = itemView.findViewById(R.id.rv_subject);
                stopButton = itemView.findViewById(R.id.iv_stop_batch);
                restoreButton = itemView.findViewById(R.id.iv_restore);

                LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                subjectRecycler.setLayoutManager(layoutManager);
                // Every action icon is hidden first, then revealed by flag 2 (edit), 3 (delete)
                // and 5 (stop and restore). In batch mode, bind then re-sets stop and restore from
                // mode.
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                restoreButton.setVisibility(View.GONE);

                if (hasFlag(2)) {
                    editButton.setVisibility(View.VISIBLE);
                }
                if (hasFlag(3)) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                if (hasFlag(5)) {
                    stopButton.setVisibility(View.VISIBLE);
                    restoreButton.setVisibility(View.VISIBLE);
                }
            } else {
                itemLayout = itemView.findViewById(R.id.llmain);
                radioButton = itemView.findViewById(R.id.rb_select);
                planNameView = itemView.findViewById(R.id.tv_planName);
            }
        }
    }

    /**
     * action is one of "finish", "restore" or "delete", along with the plan's id and name.
     */
    public interface BatchActionListener {
        void onBatchAction(String planId, String planName, String action);
    }
}
