/*
 * Opens the scanning screen Rechargecard with a given button code and builds a new CardDetector on
 * it. It then feeds rounds of text blocks through Camera.recognize and checks the detector's
 * lastOperator and cardNumber, or the activity or toast that follows. found runs one round at the
 * centre box on a new detector and joins the operator and number with a space, so a round that
 * finds nothing reads as a single space. Each scanner call builds a new screen, so a test can
 * switch button codes midway.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;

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
import static org.robolectric.Shadows.shadowOf;

/** CardDetector's rules, through the processor it registers on the text recognizer. */
@RunWith(RobolectricTestRunner.class)
public class CardDetectorTest {
    /**
     * A box around the middle of the 640x480 frame: x from 220 to 420, y from 220 to 260, centred
     * on (320,240).
     */
    private static final Rect CENTRE = new Rect(220, 220, 420, 260);
    private Application app;
    private Rechargecard screen;
    private CardDetector detector;

    @Before
    public void openScanner() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    private void scanner(int buttoncode) {
        screen = Robolectric.buildActivity(Rechargecard.class,
                new Intent(app, Rechargecard.class).putExtra("buttoncode", buttoncode)).setup().get();
    }

    /** A new detector on the open scanner, as the screen makes one; round() then feeds it. */
    private CardDetector fresh() {
        // The detector field is what the assertions read, so a new one is made before each found
        // or counting sequence, leaving earlier rounds' state behind in the old object.
        detector = new CardDetector(screen);
        return detector;
    }

    /** One round: the recognizer hands these blocks, each at the given box, to the processor. */
    private void round(Rect box, String... texts) {
        Camera.recognize(Rechargecard.textRecognizer, box, texts);
    }

    private String found(String... texts) {
        fresh();
        round(CENTRE, texts);
        return detector.lastOperator + " " + detector.cardNumber;
    }

    @Test
    public void aCardOpensTheScreenOfItsButtonCode() {
        scanner(2);
        round(CENTRE, "12345678901234");
        // Lets the screen's delayed work run until it starts the next activity.
        Intent internet = Camera.nextStarted(screen);
        assertEquals(Result.class.getName(), internet.getComponent().getClassName());
        assertEquals(2, internet.getIntExtra("buttoncode", 0));
        assertEquals(1, internet.getIntExtra("pos", -1));

        scanner(3);
        round(CENTRE, "1234 5678 9012");
        Intent television = Camera.nextStarted(screen);
        assertEquals(DTV_Result.class.getName(), television.getComponent().getClassName());
        assertEquals("1234 5678 9012", television.getStringExtra("pin"));
    }

    @Test
    public void soundStaysOffWhenSwitchedOff() {
        // Written before the screen is built so the switched-off setting is already stored when
        // the scanner opens.
        app.getSharedPreferences("essential_data", 0).edit().putBoolean("soundstate", false).commit();
        scanner(1);
        SoundPool sound = ReflectionHelpers.getField(Rechargecard.soundPlayer, "soundPool");
        // Marks the sound as loaded so that a play call would be recorded; the assertion then
        // shows none was made.
        shadowOf(sound).notifyResourceLoaded(R.raw.soundwav, true);
        assertEquals("Mobitel 12345678901234", found("12345678901234"));
        assertFalse(shadowOf(sound).wasResourcePlayed(R.raw.soundwav));
    }

    @Test
    public void markersDecideDialogBeforeHutch() {
        scanner(1);
        // Each row pairs a 12-digit number that has gaps with a marker text in another block, and
        // the marker chooses the operator. In the last row the text matches both kinds, and the
        // first operator named in the test's title wins.
        assertEquals("Dialog 1234 5678 9012", found("1234 5678 9012", "-123456-"));
        assertEquals("Dialog 1234 5678 9012", found("Dial #123# now", "1234 5678 9012"));
        assertEquals("Hutch 1234 5678 9012", found("Dial *355* PIN", "1234 5678 9012"));
        assertEquals("Hutch 1234 5678 9012", found("355 PIN Code", "1234 5678 9012"));
        assertEquals("Dialog 1234 5678 9012", found("*355* DTV", "1234 5678 9012"));
    }

    @Test
    public void numberShapesGiveTheirOperators() {
        scanner(1);
        assertEquals("Mobitel 12345678901234", found("12345678901234"));
        assertEquals("Mobitel 1234 56789 01234", found("1234 56789 01234"));
        assertEquals("Etisalat 123 4567890 12345", found("123 4567890 12345"));
        assertEquals("Etisalat 123 4567890 1234", found("123 4567890 1234"));
        assertEquals("Airtel 1234 5678 9012 3456", found("1234 5678 9012 3456"));
        // Text before the digits in the same block stops the match, leaving both fields empty.
        assertEquals(" ", found("No. 1234 5678 9012 3456"));
    }

    @Test
    public void unknownTwelveDigitsFromTheTwentiethCount() {
        scanner(1);
        // A second block in the first round makes the count odd, so it passes 20 without equalling it.
        for (String[] first : new String[][]{{"1234 5678 9012"}, {"1234 5678 9012", "serial"}}) {
            fresh();
            round(CENTRE, first);
            for (int i = 0; i < 9; i++) {
                round(CENTRE, "serial " + i);
            }
            // After ten rounds nothing has been chosen yet in either case.
            assertEquals("", detector.lastOperator);
            round(CENTRE, "serial 9");
            // The eleventh round is where the count reaches or passes 20, so the 12-digit number
            // seen in the first round is now reported as unknown.
            assertEquals("unknown", detector.lastOperator);
        }
        // operatorCode is static, so this reads the value left by the last detector.
        assertEquals(6, CardDetector.operatorCode);
    }

    @Test
    public void dialogTvAcceptsAnyTwelveDigits() {
        scanner(3);
        // With button code 3, a 12-digit number with gaps is accepted with no marker block.
        assertEquals("Dialog 1234 5678 9012", found("1234 5678 9012"));
    }

    @Test
    public void textFarFromTheCentreIsIgnored() {
        scanner(1);
        fresh();
        // A box in the top-left corner, far from (320,240): even a number with a marker is not
        // taken.
        round(new Rect(0, 0, 40, 20), "1234 5678 9012", "-123456-");
        assertEquals("", detector.lastOperator);
    }

    @Test
    public void tenRoundsWithoutACardWarn() {
        scanner(1);
        fresh();
        // i runs from 0 to 10, so eleven rounds without a card pass before the toast is checked.
        for (int i = 0; i <= 10; i++) {
            round(CENTRE, "serial " + i);
        }
        // The toast text must match exactly, line break included.
        assertEquals("Your recharge card is currntly cover\nor out of the scaning area",
                ShadowToast.getTextOfLatestToast());
    }
}
