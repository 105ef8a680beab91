/*
 * Runs the card scanning screen, Rechargecard, with the camera and call permissions granted, and
 * opens it with a buttoncode extra the way the home cards do. A camera frame goes through the
 * screen's preview callback, and the test checks the sound, the vibration and the Result intent
 * that follow. Other tests cover the flash button, the two-press back exit, and the manual entry
 * button, which picks its target screen by buttoncode.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargecardScanTest {
    private Application app;

    @Before
    public void grantCamera() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    /**
     * Every screen is built through the full lifecycle with the given buttoncode; 1 is the
     * recharge card and 3 opens the Dialog TV entry screen.
     */
    private Rechargecard open(int buttoncode) {
        return Robolectric.buildActivity(Rechargecard.class,
                new Intent(app, Rechargecard.class).putExtra("buttoncode", buttoncode)).setup().get();
    }

    @Test
    public void dialogCardScannedByTheCameraOpensResult() {
        Rechargecard screen = open(1);
        Camera.showSurface(screen);
        // Marks the beep as loaded in the screen's sound pool; without this the shadow would not
        // record the beep being played.
        SoundPool sound = ReflectionHelpers.getField(Rechargecard.soundPlayer, "soundPool");
        shadowOf(sound).notifyResourceLoaded(R.raw.soundwav, true);
        // The frame carries the network name, the PIN and another number; only the PIN and network
        // reach the result.
        shadowOf(Camera.opened(screen)).invokePreviewCallback(Camera.card("Dialog", "1234 5678 9012", "-123456-"));

        Intent result = Camera.nextStarted(screen);

        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.soundwav));
        // One scan buzzes the device for 150 ms.
        assertEquals(150, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        assertEquals(Result.class.getName(), result.getComponent().getClassName());
        assertEquals("1234 5678 9012", result.getStringExtra("pin"));
        // Position 0 in the result is the Dialog network.
        assertEquals(0, result.getIntExtra("pos", -1));
        assertEquals("Dialog", result.getStringExtra("network"));
        // The overlay shows until the screen is gone, so it holds no recycled bitmap.
        Drawable overlay = screen.findViewById(R.id.overlayCanvas).getBackground();
        assertTrue(overlay == null || !((BitmapDrawable) overlay).getBitmap().isRecycled());
    }

    @Test
    public void flashTogglesTheTorchAndBackTwiceExits() {
        Rechargecard screen = open(1);
        Camera.showSurface(screen);
        android.hardware.Camera camera = Camera.opened(screen);
        // The camera must list torch as a supported flash mode before the button can switch it on.
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");

        screen.findViewById(R.id.flashbtn).performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        screen.findViewById(R.id.flashbtn).performClick();
        assertEquals("off", camera.getParameters().getFlashMode());

        // The first back press only shows the toast, and a second press finishes the screen.
        screen.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void manualInputOpensTheEntryScreens() {
        Rechargecard recharge = open(1);
        recharge.findViewById(R.id.mannualinput).performClick();
        Intent manual = shadowOf(recharge).getNextStartedActivity();
        assertEquals(Result.class.getName(), manual.getComponent().getClassName());
        // Manual entry sends position 6 and an empty PIN, and buttoncode 3 sends it to DTV_Result
        // instead of Result.
        assertEquals(6, manual.getIntExtra("pos", 0));
        assertEquals("", manual.getStringExtra("pin"));

        Rechargecard television = open(3);
        television.findViewById(R.id.mannualinput).performClick();
        Intent dtv = shadowOf(television).getNextStartedActivity();
        assertEquals(DTV_Result.class.getName(), dtv.getComponent().getClassName());
        assertEquals(6, dtv.getIntExtra("pos", 0));
    }
}
