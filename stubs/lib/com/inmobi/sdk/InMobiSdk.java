// Stand-in for the InMobi SDK entry point: init completes on the main looper without contacting anything.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class InMobiSdk {

    public enum LogLevel {DEBUG}

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        Log.i("InMobiSdk", "init " + accountId + " " + consent);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationComplete(null);
        });
    }

    public static void setLogLevel(LogLevel logLevel) {
    }
}
