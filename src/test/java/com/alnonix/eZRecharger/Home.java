/*
 * Gets the home screen to the state a user would see. open grants camera and phone permissions,
 * builds MainActivity and idles a second. unlocked also marks an ad as served, taps the TV button,
 * accepts the unlock dialog read from the advanceDialog field and idles again. text and idle serve
 * the other tests for reading dialog views and advancing the main looper.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the home screen as a user reaches it, and the Dialog TV unlock done through it. */
final class Home {
    private Home() {
    }

    static MainActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A phone has been up a while: the tap guards compare with the time since boot.
        idle(1000);
        return home;
    }

    /** The user unlocks Dialog TV by watching the ad that this test's own call says was served. */
    static MainActivity unlocked() {
        MainActivity home = open();
        // Set before the tap, so the ad already counts as served when the allow button is pressed.
        InterstitialAd.serveForTest(true);
        home.findViewById(R.id.dialogtv).performClick();
        Dialog unlock = ReflectionHelpers.getField(home, "advanceDialog");
        unlock.findViewById(R.id.cdbaAllow).performClick();
        idle(1000);
        return home;
    }

    /** The text of a view in a dialog. */
    static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    static void idle(int millis) {
        // Runs every main-looper task due within the given time and advances the looper clock by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
