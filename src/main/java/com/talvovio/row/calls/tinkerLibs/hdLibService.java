/*
 * Android service whose lifetime bounds the SIP manager: onCreate creates the manager and its
 * core, and onDestroy clears the ready state and then destroys them. It is started, not bound, and
 * START_STICKY asks the system to recreate it after it is killed.
 */
package com.talvovio.row.calls.tinkerLibs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SIP service: its start creates the manager and its core, its stop destroys them.
 */
public class hdLibService extends Service {
    static final String VERSION = "1.0";
    private static hdLibService instance;

    public static boolean isReady() {
        return instance != null && hdLibManager.isInstanciated();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hdLibManager.createAndStart(this);
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        hdLibManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
