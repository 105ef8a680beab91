/*
 * Looks for a recharge-card number in text strings and picks the card's operator from the number's
 * digit grouping and nearby keywords, then tells the owning activity which SIM slot to use. The
 * constructor passes an anonymous callback to Rechargecard_quic.detector.a. Each non-empty
 * delivery is moved to the UI thread, where items near the centre are appended to a shared buffer
 * and parseCardText re-reads the whole buffer. The first success sets lastNumber, lastOperator and
 * operatorCode, guarded by resultShown. Ten misses clear the buffer, shake the corners and show a
 * toast.
 */
package com.alnonix.eZRecharger;

import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.e.a.b;
import com.google.android.gms.e.a_2;
import com.google.android.gms.e.b.b_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CardScanner {
    /**
     * Only parseCardText writes these, and it empties both on every call, so an empty value means
     * the latest parse found nothing.
     */
    private String detectedOperator, detectedNumber;
    /**
     * Numeric operator id set on success: Dialog 1, Mobitel 2, Hutch 3, Airtel 4, Etisalat 5. It
     * starts at 0 and otherwise keeps its last value.
     */
    int operatorCode;
    /**
     * Copies of the number and operator found on success, kept because parseCardText overwrites
     * the private fields on every later call.
     */
    String lastNumber = "", lastOperator = "";
    /**
     * Largest distance allowed between an item's rectangle centre and the centre point computed in
     * run; items farther away are ignored.
     */
    private final int scanRadius;
    /**
     * Goes up together with scanRetries at the end of a frame with no result. Only parseCardText's
     * last fallback branch resets it, so it can stay at 10 or more across shakes.
     */
    private int missCount;
    private int scanRetries;// frames scanned without a detected card
    /**
     * Set only on the first success and never cleared, so later detections neither update the
     * results nor reset the miss counters.
     */
    private boolean resultShown;

    private final String airtelLabel = "Airtel",
            dialogLabel = "Dialog",
            etisalatLabel = "Etisalat",
            hutchLabel = "Hutch",
            mobitelLabel = "Mobitel";

    /**
     * DOTALL lets the leading and trailing (.*) cross '!' separators and line breaks, so matches()
     * tests the whole buffer. The greedy leading group makes group 2 the last occurrence in the
     * buffer.
     */
    private final Pattern sixteenDigitPattern = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL),
            groupedTwelvePattern = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL),
            threeSevenFourPattern = Pattern.compile("(.*)([0-9]{3} [0-9]{7} [0-9]{4})(.*)", Pattern.DOTALL),
            threeSevenFivePattern = Pattern.compile("(.*)([0-9]{3} [0-9]{7} [0-9]{5})(.*)", Pattern.DOTALL),
            spacedTwelvePattern = Pattern.compile("(.*)([0-9]{4} [0-9]{4} [0-9]{4})(.*)", Pattern.DOTALL),
            fourFiveFivePattern = Pattern.compile("(.*)([0-9]{4} [0-9]{5} [0-9]{5})(.*)", Pattern.DOTALL),
            fourteenDigitPattern = Pattern.compile("(.*)([0-9]{14})(.*)", Pattern.DOTALL),
            dashSixDigitPattern = Pattern.compile("(.*)-([0-9]{6})-(.*)", Pattern.DOTALL);

    CardScanner(final Rechargecard_quic activity) {
        scanRadius = 300;
        operatorCode = 0;
        missCount = 0;
        scanRetries = 0;
        resultShown = false;
        detectedOperator = "";
        detectedNumber = "";
        // Buffer of every accepted item, each followed by '!', shared by all callback runs. It is
        // cleared on success and on each shake.
        final StringBuilder builder = new StringBuilder();

        Rechargecard_quic.detector.a(new a_2.b<b>() {

            @Override
            public void a() {
            }

            @Override
            public void a(final a_2.a<b> result) {
                final SparseArray<b> array = result.a();
                if (array.size() != 0) {
                    // Moving the work to the UI thread means the buffer and counters are only
                    // touched from that thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            b_2 displaySize = result.b();
                            for (int i = 0; i < array.size(); i++) {
                                int key = array.keyAt(i);
                                b textBlock = array.get(key);
                                // Distance example: if displaySize.a() is 1080 and b() is 1920,
                                // the centre is (540, 960). A rectangle centred at (700, 1100)
                                // gives x 160, y 140 and a distance of about 212.6, inside the
                                // radius of 300.
                                float x = Math.abs(displaySize.a() / 2 - textBlock.c().centerX()),
                                        y = Math.abs(displaySize.b() / 2 - textBlock.c().centerY());
                                if (Math.sqrt(y * y + x * x) <= scanRadius) {
                                    try {
                                        String code = array.valueAt(i).b();
                                        if (code != null) {
                                            // Text already in the buffer, even as part of an
                                            // earlier item, is skipped, so a card held still does
                                            // not grow the buffer every frame. The continue also
                                            // skips the miss counting below.
                                            if (!(builder.toString().contains(code))) {
                                                builder.append(code);
                                                builder.append("!");
                                                // The whole buffer is re-parsed each time, so a
                                                // number and a keyword read in different items or
                                                // frames can combine into one match.
                                                parseCardText(builder, activity.getOperatorType());
                                                if (!detectedNumber.isEmpty() && !detectedOperator.isEmpty()) {
                                                    if (!resultShown) {
                                                        resultShown = true;
                                                        Log.i("myTag", "************* go to result activty ***********");
                                                        activity.vibrateDevice();
                                                        activity.animateCornersOut();
                                                        lastNumber = detectedNumber;
                                                        lastOperator = detectedOperator;
                                                        if (detectedOperator.equalsIgnoreCase(hutchLabel))
                                                            operatorCode = 3;
                                                        else if (detectedOperator.equalsIgnoreCase(dialogLabel))
                                                            operatorCode = 1;
                                                        else if (detectedOperator.equalsIgnoreCase(mobitelLabel))
                                                            operatorCode = 2;
                                                        else if (detectedOperator.equalsIgnoreCase(airtelLabel))
                                                            operatorCode = 4;
                                                        else if (detectedOperator.equalsIgnoreCase(etisalatLabel))
                                                            operatorCode = 5;
                                                        // The same-carrier check comes first, so two SIMs
                                                        // of the card's operator give -5 and not slot 0.
                                                        // Otherwise 0 or 1 is the matching slot, -10 means
                                                        // neither carrier is known, and -1 means no match.
                                                        if (activity.getCarrierOne() != null && activity.getCarrierTwo() != null && activity.getCarrierOne().equalsIgnoreCase(activity.getCarrierTwo()) && detectedOperator.equalsIgnoreCase(activity.getCarrierOne()))
                                                            activity.setSelectedSim(-5);
                                                        else if (activity.getCarrierOne() != null && detectedOperator.equalsIgnoreCase(activity.getCarrierOne()))
                                                            activity.setSelectedSim(0);
                                                        else if (activity.getCarrierTwo() != null && detectedOperator.equalsIgnoreCase(activity.getCarrierTwo()))
                                                            activity.setSelectedSim(1);
                                                        else if (activity.getCarrierOne() == null && activity.getCarrierTwo() == null)
                                                            activity.setSelectedSim(-10); //no active SIM cards
                                                        else activity.setSelectedSim(-1);
                                                        builder.setLength(0); //clear the logged characters
                                                        // Returning ends this run, so the rest of the
                                                        // frame's items and the miss counting are skipped.
                                                        return;
                                                    }
                                                } else {
                                                    if (!resultShown) {
                                                        // The corners shake only when exactly ten misses
                                                        // have been counted, and the count then restarts
                                                        // at 0.
                                                        if (scanRetries == 10) {
                                                            builder.setLength(0); //clear the logged characters
                                                            activity.animateCornersShake();
                                                            // The previous toast is cancelled first, so repeated
                                                            // shakes replace the message instead of queuing long
                                                            // toasts.
                                                            if (MainActivity.currentToast != null)
                                                                MainActivity.currentToast.cancel();
                                                            MainActivity.currentToast = Toast.makeText(activity.getApplicationContext(), "Your recharge card is currntly cover\nor out of the scaning area", Toast.LENGTH_LONG);
                                                            MainActivity.currentToast.show();
                                                            scanRetries = 0;
                                                        }
                                                    }
                                                }
                                            } else
                                                continue;
                                        } else
                                            continue;
                                    } catch (Exception ignore) {
                                    }
                                    // the last detection of this frame gave no result
                                    if (i == array.size() - 1) {
                                        // Counting only happens when the frame's last item lies
                                        // inside the radius and gets this far. Items skipped with
                                        // continue or lying outside the radius add nothing.
                                        scanRetries++;
                                        missCount++;
                                        array.clear();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Sets detectedOperator and detectedNumber from the buffer. cardType is the activity's chosen
     * operator, which lets a bare twelve-digit group count as Dialog or Hutch without keywords.
     * Branches are tried in order and the first match wins. The Airtel check at the end comes
     * after the chain and can override any result.
     */
    private void parseCardText(StringBuilder builder, String cardType) {
        detectedOperator = "";
        detectedNumber = "";
        if (!builder.toString().isEmpty())
            try {
                Matcher groupedTwelveMatcher = groupedTwelvePattern.matcher(builder),
                        threeSevenFourMatcher = threeSevenFourPattern.matcher(builder),
                        threeSevenFiveMatcher = threeSevenFivePattern.matcher(builder),
                        spacedTwelveMatcher = spacedTwelvePattern.matcher(builder),
                        fourFiveFiveMatcher = fourFiveFivePattern.matcher(builder),
                        fourteenDigitMatcher = fourteenDigitPattern.matcher(builder),
                        dashSixDigitMatcher = dashSixDigitPattern.matcher(builder),
                        sixteenDigitMatcher = sixteenDigitPattern.matcher(builder);

                // Dialog needs twelve grouped digits together with one of: the chosen type is
                // Dialog, a dashed six-digit group, or one of its keywords. The keyword test is
                // bracketed, so it only counts alongside that match.
                if ((dialogLabel.equalsIgnoreCase(cardType) && groupedTwelveMatcher.matches()) || (groupedTwelveMatcher.matches() && dashSixDigitMatcher.matches()) || (builder.toString().contains("#123#") || builder.toString().contains("MYUSE") || builder.toString().contains("DTV")) && groupedTwelveMatcher.matches()) {
                    detectedNumber = groupedTwelveMatcher.group(2);
                    detectedOperator = dialogLabel;
                } else if ((hutchLabel.equalsIgnoreCase(cardType) && spacedTwelveMatcher.matches()) || (builder.toString().contains("355") && builder.toString().contains("PIN") && builder.toString().contains("Code") || builder.toString().contains("*355*")) && spacedTwelveMatcher.matches()) {
                    // Reached when twelve spaced digits appear and either the chosen type is Hutch
                    // or its keywords are present ('355' with 'PIN' and 'Code', or '*355*').
                    detectedNumber = spacedTwelveMatcher.group(2);
                    detectedOperator = hutchLabel;
                } else if (fourteenDigitMatcher.matches()) {
                    // Mobitel and Etisalat are chosen from digit grouping alone, with no keyword
                    // or chosen type: fourteen straight digits here, 4-5-5 in the next branch.
                    detectedNumber = fourteenDigitMatcher.group(2);
                    detectedOperator = mobitelLabel;
                } else if (fourFiveFiveMatcher.matches()) {
                    detectedNumber = fourFiveFiveMatcher.group(2);
                    detectedOperator = mobitelLabel;
                } else if (threeSevenFiveMatcher.matches()) {
                    // The five-digit ending is tried first because 3-7-4 also matches a 3-7-5
                    // number, with the extra digit falling into the trailing (.*). For '071
                    // 1234567 12345' this order keeps all fifteen digits instead of '071 1234567
                    // 1234'.
                    detectedNumber = threeSevenFiveMatcher.group(2);
                    detectedOperator = etisalatLabel;
                } else if (threeSevenFourMatcher.matches()) {
                    detectedNumber = threeSevenFourMatcher.group(2);
                    detectedOperator = etisalatLabel;
                } else if (groupedTwelveMatcher.matches() && missCount >= 10) {
                    // Fallback after ten missed frames: twelve grouped digits with no other clue
                    // are taken as Hutch, and missCount restarts.
                    detectedNumber = groupedTwelveMatcher.group(2);
                    detectedOperator = hutchLabel;
                    missCount = 0;
                }

                if (sixteenDigitMatcher.matches()) {
                    String preData = sixteenDigitMatcher.group(1);
                    // Group 1 is everything before the last sixteen-digit group, so the group must
                    // open the buffer or follow a '!' separator. An empty group 1 also passes,
                    // since lastIndexOf gives -1 and length minus one is -1. '1234 5678 9012
                    // 3456!' gives Airtel, overriding the twelve-digit match above; 'PIN 1234 5678
                    // 9012 3456!' keeps the earlier result.
                    if ((preData.lastIndexOf("!") == (preData.length() - 1)) || preData.isEmpty()) {
                        detectedOperator = airtelLabel;
                        detectedNumber = sixteenDigitMatcher.group(2);
                    }
                }
            } catch (Exception ignore) {
            }
    }
}
