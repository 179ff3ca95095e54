/*
 * Reads the SIM state through the telephony system service and falls back to an unknown state on
 * devices that lack that service.
 */
package com.project.gugu.music.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyHelper {

    /**
     * One of TelephonyManager.SIM_STATE_*; SIM_STATE_UNKNOWN when there is no telephony service.
     */
    public static int getSimState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        return manager.getSimState();
    }
}
