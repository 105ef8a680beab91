/*
 * Runs a camera screen that scans a recharge card and dials the matching recharge code through the
 * phone app, on the SIM slot held in selectedSim. onCreate checks the camera and call permissions,
 * reads the carrier names of the SIMs, loads the banner and interstitial ads, and draws a dimmed
 * overlay with a clear window in its centre. onResume then starts the preview and the sweeping
 * scan line. animateCornersOut ends in proceedAfterAd, which either shows the interstitial, whose
 * listener then runs placeCall, or calls placeCall directly. placeCall reads the number and
 * operator code kept by the cardScanner field and opens the result dialog or the dual-SIM dialog.
 * Permission prompts pass between showCustomDialog, showAdvanceDialog and
 * onRequestPermissionsResult through the two request codes.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alnonix.eZRecharger.CameraSourceBuild.CameraSource;
import com.alnonix.eZRecharger.CameraSourceBuild.CameraSourcePreview;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.List;

public class Rechargecard_quic extends AppCompatActivity {
    /**
     * Time of the most recent back press in milliseconds; onBackPressed compares the next press
     * against it.
     */
    private long lastBackPressTime;
    public TextView statusText;
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private ImageView flashButton;
    private ImageView animImage;
    private FrameLayout scannerArea;
    private ImageView logoView;
    /**
     * Carrier name per SIM as set by readCarrierNames. Either may be null, and a lone SIM in a
     * slot other than index 0 leaves carrierOne null and fills carrierTwo.
     */
    private String carrierOne, carrierTwo, operatorType;
    /**
     * Resource string arrays in which index 0 holds the camera texts and index 1 the call texts,
     * so every array needs at least two entries.
     */
    private String[] titles, notices, advanceNotices;
    private Dialog dialog;
    private Dialog advanceDialog;
    private CardScanner cardScanner;
    private Dialog resultDialog;
    private Dialog dualSimDialog;
    /**
     * Slot to dial from. Values of zero or more are passed to the dialer, -1 means show the result
     * without calling, and -5 means ask the user to pick a slot. It stays 0 until setSelectedSim
     * changes it.
     */
    private int selectedSim;
    private InterstitialAd interstitialAd;
    private Canvas overlayCanvas;
    private Bitmap overlayBitmap;
    private ImageView leftCorner;
    private ImageView rightCorner;
    private ImageView topCorner;

    private ImageView bottomCorner;
    /**
     * Static, so every instance of this activity shares it, and each initCameraSource call
     * replaces it with a new one built from the application context.
     */
    static com.google.android.gms.e.a.c detector;
    /**
     * Counts flash button taps; an even count turns the torch on and an odd count turns it off.
     */
    private int tapCount;
    View overlayView;

    /**
     * Request code matched in onRequestPermissionsResult for the camera permission;
     * callRequestCode plays the same role for CALL_PHONE.
     */
    private final int cameraRequestCode = 112;

    private final int callRequestCode = 110;

    private final int miscRequestCode = 80;

    /**
     * Sixteen extra keys under which placeCall stores the selected slot number, each with the same
     * int value.
     */
    private final String[] simExtraKeys = {
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "Subscription",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"
    };

    {
        tapCount = 2;
    }

    /**
     * Stores the carrier name of each SIM in carrierOne and carrierTwo. On Android 5.1 and later
     * with READ_PHONE_STATE granted it reads the active subscriptions; otherwise it falls back to
     * the network operator name, which only fills carrierOne.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)

    private void readCarrierNames(Context context) {
        String carrierNameOne, carrierNameTwo;

        carrierNameOne = carrierNameTwo = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(context).getActiveSubscriptionInfoList();

                // With two or more active subscriptions only the first two are read, in list
                // order.
                if (subscriptionInfoList.size() > 1) {
                    carrierNameOne = subscriptionInfoList.get(0).getCarrierName().toString();
                    carrierNameTwo = subscriptionInfoList.get(1).getCarrierName().toString();
                } else {
                    carrierNameOne = subscriptionInfoList.get(0).getCarrierName().toString();

                    // A single SIM is filed by its slot. For example, one SIM in slot index 1
                    // leaves carrierOne null and carrierTwo holding its name, which placeCall
                    // later uses to pick phone account 0.
                    if (subscriptionInfoList.get(0).getSimSlotIndex() == 0) {
                        carrierNameTwo = null;
                    } else {
                        carrierNameTwo = carrierNameOne;
                        carrierNameOne = null;
                    }
                }
            } else {
                // Without the permission or on older releases only one name is known, so
                // carrierNameTwo stays null.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                carrierNameOne = telephonyManager.getNetworkOperatorName();
            }

            // The setters run only if every step above succeeded. An exception from any step, such
            // as get(0) on an empty list, jumps to the catch and leaves both fields as they were,
            // which is null on the first run.
            setCarrierOne(carrierNameOne);
            setCarrierTwo(carrierNameTwo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setCarrierOne(String val) {
        this.carrierOne = val;
    }

    private void setCarrierTwo(String val) {
        this.carrierTwo = val;
    }

    private void setOperatorType(String val) {
        this.operatorType = val;
    }

    /**
     * Shows the shared permission-explanation dialog with the given title and notice. Its OK
     * button closes it and starts the permission request chosen by view.
     */
    private void showCustomDialog(String title, String notice, final int view) {
        // The isShowing guard keeps a second call from replacing the content and listeners of a
        // dialog already on screen.
        if (!dialog.isShowing()) {
            dialog.setContentView(R.layout.customdialogbox);

            LinearLayout ok = dialog.findViewById(R.id.cdbOK);

            TextView titlebox = dialog.findViewById(R.id.cdbTitlebox);
            TextView noticebox = dialog.findViewById(R.id.cdbNoticebox);

            titlebox.setText(title);
            noticebox.setText(notice);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // view picks the permission: 1 requests the camera, 2 requests CALL_PHONE, and
                    // any other value only closes the dialog. The request code sent here decides
                    // which case of onRequestPermissionsResult handles the answer.
                    if (view == 1) {
                        ActivityCompat.requestPermissions(Rechargecard_quic.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    } else if (view == 2) {
                        ActivityCompat.requestPermissions(Rechargecard_quic.this, new String[]{Manifest.permission.CALL_PHONE}, callRequestCode);
                    }

                }
            });

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Not cancelable, so the dialog can only close through the OK button and the
            // permission request it starts.
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Shown after a permission was denied. Like showCustomDialog it reuses one Dialog and is
     * guarded by isShowing, but it adds a third text and an exit button that finishes the
     * activity, so the user either asks again or leaves.
     */
    private void showAdvanceDialog(String title, String notice, String advanceNotice, final int view) {

        if (!advanceDialog.isShowing()) {
            advanceDialog.setContentView(R.layout.customdialogboxadvance);

            LinearLayout allow = advanceDialog.findViewById(R.id.cdbaAllow);
            LinearLayout exit = advanceDialog.findViewById(R.id.cdbaExit);

            TextView titlebox = advanceDialog.findViewById(R.id.cdbatitlebox);
            TextView noticebox = advanceDialog.findViewById(R.id.cdbanoticebox);
            TextView advnoticebox = advanceDialog.findViewById(R.id.cdbanoticeboxadvance);
            TextView oktext = advanceDialog.findViewById(R.id.cdbaoktext);
            TextView canceltext = advanceDialog.findViewById(R.id.cdbacanceltext);

            titlebox.setText(title);
            noticebox.setText(notice);
            advnoticebox.setText(advanceNotice);

            allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    advanceDialog.dismiss();

                    if (view == 1) {
                        ActivityCompat.requestPermissions(Rechargecard_quic.this,
                                new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    } else if (view == 2) {
                        ActivityCompat.requestPermissions(Rechargecard_quic.this, new String[]{Manifest.permission.CALL_PHONE}, callRequestCode);
                    }

                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    advanceDialog.dismiss();
                    finish();

                }
            });

            advanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            advanceDialog.setCancelable(false);
            advanceDialog.show();
        }

    }


    /**
     * Converts density-independent pixels to screen pixels with rounding. For example, 296 dp at
     * density 2.75 is 814 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


    private int getSelectedSim() {
        return selectedSim;
    }

    /**
     * Builds the detector, the back-facing camera source and the CardScanner bound to this
     * activity. onCreate and onRequestPermissionsResult call it only once camera access is
     * granted.
     */
    @SuppressLint("InlinedApi")
    private void initCameraSource() {
        Context context = getApplicationContext();


        detector = new com.google.android.gms.e.a.c.a(context).a();

        // When detector.b() returns false, the method warns about low storage if the device
        // reports it, then opens Firstsetup with buttoncode 100 and finishes this activity.
        if (!detector.b()) {
            Log.w("Rechargecard_quic", "Detector dependencies are not yet available.");

            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver for the sticky low-storage broadcast returns the last
            // such intent without keeping a receiver, so a non-null result means low storage was
            // reported.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                // The toast shared through MainActivity is cancelled first, so a new message
                // replaces the old one instead of queueing behind it.
                if (MainActivity.currentToast != null) {
                    MainActivity.currentToast.cancel();
                }

                MainActivity.currentToast = Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG);
                MainActivity.currentToast.show();
                Log.w("Rechargecard_quic", getString(R.string.low_storage_error));
            }


            Intent intent = new Intent(this, Firstsetup.class);
            intent.putExtra("buttoncode", 100);
            startActivity(intent);
            finish();
        }


        // The requested preview size, frame rate and focus mode are handed to
        // CameraSource.CameraSourceBuilder, which gets the application context and the shared
        // detector.
        cameraSource = new CameraSource.CameraSourceBuilder(getApplicationContext(), detector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 1024)
                .setRequestedFps(32.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();

        cardScanner = new CardScanner(this);

    }

    /**
     * Starts the camera preview and the scan line; onResume calls it each time the screen comes
     * back.
     */
    private void startCameraPreview() {

        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // A Play services problem only shows the error dialog with request code 9001, and the
        // preview below is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
        }


        // cameraSource stays null until camera access is granted and initCameraSource has run, so
        // a resume before that skips the preview.
        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource);

                startScanAnimation();
            } catch (IOException e) {
                Log.e("Rechargecard_quic", "Unable to start camera source.", e);
                // Releasing and nulling the source after a failed start makes later onResume calls
                // skip the start until initCameraSource builds a new one.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }


    /**
     * Builds the recharge USSD string from the scanned number and operator code, then acts on
     * selectedSim: it dials on that slot, opens the result dialog without dialing, or asks for a
     * slot.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void placeCall() {
        try {

            // A null lastNumber throws here and ends in the alert in the catch below.
            String pin = cardScanner.lastNumber;
            pin = pin.replace(" ", "");
            String rechargeCode = "";

            // Uri.encode turns '#' into "%23" so the tel: URI is not cut at a fragment, while '*'
            // and digits pass unchanged. For example, operatorCode 1 and lastNumber "1234 5678"
            // give "%23123%2312345678%23". An operatorCode outside 1..5 leaves rechargeCode empty,
            // so only "tel:" is dialed.
            if (cardScanner.operatorCode == 1) {
                rechargeCode = Uri.encode("#123#") + pin + Uri.encode("#");
            } else if (cardScanner.operatorCode == 2) {
                rechargeCode = Uri.encode("*102*") + pin + Uri.encode("#");
            } else if (cardScanner.operatorCode == 3) {
                rechargeCode = Uri.encode("*355*") + pin + Uri.encode("#");
            } else if (cardScanner.operatorCode == 4) {
                rechargeCode = Uri.encode("*567#") + pin + Uri.encode("#");
            } else if (cardScanner.operatorCode == 5) {
                rechargeCode = Uri.encode("#133*") + pin + Uri.encode("#");
            }


            // Dialing happens only for a slot of zero or more, and only when READ_PHONE_STATE is
            // granted; without it nothing is dialed and no result dialog appears.
            if (getSelectedSim() >= 0) {
                TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);

                int granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

                if (granted == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + rechargeCode));

                    callIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);

                    callIntent.putExtra("com.android.phone.force.slot", true);
                    callIntent.putExtra("Cdma_Supp", true);

                    // Every key gets the same slot number; for example, slot 1 puts 1 under all
                    // sixteen keys.
                    for (String s : simExtraKeys) {
                        callIntent.putExtra(s, getSelectedSim());
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Only active SIMs have accounts, so a lone SIM in slot 2 has the first
                        // one. Without an account for the SIM, get() throws and the outer catch
                        // shows the direct-dial alert instead of calling. A SecurityException from
                        // this call or from startActivity lands in the same catch.
                        callIntent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", telecomManager.getCallCapablePhoneAccounts().get(getCarrierOne() == null ? 0 : getSelectedSim()));
                    }

                    startActivity(callIntent);
                    // new Handler() binds to the looper of the calling thread, so the result
                    // dialog opens there 2000 ms after the call intent is started.
                    Handler h = new Handler();

                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResultDialog();
                        }
                    }, 2000);
                }


            } else if (getSelectedSim() == -1) {
                this.showResultDialog();
            } else if (getSelectedSim() == -5) {
                this.showDualSimDialog();
            }


        } catch (Exception e) {
            // The alert has only an OK button, which closes it and leaves the scanner screen as it
            // was; the exception text is logged.
            new AlertDialog.Builder(Rechargecard_quic.this)
                    .setMessage(Html.fromHtml("<font color='#000000'>Sorry your device does not support direct dials.</font>"))
                    .setCancelable(false)
                    .setPositiveButton(Html.fromHtml("<font color='#8e8adf'>OK</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

            Log.e("callRecieve", e.getLocalizedMessage());
        }


    }

    /**
     * Sweeps the scan line vertically from 5% of the parent height above its start to 85% below
     * it, 800 ms each way, back and forth without end. animateCornersOut stops it with
     * clearAnimation.
     */
    private void startScanAnimation() {

        animImage.setVisibility(View.VISIBLE);

        TranslateAnimation transAnim;

        transAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, -0.05f, Animation.RELATIVE_TO_PARENT, 0.85f);
        transAnim.setDuration(800);
        transAnim.setRepeatCount(Animation.INFINITE);
        transAnim.setRepeatMode(Animation.REVERSE);
        transAnim.setInterpolator(new LinearInterpolator());
        animImage.startAnimation(transAnim);
    }

    /**
     * Sets operatorType from the two carrier names by comparing each, ignoring case, with three
     * fixed names. When exactly one of those names appears on either SIM, operatorType becomes
     * that name, and a mix of two becomes "unknown". When neither of the first two names appears,
     * operatorType keeps its old value, which is null at first.
     */
    private void detectOperatorType() {

        if ((this.getCarrierOne() != null && this.getCarrierOne().equalsIgnoreCase("Dialog")) || (this.getCarrierTwo() != null && this.getCarrierTwo().equalsIgnoreCase("Dialog"))) {
            if ((this.getCarrierOne() != null && this.getCarrierOne().equalsIgnoreCase("Hutch")) || (this.getCarrierTwo() != null && this.getCarrierTwo().equalsIgnoreCase("Hutch"))) {
                this.setOperatorType("unknown");
            } else if ((this.getCarrierOne() != null && this.getCarrierOne().equalsIgnoreCase("Airtel")) || (this.getCarrierTwo() != null && this.getCarrierTwo().equalsIgnoreCase("Airtel"))) {
                this.setOperatorType("unknown");
            } else {
                this.setOperatorType("Dialog");
            }
        } else if ((this.getCarrierOne() != null && this.getCarrierOne().equalsIgnoreCase("Hutch")) || (this.getCarrierTwo() != null && this.getCarrierTwo().equalsIgnoreCase("Hutch"))) {
            if ((this.getCarrierOne() != null && this.getCarrierOne().equalsIgnoreCase("Airtel")) || (this.getCarrierTwo() != null && this.getCarrierTwo().equalsIgnoreCase("Airtel"))) {
                this.setOperatorType("unknown");
            } else {
                this.setOperatorType("Hutch");
            }
        }
    }

    /**
     * Hides the scanner frame and opens the result dialog with retry, exit and rate buttons; the
     * isShowing guard stops a second call from rebuilding it.
     */
    private void showResultDialog() {


        if (!resultDialog.isShowing()) {

            logoView.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);

            leftCorner.setVisibility(View.INVISIBLE);
            rightCorner.setVisibility(View.INVISIBLE);
            topCorner.setVisibility(View.INVISIBLE);
            bottomCorner.setVisibility(View.INVISIBLE);
            scannerArea.setVisibility(View.INVISIBLE);

            // Replacing the overlay background with plain transparency removes the dimmed frame
            // drawn in onCreate, so the dialog sits over the bare preview.
            overlayView.setBackground(new ColorDrawable(Color.TRANSPARENT));

            resultDialog.setContentView(R.layout.activity_quick_result);

            Button retry = resultDialog.findViewById(R.id.retry);
            Button exit = resultDialog.findViewById(R.id.exit);
            TextView notice = resultDialog.findViewById(R.id.quick_notice);
            Button rate = resultDialog.findViewById(R.id.rate);

            // cardScanner.lastOperator must be non-null here, since toUpperCase is called on it
            // directly.
            String rechargedUPPER = cardScanner.lastOperator.toUpperCase();

            // A notice is set only for slots of zero or more and for -1; any other value keeps the
            // layout's own text.
            if (getSelectedSim() >= 0) {
                notice.setText(getString(R.string.quick_notice_part1) + rechargedUPPER + getString(R.string.quick_notice_part2));
            } else if (getSelectedSim() == -1) {
                notice.setText(getString(R.string.quick_share_notice_part1) + rechargedUPPER + getString(R.string.quick_share_notice_part2));
            }

            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tries the store app through a market URI first and opens the web page
                    // instead when no activity handles that URI.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + getApplicationContext().getPackageName())));
                    }
                }
            });


            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });

            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Restarts this screen with its own intent; NEW_TASK together with CLEAR_TASK
                    // clears the current task first, so a new instance runs onCreate again.
                    Intent intent = getIntent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });

            resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            resultDialog.setCancelable(false);
            resultDialog.show();
        }
    }

    /**
     * Hides the scanner frame and lets the user pick SIM 1 or SIM 2 before recharging; it is shown
     * when placeCall finds selectedSim at -5.
     */
    private void showDualSimDialog() {

        if (!dualSimDialog.isShowing()) {
            logoView.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);

            leftCorner.setVisibility(View.INVISIBLE);
            rightCorner.setVisibility(View.INVISIBLE);
            topCorner.setVisibility(View.INVISIBLE);
            bottomCorner.setVisibility(View.INVISIBLE);
            scannerArea.setVisibility(View.INVISIBLE);

            overlayView.setBackground(new ColorDrawable(Color.TRANSPARENT));

            dualSimDialog.setContentView(R.layout.same_dualsim_dialog);

            Button rechargebutton = dualSimDialog.findViewById(R.id.qrecharge);
            TextView notice = dualSimDialog.findViewById(R.id.same_dualsim_notice);
            final RadioButton rbsim1 = dualSimDialog.findViewById(R.id.rbsim1);
            final RadioButton rbsim2 = dualSimDialog.findViewById(R.id.rbsim2);

            // getCarrierOne() must be non-null here, since toUpperCase is called on it directly.
            String carrierOneUPPER = this.getCarrierOne().toUpperCase();

            notice.setText(getString(R.string.same_dualsim_notice) + carrierOneUPPER + getString(R.string.same_dualsim_notice_last_part));


            // The recharge button goes through proceedAfterAd with whatever selectedSim holds. If
            // neither radio button was picked and it is still -5, placeCall opens this dialog
            // again, which works because it was just dismissed.
            rechargebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dualSimDialog.dismiss();

                    proceedAfterAd();
                }
            });

            // Each listener unchecks the other button and stores its slot, 0 for the first SIM and
            // 1 for the second, so at most one button stays checked.
            rbsim1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rbsim2.setChecked(false);
                        setSelectedSim(0);
                    }
                }
            });


            rbsim2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rbsim1.setChecked(false);
                        setSelectedSim(1);
                    }

                }
            });


            dualSimDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dualSimDialog.setCancelable(false);
            dualSimDialog.show();
        }
    }


    /**
     * Public, so code outside this class can set the slot read by placeCall and showResultDialog.
     */
    public void setSelectedSim(int sim) {

        this.selectedSim = sim;
    }

    public String getCarrierOne() {
        return carrierOne;
    }


    public String getCarrierTwo() {

        return carrierTwo;
    }

    public String getOperatorType() {

        return operatorType;
    }

    /**
     * Turns the flash off, then either shows the interstitial when interstitialAd.a() is true,
     * leaving placeCall to the ad listener set in onCreate, or calls placeCall at once.
     */
    public void proceedAfterAd() {
        if (cameraSource != null) {
            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        if (this.interstitialAd.a()) {

            this.interstitialAd.show();
        } else {
            placeCall();
        }
    }


    /**
     * Vibrates for 150 ms, using VibrationEffect on Android 8.0 and later and the older
     * vibrate(long) call below that.
     */
    public void vibrateDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(150);
        }
    }


    /**
     * Exits only on a second press within one second; a single press shows a hint toast instead.
     */
    @Override
    public void onBackPressed() {
        if (this.lastBackPressTime + 1000 > System.currentTimeMillis()) {

            super.onBackPressed();

        } else {
            if (MainActivity.currentToast != null) {
                MainActivity.currentToast.cancel();
            }

            MainActivity.currentToast = Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT);
            MainActivity.currentToast.show();
        }

        // Updated on every press. For example, presses at 5000 ms and 5600 ms exit because 6000 is
        // greater than 5600, while a second press at 6200 ms only shows the toast again.
        this.lastBackPressTime = System.currentTimeMillis();
    }




    /**
     * Sets the layout, asks for any missing permission, reads the carriers, loads the ads, finds
     * the views and draws the overlay. The preview itself starts later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rechargecard);

        boolean cameraAccessGranted = false;
        int code;

        code = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        cameraAccessGranted = code == PackageManager.PERMISSION_GRANTED;

        // The camera source is built here only if access is already granted; otherwise
        // onRequestPermissionsResult builds it once the user allows it.
        if (cameraAccessGranted) {

            initCameraSource();
        }
        boolean callPhoneAccessGranted = false;

        this.titles = this.getResources().getStringArray(R.array.titles);
        this.notices = this.getResources().getStringArray(R.array.notices);
        this.advanceNotices = this.getResources().getStringArray(R.array.advancenotices);

        // Both dialogs must exist before showCustomDialog below, which calls dialog.isShowing() on
        // them.
        dialog = new Dialog(this);
        advanceDialog = new Dialog(this);

        scannerArea = findViewById(R.id.scanerarea);
        animImage = findViewById(R.id.anim);

        code = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        callPhoneAccessGranted = code == PackageManager.PERMISSION_GRANTED;

        // Only one request is shown at first. The camera comes first, and the call request follows
        // from onRequestPermissionsResult after camera access is granted.
        if (!cameraAccessGranted) {
            showCustomDialog(this.titles[0], this.notices[0], 1);
        } else if (!callPhoneAccessGranted) {
            showCustomDialog(this.titles[1], this.notices[1], 2);
        }


        // The carrier names must be read before detectOperatorType, which only compares the stored
        // fields.
        this.readCarrierNames(this);
        this.detectOperatorType();
        MobileAds.initialize(this, getString(R.string.app_id));

        cameraPreview = findViewById(R.id.surface_view);

        overlayView = findViewById(R.id.overlayCanvas);

        statusText = findViewById(R.id.textView);
        flashButton = findViewById(R.id.flashbtn);
        ImageView manualInputButton = findViewById(R.id.mannualinput);
        logoView = findViewById(R.id.cameralogo);

        manualInputButton.setVisibility(View.INVISIBLE);

        logoView.setImageResource(R.drawable.quicklogo);

        this.resultDialog = new Dialog(this);
        this.dualSimDialog = new Dialog(this);

        AdView adView = findViewById(R.id.adViewrechargecard);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adView.loadAd(adRequestBuilder.build());

        // The interstitial is loaded once here and loaded again in its listener after each use.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        AdRequest.Builder interstitialAdRequestBuilder = new AdRequest.Builder();
        interstitialAd.loadAd(interstitialAdRequestBuilder.build());

        // The listener's a() callback is where a call held back by proceedAfterAd continues: it
        // runs placeCall and then requests a new ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {

                placeCall();

                AdRequest.Builder interstitialAdRequestBuilder = new AdRequest.Builder();
                interstitialAd.loadAd(interstitialAdRequestBuilder.build());
            }
        });


        leftCorner = findViewById(R.id.cleft);
        topCorner = findViewById(R.id.ctop);
        rightCorner = findViewById(R.id.cright);
        bottomCorner = findViewById(R.id.cbottom);

        // The overlay is drawn once at full display size: a translucent black layer with a clear
        // rectangle 296 by 84 dp in the centre, where the card is scanned.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // The bitmap matches the display size and is recycled in onDestroy.
        overlayBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

        overlayCanvas = new Canvas(overlayBitmap);

        final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraser.setColor(Color.BLACK);
        eraser.setAlpha(70);

        // Alpha 70 out of 255 dims the whole screen to about 27% black.
        overlayCanvas.drawRect(0, 0, screenWidth, screenHeight, eraser);

        // Draw a box in the middle using the eraser paint - this will ignore the alpha and just make the pixels transparent
        eraser.setColor(Color.TRANSPARENT);
        // For example, a 1080 by 1920 display at density 3 gives a half width of 888/2 = 444 and a
        // half height of 252/2 = 126, so the clear rectangle spans x 96 to 984 and y 834 to 1086.
        int canvasCenterX = screenWidth / 2;
        int canvasCenterY = screenHeight / 2;
        int width = dpToPx(296) / 2;
        int height = dpToPx(84) / 2;
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        overlayCanvas.drawRect(canvasCenterX - width, canvasCenterY - height, canvasCenterX + width, canvasCenterY + height, eraser);

        overlayView.setBackground(new BitmapDrawable(overlayBitmap));

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // tapCount starts even, so the first tap turns the torch on. Errors from a missing
                // or stopped camera are ignored, and the torch icon then stays off.
                if (tapCount % 2 == 0) {

                    try {
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashButton.setImageResource(R.drawable.flash);
                    } catch (Exception e) {
                    }

                } else {
                    try {
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } catch (Exception e) {
                    }

                    flashButton.setImageResource(R.drawable.flashoff);
                }

                ++tapCount;
            }
        });
    }

    /**
     * Releases the preview and frees the overlay bitmap; the null checks cover an activity that
     * finished before they were set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cameraPreview != null)
            cameraPreview.release();

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

    }

    /**
     * Stops the preview without releasing it, so startCameraPreview in onResume can start it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (cameraPreview != null)
            cameraPreview.stop();
    }


    /**
     * Handles the answers to the camera and call requests sent from the two dialogs. A grant moves
     * on to the next step, and a denial opens the advance dialog for the same permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        switch (requestCode) {
            case cameraRequestCode:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        showCustomDialog(this.titles[1], this.notices[1], 2);
                    }

                    // The camera source is built as soon as access is granted, so the next
                    // startCameraPreview has a source to start.
                    initCameraSource();
                    startScanAnimation();
                } else {
                    this.showAdvanceDialog(this.titles[0], this.notices[0], this.advanceNotices[0], 1);
                }
                break;

            case callRequestCode:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On Android 8.0 and later READ_PHONE_STATE is requested next with code
                        // 25, which has no case of its own and falls to default. placeCall needs
                        // this permission before it dials.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 25);
                    }
                } else {
                    this.showAdvanceDialog(this.titles[1], this.notices[1], this.advanceNotices[1], 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the preview every time the screen comes to the front, after onCreate and after each
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startCameraPreview();

    }


    /**
     * Moves the four corner markers 33 px out and back, then hides the scan line and continues
     * with proceedAfterAd.
     */
    public void animateCornersOut() {
        Animation transAnimUp, transAnimBottom, transAnimLeft, transAnimRight;

        // Each animation runs from the view's own position to a 33 px offset on both axes:
        // transAnimUp goes up and left, transAnimBottom up and right, transAnimLeft down and left,
        // and transAnimRight down and right.
        transAnimUp = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -33f, Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, -33f);
        transAnimBottom = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 33f, Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, -33f);
        transAnimLeft = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -33f, Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, 33f);
        transAnimRight = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 33f, Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, 33f);

        topCorner.setVisibility(View.VISIBLE);
        transAnimUp.setDuration(250);
        transAnimUp.setRepeatCount(1);
        transAnimUp.setRepeatMode(Animation.REVERSE);
        transAnimUp.setInterpolator(new LinearInterpolator());
        topCorner.startAnimation(transAnimUp);
        bottomCorner.setVisibility(View.VISIBLE);
        transAnimBottom.setDuration(250);
        transAnimBottom.setRepeatCount(1);
        transAnimBottom.setRepeatMode(Animation.REVERSE);
        transAnimBottom.setInterpolator(new LinearInterpolator());
        bottomCorner.startAnimation(transAnimBottom);
        leftCorner.setVisibility(View.VISIBLE);
        transAnimLeft.setDuration(250);
        transAnimLeft.setRepeatCount(1);
        transAnimLeft.setRepeatMode(Animation.REVERSE);
        transAnimLeft.setInterpolator(new LinearInterpolator());
        leftCorner.startAnimation(transAnimLeft);
        rightCorner.setVisibility(View.VISIBLE);
        transAnimRight.setDuration(250);
        transAnimRight.setRepeatCount(1);
        transAnimRight.setRepeatMode(Animation.REVERSE);
        transAnimRight.setInterpolator(new LinearInterpolator());
        rightCorner.startAnimation(transAnimRight);

        // Only transAnimUp has a listener. All four animations share the 250 ms duration and one
        // reverse repeat, so its end after 500 ms stands for all of them.
        transAnimUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animImage.clearAnimation();
                animImage.setVisibility(View.GONE);

                proceedAfterAd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shakes the four corner markers 50 px to the left and back, then 50 px to the right and back.
     */
    public void animateCornersShake() {
        Animation transAnimLeft, transAnimRight;

        transAnimLeft = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -50f, Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, 0f);
        transAnimLeft.setDuration(100);
        transAnimLeft.setRepeatCount(1);
        transAnimLeft.setFillBefore(true);
        transAnimLeft.setRepeatMode(Animation.REVERSE);
        transAnimLeft.setInterpolator(new LinearInterpolator());
        // One Animation instance drives all four corners, so they move together and its single
        // listener fires once.
        topCorner.startAnimation(transAnimLeft);
        leftCorner.startAnimation(transAnimLeft);
        bottomCorner.startAnimation(transAnimLeft);
        rightCorner.startAnimation(transAnimLeft);

        transAnimRight = new TranslateAnimation(Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 50f, Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, 0f);
        transAnimRight.setDuration(100);
        transAnimRight.setRepeatCount(1);
        transAnimRight.setFillBefore(true);
        transAnimRight.setRepeatMode(Animation.REVERSE);
        transAnimRight.setInterpolator(new LinearInterpolator());

        // transAnimRight starts only from this listener, so the shake takes 200 ms to the left and
        // back, then 200 ms to the right and back, about 400 ms in all.
        transAnimLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topCorner.startAnimation(transAnimRight);
                leftCorner.startAnimation(transAnimRight);
                bottomCorner.startAnimation(transAnimRight);
                rightCorner.startAnimation(transAnimRight);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
