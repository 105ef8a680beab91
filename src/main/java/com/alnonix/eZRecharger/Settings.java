/*
 * Settings screen with a banner ad and four rows: a locked option, language, sounds and a
 * quick-launch shortcut. The locked row opens get_dtv_acc only when MainActivity.unlockKey equals
 * a fixed value, and shows a toast otherwise. createShortcut builds a launcher shortcut to
 * Rechargecard_quic; the shortcut row calls it on API 25 and higher and opens ShortcutCreate on
 * older versions. Messages go through the shared MainActivity.currentToast.
 */
package com.alnonix.eZRecharger;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.Collections;

public class Settings extends android.support.v7.app.AppCompatActivity{

    /**
     * Does nothing below API 25. On API 26 or higher it also asks the launcher to pin the
     * shortcut, with a broadcast PendingIntent built from createShortcutResultIntent as the
     * callback. On both levels it adds the same "shortcut1" as a dynamic shortcut.
     */
    public void createShortcut(){


        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
            ShortcutManager shortcutManager= getSystemService(ShortcutManager.class);

            Intent shortcutIntent = new Intent(this, Rechargecard_quic.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);

            ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "shortcut1")
                    .setShortLabel(getString(R.string.quick_launcher_shot_name))
                    .setLongLabel(getString(R.string.quick_launcher_long_name))
                    .setIcon(Icon.createWithResource(this, R.drawable.quicklogo))
                    .setIntent(shortcutIntent)
                    .build();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                shortcutManager.requestPinShortcut(shortcut,
                        PendingIntent.getBroadcast(this, 0, shortcutManager
                                .createShortcutResultIntent(shortcut), 0).getIntentSender());
            }
            shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager localeManager=new LocaleManager(this);
        localeManager.applySavedLocale(this);
        setContentView(R.layout.activity_settings);

        // The ads SDK is initialised with the app id before the banner is requested.
        com.google.android.gms.ads.MobileAds.initialize(this, getString(R.string.app_id));
        AdView adView = findViewById(R.id.adViewsettings);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);



        LinearLayout dtv=findViewById(R.id.dtvsettings);
        LinearLayout lan=findViewById(R.id.lansettings);
        LinearLayout sound=findViewById(R.id.soundsettings);
        LinearLayout shortcutsettings=findViewById(R.id.shortcutsettings);

        // The locked look is set when the screen opens, so the row matches what a tap on it will
        // do.
        if(!MainActivity.unlockKey.equals("0700000000")) dtv.setBackgroundResource(R.drawable.dtvunable);


        dtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(MainActivity.unlockKey.equals("0700000000")){
                    Intent intent=new Intent(Settings.this,get_dtv_acc.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); //clearing activity stack
                    intent.putExtra("buttoncode",4);
                    startActivity(intent);
                }else{
                    // A new toast is made only when there is none, it has no view, or its view's
                    // window is not visible. Repeated taps while a toast is showing therefore
                    // change nothing.
                    if(MainActivity.currentToast==null||MainActivity.currentToast.getView()==null||MainActivity.currentToast.getView().getWindowVisibility()!=View.VISIBLE){
                        if(MainActivity.currentToast!=null) MainActivity.currentToast.cancel();
                        MainActivity.currentToast= Toast.makeText(getApplicationContext(),"First unlock this option!",Toast.LENGTH_SHORT);
                        MainActivity.currentToast.show();
                    }
                }

            }
        });

        lan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the language screen on top of this one, with any copy of it already in the
                // stack brought forward.
                Intent intent=new Intent(Settings.this,Change_language.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); //clearing activity stack
                startActivity(intent);

            }
        });

        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Settings.this,Sounds.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); //clearing activity stack
                startActivity(intent);
            }
        });

        shortcutsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // API 26 and up pins a shortcut, and API 25 adds the long-press shortcut and explains
                // it. Older versions open ShortcutCreate instead.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    createShortcut();

                }else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.N_MR1){
                    createShortcut();
                    if(MainActivity.currentToast==null||MainActivity.currentToast.getView()==null||MainActivity.currentToast.getView().getWindowVisibility()!=View.VISIBLE){
                        if(MainActivity.currentToast!=null) MainActivity.currentToast.cancel();
                        MainActivity.currentToast= Toast.makeText(getApplicationContext(),"Touch & hold on the app icon and get the \neZ Scan shortcut",Toast.LENGTH_SHORT);
                        MainActivity.currentToast.show();
                    }

                }else{
                    Intent intent=new Intent(Settings.this,ShortcutCreate.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); //clearing activity stack
                    startActivity(intent);
                }


            }
        });


    }
}
