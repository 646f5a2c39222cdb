/*
 * Login screen with two tabs, "existing" and "new login" fragments, in a ViewPager linked to a
 * TabLayout. If the memNDetails preferences hold a non-empty member value, it opens MemDash and
 * finishes instead. The back button calls ExitActivity.exitApplication. TabPagerAdapter keeps
 * fragments and tab titles in two parallel lists.
 */
package com.fenbevex.gocoaching.window;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.fenbevex.gocoaching.student.userlogin.activity.MemDash;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Tabs appear in the order they are added, so the existing-login fragment is the first tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ExistingLoginFragment(), getString(R.string.existing));
        adapter.addFragment(new NewLoginFragment(), getString(R.string.new_login));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        ExitActivity.exitApplication(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"tool");
        setContentView(R.layout.a_loginregister);

        final SharedPreferences memNdetails = getSharedPreferences("memNDetails", MODE_PRIVATE);
        // A stored member value means a member is already logged in, so the dashboard opens
        // directly.
        if (!memNdetails.getString("member", "").isEmpty()) {
            startActivity(new Intent(this, MemDash.class));
            // finish does not end onCreate, so the pager below is still built before the activity
            // closes.
            finish();
        }
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // Linked after the adapter is set, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Pages turn about the vertical axis in proportion to their offset: position 0 has
                // no rotation, 0.5 gives -25 degrees and -1 gives 50.
                view.setRotationY(position * -50f);
            }
        });
    }

    /**
     * Fragment pager whose page count and titles come from the lists filled by addFragment.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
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

        /**
         * Appends to both lists together, so index i in each list refers to the same tab.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
