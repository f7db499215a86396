/*
 * Lazily created singleton that reports whether a Bluetooth headset is connected. initBluetooth
 * must run first to fetch the default adapter. Until it has run, or on a device without Bluetooth,
 * the check returns false.
 */
package com.talvovio.row.calls.tinkerLibs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

/**
 * Tells whether a Bluetooth headset is connected, for the audio route of calls.
 */
public class BluetoothManager {
    private static BluetoothManager instance;
    private BluetoothAdapter adapter;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public void initBluetooth() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothHeadsetAvailable() {
        try {
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }
}
