/*
 * Builds the test phone's SIM setup for one test: each non-null carrier becomes an active
 * subscription and an enabled, call-capable telecom account for its slot. The handles come back in
 * slot order, and the tests compare them with the PHONE_ACCOUNT_HANDLE extra of started call
 * intents or unregister one to make dialling fail.
 */
package com.alnonix.eZRecharger;

import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: sets up the phone's SIMs, one per slot from the first, with a call-capable account
 * each. A null carrier leaves its slot empty.
 */
final class Phone {
    private Phone() {
    }

    /**
     * The returned list holds only the non-null slots: for sims(null, "Mobitel") index 0 is the
     * handle of slot 1. Accounts registered by an earlier call are never unregistered here; only
     * the subscription list is replaced.
     */
    static List<PhoneAccountHandle> sims(String... carriers) {
        Context app = RuntimeEnvironment.getApplication();
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        List<SubscriptionInfo> subscriptions = new ArrayList<>();
        List<PhoneAccountHandle> accounts = new ArrayList<>();
        for (int slot = 0; slot < carriers.length; slot++) {
            if (carriers[slot] == null) {
                continue;
            }
            // The subscription id is the slot plus one, so slot 0 gets id 1 and slot 1 gets id 2.
            subscriptions.add(SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot)
                    .setCarrierName(carriers[slot]).buildSubscriptionInfo());
            PhoneAccountHandle handle = new PhoneAccountHandle(
                    new ComponentName("com.android.phone", "TelephonyConnectionService"), "sim" + slot);
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, carriers[slot])
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            shadowOf(telecom).enablePhoneAccount(handle, true);
            accounts.add(handle);
        }
        // Replaces the whole active list in one call, so a call with fewer carriers also drops the
        // subscriptions from an earlier call.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subscriptions);
        return accounts;
    }
}
