/*
 * Runs the three-page intro: a ViewPager shows the slides, a row of dots marks the current page,
 * and Next/Back buttons move between pages. onPageSelected keeps currentPage, the dots and the
 * buttons' labels and states in step. Next on the last page records that the first launch is done
 * and opens MainActivity.
 */
package com.alnonix.eZRecharger;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Onboard extends AppCompatActivity {

    private ViewPager slidePager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private SlidePagerAdapter pagerAdapter;
    private Button prevButton, nextButton;
    private long lastNextClickTime = 0;

    private int currentPage;
    private EssentialPrefs onboardPrefs;

    /**
     * Clears the first-launch flag in EssentialPrefs, starts MainActivity and finishes, so Back
     * from the home screen does not return here.
     */
    private void finishOnboarding() {
        onboardPrefs.setFirstTimeLaunch(false);
        Intent i = new Intent(Onboard.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Rebuilds all three dots on every call and colours the one at pageIndex white; the others use
     * the translucent colour. pageIndex must be 0 to 2, or the array access throws.
     */
    public void updateDots(int pageIndex) {

        // This count of 3 is also the page count that onPageSelected and the Next button test
        // against.
        dots = new TextView[3];
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {

            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.transparent_white));

            dotsLayout.addView(dots[i]);

        }

        if (dots.length > 0) {
            dots[pageIndex].setTextColor(getResources().getColor(R.color.color_white));
        }

    }

    ViewPager.OnPageChangeListener pageChangeListener =  new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            updateDots(i);
            currentPage = i;

            // Page 0 hides Back, the last page (index 2) turns Next into Finish, and middle pages
            // show both buttons.
            if (i == 0) {
                nextButton.setEnabled(true);
                prevButton.setEnabled(false);
                prevButton.setVisibility(View.INVISIBLE);

                nextButton.setText("Next");
                prevButton.setText("");

            } else if (i == dots.length - 1) {
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);
                prevButton.setVisibility(View.VISIBLE);

                nextButton.setText("Finish");
                prevButton.setText("Back");

            } else {
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);
                prevButton.setVisibility(View.VISIBLE);

                nextButton.setText("Next");
                prevButton.setText("Back");
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_onboard);

        onboardPrefs = new EssentialPrefs(this);

        slidePager = findViewById(R.id.slideViewpager);

        dotsLayout = findViewById(R.id.dotsLayout);

        prevButton = findViewById(R.id.prevbtn);
        nextButton = findViewById(R.id.nextbtn);

        pagerAdapter = new SlidePagerAdapter(this);

        slidePager.setAdapter(pagerAdapter);

        // Draws the dots for page 0 before any page change.
        updateDots(0);
        slidePager.addOnPageChangeListener(pageChangeListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 500 ms of the last accepted tap are dropped, so a double tap on the
                // last page cannot call finishOnboarding twice.
                if (SystemClock.elapsedRealtime() - lastNextClickTime < 500) {
                    // Ignore taps within half a second of the last one
                }
                else {
                    lastNextClickTime = SystemClock.elapsedRealtime();
                    // The last-page test uses the pager's own position: at index 2, 2 + 1 equals 3
                    // and onboarding ends; otherwise the pager moves to currentPage + 1.
                    if ((slidePager.getCurrentItem() + 1) == dots.length) {
                        finishOnboarding();
                    } else {
                        slidePager.setCurrentItem(currentPage + 1);
                    }
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidePager.setCurrentItem(currentPage - 1);
            }
        });

    }
}
