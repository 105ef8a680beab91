/*
 * Runs the home screen: five cards open the recharge, internet, Dialog TV, settings and options
 * screens, and a banner and an interstitial ad load on creation. onCreate asks for CAMERA and then
 * CALL_PHONE through showCustomDialog. onRequestPermissionsResult carries that chain on, falls
 * back to showAdvanceDialog on a denial, and requests the launcher shortcut once CALL_PHONE is
 * granted. The Dialog TV card opens its screen only when the static unlockKey, read from the
 * "essential_data" preferences, equals "0700000000", the value the interstitial's listener writes.
 * One static toast is cancelled before each new message and on pause or destroy.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Collections;

public class MainActivity extends AppCompatActivity {

    private CardView rechargeCard, internetCard, dialogTvCard, settingsCard, optionsCard;
    /**
     * Dialog text arrays, filled from resources at the end of onCreate, before any click handler
     * can run. Indices in use: titles and notices 0 for camera, 1 for call phone, 3 for the
     * offline notice and 4 for the unlock offer; advanceNotices 0, 1 and 3.
     */
    private String[] titles, notices, advanceNotices;
    /**
     * Both are constant variables, which lets them serve as case labels in
     * onRequestPermissionsResult; the dialogs' OK and Allow buttons pass them to
     * requestPermissions.
     */
    private final int callPhoneRequestCode = 110, cameraRequestCode = 112;
    /**
     * Each dialog object is reused: the show methods rebuild its content on each call and do
     * nothing while it is already showing, so a second request made meanwhile is dropped.
     */
    private Dialog customDialog, advanceDialog;
    private InterstitialAd interstitialAd;
    /**
     * Stored value that means locked; it is also the fallback when the preferences hold no unlock
     * entry, so a first launch starts locked.
     */
    private final String defaultUnlockKey = "000000000v";
    private ImageView dialogTvLock;
    /**
     * Decoded unlock value, shared with the ad listener. A Dialog TV tap acts only when it equals
     * defaultUnlockKey (offer the unlock) or "0700000000" (open the screen); any other value makes
     * the tap do nothing.
     */
    static String unlockKey = "";
    /**
     * Shared so each new message can cancel the one still on screen.
     */
    static Toast currentToast;
    private boolean adShown = false, dtvAccountSet;
    /**
     * elapsedRealtime of the last accepted Dialog TV tap, for the one-second debounce.
     */
    private long lastClickTime = 0;
    /**
     * Counts failed unlock attempts; the interstitial is reloaded only while this is below 3.
     */
    private int adRetryCount = 0;

    /**
     * Shows a one-button notice. After OK, type 1 requests CAMERA and type 2 CALL_PHONE; any other
     * type, such as the offline notice's 4, only dismisses. The dialog cannot be cancelled by Back
     * or by an outside tap, so OK is the only way out.
     */
    private void showCustomDialog(String title, String message, final int type) {
        if (!customDialog.isShowing()) {
            customDialog.setContentView(R.layout.customdialogbox);
            LinearLayout customOkLayout = customDialog.findViewById(R.id.cdbOK);
            TextView customDialogTitle = customDialog.findViewById(R.id.cdbTitlebox);
            TextView customDialogNotice = customDialog.findViewById(R.id.cdbNoticebox);
            customDialogTitle.setText(title);
            customDialogNotice.setText(message);
            customOkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    if (type == 1) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    } else if (type == 2) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, callPhoneRequestCode);
                    }
                }
            });
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.setCancelable(false);
            customDialog.show();
        }
    }

    /**
     * Two-button dialog used after a permission denial (types 1 and 2) and for the Dialog TV
     * unlock offer (type 4). Allow repeats the permission request or tries the interstitial; Exit
     * closes the activity for the permission types and only dismisses for type 4.
     */
    private void showAdvanceDialog(String title, String message, String crucialMessage, final int type) {
        if (!advanceDialog.isShowing()) {
            advanceDialog.setContentView(R.layout.customdialogboxadvance);
            LinearLayout advanceAllowLayout = advanceDialog.findViewById(R.id.cdbaAllow);
            LinearLayout advanceExitLayout = advanceDialog.findViewById(R.id.cdbaExit);
            TextView advanceDialogTitle = advanceDialog.findViewById(R.id.cdbatitlebox);
            TextView advanceDialogNotice = advanceDialog.findViewById(R.id.cdbanoticebox);
            TextView advanceDialogCrucialNotice = advanceDialog.findViewById(R.id.cdbanoticeboxadvance);
            TextView advanceDialogOkText = advanceDialog.findViewById(R.id.cdbaoktext);
            TextView advanceDialogCancelText = advanceDialog.findViewById(R.id.cdbacanceltext);
            advanceDialogTitle.setText(title);
            advanceDialogNotice.setText(message);
            advanceDialogCrucialNotice.setText(crucialMessage);
            // Only the unlock offer relabels its buttons; the permission dialogs keep the layout's
            // texts.
            if (type == 4) {
                advanceDialogOkText.setText("Unlock");
                advanceDialogCancelText.setText("Not Now");
            }
            advanceAllowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    advanceDialog.dismiss();
                    if (type == 1) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    } else if (type == 2) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, callPhoneRequestCode);
                    } else if (type == 4) {
                        // When interstitialAd.a() is true the interstitial is shown; otherwise a
                        // network-error toast appears and, within the retry limit, a fresh load
                        // starts for the next tap.
                        if (interstitialAd.a()) {
                            interstitialAd.show();
                        } else {
                            if (currentToast != null) {
                                currentToast.cancel();
                            }
                            currentToast = Toast.makeText(getApplicationContext(), "Network error ! Please try again.", Toast.LENGTH_LONG);
                            currentToast.show();
                            // Retries stop after three: with adRetryCount at 0, 1 and 2 a load is
                            // requested, and from the fourth failure on only the toast appears,
                            // because the count keeps rising.
                            if (adRetryCount < 3) {
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                            adRetryCount ++ ;
                        }
                    }
                }
            });
            advanceExitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    advanceDialog.dismiss();
                    // For the permission dialogs Exit also finishes the activity; declining the
                    // unlock (type 4) only closes the dialog.
                    if (type != 4)
                        finish();
                }
            });
            advanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            advanceDialog.setCancelable(false);
            advanceDialog.show();
        }
    }

    /**
     * Base64 of the string's bytes in the platform charset. The same call builds the preference
     * key name on both write and read, so both find the same entry.
     */
    private static String encode(String dataString) {
        return Base64.encodeToString(dataString.getBytes(), Base64.DEFAULT);
    }

    /**
     * Inverse of encode; it turns a stored Base64 value back into text for comparison with the
     * unlock values.
     */
    private static String decode(String dataString) {
        return new String(Base64.decode(dataString, Base64.DEFAULT));
    }

    /**
     * Reads the account flag on every call, so a value saved on another screen takes effect on the
     * next tap. With an account set it opens Rechargecard, otherwise get_dtv_acc; both receive
     * buttoncode 3.
     */
    private void openDtvScreen() {
        dtvAccountSet = getSharedPreferences("essential_data", MODE_PRIVATE).getBoolean("set_dtv_acc_num", false);
        if (dtvAccountSet) {
            Intent openDtv = new Intent(MainActivity.this, Rechargecard.class);
            openDtv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            openDtv.putExtra("buttoncode", 3);
            startActivity(openDtv);
        } else {
            Intent intent = new Intent(MainActivity.this, get_dtv_acc.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("buttoncode", 3);
            startActivity(intent);
        }
    }

    /**
     * Used below 7.1: asks the launcher, through the INSTALL_SHORTCUT broadcast, to add an "eZ
     * Scan" icon that starts Rechargecard_quic with ACTION_MAIN. Nothing reports back whether any
     * launcher acted on it.
     */
    private void installLegacyShortcut() {
        Intent shortcutIntent = new Intent(MainActivity.this, Rechargecard_quic.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "eZ Scan");
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.quicklogo);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);
    }

    /**
     * Chooses by platform level: 8.0 and later get a pin prompt from pinShortcut; 7.1 gets only
     * the dynamic shortcut, so a toast tells the user where to find it; older levels use the
     * legacy broadcast.
     */
    public void requestShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pinShortcut();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            pinShortcut();
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = Toast.makeText(getApplicationContext(), "Touch & hold on the main app icon and get the eZ Scan shortcut", Toast.LENGTH_LONG);
            currentToast.show();
        } else {
            installLegacyShortcut();
        }
    }

    /**
     * Builds one shortcut with id "shortcut1" that opens Rechargecard_quic. On 8.0 and later it
     * also asks the launcher to pin it, with a broadcast PendingIntent as the result callback.
     * From 7.1 up it is also registered as a dynamic shortcut, and the shared id makes the pinned
     * and dynamic entries the same shortcut.
     */
    public void pinShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            Intent intent = new Intent(this, Rechargecard_quic.class);
            intent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(this, "shortcut1")
                    .setShortLabel(getString(R.string.quick_launcher_shot_name))
                    .setLongLabel(getString(R.string.quick_launcher_long_name))
                    .setIcon(Icon.createWithResource(this, R.drawable.quicklogo))
                    .setIntent(intent)
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                PendingIntent successCallback = PendingIntent.getBroadcast(this, 0, pinnedShortcutCallbackIntent, 0);
                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
            }
            shortcutManager.addDynamicShortcuts(Collections.singletonList(pinShortcutInfo));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, ahead of any layout inflation.
        new LocaleManager(this).applySavedLocale(this);
        setContentView(R.layout.activity_main);
        rechargeCard = findViewById(R.id.rechargecard);
        internetCard = findViewById(R.id.internetcard);
        dialogTvCard = findViewById(R.id.dialogtv);
        settingsCard = findViewById(R.id.settings);
        optionsCard = findViewById(R.id.options);
        dialogTvLock = findViewById(R.id.dialogtvlock);
        customDialog = new Dialog(MainActivity.this);
        advanceDialog = new Dialog(MainActivity.this);
        //-----------Ads code block---------
        MobileAds.initialize(this, getString(R.string.app_id));
        AdView mAdView = findViewById(R.id.adViewhome);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        mAdView.loadAd(adBuilder.build());

        // The interstitial starts loading at launch; the unlock dialog's Allow button later either
        // shows it or, if it is not ready, loads it again.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_2));
        interstitialAd.loadAd(adBuilder.build());
        // The overridden a() saves the unlock value under the encoded key and copies it into
        // unlockKey, so the next tap opens the screen without a restart. It also swaps the lock
        // icon and confirms with a toast.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                SharedPreferences adChoicer = getSharedPreferences("essential_data", MODE_PRIVATE);
                SharedPreferences.Editor adChoicerEditor = adChoicer.edit();
                adChoicerEditor.putString(encode("dtvUnlockKey"), encode("0700000000"));
                adChoicerEditor.apply();
                unlockKey = "0700000000";
                dialogTvLock.setImageResource(R.drawable.dialogunlockface);
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(getApplicationContext(), "Unlocked Successfully! Dialog TV feature is available now.", Toast.LENGTH_LONG);
                currentToast.show();
        }
        });
        //-----------Ads code block---------

        SharedPreferences adChoicer = getSharedPreferences("essential_data", MODE_PRIVATE);
        // The fallback is encode(defaultUnlockKey), so a missing entry decodes to the locked
        // value.
        String adChoice = decode(adChoicer.getString(encode("dtvUnlockKey"), encode(defaultUnlockKey)));
        unlockKey = adChoice;

        if (unlockKey.equals("0700000000")){
            dialogTvLock.setImageResource(R.drawable.dialogunlockface);
        }
        // buttoncode tells apart the requests that reach Rechargecard: 1 from this card, 2 from
        // the internet card, 3 from the Dialog TV path.
        rechargeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openRC = new Intent(MainActivity.this, Rechargecard.class);
                openRC.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                openRC.putExtra("buttoncode", 1);
                startActivity(openRC);
            }
        });

        internetCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openRC = new Intent(MainActivity.this, Rechargecard.class);
                openRC.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                openRC.putExtra("buttoncode", 2);
                startActivity(openRC);
            }
        });

        dialogTvCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lastClickTime moves only on accepted taps. Example: for taps at 5000, 5600 and
                // 6100 ms, the one at 5600 comes 600 ms after 5000 and is ignored, and the one at
                // 6100 comes 1100 ms after and is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                   // Ignore taps within a second of the last one
                }
                else {
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (unlockKey.equals(defaultUnlockKey)) {
                        // When online, the unlock offer appears; when offline, a notice with type
                        // 4 appears, whose OK only dismisses.
                        if (NetworkChecker.getInstance(MainActivity.this).isConnected()) {
                            showAdvanceDialog(titles[4], notices[4], advanceNotices[3], 4);
                        } else {
                            showCustomDialog(titles[3], notices[3], 4);
                        }
                    } else if (unlockKey.equals("0700000000")) {
                        openDtvScreen();
                    }
                }
            }
        });

        settingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openS = new Intent(MainActivity.this, Settings.class);
                openS.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(openS);
            }
        });

        optionsCard.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                Intent openO = new Intent(MainActivity.this, Options.class);
                openO.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(openO);
            }
        });

        titles = getResources().getStringArray(R.array.titles);
        notices = getResources().getStringArray(R.array.notices);
        advanceNotices = getResources().getStringArray(R.array.advancenotices);

        // CAMERA is asked for first. CALL_PHONE is asked for here only when CAMERA is already
        // granted; otherwise the camera result handler asks for it.
        final boolean cameraPermission, callPhonePermission;

        cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        callPhonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

        if (!cameraPermission) {
            showCustomDialog(titles[0], notices[0], 1);
        } else if (!callPhonePermission) {
            showCustomDialog(titles[1], notices[1], 2);
        }
    }

    @Override
    protected void onDestroy() {
        if (currentToast != null) {
            currentToast.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (currentToast != null) {
            currentToast.cancel();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case cameraRequestCode: {
                // An empty grantResults, as after an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // While CALL_PHONE is still missing, the chain moves on to that request.
                    final boolean callPhoneMissing = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
                    if (callPhoneMissing) {
                        showCustomDialog(titles[1], notices[1], 2);
                    }
                } else {
                    // A denial shows the Allow/Exit dialog: Allow asks again, and Exit closes the
                    // activity.
                    showAdvanceDialog(titles[0], notices[0], advanceNotices[0], 1);
                }
                break;
            }
            case callPhoneRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // READ_PHONE_STATE is requested with code 25 on 8.0 and later. No case
                        // matches 25, so its result changes nothing here, and requestShortcut runs
                        // at once without waiting for that answer.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 25);
                    }
                    requestShortcut();
                } else {
                    showAdvanceDialog(titles[1], notices[1], advanceNotices[1], 2);
                }
                break;
            }
        }
    }
}
