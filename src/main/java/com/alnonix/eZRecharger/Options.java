/*
 * Shows the options menu: applies the saved locale, loads a banner ad and lets two rows open the
 * About and Privacy Policy screens.
 */
package com.alnonix.eZRecharger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Options extends AppCompatActivity {

    private LinearLayout about, privacy_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, ahead of inflating the layout.
        new LocaleManager(this).applySavedLocale(this);
        setContentView(R.layout.activity_options);
        //-----------Ads code block---------
        MobileAds.initialize(this,getString(R.string.app_id));
        // Same banner setup as the home screen, using this screen's own ad view.
        AdView mAdView = findViewById(R.id.adViewoptions);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        mAdView.loadAd(adBuilder.build());
        //-----------Ads code block---------

        about = findViewById(R.id.about);
        privacy_policy = findViewById(R.id.privacypolicy);

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent about_intent = new Intent(Options.this, AboutUs.class);
                // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task instead of
                // stacking a second copy; the privacy row uses the same flags.
                about_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(about_intent);
            }
        });
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent privacy_intent = new Intent(Options.this, Privacy_Policy.class);
                privacy_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(privacy_intent);
            }
        });
    }
}
