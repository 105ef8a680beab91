/*
 * Applies a language code to the resources of the passed context and stores it as "My_lang" in
 * "essential_data"; applySavedLocale reads it back, defaulting to "en". The constructor's context
 * is used only to open those preferences.
 */
package com.alnonix.eZRecharger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleManager {

    Context context;          // calling activity context
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public LocaleManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("essential_data", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void applySavedLocale(Context context) {
        String language = prefs.getString("My_lang", "en");
        this.setLocale(language, context);
    }

    public void setLocale(String lang, Context context) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(myLocale);
        context.createConfigurationContext(config);
        // Updates the passed context's resources in place, so layouts inflated afterwards use the
        // new language.
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        editor.putString("My_lang", lang);
        // commit writes synchronously, so the choice is saved before setLocale returns.
        editor.commit();
    }
}
