/*
 * Asks for a DTV account number typed twice and stores it in the 'essential_data' preferences
 * under 'defualt_dtv_acc_num', with 'set_dtv_acc_num' set to true. The 'buttoncode' extra picks
 * the flow: 4 prefills both fields with the stored number and only saves, while 3 saves and then
 * opens Rechargecard. No other code writes anything.
 */
package com.alnonix.eZRecharger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class get_dtv_acc extends android.support.v7.app.AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it changes is in effect before the layout
        // inflates.
        new LocaleManager(this).applySavedLocale(this);
        setContentView(R.layout.activity_get_dtv_acc);

        Button submitButton = findViewById(R.id.submit),
               cancelButton = findViewById(R.id.cancel1);
        TextView dtvimidtext = findViewById(R.id.notedtv);

        final EditText accountInput = findViewById(R.id.setdtvno),
                confirmInput = findViewById(R.id.confirm);
        final SharedPreferences.Editor editor = getSharedPreferences("essential_data", MODE_PRIVATE).edit();

        SharedPreferences prefs = getSharedPreferences("essential_data", MODE_PRIVATE);
        final int button_code = getIntent().getIntExtra("buttoncode",0);
        // An empty default means nothing has been saved yet, so edit mode then shows blank fields.
        String defualt_dtv = prefs.getString("defualt_dtv_acc_num","");



        if(button_code == 4){
            accountInput.setText(defualt_dtv);
            confirmInput.setText(defualt_dtv);
            dtvimidtext.setText(R.string.get_dtv_acc_change_dtv_acc_message);
            submitButton.setText(R.string.save);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both fields must be non-empty and equal before anything is saved. The comparison
                // is exact, so a trailing space counts as a mismatch.
                if (confirmInput.getText().toString().isEmpty() || accountInput.getText().toString().isEmpty()) {

                    Toast.makeText(get_dtv_acc.this, "Some fields are empty!", Toast.LENGTH_SHORT).show();

                } else {

                    if (confirmInput.getText().toString().equals(accountInput.getText().toString())) {

                        if(button_code == 3) {
                            editor.putBoolean("set_dtv_acc_num", true);
                            editor.putString("defualt_dtv_acc_num",confirmInput.getText().toString());
                            // apply writes to disk asynchronously, but the in-memory preferences
                            // already hold the new number when the next activity starts.
                            editor.apply();

                            Intent i = new Intent(get_dtv_acc.this, Rechargecard.class);
                            // CLEAR_TOP with SINGLE_TOP reuses a Rechargecard already on the back
                            // stack and removes the activities above it, instead of stacking a new
                            // one.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("buttoncode",3);
                            startActivity(i);
                            finish();
                        }
                        else if(button_code == 4){
                            editor.putBoolean("set_dtv_acc_num", true);
                            editor.putString("defualt_dtv_acc_num",confirmInput.getText().toString());
                            editor.apply();
                            finish();
                        }

                        Toast.makeText(get_dtv_acc.this, "Saved succesfully!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(get_dtv_acc.this, "Confirmation is missmatched", Toast.LENGTH_SHORT).show();

                    }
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
}
