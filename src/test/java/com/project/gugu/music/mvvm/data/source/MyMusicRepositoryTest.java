package com.project.gugu.music.mvvm.data.source;

import android.app.Application;
import android.database.sqlite.SQLiteConstraintException;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamEntity;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel;
import com.project.gugu.music.mvvm.viewmodel.MainViewModel;
import com.project.gugu.music.mvvm.viewmodel.MineViewModel;
import com.project.gugu.music.mvvm.viewmodel.SearchViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.presenter.HistoryPlayPresenter;
import com.project.gugu.music.utils.PrefsUtils;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The local data jobs through the repository, the view models and the DAOs, on the app's own
 * Room databases. Names carry a unique suffix because the database outlives a single test.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicRepositoryTest {
    private Application app;
    private MyMusicRepository repo;
    private final String tag = "-" + System.nanoTime();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsUtils.initPrefs(app);
        repo = Injection.provideMyMusicRepository(app);
    }

    @Test
    public void playlistIsCreatedOnceAppendedReorderedAndDeleted() {
        long id = await(repo.createPlaylist("Mix" + tag, "0"));
        try {
            await(repo.createPlaylist("Mix" + tag, "0"));
            fail("duplicate created");
        } catch (AssertionError e) {
            assertTrue(e.getCause() instanceof SQLiteConstraintException);
            assertTrue(e.getCause().getMessage().contains("UNIQUE"));
        }
        PlaylistEntity playlist = io(() -> repo.getPlaylistSync(id));
        await(repo.appendToPlaylist(playlist, Arrays.asList(track("a"), track("b"), track("c"))));
        await(repo.appendToPlaylist(playlist, Arrays.asList(track("b"), track("d"))));
        await(repo.updatePlaylist(id));
        assertEquals(Arrays.asList("a", "b", "c", "d"), videoIds(id));
        assertEquals(4, io(() -> repo.getPlaylistSync(id)).getStream_count());

        LocalPlaylistViewModel vm = new LocalPlaylistViewModel(app, repo);
        vm.setPlaylistEntity(io(() -> repo.getPlaylistSync(id)));
        vm.start(false);
        valueOf(vm.getItems(), items -> items.size() == 4);
        assertTrue(vm.swapItems(0, 2));
        vm.saveChanges();
        waitUntil(() -> videoIds(id).equals(Arrays.asList("b", "c", "a", "d")));

        assertEquals(1, (int) await(repo.deletePlaylist(io(() -> repo.getPlaylistSync(id)))));
        assertNull(io(() -> repo.getPlaylistSync(id)));
        assertTrue(videoIds(id).isEmpty());
    }

    @Test
    public void favouriteTogglesOnAndOff() {
        MusicEntity song = track("fav" + tag);
        assertFalse(repo.checkIsFavorite(song.getVideoId()).blockingGet());
        assertTrue(repo.appendToFavorites(song).blockingGet());
        assertTrue(repo.checkIsFavorite(song.getVideoId()).blockingGet());
        assertFalse(repo.appendToFavorites(song).blockingGet());
        assertFalse(repo.checkIsFavorite(song.getVideoId()).blockingGet());
    }

    @Test
    public void historyKeepsTheLatestHundred() {
        PlaylistEntity history = valueOf(repo.getHistoryPlaylist(), p -> true);
        long id = history != null ? history.getId() : await(repo.createPlaylist("my_history_playlist", "4"));
        HistoryPlayPresenter presenter = new HistoryPlayPresenter(app);
        for (int i = 0; i <= 100; i++) {
            String videoId = "h" + i + tag;
            presenter.addHistory(track(videoId));
            waitUntil(() -> io(() -> repo.getLocalDataSource().rx_getItem(id, videoId)) != null);
        }
        waitUntil(() -> io(() -> repo.getLocalDataSource().getStreamDao().getNumberOfVideolist(id)) == 100);
        assertNull(io(() -> repo.getLocalDataSource().rx_getItem(id, "h0" + tag)));
        assertTrue(io(() -> repo.getLocalDataSource().rx_getItem(id, "h1" + tag)) != null);
    }

    @Test
    public void searchHistoryIsSavedOnceAndDeleted() {
        MainViewModel main = new MainViewModel(app, repo);
        SearchViewModel search = new SearchViewModel(app, repo);
        String query = "query" + tag;
        search.saveHistory(query);
        search.saveHistory(query);
        List<SearchHistoryEntry> entries = valueOf(main.getQueries(), list -> !list.isEmpty() && list.get(0).getQuery().equals(query));
        int count = 0;
        for (SearchHistoryEntry entry : entries) {
            if (entry.getQuery().equals(query)) count++;
        }
        assertEquals(1, count);

        main.deleteSearchHistory(query);
        valueOf(main.getQueries(), list -> list.isEmpty() || !list.get(0).getQuery().equals(query));
    }

    @Test
    public void aNewerServerCopyUpdatesTheSyncedPlaylistsInPlace() {
        String uid = "user" + tag;
        MyApplication.getInstance().setCurUserInfo(UserInfoModel.fromJson("{\"id\":\"" + uid + "\",\"playlistVer\":2}"));
        MineViewModel mine = new MineViewModel(app, repo);
        mine.syncRemoteToDB(serverCopy(uid, 3));
        waitUntil(() -> collectedCounts(uid).equals(Collections.singletonList(3L)));
        mine.syncRemoteToDB(serverCopy(uid, 7));
        waitUntil(() -> collectedCounts(uid).equals(Collections.singletonList(7L)));
    }

    @Test
    public void finishedDownloadLandsInTheDownloadsPlaylist() {
        String videoId = "dl" + tag;
        DownloadInfoModel model = new DownloadInfoModel("m4a", "128k", "", "http://localhost/x",
                "/sdcard/Download/" + videoId + ".m4a", "thumb", videoId, "Title " + videoId, "Channel");
        repo.upsertDownloadStream(model, 0L, 3).blockingGet();
        List<DownloadStreamEntity> rows = repo.getDownloadStreamByPath(model.getLocalUrl()).blockingGet();
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getState());

        repo.downloadTaskComplete(videoId, 4096L, 1).blockingGet();
        rows = repo.getDownloadStreamByPath(model.getLocalUrl()).blockingGet();
        assertEquals(1, rows.get(0).getState());
        assertEquals(4096L, rows.get(0).getFileSize());
        PlaylistEntity downloads = valueOf(repo.getDownloadedPlaylist(), p -> p != null);
        MusicEntity item = io(() -> repo.getLocalDataSource().rx_getItem(downloads.getId(), videoId));
        assertEquals(model.getLocalUrl(), item.getFilePath());
        assertEquals("Title " + videoId, item.getTitle());
        assertEquals(1, item.getDownloadState());

        repo.removeDownloadStream(videoId).blockingAwait();
        assertTrue(repo.getDownloadStreamByPath(model.getLocalUrl()).blockingGet().isEmpty());
    }

    private MyPlaylistsModel serverCopy(String uid, long songs) {
        YYPlaylist favorite = new YYPlaylist();
        favorite.setInfos(new YYPlaylistInfo("Favourites", "fav" + tag, "", 0, 0));
        MyPlaylistsModel model = new MyPlaylistsModel();
        model.setUid(uid);
        model.setFavorite(favorite);
        model.setSonglists(new ArrayList<>());
        model.setCollections(Collections.singletonList(new YYPlaylistInfo("Collected", "col" + tag, "", songs, 1)));
        return model;
    }

    private List<Long> collectedCounts(String uid) {
        List<Long> counts = new ArrayList<>();
        for (PlaylistEntity p : repo.getLocalDataSource().getPlaylistDao().getAllByUserId(uid).blockingFirst()) {
            if ("2".equals(p.getPlaylist_type())) counts.add(p.getStream_count());
        }
        return counts;
    }

    private List<String> videoIds(long playlistId) {
        List<String> ids = new ArrayList<>();
        for (MusicEntity m : repo.getLocalDataSource().getStreamDao().getAllById(playlistId).blockingFirst()) {
            ids.add(m.getVideoId());
        }
        return ids;
    }

    private static MusicEntity track(String videoId) {
        MusicEntity track = new MusicEntity(new Date(), "Song " + videoId, "Channel", videoId,
                "cover-" + videoId, 1000, null, 0, 0, 0);
        track.setType(1);
        return track;
    }

    private static <T> T io(Callable<T> callable) {
        return Maybe.fromCallable(callable).subscribeOn(Schedulers.io()).blockingGet();
    }

    interface Check<T> {
        boolean test(T value);
    }

    /** The first value of the LiveData that passes the check. */
    private static <T> T valueOf(LiveData<T> data, Check<T> check) {
        AtomicReference<T> value = new AtomicReference<>();
        boolean[] got = {false};
        Observer<T> observer = v -> {
            if (check.test(v)) {
                value.set(v);
                got[0] = true;
            }
        };
        data.observeForever(observer);
        waitUntil(() -> got[0]);
        data.removeObserver(observer);
        return value.get();
    }

    private static <T> T await(Maybe<T> maybe) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        boolean[] done = {false};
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
