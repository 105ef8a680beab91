/*
 * Runs the quick scan screen against fake SIMs and fake recognizer rounds. The open helper builds
 * a new screen and keeps its private cardScanner, and round feeds text blocks through the static
 * detector. The tests then read the scanner's lastOperator and lastNumber, the screen's
 * selectedSim, and the dialogs or call intents that follow after the main looper is idled. Each
 * test that calls open again replaces both fields, so a later assertion reads only the newest
 * screen.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quick screen (the eZ Scan shortcut) and the rules of its CardScanner. */
@RunWith(RobolectricTestRunner.class)
public class QuickScanTest {
    /**
     * Fixed box handed to Camera.recognize for every block in a round.
     */
    private static final Rect CENTRE = new Rect(220, 220, 420, 260);
    private Application app;
    private Rechargecard_quic screen;
    private CardScanner scanner;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with all three permissions granted; the tests that need a denial deny
        // them again before calling open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
    }

    private Rechargecard_quic open() {
        screen = Robolectric.buildActivity(Rechargecard_quic.class).setup().get();
        // The scanner is taken from the new screen's private field, so found and the scanner
        // assertions follow the screen most recently opened.
        scanner = ReflectionHelpers.getField(screen, "cardScanner");
        return screen;
    }

    /** One round: the recognizer hands these blocks, at the frame's centre, to the processor. */
    private void round(String... texts) {
        Camera.recognize(Rechargecard_quic.detector, CENTRE, texts);
    }

    /** What the screen's own scanner makes of one round. */
    private String found(String... texts) {
        round(texts);
        // Operator and number joined by one space; with neither found this gives a single space.
        return scanner.lastOperator + " " + scanner.lastNumber;
    }

    private int selectedSim() {
        // Private field of the screen, read after a round to see which slot was chosen for the
        // call.
        return ReflectionHelpers.getField(screen, "selectedSim");
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String latestDialogText(int id) {
        return Home.text(ShadowDialog.getLatestDialog(), id);
    }

    @Test
    public void dialogCardIsDialledOnTheDialogSim() {
        List<PhoneAccountHandle> accounts = Phone.sims("Mobitel", "Dialog");
        open();
        Camera.showSurface(screen);
        // A camera frame of the card goes through the real preview path rather than through round.
        shadowOf(Camera.opened(screen)).invokePreviewCallback(Camera.card("1234 5678 9012"));

        Intent call = Camera.nextStarted(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The PIN loses its spaces and is framed as #123#…#; in the URI each # is escaped as %23,
        // so 1234 5678 9012 becomes %23123%23123456789012%23.
        assertEquals("tel:%23123%23123456789012%23", call.getData().toString());
        // Dialog sits in slot 1, so the slot extra and the phone account both point at the second
        // SIM.
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(accounts.get(1), call.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));
        // The result dialog appears only after the screen's delay, which the two idled seconds
        // cover.
        idle(2000);
        assertEquals("YOUR DIALOG RECHARGE HAS BEEN SENT. CHECK THE MESSAGE FROM YOUR NETWORK.",
                latestDialogText(R.id.quick_notice));
        // Retry starts a fresh quick scan screen, and Exit finishes the current one.
        ShadowDialog.getLatestDialog().findViewById(R.id.retry).performClick();
        assertEquals(Rechargecard_quic.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sameOperatorOnBothSimsAsksWhichSimThenCalls() {
        Phone.sims("Mobitel", "Mobitel");
        open();
        found("12345678901234");
        // With both SIMs on Mobitel, no call starts; after 600 ms a dialog asks which SIM to use.
        idle(600);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("BOTH OF YOUR SIMS ARE MOBITEL. CHOOSE THE SIM TO RECHARGE.",
                latestDialogText(R.id.same_dualsim_notice));
        choice.findViewById(R.id.rbsim2).performClick();
        choice.findViewById(R.id.qrecharge).performClick();

        Intent call = shadowOf(screen).getNextStartedActivity();
        // Mobitel's code *102* wraps the 14 digits, with the final # escaped; choosing SIM 2 sends
        // slot 1.
        assertEquals("tel:*102*12345678901234%23", call.getData().toString());
        assertEquals(1, call.getIntExtra("slot", -1));
    }

    @Test
    public void noCallWithoutPhoneStateAndAnAlertWhenDiallingFails() {
        // Without READ_PHONE_STATE the operator can only come from the network name, and even
        // after three seconds no call starts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Mobitel");
        open();
        found("12345678901234");
        idle(3000);
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        List<PhoneAccountHandle> accounts = Phone.sims("Dialog", "Mobitel");
        // With Mobitel's account removed, the dial cannot go through, so no call intent is started
        // and an alert is shown instead.
        app.getSystemService(TelecomManager.class).unregisterPhoneAccount(accounts.get(1));
        open();
        found("12345678901234");
        idle(600);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Sorry your device does not support direct dials.", latestDialogText(android.R.id.message));
    }

    @Test
    public void permissionsAreAskedCameraFirstThenCall() {
        // With both denied, the camera notice is shown first, and OK requests the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        open();
        Dialog notice = ReflectionHelpers.getField(screen, "dialog");
        assertEquals("Camera permission", Home.text(notice, R.id.cdbTitlebox));
        notice.findViewById(R.id.cdbOK).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // A camera denial under code 112 opens advanceDialog, whose Exit finishes the screen.
        screen.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog advance = ReflectionHelpers.getField(screen, "advanceDialog");
        assertEquals("Without the camera the app cannot read cards. Allow it, or exit.",
                Home.text(advance, R.id.cdbanoticeboxadvance));
        advance.findViewById(R.id.cdbaExit).performClick();
        assertTrue(screen.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open();
        // With the camera granted but calling still denied, a new screen starts at the call
        // notice.
        assertEquals("Call permission", Home.text(ReflectionHelpers.getField(screen, "dialog"), R.id.cdbTitlebox));
    }

    @Test
    public void operatorTypeComesFromTheSims() {
        Phone.sims("Dialog", "Mobitel");
        // The type follows the SIMs: Dialog+Mobitel gives Dialog, Hutch alone gives Hutch and
        // Dialog+Airtel gives unknown.
        assertEquals("Dialog", open().getOperatorType());
        Phone.sims("Hutch");
        assertEquals("Hutch", open().getOperatorType());
        Phone.sims("Dialog", "Airtel");
        assertEquals("unknown", open().getOperatorType());
        Phone.sims("Mobitel");
        // Mobitel alone gives null, yet the scan still reports Mobitel and picks slot 0.
        assertNull(open().getOperatorType());
        assertEquals("Mobitel 12345678901234", found("12345678901234"));
        assertEquals(0, selectedSim());
    }

    @Test
    public void theSlotFollowsTheCarriers() {
        List<PhoneAccountHandle> second = Phone.sims(null, "Mobitel");
        open();
        found("12345678901234");
        idle(600);
        // Slot 0 is empty here, so the only returned handle, which belongs to slot 1, is the one
        // the call uses.
        assertEquals(second.get(0), shadowOf(screen).getNextStartedActivity()
                .getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));

        Phone.sims("Mobitel", "Mobitel");
        open();
        found("12345678901234");
        // Two Mobitel SIMs leave the slot at -5 before any choice is made.
        assertEquals(-5, selectedSim());
        Phone.sims("Dialog", "Mobitel");
        open();
        found("12345678901234");
        // Dialog+Mobitel picks slot 1, where Mobitel sits; with Dialog alone there is no Mobitel
        // SIM and the slot is -1.
        assertEquals(1, selectedSim());
        Phone.sims("Dialog");
        open();
        found("12345678901234");
        assertEquals(-1, selectedSim());
    }

    @Test
    public void noSimGivesNoSlot() {
        // With no phone-state permission and no network name, the slot is -10.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName(null);
        open();
        found("12345678901234");
        assertEquals(-10, selectedSim());
    }

    @Test
    public void airtelOnlyWhereAValueStarts() {
        Phone.sims("Mobitel");
        open();
        // Four groups of four digits are read as Airtel, but the same digits after "No. " give no
        // operator and no number.
        assertEquals("Airtel 1234 5678 9012 3456", found("1234 5678 9012 3456"));
        open();
        assertEquals(" ", found("No. 1234 5678 9012 3456"));
    }

    @Test
    public void tenMissesShakeAndTwelveDigitsFallBackToHutch() {
        Phone.sims("Mobitel");
        open();
        // Eleven rounds with no code, i = 0 to 10, trigger the cover toast.
        for (int i = 0; i <= 10; i++) {
            round("serial " + i);
        }
        assertEquals("Your recharge card is currntly cover\nor out of the scaning area",
                ShadowToast.getTextOfLatestToast());

        open();
        // A 12-digit hit is held back: the operator stays empty through nine misses, and the tenth
        // miss settles it as Hutch.
        round("1234 5678 9012");
        for (int i = 0; i < 9; i++) {
            round("serial " + i);
        }
        assertEquals("", scanner.lastOperator);
        round("serial 9");
        assertEquals("Hutch 1234 5678 9012", scanner.lastOperator + " " + scanner.lastNumber);
    }
}
