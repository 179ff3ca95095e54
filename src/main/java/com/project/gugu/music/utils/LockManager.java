/*
 * Holds one partial wake lock and, when the Wi-Fi service exists, one high-performance Wi-Fi lock,
 * both created without reference counting in the constructor. The acquire and release calls then
 * switch both locks together and can be repeated.
 */
package com.project.gugu.music.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Keeps the CPU and Wi-Fi awake while the player plays.
 */
public class LockManager {
    private static final String TAG = "gugu:player";

    private final PowerManager.WakeLock mWakeLock;
    private final WifiManager.WifiLock mWifiLock;

    public LockManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Without reference counting, one release undoes any number of acquires; the isHeld checks
        // skip calls that would change nothing.
        mWakeLock.setReferenceCounted(false);
        mWifiLock = wifiManager != null ? wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG) : null;
        if (mWifiLock != null) mWifiLock.setReferenceCounted(false);
    }

    public void acquireWifiAndCpu() {
        if (!mWakeLock.isHeld()) mWakeLock.acquire();
        if (mWifiLock != null && !mWifiLock.isHeld()) mWifiLock.acquire();
    }

    public void releaseWifiAndCpu() {
        if (mWakeLock.isHeld()) mWakeLock.release();
        if (mWifiLock != null && mWifiLock.isHeld()) mWifiLock.release();
    }
}
