/*
 * Shows the privacy policy layout; its back row finishes the activity and returns to whichever
 * screen opened it.
 */
package com.alnonix.eZRecharger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class Privacy_Policy extends AppCompatActivity {


    private LinearLayout backPp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy__policy);

        backPp = findViewById(R.id.back_privacy_policy);
        // Calls finish() instead of starting a screen, so the previous screen resumes as it was.
        backPp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
