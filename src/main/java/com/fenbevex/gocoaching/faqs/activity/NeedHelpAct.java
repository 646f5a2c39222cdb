/*
 * Shows a help screen with two swipeable tabs, FAQ and Videos. onCreate sets the action bar title
 * and up arrow, fills a FaqPagerAdapter with one fragment per tab, gives it to the ViewPager and
 * then links the TabLayout. The tab labels come from the adapter's page titles. Both the up arrow
 * and the back key finish the activity.
 */
package com.fenbevex.gocoaching.faqs.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.help.fragment.FaqFragment;
import com.fenbevex.gocoaching.help.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NeedHelpAct extends AppCompatActivity {

    /**
     * Pages keep the order in which they are added, so FAQ is page 0 and Videos is page 1. The
     * adapter uses the activity's support fragment manager.
     */
    private void setupViewPager(ViewPager viewPager) {
        FaqPagerAdapter adapter = new FaqPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FaqFragment(), "FAQ");
        adapter.addFragment(new VideoFragment(), "Videos");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a_needhelp);

        // requireNonNull throws at once if the theme supplies no action bar, rather than on a
        // later call. The next two calls rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Help");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework that up navigation was handled.
        onBackPressed();
        return true;
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
     * index i in both lists describes page i.
     */
    class FaqPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        FaqPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
