/*
 * Installs itself as the process-wide default uncaught exception handler and remembers the handler
 * it replaced. On each crash it writes the report file first, so the report exists before the
 * earlier handler or the kill ends the app.
 */
package com.project.gugu.music.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file in the crash folder, then hands it on to the previous
 * handler, or ends the process when killProcess is set.
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashManager";

    private final Context mContext;
    private final String mCrashDir;
    private final boolean mKillProcess;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashManager(Context context, String crashDir, boolean killProcess) {
        mContext = context.getApplicationContext();
        mCrashDir = crashDir;
        mKillProcess = killProcess;
    }

    public void registerForExceptionHandler() {
        // This must be read before the set call; read afterwards, it would return this object and
        // the handler would chain to itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        writeCrash(throwable);
        // With no earlier handler, the process is killed even when mKillProcess is false.
        if (!mKillProcess && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void writeCrash(Throwable throwable) {
        File dir = new File(mCrashDir);
        // If the folder is missing and cannot be made, no report is written, but the handler still
        // chains or kills.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Names have one-second resolution, and FileWriter overwrites, so a second crash within
        // the same second replaces the first report.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "crash_" + time + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("package: " + mContext.getPackageName());
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT);
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "writeCrash failed", e);
        }
    }
}
