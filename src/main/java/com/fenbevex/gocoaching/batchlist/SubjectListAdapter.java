/*
 * Lists subjects (BillItem) in two forms chosen by type. "" gives a plain list whose rows, when
 * permission flag 4 is set, show a QR icon and report a tap. Any other type gives check boxes that
 * report being ticked or cleared. Both report through SubjectCheckListener.onQrRequested with the
 * subject id, name, extra and the owning BatchItem. The checked argument is "" for a tap, or "1"
 * or "0" for a check box. Permission flags are read from "appSession" in each view holder's
 * constructor into a shared field.
 */
package com.fenbevex.gocoaching.batchlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectViewHolder> {
    private Context context;
    /**
     * permissionFlags stays null until a holder finds exactly 11 '~' groups, and it is shared by
     * all holders.
     */
    private String type, permissionFlags;
    private BatchItem batchData;
    /**
     * Subject ids to show as ticked. They are read only in check box mode and must be non-null
     * there.
     */
    private List<String> selectedNames;
    private List<BillItem> items;
    private SubjectCheckListener checkListener;

    public SubjectListAdapter(Context context, List<BillItem> items, SubjectCheckListener checkListener, String type, BatchItem batchData, List<String> selectedNames) {
        this.context = context;
        this.items = items;
        this.checkListener = checkListener;
        this.type = type;
        this.batchData = batchData;
        this.selectedNames = selectedNames;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        BillItem item = items.get(position);
        if (type.equals("")) {
            // The label is the subject name followed by its detail in parentheses.
            holder.subjectName.setText(item.getSubName() + "(" + item.getDetail() + ")");
            holder.container.setOnClickListener(v -> {
                // Taps are ignored when no permission flags were loaded.
                if (permissionFlags == null) {
                    return;
                }
                String[] permissions = permissionFlags.split(",");
                // Flag 4 is checked again at tap time; the same flag controls the QR icon's
                // visibility in the holder.
                if (permissions[4].trim().equalsIgnoreCase("1")) {
                    if (checkListener != null) {
                        checkListener.onQrRequested(item.getSubId(), "", item.getSubName(), item.getExtra(), batchData);
                    }
                }
            });

            if (position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            holder.taxCheckBox.setText(item.getSubName() + "(" + item.getDetail() + ")");
            // The box is cleared first because holders are reused. It is then ticked if the
            // subject id matches any selected entry, compared case-insensitively.
            holder.taxCheckBox.setChecked(false);
            if (selectedNames.size() != 0) {
                for (int i = 0; i < selectedNames.size(); i++) {
                    if (item.getSubId().equalsIgnoreCase(selectedNames.get(i))) {
                        holder.taxCheckBox.setChecked(true);
                    }
                }
            }
            // isChecked already reflects the toggle caused by this click, so ticking reports "1"
            // and clearing reports "0". checkListener must be non-null in this mode.
            holder.taxCheckBox.setOnClickListener(v -> {
                if (holder.taxCheckBox.isChecked()) {
                    checkListener.onQrRequested(item.getSubId(), "1", item.getSubName(), item.getExtra(), batchData);
                } else {
                    checkListener.onQrRequested(item.getSubId(), "0", item.getSubName(), item.getExtra(), batchData);
                }
            });
        }
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (type.equals("")) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_sub_list, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_membertax, parent, false);
        }

        return new SubjectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface SubjectCheckListener {
        void onQrRequested(String subId, String checked, String subName, String extra, BatchItem batch);
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        TextView subjectName;
        View divider;
        RelativeLayout container;
        ImageView qrIcon;
        CheckBox taxCheckBox;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            // Replaces the adapter's context with the view's context.
            context = itemView.getContext();
            SharedPreferences pref = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
            String permission = pref.getString("permission", "");
            String[] permArray = permission.split("~");
            // Only exactly 11 groups are accepted. The appended space keeps an empty last flag
            // from being dropped by split, and trim removes it later.
            if (permArray.length == 11) {
                // comma-separated flags from the sixth '~' group
                permissionFlags = permArray[5] + " ";
            }
            if (type.equals("")) {
                subjectName = itemView.findViewById(R.id.tv_subject);
                divider = itemView.findViewById(R.id.view_line);
                container = itemView.findViewById(R.id.rl_main);
                qrIcon = itemView.findViewById(R.id.ivqr);
                // The QR icon is hidden by default and shown only when flag 4 is "1".
                qrIcon.setVisibility(View.GONE);
                if (permissionFlags != null) {
                    String[] permissions = permissionFlags.split(",");
                    if (permissions[4].trim().equalsIgnoreCase("1")) {
                        qrIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                taxCheckBox = itemView.findViewById(R.id.chk_tax);
            }
        }
    }
}
