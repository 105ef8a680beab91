/*
 * Settings screen for the scan sound flag "soundstate" in "essential_data", which CardDetector
 * reads to decide whether to play a sound on a hit. Both default to true, so sound is on until it
 * is turned off here. The switch and its row share one change listener.
 */
package com.alnonix.eZRecharger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Sounds extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager l = new LocaleManager(this);
        // Applied before setContentView, so the layout is inflated in the saved language.
        l.applySavedLocale(this);
        setContentView(R.layout.activity_sounds);
        MobileAds.initialize(this, getString(R.string.app_id));
        AdView mAdViewsound;
        mAdViewsound = findViewById(R.id.adViewsounds);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdViewsound.loadAd(adRequest);
        final Switch soundSwitch = findViewById(R.id.soundSwitch);
        final TextView statustxt = findViewById(R.id.soundtxt);
        LinearLayout backbtn = findViewById(R.id.back_sound);
        LinearLayout optionringtone = findViewById(R.id.ringbar);

        final SharedPreferences sp = getSharedPreferences("essential_data", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();

        final boolean currentState = sp.getBoolean("soundstate", true);
        if (currentState) {
            soundSwitch.setChecked(true);
            statustxt.setText(R.string.on);
        } else {
            soundSwitch.setChecked(false);
            statustxt.setText(R.string.off);
        }

        // Attached after the saved state is restored, so loading the screen writes nothing back.
        // statustxt is set above from the saved state, and here on a change.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("soundstate", true);
                    statustxt.setText(R.string.on);
                } else {
                    editor.putBoolean("soundstate", false);
                    statustxt.setText(R.string.off);
                }
                // apply saves in the background. CardDetector reads the flag only in its
                // constructor, so an existing detector keeps its old value.
                editor.apply();
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        optionringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the switch here fires the listener above, which saves the flag and
                // updates the text.
                if (soundSwitch.isChecked()) {
                    soundSwitch.setChecked(false);

                } else {
                    soundSwitch.setChecked(true);

                }
            }
        });

    }

}
