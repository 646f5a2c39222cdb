/*
 * Intro slider shown on first launch: a ViewPager of four slide layouts with a dot indicator, a
 * header whose colour changes per page and a Next button that turns into Start on the last page.
 * PrefManager's first-launch flag decides whether the slider shows at all; when it is false, the
 * activity goes straight to SplashActivity. Skip, or Next on the last page, clears the flag and
 * opens SplashActivity, or MainActivity when a uid is stored. pageChangeListener keeps the dots,
 * header and buttons in step with the selected page.
 */
package com.fenbevex.gocoaching.window;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.dashborad.activity.MainActivity;
import com.fenbevex.gocoaching.helper.PrefManager;
import com.fenbevex.gocoaching.helper.ThemeUtils;

public class appSlider extends AppCompatActivity {

    private ViewPager viewPager;
    private SliderAdapter adapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] slideLayouts;
    private Button skipButton, nextButton, activeUserButton;
    private PrefManager session;
    private TextView headerText;

    /**
     * For each selected page it redraws the dots and sets the Next label, and it colours the
     * header for indices 0 to 3; any other index keeps the previous colour.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            updateDots(i);
            // With four slides only index 3 shows the Start label.
            nextButton.setText(i == slideLayouts.length - 1 ? getString(R.string.start) : getString(R.string.next));
            if (i == 0) headerText.setBackgroundResource(R.color.colorPrimaryBlack);
            else if (i == 1) headerText.setBackgroundResource(R.color.colorPrimary);
            else if (i == 2) headerText.setBackgroundResource(R.color.colorPrimaryPink);
            else if (i == 3) headerText.setBackgroundResource(R.color.colorPrimaryGreen);
            activeUserButton.setBackgroundResource(R.drawable.button_round_2);
            activeUserButton.setTextColor(getResources().getColor(R.color.White));
            nextButton.setBackgroundResource(R.drawable.button_round_2);
            nextButton.setTextColor(getResources().getColor(R.color.White));
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    /**
     * Rebuilds one dot per slide on each call: all dots take inactiveColors[page], then the
     * current dot takes activeColors[page]. Both colour arrays are indexed by page, so each needs
     * at least as many entries as there are slides; for page 2 every dot uses inactiveColors[2]
     * and dot 2 uses activeColors[2].
     */
    private void updateDots(int page) {
        dots = new TextView[slideLayouts.length];
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // The HTML entity renders a bullet character.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColors[page]);
            dotsLayout.addView(dots[i]);
        }
        // Without this guard, an empty slide list would fail on dots[page].
        if (dots.length > 0) dots[page].setTextColor(activeColors[page]);
    }

    private void setTransparentStatusBar() {
        // setStatusBarColor exists from API 21, and the status bar colour only applies when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * The key object for each position is the inflated view itself, so isViewFromObject compares by
     * identity and destroyItem removes that same view.
     */
    public class SliderAdapter extends PagerAdapter {
        /**
         * Fetched again on each instantiateItem call.
         */
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            // The count follows slideLayouts, so that array must be set before setAdapter, as
            // onCreate does.
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated without attaching, then added to the container by hand as
            // PagerAdapter requires.
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }
    }

    /**
     * Current index plus offset; on page 3 with offset 1 this gives 4, one past the last slide.
     */
    private int getRelativePage(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * Clearing the flag makes the next launch skip the slider; SplashActivity then routes to login
     * or main.
     */
    private void skipToLogin() {
        session.setFirstTimeLaunch(false);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this,"tool");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a_appslider);

        activeUserButton = findViewById(R.id.active_user);
        activeUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefUsers = getSharedPreferences("appSession", MODE_PRIVATE);
                // With no uid the user goes to login; otherwise to MainActivity, and the
                // first-launch flag is cleared.
                if (prefUsers.getString("uid", "").isEmpty()) {
                    startActivity(new Intent(getBaseContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                    session.setFirstTimeLaunch(false);
                }
            }
        });

        SharedPreferences prefUsers = getSharedPreferences("appSession", MODE_PRIVATE);
        if (prefUsers.getString("uid", "").isEmpty()) activeUserButton.setText("Active User Login");
        else activeUserButton.setText("Home");

        session = new PrefManager(this);
        // onCreate carries on after this, because finish only marks the activity to close.
        if (!session.isFirstTimeLaunch()) {
            skipToLogin();
            finish();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw behind the status bar, which setTransparentStatusBar makes
            // see-through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);
        headerText = findViewById(R.id.tv_header);

        // Both branches give the same four layouts; the length drives the adapter count, the dots
        // and the last-page check.
        slideLayouts = prefUsers.getString("uid", "").isEmpty()
                ? new int[]{R.layout.appdemo_slider0, R.layout.appdemo_slider1, R.layout.appdemo_slider2, R.layout.appdemo_slider3}
                : new int[]{R.layout.appdemo_slider0, R.layout.appdemo_slider1,R.layout.appdemo_slider2, R.layout.appdemo_slider3};

        // Drawn here for page 0 because the change listener fires only on later selections.
        updateDots(0);
        setTransparentStatusBar();

        adapter = new SliderAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(v -> skipToLogin());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRelativePage(1) reaching slideLayouts.length means Next was pressed on the
                // last slide.
                int current = getRelativePage(1);
                if (current < slideLayouts.length) viewPager.setCurrentItem(current);
                else {
                    // On the last slide with no uid, the user is sent through SplashActivity; with
                    // a uid, the flag is cleared and MainActivity opens.
                    if (getSharedPreferences("appSession", MODE_PRIVATE).getString("uid", "").isEmpty()) skipToLogin();
                    else {
                        session.setFirstTimeLaunch(false);
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                    }
                }
            }
        });
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The page offset is worked out from the view's left edge against the pager scroll
                // instead of from the position argument: 0 is centred and plus or minus 1 is one
                // full page away.
                int pageWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
                int pageHeight = viewPager.getHeight();
                int paddingLeft = viewPager.getPaddingLeft();
                float transformPos = (float) (page.getLeft() - (viewPager.getScrollX() + paddingLeft)) / pageWidth;

                // Alpha is 1.5 at offset 0, 1.0 at plus or minus 0.5 and 0.5 at plus or minus 1.
                page.setAlpha(Math.abs(Math.abs(transformPos) - 1) + 0.5f);
                // With integer division a 1000 px pager gives -100, so a page at offset 0.5 is
                // moved 50 px down and one at plus or minus 1 is moved 100 px down. Beyond one
                // page the translation is reset to 0.
                int translationY = -pageHeight / 10;
                if (transformPos < -1) page.setTranslationY(0);
                else if (transformPos <= 1) page.setTranslationY(translationY * (0 - Math.abs(transformPos)));
                else page.setTranslationY(0);
            }
        });
    }
}
