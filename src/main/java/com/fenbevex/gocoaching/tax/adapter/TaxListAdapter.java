/*
 * Adapter for tax rows with a mode fixed by the chosen constructor. In management mode it shows
 * name and percentage with edit and delete icons gated by stored permissions; edit opens AddTax
 * with the TaxItem, and delete is forwarded to TaxDeleteListener. In "addmember" mode each tax is
 * a checkbox, pre-checked when its id is in selectedIds, and toggles are reported to
 * TaxSelectListener with percentage and id. The mode decides both the layout inflated and the
 * views ViewHolder looks up, so the two always match.
 */
package com.fenbevex.gocoaching.tax.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.taxmgt.activity.AddTax;

import java.util.List;

public class TaxListAdapter extends RecyclerView.Adapter<TaxListAdapter.ViewHolder>{

    private List<TaxItem> items;
    private Context context;
    private TaxDeleteListener deleteListener;
    private TaxSelectListener selectListener;
    /**
     * The empty default puts the first constructor into management mode.
     */
    private String mode = "";
    private List<String> selectedIds;
    private String permissions;
    String taxPermissions;


    public TaxListAdapter(Context context, List<TaxItem> items, TaxDeleteListener deleteListener) {
        this.context = context;
        this.items = items;
        this.deleteListener = deleteListener;
    }

    /**
     * Selection-mode constructor: deleteListener stays null, and selectedIds must be non-null
     * because binding reads it in addmember mode.
     */
    public TaxListAdapter(Context context, List<TaxItem> items, String mode, TaxSelectListener selectListener, List<String> selectedIds) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.selectListener = selectListener;
        this.selectedIds = selectedIds;
    }

    @Override
    public TaxListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(mode.equalsIgnoreCase("addmember")){
            itemView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_membertax, parent, false);
        }else
        {
            itemView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_taxmgt, parent, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TaxItem item = items.get(position);
        if(mode.equalsIgnoreCase("addmember")){
            holder.cb_tax.setText(item.getName());
            // The checkbox is cleared first because a recycled holder may still be checked from
            // another row. It is then checked if the item id matches any selected id, ignoring
            // case.
            holder.cb_tax.setChecked(false);
            if(selectedIds.size() !=0 || !selectedIds.isEmpty()){
                for(int i=0; i<selectedIds.size();i++){
                    if(item.getId().equalsIgnoreCase(selectedIds.get(i))){
                        holder.cb_tax.setChecked(true);
                    }
                }
            }
            // By the time the click listener runs the checkbox has already toggled, so a checked
            // box means the user just selected the tax.
            holder.cb_tax.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.cb_tax.isChecked()){
                         selectListener.onSelect(item.getPercentage(), item.getId());
                    }
                    else
                    {
                        selectListener.onDeselect(item.getPercentage(), item.getId());
                    }
                }
            });

        }else{
            holder.tv_name.setText(item.getName());
            holder.tv_percentage.setText(item.getPercentage());

            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(context, AddTax.class);
                    // TaxItem is Serializable, which lets the whole item travel to AddTax as the
                    // "tData" extra.
                    i.putExtra("tData",item);
                    context.startActivity(i);
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (deleteListener != null) {
                        deleteListener.onDelete(item.getId(), item.getName());
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface TaxDeleteListener {
        void onDelete(String id, String name);
    }

    public interface TaxSelectListener {
        void onSelect(String percentage, String id);
        void onDeselect(String percentage, String id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_percentage;
        ImageView iv_edit, iv_delete;
        CheckBox cb_tax;




        public ViewHolder(View view) {
            super(view);

            // This replaces the adapter's context with the view's context, which the edit intent
            // later starts from.
            context = view.getContext();
            // Retrieve the stored permission set; the tax permissions are its 7th part
            SharedPreferences sharedPreferences = context.getSharedPreferences("appSession", Context.MODE_PRIVATE);
            permissions = sharedPreferences.getString("permission", "");
            // The permission string is split on "~", and tax flags are taken from index 6 only
            // when there are exactly 11 parts. Because taxPermissions is an adapter field, a value
            // set by one holder stays for later holders; if it is never set, both icons stay
            // hidden.
            String[] pset = permissions.split("~");
            if(pset.length == 11){
                taxPermissions = pset[6];
            }


            if(mode.equalsIgnoreCase("addmember")){

                cb_tax = view.findViewById(R.id.chk_tax);

            }else{
                tv_name = view.findViewById(R.id.tv_taxname);
                tv_percentage = view.findViewById(R.id.tv_taxpercentage);
                iv_edit = view.findViewById(R.id.iv_edit);
                iv_delete = view.findViewById(R.id.iv_delete);

                // Both icons start hidden. A "1" in the third comma-separated flag shows edit and
                // a "1" in the fourth shows delete. For example, "1,1,0,1" hides edit and shows
                // delete; the string needs at least four flags.
                iv_edit.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);

                if (taxPermissions != null && taxPermissions.split(",")[2].trim().equalsIgnoreCase("1")) {
                    iv_edit.setVisibility(View.VISIBLE);
                }

                if (taxPermissions != null && taxPermissions.split(",")[3].trim().equalsIgnoreCase("1")) {
                    iv_delete.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
