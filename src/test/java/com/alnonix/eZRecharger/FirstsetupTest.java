/*
 * Tests Firstsetup, the screen that stands between the scanners and a working recognizer. Setting
 * the system property textrecognizer.program to a missing path makes the recognizer fail, and
 * clearing it restores it. The @After step always clears it, so one test's setting never reaches
 * the next. The tests show Firstsetup waiting until the recognizer works, then reopening the
 * scanner named by buttoncode. They also show it raising a failure dialog when offline and
 * dropping its check when destroyed.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstsetupTest {
    private Application app;

    @Before
    public void grantCamera() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void recognizerBack() {
        System.clearProperty("textrecognizer.program");
    }

    @Test
    public void scannerWaitsInFirstsetupUntilTheRecognizerWorks() {
        // A program path that doesn't exist makes the recognizer unusable for this test.
        System.setProperty("textrecognizer.program", "/nonexistent/tesseract");
        Rechargecard scanner = Robolectric.buildActivity(Rechargecard.class,
                new Intent(app, Rechargecard.class).putExtra("buttoncode", 2)).setup().get();
        // Without a working recognizer the scanner starts Firstsetup, passing on its intent.
        Intent setupIntent = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Firstsetup.class.getName(), setupIntent.getComponent().getClassName());

        Firstsetup setup = Robolectric.buildActivity(Firstsetup.class, setupIntent).setup().get();
        // Half a second of real time plus two seconds of looper time give background work a
        // chance; no screen starts while the recognizer fails.
        Camera.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(setup).getNextStartedActivity());

        System.clearProperty("textrecognizer.program");
        // With the property cleared, more looper time lets a later check succeed, and the scanner
        // reopens with the same button code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent next = Camera.nextStarted(setup);
        assertEquals(Rechargecard.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("buttoncode", 0));
    }

    @Test
    public void offlineSetupShowsTheFailedDialog() {
        System.setProperty("textrecognizer.program", "/nonexistent/tesseract");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Firstsetup setup = Robolectric.buildActivity(Firstsetup.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, setup.findViewById(R.id.offline).getVisibility());
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Setup failed", ((TextView) failed.findViewById(R.id.cdbTitlebox)).getText().toString());
        failed.findViewById(R.id.cdbOK).performClick();
        // OK on the failure dialog finishes the screen.
        assertTrue(setup.isFinishing());

        // Left within the second: the check goes with the screen.
        Robolectric.buildActivity(Firstsetup.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest dialog is still the earlier one, so the screen destroyed within the second
        // raised none.
        assertSame(failed, ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickScanIsReopenedOnceTheRecognizerWorks() {
        // Puts a detector in Rechargecard_quic's static field before Firstsetup runs. The property
        // is left unset, so the recognizer works.
        Rechargecard_quic.detector = new com.google.android.gms.e.a.c.a(app).a();
        Firstsetup setup = Robolectric.buildActivity(Firstsetup.class,
                new Intent(app, Firstsetup.class).putExtra("buttoncode", 100)).setup().get();
        Intent next = Camera.nextStarted(setup);
        assertEquals(Rechargecard_quic.class.getName(), next.getComponent().getClassName());
    }
}
