/*
 * Lists the apps that can handle one shared intent, each shown by the icon and label that the
 * activity's PackageManager loads for its ResolveInfo. Tapping a row copies that intent, limits
 * the copy to the tapped app's package and starts it from the host activity. The shared intent
 * itself is never changed, so every row starts from the same base.
 */
package com.fenbevex.gocoaching.upi.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.gocoaching.R;

import java.util.List;

/**
 * Rows of AppChooserSheet: one app that can handle the given intent (its icon and name). Tapping a
 * row sends the intent to that app.
 */
public class UpiAppAdapter extends RecyclerView.Adapter<UpiAppAdapter.AppViewHolder> {

    private final Activity activity;
    private final List<ResolveInfo> apps;
    /**
     * The base intent for every row. Clicks work on copies, so it never gets a package set.
     */
    private final Intent intent;

    public UpiAppAdapter(Activity activity, List<ResolveInfo> apps, Intent intent) {
        this.activity = activity;
        this.apps = apps;
        this.intent = intent;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upi_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        final ResolveInfo app = apps.get(position);
        PackageManager pm = activity.getPackageManager();
        // The icon and label are loaded from the PackageManager again on every bind.
        holder.appIcon.setImageDrawable(app.loadIcon(pm));
        holder.appName.setText(app.loadLabel(pm));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy keeps setPackage from changing the shared intent, which would otherwise
                // send later taps on other rows to the first app chosen.
                Intent chosen = new Intent(intent);
                // With the package set, only components of that app can receive the intent, so it
                // goes straight to the tapped app.
                chosen.setPackage(app.activityInfo.packageName);
                activity.startActivity(chosen);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView appIcon;
        final TextView appName;

        AppViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.iv_app_icon);
            appName = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
