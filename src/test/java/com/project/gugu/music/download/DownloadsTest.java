/*
 * Exercises the download feature with Robolectric against a local server that StandInServer starts
 * when it is not already up. setUp wires the same singletons the app uses (prefs, the NewPipe
 * extractor over DownloaderImpl, Aria and DownloadHelper), then loads the server config through
 * the repository, so AppConfig values such as the blacklist and the reward limit come from the
 * server. Each test opens DownloadManagerActivity on the downloads playlist and reads its tabs or
 * dialogs. Work runs on Rx io and Aria threads, so results are awaited with waitUntil, which keeps
 * idling the main looper where UI callbacks land.
 */
package com.project.gugu.music.download;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.activity.DownloadManagerActivity;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.fragment.DownloadedFragment;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.download.DownloaderImpl;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.adapter.DownloadingAdapter;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.ui.fragment.DownloadingFragment;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.PrefsUtils;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.VideoService;
import org.schabi.newpipe.extractor.search.SearchInfo;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.VideoStream;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading a track and the download manager against the stand-in server: the dialog's formats,
 * an Aria download into the download folder, the downloads playlist and both tabs, and the two
 * gates in front of the dialog (daily quota, channel blacklist).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private Application app;
    /**
     * Loads the config in setUp and finds or creates the downloads playlist in
     * openDownloadManager.
     */
    private MyMusicRepository repo;

    @Before
    public void setUp() throws Exception {
        StandInServer.startUnlessRunning();
        app = RuntimeEnvironment.getApplication();
        // Robolectric grants no manifest permission by itself; a device grants INTERNET (normal)
        // at install, and Aria checks all three before it starts or adds a task.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        PrefsUtils.initPrefs(app);
        // NewPipe gets the app's own downloader, so the test's StreamInfo lookups and the dialog's
        // requests go to the same server through the same client.
        NewPipe.init(DownloaderImpl.init(null));
        Aria.init(app);
        DownloadHelper.init(app);
        // Robolectric's StatFs reports no free space unless told; Aria checks it before a download.
        ShadowStatFs.registerStats(DownloadHelper.getInstance().getRootPath(), 100_000, 100_000, 100_000);
        repo = Injection.provideMyMusicRepository(app);
        // Blocks until the config request finishes; the quota and blacklist tests read the
        // AppConfig values it fills.
        await(repo.getConfig(app));
    }

    @Test
    public void chosenFormatIsDownloadedIntoFolderAndShownInDownloadedTab() throws Exception {
        MusicEntity track = firstTrack(null);
        // Expected rows are derived from the same server data the dialog reads, so the test fixes
        // no format count of its own.
        StreamInfo info = StreamInfo.getInfo(NewPipe.getService(0),
                "http://youtube.com/watch?v=" + track.getVideoId());
        List<String> expected = new ArrayList<>();
        // M4A audio streams come first, each labelled by its average bitrate, so 128 becomes
        // "128k"; then MPEG-4 video streams that carry sound, labelled by resolution. The dialog
        // must show exactly this order.
        for (AudioStream s : info.getAudioStreams()) {
            if (s.getFormat() == MediaFormat.M4A) expected.add(s.average_bitrate + "k");
        }
        for (VideoStream s : info.getVideoStreams()) {
            if (!s.isVideoOnly() && s.getFormat() == MediaFormat.MPEG_4) expected.add(s.resolution);
        }
        assertFalse("the server offers no downloadable format", expected.isEmpty());

        DownloadManagerActivity activity = openDownloadManager();
        DownloadDialog dialog = DownloadDialog.newInstance(activity, track, false);
        dialog.show();
        RecyclerView formats = dialog.findViewById(R.id.recycler_view);
        // The dialog fills its list in the background; waiting for the full count avoids reading a
        // half-filled list.
        waitUntil(() -> formats.getAdapter().getItemCount() == expected.size());
        // A RecyclerView binds rows only during measure and layout, so this pass makes the child
        // views exist before they are read.
        layout(formats);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < formats.getChildCount(); i++) {
            shown.add(((TextView) formats.getChildAt(i).findViewById(R.id.tv_resolution)).getText().toString());
        }
        assertEquals(expected, shown);

        // the first row (the first m4a) is chosen; its size is the server's Content-Length
        String url = info.getAudioStreams().get(0).url;
        // Asked of the server before the click, so the wait below can compare the finished file's
        // length exactly.
        long length = DownloaderImpl.getInstance().getContentLength(url);
        dialog.findViewById(R.id.btn_set).performClick();
        // The click counts one download toward the daily quota; Robolectric starts each test with
        // empty preferences, so the count goes from 0 to 1.
        assertEquals(1, PrefsUtils.getInt("ad_downloaded_count", 0));

        // The saved name is the title with each "/" replaced by a space, plus ".m4a": a title
        // "A/B" is saved as "A B.m4a".
        File file = new File(DownloadHelper.getInstance().getDownloadPath(),
                track.getTitle().replace("/", " ") + ".m4a");
        // Waits both for the file's full length and for DownloadHelper to report the task complete
        // under the video id given as its key.
        waitUntil(() -> file.length() == length
                && DownloadHelper.getInstance().getCompleteTask(track.getVideoId()) != null);

        // mAdapter is private, so reflection reads the Downloaded tab's adapter directly instead
        // of its views.
        Field adapter = DownloadedFragment.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        BaseListAdapter downloaded = (BaseListAdapter) adapter.get(downloadedFragment(activity));
        // The tab is filled asynchronously, so the id is polled for rather than asserted once.
        waitUntil(() -> downloadedIds(downloaded).contains(track.getVideoId()));
    }

    @Test
    public void downloadingTabListsTaskAndTapStartsIt() throws Exception {
        // not the dialog test's video: Aria's queue outlives one test, and a new download of a
        // video first cancels that video's finished task
        MusicEntity track = firstTrack("Paper Harbor");
        StreamInfo info = StreamInfo.getInfo(NewPipe.getService(0),
                "http://youtube.com/watch?v=" + track.getVideoId());
        String url = info.getAudioStreams().get(0).url;
        // A fixed file name in the download folder; the row title checked below must equal it.
        File file = new File(DownloadHelper.getInstance().getDownloadPath(), "queued.m4a");
        // a queued, not yet started task
        Aria.download(this).load(url).setFilePath(file.getPath())
                .setExtendField(track.getVideoId()).add();

        DownloadManagerActivity activity = openDownloadManager();
        // The list is looked up only after the pager has switched to the Downloading page.
        RecyclerView before = downloadingList(activity);
        // The adapter can be null until the tab has loaded Aria's tasks, hence both checks.
        waitUntil(() -> before.getAdapter() != null && before.getAdapter().getItemCount() == 1);
        // the tab's view made anew (detached, attached again) lists the task once
        Fragment tab = downloadingFragment(activity);
        // commitNow runs the detach and the attach at once, destroying and recreating the tab's
        // view; a count of 1 afterwards shows the task was not listed twice.
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView tasks = downloadingList(activity);
        assertEquals(1, tasks.getAdapter().getItemCount());
        layout(tasks);
        View row = tasks.getChildAt(0);
        assertEquals("queued.m4a", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Only a "/" separator is checked, not the sizes themselves.
        assertTrue(((TextView) row.findViewById(R.id.tv_size)).getText().toString().contains("/"));

        // a group task's row shows its alias
        DownloadGroupEntity group = new DownloadGroupEntity();
        group.setAlias("an album");
        RecyclerView groups = new RecyclerView(activity);
        groups.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is tried on its own with one group entity, so no real group download is
        // needed; it gets a mutable ArrayList.
        groups.setAdapter(new DownloadingAdapter(activity, new ArrayList<>(Collections.singletonList(group)), groups));
        layout(groups);
        assertEquals("an album", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        long length = DownloaderImpl.getInstance().getContentLength(url);
        // Tapping a queued task's row starts it; the wait needs both the row gone and the file at
        // the server's full length.
        row.performClick();
        // the finished task leaves the tab and the file is whole
        waitUntil(() -> tasks.getAdapter().getItemCount() == 0 && file.length() == length);
    }

    @Test
    public void pastDailyQuotaTheRewardPromptComesInsteadOfTheDialog() throws Exception {
        // Opened first so the reward ad has an activity to load into.
        DownloadManagerActivity activity = openDownloadManager();
        AdHelper.getInstance().initAndLoadRewardAd(activity);
        waitUntil(() -> AdHelper.getInstance().isRewardAdLoaded());
        // The count is set exactly to the limit, so reaching it is enough: with a limit of 3 and a
        // count of 3 the prompt comes.
        PrefsUtils.putInt("ad_downloaded_count", AppConfig.getRewardedAd().getDownloadLimit());

        downloadedFragment(activity).openDownloadDialog(firstTrack(null));

        // The latest dialog must be the reward prompt, an AlertDialog whose title is the limit
        // message, not the download dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertEquals(app.getString(R.string.title_exceed_download_limit),
                shadowOf(prompt).getTitle().toString());
    }

    @Test
    public void blacklistedChannelIsRefused() throws Exception {
        List<String> blacklist = AppConfig.getInstance().getChannel_blacklist();
        assertFalse("the server config names no blacklisted channel", blacklist == null || blacklist.isEmpty());
        // Needs a track whose uploader name equals the first blacklisted channel exactly.
        MusicEntity track = firstTrack(blacklist.get(0));
        DownloadManagerActivity activity = openDownloadManager();

        downloadedFragment(activity).openDownloadDialog(track);

        assertEquals(app.getString(R.string.toast_copyright_restrictions), ShadowToast.getTextOfLatestToast());
        // The refusal is a toast only; no dialog of any kind is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    /** The first video of the video service, of the given channel when one is named. */
    private MusicEntity firstTrack(String channel) throws Exception {
        // Without a channel the search runs on an empty query, and the first stream item of the
        // results is taken.
        SearchInfo search = SearchInfo.getInfo(NewPipe.getService(0), NewPipe.getService(0)
                .getSearchQHFactory().fromQuery(channel == null ? "" : channel, Collections.emptyList(), ""));
        for (InfoItem item : search.getRelatedItems()) {
            // Results may hold other item kinds and other uploaders; only a stream item whose
            // uploader equals the named channel counts.
            if (item instanceof StreamInfoItem && (channel == null
                    || channel.equals(((StreamInfoItem) item).getUploaderName()))) {
                return new MusicEntity((StreamInfoItem) item, VideoService.videoId(item.getUrl()));
            }
        }
        throw new AssertionError("no track found on the video service for " + channel);
    }

    /**
     * The user's downloads playlist, looked up first and created only when missing, as the
     * repository does when a download completes (the database outlives one test).
     */
    private DownloadManagerActivity openDownloadManager() {
        // The lookup and createPlaylist().blockingGet() block, so they run on the io scheduler
        // while await idles the main looper.
        PlaylistEntity playlist = await(Maybe.fromCallable(() -> {
            long id = repo.getLocalDataSource().getPlaylistDao().getIdOfPlaylist(
                    MyMusicRepository.DOWNLOAD_PLAYLIST, MyApplication.getInstance().getCurrentUserId(), "6");
            // An id of 0 or less means the current user has no downloads playlist of type "6" yet.
            if (id <= 0) id = repo.createPlaylist(MyMusicRepository.DOWNLOAD_PLAYLIST, "6").blockingGet();
            return repo.getPlaylistSync(id);
        }).subscribeOn(Schedulers.io()));
        // The cast selects the Parcelable overload of putExtra, so the entity travels as a parcel
        // under this key.
        Intent intent = new Intent(app, DownloadManagerActivity.class)
                .putExtra("extra_playlist_info", (android.os.Parcelable) playlist);
        // setup() takes the activity through create, start and resume and makes it visible, so
        // both tabs exist before the looper is idled.
        DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class, intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private DownloadedFragment downloadedFragment(DownloadManagerActivity activity) {
        // Returns the first match among the activity's fragments and fails the test instead of
        // returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadedFragment) return (DownloadedFragment) f;
        }
        throw new AssertionError("no Downloaded tab");
    }

    private RecyclerView downloadingList(DownloadManagerActivity activity) {
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling lets the pager attach the Downloading tab's view before it is searched.
        ShadowLooper.idleMainLooper();
        return findList(downloadingFragment(activity).getView());
    }

    private DownloadingFragment downloadingFragment(DownloadManagerActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadingFragment) return (DownloadingFragment) f;
        }
        throw new AssertionError("no Downloading tab");
    }

    private static RecyclerView findList(View view) {
        // Depth-first, so the first RecyclerView in child order wins; null when the tree has none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView r = findList(((ViewGroup) view).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private static List<String> downloadedIds(BaseListAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items that are not MusicEntity are skipped, so only track rows give ids.
            Object item = adapter.getItem(i);
            if (item instanceof MusicEntity) ids.add(((MusicEntity) item).getVideoId());
        }
        return ids;
    }

    private static void layout(RecyclerView list) {
        // Exact 1080 by 1920 specs give the list a fixed area, so there is room to bind the rows
        // the assertions read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static <T> T await(Maybe<T> maybe) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // A one-element array lets the lambdas set a flag that waitUntil reads.
        boolean[] done = {false};
        // A Maybe ends with a value, an error or an empty completion; the empty case leaves the
        // value null, which is returned.
        maybe.subscribe(v -> {
            value.set(v);
            done[0] = true;
        }, e -> {
            error.set(e);
            done[0] = true;
        }, () -> done[0] = true);
        waitUntil(() -> done[0]);
        // An error becomes an assertion failure carrying the original as its cause.
        if (error.get() != null) throw new AssertionError(error.get());
        return value.get();
    }

    /** Runs the main looper while background threads (Rx io, Aria) work, for at most 60 s. */
    private static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before any idling, so one already true returns at once;
        // otherwise each round idles the main looper and sleeps 20 ms until it holds or 60 s pass.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
