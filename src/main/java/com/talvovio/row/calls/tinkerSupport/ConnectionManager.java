package com.talvovio.row.calls.tinkerSupport;

import android.content.Context;

import com.talvovio.row.calls.Service.NetworkChangeReceiver;

/**
 * Notes the kind of the active network ("Wi_Fi" or "3G") in HDSupport.networkConnection, which the
 * service-code request sends.
 */
public class ConnectionManager {
    private final Context context;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    public void ConnectionManagerMethod() {
        HDSupport.networkConnection = NetworkChangeReceiver.getInternetNetwork(context);
    }
}
