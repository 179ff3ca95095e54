package com.project.gugu.music.utils;

import android.text.TextUtils;

import com.project.gugu.music.app.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import io.reactivex.Maybe;

/**
 * Lyrics files, one per video id, in the app's lyrics folder.
 */
public class LyricUtil {

    private static File getLyricFile(String videoId) {
        File dir = new File(MyApplication.getAppContext().getFilesDir(), "lyrics");
        return new File(dir, videoId + ".lrc");
    }

    /**
     * The saved lyrics of the video; an empty text when there are none, so that the caller's
     * success branch shows the no-lyrics view.
     */
    public static Maybe<String> getLocalLyricFile(String videoId) {
        return Maybe.fromCallable(() -> {
            File file = getLyricFile(videoId);
            if (!file.isFile()) return "";
            byte[] data = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
            }
            return new String(data, StandardCharsets.UTF_8);
        });
    }

    /**
     * Writes the lyrics of the video; an existing file is kept unless overwrite is set.
     */
    public static boolean saveLyric(String lyric, String videoId, boolean overwrite) {
        if (TextUtils.isEmpty(videoId) || lyric == null) return false;
        File file = getLyricFile(videoId);
        if (file.exists() && !overwrite) return false;
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(lyric.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
