/*
 * Turns UI requests into explicit Intents for the app's screens, and hands playback requests to
 * PlayManager. Screen methods put a playlist, album, artist or string into extras under fixed keys
 * and then start the activity from the given context. Several methods reuse one activity and tell
 * their cases apart only by extras: the playlist title, extra_is_audio, the album or artist key,
 * or the fragmentType int. Playback requests go through the private playVideos overload or through
 * playVideo. Each drops empty or null input, stops when checkOverlayPermission fails, and posts a
 * sticky FMPlayerEvent before calling PlayManager.
 */
package com.project.gugu.music.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.ui.activity.DownloadManagerActivity;
import com.project.gugu.music.mvvm.ui.local.activity.AlbumDetailActivity;
import com.project.gugu.music.mvvm.ui.local.activity.LocalMusicActivity;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.FMPlayerEvent;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.activity.LocalPlaylistActivity;
import com.project.gugu.music.ui.activity.PlaylistActivity;
import com.project.gugu.music.ui.activity.SearchActivity;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Helper class to start Activity
 */
public class NavigationHelper {

    /**
     * A null playlist returns without starting anything. The title extra is the playlist's own
     * title, whereas the favorite and history screens use string resources for it. The
     * (Parcelable) cast picks the Parcelable putExtra overload, so the receiving activity must
     * read extra_playlist_info back as a Parcelable.
     */
    public static void openUserCreatedPlaylist(Context context, PlaylistEntity playlist) {
        if (playlist == null) {
            return;
        }
        Intent intent = new Intent(context, LocalPlaylistActivity.class);
        intent.putExtra("extra_playlist_info", (Parcelable) playlist);
        intent.putExtra("extra_playlist_title", playlist.getTitle());
        context.startActivity(intent);
    }
    /**
     * Uses the same extra_playlist_info key as the local screens but opens PlaylistActivity and
     * sends no title. Only openRemoteAudioPlaylist adds extra_is_audio.
     */
    public static void openRemotePlaylist(Context context, PlaylistEntity playlist) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra("extra_playlist_info", (Parcelable) playlist);
        context.startActivity(intent);
    }

    public static void openRemoteAudioPlaylist(Context context, PlaylistEntity playlist) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra("extra_playlist_info", (Parcelable) playlist);
        // This boolean is the only difference from openRemotePlaylist.
        intent.putExtra("extra_is_audio", true);
        context.startActivity(intent);
    }

    public static void openLocalMusic(Context context, PlaylistEntity playlist) {
        context.startActivity(new Intent(context, LocalMusicActivity.class));
    }

    /**
     * Albums and artists both open AlbumDetailActivity. Only the extra key differs: extra_album
     * here, extra_artist below.
     */
    public static void openAlbumDetail(Context context, Album album) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("extra_album", album);
        context.startActivity(intent);

    }
    public static void openArtistDetail(Context context, Artist artist) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("extra_artist", artist);
        context.startActivity(intent);
    }

    public static void openDownloadPlaylist(Context context, PlaylistEntity playlist) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra("extra_playlist_info", (Parcelable) playlist);
        context.startActivity(intent);
    }

    /**
     * Like openUserCreatedPlaylist, but the title comes from the collect_favorite string resource,
     * so it follows the app's locale rather than the playlist's stored title.
     */
    public static void openMyFavoritePlaylist(Context context, PlaylistEntity playlist) {
        if (playlist == null) {
            return;
        }
        Intent intent = new Intent(context, LocalPlaylistActivity.class);
        intent.putExtra("extra_playlist_info", (Parcelable) playlist);
        intent.putExtra("extra_playlist_title",
                context.getString(R.string.collect_favorite));
        context.startActivity(intent);
    }

    /**
     * Same flow as the favorites screen, with the recently_play string resource as the title.
     */
    public static void openHistoryPlaylist(Context context, PlaylistEntity playlist) {
        if (playlist == null) {
            return;
        }
        Intent intent = new Intent(context, LocalPlaylistActivity.class);
        intent.putExtra("extra_playlist_info", (Parcelable) playlist);
        intent.putExtra("extra_playlist_title",
                context.getString(R.string.recently_play));
        context.startActivity(intent);
    }

    /**
     * CommonActivity is shared by the singer page, privacy policy and FAQ. Each one is chosen by
     * its own fragmentType int: 4, 5 and 7.
     */
    public static void openSingerPage(Context context, String singer) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragmentType", 4);
        intent.putExtra("singerName", singer);
        context.startActivity(intent);
    }

    public static void openSearch(Context context, String content) {
        Intent intent = new Intent(context, SearchActivity.class);
        // When content is null the key is left out entirely, so the activity sees no content extra
        // rather than a null one.
        if (content != null) {
            intent.putExtra("content", content);
        }
        context.startActivity(intent);
    }

    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragmentType", 5);
        context.startActivity(intent);
    }

    public static void openFAQ(Context context) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("fragmentType", 7);
        context.startActivity(intent);

        // Logged only after startActivity returns; if the start throws, no analytics event is
        // recorded.
        AnalyticsHelper.eventClickMenuItem(context, "click_FAQ");
    }

    public static void openShare(Context context) {
        // Intent 类型分享内容
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The shared text is a fixed English phrase followed by the Google Play URL held by the
        // AppConfig singleton.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Try Free Music APP! " + AppConfig.getInstance().getUrl_google_play());
        shareIntent.setType("text/plain");

        // 弹出对话框
        Intent intent = Intent.createChooser(shareIntent, "Share to");
        // Starting the chooser Intent shows the app picker each time instead of going straight to
        // a default share target.
        context.startActivity(intent);

        AnalyticsHelper.eventClickMenuItem(context, "click_share");
    }

    /**
     * Only ActivityNotFoundException is caught, which is the case where no app can handle the VIEW
     * Intent. It is sent to Crashlytics as a non-fatal exception, and the user sees nothing.
     */
    public static void openBrowser(Context context, String link) {
        try {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The five public play wrappers differ only in the flag passed to PlayManager and the FM
     * boolean. The flags are videos 1, audios 4, local 0, FM audio 2 and FM video 3. Only the two
     * FM variants pass true.
     */
    public static void playVideos(Context context, ArrayList<MusicEntity> results, int position,
                                  String title) {
        playVideos(context, results, position, title, 1, false);
    }

    public static void playAudios(Context context, ArrayList<MusicEntity> results, int position,
                                  String title) {
        playVideos(context, results, position, title, 4, false);
    }

    public static void playVideosLocal(Context context, ArrayList<MusicEntity> results, int position,
                                       String title) {
        playVideos(context, results, position, title, 0, false);
    }

    public static void playAudiosFromFm(Context context, ArrayList<MusicEntity> results, int position,
                                        String title) {
        playVideos(context, results, position, title, 2, true);
    }

    public static void playVideosFromFm(Context context, ArrayList<MusicEntity> results, int position,
                                        String title) {
        playVideos(context, results, position, title, 3, true);
    }

    /**
     * The empty-list check runs first, so an empty list returns without consulting the permission
     * check. position is not range-checked here and goes to PlayManager as given.
     */
    private static void playVideos(Context context, ArrayList<MusicEntity> results, int position,
                                   String title, int getMusicFlag, boolean fromFm) {
        if (results.isEmpty()) {
            return;
        }
        if (!checkOverlayPermission(context)) {
            return;
        }
        // postSticky keeps this event as the latest FMPlayerEvent. Subscribers that register after
        // play starts still receive the current FM state. The event is posted before
        // PlayManager.play so that state is already in place when playback begins.
        EventBus.getDefault().postSticky(new FMPlayerEvent(fromFm));
        PlayManager.play(position, results, title, getMusicFlag);
    }

    /**
     * Plays a single item through playOnline rather than a list. It always posts FM as false.
     */
    public static void playVideo(Context context, MusicEntity videoItem) {
        if (videoItem == null) {
            return;
        }
        if (!checkOverlayPermission(context)) {
            return;
        }

        EventBus.getDefault().postSticky(new FMPlayerEvent(false));
        PlayManager.playOnline(videoItem);
    }

    /**
     * Returns exactly the result of PermissionsCheckerUtil.checkFloatPermission called with 256.
     */
    private static boolean checkOverlayPermission(Context context) {
        if (!PermissionsCheckerUtil.checkFloatPermission(context, 256)) {
            return false;
        }
        return true;
    }
}
