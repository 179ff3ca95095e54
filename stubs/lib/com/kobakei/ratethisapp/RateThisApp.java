// Stands in for RateThisApp (com.kobakei.ratethisapp): counts launches and days since install, then asks for a rating.
package com.kobakei.ratethisapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    private static Config sConfig = new Config(7, 10);

    public static void init(Config config) {
        sConfig = config;
    }

    /**
     * Call once per launch: the first call records the install day, each call counts a launch.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installDate);
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= sConfig.mCriteriaLaunchTimes
                && days >= sConfig.mCriteriaInstallDays;
    }

    public static boolean showRateDialogIfNeeded(Context context, int themeId) {
        if (!shouldShowRateDialog(context)) {
            return false;
        }
        final Context appContext = context.getApplicationContext();
        new AlertDialog.Builder(context, themeId)
                .setTitle(sConfig.mTitleId)
                .setMessage(sConfig.mMessageId)
                .setPositiveButton(sConfig.mYesButtonId, (dialog, which) -> {
                    String url = TextUtils.isEmpty(sConfig.mUrl)
                            ? "market://details?id=" + appContext.getPackageName() : sConfig.mUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        appContext.startActivity(intent);
                    } catch (RuntimeException ignored) {
                        // no app can open the store link
                    }
                    setOptOut(appContext);
                })
                .setNegativeButton(sConfig.mNoButtonId, (dialog, which) -> setOptOut(appContext))
                .setNeutralButton(sConfig.mCancelButtonId, (dialog, which) -> {
                    // later: count days and launches again from now
                    prefs(appContext).edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                            .putInt(KEY_LAUNCH_TIMES, 0).apply();
                })
                .show();
        return true;
    }

    private static void setOptOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Config {
        private final int mCriteriaInstallDays;
        private final int mCriteriaLaunchTimes;
        /**
         * These defaults are Android system strings, whereas RateThisApp ships its own title,
         * message and button texts.
         */
        private int mTitleId = android.R.string.dialog_alert_title;
        private int mMessageId = android.R.string.ok;
        private int mYesButtonId = android.R.string.ok;
        private int mNoButtonId = android.R.string.no;
        private int mCancelButtonId = android.R.string.cancel;
        private String mUrl;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            mCriteriaInstallDays = criteriaInstallDays;
            mCriteriaLaunchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            mTitleId = stringId;
        }

        public void setMessage(int stringId) {
            mMessageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            mYesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            mNoButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            mCancelButtonId = stringId;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }
}
