package com.project.gugu.music.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;

import com.project.gugu.music.app.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CommonUtil {

    /**
     * A device id built from build properties, stable across reinstalls of the same build.
     */
    public static String getUniquePseudoID() {
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial = Build.FINGERPRINT;
        return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Decodes a drawable or mipmap resource at RGB_565 to keep large guide images small in memory.
     */
    public static Bitmap readBitMap(Context context, int resId) throws IOException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream is = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(is, null, opt);
        }
    }

    /**
     * The installed version code of this app; 0 if the package cannot be read.
     */
    public static int getVersionCode() {
        Context context = MyApplication.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Creates the directory, with its parents when recursive is set; true when it exists afterwards.
     */
    public static boolean mkdir(File dir, boolean recursive) {
        if (dir.isDirectory()) return true;
        return recursive ? dir.mkdirs() : dir.mkdir();
    }

    /**
     * Hands one file to the media scanner, so a new or deleted file shows in (or leaves) MediaStore.
     */
    public static void scanFile(Context context, String path,
                                MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, listener);
    }

    /**
     * Collects every file under folder (subfolders included) into paths and scans them all.
     */
    public static void scanFolder(Context context, ArrayList<String> paths, String folder) {
        collectFiles(new File(folder), paths);
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
        }
    }

    private static void collectFiles(File dir, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file, paths);
            } else {
                paths.add(file.getPath());
            }
        }
    }

    /**
     * A byte count for display: 512 gives "512B", 1536 gives "1.50KB", 5242880 gives "5.00MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static String formatBytes(long bytes) {
        return formatFileSize(bytes);
    }

    /**
     * The longest prefix of text whose bytes in the default charset fit in maxBytes, cut between
     * characters, never inside one.
     */
    public static String subStringCN(String text, int maxBytes) {
        int end = 0;
        int bytes = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            bytes += text.substring(end, next).getBytes().length;
            if (bytes > maxBytes) break;
            end = next;
        }
        return text.substring(0, end);
    }

    public static String formatDuration(long seconds) {
        return floatToTime(seconds);
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour: 75 gives "01:15", 3725 gives "1:02:05".
     */
    public static String floatToTime(float seconds) {
        int total = (int) seconds;
        if (total < 0) total = 0;
        int h = total / 3600;
        int m = total % 3600 / 60;
        int s = total % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
