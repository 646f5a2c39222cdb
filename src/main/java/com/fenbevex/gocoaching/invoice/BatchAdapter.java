/*
 * Shows a member's batch purchases as list rows and lets permitted users open each one for
 * editing. Each holder reads the session permission string when it is built and decides once
 * whether the edit control appears. Binding fills a row from its StudentBatch: it works out the
 * displayed amount, tidies the batch type and picks the discount or normal layout. A tap on the
 * edit control starts EditStudentBatch with the shared member object and that row's batch.
 */
package com.fenbevex.gocoaching.invoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.student.activity.EditStudentBatch;

import java.util.List;

/**
 * Every row shares the same memberData, which goes with each edit request, while batches supplies
 * one row per element in list order.
 */
public class BatchAdapter extends RecyclerView.Adapter<BatchAdapter.BatchViewHolder> {
    private Context context;
    private List<StudentBatch> batches;
    private MemberData memberData;
    /**
     * Filled in by the holder constructor, not the adapter constructor: permissions holds the
     * whole session string and batchPermission its eleventh "~" segment. batchPermission stays
     * null while the string has never split into exactly eleven parts.
     */
    private String permissions;
    String batchPermission;

    /**
     * The list is kept as passed, not copied, so changes to it appear only once the adapter is
     * told to refresh.
     */
    public BatchAdapter(Context context, List<StudentBatch> batches,MemberData memberData) {
        this.context = context;
        this.batches = batches;
        this.memberData=memberData;
    }

    /**
     * Holds the views of one item_batch_list row and settles edit visibility once, when the holder
     * is built, rather than on each bind.
     */
    public class BatchViewHolder extends RecyclerView.ViewHolder {
        TextView dueAmountNormal, paidAmountNormal, planAmountNormal, discountAmount, invoiceNo, billDate, extraAmount, paidDue, dueAmount, batchName, courseName, subcourseName, batchType;
        LinearLayout normalLayout, discountLayout, editLayout;

        public BatchViewHolder(View itemView) {
            super(itemView);
            // Each new holder replaces the adapter's context with its own item view's context, and
            // the edit tap later starts the activity from that context.
            context = itemView.getContext();
            permissions = context.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("permission", "");
            // A missing "permission" entry reads as "", which splits into one part and leaves
            // batchPermission unset; a value with ten "~" separators gives eleven parts, and index
            // 10 is kept.
            String[] out = permissions.split("~");
            if (out.length == 11) {
                batchPermission = out[10];
            }
            dueAmountNormal = itemView.findViewById(R.id.tv_due_amount_normal);
            paidAmountNormal = itemView.findViewById(R.id.tv_paid_amount_normal);
            planAmountNormal = itemView.findViewById(R.id.plan_amount_normal);
            normalLayout = itemView.findViewById(R.id.ll_normal);
            discountLayout = itemView.findViewById(R.id.ll_discount);
            discountAmount = itemView.findViewById(R.id.tv_discount_amount);
            billDate = itemView.findViewById(R.id.tv_billDate);
            invoiceNo = itemView.findViewById(R.id.tv_invno);
            extraAmount = itemView.findViewById(R.id.plan_amount);
            paidDue = itemView.findViewById(R.id.tv_paid_amount);
            dueAmount = itemView.findViewById(R.id.tv_due_amount);
            batchName = itemView.findViewById(R.id.tv_batch_name);
            courseName = itemView.findViewById(R.id.tv_course_name);
            subcourseName = itemView.findViewById(R.id.tv_subcourse_name);
            batchType = itemView.findViewById(R.id.tv_batch_type);
            editLayout = itemView.findViewById(R.id.ll_edit);

            // The edit control shows only when the third comma-separated flag trims to "1", in any
            // letter case; for example "0,1, 1" qualifies, while a null batchPermission hides the
            // control.
            if (batchPermission != null && batchPermission.split(",")[2].trim().equalsIgnoreCase("1")) {
                editLayout.setVisibility(View.VISIBLE);
            } else {
                editLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_list, parent, false);
        return new BatchViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(BatchViewHolder holder, int position) {
        StudentBatch batch = batches.get(position);
        holder.billDate.setText(batch.getBillDate());
        holder.invoiceNo.setText(batch.getInvoiceNo());
        // The paid and due amounts each go to two views, so both sets are filled before the
        // discount check below picks which layout is visible.
        holder.paidDue.setText(batch.getPaidAmount());
        holder.paidAmountNormal.setText(batch.getPaidAmount());
        holder.dueAmount.setText(batch.getDueAmount());
        holder.dueAmountNormal.setText(batch.getDueAmount());
        holder.batchName.setText(batch.getBatchName());
        holder.courseName.setText(batch.getCourseName());
        holder.subcourseName.setText(batch.getSubcourseName());
        // shown amount is the plan amount plus whichever of the other two amounts are present
        if (!batch.getBaseAmount().isEmpty() && !batch.getExtraAmount().isEmpty()) {
            // For example, base "500", extra "200" and plan "1000" show 1700. Each value is
            // rounded to a whole number before it is added ("75.5" counts as 76).
            long total=Math.round(Double.parseDouble(batch.getBaseAmount()))+Math.round(Double.parseDouble(batch.getExtraAmount()))+Math.round(Double.parseDouble(batch.getPlanAmount()));
            holder.extraAmount.setText(total+"");
            holder.planAmountNormal.setText(total+"");
        }else if(!batch.getBaseAmount().isEmpty() && batch.getExtraAmount().isEmpty()){
            long total=Math.round(Double.parseDouble(batch.getBaseAmount()))+Math.round(Double.parseDouble(batch.getPlanAmount()));
            holder.extraAmount.setText(total+"");
            holder.planAmountNormal.setText(total+"");
        }else if(batch.getBaseAmount().isEmpty() && !batch.getExtraAmount().isEmpty()){
            long total=Math.round(Double.parseDouble(batch.getExtraAmount()))+Math.round(Double.parseDouble(batch.getPlanAmount()));
            holder.extraAmount.setText(total+"");
            holder.planAmountNormal.setText(total+"");
        }else {
            holder.extraAmount.setText(batch.getPlanAmount());
            holder.planAmountNormal.setText(batch.getPlanAmount());
        }

        // A batch type that ends in a comma loses that comma and gains a space after each
        // remaining one, so "Morning,Evening," shows as "Morning, Evening"; a value without a
        // trailing comma is shown as it is.
        if (batch.getBatchType().endsWith(",")) {
            String st = batch.getBatchType().substring(0, batch.getBatchType().length() - 1);
            holder.batchType.setText(st.replace(",", ", "));
        } else {
            holder.batchType.setText(batch.getBatchType());
        }

        // The test compares text, so only "" or exactly "0" counts as no discount; "0.00" still
        // shows the discount layout, with the normal layout hidden.
        if (!batch.getDiscountAmount().isEmpty() && !batch.getDiscountAmount().equals("0")) {
            holder.discountLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
            holder.discountAmount.setText(batch.getDiscountAmount());

        } else {
            holder.discountLayout.setVisibility(View.GONE);
            holder.normalLayout.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind and replaces the one left by the row this holder
        // showed before, so a tap always opens the batch now bound.
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, EditStudentBatch.class);
                // Both extras depend on MemberData and StudentBatch being Serializable, which is
                // the form in which putExtra accepts them.
                intent.putExtra("memberData",memberData);
                intent.putExtra("batchData",batch);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return batches.size();
    }
}
