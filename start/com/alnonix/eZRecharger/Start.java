/*
 * Walks through the app's start-up headlessly: main runs the one JUnit test under Robolectric and
 * exits 0 only if it passed. The test starts the launcher activity and prints it. It then waits
 * for the intent that screen starts and repeats with that activity, for at most five screens. show
 * and printTexts only report; they never drive the app.
 */
package com.alnonix.eZRecharger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric (the Android host here) as a phone's launcher does: the manifest's
 * MAIN/LAUNCHER activity, then each screen it opens, letting the splash's time pass. Prints each
 * screen with the texts it shows and, where native graphics load, saves a PNG of it under
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        if (arch.equals("amd64") || arch.equals("x86_64")) {
            // Native graphics mode is requested only for these two architecture names; elsewhere
            // the property stays unset and show never prints a picture path.
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A null result, for a package with no launcher activity, skips the loop entirely.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity,
            // which fails the test.
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            show(screen, activity);
            // Cleared so the wait below runs; if the wait ends with no intent, the outer loop
            // stops after this screen.
            intent = null;
            // The splash waits five seconds on a thread of its own; give each screen up to six.
            for (int waited = 0; intent == null && waited < 60; waited++) {
                ShadowLooper.idleMainLooper();
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    Thread.sleep(100);
                }
            }
        }
    }

    private static void show(int screen, Activity activity) {
        String name = activity.getClass().getSimpleName();
        System.out.println("== Screen " + screen + ": " + name);
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        try {
            // Both sides are kept at least 1 because createBitmap rejects a zero width or height,
            // as on a view not yet laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + screen + "-" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (System.getProperty("robolectric.graphicsMode") != null
                        && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    System.out.println("   picture: " + file.getAbsolutePath());
                }
            }
        } catch (Throwable e) {
            // Catching Throwable, not just Exception, also covers Errors such as a native library
            // failing to link.
            System.out.println("   (no picture: native graphics do not load here)");
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels print too; a multi-line text prints on one
        // line, e.g. "Top up\nNow" as "Top up / Now".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
