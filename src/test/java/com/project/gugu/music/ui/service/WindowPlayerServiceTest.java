/*
 * Exercises WindowPlayerService through the same PlayManager binding the app uses. setUp creates
 * the service under Robolectric, registers its binder with the application shadow, then binds
 * through PlayManager so the bind lands on that instance. Tests drive playback through
 * PlayManager, NavigationHelper or the service directly, then check the static PlayManager state,
 * sticky EventBus events, the foreground notification and the player window found among the window
 * manager's views. Local tracks are real files sized to give a duration, while server tracks and
 * lyrics come from the server StandInServer starts. Play mode and AppConfig are process-wide, so
 * the random-mode test returns to loop mode and the server lyrics test turns downloads off again
 * in a finally block.
 */
package com.project.gugu.music.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.app.ForegroundCallbacks;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.player.PlayQueueManager;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.PlayerStateChangeEvent;
import com.project.gugu.music.ui.activity.LockScreenActivity;
import com.project.gugu.music.utils.LyricUtil;
import com.project.gugu.music.utils.NavigationHelper;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The player service built and bound the way the app binds it (PlayManager.bindToService), with
 * the stand-in players. The close path ends the process, so no test unbinds or destroys it.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowPlayerServiceTest {

    private Application app;
    /**
     * The single service instance per test; its binder is what PlayManager binds to.
     */
    private WindowPlayerService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // AppConfig is shared across tests, and the lyrics tests rely on downloads being off
        // unless a test turns them on.
        AppConfig.getInstance().setBb_enable(true);
        AppConfig.getInstance().setDownloadable(false);
        service = Robolectric.buildService(WindowPlayerService.class).create().get();
        // Registering the binder from onBind for the service's component makes the bindService
        // call inside PlayManager.bindToService receive this instance.
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        assertNotNull(PlayManager.bindToService(app, null));
        idle();
        // Clears state events posted by earlier tests or by binding, so later assertions only see
        // this test's posts.
        EventBus.getDefault().removeStickyEvent(PlayerStateChangeEvent.class);
    }

    @After
    public void tearDown() {
        // Listeners are static: the next test must hear neither this service's window nor a late
        // answer to its player, which release drops.
        service.stopService(false);
    }

    /**
     * Reads the private floatingWindow field by reflection. It serves both as the listener for
     * video states and, in shownLyrics, as the object holding the tv_lrc view.
     */
    private com.project.gugu.music.ui.interfaces.OnVideoStateListener findFloatingWindowListener() {
        try {
            java.lang.reflect.Field field = WindowPlayerService.class.getDeclaredField("floatingWindow");
            field.setAccessible(true);
            return (com.project.gugu.music.ui.interfaces.OnVideoStateListener) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drains through both the ShadowLooper helper and the main looper's shadow, so work posted
     * from either path runs.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MusicEntity localItem(String title) throws Exception {
        File file = new File(app.getFilesDir(), title + ".mp3");
        try (OutputStream out = new FileOutputStream(file)) {
            // a minute at 128 kbit/s: the player stand-in times a file by its size
            out.write(new byte[60 * 16_000]);
        }
        // Type 0 marks the entry as local, which the video test expects back from getCurMusicType.
        // The video id "id_" plus the title is the key the local lyrics are saved under.
        MusicEntity entity = new MusicEntity();
        entity.setTitle(title);
        entity.setChannelTitle("artist " + title);
        entity.setVideoId("id_" + title);
        entity.setFilePath(file.getAbsolutePath());
        entity.setType(0);
        return entity;
    }

    /**
     * Titles run song0, song1, and so on, which the title and lyrics assertions read.
     */
    private ArrayList<MusicEntity> localList(int size) throws Exception {
        ArrayList<MusicEntity> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(localItem("song" + i));
        }
        return list;
    }

    /**
     * Searches from the most recently added window backwards so the newest player window wins,
     * identifying it by its bottom panel.
     */
    private View playerRoot() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        List<View> views = shadow.getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(R.id.ll_bottom_panel) != null) return views.get(i);
        }
        throw new AssertionError("player window not shown");
    }

    /**
     * Advances the shared mode one updatePlayMode call at a time until it equals mode, so how many
     * calls run depends on the mode the previous test left.
     */
    private void setPlayMode(int mode) {
        while (PlayQueueManager.getInstance().getPlayMode() != mode) {
            PlayQueueManager.getInstance().updatePlayMode(null, true);
        }
    }

    @Test
    public void playingAListShowsTheBottomBarWithTheFirstTitleAndPostsPlaying() throws Exception {
        NavigationHelper.playVideosLocal(app, localList(3), 0, "local");
        idle();

        View root = playerRoot();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_bottom_bar).getVisibility());
        assertEquals("song0", ((TextView) root.findViewById(R.id.tv_bottom_title)).getText().toString());
        // Player state 1 is what the playPause test shows while playing, and the sticky event must
        // report the same value.
        assertEquals(1, PlayManager.getWindowState());
        PlayerStateChangeEvent event = EventBus.getDefault().getStickyEvent(PlayerStateChangeEvent.class);
        assertNotNull(event);
        assertEquals(1, event.getPlayerState());
        assertTrue(PlayManager.isPlaying());
    }

    @Test
    public void nextPreviousAndCompletionFollowThePlayMode() throws Exception {
        // Starting at index 1 of four tracks in loop mode: next goes to 2, two prev calls return
        // to 0, a third wraps to 3, and completion wraps back to 0.
        PlayManager.play(1, localList(4), "modes", 0);
        idle();

        setPlayMode(PlayQueueManager.PLAY_MODE_LOOP);
        service.next();
        assertEquals(2, PlayManager.position());
        service.prev();
        service.prev();
        assertEquals(0, PlayManager.position());
        service.prev();
        assertEquals(3, PlayManager.position());
        service.onCompleted();
        assertEquals(0, PlayManager.position());

        setPlayMode(PlayQueueManager.PLAY_MODE_REPEAT);
        // In repeat mode, completion replays the same track at position 0.
        service.onCompleted();
        idle();
        assertEquals(0, PlayManager.position());
        assertEquals("song0", service.getPlayingMusic().getTitle());

        setPlayMode(PlayQueueManager.PLAY_MODE_RANDOM);
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            service.onCompleted();
            seen.add(PlayManager.position());
        }
        // One round of the shuffle order visits every entry once.
        assertTrue(seen.containsAll(java.util.Arrays.asList(0, 1, 2, 3)));
        // In random mode, next followed by prev must return to the track it started from.
        int current = PlayManager.position();
        service.next();
        service.prev();
        assertEquals(current, PlayManager.position());
        // Loop mode is restored because the play mode persists into later tests.
        setPlayMode(PlayQueueManager.PLAY_MODE_LOOP);
    }

    @Test
    public void aFreeTrackCompletesTheNextPlaysAndRecentlyPlayedCountsIt() throws Exception {
        StandInServer.startUnlessRunning();
        MyMusicRepository repo = Injection.provideMyMusicRepository(app);
        // Creates the history playlist with type "4"; its stream count is read at the end to see
        // both plays recorded.
        long history = repo.createPlaylist("my_history_playlist", "4").blockingGet();
        ArrayList<MusicEntity> list = new ArrayList<>();
        for (String id : new String[]{"ggTrack0022", "ggTrack0020"}) {
            MusicEntity track = new MusicEntity();
            track.setTitle(id);
            track.setVideoId(id);
            // The URL base is the gugu.base.url system property when set, else the base_url string
            // resource, followed by media/<id>.mp3.
            track.setDownloadUrl(System.getProperty("gugu.base.url", app.getString(R.string.base_url))
                    + "media/" + id + ".mp3");
            list.add(track);
        }
        setPlayMode(PlayQueueManager.PLAY_MODE_LOOP);
        NavigationHelper.playAudios(app, list, 0, "freeMp3");
        // Polls for up to 600 × 50 ms = 30 s until the first track's duration is known.
        for (int i = 0; i < 600 && service.getDuration() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // "Lo-fi Coffee Break" lasts 156 s
        assertEquals(156, service.getDuration());
        // Moving the main looper clock one second past the 156-second length lets the first track
        // complete, which in loop mode moves to position 1.
        ShadowLooper.idleMainLooper(157, TimeUnit.SECONDS);
        assertEquals(1, PlayManager.position());
        assertEquals("ggTrack0020", service.getPlayingMusic().getTitle());
        Callable<Long> count = () -> Maybe.fromCallable(() -> repo.getPlaylistSync(history).getStream_count())
                .subscribeOn(Schedulers.io()).blockingGet();
        // The history count should reach 2, one for each track that started; it is polled because
        // the write happens on the io scheduler.
        for (int i = 0; i < 600 && count.call() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, (long) count.call());
    }

    @Test
    public void playPauseToggles() throws Exception {
        PlayManager.play(0, localList(2), "toggle", 0);
        idle();
        // Player state goes 1, then 2 after the first toggle with isPlaying false, then back to 1.
        assertEquals(1, PlayManager.getPlayerState());

        PlayManager.playPause();
        idle();
        assertEquals(2, PlayManager.getPlayerState());
        assertEquals(false, PlayManager.isPlaying());

        PlayManager.playPause();
        idle();
        assertEquals(1, PlayManager.getPlayerState());
    }

    @Test
    public void listsWithoutAnIdEachPlayTheirOwnQueue() throws Exception {
        // favourites, history and local playlists have no playlist id
        PlayManager.play(0, localList(2), null, 0);
        idle();
        ArrayList<MusicEntity> other = new ArrayList<>();
        other.add(localItem("other0"));
        other.add(localItem("other1"));
        // A second list with the same null id must replace the queue, so index 1 plays other1
        // rather than an entry of the first list.
        PlayManager.play(1, other, null, 0);
        idle();
        assertEquals("other1", service.getPlayingMusic().getTitle());
    }

    @Test
    public void aLocalFilePlaysNativelyAndAVideoServiceItemInTheYouTubeView() throws Exception {
        PlayManager.play(0, localList(1), "local", 0);
        idle();
        View root = playerRoot();
        assertEquals(View.VISIBLE, root.findViewById(R.id.native_player).getVisibility());
        assertNotEquals(View.VISIBLE, root.findViewById(R.id.youtube_player).getVisibility());

        MusicEntity video = new MusicEntity();
        video.setTitle("a video");
        video.setChannelTitle("a channel");
        video.setVideoId("vid0001");
        video.setType(1);
        // A type 1 item played online must switch the window to the YouTube view, and the bottom
        // title follows it.
        PlayManager.playOnline(video);
        idle();
        assertEquals(1, PlayManager.getCurMusicType());
        assertEquals(View.VISIBLE, root.findViewById(R.id.youtube_player).getVisibility());
        assertNotEquals(View.VISIBLE, root.findViewById(R.id.native_player).getVisibility());
        assertEquals("a video", ((TextView) root.findViewById(R.id.tv_bottom_title)).getText().toString());

        // a local file queued to play next over the video goes back to the native player
        service.nextPlay(localItem("next"));
        idle();
        assertEquals(0, PlayManager.getCurMusicType());
        assertEquals(View.VISIBLE, root.findViewById(R.id.native_player).getVisibility());
        assertNotEquals(View.VISIBLE, root.findViewById(R.id.youtube_player).getVisibility());
    }

    @Test
    public void aStateReportedOffTheMainThreadReachesTheWindow() throws Exception {
        PlayManager.play(0, localList(1), "thread", 0);
        idle();
        // Any exception thrown on the background thread is kept here so it can be asserted on the
        // test thread.
        Throwable[] error = {null};
        Thread thread = new Thread(() -> {
            try {
                findFloatingWindowListener().onVideoState(2);
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        thread.start();
        // join makes the background call finish before the error is checked. The idle that follows
        // runs whatever it posted to the main thread before the window flags are read.
        thread.join();
        idle();
        assertNull(error[0]);
        // paused: the screen may turn off again
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) playerRoot().getLayoutParams();
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void theNotificationCarriesTheTitle() throws Exception {
        PlayManager.play(0, localList(2), "notify", 0);
        idle();
        // The foreground notification's title must be the first track's title.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("song0", String.valueOf(notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)));
    }

    @Test
    public void theWindowGoesToThePopupInTheBackgroundAndBackOnReturn() throws Exception {
        PlayManager.play(0, localList(1), "bg", 0);
        idle();
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class);
        ForegroundCallbacks callbacks = ForegroundCallbacks.get(app);
        // A start followed by a stop through ForegroundCallbacks puts the app in the background;
        // the window state is then expected to be 4, and 1 again after the next start.
        callbacks.onActivityStarted(controller.get());
        callbacks.onActivityStopped(controller.get());
        idle();
        assertEquals(4, PlayManager.getWindowState());

        callbacks.onActivityStarted(controller.get());
        idle();
        assertEquals(1, PlayManager.getWindowState());
        callbacks.onActivityStopped(controller.get());
    }

    /**
     * Puts the window in state 2 and selects the second tab, which holds the lyrics view.
     */
    private void openLyricsTab() {
        View root = playerRoot();
        PlayManager.changeWindowState(2);
        ((TabLayout) root.findViewById(R.id.tab)).getTabAt(1).select();
    }

    /**
     * Reads the text of the floating window's private tv_lrc view by reflection.
     */
    private String shownLyrics() {
        try {
            java.lang.reflect.Field field = findFloatingWindowListener().getClass().getDeclaredField("tv_lrc");
            field.setAccessible(true);
            return ((TextView) field.get(findFloatingWindowListener())).getText().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls for up to 30 s, then asserts so a timeout reports the last text shown.
     */
    private void waitForLyrics(String expected) throws InterruptedException {
        for (int i = 0; i < 600 && !expected.equals(shownLyrics()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expected, shownLyrics());
    }

    @Test
    public void lyricsComeFromTheLocalFileWhenDownloadsAreOffAndANextTrackWithoutShowsNone() throws Exception {
        ArrayList<MusicEntity> list = localList(2);
        // Saved under the first track's video id, id_song0. The second track has no saved lyric.
        LyricUtil.saveLyric("[00:01]local words", list.get(0).getVideoId(), true);
        PlayManager.play(0, list, "lrc", 0);
        idle();
        openLyricsTab();
        waitForLyrics("[00:01]local words");

        // Playing next moves to song1, which has no lyric, so the text clears and the no-lyrics
        // view shows.
        playerRoot().findViewById(R.id.iv_full_play_next).performClick();
        waitForLyrics("");
        assertEquals(View.VISIBLE, playerRoot().findViewById(R.id.ll_no_lrc).getVisibility());
    }

    @Test
    public void lyricsComeFromTheServerWhenDownloadsAreOn() throws Exception {
        StandInServer.startUnlessRunning();
        AppConfig.getInstance().setDownloadable(true);
        try {
            ArrayList<MusicEntity> list = localList(1);
            // A track the stand-in server knows ("Morning Light" by "Aurora Lane").
            list.get(0).setVideoId("ggTrack0001");
            // An older local lyric is saved under the same id, so the check shows that the server
            // copy wins when downloads are on.
            LyricUtil.saveLyric("[00:01]old local words", "ggTrack0001", true);
            PlayManager.play(0, list, "lrc-server", 0);
            idle();
            openLyricsTab();
            String served = "[ti:Morning Light]\n[ar:Aurora Lane]\n[00:00.00]Morning Light, line 1\n";
            // Only the start of the served text is compared.
            for (int i = 0; i < 600 && !shownLyrics().startsWith(served); i++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(shownLyrics(), shownLyrics().startsWith(served));
        } finally {
            AppConfig.getInstance().setDownloadable(false);
        }
    }
}
