/*
 * Shows short toasts from a text or a string resource; the text-only variant uses the application
 * context, so the caller needs no context.
 */
package com.project.gugu.music.utils;

import android.content.Context;
import android.widget.Toast;

import com.project.gugu.music.app.MyApplication;

public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String message) {
        show(MyApplication.getAppContext(), message);
    }
}
