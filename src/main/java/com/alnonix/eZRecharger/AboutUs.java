/*
 * Shows an about screen whose rows each open an outside destination through an implicit intent: a
 * video channel and a social page in whatever app handles the link, a mail composer prefilled for
 * feedback, and this app's own store listing, while a back row closes the screen. All wiring
 * happens once in onCreate, after the layout is set, because the row views are looked up from it.
 */
package com.alnonix.eZRecharger;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class AboutUs extends AppCompatActivity{
	/** Called when the activity is first created. */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        LinearLayout youtube = findViewById(R.id.youtube);
        LinearLayout mail = findViewById(R.id.mail);
        LinearLayout back_about = findViewById(R.id.back_about);
        LinearLayout play_store = findViewById(R.id.playstore);
		LinearLayout fb = findViewById(R.id.facebook);		
		
		youtube.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://video.example/channel/example-channel?view_as=subscriber");
				Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(youtubeIntent);
			}
		});

		 mail.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 String[] addresses = {"feedback@mail.example"};
				 // ACTION_SENDTO with a mailto URI limits handlers to mail apps; the subject is
				 // carried as a query parameter, and EXTRA_EMAIL repeats the recipient for apps
				 // that read that extra instead of the URI.
				 Uri uri = Uri.parse("mailto:feedback@mail.example")
						 .buildUpon()
						 .appendQueryParameter("subject", "Feedback")
						 .build();
				 Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				 intent.putExtra(Intent.EXTRA_EMAIL, addresses);
				 // The chooser asks the user to pick a mail app each time rather than going
				 // straight to a saved default.
				 startActivity(Intent.createChooser(intent, "Send feedback"));
			 }
		 });

		back_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		play_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// NO_HISTORY keeps the store screen out of the back stack, and MULTIPLE_TASK with
				// NEW_DOCUMENT opens it as a task separate from this app.
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// When no installed app handles the market scheme, the same listing, keyed by
					// this app's package name, opens as a web page instead.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
			}
		});

		fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://social.example/example-page/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

    }
}
