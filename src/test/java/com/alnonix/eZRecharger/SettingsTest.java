/*
 * Runs the settings, language, sounds, shortcut, options, about and privacy screens, and checks
 * what each row starts or saves. Saved state is read back from the essential_data preferences, and
 * language changes are checked by collecting every text in a newly built screen. Rows that open
 * another screen are reduced by opened to a short class name, or to a URI when the intent has no
 * component.
 */
package com.alnonix.eZRecharger;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, language, sounds, the older launchers' shortcut, options and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the screens write to; language is saved under My_lang, the sound switch
     * under soundstate and the shortcut under shortcutstate.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("essential_data", 0);

    /**
     * Clicks the row and names where it went: a short class name such as .Sounds, or the data
     * string of an intent with no component, as the web links use.
     */
    private static String opened(android.app.Activity screen, int row) {
        screen.findViewById(row).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // An intent with no component yields its data string, which the web-link rows rely on.
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString();
    }

    /** The texts a screen shows. */
    private static List<String> texts(View view) {
        // Walks the views depth first, so the list follows the on-screen order of the layout.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void settingsRowsOpenTheirScreensAndDialogTvWaitsForTheUnlock() {
        Home.open();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.dtvsettings).performClick();
        assertEquals("First unlock this option!", ShadowToast.getTextOfLatestToast());
        // A second tap, after the first toast (which has no view here), shows the toast again.
        Toast first = ShadowToast.getLatestToast();
        // Three seconds pass so that the second tap raises a new toast object with the same text.
        Home.idle(3000);
        settings.findViewById(R.id.dtvsettings).performClick();
        assertNotSame(first, ShadowToast.getLatestToast());
        assertEquals("First unlock this option!", ShadowToast.getTextOfLatestToast());
        assertEquals(".Change_language", opened(settings, R.id.lansettings));
        assertEquals(".Sounds", opened(settings, R.id.soundsettings));
        // The shortcut row pins the same eZ Scan shortcut that the home screen sets up.
        settings.findViewById(R.id.shortcutsettings).performClick();
        assertEquals("eZ Scan", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0)
                .getShortLabel().toString());
    }

    @Test
    public void sinhalaIsSavedShownAndEnglishComesBack() {
        Change_language language = Robolectric.buildActivity(Change_language.class).setup().get();
        // The Sinhala row saves si and starts MainActivity; that home screen and a new Options
        // screen then show their Sinhala labels.
        language.findViewById(R.id.sinhalabar).performClick();
        assertEquals("si", prefs.getString("My_lang", ""));
        Intent home = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity sinhala = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(texts(sinhala.getWindow().getDecorView()).contains("රීචාජ්"));
        assertTrue(texts(Robolectric.buildActivity(Options.class).setup().get().getWindow().getDecorView())
                .contains("විකල්ප"));

        Change_language again = Robolectric.buildActivity(Change_language.class).setup().get();
        // The English row saves en, and the next Options screen reads Options again.
        again.findViewById(R.id.englishbar).performClick();
        assertEquals("en", prefs.getString("My_lang", ""));
        assertTrue(texts(Robolectric.buildActivity(Options.class).setup().get().getWindow().getDecorView())
                .contains("Options"));
    }

    @Test
    public void soundSwitchAndRowSaveTheState() {
        Sounds sounds = Robolectric.buildActivity(Sounds.class).setup().get();
        Switch sound = sounds.findViewById(R.id.soundSwitch);
        // The switch starts on, and each ringbar tap flips the saved state and the label.
        assertTrue(sound.isChecked());
        sounds.findViewById(R.id.ringbar).performClick();
        assertFalse(prefs.getBoolean("soundstate", true));
        assertEquals("Off", ((TextView) sounds.findViewById(R.id.soundtxt)).getText().toString());
        sound.performClick();
        assertTrue(prefs.getBoolean("soundstate", false));
        sounds.findViewById(R.id.ringbar).performClick();
        Sounds reopened = Robolectric.buildActivity(Sounds.class).setup().get();
        // After off, on and off again, a reopened screen reads the saved false.
        assertFalse(((Switch) reopened.findViewById(R.id.soundSwitch)).isChecked());
    }

    @Test
    public void olderLaunchersGetTheShortcutByBroadcast() {
        ShortcutCreate screen = Robolectric.buildActivity(ShortcutCreate.class).setup().get();
        // The first tap sends the install broadcast, and the second sends the uninstall one with
        // the same name and target.
        screen.findViewById(R.id.shortcutbar).performClick();
        screen.findViewById(R.id.shortcutbar).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(1).getAction());
        assertEquals("eZ Scan", sent.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = sent.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Rechargecard_quic.class.getName(), target.getComponent().getClassName());
        // After the second tap the stored shortcutstate is false.
        assertFalse(prefs.getBoolean("shortcutstate", true));
        screen.findViewById(R.id.back_shortcut).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void optionsAboutAndPrivacyRows() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        assertEquals(".AboutUs", opened(options, R.id.about));
        assertEquals(".Privacy_Policy", opened(options, R.id.privacypolicy));

        // With activity checks on, a started intent must resolve, so a browser activity is
        // registered for http and https views.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // The store row opens the app's page over http.
        assertEquals("http://play.google.com/store/apps/details?id=com.alnonix.eZRecharger",
                opened(about, R.id.playstore));
        // Goes through Uri.parse, so the compared string is the URI's own form.
        assertEquals(Uri.parse("https://social.example/example-page/").toString(), opened(about, R.id.facebook));
        about.findViewById(R.id.back_about).performClick();
        assertTrue(about.isFinishing());

        Privacy_Policy privacy = Robolectric.buildActivity(Privacy_Policy.class).setup().get();
        privacy.findViewById(R.id.back_privacy_policy).performClick();
        assertTrue(privacy.isFinishing());
    }
}
