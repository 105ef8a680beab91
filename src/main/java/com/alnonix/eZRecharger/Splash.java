/*
 * Launch screen that routes the user. When firstRun.isFirstTimeLaunch() is false it opens
 * MainActivity at once; otherwise a background thread waits five seconds and then opens Onboard.
 * Either way this activity finishes, while its layout and animation are still set up.
 */
package com.alnonix.eZRecharger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Splash extends AppCompatActivity {
    private LinearLayout splashFrame;
    private ImageView logoView;
    private EssentialPrefs firstRun;

    private void openMain() {
        firstRun.setFirstTimeLaunch(false);
        startActivity(new Intent(Splash.this, MainActivity.class));
        finish();
    }

    private void openOnboard() {
        startActivity(new Intent(Splash.this, Onboard.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);


        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The finally block makes Onboard open even if the sleep is interrupted.
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    openOnboard();
                    finish();
                }
            }
        };

        // Created here, before the check, because openMain also uses it.
        firstRun = new EssentialPrefs(this);
        if (!firstRun.isFirstTimeLaunch()) {
            openMain();
            finish();
        } else {
            thread.start();
        }


        splashFrame = findViewById(R.id.splashframe);
        logoView = findViewById(R.id.applogo);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splashtransition);
        splashFrame.startAnimation(animation);
    }

}
