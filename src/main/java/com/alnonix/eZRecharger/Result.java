/*
 * Shows a recharge or internet PIN passed in by the previous screen, lets the user pick the
 * carrier, and then either dials that carrier's recharge code on the matching SIM or shares the
 * code as text. onCreate reads the intent extras pin, network, buttoncode and pos, fills the
 * spinner and wires the buttons, and the spinner listener keeps network and networkCode in step. A
 * recharge tap runs startRecharge, which loads the SIM carrier names and maps network to a slot
 * index in determineSimSlot. It then places a CALL intent, shows a toast, or opens the
 * same-carrier dialog, whose choice feeds back into startRecharge. The share button either shows
 * the interstitial ad or calls sharePinCode directly.
 */
package com.alnonix.eZRecharger;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Holds the chosen carrier as two linked values: network is the name compared with SIM carrier
 * names, and networkCode picks the dial prefix.
 */
public class Result extends android.support.v7.app.AppCompatActivity{

    private Button rechargeButton;
    private EditText pinInput;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * 1 to 5, one for each entry of carrierNames in order. Any other value matches no prefix
     * branch and leaves the dial code empty.
     */
    private int networkCode=0;
    /**
     * The "pos" extra: 0 to 4 preselect that carrier, 5 offers the two-entry list, and 6 is manual
     * entry with the fields cleared.
     */
    private int position=0;
    /**
     * Set by loadCarrierNames. A null marks a slot with no known carrier, and determineSimSlot and
     * the phone-account lookup both read it that way.
     */
    private String network,simOneCarrier,simTwoCarrier;
    /**
     * 0 or 1 is a SIM slot. The negative codes are those written by determineSimSlot.
     */
    private int slotIndex;
    /**
     * Set by the same-carrier dialog so that the next startRecharge keeps the picked slot instead
     * of detecting it again.
     */
    private boolean simSlotChosen=false;
    /**
     * Each dialog is created once and reused. The show methods check isShowing, so a second
     * request never stacks a copy.
     */
    private Dialog quickResultDialog,sameDualSimDialog;
    /**
     * Refers to the most recently created Result. The quick-result dialog finishes the screen and
     * reads strings through it.
     */
    private static Activity activity;
    /**
     * Every key is put on the call intent with the same value, 0 or 1.
     */
    private final String[]slotExtraKeys={"extra_asus_dial_use_dualsim","com.android.phone.extra.slot","slot","simslot"
            ,"sim_slot","subscription","Subscription","phone","com.android.phone.DialingMode","simSlot","slot_id"
            ,"simId","simnum","phone_type","slotId","slotIdx"};
    /**
     * Full spinner list. Its index plus one is networkCode, as the pos+1 in onCreate and the
     * switch in onItemSelected both show.
     */
    private final String[]carrierNames={"Dialog","Mobitel","Hutch","Airtel","Etisalat"};
    /**
     * Two-entry list used for position 5. Index 1 here maps to networkCode 3, not 2, which is why
     * case 1 of the listener checks getPosition().
     */
    private final String[]limitedCarrierNames={"Dialog","Hutch"};


    /**
     * Stays empty unless buttoncode is 1 or 2. It is placed between the network name and the
     * detected-card text of the notice.
     */
    private String noticeSuffix="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager localeManager=new LocaleManager(this);
        localeManager.applySavedLocale(this);
        setContentView(R.layout.activity_result);

        quickResultDialog=new Dialog(this);
        sameDualSimDialog=new Dialog(this);
        activity=this;


        // The ad is requested when the screen opens, so it may already be loaded when share is
        // tapped.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void a() {
                sharePinCode();

                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

            }
        });



        rechargeButton=findViewById(R.id.recharge);
        final Button share=findViewById(R.id.share);
        pinInput=findViewById(R.id.editPinNumber);
        final TextView notice=findViewById(R.id.notice);
        final TextView note=findViewById(R.id.note);
        TextView textView5=findViewById(R.id.textView5);


        // pos sets both the list shown and the starting networkCode, so pos 2 gives networkCode 3.
        // For pos 5 or 6 the code is 6 or 7, which no prefix matches until a spinner pick replaces
        // it.
        String pin_number=getIntent().getStringExtra("pin");
        network=getIntent().getStringExtra("network");
        int buttoncode=getIntent().getIntExtra("buttoncode",0);
        setPosition(getIntent().getIntExtra("pos",0));
        setNetworkCode(getIntent().getIntExtra("pos",0)+1);



        if(buttoncode==1)
            noticeSuffix=getString(R.string.recharge_result);
        else if(buttoncode==2)
            noticeSuffix=getString(R.string.internet_result);




        pinInput.setText(pin_number);
        final Spinner simName=findViewById(R.id.simName);



        // pos 0 to 4: the full list opens on that entry, and the notice names the carrier that was
        // passed in.
        if(getPosition()<5){


            // Odd rows get a white background and even rows a grey one, with the same text colour,
            // so the dropdown is striped. The same adapter is repeated for the other two branches.
            ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.spinner_layout,carrierNames){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent){
                    View view=super.getDropDownView(position,convertView,parent);
                    TextView tv = (TextView) view;
                    if(position % 2 == 1) {
                        tv.setTextColor(Color.parseColor("#FF657A86"));
                        tv.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else  {
                        tv.setTextColor(Color.parseColor("#FF657A86"));
                        tv.setBackgroundColor(Color.parseColor("#EDEDED"));

                    }
                    return view;
                }
            };
            adapter.setDropDownViewResource(R.layout.spinner_layout);
            simName.setAdapter(adapter);
            simName.setSelection(getIntent().getIntExtra("pos",5));
            simName.setSelected(true);
            note.setText(R.string.note_default);
            notice.setText(network+noticeSuffix+getString(R.string.notice_card_detected));

        }else if(getPosition()==5){

            ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.spinner_layout,limitedCarrierNames){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent){
                    View view=super.getDropDownView(position,convertView,parent);
                    TextView tv = (TextView) view;
                    if(position % 2 == 1) {
                        tv.setTextColor(Color.parseColor("#FF657A86"));
                        tv.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else  {
                        tv.setTextColor(Color.parseColor("#FF657A86"));
                        tv.setBackgroundColor(Color.parseColor("#EDEDED"));

                    }
                    return view;
                }
            };
            adapter.setDropDownViewResource(R.layout.spinner_layout);
            simName.setAdapter(adapter);
            // A single 500 ms period in which onTick does nothing. onFinish opens the dropdown
            // once, after the delay.
            new CountDownTimer(500,500) {
                @Override
                public void onTick(long l) { }

                @Override
                public void onFinish() {
                    simName.performClick();
                }
            }.start();
            notice.setText(network.toUpperCase()+noticeSuffix+getString(R.string.notice_card_detected));
            note.setText(R.string.note_unknown);


        }else if(getPosition()==6){

            ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.spinner_layout,carrierNames){
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent){
                    View view=super.getDropDownView(position,convertView,parent);
                    TextView tv = (TextView) view;
                    if(position % 2 == 1) {
                        tv.setTextColor(Color.parseColor("#FF657A86"));
                        tv.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else  {
                        tv.setTextColor(Color.parseColor("#FF657A86"));
                        tv.setBackgroundColor(Color.parseColor("#EDEDED"));

                    }
                    return view;
                }
            };
            adapter.setDropDownViewResource(R.layout.spinner_layout);
            simName.setAdapter(adapter);
            new CountDownTimer(500,500) {
                @Override
                public void onTick(long l) { }

                @Override
                public void onFinish() {
                    simName.performClick();
                }
            }.start();
            note.setText("");
            textView5.setText("");
            notice.setText(R.string.manuall_notice);
            pinInput.setText("");

        }


        simName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A network with no SIM disabled the button; another pick may have one.
                rechargeButton.setEnabled(true);
                // The position is an index into whichever list is set, so the same index can mean
                // different carriers in the two lists.
                switch(position){
                    case 0:setNetworkCode(1);
                        network="Dialog";
                        break;
                    // In the two-entry list index 1 is the second limited name and takes
                    // networkCode 3. In the full list it takes networkCode 2.
                    case 1:
                        if(getPosition()==5){
                            network="Hutch";
                            setNetworkCode(3);
                        }else{
                            network="Mobitel";
                            setNetworkCode(2);
                        }
                        break;
                    case 2:
                        network="Hutch";
                        setNetworkCode(3);
                        break;
                    case 3:
                        network="Airtel";
                        setNetworkCode(4);
                        break;
                    case 4:
                        network="Etisalat";
                        setNetworkCode(5);
                        break;
                    default:break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap less than 1000 ms after the last accepted one is dropped, so a double tap
                // cannot start two calls. For example, taps at 5000 and 5600 ms run startRecharge
                // only once.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                startRecharge(rechargeButton);

            }
        });
        pinInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the text contains a space, the spaces are taken out of it, and the cursor
                // moves to the end.
                if(pinInput.getText().toString().contains(" ")){
                    pinInput.setText(pinInput.getText().toString().replaceAll(" ",""));
                    pinInput.setSelection(pinInput.getText().length());
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When interstitialAd.a() is true, show() is called and the share happens in the
                // listener set in onCreate. Otherwise it shares at once.
                if(interstitialAd.a()) interstitialAd.show();
                else sharePinCode();

            }
        });

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On API 22 or higher with READ_PHONE_STATE granted, it reads carrier names from the active
     * subscriptions. Otherwise it uses the network operator name as SIM one and sets no SIM two.
     * Any exception is printed, and the fields keep the values they had.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void loadCarrierNames(Context context) {
        try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    List<SubscriptionInfo> subscriptionInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoList();

                    String simOne;
                    String simTwo;
                    // With two or more subscriptions, the first two in list order become SIM one
                    // and SIM two.
                    if (subscriptionInfo.size() > 1) {
                        simOne = subscriptionInfo.get(0).getCarrierName().toString();
                        simTwo = subscriptionInfo.get(1).getCarrierName().toString();
                    } else {
                        simOne = subscriptionInfo.get(0).getCarrierName().toString();
                        if (subscriptionInfo.get(0).getSimSlotIndex() == 0) {
                            simTwo = null;
                        } else {
                            // the only SIM sits in the second slot
                            simTwo = simOne;
                            simOne = null;
                        }
                    }
                    setSimOneCarrier(simOne);
                    setSimTwoCarrier(simTwo);
                } else {
                    setSimOneCarrier(((TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
                    setSimTwoCarrier(null);
                }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setSimOneCarrier(String name){
        simOneCarrier=name;
    }
    private void setSimTwoCarrier(String name){
        simTwoCarrier=name;
    }
    private void setSlotIndex(int index){
        slotIndex=index;
    }

    private String getSimOneCarrier(){
        return simOneCarrier;
    }
    private String getSimTwoCarrier(){
        return simTwoCarrier;
    }
    private int getSlotIndex(){
        return slotIndex;
    }

    /**
     * Builds the same dial string as startRecharge but without encoding, and offers it with the
     * app's store link through the system share chooser. For example, networkCode 2 and PIN "1234
     * 5678" give *102*12345678#. An empty PIN shows a toast instead.
     */
    private void sharePinCode(){


        String pin_number=pinInput.getText().toString().replaceAll(" ","");
        String app_url= "http://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
        String recharge_code="";


        if(!TextUtils.isEmpty(pin_number)){
            if(getNetworkCode()==1){
                recharge_code ="#123#"+pin_number+"#";
            }else if(getNetworkCode()==2){
                recharge_code="*102*"+pin_number+"#";
            }else if(getNetworkCode()==3){
                recharge_code="*355*"+pin_number+"#";
            }else if(getNetworkCode()==4){
                recharge_code="*567#"+pin_number+"#";
            }else if(getNetworkCode()==5){
                recharge_code="#133*"+pin_number+"#";
            }

            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,"Hey, this is your pin code : "+recharge_code+"This code is sent by using the eZ Recharger app.\nGet the app in playstore\n\n"+app_url);
            startActivity(Intent.createChooser(intent,"Share via"));
        }else{
            // MainActivity.currentToast is one shared toast. Cancelling it first keeps messages
            // from queueing behind each other.
            if(MainActivity.currentToast!=null) MainActivity.currentToast.cancel();
            MainActivity.currentToast= Toast.makeText(this,"PIN number is not found",Toast.LENGTH_SHORT);
            MainActivity.currentToast.show();
        }


    }

    /**
     * Time of the last accepted recharge tap on the elapsedRealtime clock, which wall-clock
     * changes do not affect.
     */
    private long lastClickTime = 0;

    @TargetApi(Build.VERSION_CODES.M)
    private void startRecharge(Button rechargeButton){

        // a slot picked in the same-carrier dialog is used as it is
        if(!simSlotChosen){
            loadCarrierNames(this);
            determineSimSlot();
        }
        // Cleared right away, so only the one call made after a dialog pick skips detection.
        simSlotChosen=false;



        String pin_number=pinInput.getText().toString().replaceAll(" ","");
        String recharge_code="";

        if(!TextUtils.isEmpty(pin_number)){

            // Only slot 0 or 1 reaches the dial code. Negative codes go to the branches below, and
            // -10 takes none of them, so no message appears.
            if(getSlotIndex()>=0){

                try{
                    // The prefix and the trailing # pass through Uri.encode so that # is not read
                    // as the start of a URI fragment. networkCode 2 with PIN 12345678 gives
                    // tel:*102*12345678%23.
                    if(getNetworkCode()==1){
                        recharge_code ="tel:"+ Uri.encode("#123#")+pin_number+Uri.encode("#");
                    }else if(getNetworkCode()==2){
                        recharge_code ="tel:"+Uri.encode("*102*")+pin_number+Uri.encode("#");
                    }else if(getNetworkCode()==3){
                        recharge_code ="tel:"+Uri.encode("*355*")+pin_number+Uri.encode("#");
                    }else if(getNetworkCode()==4){
                        recharge_code ="tel:"+Uri.encode("*567#")+pin_number+Uri.encode("#");
                    }else if(getNetworkCode()==5){
                        recharge_code ="tel:"+ Uri.encode("#133*")+pin_number+Uri.encode("#");
                    }


                    TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);

                    // The call is placed only when READ_PHONE_STATE is granted. Without it,
                    // neither the call nor the quick-result dialog follows.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse(recharge_code));
                        intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                        intent.putExtra("com.android.phone.force.slot", true);
                        intent.putExtra("Cdma_Supp", true);


                        // extras read by different dialers to pick the SIM slot
                        for (String extra : slotExtraKeys)
                            intent.putExtra(extra, getSlotIndex());

                        // Only active SIMs have accounts, so a lone SIM in slot 2 has the first one.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                            intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", telecomManager.getCallCapablePhoneAccounts().get(getSimOneCarrier()==null?0:getSlotIndex()));

                        startActivity(intent);


                        // The quick-result dialog is posted 2000 ms after the call intent is sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showQuickResult();

                            }
                        }, 2000);


                    }


                }catch (Exception exception){

                    new AlertDialog.Builder(this)
                            .setMessage(Html.fromHtml("<font color='#000000'>Sorry your device does not support automatic recharges.Please send your device details at about option.</font>"))
                            .setCancelable(false)
                            .setPositiveButton(Html.fromHtml("<font color='#8e8adf'>OK</font>"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create()
                            .show();
                }

            }else if(getSlotIndex()==-1){

                if(MainActivity.currentToast!=null) MainActivity.currentToast.cancel();
                MainActivity.currentToast= Toast.makeText(this,"You don't have a "+network+" SIM",Toast.LENGTH_LONG);
                MainActivity.currentToast.show();
                rechargeButton.setEnabled(false);

            }else if(getSlotIndex()==-5){
                showSameDualSimDialog();
            }


        }else{
            if(MainActivity.currentToast!=null) MainActivity.currentToast.cancel();
            MainActivity.currentToast= Toast.makeText(this,"PIN code is not found",Toast.LENGTH_SHORT);
            MainActivity.currentToast.show();
        }


    }


    // -5: both SIMs on the chosen network, -10: no carrier known, -1: no SIM of the chosen network
    private void determineSimSlot(){

        // The checks run in order, with the two-matching-SIMs case first, so two identical
        // carriers give -5 rather than slot 0. Names compare without regard to case: SIM one "abc"
        // and SIM two "XYZ" with network "xyz" give 1.
        if(getSimOneCarrier()!=null && getSimTwoCarrier()!=null && getSimOneCarrier().equalsIgnoreCase(getSimTwoCarrier()) && network.equalsIgnoreCase(getSimOneCarrier()))
            setSlotIndex(-5);

        else if(getSimOneCarrier()!=null && network.equalsIgnoreCase(getSimOneCarrier()))
            setSlotIndex(0);

        else if(getSimTwoCarrier()!=null && network.equalsIgnoreCase(getSimTwoCarrier()))
            setSlotIndex(1);

        else if(getSimOneCarrier()==null && getSimTwoCarrier()==null)  setSlotIndex(-10);
        else setSlotIndex(-1);

    }



    public void setNetworkCode(int networkCode){
        this.networkCode=networkCode;
    }
    public void setPosition(int position){
        this.position=position;
    }
    public int getNetworkCode(){
        return this.networkCode;
    }
    public int getPosition(){
        return this.position;
    }


    /**
     * Sets up the after-call dialog again each time it is shown. It cannot be cancelled, so only
     * exit or retry close it, while rate leaves it open.
     */
    private void showQuickResult(){

        if(!quickResultDialog.isShowing()){

            quickResultDialog.setContentView(R.layout.activity_quick_result);
            Button retry=quickResultDialog.findViewById(R.id.retry);
            Button exit=quickResultDialog.findViewById(R.id.exit);
            TextView notice=quickResultDialog.findViewById(R.id.quick_notice);
            ImageView logo=quickResultDialog.findViewById(R.id.quick_logo);
            Button rate=quickResultDialog.findViewById(R.id.rate);
            logo.setImageResource(R.drawable.logonnameless);

                String networkName=network.toUpperCase();
                notice.setText(activity.getString(R.string.quick_notice_part1)+networkName+activity.getString(R.string.quick_notice_part2));


            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tries the market: URI first, and falls back to the web page when no app
                    // handles that URI.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));

                    }
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quickResultDialog.dismiss();
                    activity.finish();
                }
            });

            // Returns to Rechargecard with buttoncode 1, clearing the activities above it, and
            // closes this screen.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quickResultDialog.dismiss();

                    Intent intent=new Intent(Result.this,Rechargecard.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); //clearing activity stack
                    intent.putExtra("buttoncode",1);
                    startActivity(intent);

                    activity.finish();
                }
            });

            quickResultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            quickResultDialog.setCancelable(false);
            quickResultDialog.show();

        }

    }


    /**
     * Asks which of two SIMs on the same carrier to use. getSimOneCarrier is non-null here,
     * because a -5 slot requires both names.
     */
    private void showSameDualSimDialog(){

        if(!sameDualSimDialog.isShowing()){


            sameDualSimDialog.setContentView(R.layout.same_dualsim_dialog);

            Button quickRecharge = sameDualSimDialog.findViewById(R.id.qrecharge);
            TextView resultTxt=sameDualSimDialog.findViewById(R.id.same_dualsim_notice);
            final RadioButton sim1=sameDualSimDialog.findViewById(R.id.rbsim1);
            final RadioButton sim2=sameDualSimDialog.findViewById(R.id.rbsim2);

            ImageView logo1=sameDualSimDialog.findViewById(R.id.quick_logo1);
            logo1.setImageResource(R.drawable.logonnameless);


                final String networkName=getSimOneCarrier().toUpperCase();
                resultTxt.setText(getString(R.string.same_dualsim_notice)+networkName+getString(R.string.same_dualsim_notice_last_part));




                quickRecharge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sameDualSimDialog.dismiss();
                        // If no radio button was checked, slotIndex is still -5 and the flag stays
                        // false. startRecharge then detects the slot again, gets -5 again and
                        // reopens this dialog.
                        simSlotChosen=getSlotIndex()>=0;
                        startRecharge(rechargeButton);
                    }
                });



            // Checking either button unchecks the other and sets its slot, so the last one checked
            // decides the slot.
            sim1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        sim2.setChecked(false);
                        setSlotIndex(0);
                    }
                }
            });
            sim2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        sim1.setChecked(false);
                        setSlotIndex(1);
                    }
                }
            });



            sameDualSimDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sameDualSimDialog.setCancelable(false);
            sameDualSimDialog.show();

        }

    }





}
