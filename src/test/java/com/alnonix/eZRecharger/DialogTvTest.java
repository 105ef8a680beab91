/*
 * Tests the TV account flow. get_dtv_acc takes the account number twice, Settings lets the stored
 * account be edited, and DTV_Result sends the account and PIN by SMS from a chosen subscription.
 * open stores account 12345, builds DTV_Result with a PIN, and idles a second before the caller
 * taps. sent reads the last SMS from one subscription's SmsManager, so a test can tell which SIM
 * sent it. Firing the SMS's sent PendingIntent with a result code stands in for the network's
 * reply, and the screen's notice dialog then shows success or failure.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Dialog TV account and its recharge by SMS. */
@RunWith(RobolectricTestRunner.class)
public class DialogTvTest {
    private Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions start granted; the permission test denies them one at a time.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Fills the account field and its confirmation, then taps submit.
     */
    private static void submit(get_dtv_acc screen, String account, String again) {
        ((EditText) screen.findViewById(R.id.setdtvno)).setText(account);
        ((EditText) screen.findViewById(R.id.confirm)).setText(again);
        screen.findViewById(R.id.submit).performClick();
    }

    @Test
    public void accountIsEnteredTwiceThenTheScannerOpens() {
        MainActivity home = Home.unlocked();
        home.findViewById(R.id.dialogtv).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(get_dtv_acc.class.getName(), ask.getComponent().getClassName());

        get_dtv_acc screen = Robolectric.buildActivity(get_dtv_acc.class, ask).setup().get();
        // An empty confirmation is caught before the two entries are compared.
        submit(screen, "12345", "");
        assertEquals("Some fields are empty!", ShadowToast.getTextOfLatestToast());
        // Entries that differ get their own toast and open nothing.
        submit(screen, "12345", "12346");
        assertEquals("Confirmation is missmatched", ShadowToast.getTextOfLatestToast());
        submit(screen, "12345", "12345");
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(Rechargecard.class.getName(), scan.getComponent().getClassName());
        assertEquals(3, scan.getIntExtra("buttoncode", 0));

        // After an account has been submitted, the home button goes straight to the scanner with
        // button code 3 instead of asking for the account again.
        Home.idle(1000);
        home.findViewById(R.id.dialogtv).performClick();
        Intent direct = shadowOf(home).getNextStartedActivity();
        assertEquals(Rechargecard.class.getName(), direct.getComponent().getClassName());
        assertEquals(3, direct.getIntExtra("buttoncode", 0));
    }

    @Test
    public void settingsEditsTheStoredAccount() {
        Home.unlocked();
        // Stored first so the edit screen has an account to prefill into both fields.
        app.getSharedPreferences("essential_data", 0).edit().putString("defualt_dtv_acc_num", "12345").commit();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.dtvsettings).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        // Button code 4 opens the account screen for editing: after saving it finishes instead of
        // opening the scanner.
        assertEquals(4, edit.getIntExtra("buttoncode", 0));

        get_dtv_acc screen = Robolectric.buildActivity(get_dtv_acc.class, edit).setup().get();
        assertEquals("12345", ((EditText) screen.findViewById(R.id.setdtvno)).getText().toString());
        assertEquals("12345", ((EditText) screen.findViewById(R.id.confirm)).getText().toString());
        submit(screen, "67890", "67890");
        assertEquals("67890", app.getSharedPreferences("essential_data", 0).getString("defualt_dtv_acc_num", ""));
        assertTrue(screen.isFinishing());
    }

    private DTV_Result open(String pin) {
        app.getSharedPreferences("essential_data", 0).edit().putString("defualt_dtv_acc_num", "12345").commit();
        DTV_Result screen = Robolectric.buildActivity(DTV_Result.class, new Intent(app, DTV_Result.class)
                .putExtra("pin", pin).putExtra("pos", 0)).setup().get();
        Home.idle(1000);
        return screen;
    }

    /** The SMS that the SIM with this subscription id sent. */
    private static ShadowSmsManager.TextSmsParams sent(int subscriptionId) {
        // Robolectric keeps a separate SmsManager per subscription id, so the last message on one
        // id shows which SIM sent it.
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(subscriptionId)).getLastSentTextMessageParams();
    }

    @Test
    public void rechargeSendsAccountAndPinFromTheDialogSim() throws Exception {
        Phone.sims("Mobitel", "Dialog");
        DTV_Result screen = open("1234 5678 9012");
        screen.findViewById(R.id.creditup).performClick();

        // The SIM whose carrier matches is second in the list, and its SMS goes out on
        // subscription 2.
        ShadowSmsManager.TextSmsParams sms = sent(2);
        assertEquals("679", sms.getDestinationAddress());
        // The text is the account, a space, then the PIN with its spaces removed: "1234 5678 9012"
        // becomes "123456789012".
        assertEquals("12345 123456789012", sms.getText());
        // RESULT_OK on the sent intent counts as a successful send. Home.idle(0) runs the posted
        // work so the success notice is on screen.
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        Home.idle(0);
        assertEquals("YOU HAVE SUCCESSFULLY RECHARGED YOUR DIALOG TV ACCOUNT NO. 12345",
                Home.text(ShadowDialog.getLatestDialog(), R.id.quick_notice));

        // The only SIM sits in slot 2.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).setCarrierName("Dialog")
                        .buildSubscriptionInfo());
        // The single subscription has id 7 at slot index 1, which is zero-based and so the second
        // slot. The SMS goes out on id 7, so the sender follows the subscription id rather than a
        // slot number.
        open("1234 5678 9012").findViewById(R.id.creditup).performClick();
        assertEquals("679", sent(7).getDestinationAddress());
        assertEquals("12345 123456789012", sent(7).getText());
    }

    @Test
    public void otherSimsUseTheLongNumber() throws Exception {
        // Without a SIM of the matching carrier, the long number is used.
        Phone.sims("Mobitel");
        open("1234 5678 9012").findViewById(R.id.creditup).performClick();
        ShadowSmsManager.TextSmsParams sms = sent(1);
        assertEquals("0770679679", sms.getDestinationAddress());
        // A generic failure code on the sent intent brings up the failure notice.
        sms.getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        Home.idle(0);
        assertEquals("SORRY,RECHARGE FAILED.PLEASE TRY AGAIN.", Home.text(ShadowDialog.getLatestDialog(), R.id.quick_notice));

        Phone.sims("Mobitel", "Hutch");
        DTV_Result screen = open("1234 5678 9012");
        screen.findViewById(R.id.creditup).performClick();
        // Two SIMs, neither of the matching carrier, bring up a choice dialog. Choosing the second
        // radio button and tapping recharge sends from subscription 2.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("YOU DON'T HAVE DIALOG SIM", Home.text(choice, R.id.same_dualsim_notice));
        choice.findViewById(R.id.rbsim2).performClick();
        choice.findViewById(R.id.qrecharge).performClick();
        assertEquals("0770679679", sent(2).getDestinationAddress());
    }

    @Test
    public void smsPermissionIsAskedAndAPinIsNeeded() {
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        Phone.sims("Dialog");
        DTV_Result screen = open("1234 5678 9012");
        screen.findViewById(R.id.creditup).performClick();
        // Read by field name through reflection, so renaming noticeDialog or advanceDialog breaks
        // this test.
        Dialog notice = ReflectionHelpers.getField(screen, "noticeDialog");
        assertEquals("SMS permission", Home.text(notice, R.id.cdbTitlebox));
        notice.findViewById(R.id.cdbOK).performClick();
        // The request code is then passed back, with a denial, by calling
        // onRequestPermissionsResult directly.
        assertEquals(108, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(108, new String[]{Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog advance = ReflectionHelpers.getField(screen, "advanceDialog");
        assertEquals("Without SMS the app cannot recharge Dialog TV. Allow it, or exit.",
                Home.text(advance, R.id.cdbanoticeboxadvance));

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // An empty PIN stops the send with a toast.
        DTV_Result empty = open("");
        empty.findViewById(R.id.creditup).performClick();
        assertEquals("PIN code is not found", ShadowToast.getTextOfLatestToast());

        // Without phone state only the network is known, and the default SMS manager sends. The
        // phone's SMS service, which Robolectric lacks, names subscription 1 for SMS.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public int getPreferredSmsSubscription() {
                return 1;
            }

            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the subscription list unavailable, this network operator name is what leads to the
        // short number.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Dialog");
        open("1234 5678 9012").findViewById(R.id.creditup).performClick();
        // Checked on the default SmsManager, which is the one the screen sends through in this
        // case.
        assertEquals("679", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }
}
