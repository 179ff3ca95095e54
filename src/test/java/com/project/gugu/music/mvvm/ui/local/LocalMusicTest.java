/*
 * Runs the local-music screens under Robolectric. setUp hands PlayManager a working
 * WindowPlayerService binder, so tapping a song builds a real play queue that queueTitles reads
 * back. Each test first calls songs, then opens LocalMusicActivity or AlbumDetailActivity. It
 * reads titles from RecyclerView rows that list lays out at a fixed size, because lists have no
 * children until they are measured and laid out. Lists fill after setup returns, so every open
 * goes through waitUntil, which alternates main-looper idles with short sleeps.
 */
package com.project.gugu.music.mvvm.ui.local;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.host.MediaStoreProvider;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.ui.local.activity.AlbumDetailActivity;
import com.project.gugu.music.mvvm.ui.local.activity.LocalMusicActivity;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.yuyakaido.android.rxmedialoader.RxMediaLoader;
import com.yuyakaido.android.rxmedialoader.entity.Album;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local music and the album/artist detail, over the device's MediaStore (the host's stand-in)
 * filled from the files each test writes into the Music folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreProvider.Scanner.class)
public class LocalMusicTest {

    private Application app;
    /**
     * Resolved once per test instance; songs writes its Artist/Album/Title tree under it, and the
     * delete test checks a file here.
     */
    private final File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    /**
     * Kept so tearDown stops the same instance whose binder was handed to PlayManager.
     */
    private WindowPlayerService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so any storage permission check made by the screens
        // passes without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Lets any overlay check pass before the window player service is created.
        ShadowSettings.setCanDrawOverlays(true);
        // The service is created directly and its binder is registered with the shadow
        // application, so the bindService call inside PlayManager.bindToService is answered with
        // this binder.
        service = Robolectric.buildService(WindowPlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        PlayManager.bindToService(app, null);
        // The connection callback is posted to the main looper; idling delivers it before any test
        // taps a row.
        idle();
    }

    @After
    public void tearDown() {
        // the service's listeners are static: the next test must hear neither this window nor a
        // late answer to its player, which release drops
        service.stopService(false);
    }

    /** Writes three music files into the device's Music folder (Artist/Album/Title.mp3), then starts the MediaStore. */
    private void songs() throws Exception {
        // Three files over two artists and two albums: Ann owns a1 and c3, and album Second holds
        // b2 and c3, which the tab and detail assertions count on.
        for (String path : new String[]{"Ann/First/a1", "Bob/Second/b2", "Ann/Second/c3"}) {
            File file = new File(music, path + ".mp3");
            // Creates the Artist/Album folders; the false result when they already exist is
            // ignored.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 180 s at 128 kbit/s: the player stand-in times a file by its size
                out.write(new byte[180 * 16_000]);
            }
        }
        // Called only after every file is written, so whatever it reads from the folder includes
        // all three.
        MediaStoreProvider.start(null);
    }

    /**
     * In paused looper mode, posted work only runs when the test drains the queue like this.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls every 20 ms or so, idling the looper between tries so results posted from background
     * threads are delivered; gives up with an AssertionError after 20 s.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Measures at exactly 1080x1920 and lays out, so the adapter's rows exist as children; it is
     * called again after each data change so the children reflect the new items.
     */
    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Reads tv_title from the laid-out children in order, so only rows created by the last layout
     * are seen.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** Taps row i: its content view (the detail list wraps each row in a swipe layout). */
    private static void clickRow(RecyclerView list, int i) {
        ((View) list.getChildAt(i).findViewById(R.id.tv_title).getParent()).performClick();
        // Click handlers may post work such as starting playback, so the looper is drained before
        // the caller asserts.
        idle();
    }

    /**
     * The titles of PlayManager's current queue, in queue order, used to check what a tap queued.
     */
    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (MusicEntity e : PlayManager.getPlayQueue()) titles.add(e.getTitle());
        return titles;
    }

    /**
     * The first tab is ready only when it holds all three songs written by songs.
     */
    private LocalMusicActivity openLocalMusic() {
        LocalMusicActivity activity = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        return activity;
    }

    /**
     * Waits for any rows at all, since the count differs per album or artist.
     */
    private AlbumDetailActivity openDetail(Intent intent) {
        AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        waitUntil(() -> list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void listsSongsAlbumsAndArtistsAndASongPlaysTheSongList() throws Exception {
        songs();
        LocalMusicActivity activity = openLocalMusic();
        RecyclerView list = list(activity);
        // Songs are listed a1, b2, c3, and row 0's artist line shows the folder name Ann.
        assertEquals(Arrays.asList("a1", "b2", "c3"), titles(list));
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_artist)).getText().toString());

        // Tapping the middle song queues the whole song list and starts at index 1.
        clickRow(list, 1);
        assertEquals(Arrays.asList("a1", "b2", "c3"), queueTitles());
        assertEquals(1, PlayManager.position());

        TabLayout tabs = activity.findViewById(R.id.tab);
        // Tab 1 lists albums and tab 2 lists artists; list() lays the list out again after each
        // switch so the new rows exist.
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("First", "Second"), titles(list(activity)));
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("Ann", "Bob"), titles(list(activity)));

        // an artist opens the detail with its songs, titled by the artist
        clickRow(list(activity), 0);
        // The tap only records the intent; openDetail builds the detail activity from it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        AlbumDetailActivity detail = openDetail(next);
        // Only Ann's songs: a1 from First and c3 from Second.
        assertEquals(Arrays.asList("a1", "c3"), titles(list(detail)));
        assertEquals("Ann", detail.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void albumDetailListsItsSongsAndPlaysFromTheTappedOne() throws Exception {
        songs();
        LocalMusicActivity activity = openLocalMusic();
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select();
        // Row 1 of the album tab is Second, following the First, Second order asserted in the
        // first test.
        clickRow(list(activity), 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The album travels as a parcelable extra under extra_album.
        Album album = next.getParcelableExtra("extra_album");
        assertEquals("Second", album.name);

        AlbumDetailActivity detail = openDetail(next);
        RecyclerView songs = list(detail);
        assertEquals(Arrays.asList("b2", "c3"), titles(songs));
        // Tapping c3, the second row, queues just the album's two songs at position 1.
        clickRow(songs, 1);
        assertEquals(Arrays.asList("b2", "c3"), queueTitles());
        assertEquals(1, PlayManager.position());
    }

    @Test
    public void deleteFromTheSwipeMenuRemovesTheFileAndTheRowOnlyAfterConfirming() throws Exception {
        songs();
        // Index 1 of the loader's album list must be Second, because the steps below expect b2 at
        // row 0 and c3 after it.
        Album second = RxMediaLoader.albums(app, null).blockingGet().get(1);
        AlbumDetailActivity detail = openDetail(new Intent(app, AlbumDetailActivity.class).putExtra("extra_album", second));
        File file = new File(music, "Bob/Second/b2.mp3");

        // the right menu holds add (0) and delete (1)
        ViewGroup menu = (ViewGroup) ((ViewGroup) list(detail).getChildAt(0)).getChildAt(1);
        // Child 1 of row 0 is the right-hand swipe menu; performClick fires its listener without a
        // swipe.
        menu.getChildAt(1).performClick();
        // Cancelling first shows that nothing is removed before confirmation: the file and both
        // rows stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(file.exists());
        assertEquals(Arrays.asList("b2", "c3"), titles(list(detail)));

        // The menu is looked up again because the list was laid out anew and row 0's view may have
        // been rebound.
        menu = (ViewGroup) ((ViewGroup) list(detail).getChildAt(0)).getChildAt(1);
        menu.getChildAt(1).performClick();
        // Confirming deletes b2's file and its row, leaving c3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(Arrays.asList("c3"), titles(list(detail)));
        // the media scanner is told, so the device's MediaStore drops the row too
        assertEquals(1, RxMediaLoader.audiosForAlbum(app, null, second.id).blockingGet().size());
    }
}
