package com.project.gugu.music.mvvm.ui.local;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.ui.local.activity.AlbumDetailActivity;
import com.project.gugu.music.mvvm.ui.local.activity.LocalMusicActivity;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.yuyakaido.android.rxmedialoader.entity.Album;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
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
 * Job 16: local music and the album/artist detail, over a MediaStore answered by rows for the
 * files each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    /** The device's MediaStore: audio rows in SQLite, albums and artists grouped from them. */
    public static class FakeMediaStore extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, is_music INTEGER,"
                    + " date_modified INTEGER, duration INTEGER, _size INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String table;
            switch (uri.getLastPathSegment()) {
                case "albums":
                    table = "(SELECT album_id AS _id, album, NULL AS album_art FROM audio GROUP BY album_id)";
                    break;
                case "artists":
                    table = "(SELECT artist_id AS _id, artist FROM audio GROUP BY artist_id)";
                    break;
                default:
                    table = "audio";
            }
            return db.query(table, projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
    }

    private Application app;
    private WindowPlayerService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        service = Robolectric.buildService(WindowPlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        PlayManager.bindToService(app, null);
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // the service's listeners are static; the next test's service must not feed this window
        java.lang.reflect.Field field = WindowPlayerService.class.getDeclaredField("floatingWindow");
        field.setAccessible(true);
        WindowPlayerService.removeListener((OnVideoStateListener) field.get(service));
        FakeMediaStore.db.close();
    }

    /** Writes a music file and its MediaStore row. */
    private File song(long id, String name, long artistId, String artist, long albumId, String album)
            throws Exception {
        File file = new File(app.getFilesDir(), name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 180 s at 128 kbit/s, as its row says: the player stand-in times a file by its size
            out.write(new byte[180 * 16_000]);
        }
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("artist", artist);
        row.put("artist_id", artistId);
        row.put("album", album);
        row.put("album_id", albumId);
        row.put("is_music", 1);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("duration", 180_000);
        row.put("_size", file.length());
        FakeMediaStore.db.insert("audio", null, row);
        return file;
    }

    private void songs() throws Exception {
        song(1, "a1", 10, "Ann", 100, "First");
        song(2, "b2", 20, "Bob", 200, "Second");
        song(3, "c3", 10, "Ann", 200, "Second");
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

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

    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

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
        idle();
    }

    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (MusicEntity e : PlayManager.getPlayQueue()) titles.add(e.getTitle());
        return titles;
    }

    private LocalMusicActivity openLocalMusic() {
        LocalMusicActivity activity = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 3);
        return activity;
    }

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
        assertEquals(Arrays.asList("a1", "b2", "c3"), titles(list));
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_artist)).getText().toString());

        clickRow(list, 1);
        assertEquals(Arrays.asList("a1", "b2", "c3"), queueTitles());
        assertEquals(1, PlayManager.position());

        TabLayout tabs = activity.findViewById(R.id.tab);
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("First", "Second"), titles(list(activity)));
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("Ann", "Bob"), titles(list(activity)));

        // an artist opens the detail with its songs, titled by the artist
        clickRow(list(activity), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        AlbumDetailActivity detail = openDetail(next);
        assertEquals(Arrays.asList("a1", "c3"), titles(list(detail)));
        assertEquals("Ann", detail.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void albumDetailListsItsSongsAndPlaysFromTheTappedOne() throws Exception {
        songs();
        LocalMusicActivity activity = openLocalMusic();
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select();
        clickRow(list(activity), 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Album album = next.getParcelableExtra("extra_album");
        assertEquals("Second", album.name);

        AlbumDetailActivity detail = openDetail(next);
        RecyclerView songs = list(detail);
        assertEquals(Arrays.asList("b2", "c3"), titles(songs));
        clickRow(songs, 1);
        assertEquals(Arrays.asList("b2", "c3"), queueTitles());
        assertEquals(1, PlayManager.position());
    }

    @Test
    public void deleteFromTheSwipeMenuRemovesTheFileAndTheRowOnlyAfterConfirming() throws Exception {
        songs();
        Intent intent = new Intent(app, AlbumDetailActivity.class)
                .putExtra("extra_album", new Album(200, "Second", null));
        AlbumDetailActivity detail = openDetail(intent);
        File file = new File(app.getFilesDir(), "b2.mp3");

        // the right menu holds add (0) and delete (1)
        ViewGroup menu = (ViewGroup) ((ViewGroup) list(detail).getChildAt(0)).getChildAt(1);
        menu.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(file.exists());
        assertEquals(Arrays.asList("b2", "c3"), titles(list(detail)));

        menu = (ViewGroup) ((ViewGroup) list(detail).getChildAt(0)).getChildAt(1);
        menu.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        // the media scanner is told, so the device's MediaStore drops the row too
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(Arrays.asList("c3"), titles(list(detail)));
    }
}
