/*
 * Lets the user switch the app between English ("en") and Sinhala ("si"), then reopens the main
 * screen in the new language. onCreate calls LocaleManager.applySavedLocale before inflating the
 * layout, loads a banner ad, and checks the radio button that matches "My_lang" in the
 * "essential_data" preferences. Tapping a row or a radio button checks that button, and its check
 * listener unchecks the other button, passes the language code to LocaleManager.setLocale and
 * starts MainActivity with CLEAR_TOP. The saved choice is checked before any listeners are
 * attached, so opening this screen does not itself change the locale or restart anything.
 */
package com.alnonix.eZRecharger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Change_language extends AppCompatActivity {
    private LinearLayout englishBar, sinhalaBar;
    private RadioButton englishRadio, sinhalaRadio;
    private LocaleManager languageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        languageManager = new LocaleManager(this);
        languageManager.applySavedLocale(this);

        setContentView(R.layout.activity_change_language);

        MobileAds.initialize(this, getString(R.string.app_id));

        AdView mAdView = findViewById(R.id.adViewlan);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        englishRadio = findViewById(R.id.rbenglish);
        sinhalaRadio = findViewById(R.id.rbsinhala);

        englishBar = findViewById(R.id.englishbar);
        sinhalaBar = findViewById(R.id.sinhalabar);

        final LinearLayout backbtn = findViewById(R.id.back_lan);

        SharedPreferences sp = getSharedPreferences("essential_data", Context.MODE_PRIVATE);
        // A missing value defaults to "en"; a saved value other than "en" or "si" leaves both
        // buttons unchecked.
        String savedLanguage = sp.getString("My_lang", "en");
        if (savedLanguage.equalsIgnoreCase("en")) {
            englishRadio.setChecked(true);
        } else if (savedLanguage.equalsIgnoreCase("si")) {
            sinhalaRadio.setChecked(true);
        }

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        englishBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isChecked guard makes a tap on the already selected row do nothing, so the
                // locale is not set again and MainActivity is not restarted.
                if (!englishRadio.isChecked()) {
                    englishRadio.setChecked(true);
                    englishRadio.performClick();
                }
            }
        });

        sinhalaBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sinhalaRadio.isChecked()) {
                    sinhalaRadio.setChecked(true);
                    sinhalaRadio.performClick();
                }
            }
        });

        englishRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The two buttons are kept mutually exclusive by hand here; unchecking the
                    // other button fires its listener with isChecked false, which does nothing.
                    sinhalaRadio.setChecked(false);
                    languageManager.setLocale("en", Change_language.this);
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    // CLEAR_TOP finishes any activities above an existing MainActivity in the
                    // task, this screen included, so the user returns to a main screen created
                    // anew.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });

        sinhalaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    englishRadio.setChecked(false);
                    languageManager.setLocale("si", Change_language.this);
                    Intent i = new Intent(getApplicationContext(),
                            MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });
    }
}
