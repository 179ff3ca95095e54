// Stands in for rxmedialoader (com.yuyakaido.android.rxmedialoader): MediaStore queries as RxJava 2 Singles.
package com.yuyakaido.android.rxmedialoader;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;

import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;
import com.yuyakaido.android.rxmedialoader.entity.Folder;
import com.yuyakaido.android.rxmedialoader.entity.Media;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * Each query runs on the thread the Single is subscribed on. The LoaderManager of the callers is
 * accepted but not needed: the ContentResolver is queried directly.
 */
public class RxMediaLoader {

    /** Audio and video files of the folder (MediaStore bucket). */
    public static Single<List<Media>> medias(Activity activity, LoaderManager loaderManager, Folder folder) {
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                + ") AND " + MediaStore.Files.FileColumns.BUCKET_ID + "=?";
        return query(activity, MediaStore.Files.getContentUri("external"), selection, folder.id);
    }

    public static Single<List<Media>> audiosForAlbum(Context context, LoaderManager loaderManager, long albumId) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.ALBUM_ID + "=?", albumId);
    }

    public static Single<List<Media>> audiosForArtist(Context context, LoaderManager loaderManager, long artistId) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.ARTIST_ID + "=?", artistId);
    }

    /** All music files of the device. */
    public static Single<List<Media>> audios(Context context, LoaderManager loaderManager) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null);
    }

    public static Single<List<Album>> albums(Context context, LoaderManager loaderManager) {
        final Context appContext = context.getApplicationContext();
        return Single.fromCallable(() -> {
            List<Album> albums = new ArrayList<>();
            try (Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    null, null, null, MediaStore.Audio.Albums.ALBUM)) {
                while (cursor != null && cursor.moveToNext()) {
                    albums.add(new Album(getLong(cursor, MediaStore.Audio.Albums._ID),
                            getString(cursor, MediaStore.Audio.Albums.ALBUM),
                            getString(cursor, MediaStore.Audio.Albums.ALBUM_ART)));
                }
            }
            return albums;
        });
    }

    public static Single<List<Artist>> artists(Context context, LoaderManager loaderManager) {
        final Context appContext = context.getApplicationContext();
        return Single.fromCallable(() -> {
            List<Artist> artists = new ArrayList<>();
            try (Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    null, null, null, MediaStore.Audio.Artists.ARTIST)) {
                while (cursor != null && cursor.moveToNext()) {
                    artists.add(new Artist(getLong(cursor, MediaStore.Audio.Artists._ID),
                            getString(cursor, MediaStore.Audio.Artists.ARTIST), null));
                }
            }
            return artists;
        });
    }

    private static Single<List<Media>> query(Context context, Uri uri, String selection, long id) {
        return query(context, uri, selection, new String[]{String.valueOf(id)});
    }

    private static Single<List<Media>> query(Context context, Uri uri, String selection, String[] args) {
        final Context appContext = context.getApplicationContext();
        return Single.fromCallable(() -> {
            List<Media> medias = new ArrayList<>();
            // all columns: the files table lacks some audio columns on older systems
            try (Cursor cursor = appContext.getContentResolver().query(uri, null, selection,
                    args, MediaStore.MediaColumns.DISPLAY_NAME)) {
                while (cursor != null && cursor.moveToNext()) {
                    Media media = new Media();
                    media.id = getLong(cursor, MediaStore.MediaColumns._ID);
                    media.path = getString(cursor, MediaStore.MediaColumns.DATA);
                    media.displayName = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
                    media.artist = getString(cursor, MediaStore.Audio.AudioColumns.ARTIST);
                    media.modified = getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000L;
                    media.duration = getLong(cursor, MediaStore.Audio.AudioColumns.DURATION);
                    media.size = getLong(cursor, MediaStore.MediaColumns.SIZE);
                    medias.add(media);
                }
            }
            return medias;
        });
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
