package com.project.gugu.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.project.gugu.music.R;

/**
 * Checks the "draw over other apps" permission that the floating player needs.
 */
public class PermissionsCheckerUtil {

    public interface OverlayPermissionCallback {
        void onChecked(boolean canDrawOverlays);
    }

    public static boolean checkFloatPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Returns true when the permission is held. Otherwise, from an activity, opens this app's
     * overlay settings for a result with requestCode, and returns false.
     */
    public static boolean checkFloatPermission(Context context, int requestCode) {
        if (checkFloatPermission(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return false;
    }

    public static void canDrawOverlays(Context context, OverlayPermissionCallback callback) {
        callback.onChecked(checkFloatPermission(context));
    }

    public static void showPopupEnablementToast(Context context) {
        Toast.makeText(context, R.string.msg_popup_permission, Toast.LENGTH_LONG).show();
    }
}
