/*
 * Drives the home MainActivity under Robolectric and checks each outcome through the next started
 * intent, the shown dialogs and the latest toast. The permission chain is stepped by calling
 * onRequestPermissionsResult directly with the request codes the screen uses. The dialogs are read
 * from the private customDialog and advanceDialog fields by reflection, so renaming those fields
 * breaks these tests. The unlock test depends on the unlocked state outliving the activity, which
 * is why a second MainActivity is built after the unlock.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its permission chain and the Dialog TV unlock. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Robolectric's application for the current test; system services such as ShortcutManager and
     * ConnectivityManager are taken from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the view and returns the intent it started, or null if it started none;
     * getNextStartedActivity also removes that intent from the queue, so each started intent is
     * read only once.
     */
    private static Intent tap(MainActivity home, int card) {
        home.findViewById(card).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void cardsOpenTheirScreens() {
        MainActivity home = Home.open();
        Intent recharge = tap(home, R.id.rechargecard);
        assertEquals(Rechargecard.class.getName(), recharge.getComponent().getClassName());
        // The two scan cards open the same screen and differ only by the buttoncode extra: 1 for
        // the recharge card and 2 for the internet card.
        assertEquals(1, recharge.getIntExtra("buttoncode", 0));
        assertEquals(2, tap(home, R.id.internetcard).getIntExtra("buttoncode", 0));
        assertEquals(Settings.class.getName(), tap(home, R.id.settings).getComponent().getClassName());
        assertEquals(Options.class.getName(), tap(home, R.id.options).getComponent().getClassName());
        // All five show whole on the default screen.
        for (int card : new int[]{R.id.rechargecard, R.id.internetcard, R.id.dialogtv, R.id.settings, R.id.options}) {
            Rect shown = new Rect();
            home.findViewById(card).getGlobalVisibleRect(shown);
            // Equal heights mean no part of the view is clipped off the visible area.
            assertEquals(home.findViewById(card).getHeight(), shown.height());
        }
    }

    @Test
    public void permissionsAreAskedCameraThenCallThenPhoneState() {
        // Built directly with nothing granted, so the camera notice is already showing in
        // customDialog after setup.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog notice = ReflectionHelpers.getField(home, "customDialog");
        assertEquals("Camera permission", Home.text(notice, R.id.cdbTitlebox));
        notice.findViewById(R.id.cdbOK).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Code 112 answers the camera request; granting it makes the same dialog object show the
        // call notice next.
        home.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Call permission", Home.text(notice, R.id.cdbTitlebox));
        notice.findViewById(R.id.cdbOK).performClick();
        // Code 110 answers the call request; after this grant, READ_PHONE_STATE is requested
        // straight away with no notice of its own.
        home.onRequestPermissionsResult(110, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the chain also pins a dynamic eZ Scan shortcut that opens the quick scan
        // screen.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertTrue(shortcut.isDynamic());
        assertEquals("eZ Scan", shortcut.getShortLabel().toString());
        assertEquals(Rechargecard_quic.class.getName(), shortcut.getIntent().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionShowsTheAdvanceDialogWhoseExitCloses() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A camera denial opens advanceDialog instead of asking again.
        home.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog advance = ReflectionHelpers.getField(home, "advanceDialog");
        assertEquals("Without the camera the app cannot read cards. Allow it, or exit.",
                Home.text(advance, R.id.cdbanoticeboxadvance));
        advance.findViewById(R.id.cdbaExit).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void unlockNeedsAnAdAndStaysUnlocked() {
        MainActivity home = Home.open();
        home.findViewById(R.id.dialogtv).performClick();
        Dialog unlock = ReflectionHelpers.getField(home, "advanceDialog");
        assertEquals("Unlock Dialog TV", Home.text(unlock, R.id.cdbatitlebox));
        assertEquals("Unlock", Home.text(unlock, R.id.cdbaoktext));
        // With no ad loaded, Unlock only shows the network error toast: unlockKey keeps its value
        // and no activity starts.
        unlock.findViewById(R.id.cdbaAllow).performClick();
        assertEquals("Network error ! Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("000000000v", MainActivity.unlockKey);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Once ads are served and a second has passed, the same dialog's Unlock succeeds and the
        // lock image changes to the unlocked face.
        InterstitialAd.serveForTest(true);
        Home.idle(1000);
        home.findViewById(R.id.dialogtv).performClick();
        unlock.findViewById(R.id.cdbaAllow).performClick();
        assertEquals("Unlocked Successfully! Dialog TV feature is available now.", ShadowToast.getTextOfLatestToast());
        ImageView face = home.findViewById(R.id.dialogtvlock);
        assertEquals(R.drawable.dialogunlockface, shadowOf(face.getDrawable()).getCreatedFromResId());

        // A fresh MainActivity reads the stored unlock, so it shows the unlocked face and its
        // Dialog TV card opens get_dtv_acc directly.
        MainActivity later = Home.open();
        ImageView laterFace = later.findViewById(R.id.dialogtvlock);
        assertEquals(R.drawable.dialogunlockface, shadowOf(laterFace.getDrawable()).getCreatedFromResId());
        assertEquals(get_dtv_acc.class.getName(), tap(later, R.id.dialogtv).getComponent().getClassName());
    }

    @Test
    public void offlineUnlockShowsTheNotice() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the unlock tap show the No connection notice, and
        // advanceDialog is never shown.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity home = Home.open();
        home.findViewById(R.id.dialogtv).performClick();
        Dialog notice = ReflectionHelpers.getField(home, "customDialog");
        assertEquals("No connection", Home.text(notice, R.id.cdbTitlebox));
        assertFalse(((Dialog) ReflectionHelpers.getField(home, "advanceDialog")).isShowing());
    }
}
