/*
 * Runs the Result screen with PIN, position, network and buttoncode extras, together with the fake
 * SIMs from the Phone helper. The recharge and share buttons are driven through their clicks and
 * checked by the started intent, which is either the call or the chooser wrapping the share text.
 * The tests cover which SIM each network dials, the code used for each network position, a missing
 * PIN, and a device whose dial fails.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge or share the PIN from the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Intents need a PIN, a position and a network; buttoncode 1 is carried through so that retry
     * goes back to the card scanner.
     */
    private Result open(String pin, int pos, String network) {
        Result result = Robolectric.buildActivity(Result.class, new Intent(app, Result.class)
                .putExtra("pin", pin).putExtra("pos", pos).putExtra("network", network)
                .putExtra("buttoncode", 1)).setup().get();
        // A phone has been up a while: the tap guard compares with the time since boot.
        idle(1000);
        return result;
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the started call, or null when the tap led to a toast or a dialog instead.
     */
    private static Intent recharge(Result result) {
        result.findViewById(R.id.recharge).performClick();
        return shadowOf(result).getNextStartedActivity();
    }

    /**
     * Unwraps the chooser to reach the text of the inner send intent; returns null when no chooser
     * started.
     */
    private static String shared(Result result) {
        result.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        if (chooser == null) {
            return null;
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void rechargeDialsTheCodeOnTheMatchingSim() {
        List<PhoneAccountHandle> accounts = Phone.sims("Mobitel", "Dialog");
        Result result = open("1234 5678 9012", 0, "Dialog");
        assertEquals("Dialog recharge card detected", ((TextView) result.findViewById(R.id.notice)).getText().toString());

        Intent call = recharge(result);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Spaces are stripped and Dialog's #123# frames the digits, with each # escaped as %23 in
        // the URI.
        assertEquals("tel:%23123%23123456789012%23", call.getData().toString());
        // Dialog is the carrier in slot 1, so simSlot is 1 and the account is the second handle.
        assertEquals(1, call.getIntExtra("simSlot", -1));
        assertEquals(accounts.get(1), call.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));
        idle(2000);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("YOUR DIALOG RECHARGE HAS BEEN SENT. CHECK THE MESSAGE FROM YOUR NETWORK.",
                Home.text(done, R.id.quick_notice));
        // Retry from the sent dialog restarts Rechargecard with buttoncode 1.
        done.findViewById(R.id.retry).performClick();
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(Rechargecard.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("buttoncode", 0));
    }

    @Test
    public void shareSendsTheCodeAsText() {
        String text = shared(open("1234 5678 9012", 0, "Dialog"));
        assertTrue(text, text.startsWith("Hey, this is your pin code : #123#123456789012#"));
    }

    @Test
    public void eachNetworkHasItsCode() {
        Result result = open("1234 5678 9012", 0, "Dialog");
        Spinner networks = result.findViewById(R.id.simName);
        // Spinner positions 0 to 4 each map to one code; idle(0) lets the selection listener run
        // before sharing.
        String[] codes = {"#123#", "*102*", "*355*", "*567#", "#133*"};
        for (int position = 0; position < codes.length; position++) {
            networks.setSelection(position);
            idle(0);
            assertTrue(shared(result).contains(codes[position] + "123456789012#"));
        }
        // For an unknown network the list is shifted: position 1 there gives *355*, the code of
        // position 2 above.
        Result unknown = open("1234 5678 9012", 5, "unknown");
        ((Spinner) unknown.findViewById(R.id.simName)).setSelection(1);
        idle(0);
        assertTrue(shared(unknown).contains("*355*123456789012#"));
    }

    @Test
    public void theSlotFollowsTheCarriers() {
        List<PhoneAccountHandle> second = Phone.sims(null, "Dialog");
        Intent call = recharge(open("1234 5678 9012", 0, "Dialog"));
        // The empty slot 0 is skipped, so the call goes to slot 1 with the only handle returned.
        assertEquals(1, call.getIntExtra("slot", -1));
        assertEquals(second.get(0), call.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));

        Phone.sims("Dialog", "Dialog");
        Result both = open("1234 5678 9012", 0, "Dialog");
        // Two Dialog SIMs start no call until the chooser picks one; rbsim1 sends slot 0.
        assertNull(recharge(both));
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("BOTH OF YOUR SIMS ARE DIALOG. CHOOSE THE SIM TO RECHARGE.", Home.text(choice, R.id.same_dualsim_notice));
        choice.findViewById(R.id.rbsim1).performClick();
        choice.findViewById(R.id.qrecharge).performClick();
        assertEquals(0, shadowOf(both).getNextStartedActivity().getIntExtra("slot", -1));

        Phone.sims("Dialog", "Hutch");
        Result none = open("12345678901234", 1, "Mobitel");
        // With no Mobitel SIM, the tap shows a toast and disables the button.
        assertNull(recharge(none));
        assertEquals("You don't have a Mobitel SIM", ShadowToast.getTextOfLatestToast());
        assertFalse(none.findViewById(R.id.recharge).isEnabled());
        ((Spinner) none.findViewById(R.id.simName)).setSelection(2);
        // After position 2 is chosen and a second passes, the button is enabled again and the call
        // goes to slot 1, where Hutch sits.
        idle(1000);
        assertTrue(none.findViewById(R.id.recharge).isEnabled());
        assertEquals(1, recharge(none).getIntExtra("slot", -1));
    }

    @Test
    public void missingPinAndFailedDialsAreReported() {
        // An empty PIN blocks both buttons, each with its own toast, and starts nothing.
        Result manual = open("", 6, null);
        assertEquals("", ((TextView) manual.findViewById(R.id.editPinNumber)).getText().toString());
        assertNull(recharge(manual));
        assertEquals("PIN code is not found", ShadowToast.getTextOfLatestToast());
        assertNull(shared(manual));
        assertEquals("PIN number is not found", ShadowToast.getTextOfLatestToast());
        EditText typed = manual.findViewById(R.id.editPinNumber);
        // A click on the field strips the typed spaces, so 1234 5678 becomes 12345678.
        typed.setText("1234 5678");
        typed.performClick();
        assertEquals("12345678", typed.getText().toString());

        List<PhoneAccountHandle> accounts = Phone.sims("Mobitel", "Dialog");
        // Removing Dialog's account makes the dial fail, which shows an alert instead of a call.
        app.getSystemService(TelecomManager.class).unregisterPhoneAccount(accounts.get(1));
        Result failing = open("1234 5678 9012", 0, "Dialog");
        assertNull(recharge(failing));
        assertEquals("Sorry your device does not support automatic recharges.Please send your device details at about option.",
                Home.text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }
}
