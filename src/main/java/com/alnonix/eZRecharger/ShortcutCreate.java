/*
 * Settings screen that adds or removes a home screen shortcut to Rechargecard_quic through
 * launcher broadcasts, and remembers the choice as "shortcutstate" in "essential_data". The switch
 * is restored from that flag. Each change, whether from the switch or its row, runs one listener
 * that broadcasts and saves. The flag records only this screen's last choice; nothing checks the
 * home screen itself.
 */
package com.alnonix.eZRecharger;

import android.content.Intent;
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

public class ShortcutCreate extends AppCompatActivity {

    /**
     * Wraps an ACTION_MAIN intent for Rechargecard_quic, with the name "eZ Scan" and the quicklogo
     * icon, into a broadcast of the launcher's install action.
     */
    private void addShortcut() { //Adding shortcut for the quick scan screen on Home screen
        Intent shortcutIntent = new Intent(this,
                Rechargecard_quic.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "eZ Scan");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.quicklogo));

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(addIntent);
    }

    /**
     * Builds the same target, name and icon as addShortcut, so the removal request describes the
     * same shortcut; only the action differs.
     */
    private void removeShortcut() { //Deleting shortcut from home screen
        Intent shortcutIntent = new Intent(this,
                Rechargecard_quic.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "eZ Scan");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.quicklogo));

        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        sendBroadcast(addIntent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView, so the layout is inflated with it.
        LocaleManager l = new LocaleManager(this);
        l.applySavedLocale(this);
        setContentView(R.layout.activity_shortcut_create);
        MobileAds.initialize(this, getString(R.string.app_id));
        AdView mAdViewshortcut;
        mAdViewshortcut = findViewById(R.id.adViewshortcut);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdViewshortcut.loadAd(adRequest);
        final Switch shortcutSwitch = findViewById(R.id.shortcutSwitch);
        final TextView statustxt = findViewById(R.id.shortcuttxt);
        LinearLayout backbtn = findViewById(R.id.back_shortcut);
        LinearLayout optionshortcut = findViewById(R.id.shortcutbar);

        final SharedPreferences sp = getSharedPreferences("essential_data", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();

        boolean currentState = sp.getBoolean("shortcutstate", false);
        // The switch is set before its listener is attached, so opening the screen sends no
        // broadcast and saves nothing.
        if (currentState) {
            shortcutSwitch.setChecked(true);
            statustxt.setText(R.string.shortcut_created);
        } else {
            shortcutSwitch.setChecked(false);
            statustxt.setText(R.string.shortcut_removed);
        }

        shortcutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches only queue the flag on the editor; the single apply below saves it
                // in the background.
                if (isChecked) {
                    editor.putBoolean("shortcutstate", true);
                    statustxt.setText(R.string.shortcut_created);
                    addShortcut();
                } else {
                    removeShortcut();
                    statustxt.setText(R.string.shortcut_removed);
                    editor.putBoolean("shortcutstate", false);
                }
                editor.apply();
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        optionshortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the switch, which fires the change listener, so both
                // controls share one path.
                if (shortcutSwitch.isChecked()) {
                    shortcutSwitch.setChecked(false);

                } else {
                    shortcutSwitch.setChecked(true);

                }
            }
        });

    }


}
