/*
 * Stand-in for the device's MediaStore and its media scanner: the files table (media_type, bucket,
 * _data), audio rows with albums and artists grouped from them. Its rows come from the files in the
 * device's Music folder at start and from every path handed to MediaScannerConnection.scanFile (the
 * Scanner shadow), as a phone's scanner would; no tags are read: the title is the file name, album
 * and artist the folders of Music/Artist/Album/Title.ext, the length from the media where it can be read.
 */
package com.project.gugu.music.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps one in-memory SQLite table that the static scan method and the provider share: onCreate
 * builds it and scans the Music folder, the Scanner shadow rescans each path handed to scanFile,
 * and query reads it through a view picked by the uri's last segment.
 */
public class MediaStoreProvider extends ContentProvider {
    private static SQLiteDatabase db;

    /** Copies the audio files under dir (if given) into the Music folder, then registers the provider, which scans it. */
    public static void start(String dir) throws IOException {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (dir != null && !dir.trim().isEmpty()) {
            Path from = new File(dir.trim()).toPath();
            for (File file : files(from.toFile())) {
                if (mediaType(file) != MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) continue;
                Path to = music.toPath().resolve(from.relativize(file.toPath()).toString());
                Files.createDirectories(to.getParent());
                Files.copy(file.toPath(), to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, title TEXT,"
                + " media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT, artist TEXT, artist_id INTEGER,"
                + " album TEXT, album_id INTEGER, is_music INTEGER, date_modified INTEGER, duration INTEGER, _size INTEGER)");
        for (File file : files(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC))) scan(file);
        return true;
    }

    private static List<File> files(File dir) {
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            return paths.map(Path::toFile).filter(File::isFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private static int mediaType(File file) {
        String name = file.getName();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        if (mime == null) return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (mime.startsWith("audio/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        if (mime.startsWith("video/")) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        return mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /** What the scanner does with one path: a file gets its row (new or updated), a gone file loses it. */
    static void scan(File file) {
        String[] path = {file.getAbsolutePath()};
        if (!file.isFile()) {
            db.delete("files", "_data=?", path);
            return;
        }
        File album = file.getParentFile(), artist = album.getParentFile();
        String music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        String artistName = artist.getAbsolutePath().startsWith(music + File.separator) ? artist.getName() : MediaStore.UNKNOWN_STRING;
        String name = file.getName();
        int type = mediaType(file);
        ContentValues row = new ContentValues();
        row.put("_data", path[0]);
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("media_type", type);
        row.put("bucket_id", album.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", album.getName());
        row.put("artist", artistName);
        row.put("artist_id", artistName.hashCode() & 0xffffffffL);
        row.put("album", album.getName());
        row.put("album_id", album.getName().hashCode() & 0xffffffffL);
        row.put("is_music", type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("duration", duration(path[0]));
        row.put("_size", file.length());
        if (db.update("files", row, "_data=?", path) == 0) db.insert("files", null, row);
    }

    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table;
        // A uri ending in a row id, such as .../audio/media/5, matches no case here and is
        // answered from the whole files table, unlike MediaStore, which returns that single row.
        switch (uri.getLastPathSegment()) {
            case "media":
                table = "(SELECT * FROM files WHERE media_type=2)";
                break;
            case "albums":
                table = "(SELECT album_id AS _id, album, NULL AS album_art FROM files WHERE media_type=2 GROUP BY album_id)";
                break;
            case "artists":
                table = "(SELECT artist_id AS _id, artist FROM files WHERE media_type=2 GROUP BY artist_id)";
                break;
            default:
                table = "files";
        }
        return db.query(table, projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes through the provider do nothing in this stub: insert gives null, and delete and
        // update report 0 rows, unlike MediaStore, which applies them; the table changes only
        // through scan.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /** The media scanner: each path handed to scanFile updates the rows, then Robolectric's shadow records it and calls back. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) scan(new File(path));
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        }
    }
}
