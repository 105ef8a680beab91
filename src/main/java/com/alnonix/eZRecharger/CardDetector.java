/*
 * Each batch from the recognizer is handled on the UI thread. Blocks within maxDistance of the
 * frame centre whose text is not yet in a shared buffer are appended to it, and the whole buffer
 * goes to detectCard or detectSimple, as the activity's button code decides. Those methods leave
 * their result in the operator and number fields, which the processor then reads to decide on a
 * hit. A hit copies them to cardNumber, lastOperator and the static operatorCode, then clears the
 * buffer. Rounds without a hit advance emptyScanCount, and reaching ten shakes the corners, clears
 * the buffer and shows a toast.
 */
package com.alnonix.eZRecharger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.e.a.b;
import com.google.android.gms.e.a_2;
import com.google.android.gms.e.b.b_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers a processor on Rechargecard.textRecognizer. It collects decoded values near the
 * preview centre and matches them against card number patterns. On a hit it stores the number and
 * operator and signals the Rechargecard activity.
 */
class CardDetector {
    final private int maxDistance = 300;// put the max distance from the center of camera that you want to detect recharge cards
    String cardNumber = "";
    String lastOperator = "";
    /**
     * Static, so every instance shares it and it holds the code of the latest hit from any of
     * them. It stays 0 until the first hit.
     */
    static int operatorCode = 0;
    /**
     * Kept as fields because detectCard and detectSimple both assign matcher4x3. Each call builds
     * fresh matchers over the current buffer.
     */
    private Matcher matcher4x3, matcher6Dash;
    /**
     * Counts toward the 20 that detectCard needs before it accepts a 4-4-4 number with no operator
     * clue. It is reset to 0 only when such a number is accepted.
     */
    private int unknownCount = 0;
    private int emptyScanCount = 0;
    /**
     * Set on the first hit. The hit branch and the ten-round prompt both need it false, and
     * nothing here sets it back.
     */
    private boolean found = false;
    private final String airtelName = "Airtel";
    private final String dialogName = "Dialog";
    private final String etisalatName = "Etisalat";
    private final String hutchName = "Hutch";
    private final String mobitelName = "Mobitel";
    /**
     * Holds the result of the latest detectCard or detectSimple call. Both methods reset these to
     * empty first, so an empty value means the current buffer gave no match.
     */
    private String operator = "";
    private String number = "";

    /**
     * Each pattern is used with matches(), so it must cover the whole buffer: the outer (.*)
     * groups let the number sit anywhere, and DOTALL lets them cross line breaks. The leading (.*)
     * is greedy, so group 2 is the last place the number fits; for "1111 2222 3333 4444!",
     * pattern4x3 gives "2222 3333 4444".
     */
    private final Pattern
            pattern4x4 = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL),
            pattern4x3 = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL),
            pattern3x7x4 = Pattern.compile("(.*)([0-9]{3} [0-9]{7} [0-9]{4})(.*)", Pattern.DOTALL),
            pattern3x7x5 = Pattern.compile("(.*)([0-9]{3} [0-9]{7} [0-9]{5})(.*)", Pattern.DOTALL),
            pattern4x3Alt = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL),
            pattern4x5x5 = Pattern.compile("(.*)([0-9]{4} [0-9]{5} [0-9]{5})(.*)", Pattern.DOTALL),
            pattern14Digits = Pattern.compile("(.*)([0-9]{14})(.*)", Pattern.DOTALL),
            pattern6Dash = Pattern.compile("(.*)-([0-9]{6})-(.*)", Pattern.DOTALL);

    /**
     * The constructor only reads settings and registers the processor; all detection happens
     * later, inside it. Sound defaults to on when "soundstate" was never saved.
     */
    CardDetector(final Rechargecard activity) {
        final SharedPreferences sp = activity.getSharedPreferences("essential_data", Context.MODE_PRIVATE);
        sp.getString("defualtnetwork", "");
        final boolean sound = sp.getBoolean("soundstate", true);
        // Captured once, so the choice between detectCard and detectSimple is fixed for the life
        // of this object.
        final int currentButtonCode = activity.getButtonCode();
        // Holds every distinct accepted value, each followed by "!". Patterns run on the whole
        // buffer, so text from separate blocks can combine. It is cleared after a hit or after
        // ten counted rounds.
        final StringBuilder sb = new StringBuilder();
        Rechargecard.textRecognizer.a(new a_2.b<b>() {
            @Override
            public void a() {

            }

            @Override
            public void a(final a_2.a<b> detections) {
                final SparseArray<b> objects = detections.a();

                // An empty batch posts nothing, so it advances neither emptyScanCount nor
                // unknownCount.
                if (objects.size() != 0) {
                    // The work runs on the UI thread because the hit and prompt paths start the
                    // activity's animations and show toasts. The buffer and counters are only
                    // changed there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            b_2 previewFrame = detections.b();
                            for (int i = 0; i < objects.size(); i++) {
                                final b textBlock = objects.valueAt(i);
                                // Measures from half of previewFrame.a() and b() to the centre of
                                // textBlock.c(). With a() 1280, b() 720 and a centre at (700,
                                // 400), x is 60, y is 40 and d is about 72.1, which is within 300.
                                float x = Math.abs((previewFrame.a() / 2) - textBlock.c().centerX());
                                float y = Math.abs((previewFrame.b() / 2) - textBlock.c().centerY());
                                double d = Math.sqrt((x * x) + (y * y));

                                try {
                                    if (d > maxDistance) {
                                        continue;
                                    }
                                    String value = textBlock.b();
                                    // contains searches the whole buffer, so a value equal to an
                                    // earlier one, or to part of one, is skipped; after "1234
                                    // 5678!", a later "5678" adds nothing.
                                    if (value == null || sb.toString().contains(value)) {
                                        continue;
                                    }
                                    sb.append(value);
                                    sb.append("!");
                                    // Code 3 uses detectSimple; code 1 and every other code use
                                    // detectCard.
                                    switch (currentButtonCode) {
                                        case 1:
                                            detectCard(sb);
                                            break;
                                        case 3:
                                            detectSimple(sb);
                                            break;
                                        default:
                                            detectCard(sb);
                                            break;
                                    }
                                    // Both fields must be set. detectCard leaves them empty when
                                    // no pattern fits, when a 4-4-4-4 number follows other text in
                                    // its block, or while unknownCount is below 20.
                                    if (!(operator.isEmpty() || number.isEmpty()) && !found) {
                                        Log.i("myTag", "************* go to result activty ***********");
                                        if (sound) {
                                            Rechargecard.soundPlayer.play();
                                        }
                                        cardNumber = number;
                                        lastOperator = operator;
                                        // Maps the name, ignoring case: Dialog 1, Mobitel 2, Hutch
                                        // 3, Airtel 4, Etisalat 5, unknown 6.
                                        if (operator.equalsIgnoreCase("Hutch")) {
                                            operatorCode = 3;
                                        } else if (operator.equalsIgnoreCase("Dialog")) {
                                            operatorCode = 1;
                                        } else if (operator.equalsIgnoreCase("Mobitel")) {
                                            operatorCode = 2;
                                        } else if (operator.equalsIgnoreCase("Airtel")) {
                                            operatorCode = 4;
                                        } else if (operator.equalsIgnoreCase("Etisalat")) {
                                            operatorCode = 5;
                                        } else if (operator.equalsIgnoreCase("unknown")) {
                                            operatorCode = 6;
                                        }
                                        found = true;
                                        // Clears the buffer for the next scan. The return leaves
                                        // the batch, skipping the remaining blocks and the round
                                        // counters below.
                                        sb.setLength(0);
                                        activity.vibrateDevice();
                                        activity.animateCornersOut();
                                        return;
                                    }
                                    // Only an exact count of 10 triggers this, then the count
                                    // restarts at 0. Blocks skipped by continue never get this
                                    // far.
                                    if (!found && emptyScanCount == 10) {
                                        // The increment below comes after this check, so the
                                        // prompt runs on the first unskipped block of the round
                                        // after the count reaches ten.
                                        activity.animateCornersShake();
                                        sb.setLength(0);
                                        // Each branch cancels the shared toast first, so the new
                                        // message replaces any toast already shown. Codes 1 and 3
                                        // show a long toast, others a short one.
                                        switch (currentButtonCode) {
                                            case 1:
                                                if (MainActivity.currentToast != null) {
                                                    MainActivity.currentToast.cancel();
                                                }
                                                MainActivity.currentToast = Toast.makeText(activity.getApplicationContext(), "Your recharge card is currntly cover\nor out of the scaning area", Toast.LENGTH_LONG);
                                                MainActivity.currentToast.show();
                                                break;
                                            case 3:
                                                if (MainActivity.currentToast != null) {
                                                    MainActivity.currentToast.cancel();
                                                }
                                                MainActivity.currentToast = Toast.makeText(activity.getApplicationContext(), "Your recharge card is currntly cover or use the dialog recharge card for this service", Toast.LENGTH_LONG);
                                                MainActivity.currentToast.show();
                                                break;
                                            default:
                                                if (MainActivity.currentToast != null) {
                                                    MainActivity.currentToast.cancel();
                                                }
                                                MainActivity.currentToast = Toast.makeText(activity.getApplicationContext(), "Your recharge card is currnlty cover\nPlease move in it to the scaning area", Toast.LENGTH_SHORT);
                                                MainActivity.currentToast.show();
                                                break;
                                        }
                                        emptyScanCount = 0;
                                    }
                                } catch (Exception e) {
                                }

                                // count a scan round that ended without a complete card
                                if (i == objects.size() - 1) {
                                    // Only the last block of a batch reaches this, and only if a
                                    // continue did not skip it. Clearing objects drops its size to
                                    // 0, which also ends the loop.
                                    emptyScanCount++;
                                    unknownCount++;
                                    objects.clear();
                                }
                            }
                        }
                    });

                }
            }
        });

    }

    /**
     * Tries the operators in a fixed order and keeps the first match, so a buffer that fits
     * several patterns takes the earliest. Keywords and numbers are tested on the whole buffer, so
     * they may come from different blocks. Exceptions are caught and logged.
     */
    private void detectCard(StringBuilder sb) {
        operator = "";
        number = "";
        if (!sb.toString().isEmpty()) {

            try {
                matcher4x3 = pattern4x3.matcher(sb);
                matcher6Dash = pattern6Dash.matcher(sb);
                final Matcher matcher4x3Alt = pattern4x3Alt.matcher(sb),
                        matcher14Digits = pattern14Digits.matcher(sb),
                        matcher4x5x5 = pattern4x5x5.matcher(sb),
                        matcher4x4 = pattern4x4.matcher(sb),
                        matcher3x7x4 = pattern3x7x4.matcher(sb),
                        matcher3x7x5 = pattern3x7x5.matcher(sb);

                //dialog card detection
                if ((matcher4x3.matches() && matcher6Dash.matches()) || ((sb.toString().contains("#123#") ||
                        sb.toString().contains("MYUSE") ||
                        sb.toString().contains("DTV")) && matcher4x3.matches())) {
                    // Dialog is chosen when the buffer fits 4-4-4 and also has six digits between
                    // dashes, or contains "#123#", "MYUSE" or "DTV". Because it is tested first,
                    // it also claims a 4-4-4-4 number that has one of these, taking its last
                    // twelve digits.
                    number = matcher4x3.group(2);
                    operator = dialogName;

                    //Hutch card detect
                } else if (((sb.toString().contains("355") && sb.toString().contains("PIN") && sb.toString().contains("Code")) || sb.toString().contains("*355*")) && matcher4x3Alt.matches()) {
                    // Needs pattern4x3Alt plus "*355*", or all of "355", "PIN" and "Code". These
                    // may come from different blocks.
                    number = matcher4x3Alt.group(2);
                    operator = hutchName;

                    //Mobitel card detect
                } else if (matcher14Digits.matches()) {
                    // Tested before 4-5-5. A digit run longer than 14 still matches and yields its
                    // last 14 digits, because the leading (.*) takes the rest.
                    number = matcher14Digits.group(2);
                    operator = mobitelName;
                } else if (matcher4x5x5.matches()) {
                    number = matcher4x5x5.group(2);
                    operator = mobitelName;
                } else if (matcher3x7x5.matches()) {
                    // 3-7-5 is tried before 3-7-4 because "123 1234567 12345" also fits 3-7-4,
                    // leaving the fifth digit to the trailing (.*). This order keeps all five
                    // digits.
                    number = matcher3x7x5.group(2);
                    operator = etisalatName;
                } else if (matcher3x7x4.matches()) {
                    number = matcher3x7x4.group(2);
                    operator = etisalatName;
                } else if (matcher4x4.matches()) {
                    // Accepted only if the number starts its own block value, meaning the text
                    // before it is empty or ends with "!". For empty text, lastIndexOf gives -1
                    // and length - 1 is also -1, so the first test already holds.
                    String textBefore = matcher4x4.group(1);
                    if (textBefore.lastIndexOf("!") == textBefore.length() - 1||textBefore.isEmpty()) {
                        operator = airtelName;
                        number = matcher4x4.group(2);
                    }

                    //unknown operator
                } else if (matcher4x3.matches()) {
                    // An unrecognised 4-4-4 number is accepted once unknownCount has reached 20.
                    // The caller also advances this counter once per counted round.
                    if (unknownCount >= 20) {
                        number = matcher4x3.group(2);
                        operator = "unknown";
                        unknownCount = 0;
                    } else {
                        unknownCount++;
                    }
                }

            } catch (Exception e) {
                Log.d("detectionerror", "error");
            }
        }

    }

    /**
     * Accepts any 4-4-4 group as a Dialog number, with no keyword check and no unknownCount wait.
     * For a 4-4-4-4 number it returns the last twelve digits.
     */
    private void detectSimple(StringBuilder sb) {
        operator = "";
        number = "";
        if (!sb.toString().isEmpty()) {
            try {
                matcher4x3 = pattern4x3.matcher(sb);

                //dialog card detection
                if (matcher4x3.matches()) {
                    number = matcher4x3.group(2);
                    operator = dialogName;
                }

            } catch (Exception e) {
            }
        }

    }
}
