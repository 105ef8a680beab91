/*
 * Reads and writes a first-launch flag in the 'essential_data' preferences file, reusing one
 * editor created in the constructor for every write.
 */
package com.alnonix.eZRecharger;

import android.content.Context;
import android.content.SharedPreferences;

public class EssentialPrefs {
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public EssentialPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("essential_data", PRIVATE_MODE);
        prefsEditor = prefs.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        prefsEditor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        prefsEditor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Returns true until setFirstTimeLaunch(false) has been committed, because a missing key
        // defaults to true.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }
}
