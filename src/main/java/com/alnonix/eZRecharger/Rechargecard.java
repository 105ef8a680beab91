/*
 * Runs the card-scan camera screen. When the camera permission is held, onCreate builds a
 * back-facing camera source fed by the object stored in textRecognizer, plus a CardDetector, and
 * each onResume starts the preview with a looping scan line. A dimmed full-screen bitmap with a
 * clear centre window is drawn once in onCreate and recycled before leaving for a result screen or
 * in onDestroy. animateCornersOut ends by calling openResultScreen, which forwards the detector's
 * cardNumber, operator position and lastOperator to the next screen; it, animateCornersShake and
 * vibrateDevice are public and are not called within this file. The "buttoncode" intent extra
 * picks the next screen: 3 leads to DTV_Result, any other value to Result.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnonix.eZRecharger.CameraSourceBuild.CameraSource;
import com.alnonix.eZRecharger.CameraSourceBuild.CameraSourcePreview;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;

/**
 * Scans a recharge card with the camera and passes the result on to the result screen.
 */
public class Rechargecard extends android.support.v7.app.AppCompatActivity {

    private static final String TAG = "Rechargecard";

    /**
     * Assigned in onCreate and not otherwise used in this file.
     */
    public TextView statusText;

    public ImageView scanLine;

    /**
     * Static, so each new instance's onCreate replaces it with that instance's SoundPlayer.
     */
    public static SoundPlayer soundPlayer;

    /**
     * Static and set only in setUpCamera, so it stays null, or keeps an earlier instance's value,
     * when the camera permission is missing.
     */
    static com.google.android.gms.e.a.c textRecognizer;

    /**
     * Built at the end of setUpCamera; openResultScreen reads its fields, so it must be set before
     * that runs.
     */
    public static CardDetector cardDetector;

    private final int requestCode = 1001;
    /**
     * Null until setUpCamera runs and set back to null when starting the preview fails, after
     * which startCameraPreview skips the start.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private Bitmap overlayBitmap;
    private int flashState = 2;
    private ImageView flashButton;

    /**
     * The four corner markers are moved together by animateCornersOut and animateCornersShake.
     */
    private ImageView cornerLeft;

    private ImageView cornerTop;

    private ImageView cornerRight;

    private ImageView cornerBottom;

    /**
     * Starts at 0, so the first back press always falls outside the one-second window and only
     * shows the toast.
     */
    private long lastBackPressTime;


    /**
     * Scales by display density and rounds, e.g. 296 dp at density 3.0 gives 888 px and 84 dp at
     * 2.75 gives 231 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Called from onCreate only when the camera permission is held; builds the recognizer object,
     * the camera source that uses it, and the card detector.
     */
    @SuppressLint("InlinedApi")
    private void setUpCamera() {
        final Context context = getApplicationContext();

        textRecognizer =
                new com.google.android.gms.e.a.c.a(context).a();


        // When b() returns false, the user is sent to Firstsetup with the same button code and
        // this screen finishes; the camera source and detector below are still built.
        if (!textRecognizer.b()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Tell the user if the device is low on storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver for a sticky broadcast only returns the last sticky
            // intent, so a non-null result means the low-storage broadcast is currently held.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                // MainActivity.currentToast is one shared slot, so the previous toast is cancelled
                // before a new one replaces it and toasts do not queue up.
                if (MainActivity.currentToast != null) {
                    MainActivity.currentToast.cancel();
                }
                MainActivity.currentToast = Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG);
                MainActivity.currentToast.show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }

            Intent rechargeintroIntent = new Intent(this, Firstsetup.class);
            rechargeintroIntent.putExtra("buttoncode", getButtonCode());
            startActivity(rechargeintroIntent);
            finish();
        }


        // Create the camera source we will use to capture images.
        cameraSource = new CameraSource.CameraSourceBuilder(getApplicationContext(), textRecognizer)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 1024)
                .setRequestedFps(32f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
                .build();

        cardDetector = new CardDetector(this);
    }


    /**
     * Starts or restarts the camera source, if it exists, after checking Google Play services.
     */
    private void startCameraPreview() {
        // For any code other than SUCCESS an error dialog is shown with request code 9001, and the
        // preview is still attempted afterwards.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
        }

        // cameraSource is null when the permission was missing or an earlier start failed; then
        // neither the preview nor the scan line runs.
        if (cameraSource != null) {
            try {
                // On IOException the source is released and dropped, so later onResume calls skip
                // it rather than reuse it.
                cameraPreview.start(cameraSource);
                // The scan line starts only after the preview started without an exception.
                startScanLineAnimation();
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }


    /**
     * Sends the detected pin, a zero-based operator position (operatorCode minus 1, so code 1
     * gives pos 0) and the operator name; buttoncode 3 goes to DTV_Result, and any other value,
     * default 1, goes to Result with the code passed on.
     */
    private void openResultScreen() {
        int buttonCode = getIntent().getIntExtra("buttoncode", 1);
        if (buttonCode == 3) {
            Intent sendpinIntent = new Intent(this, DTV_Result.class);
            // CLEAR_TOP closes any screens above an existing instance of the target screen in the
            // task.
            sendpinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sendpinIntent.putExtra("pin", cardDetector.cardNumber);
            sendpinIntent.putExtra("pos", CardDetector.operatorCode - 1);
            sendpinIntent.putExtra("network", cardDetector.lastOperator);
            startActivity(sendpinIntent);
            // The overlay lets go of the bitmap first, as it still shows until this screen is
            // gone. The bitmap is nulled after recycling, so the null check in onDestroy does not
            // recycle it twice.
            if (overlayBitmap != null) {
                findViewById(R.id.overlayCanvas).setBackground(null);
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
            // Finishing after startActivity lets this screen's onPause and onDestroy stop the
            // camera and release the preview.
            finish();
        } else {
            Intent sendpinIntent = new Intent(this, Result.class);
            sendpinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sendpinIntent.putExtra("pin", cardDetector.cardNumber);
            sendpinIntent.putExtra("pos", CardDetector.operatorCode - 1);
            sendpinIntent.putExtra("network", cardDetector.lastOperator);
            sendpinIntent.putExtra("buttoncode", buttonCode);
            startActivity(sendpinIntent);
            if (overlayBitmap != null) {
                findViewById(R.id.overlayCanvas).setBackground(null);
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
            finish();
        }
    }

    /**
     * Moves the scan line from 5% of the parent's height above its place to 85% below and back,
     * 800 ms each way; with INFINITE and REVERSE it bounces until clearAnimation is called.
     */
    private void startScanLineAnimation() {
        scanLine.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, -0.05f,
                Animation.RELATIVE_TO_PARENT, 0.85f);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        scanLine.startAnimation(animation);
    }


    /**
     * Vibrates for 150 ms.
     */
    public void vibrateDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(150);
        } else {
            ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(150);
        }
    }


    /**
     * Defaults to 1 when the intent carries no buttoncode; the manual input handler reads the same
     * extra with default 0, which also differs from 3.
     */
    public int getButtonCode() {
        return getIntent().getIntExtra("buttoncode", 1);
    }

    /**
     * Moves each corner marker 33 px along a diagonal over 250 ms and back over another 250 ms;
     * after about 500 ms the top corner's animation ends and the screen switches.
     */
    public void animateCornersOut() {
        final Animation transAnimUp = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -33, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, -33);
        final Animation transAnimBottom = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 33, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, -33);
        final Animation transAnimLeft = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -33, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 33);
        final Animation transAnimRight = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 33, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 33);
        cornerTop.setVisibility(View.VISIBLE);
        transAnimUp.setDuration(250);
        transAnimUp.setRepeatCount(1);
        transAnimUp.setRepeatMode(Animation.REVERSE);
        transAnimUp.setInterpolator(new LinearInterpolator());
        cornerTop.startAnimation(transAnimUp);
        cornerBottom.setVisibility(View.VISIBLE);
        transAnimBottom.setDuration(250);
        transAnimBottom.setRepeatCount(1);
        transAnimBottom.setRepeatMode(Animation.REVERSE);
        transAnimBottom.setInterpolator(new LinearInterpolator());
        cornerBottom.startAnimation(transAnimBottom);
        cornerLeft.setVisibility(View.VISIBLE);
        transAnimLeft.setDuration(250);
        transAnimLeft.setRepeatCount(1);
        transAnimLeft.setRepeatMode(Animation.REVERSE);
        transAnimLeft.setInterpolator(new LinearInterpolator());
        cornerLeft.startAnimation(transAnimLeft);
        cornerRight.setVisibility(View.VISIBLE);
        transAnimRight.setDuration(250);
        transAnimRight.setRepeatCount(1);
        transAnimRight.setRepeatMode(Animation.REVERSE);
        transAnimRight.setInterpolator(new LinearInterpolator());
        cornerRight.startAnimation(transAnimRight);
        // Only the top corner's animation carries the listener, so openResultScreen is called once
        // and not four times.
        transAnimUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scan line repeats forever, so it is cleared before leaving.
                scanLine.clearAnimation();
                scanLine.setVisibility(View.GONE);
                openResultScreen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Not called in this file; each call shakes all four corner markers once left and then once
     * right.
     */
    public void animateCornersShake() {
        // One instance drives all four corners. Its X runs 0 to -50 px over 100 ms and back. The
        // right-hand animation then runs 0.1 to 50 px and back, so the whole effect lasts about
        // 400 ms.
        final Animation transAnimLeft = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -50, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 0);
        transAnimLeft.setDuration(100);
        transAnimLeft.setRepeatCount(1);
        // Fill-before applies the start offset before the animation begins, so the markers start
        // from their resting place.
        transAnimLeft.setFillBefore(true);
        transAnimLeft.setRepeatMode(Animation.REVERSE);
        transAnimLeft.setInterpolator(new LinearInterpolator());
        cornerTop.startAnimation(transAnimLeft);
        cornerLeft.startAnimation(transAnimLeft);
        cornerBottom.startAnimation(transAnimLeft);
        cornerRight.startAnimation(transAnimLeft);
        final Animation transAnimRight = new TranslateAnimation(Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 50, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, 0);
        transAnimRight.setDuration(100);
        transAnimRight.setRepeatCount(1);
        transAnimRight.setFillBefore(true);
        transAnimRight.setRepeatMode(Animation.REVERSE);
        transAnimRight.setInterpolator(new LinearInterpolator());
        transAnimLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cornerTop.startAnimation(transAnimRight);
                cornerLeft.startAnimation(transAnimRight);
                cornerBottom.startAnimation(transAnimRight);
                cornerRight.startAnimation(transAnimRight);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // A second press within 1000 ms exits: presses at t=5000 and t=5600 give 6000 > 5600, so
        // the second closes the screen, while a press at t=6200 only shows the toast again.
        if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            if (MainActivity.currentToast != null) {
                MainActivity.currentToast.cancel();
            }
            MainActivity.currentToast = Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT);
            MainActivity.currentToast.show();
        }
        // Updated on every press, including one that only shows the toast, so each toast opens a
        // fresh one-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_rechargecard);

        // Without the permission, setUpCamera is skipped and cameraSource stays null, so
        // startCameraPreview starts nothing; no permission request is made here.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            setUpCamera();
        }
        MobileAds.initialize(this, getString(R.string.app_id));

        cameraPreview = findViewById(R.id.surface_view);
        View overlay = findViewById(R.id.overlayCanvas);
        statusText = findViewById(R.id.textView);
        flashButton = findViewById(R.id.flashbtn);
        ImageView manualInputButton = findViewById(R.id.mannualinput);
        ImageView cameralogo = findViewById(R.id.cameralogo);
        cameralogo.setImageResource(R.drawable.logonnameless);
        AdView mAdView = findViewById(R.id.adViewrechargecard);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        cornerLeft = findViewById(R.id.cleft);
        cornerTop = findViewById(R.id.ctop);
        cornerRight = findViewById(R.id.cright);
        cornerBottom = findViewById(R.id.cbottom);
        scanLine = findViewById(R.id.anim);
        // The full display size in pixels sets the overlay bitmap's size, so the dim layer covers
        // the screen.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Dim the whole screen and cut a clear window in the middle for the card.
        overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(overlayBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Alpha 70 out of 255 gives black at about 27% opacity.
        paint.setAlpha(70);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(Color.TRANSPARENT);
        // SRC_OUT keeps the source scaled by the inverse of the destination alpha; the source is
        // transparent, so the drawn rectangle comes out fully clear and cuts through the dim
        // layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // The hole is 296 x 84 dp centred on screen, e.g. width 1080 px at density 3 gives 888 px,
        // spanning x 96 to 984.
        int centerX = width / 2;
        int centerY = height / 2;
        int holeWidth = dpToPx(296);
        int holeHeight = dpToPx(84);
        canvas.drawRect(
                centerX - holeWidth / 2, centerY - holeHeight / 2,
                centerX + holeWidth / 2, centerY + holeHeight / 2,
                paint
        );
        // The bitmap stays referenced by this background until openResultScreen clears it, or
        // until onDestroy recycles it.
        overlay.setBackground(new BitmapDrawable(overlayBitmap));
        soundPlayer = new SoundPlayer(this);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flashState starts even, so the first tap turns the torch on. Each tap increments
                // it, and its parity then alternates between torch and off. The torch icon shows
                // only when the camera source took the mode.
                if (flashState % 2 == 0) {//on
                    try {
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashButton.setImageResource(R.drawable.flash);
                    } catch (Exception ex) {
                    }
                } else {
                    try {
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } catch (Exception ex) {
                    }
                    // The off icon is set whether or not the camera source accepted the mode.
                    flashButton.setImageResource(R.drawable.flashoff);
                }
                flashState++;
            }
        });
        // Manual entry skips the scan: the pin is empty, pos is 6, Result gets buttoncode 10 in
        // place of the caller's code, and the overlay bitmap is left for onDestroy to recycle.
        manualInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                scanLine.clearAnimation();
                scanLine.setVisibility(View.GONE);
                // With default 0, a missing extra also leads to Result, as openResultScreen's
                // default of 1 does.
                if (getIntent().getIntExtra("buttoncode", 0) != 3) {
                    Intent sendpinIntent = new Intent(Rechargecard.this, Result.class);
                    sendpinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sendpinIntent.putExtra("pin", "");
                    sendpinIntent.putExtra("pos", 6);
                    sendpinIntent.putExtra("buttoncode", 10);
                    startActivity(sendpinIntent);
                    finish();
                } else {
                    Intent sendpinIntent = new Intent(Rechargecard.this, DTV_Result.class);
                    sendpinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sendpinIntent.putExtra("pin", "");
                    sendpinIntent.putExtra("pos", 6);
                    startActivity(sendpinIntent);
                    finish();
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview that cameraSource was started in; the bitmap is recycled here only
        // if openResultScreen has not already done so.
        if (cameraPreview != null) {
            cameraPreview.release();
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume restarting the preview, so the camera runs only while this screen is
        // in front.
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first show and again after every return from the background.
        startCameraPreview();
    }
}
