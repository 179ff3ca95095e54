/*
 * Pulls video and playlist ids out of link text with two precompiled patterns, and makes a cheap
 * blurred bitmap. The blur shrinks the source to a quarter in each dimension. It then runs a box
 * blur in two passes: rows go from the pixel array into a scratch array, and columns go back into
 * the pixel array. The result keeps the quarter size.
 */
package com.project.gugu.music.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Takes the first id that follows v= as a query parameter, youtu.be/ or /embed/, so for
     * watch?v=abc-1&t=5 the group is abc-1. An id is made of word characters and hyphens only.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([\\w-]+)");
    private static final Pattern PLAYLIST_ID = Pattern.compile("[?&]list=([\\w-]+)");

    /**
     * The video id of a watch link (...watch?v=ID, youtu.be/ID), or "" when there is none.
     */
    public static String getVideoIdFromUrl(String url) {
        Matcher m = VIDEO_ID.matcher(url == null ? "" : url);
        return m.find() ? m.group(1) : "";
    }

    /**
     * The playlist id of a link (...playlist?list=ID), or "" when there is none.
     */
    public static String getPlaylistIdFromUrl(String url) {
        Matcher m = PLAYLIST_ID.matcher(url == null ? "" : url);
        return m.find() ? m.group(1) : "";
    }

    /**
     * A blurred copy of the bitmap (box blur of the given radius on a quarter-size copy), used as
     * the free-audio player's background.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // Scales the radius by the same factor as the image, with a floor of 1; radius 10 becomes
        // 2, so each pass averages up to 5 pixels.
        int r = Math.max(1, radius / 4);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        boxBlur(pixels, tmp, width, height, r, true);
        boxBlur(tmp, pixels, width, height, r, false);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside it, so
                // i=0 with r=2 averages 3 pixels and no read falls outside the line.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = horizontal ? in[line * width + k] : in[k * width + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
            }
        }
    }
}
