/*
 * Reports whether the device has a usable network, through one shared instance. getInstance stores
 * the caller's application context in a static field, so isConnected relies on getInstance having
 * run first.
 */
package com.alnonix.eZRecharger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {

    private static final NetworkChecker instance = new NetworkChecker();
    private static Context appContext;
    private ConnectivityManager connectivity;
    private boolean connected = false;


    public static NetworkChecker getInstance(Context ctx) {
        appContext = ctx.getApplicationContext();
        return instance;
    }

    public boolean isConnected() {
        try {
            connectivity = (ConnectivityManager) appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
            connected = (activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                    && activeNetworkInfo.isConnected());
            return connected;

        } catch (Exception e) {
            System.out
                    .println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        // After an exception, the result of the previous check is returned, or false if no check
        // has succeeded.
        return connected;
    }

}
