/*
 * Runs repository behaviour on the real databases under Robolectric, reaching it through the app's
 * entry points: the floating player's heart view, HistoryPlayPresenter and MineViewModel. Each
 * test builds its names from the instance's tag and then polls the database until the expected
 * rows appear. io runs a blocking query on the Rx io thread, and waitUntil idles the main looper
 * between checks so main-thread callbacks and LiveData observers run. await and valueOf turn a
 * Maybe or a LiveData into a plain value in the same way.
 */
package com.project.gugu.music.mvvm.data.source;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.viewmodel.MineViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.presenter.HistoryPlayPresenter;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.PrefsUtils;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's favourite heart, the history cap and the sync rule for the server's copy, on the
 * app's own Room databases. Names carry a unique suffix because the database outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicRepositoryTest {
    private Application app;
    private MyMusicRepository repo;
    /**
     * JUnit makes a new instance for each test, so each test gets its own nanoTime suffix for file
     * names, video ids and user ids.
     */
    private final String tag = "-" + System.nanoTime();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsUtils.initPrefs(app);
        repo = Injection.provideMyMusicRepository(app);
    }

    @Test
    public void thePlayersHeartTogglesTheFavourite() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        WindowPlayerService service = Robolectric.buildService(WindowPlayerService.class).create().get();
        // The service's binder is registered with Robolectric so PlayManager binds to this
        // instance; the idle below delivers the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WindowPlayerService.class),
                service.onBind(new Intent(app, WindowPlayerService.class)));
        PlayManager.bindToService(app, null);
        ShadowLooper.idleMainLooper();
        File file = new File(app.getFilesDir(), "fav" + tag + ".mp3");
        // A 1 KiB file under the tagged name, so no run reuses another test's file.
        Files.write(file.toPath(), new byte[1024]);
        MusicEntity song = track("fav" + tag);
        song.setFilePath(file.getPath());
        song.setType(0);
        PlayManager.play(0, new ArrayList<>(Collections.singletonList(song)), "fav", 0);
        ShadowLooper.idleMainLooper();
        View heart = null;
        // The heart lives in a window the player added through the WindowManager, so every window
        // Robolectric recorded is searched; if several hold it, the last one found is used.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.iv_full_play_like) != null) heart = window.findViewById(R.id.iv_full_play_like);
        }

        // Each click flips the favourite and the write is asynchronous, so each state is awaited
        // before the next click; otherwise the second click could land before the first write.
        heart.performClick();
        waitUntil(() -> repo.checkIsFavorite(song.getVideoId()).blockingGet());
        heart.performClick();
        waitUntil(() -> !repo.checkIsFavorite(song.getVideoId()).blockingGet());
    }

    @Test
    public void historyKeepsTheLatestHundred() {
        // The check accepts any value, so this is the first value the LiveData delivers, null when
        // no history playlist exists yet.
        PlaylistEntity history = valueOf(repo.getHistoryPlaylist(), p -> true);
        long id = history != null ? history.getId() : await(repo.createPlaylist("my_history_playlist", "4"));
        HistoryPlayPresenter presenter = new HistoryPlayPresenter(app);
        // i runs from 0 to 100, which makes 101 tracks, one more than the cap, so exactly one must
        // be trimmed.
        for (int i = 0; i <= 100; i++) {
            String videoId = "h" + i + tag;
            presenter.addHistory(track(videoId));
            // each play's trim ends before the next play, as when a person plays tracks
            waitUntil(() -> io(() -> repo.getLocalDataSource().rx_getItem(id, videoId)) != null
                    && io(() -> repo.getLocalDataSource().getStreamDao().getNumberOfVideolist(id)) <= 100);
        }
        // After 101 plays with a cap of 100 the count settles at 100; the first track, h0, is the
        // one removed, while h1, the next oldest, stays.
        waitUntil(() -> io(() -> repo.getLocalDataSource().getStreamDao().getNumberOfVideolist(id)) == 100);
        // io yields null when rx_getItem finds no row, because a Maybe built from a callable that
        // returns null completes empty.
        assertNull(io(() -> repo.getLocalDataSource().rx_getItem(id, "h0" + tag)));
        assertTrue(io(() -> repo.getLocalDataSource().rx_getItem(id, "h1" + tag)) != null);
    }

    @Test
    public void aNewerServerCopyUpdatesTheSyncedPlaylistsInPlace() {
        String uid = "user" + tag;
        // The current user's playlistVer is 2; both server copies below are synced for this user
        // id.
        MyApplication.getInstance().setCurUserInfo(UserInfoModel.fromJson("{\"id\":\"" + uid + "\",\"playlistVer\":2}"));
        MineViewModel mine = new MineViewModel(app, repo);
        // The first copy brings one collected playlist holding 3 songs.
        mine.syncRemoteToDB(serverCopy(uid, 3));
        waitUntil(() -> collectedCounts(uid).equals(Collections.singletonList(3L)));
        // The second copy has the same collected playlist id with 7 songs; the list must then hold
        // one entry of 7, not both 3 and 7, so the row is updated rather than added.
        mine.syncRemoteToDB(serverCopy(uid, 7));
        waitUntil(() -> collectedCounts(uid).equals(Collections.singletonList(7L)));
    }

    private MyPlaylistsModel serverCopy(String uid, long songs) {
        YYPlaylist favorite = new YYPlaylist();
        favorite.setInfos(new YYPlaylistInfo("Favourites", "fav" + tag, "", 0, 0));
        MyPlaylistsModel model = new MyPlaylistsModel();
        model.setUid(uid);
        model.setFavorite(favorite);
        model.setSonglists(new ArrayList<>());
        // The songs argument becomes the collected playlist's stream count, the number
        // collectedCounts reads back.
        model.setCollections(Collections.singletonList(new YYPlaylistInfo("Collected", "col" + tag, "", songs, 1)));
        return model;
    }

    private List<Long> collectedCounts(String uid) {
        List<Long> counts = new ArrayList<>();
        // blockingFirst takes the current list of the user's playlists; only rows of type "2" are
        // counted.
        for (PlaylistEntity p : repo.getLocalDataSource().getPlaylistDao().getAllByUserId(uid).blockingFirst()) {
            if ("2".equals(p.getPlaylist_type())) counts.add(p.getStream_count());
        }
        return counts;
    }

    private static MusicEntity track(String videoId) {
        MusicEntity track = new MusicEntity(new Date(), "Song " + videoId, "Channel", videoId,
                "cover-" + videoId, 1000, null, 0, 0, 0);
        track.setType(1);
        return track;
    }

    private static <T> T io(Callable<T> callable) {
        // Runs the query off the main thread and blocks for its result; an empty result comes back
        // as null.
        return Maybe.fromCallable(callable).subscribeOn(Schedulers.io()).blockingGet();
    }

    interface Check<T> {
        boolean test(T value);
    }

    /** The first value of the LiveData that passes the check. */
    private static <T> T valueOf(LiveData<T> data, Check<T> check) {
        AtomicReference<T> value = new AtomicReference<>();
        boolean[] got = {false};
        // The observer runs on the main thread that waitUntil idles; if the LiveData already holds
        // a value, it can arrive during observeForever itself.
        Observer<T> observer = v -> {
            if (check.test(v)) {
                value.set(v);
                got[0] = true;
            }
        };
        data.observeForever(observer);
        waitUntil(() -> got[0]);
        // Removed once a value passes, so the observer does not keep the LiveData active after
        // this call.
        data.removeObserver(observer);
        return value.get();
    }

    private static <T> T await(Maybe<T> maybe) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        boolean[] done = {false};
        // The empty completion also sets the flag, leaving the value null, which is returned.
        maybe.subscribe(v -> {
            value.set(v);
            done[0] = true;
        }, e -> {
            error.set(e);
            done[0] = true;
        }, () -> done[0] = true);
        waitUntil(() -> done[0]);
        if (error.get() != null) throw new AssertionError(error.get());
        return value.get();
    }

    /** Runs the main looper while Rx io and Room threads work, for at most 20 s. */
    private static void waitUntil(BooleanSupplier condition) {
        // Same loop as in the download tests but bounded at 20 s with 5 ms sleeps; a condition
        // already true returns before any idling.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
