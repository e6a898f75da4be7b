/*
 * Shows a swipeable intro built from the layouts in slideLayouts, with a row of dot indicators,
 * and then hands off to the Login screen. onCreate fills slideLayouts before calling showDots or
 * creating PageAdapter, because both size themselves from that array. There are three routes
 * through the pages. A swipe fires pageChangeListener, which redraws the dots and swaps the
 * controls. The next arrow and the next text each step one page forward, or open Login once past
 * the end, and skip opens Login directly; every route to Login goes through goToLogin, which
 * finishes this screen.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bcpdigital.app.R;

import screen.transition.effects.TransitionAnimator;

public class ScreenPlay extends AppCompatActivity {
    ViewPager viewPager;
    private PageAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private int[] slideLayouts;
    private ImageView skipButton,nextButton;
    TextView tvNext;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionAnimator.animate(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These layout flags let the content draw behind the status bar, which
        // setTransparentStatusBar later makes see-through; below Lollipop both steps are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_screen_play);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (ImageView) findViewById(R.id.btn_skip);
        nextButton = (ImageView) findViewById(R.id.btn_next);
        tvNext=findViewById(R.id.tv_next);
        // layouts of all welcome sliders
        slideLayouts = new int[]{
                R.layout.welcome_slide3,
        };
        // adding bottom dots
        showDots(0);
        // making notification bar transparent
        setTransparentStatusBar();
        // The adapter reads slideLayouts on every call, so the array has to be filled before the
        // pager receives it.
        pagerAdapter = new PageAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Without this listener the dots and buttons would not react when the user swipes to
        // another page.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // view click listeners
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLogin();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checking for last page
                // if last page, the login screen will be launched
                int current = getPageIndexAfter(1);
                // With the single slide listed above, the pager shows page 0 and the target is 1,
                // which is not below the length of 1, so one tap opens Login.
                if (current < slideLayouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    goToLogin();
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same step-or-leave rule as the next arrow, so tapping the text and
                // tapping the icon behave alike.
                int current = getPageIndexAfter(1);
                if (current < slideLayouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    goToLogin();
                }
            }
        });
    }

    //	viewpager change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int position) {
            // Runs for any newly selected page, not only the last one, so the first page change
            // already shows the got-it icon and hides skip; nothing here shows skip again.
            showDots(position);
            nextButton.setImageResource(R.drawable.ic_got_it);
            skipButton.setVisibility(View.GONE);

        }
    };

    /**
     * Rebuilds the whole dot row on each call. Every dot starts in the inactive colour picked by
     * the current page index, then the current page's dot gets the active colour at that same
     * index. Both colour arrays need at least as many entries as there are slides. With no slides
     * the row stays empty and no colour is read.
     */
    private void showDots(int currentPage) {
        dotViews = new TextView[slideLayouts.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            // The HTML entity renders as a bullet, which serves as the dot.
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dotViews[i]);
        }
        if (dotViews.length > 0)
            dotViews[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Clears the status bar colour so the full-screen layout set in onCreate shows through; the
     * system-bar flag is what lets the window paint that colour.
     */
    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns the index n pages past the one shown; callers compare it with the slide count to
     * decide between paging and leaving.
     */
    private int getPageIndexAfter(int n) {
        return viewPager.getCurrentItem() + n;
    }
    /**
     * Finishing after starting Login removes the intro from the back stack, so back from Login
     * does not return here.
     */
    private void goToLogin() {
        startActivity(new Intent(ScreenPlay.this, Login.class));
        finish();
    }


    /**
     * View pager adapter
     */
    public class PageAdapter extends PagerAdapter {

        /**
         * Fetched again each time a page is created, so it only holds the most recent inflater.
         */
        private LayoutInflater inflater;
        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are keyed by their own root view, so an identity comparison is the whole
            // check.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching so it can be added to the container once, by hand, and
            // returned as the key that isViewFromObject and destroyItem receive.
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes exactly the view that instantiateItem added, keeping the container in step
            // with the pager.
            container.removeView(view);
        }

    }
}
