/*
 * Checks the remote config and download-event paths of the app's own client against StandInServer,
 * which each setUp starts if it is not already running. Results are checked in two places: the
 * app's objects (the AppConfig singleton and PrefsUtils values) and the server's request log,
 * which serverLog reads over HTTP. The base URL comes from the gugu.base.url system property,
 * falling back to the app's base_url string. Events are sent asynchronously, so awaitLog polls the
 * log rather than reading it once.
 */
package com.project.gugu.music.service;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.project.gugu.music.R;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.viewmodel.TracksViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The backend through the app's own client (Injection, MyMusicRepository, ConfigPresenter)
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private Application app;
    private MyMusicRepository repo;
    /**
     * Root URL of the server; serverLog appends _log and a filter to it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        StandInServer.startUnlessRunning();
        app = RuntimeEnvironment.getApplication();
        base = System.getProperty("gugu.base.url", app.getString(R.string.base_url));
        // Prefs are initialised before the repository is built, since config caching and restoring
        // below go through PrefsUtils.
        PrefsUtils.initPrefs(app);
        repo = Injection.provideMyMusicRepository(app);
    }

    @Test
    public void remoteConfigIsFetchedSavedAndRestoredFromTheCache() throws Exception {
        // Resets the singleton to defaults, where downloading is off, so the fetch has something
        // visible to change.
        AppConfig.saveInstance(new AppConfig());
        assertFalse(AppConfig.getInstance().isDownloadable());

        // blockingGet waits for the fetch; the result is the very instance installed as
        // AppConfig's singleton.
        AppConfig fetched = repo.getConfig(app).blockingGet();
        assertSame(fetched, AppConfig.getInstance());
        assertTrue(fetched.isDownloadable());
        assertTrue(fetched.isBb_enable());
        // The config request must appear in the server log with the appVer query value shown.
        assertTrue(serverLog("GET api/config").get(0).contains("appVer=202106040"));

        // a new start: defaults until init reads the cached JSON
        String cached = PrefsUtils.getString("app_configs_json", "");
        // Defaults first, then the cached JSON is put back, so only init can bring the fetched
        // values back.
        AppConfig.saveInstance(new AppConfig());
        PrefsUtils.putString("app_configs_json", cached);
        AppConfig.getInstance().init();
        AppConfig restored = AppConfig.getInstance();
        assertTrue(restored.isDownloadable());
        assertEquals(Collections.singletonList("Copyright Label Music"), restored.getChannel_blacklist());
        assertEquals(3, AppConfig.getBannerAd().getType());
        assertEquals("1600000000001", AppConfig.getBannerAd().getUnit_default());
    }

    @Test
    public void downloadEventIsSentOnlyWhenEnabledAndBlacklistedChannelsAsCopyright() throws Exception {
        // Fetches the config first, so event statistics and the channel blacklist come from the
        // server.
        repo.getConfig(app).blockingGet();
        TracksViewModel vm = new TracksViewModel(app, repo);
        // A per-run prefix in each video id keeps this run's events apart from earlier ones still
        // in the server's log.
        String run = "t" + System.nanoTime();

        // logDownloadEvent returns true for a blacklisted channel and false for any other, yet
        // both still send an event.
        assertTrue(vm.logDownloadEvent(track(run + "a", "Copyright Label Music")));
        assertFalse(vm.logDownloadEvent(track(run + "b", "Aurora Lane")));
        // The events arrive asynchronously, so the log is polled for each video id.
        String copyright = awaitLog(run + "a");
        String download = awaitLog(run + "b");
        assertTrue(copyright.contains("\"name\":\"event_copyright\""));
        assertFalse(copyright.contains("channelTitle"));
        assertTrue(download.contains("\"name\":\"event_download\""));
        assertTrue(download.contains("\"channelTitle\":\"Aurora Lane\""));

        // bit 0 of event_statistics off: nothing is sent, and no channel counts as blocked
        AppConfig.getInstance().setEvent_statistics(2);
        assertFalse(vm.logDownloadEvent(track(run + "c", "Copyright Label Music")));
        // Half a second gives a stray send time to reach the server before the log is checked for
        // it.
        Thread.sleep(500);
        assertTrue(serverLog(run + "c").isEmpty());
    }

    /**
     * Only the video id and channel vary; the id carries the run prefix so the server log can be
     * searched by it.
     */
    private static MusicEntity track(String videoId, String channel) {
        return new MusicEntity(new Date(), "title " + videoId, channel, videoId, "", 200, null, 0, 0, 0);
    }

    /**
     * Polls every 50 ms for up to 5 s and returns the newest matching line.
     */
    private String awaitLog(String text) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            List<String> lines = serverLog(text);
            if (!lines.isEmpty()) return lines.get(0);
            Thread.sleep(50);
        }
        throw new AssertionError("the server received nothing with " + text);
    }

    /** What the server received, newest first, filtered by text. */
    private List<String> serverLog(String text) throws Exception {
        // The filter text is URL-encoded so spaces and quotes survive the query string.
        try (InputStream in = new URL(base + "_log?contains=" + URLEncoder.encode(text, "UTF-8")).openStream()) {
            // The \A delimiter makes next() return the whole body at once, which must be a JSON
            // array of strings.
            JsonArray lines = JsonParser.parseString(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()).getAsJsonArray();
            List<String> result = new ArrayList<>();
            for (int i = lines.size() - 1; i >= 0; i--) result.add(lines.get(i).getAsString());
            return result;
        }
    }
}
