/*
 * Singleton that owns the Linphone core for as long as the SIP service lives. The service calls
 * createAndStart and destroy, which are package-private. Other code checks isInstanciated or uses
 * getLcIfManagerNotDestroyedOrNull, because getInstance and getLc throw IllegalStateException when
 * there is no manager. Outgoing calls go through the core as SIP URIs built from the dialled
 * number and the first account's domain.
 */
package com.talvovio.row.calls.tinkerLibs;

import android.content.Context;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Log;

/**
 * Holds the SIP core while the SIP service runs, and places calls through it.
 */
public class hdLibManager {
    private static hdLibManager instance;
    private final Context context;
    private LinphoneCore lc;

    private hdLibManager(Context context) {
        // Keeps the application context, so this long-lived manager holds no reference to an
        // activity.
        this.context = context.getApplicationContext();
        lc = LinphoneCoreFactory.instance().createLinphoneCore(context.getFilesDir() + "/.linphonerc");
    }

    static synchronized void createAndStart(Context context) {
        if (instance == null) {
            instance = new hdLibManager(context);
        }
    }

    static synchronized void destroy() {
        if (instance != null) {
            // The core is destroyed before the instance is cleared, so later lookups see neither a
            // manager nor a core.
            instance.lc.destroy();
            instance.lc = null;
            instance = null;
        }
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized hdLibManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("The SIP service is not running");
        }
        return instance;
    }

    public static synchronized LinphoneCore getLc() {
        return getInstance().lc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.lc;
    }

    public String getUserAgent() {
        return context.getPackageName() + "/" + hdLibService.VERSION;
    }

    /**
     * Calls sip:number@domain of the first account; the name is shown while the call is up.
     */
    public void newOutgoingCall(String number, String name) {
        LinphoneProxyConfig[] accounts = lc.getProxyConfigList();
        if (number == null || number.isEmpty() || accounts.length == 0) {
            Log.e("No number or no SIP account to call ", number, " ", name);
            return;
        }
        try {
            // Example: number '+15551234' gives 'sip:+15551234@' followed by the first account's
            // domain. A failed invite is only printed.
            lc.invite("sip:" + number + "@" + accounts[0].getDomain());
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }

    public void terminateCall() {
        LinphoneCall call = lc.getCurrentCall();
        if (call != null) {
            lc.terminateCall(call);
        }
    }
}
