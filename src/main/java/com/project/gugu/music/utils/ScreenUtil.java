/*
 * Static screen helpers. Size and status bar height are read from the context's resources, and a
 * popup position is computed next to an anchor view. System-wide brightness and brightness mode
 * are read and written through Settings.System with the application ContentResolver. Window
 * brightness is set and read on a single Activity. Readers return -1 when a setting is missing,
 * and both system setters notify observers of the setting's URI after writing.
 */
package com.project.gugu.music.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.project.gugu.music.app.MyApplication;

public class ScreenUtil {
    /**
     * 基准宽高
     */
    private static final float BASE_SCREEN_WIDTH = 1080;
    private static final float BASE_SCREEN_HEIGHT = 1920;

    /**
     * Ratios are pixel counts over the 1080 base width or the 1920 base height; for example,
     * 813/1080f is about 0.753. ROTATION_INIT_NEEDLE is a plain value, not a ratio.
     */
    public static final float SCALE_MUSIC_PIC_SIZE = 543 / 1080f;
    public static final float SCALE_DISC_SIZE = 813 / 1080f;
    public static final float SCALE_DISC_MARGIN_TOP = 190 / 1920f;
    public static final float ROTATION_INIT_NEEDLE = -30.0f;
    public static final float SCALE_NEEDLE_HEIGHT = 413 / 1920f;
    public static final float SCALE_NEEDLE_WIDTH = 276 / 1080f;
    public static final float SCALE_NEEDLE_PIVOT_X = 43 / 1080f;
    public static final float SCALE_NEEDLE_PIVOT_Y = 43 / 1080f;
    public static final float SCALE_NEEDLE_MARGIN_LEFT = 500 / 1080f;
    public static final float SCALE_NEEDLE_MARGIN_TOP = 43 / 1920f;


    /**
     * Looks up the platform's status_bar_height dimen by name in the android package. The result
     * stays 0 when the identifier is not found or when any exception is thrown.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Pixel size comes from the display metrics of the given context's resources.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns {x, y} in screen coordinates. The popup is placed below the anchor when it fits and
     * above it otherwise.
     */
    public static int[] calculatePopWindowPos(Context context, View anchorView, int popLayoutRes) {
        // Inflated with no parent only so it can be measured; UNSPECIFIED lets the layout report
        // its natural size.
        View contentView = LayoutInflater.from(context).inflate(popLayoutRes, null);
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = ScreenUtil.getScreenHeight(anchorView.getContext());
        final int screenWidth = ScreenUtil.getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            // Both branches align the popup flush with the screen's right edge; for example, with
            // screen width 1080 and popup width 400, x = 680.
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight + 50;
        } else {
            windowPos[0] = screenWidth - windowWidth;
            // The 50 px shift makes the popup overlap the anchor's bottom edge; in the upward
            // branch it overlaps the anchor's top edge by the same amount.
            windowPos[1] = anchorLoc[1] + anchorHeight - 50;
        }
        return windowPos;
    }

    /**
     * Returns -1 when SCREEN_BRIGHTNESS_MODE is not found.
     */
    public static int getScreenMode() {
        //获取当前屏幕模式
        int screenMode = -1;
        try {
            screenMode = Settings.System.getInt(MyApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenMode;
    }

    /**
     * Returns -1 when SCREEN_BRIGHTNESS is not found.
     */
    public static int getScreenBrightness() {
        //获取当前亮度值
        int currentScreenBrightness = -1;
        try {
            currentScreenBrightness = Settings.System.getInt(MyApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return currentScreenBrightness;
    }

    /**
     * Any exception from the write or the notification is printed and swallowed, so the caller
     * cannot tell whether the mode changed.
     */
    public static void setScreenMode(int screenMode) {
        //设置当前屏幕模式
        try {
            Settings.System.putInt(MyApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, screenMode);
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
            // Notifies observers registered on this setting's URI so they pick up the new mode.
            MyApplication.getInstance().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setScreenMode, nothing is caught here, so a failed write propagates to the caller.
     */
    public static void setScreenBrightness(int brightness) {
        Settings.System.putInt(MyApplication.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        //更新当前设置的亮度值
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        MyApplication.getInstance().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Changes brightness only for this Activity's window while it is shown; the system brightness
     * setting is left unchanged.
     */
    public static void setActivityBrightness(float brightness, Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    /**
     * Returns the window's current override value. Android's default for this field is negative,
     * meaning no override is set.
     */
    public static float getActivityBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        return lp.screenBrightness;
    }
}
