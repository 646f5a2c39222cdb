/*
 * Shows SmsTemplate rows (header and content) in item_smstemplate views, with edit and delete
 * icons. The constructor reads the permission string from "appSession" once and fixes canEdit and
 * canDelete for the whole adapter. Each bind shows or hides both icons from those flags. Edit
 * opens AddSMSTemp with the row's template, and delete hands the row's id and type to the
 * listener.
 */
package com.fenbevex.gocoaching.templates.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.smstemplate.activity.AddSMSTemp;

import java.util.List;

/**
 * Template rows of ManageSMSTemplate: header (type) and content. On the WhatsApp tab ("wsms") a
 * row can be edited (AddSMSTemp with "smsTempData") and deleted (the listener confirms), each when
 * the WhatsApp template flags (ninth '~' group of the permission string) allow it: flag 2 edit,
 * flag 3 delete. The SMS tab holds the fixed types the send dialogs use, so its rows only show.
 */
public class SmsTemplateAdapter extends RecyclerView.Adapter<SmsTemplateAdapter.TemplateViewHolder> {
    private final Context context;
    private final List<SmsTemplate> templates;
    private final OnTemplateActionListener listener;
    private final String type;
    /**
     * Both flags start false. They become true only when the permission string has exactly 11
     * groups and the type is "wsms" in any letter case. They are fixed here, so a change in
     * permissions needs a new adapter.
     */
    private boolean canEdit, canDelete;

    public SmsTemplateAdapter(Context context, List<SmsTemplate> templates, OnTemplateActionListener listener, String type) {
        this.context = context;
        this.templates = templates;
        this.listener = listener;
        this.type = type;
        SharedPreferences pref = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
        // A missing permission string gives "", which splits into one group, so the 11-group check
        // fails and both icons stay hidden.
        String[] groups = pref.getString("permission", "").split("~");
        if (groups.length == 11 && type.equalsIgnoreCase("wsms")) {
            // The appended space stops split from dropping trailing empty fields, and trim removes
            // it again. For example, "0,1,1" becomes "0,1,1 ": flags[2] is "1 ", which trims to
            // "1", so edit is allowed, but there are only 3 flags, so delete is not.
            String[] flags = (groups[8] + " ").split(",");
            canEdit = flags.length > 2 && flags[2].trim().equals("1");
            canDelete = flags.length > 3 && flags[3].trim().equals("1");
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smstemplate, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        SmsTemplate template = templates.get(position);
        holder.typeView.setText(template.getType());
        holder.contentView.setText(template.getContent());
        // Visibility is set on every bind because holders are recycled. GONE also removes the
        // icon's space from the row.
        holder.editButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        // Listeners are set again on each bind, so a recycled holder always acts on the template
        // bound last, which the lambda captures.
        holder.editButton.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), AddSMSTemp.class);
            intent.putExtra("smsTempData", template);
            v.getContext().startActivity(intent);
        });
        holder.deleteButton.setOnClickListener(v -> {
            if (listener != null) {
                // The template's header (type) is passed as the name. If there is no listener, the
                // tap does nothing.
                listener.confirmDelete(template.getId(), template.getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * The host implements this to confirm and perform a delete.
     */
    public interface OnTemplateActionListener {
        void confirmDelete(String templateId, String templateName);
    }

    /**
     * Looks up the four views once per inflated row so binds can reuse them.
     */
    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        TextView typeView, contentView;
        ImageView editButton, deleteButton;

        TemplateViewHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.tv_temp_type);
            contentView = itemView.findViewById(R.id.tv_temp_content);
            editButton = itemView.findViewById(R.id.iv_edit);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }
    }
}
