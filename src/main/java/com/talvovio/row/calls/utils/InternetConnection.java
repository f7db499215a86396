/*
 * Reports whether the device has an active network that is currently connected.
 */
package com.talvovio.row.calls.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Check if internet connection is available
 */
public class InternetConnection {

    private Context mcontext;

    public InternetConnection(Context mcontext) {
        this.mcontext = mcontext;
    }

    public boolean isConnectingToInternet() {
        boolean isConnected = false;

        // Any exception while reading the connectivity state, such as a SecurityException without
        // the network-state permission, is printed and reported as not connected.
        try {
            ConnectivityManager connectivity = (ConnectivityManager)
                    mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // A null network means no default network exists.
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            } else {
                isConnected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isConnected = false;
        }
        return isConnected;
    }
}
