/*
 * Waits until a text recognizer used by the recharge screens reports ready, then opens the next
 * screen. onResume starts a ReadinessChecker on a new thread. While neither
 * Rechargecard.textRecognizer nor Rechargecard_quic.detector returns true from b(), the checker
 * reposts itself on the handler every 30 seconds, and onPause drops that rerun. One second after
 * onCreate, a network check stops the polling and shows a failure dialog when the device is
 * offline.
 */
package com.alnonix.eZRecharger;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Firstsetup extends AppCompatActivity {


    String logTag = "FirstSetup";
    /**
     * Created with the activity on the main thread, so reruns posted here run there, while the
     * first check after each resume runs on its own thread.
     */
    private Handler handler = new Handler();
    /**
     * Replaced on every resume; removeCallbacks drops only its posted reruns, not a run already
     * executing on its thread.
     */
    private Runnable pollTask;
    private ProgressBar spinner;
    private volatile boolean isRunning = false;
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstsetup);
        errorDialog = new Dialog(this);

        MobileAds.initialize(this, getString(R.string.app_id));
        AdView mAdView = findViewById(R.id.adViewfirstsetup);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        spinner = findViewById(R.id.spin_kit);
        final ImageView offlineView = findViewById(R.id.offline);
        com.github.ybq.android.spinkit.c.b spinStyle = new com.github.ybq.android.spinkit.c.b();
        spinner.setIndeterminateDrawable(spinStyle);


        //to handle not being connected to the internet
        handler.postDelayed(new Runnable() {
            public void run() {
                // Runs once, 1000 ms after onCreate, so losing the connection later is not caught
                // here.
                NetworkChecker networkChecker = com.alnonix.eZRecharger.NetworkChecker.getInstance(Firstsetup.this);
                if (networkChecker.isConnected() == false) {
                    //stop setup
                    handler.removeCallbacks(pollTask);
                    spinner.setVisibility(View.GONE);
                    offlineView.setVisibility(View.VISIBLE);
                    showSetupFailedDialog();

                }

            }
        }, 1000);


    }

    private void launchNextScreen() {
        Intent intent;

        // buttoncode defaults to 1. Example: 100 opens Rechargecard_quic without passing the code
        // on, while 3 opens Rechargecard with buttoncode 3. Both flags reuse an existing instance
        // of the target and clear the screens above it.
        int buttonCode = getIntent().getIntExtra("buttoncode", 1);

        if (buttonCode == 100) {
            intent = new Intent(this, Rechargecard_quic.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, Rechargecard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("buttoncode", buttonCode);
        }


        startActivity(intent);
        // Finishing removes this setup screen, so back does not return to it.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also drops the pending network check, so no dialog is shown on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        Log.d(logTag, "stop: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops reruns while paused; onResume starts a fresh check.
        handler.removeCallbacks(pollTask);
        Log.d(logTag, "stop: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        pollTask = new ReadinessChecker();
        new Thread(pollTask).start();

    }

    private class ReadinessChecker implements Runnable {

        @Override
        public void run() {
            if (Rechargecard_quic.detector == null) {
                Log.d(logTag, "textRecognizerquick: " + "null ");

            }
            if (Rechargecard.textRecognizer == null) {
                Log.d(logTag, "textRecognizer: " + "null ");
            }

            // Either recognizer returning true from b() is enough, and a null one is skipped, so
            // polling goes on while both are null.
            if ((Rechargecard.textRecognizer != null && Rechargecard.textRecognizer.b())
                    || (Rechargecard_quic.detector != null && Rechargecard_quic.detector.b())) {
                Log.d(logTag, "stop: ");
                launchNextScreen();

            } else {
                Log.d(logTag, "run: ");
                // Later checks run through the handler, 30000 ms apart, until one succeeds or the
                // task is removed.
                handler.postDelayed(this, 30000);
            }
        }
    }

    /**
     * Its only button closes this screen, and the isShowing check keeps the dialog from being
     * rebuilt while shown.
     */
    private void showSetupFailedDialog() {

        if (!errorDialog.isShowing()) {
            //show error dialog
            errorDialog.setContentView(R.layout.customdialogbox);
            LinearLayout btnContinue = errorDialog.findViewById(R.id.cdbOK);
            TextView title = errorDialog.findViewById(R.id.cdbTitlebox);
            TextView notice = errorDialog.findViewById(R.id.cdbNoticebox);

            title.setText(R.string.download_faild);
            notice.setText(R.string.setup_faild);

            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    errorDialog.dismiss();
                    finish();
                }
            });

            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            errorDialog.setCancelable(false);
            errorDialog.show();
        }

    }


}
