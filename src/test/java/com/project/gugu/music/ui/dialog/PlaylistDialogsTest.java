/*
 * Exercises, under Robolectric, the dialogs that add a track to a playlist: the fragment-based
 * PlaylistAppendDialog and PlaylistCreationDialog shown in a FragmentActivity, and the
 * window-based CollectDialog and CreateCollectDialog built on the Application. Each test seeds the
 * repository, shows a dialog, clicks its views, then polls with waitUntil until the dialog closes,
 * because repository writes run off the main thread while the main looper must still be pumped.
 * Results are read back through valueOf and await, through the latest toast, and through the
 * EventBus event types that onEvent collects. setUp registers this instance on the default bus and
 * tearDown unregisters it.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.adapter.LocalItemListAdapter;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistCreationDialog;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.utils.PrefsUtils;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Adding a track to a playlist, from lists and from the player's queue: to an existing or a new playlist
 * through PlaylistAppendDialog (lists) and CollectDialog (player, overlay windows), and the name
 * rules of both creation dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogsTest {

    private Application app;
    private MyMusicRepository repo;
    private FragmentActivity activity;
    /**
     * EventBus event types received during one test, in arrival order; tests check whether type 9
     * is among them.
     */
    private final List<Integer> events = new ArrayList<>();
    /** What the player reads when the favourite event reaches it (it re-checks the current track). */
    private Boolean favouriteWhenNotified;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is reported as granted for the whole test, before any dialog is
        // built.
        ShadowSettings.setCanDrawOverlays(true);
        PrefsUtils.initPrefs(app);
        repo = Injection.provideMyMusicRepository(app);
        // setup() takes the activity through create, start and resume, so its support
        // FragmentManager can show DialogFragments.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Without this registration onEvent gets nothing; tearDown's unregister keeps the bus from
        // holding this instance afterwards.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusEvent event) {
        events.add(event.getEventType());
        // The check runs inside the handler, so it reads the favourite state at the moment the
        // event is delivered. A TRUE here shows the track was stored before the event went out,
        // not just by the end of the test. blockingGet holds the posting thread until the query
        // returns.
        if (event.getEventType() == 9) favouriteWhenNotified = repo.checkIsFavorite("vid-fav").blockingGet();
    }

    @Test
    public void pickedPlaylistGetsTheTrackAndDialogCloses() {
        // await blocks until the Maybe emits the new playlist's row id.
        long id = await(repo.createPlaylist("Road trip", "0"));
        MusicEntity track = track("vid-road", null);

        PlaylistAppendDialog dialog = PlaylistAppendDialog.fromStream(track);
        dialog.show(activity.getSupportFragmentManager(), "append");
        // Lets the dialog build its view and start loading the playlist list.
        idle();
        clickPlaylist(dialog.getDialog().findViewById(R.id.collect_recycler), "Road trip");

        // The dialog dismisses itself only after the write finishes, so polling gives the io work
        // time to complete.
        waitUntil(() -> !dialog.isAdded());
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("vid-road"), videoIds(id));
        // getPlaylistSync is a blocking query, so it is wrapped in fromCallable and run on the io
        // scheduler. A count of 1 shows the playlist's counter was updated along with its items.
        assertEquals(1, await(Maybe.fromCallable(() -> repo.getPlaylistSync(id)).subscribeOn(Schedulers.io())).getStream_count());
        // Adding to an ordinary playlist posts no type-9 event, unlike the favourites case below.
        assertFalse(events.contains(9));
    }

    @Test
    public void favouritesFromThePlayerPostTheFavouriteEvent() {
        // Reuses the favourites row if it exists, otherwise creates it.
        long id = favouritesId();
        MusicEntity track = track("vid-fav", null);

        CollectDialog dialog = new CollectDialog(app);
        dialog.setInfo(track);
        dialog.show();
        idle();
        clickPlaylist(dialog.mRecyclerView, MyMusicRepository.FAVORITE_PLAYLIST);

        waitUntil(() -> !dialog.isShowing());
        assertTrue(events.contains(9));
        // Compared with Boolean.TRUE, so a null (event not delivered or check not run) fails as
        // well.
        assertEquals(Boolean.TRUE, favouriteWhenNotified);
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(videoIds(id).contains("vid-fav"));
    }

    @Test
    public void newPlaylistFromTheListsHoldsTheTrack() {
        // A non-null path makes track() set type 0 instead of 1.
        MusicEntity local = track("vid-local", "/sdcard/Music/local.mp3");

        PlaylistAppendDialog append = PlaylistAppendDialog.fromStream(local);
        append.show(activity.getSupportFragmentManager(), "append");
        idle();
        // The add button hands over to the creation dialog, which is then found by its tag.
        append.getDialog().findViewById(R.id.add_collect).performClick();
        idle();
        DialogFragment create = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PlaylistCreationDialog");
        assertTrue(create instanceof PlaylistCreationDialog);
        // The append dialog is already dismissed once the creation dialog is up.
        assertFalse(append.isAdded());

        ((EditText) create.getDialog().findViewById(R.id.edit_collect_name)).setText("Night drive");
        create.getDialog().findViewById(R.id.text_confirm).performClick();

        waitUntil(() -> !create.isAdded());
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        PlaylistEntity created = null;
        // The last playlist with this title wins; if there is none, created stays null and the
        // next assertion throws.
        for (PlaylistEntity p : valueOf(repo.getLocalPlaylists())) {
            if ("Night drive".equals(p.getTitle())) created = p;
        }
        // A playlist made this way is stored with type "5", not the "0" that the repository calls
        // in these tests use.
        assertEquals("5", created.getPlaylist_type());
        assertEquals(List.of("vid-local"), videoIds(created.getId()));
    }

    @Test
    public void newPlaylistFromThePlayerHoldsTheTrack() {
        CollectDialog collect = new CollectDialog(app);
        collect.setInfo(track("vid-queue", null));
        collect.show();
        idle();
        // On the player side, the add button hides the CollectDialog and opens a
        // CreateCollectDialog, which is taken as the latest dialog Robolectric recorded.
        collect.findViewById(R.id.add_collect).performClick();
        idle();
        assertFalse(collect.isShowing());
        CreateCollectDialog create = (CreateCollectDialog) ShadowDialog.getLatestDialog();

        create.editCollectName.setText("Queue picks");
        create.findViewById(R.id.text_confirm).performClick();

        waitUntil(() -> !create.isShowing());
        assertEquals(app.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        // The lookup uses type "0", so this also checks the type the player path stores.
        PlaylistEntity created = valueOf(repo.getPlaylist("Queue picks", "0"));
        assertEquals(List.of("vid-queue"), videoIds(created.getId()));
    }

    @Test
    public void emptyAndOverlongNamesAreRefused() {
        // 31 characters is refused as too long; the length assertion keeps the literal at 31 if it
        // is edited.
        String name31 = "abcdefghijklmnopqrstuvwxyz01234";
        assertEquals(31, name31.length());

        CollectDialog collect = new CollectDialog(app);
        collect.setInfo(track("vid-names", null));
        collect.show();
        idle();
        collect.findViewById(R.id.add_collect).performClick();
        idle();
        CreateCollectDialog create = (CreateCollectDialog) ShadowDialog.getLatestDialog();
        // Whitespace only counts as empty for CreateCollectDialog; the fragment dialog is checked
        // with "".
        assertRefused(create.editCollectName, create.findViewById(R.id.text_confirm), "   ", R.string.not_empty);
        assertRefused(create.editCollectName, create.findViewById(R.id.text_confirm), name31, R.string.excess_length);
        // Refused names leave the dialog open.
        assertTrue(create.isShowing());

        PlaylistCreationDialog fm = PlaylistCreationDialog.newInstance("0");
        fm.show(activity.getSupportFragmentManager(), "create");
        idle();
        Dialog d = fm.getDialog();
        assertRefused(d.findViewById(R.id.edit_collect_name), d.findViewById(R.id.text_confirm), "", R.string.not_empty);
        assertRefused(d.findViewById(R.id.edit_collect_name), d.findViewById(R.id.text_confirm), name31, R.string.excess_length);
        assertTrue(fm.isAdded());

        // Neither refused name produced a playlist row.
        assertNull(valueOf(repo.getPlaylist(name31, "0")));
        assertNull(valueOf(repo.getPlaylist("   ", "0")));
    }

    @Test
    public void duplicateNameIsAnsweredExists() {
        await(repo.createPlaylist("Twice", "0"));

        PlaylistCreationDialog dialog = PlaylistCreationDialog.newInstance("0");
        dialog.show(activity.getSupportFragmentManager(), "create");
        idle();
        ((EditText) dialog.getDialog().findViewById(R.id.edit_collect_name)).setText("Twice");
        dialog.getDialog().findViewById(R.id.text_confirm).performClick();

        // A duplicate still closes the dialog, but with the collect_existed toast instead of
        // add_success.
        waitUntil(() -> !dialog.isAdded());
        assertEquals(app.getString(R.string.collect_existed), ShadowToast.getTextOfLatestToast());
    }

    private void assertRefused(View edit, View confirm, String name, int error) {
        EditText field = (EditText) edit;
        // Clearing the previous error makes the assertion see only the error set by this click.
        // String.valueOf turns a missing error into "null", so it fails the equals check rather
        // than throwing.
        field.setError(null);
        field.setText(name);
        confirm.performClick();
        idle();
        assertEquals(app.getString(error), String.valueOf(field.getError()));
    }

    private static MusicEntity track(String videoId, String path) {
        MusicEntity track = new MusicEntity(new Date(), "Song " + videoId, "Channel", videoId,
                "", 180000, path, 0, 0, 0);
        // Tracks without a path get type 1 and tracks with a path get type 0.
        track.setType(path == null ? 1 : 0);
        return track;
    }

    private long favouritesId() {
        PlaylistEntity fav = valueOf(repo.getMyFavoritePlaylist());
        return fav != null ? fav.getId() : await(repo.createPlaylist(MyMusicRepository.FAVORITE_PLAYLIST, "0"));
    }

    /** Clicks the row of the playlist with this title once the list shows it. */
    @SuppressWarnings("unchecked")
    private static void clickPlaylist(RecyclerView list, String title) {
        LocalItemListAdapter<PlaylistEntity> adapter = (LocalItemListAdapter<PlaylistEntity>) list.getAdapter();
        // A one-slot array holds the index because the lambda can only capture effectively final
        // locals; the last matching row is kept.
        int[] row = {-1};
        waitUntil(() -> {
            List<PlaylistEntity> items = adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (title.equals(items.get(i).getTitle())) row[0] = i;
            }
            return row[0] >= 0;
        });
        // Measures and lays out at a fixed 1080 by 4000 so rows get bound view holders;
        // findViewHolderForAdapterPosition returns null for an unbound row, so a row beyond that
        // height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View item = list.findViewHolderForAdapterPosition(row[0]).itemView;
        // The favourites row is not compared by its name view; other rows must show the exact
        // title.
        if (!MyMusicRepository.FAVORITE_PLAYLIST.equals(title)) {
            assertEquals(title, ((TextView) item.findViewById(R.id.text_collect_name)).getText().toString());
        }
        item.performClick();
    }

    private List<String> videoIds(long playlistId) {
        List<String> ids = new ArrayList<>();
        // Ids come out in the order the repository query returns them.
        for (MusicEntity m : valueOf(repo.getPlaylistItems(playlistId))) {
            ids.add(m.getVideoId());
        }
        return ids;
    }

    /** The first value a Room LiveData delivers (null when the row does not exist). */
    private static <T> T valueOf(LiveData<T> data) {
        // A separate flag is needed because the delivered value may be null (no row), so null
        // cannot mean "not yet".
        boolean[] got = {false};
        AtomicReference<T> value = new AtomicReference<>();
        androidx.lifecycle.Observer<T> observer = v -> {
            value.set(v);
            got[0] = true;
        };
        // observeForever needs no lifecycle owner; the observer is removed after the first value
        // so later emissions do not touch it.
        data.observeForever(observer);
        waitUntil(() -> got[0]);
        data.removeObserver(observer);
        return value.get();
    }

    private static <T> T await(Maybe<T> maybe) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        boolean[] done = {false};
        // A Maybe ends with a value, an error or empty completion; any of the three ends the wait.
        // Empty returns null.
        maybe.subscribe(v -> {
            value.set(v);
            done[0] = true;
        }, e -> {
            error.set(e);
            done[0] = true;
        }, () -> done[0] = true);
        waitUntil(() -> done[0]);
        // Errors from the repository are rethrown so the test fails with the cause.
        if (error.get() != null) throw new AssertionError(error.get());
        return value.get();
    }

    private static void idle() {
        // Runs only tasks already queued on the main looper, without waiting for background
        // threads.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while Rx io and Room threads work, for at most 30 s. */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass pumps the main looper so callbacks posted from io threads (LiveData,
            // observeOn main) get delivered.
            ShadowLooper.idleMainLooper();
            try {
                // The 20 ms sleep gives background threads time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
