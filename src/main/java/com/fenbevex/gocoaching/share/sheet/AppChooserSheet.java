/*
 * Bottom sheet listing the supplied resolved apps in a vertical RecyclerView through
 * UpiAppAdapter, which also receives the supplied intent. onCreateView inflates the layout, turns
 * off dismissal by back press or outside touch, keeps the RecyclerView and wires the cancel button
 * to the given listener. onActivityCreated, which the fragment lifecycle runs after it, then
 * attaches the layout manager and adapter. Closing the sheet therefore depends on what that
 * listener does.
 */
package com.fenbevex.gocoaching.share.sheet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.upi.menu.UpiAppAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AppChooserSheet extends BottomSheetDialogFragment {
    private List<ResolveInfo> apps;
    private UpiAppAdapter adapter;
    private final View.OnClickListener clickListener;
    private RecyclerView recyclerView;
    /**
     * Handed to the adapter unchanged; stays null when the sheet is built with the no-argument
     * constructor.
     */
    private Intent intent;

    /**
     * The system recreates the sheet through this after a rotation or a restore. The apps and the
     * listener are gone by then, so it lists none and its cancel button closes it.
     */
    public AppChooserSheet() {
        this.apps = new ArrayList<>();
        this.clickListener = v -> dismiss();
    }

    public AppChooserSheet(@NonNull List<ResolveInfo> apps,Intent intent,
                           @NonNull View.OnClickListener clickListener) {
        this.apps = apps;
        this.intent = intent;
        this.clickListener=clickListener;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this.getActivity());
        // recyclerView was found in onCreateView, which runs earlier, so it is non-null here.
        recyclerView.setLayoutManager(manager);
        this.adapter = new UpiAppAdapter(getActivity(), this.apps,intent);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bottomSheetView = inflater.inflate(R.layout.apps_bottomsheet, container, false);
        // With this off, the cancel button's listener is the route for closing the sheet.
        setCancelable(false);

        this.recyclerView = bottomSheetView.findViewById(R.id.recycler_view);

        bottomSheetView.findViewById(R.id.cancelPaymentButton).setOnClickListener(this.clickListener);
        return bottomSheetView;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
