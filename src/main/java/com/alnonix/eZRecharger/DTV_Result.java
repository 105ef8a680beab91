/*
 * Sends a recharge request by SMS, pairing the account number saved under defualt_dtv_acc_num with
 * the PIN passed in the launching intent. onCreate reads the carriers of the active SIMs and then
 * picks a sending slot and destination from them. The credit button runs startRecharge, which
 * checks the PIN and the SEND_SMS permission before calling sendSmsMessage. A receiver registered
 * for the send result opens a success or failure dialog. When two SIMs give no match, or the
 * permission is missing, dialogs collect the user's choice and lead back into startRecharge; the
 * permission answer arrives in onRequestPermissionsResult.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DTV_Result extends AppCompatActivity {

    private Button cancelButton, creditButton;
    private EditText pinInput;
    private String accountNumber;
    /**
     * Time of the last accepted credit click, from SystemClock.elapsedRealtime, used to drop
     * clicks within one second of it.
     */
    private long lastClickTime = 0;
    /**
     * Slot chosen by chooseSim: 0 or 1 sends from that slot, -1 means the user must pick between
     * two SIMs, and -10 means no carrier was found.
     */
    private int simIndex;
    /**
     * Carrier name compared, ignoring case, with each SIM's carrier to pick the sending slot.
     */
    private final String dialogLabel = "Dialog";
    /**
     * Entry 2 of each array supplies the permission dialogs' texts, so every array needs at least
     * three entries.
     */
    private String[] titles, notices, advanceNotices;
    private Dialog noticeDialog;
    /**
     * Receiver for the current send's result, kept so a later send or onDestroy can unregister it.
     */
    private BroadcastReceiver sentReceiver;
    /**
     * Carrier name per SIM slot, null when that slot has no known carrier; filled by
     * loadSimCarriers and read by chooseSim.
     */
    private String carrierSim1, carrierSim2;
    private Dialog quickResultDialog;
    private Dialog sameSimDialog;
    private Dialog advanceDialog;
    /**
     * True when the sending SIM's carrier did not match dialogLabel; startRecharge then sends to
     * the other destination.
     */
    private boolean useAltNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize locale manager
        LocaleManager localeManager = new LocaleManager(this);
        // Runs before setContentView so the layout is inflated after the saved locale is applied.
        localeManager.applySavedLocale(this);

        setContentView(R.layout.activity_dtv__result);
        // Must come before chooseSim, which reads only the carrierSim fields that this call fills.
        loadSimCarriers(this);
        chooseSim();
        noticeDialog = new Dialog(this);
        advanceDialog = new Dialog(this);
        titles = getResources().getStringArray(R.array.titles);
        notices = getResources().getStringArray(R.array.notices);
        advanceNotices = getResources().getStringArray(R.array.advancenotices);
        creditButton = findViewById(R.id.creditup);
        cancelButton = findViewById(R.id.cancel);
        pinInput = findViewById(R.id.editPinNumberdtv);
        TextView accNumber = findViewById(R.id.dtvnum);
        TextView manualnotice = findViewById(R.id.noticedtv);
        Intent intent = getIntent();
        final String pin = intent.getStringExtra("pin");
        // pos defaults to 0 when the extra is absent; only 6 changes the screen, swapping in the
        // manual notice below.
        int pos = intent.getIntExtra("pos", 0);
        pinInput.setText(pin);

        SharedPreferences preferences = getSharedPreferences("essential_data", Context.MODE_PRIVATE);
        // A missing key gives an empty account number, which is still sent as the first word of
        // the message.
        accountNumber = preferences.getString("defualt_dtv_acc_num", "");
        accNumber.setText(accountNumber);
        quickResultDialog = new Dialog(this);
        sameSimDialog = new Dialog(this);



        if (pos == 6) {
            manualnotice.setText(R.string.manuall_notice);
        }
        creditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: a click 600 ms after an accepted one is ignored, while one 1400 ms
                // after it passes and becomes the new reference time.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;   //To prevent double clicking function triggering
                }
                lastClickTime = SystemClock.elapsedRealtime();

                startRecharge(accountNumber);

            }
        });
        pinInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field holds a space, it is reset to the intent's pin with spaces
                // removed, and the cursor is put at its end.
                if (pinInput.getText().toString().contains(" ")) {
                    pinInput.setText(pin.replaceAll(" ", ""));
                    pinInput.setSelection(pinInput.getText().length());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * With READ_PHONE_STATE on API 22 or later, it reads the active subscriptions. Otherwise it
     * takes the network operator name as SIM 1 and leaves SIM 2 null. Any exception is printed and
     * swallowed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void loadSimCarriers(Context generalContext) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(generalContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String carrierName1, carrierName2;
                SubscriptionManager subscriptionManager = SubscriptionManager.from(generalContext);
                List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                // With two active subscriptions, the first two entries are taken in list order,
                // which is slot order, as the SMS manager is picked later by slot.
                if (activeSubscriptionInfoList.size() > 1) {
                    carrierName1 = activeSubscriptionInfoList.get(0).getCarrierName().toString();
                    carrierName2 = activeSubscriptionInfoList.get(1).getCarrierName().toString();
                } else {
                    // With one subscription, its name goes to the field for its slot: slot 0
                    // leaves SIM 2 null, and any other slot moves the name to SIM 2 and nulls SIM
                    // 1. A null or empty list throws at get(0) and is caught below.
                    carrierName1 = activeSubscriptionInfoList.get(0).getCarrierName().toString();
                    if (activeSubscriptionInfoList.get(0).getSimSlotIndex() == 0) {//for sim1
                        carrierName2 = null;
                    } else {//for sim2
                        carrierName2 = carrierName1;
                        carrierName1 = null;
                    }
                }

                setCarrierSim1(carrierName1);
                setCarrierSim2(carrierName2);

            } else {
                // Example: if the operator name equals dialogLabel, chooseSim picks slot 0 with
                // the default number; any other name picks slot 0 with useAltNumber set.
                TelephonyManager tManager = (TelephonyManager) generalContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                setCarrierSim1(tManager.getNetworkOperatorName());
                setCarrierSim2(null);
            }
        } catch (Exception e) {
            // The exceptions reach here before either setter runs, so both fields stay null,
            // chooseSim sets -10, and startRecharge sends nothing.
            e.printStackTrace();
        }


    }

    private void setCarrierSim1(String carrierName1) {
        this.carrierSim1 = carrierName1;
    }

    private void setCarrierSim2(String carrierName2) {
        this.carrierSim2 = carrierName2;
    }

    /**
     * Sends message to dst from the slot in simIndex when subscriptions are readable, and reports
     * the outcome through the SMS_SENT broadcast and showResultDialog.
     */
    private void sendSmsMessage(String message, String dst) {
        // The toast is shared with other screens through MainActivity.currentToast; cancelling it
        // first stops toasts from queueing.
        if (MainActivity.currentToast != null) {
            MainActivity.currentToast.cancel();
        }

        MainActivity.currentToast = Toast.makeText(getBaseContext(), "Waiting for result...", Toast.LENGTH_SHORT);
        MainActivity.currentToast.show();


        SmsManager smsManager;

        // Without READ_PHONE_STATE the subscriptions can't be read, and loadSimCarriers took the
        // network operator as SIM 1, so the default SMS manager sends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // getSimIndex() is a SIM slot, so it must be 0 or 1 here; negative indexes are filtered
            // out in startRecharge.
            smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(getSimIndex()).getSubscriptionId());

        } else {
            smsManager = SmsManager.getDefault();
        }


        int numSMSs;
        // Splitting here is used only to count and log the parts.
        ArrayList<String> parts = smsManager.divideMessage(message);
        numSMSs = parts.size();

        Log.i("Message Count", "Message Count: " + numSMSs);
        ArrayList<PendingIntent> sentPIlist = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveredPIlist = new ArrayList<PendingIntent>();
        // The SMS_SENT action must match the IntentFilter registered below, or the receiver never
        // sees the result; SMS_DELIVERED has no receiver in this class.
        PendingIntent sPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        PendingIntent dPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);
        for (int i = 0; i < numSMSs; i++) {
            sentPIlist.add(sPI);
            deliveredPIlist.add(dPI);
        }


        //---when the SMS has been sent---
        // The receiver of an earlier send is dropped, so onDestroy's unregister leaves none behind.
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
        }
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only success and generic failure open the dialog; any other result code leaves
                // the screen unchanged.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        DTV_Result.this.showResultDialog(true);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        DTV_Result.this.showResultDialog(false);
                        break;
                }
            }
        };
        // Registered before sendTextMessage so the sent broadcast cannot arrive while no receiver
        // is in place.
        registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
        smsManager.sendTextMessage(dst, null, message, sPI, dPI);
    }

    private void setSimIndex(int simIndex) {
        this.simIndex = simIndex;

    }

    /**
     * Checks the PIN and the SEND_SMS permission, then sends targetNumber and the PIN as one SMS.
     * Example: account 12345 with the PIN field showing 1111 2222 gives the message 12345
     * 11112222. A simIndex of -1 opens the SIM picker instead, and -10 matches neither branch, so
     * nothing is sent.
     */
    private void startRecharge(String targetNumber) {

        if (!TextUtils.isEmpty(pinInput.getText().toString())) {

            if (hasSmsPermission()) {
                String message = targetNumber + " " + pinInput.getText().toString().replaceAll(" ", "");
                if (getSimIndex() >= 0) {
                    // useAltNumber is set by chooseSim when no SIM's carrier matches dialogLabel.
                    if (useAltNumber) {
                        sendSmsMessage(message, "0770679679");
                    } else {
                        sendSmsMessage(message, "679");
                    }
                } else if (getSimIndex() == -1) {
                    showSameSimDialog();
                }
            } else {
                // Without the permission, the notice dialog's button requests it with code 108,
                // and onRequestPermissionsResult calls this method again when it is granted.
                showNoticeDialog(titles[2], notices[2]);
            }

        } else {
            // With an empty PIN, only a toast is shown, replacing any shared toast still on
            // screen.
            if (MainActivity.currentToast != null) {
                MainActivity.currentToast.cancel();
            }
            MainActivity.currentToast = Toast.makeText(this, "PIN code is not found", Toast.LENGTH_SHORT);
            MainActivity.currentToast.show();
        }


    }

    private String getCarrierSim1() {
        return carrierSim1;
    }

    private String getCarrierSim2() {
        return carrierSim2;
    }

    private int getSimIndex() {
        return simIndex;
    }

    private boolean hasSmsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A carrier name matching dialogLabel, ignoring case, wins, with SIM 1 checked first.
     * Otherwise the alternate number is used: from a single known SIM, or, when two non-matching
     * SIMs give -1, from the one the user picks.
     */
    private void chooseSim() {
        if (getCarrierSim1() != null && dialogLabel.equalsIgnoreCase(getCarrierSim1())) {
            setSimIndex(0);//sim1
        } else if (getCarrierSim2() != null && dialogLabel.equalsIgnoreCase(getCarrierSim2())) {
            setSimIndex(1);//sim2
        } else {
            // Example: carriers A and null give slot 0 with the other destination; A and B give
            // -1, which is resolved later by the user's pick in showSameSimDialog.
            if (getCarrierSim1() == null && getCarrierSim2() == null) {
                // -10 matches neither check in startRecharge, so a click brings no SMS and no
                // dialog.
                setSimIndex(-10);//no sims available

            } else if (getCarrierSim1() != null && getCarrierSim2() == null) {//sim1 available
                useAltNumber = true;
                setSimIndex(0);//sim1
            } else if (getCarrierSim1() == null && getCarrierSim2() != null) {//sim2 available
                useAltNumber = true;
                setSimIndex(1);//sim2
            } else {
                useAltNumber = true;
                setSimIndex(-1);//issue dialog sim
            }
        }
    }

    /**
     * Builds and shows the result dialog: signal true gives the success text with the account
     * number, false gives the failure text. The isShowing check stops a second broadcast from
     * rebuilding a dialog already on screen.
     */
    private void showResultDialog(boolean signal) {

        if (!quickResultDialog.isShowing()) {
            quickResultDialog.setContentView(R.layout.activity_quick_result);
            Button tryAgain = quickResultDialog.findViewById(R.id.retry);
            Button exitButton = quickResultDialog.findViewById(R.id.exit);
            TextView msg = quickResultDialog.findViewById(R.id.quick_notice);
            ImageView logo = quickResultDialog.findViewById(R.id.quick_logo);
            Button rate = quickResultDialog.findViewById(R.id.rate);
            logo.setImageResource(R.drawable.logonnameless);
            if (signal) {
                //success dialog box
                msg.setText("YOU HAVE SUCCESSFULLY RECHARGED YOUR DIALOG TV ACCOUNT NO. " + accountNumber);
            } else {
                //failed dialog box
                msg.setText("SORRY,RECHARGE FAILED.PLEASE TRY AGAIN.");
            }

            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market scheme opens the store app; if no activity handles it, the
                    // ActivityNotFoundException branch opens the same listing as a web page.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags open the store as a separate task and keep it off the history
                    // stack.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        DTV_Result.this.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        DTV_Result.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                }
            });


            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickResultDialog.dismiss();
                    finish();

                }
            });
            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickResultDialog.dismiss();
                    // Returns to Rechargecard with buttoncode 3; CLEAR_TOP with SINGLE_TOP reuses
                    // an existing Rechargecard instance and removes the screens above it.
                    Intent intent = new Intent(DTV_Result.this, Rechargecard.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("buttoncode", 3);
                    DTV_Result.this.startActivity(intent);
                    finish();
                }
            });
            quickResultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Back presses don't close the dialog; only exit and try again dismiss it.
            quickResultDialog.setCancelable(false);
            quickResultDialog.show();
        }

    }

    /**
     * Shown when simIndex is -1, that is, two SIMs and neither matches dialogLabel. The radio
     * buttons write the slot into simIndex, and the recharge button retries startRecharge.
     */
    private void showSameSimDialog() {


        if (!sameSimDialog.isShowing()) {
            sameSimDialog.setContentView(R.layout.same_dualsim_dialog);
            Button ReRecharge = sameSimDialog.findViewById(R.id.qrecharge);
            TextView msg = sameSimDialog.findViewById(R.id.same_dualsim_notice);
            final RadioButton sim1 = sameSimDialog.findViewById(R.id.rbsim1);
            final RadioButton sim2 = sameSimDialog.findViewById(R.id.rbsim2);

            ImageView logo = sameSimDialog.findViewById(R.id.quick_logo1);
            logo.setImageResource(R.drawable.logonnameless);
            msg.setText("YOU DON'T HAVE DIALOG SIM");

            ReRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing first makes isShowing false, so if no slot was picked, simIndex
                    // is still -1 and startRecharge rebuilds and reopens this dialog.
                    sameSimDialog.dismiss();
                    startRecharge(accountNumber);
                }
            });

            // Each button unchecks the other, so simIndex holds only the last slot picked.
            sim1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sim2.setChecked(false);
                        // useAltNumber is still true from chooseSim, so the retried send goes to
                        // the other destination.
                        setSimIndex(0);

                    }
                }
            });

            sim2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sim1.setChecked(false);
                        setSimIndex(1);

                    }
                }
            });
            sameSimDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            sameSimDialog.setCancelable(false);
            sameSimDialog.show();
        }
    }

    /**
     * Shows why SEND_SMS is needed using the given title and text; continuing requests the
     * permission with code 108.
     */
    private void showNoticeDialog(String Headnotice, String prompt) {

        if (!noticeDialog.isShowing()) {
            noticeDialog.setContentView(R.layout.customdialogbox);
            LinearLayout btnContinue = noticeDialog.findViewById(R.id.cdbOK);
            TextView title = noticeDialog.findViewById(R.id.cdbTitlebox);
            TextView notice = noticeDialog.findViewById(R.id.cdbNoticebox);

            title.setText(Headnotice);
            notice.setText(prompt);

            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    noticeDialog.dismiss();
                    ActivityCompat.requestPermissions(DTV_Result.this, new String[]{Manifest.permission.SEND_SMS}, 108);
                }
            });

            noticeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            noticeDialog.setCancelable(false);
            noticeDialog.show();
        }
    }

    /**
     * Shown after the permission was denied, with settings filling a third text block. Allow asks
     * again with code 108, and exit closes the screen.
     */
    private void showAdvanceDialog(String Headnotice, String prompt, String settings) {

        if (!advanceDialog.isShowing()) {
            advanceDialog.setContentView(R.layout.customdialogboxadvance);
            LinearLayout btnContinue = advanceDialog.findViewById(R.id.cdbaAllow);
            LinearLayout btnexit = advanceDialog.findViewById(R.id.cdbaExit);
            TextView title = advanceDialog.findViewById(R.id.cdbatitlebox);
            TextView notice = advanceDialog.findViewById(R.id.cdbanoticebox);
            TextView advance = advanceDialog.findViewById(R.id.cdbanoticeboxadvance);

            title.setText(Headnotice);
            notice.setText(prompt);
            advance.setText(settings);

            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    advanceDialog.dismiss();
                    // Another denial comes back through onRequestPermissionsResult and reopens
                    // this dialog, so the loop ends only when the permission is granted or the
                    // user exits.
                    ActivityCompat.requestPermissions(DTV_Result.this, new String[]{Manifest.permission.SEND_SMS}, 108);
                }
            });

            btnexit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    advanceDialog.dismiss();
                    finish();
                }
            });


            advanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            advanceDialog.setCancelable(false);
            advanceDialog.show();
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters the latest send's receiver before super.onDestroy; the field is null when
        // nothing was sent.
        if (sentReceiver != null) {

            unregisterReceiver(sentReceiver);
        }

        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 108: {
                // An empty grantResults counts as a denial; request codes other than 108 are
                // ignored.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startRecharge(accountNumber);

                } else {
                    showAdvanceDialog(titles[2], notices[2], advanceNotices[2]);
                }
            }

        }

    }
}
