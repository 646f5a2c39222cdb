package com.fenbevex.gocoaching.attendance.activity;

import android.content.Intent;

import com.google.android.material.navigation.NavigationView;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.Waits;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;

/** Test step: picks a drawer item on the signed-in dashboard and returns the screen it starts. */
public final class Drawer {
    private Drawer() {
    }

    public static Intent open(MainActivity main, int item) throws InterruptedException {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        return Waits.nextScreen(main);
    }
}
