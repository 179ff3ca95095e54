/*
 * Drives the My music fragment and the playlist screens it opens under Robolectric. It seeds
 * playlists and tracks through the repository from Injection, then checks both the rendered views
 * and the database. Each test builds its page through startPage, which also records the host
 * activity that vm and the started-activity check read, so those calls only work after startPage.
 * Repository calls return RxJava Maybes that await resolves, and LiveData lists are read through
 * current; both rest on waitUntil, which keeps draining the main looper so posted UI work and
 * observers run while the test thread waits. Row lookups call layout first because a detached
 * RecyclerView has no child views until it is measured and laid out.
 */
package com.project.gugu.music.ui.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.services.youtube.model.Playlist;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.host.MediaStoreProvider;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistCreationDialog;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel;
import com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel;
import com.project.gugu.music.mvvm.viewmodel.PlaylistEditViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.eventbus.events.FMPlayerEvent;
import com.project.gugu.music.service.presenter.HistoryPlayPresenter;
import com.project.gugu.music.ui.activity.LocalPlaylistActivity;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.activity.PlaylistItemManagerActivity;
import com.project.gugu.music.ui.activity.PlaylistManagerActivity;
import com.project.gugu.music.ui.dialog.PopupAdDialog;
import com.project.gugu.music.utils.PrefsUtils;

import io.reactivex.Maybe;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My music page: overview, groups, rename/delete, new playlist, import, and the
 * playlist screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {
    private Application app;
    private MyMusicRepository repo;
    /**
     * Set by startPage; vm and the started-activity check in the favourites test read it, so both
     * are only valid after a page has been built.
     */
    private AppCompatActivity host;

    /**
     * StandInServer.startUnlessRunning lets tests in one JVM share the server and its data, so
     * rows from earlier tests can remain; this is why titles carry System.nanoTime suffixes and
     * counts are read from the repository instead of fixed.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.startUnlessRunning();
        app = RuntimeEnvironment.getApplication();
        PrefsUtils.initPrefs(app);
        ShadowSettings.setCanDrawOverlays(true);
        // The repository is obtained only after preferences and AppConfig are in place, and the
        // looper is drained so nothing posted during setup runs in the middle of a test.
        AppConfig.saveInstance(new AppConfig());
        repo = Injection.provideMyMusicRepository(app);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a bare AppCompatActivity and attaches a new MyMusicFragment to its content view.
     * commitNow makes getView usable on return, and idling runs the fragment's first posted work.
     */
    private MyMusicFragment startPage() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyMusicFragment fragment = new MyMusicFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * Returns the MyMusicViewModel that MainActivity.obtainViewModel gives for host, so it reads
     * null host if called before startPage.
     */
    private MyMusicViewModel vm() {
        return MainActivity.obtainViewModel(host);
    }

    /**
     * Waits for the new id and then reloads the row by that id, so the returned entity holds what
     * the database stored. The tests pass "5" where they later expect the playlist in the local
     * group and "0" where they expect it among online playlists.
     */
    private PlaylistEntity createPlaylist(String title, String type) {
        return playlist(await(repo.createPlaylist(title, type)));
    }

    /**
     * Runs the synchronous read on the io scheduler, off the main thread. When no row exists the
     * callable returns null, the Maybe completes empty and await returns null; the delete check
     * relies on that.
     */
    private PlaylistEntity playlist(long id) {
        return await(Maybe.fromCallable(() -> repo.getPlaylistSync(id))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()));
    }

    /**
     * Each track takes its loop index as position and a video id made unique by nanoTime plus the
     * index; for "a", "b", "c" the positions are 0, 1, 2, which is the order the editor test first
     * sees. The count checks in the tests wait after the append and update pair.
     */
    private List<MusicEntity> addTracks(PlaylistEntity playlist, String... titles) {
        List<MusicEntity> tracks = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            tracks.add(new MusicEntity(new Date(), titles[i], "Channel", "vid" + System.nanoTime() + i,
                    null, 60, null, 0, i, playlist.getId()));
        }
        await(repo.appendToPlaylist(playlist, tracks));
        await(repo.updatePlaylist(playlist.getId()));
        return tracks;
    }

    /**
     * Attaches an observer that is never removed and waits until a non-null list arrives,
     * returning the last list delivered at that moment. Each call leaves one more observer
     * attached.
     */
    private static <T> List<T> current(LiveData<List<T>> liveData) {
        AtomicReference<List<T>> value = new AtomicReference<>();
        liveData.observeForever(value::set);
        waitUntil(() -> value.get() != null);
        return value.get();
    }

    private static List<String> titles(List<PlaylistEntity> playlists) {
        List<String> titles = new ArrayList<>();
        for (PlaylistEntity p : playlists) titles.add(p.getTitle());
        return titles;
    }

    /**
     * Headers have no text_collect_name view, so for them the group title is read instead. Only
     * children that fit in the laid-out area are included.
     */
    private List<String> rowTitles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_collect_name);
            titles.add(name != null ? name.getText().toString()
                    : ((TextView) list.getChildAt(i).findViewById(R.id.tv_group_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Header rows are skipped because they lack the name view. The match must be exact, and a
     * missing row fails the test rather than returning null.
     */
    private View rowTitled(RecyclerView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_collect_name);
            if (name != null && title.equals(name.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Seeds one local playlist, one online playlist and one music file, then checks the header
     * counts, the three group headers and how groups expand and collapse.
     */
    @Test
    public void pageShowsCountsAndGroupsThatExpandAndCollapse() throws Exception {
        String local = "Local " + System.nanoTime();
        createPlaylist(local, "5");
        String online = "Online " + System.nanoTime();
        createPlaylist(online, "0");
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Ann/First/a1.mp3");
        // mkdirs and createNewFile both return false when the path already exists, so this
        // assertion needs fresh external storage for each test.
        assertTrue(song.getParentFile().mkdirs() && song.createNewFile());
        // Starting MediaStoreProvider after the file exists is what the local count of 1 checked
        // below depends on.
        MediaStoreProvider.start(null);
        MyMusicFragment fragment = startPage();
        MyMusicViewModel vm = vm();
        // The favourites playlist loads asynchronously, and addTracks needs its id.
        waitUntil(() -> vm.getFavPlaylist() != null);
        addTracks(vm.getFavPlaylist(), "one", "two");

        View page = fragment.getView();
        waitUntil(() -> "2".equals(((TextView) page.findViewById(R.id.text_favorite_count)).getText().toString()));
        // other cases here may have played a track already
        waitUntil(() -> vm.getHistoryPlaylist() != null && String.valueOf(vm.getHistoryPlaylist().getStream_count())
                .equals(((TextView) page.findViewById(R.id.text_history_count)).getText().toString()));
        waitUntil(() -> "1".equals(((TextView) page.findViewById(R.id.tv_local_count)).getText().toString()));

        RecyclerView groups = page.findViewById(R.id.collect_recycler);
        // The local group can already hold playlists from other tests, so its expected size comes
        // from the repository.
        int localCount = current(repo.getLocalPlaylists()).size();
        // While every group is collapsed only the three headers exist. The second condition waits
        // until the local group's children match the repository before any count is compared.
        waitUntil(() -> groups.getAdapter().getItemCount() == 3
                && ((List<?>) vm.getObservableDatas().getValue().get(0).getSubItems()).size() == localCount);
        assertEquals(Arrays.asList(app.getString(R.string.collect_local), app.getString(R.string.collect_online),
                app.getString(R.string.collect_playlist)), rowTitles(groups));
        assertEquals(String.valueOf(localCount),
                ((TextView) groups.getChildAt(0).findViewById(R.id.tv_group_count)).getText().toString());

        // expand the local group, then the online one below it
        groups.getChildAt(0).performClick();
        // Expanding inserts one row per local playlist under the header; with 2 local playlists
        // the item count goes from 3 to 5.
        assertEquals(3 + localCount, groups.getAdapter().getItemCount());
        assertTrue(rowTitles(groups).contains(local));
        assertEquals(View.VISIBLE, groups.getChildAt(0).findViewById(R.id.collect_editor).getVisibility());
        // With the local group open, the online header is at child index 1 + localCount.
        groups.getChildAt(1 + localCount).performClick();
        waitUntil(() -> rowTitles(groups).contains(online));
        assertFalse(rowTitles(groups).contains("my_favorite_playlist"));

        // a data change keeps the groups open; a second tap closes one
        createPlaylist("Local more " + System.nanoTime(), "5");
        // With both groups open, the new local playlist must push the total past the headers plus
        // the old local rows plus at least one online row.
        waitUntil(() -> groups.getAdapter().getItemCount() > 3 + localCount + 1);
        int open = groups.getAdapter().getItemCount();
        groups.getChildAt(0).performClick();
        // Collapsing removes the local rows, which now number localCount + 1 with the new
        // playlist; with open = 9 and localCount = 3, 5 items remain.
        assertEquals(open - localCount - 1, groups.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, groups.getChildAt(0).findViewById(R.id.collect_editor).getVisibility());
    }

    /**
     * Switches the current user mid-session and checks that a new local playlist and a recorded
     * play still reach the page.
     */
    @Test
    public void afterSignInANewLocalPlaylistAndAPlayStillShow() {
        MyMusicFragment fragment = startPage();
        MyMusicViewModel vm = vm();
        waitUntil(() -> vm.getHistoryPlaylist() != null);
        // Earlier tests may already have raised the history count, so this test checks the count
        // against the value read here.
        long played = vm.getHistoryPlaylist().getStream_count();
        MyApplication.getInstance().setCurUserInfo(UserInfoModel.fromJson("{\"id\":\"user" + System.nanoTime() + "\"}"));

        String name = "After sign-in " + System.nanoTime();
        createPlaylist(name, "5");
        new HistoryPlayPresenter(app).addHistory(new MusicEntity(new Date(), "Played", "Channel",
                "vid" + System.nanoTime(), null, 60, null, 0, 0, 0));
        // Index 0 of the observable data is the local group.
        waitUntil(() -> titles(vm.getObservableDatas().getValue().get(0).getSubItems()).contains(name));
        TextView history = fragment.getView().findViewById(R.id.text_history_count);
        waitUntil(() -> String.valueOf(played + 1).equals(history.getText().toString()));
    }

    @Test
    public void popupRenamesAndDeletesAPlaylist() {
        String name = "Rename me " + System.nanoTime();
        PlaylistEntity playlist = createPlaylist(name, "5");
        MyMusicFragment fragment = startPage();
        RecyclerView groups = fragment.getView().findViewById(R.id.collect_recycler);
        // Waits for the three collapsed headers first; otherwise child 0 may not be the local
        // header yet.
        waitUntil(() -> groups.getAdapter().getItemCount() == 3);
        groups.getChildAt(0).performClick();
        waitUntil(() -> rowTitles(groups).contains(name));

        rowTitled(groups, name).findViewById(R.id.img_more).performClick();
        // Robolectric records the latest popup window on the application shadow, which is how the
        // menu opened by img_more is found.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // text_first opens the rename dialog, and the popup must close before that dialog appears.
        popup.getContentView().findViewById(R.id.text_first).performClick();
        assertFalse(popup.isShowing());
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        String newName = "Renamed " + System.nanoTime();
        ((EditText) shadowOf(rename).getView()).setText(newName);
        // The rename dialog's view is read through its shadow as the EditText. After confirming,
        // the title is checked in the database by reloading the row by id, then in the list.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> newName.equals(playlist(playlist.getId()).getTitle()));
        waitUntil(() -> rowTitles(groups).contains(newName));

        rowTitled(groups, newName).findViewById(R.id.img_more).performClick();
        // text_second deletes; reloading by id returns null once the row is gone.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_second).performClick();
        waitUntil(() -> playlist(playlist.getId()) == null);
        waitUntil(() -> !rowTitles(groups).contains(newName));
    }

    /**
     * Confirms the kind chooser on its preselected first entry, fills the creation dialog and
     * expects a local playlist with that title.
     */
    @Test
    public void addCreatesALocalPlaylist() {
        MyMusicFragment fragment = startPage();
        fragment.getView().findViewById(R.id.text_add_collect).performClick();
        android.app.Dialog choose = ShadowDialog.getLatestDialog();
        ListView kinds = choose.findViewById(R.id.list_view);
        // The chooser offers three kinds with the first already checked, so confirming without a
        // tap selects it.
        assertEquals(3, kinds.getCount());
        assertEquals(0, kinds.getCheckedItemPosition());
        choose.findViewById(R.id.btn_set).performClick();
        // Idling lets the transaction that adds PlaylistCreationDialog commit before the child
        // fragments are searched.
        ShadowLooper.idleMainLooper();

        PlaylistCreationDialog creation = null;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof PlaylistCreationDialog) creation = (PlaylistCreationDialog) f;
        }
        assertNotNull(creation);
        String name = "New local " + System.nanoTime();
        ((EditText) creation.getDialog().findViewById(R.id.edit_collect_name)).setText(name);
        creation.getDialog().findViewById(R.id.text_confirm).performClick();
        waitUntil(() -> titles(current(repo.getLocalPlaylists())).contains(name));
    }

    /**
     * Picks the third chooser entry, checks the second of the two playlists offered for import,
     * and expects only that one to be added with all its tracks.
     */
    @Test
    public void importAddsTheChosenYouTubePlaylistsWithTheirTracks() {
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id_token", "stand-in-id-token"));
        // Copied before importing so the unchecked playlist's occurrences can be compared
        // afterwards.
        List<PlaylistEntity> before = new ArrayList<>(current(repo.getOnlinePlaylists()));
        MyMusicFragment fragment = startPage();
        fragment.getView().findViewById(R.id.text_add_collect).performClick();
        android.app.Dialog choose = ShadowDialog.getLatestDialog();
        ((ListView) choose.findViewById(R.id.list_view)).setItemChecked(2, true);
        choose.findViewById(R.id.btn_set).performClick();

        android.app.Dialog importDialog = ShadowDialog.getLatestDialog();
        ListView lists = importDialog.findViewById(R.id.list_view);
        // The import list fills asynchronously; the test expects exactly two playlists from the
        // server.
        waitUntil(() -> lists.getAdapter().getCount() == 2);
        Playlist chosen = (Playlist) lists.getAdapter().getItem(1);
        lists.setItemChecked(1, true);
        importDialog.findViewById(R.id.btn_set).performClick();
        // Confirming closes the dialog at once, while the rows and tracks arrive later.
        assertFalse(importDialog.isShowing());

        // The imported row may appear before its tracks are counted, so the wait requires both a
        // matching playlist_id and a positive stream count.
        waitUntil(() -> {
            for (PlaylistEntity p : current(repo.getOnlinePlaylists())) {
                if (chosen.getId().equals(p.getPlaylist_id()) && p.getStream_count() > 0) return true;
            }
            return false;
        });
        PlaylistEntity imported = null;
        for (PlaylistEntity p : current(repo.getOnlinePlaylists())) {
            if (chosen.getId().equals(p.getPlaylist_id())) imported = p;
        }
        assertEquals(chosen.getSnippet().getTitle(), imported.getTitle());
        AtomicReference<List<MusicEntity>> items = new AtomicReference<>();
        repo.getPlaylistItems(imported.getId()).observeForever(items::set);
        // The expected track count comes from the chosen playlist's content details, and both the
        // item list and the stored stream count must reach it.
        long itemCount = chosen.getContentDetails().getItemCount();
        waitUntil(() -> items.get() != null && items.get().size() == itemCount);
        long id = imported.getId();
        waitUntil(() -> playlist(id).getStream_count() == itemCount);
        // only the checked one
        String other = ((Playlist) lists.getAdapter().getItem(0)).getId();
        // Compared with the earlier count instead of required to be zero, since an earlier test
        // may already have imported that playlist.
        assertEquals(countWithId(before, other), countWithId(current(repo.getOnlinePlaylists()), other));
    }

    @Test
    public void favouritesListTheirTracksAndPlayOne() {
        MyMusicFragment fragment = startPage();
        MyMusicViewModel vm = vm();
        waitUntil(() -> vm.getFavPlaylist() != null);
        List<MusicEntity> tracks = addTracks(vm.getFavPlaylist(), "fav one", "fav two");

        fragment.getView().findViewById(R.id.favorite_layout).performClick();
        // The recorded intent is replayed into a real LocalPlaylistActivity so its extras reach
        // the screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LocalPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        LocalPlaylistActivity activity = Robolectric.buildActivity(LocalPlaylistActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // At least two, because favourites may keep tracks added by other tests.
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        LocalPlaylistViewModel listVm = ViewModelFactory.obtainViewModel(activity, LocalPlaylistViewModel.class);
        List<String> shown = new ArrayList<>();
        for (MusicEntity m : listVm.getPlayQueue()) shown.add(m.getTitle());
        assertTrue(shown.containsAll(Arrays.asList("fav one", "fav two")));

        // Removing any sticky player event left by earlier tests means the final assertion can
        // only pass if this tap posted one.
        EventBus.getDefault().removeStickyEvent(FMPlayerEvent.class);
        layout(list);
        View row = null;
        // The last row whose view tree holds exactly this text is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), "fav two")) row = list.getChildAt(i);
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("fav two", listVm.getSelectedItem().getTitle());
        // PopupAdDialog is a framework fragment, so it is looked up in the framework fragment
        // manager, not the support one.
        android.app.Fragment popup = null;
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PopupAdDialog) popup = f;
        }
        assertNotNull(popup);
        popup.getView().findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(EventBus.getDefault().getStickyEvent(FMPlayerEvent.class));
    }

    @Test
    public void editorRemovesSelectedTracksAndSavesTheNewOrder() {
        PlaylistEntity playlist = createPlaylist("Edit " + System.nanoTime(), "0");
        addTracks(playlist, "a", "b", "c");
        // The editor receives the playlist as a Parcelable extra, reloaded from the database so it
        // carries the stored state.
        Intent intent = new Intent(app, PlaylistItemManagerActivity.class)
                .putExtra("extra_playlist_info", (android.os.Parcelable) playlist(playlist.getId()));
        ActivityController<PlaylistItemManagerActivity> controller =
                Robolectric.buildActivity(PlaylistItemManagerActivity.class, intent).setup();
        PlaylistItemManagerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        assertEquals("a", ((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText().toString());

        // select "a", select all, select all again (none), select "a" and remove it
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        LocalPlaylistViewModel vm = ViewModelFactory.obtainViewModel(activity, LocalPlaylistViewModel.class);
        // One tap selects one row. Select all then selects all 3 and checks the radio button, and
        // a second select all clears the selection.
        assertEquals(1, vm.getSelectedItems().size());
        activity.findViewById(R.id.v_select_all).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, vm.getSelectedItems().size());
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.rb_select_all)).isChecked());
        activity.findViewById(R.id.v_select_all).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, vm.getSelectedItems().size());
        layout(list);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // With only "a" selected, remove leaves "b" and "c" in the database and the list, and the
        // edit title returns to the zero-selected text.
        activity.findViewById(R.id.tv_remove).performClick();
        waitUntil(() -> current(repo.getPlaylistItems(playlist.getId())).size() == 2);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        String noneSelected = String.format(app.getString(R.string.playlist_select_num), 0);
        waitUntil(() -> noneSelected.equals(vm.getEditTitle().getValue()));

        // what a drag does, then leaving the screen saves the order
        assertTrue(vm.swapItems(0, 1));
        // Pausing is what stores the order: after swapping rows 0 and 1, the remaining tracks are
        // saved as "c" then "b".
        controller.pause();
        waitUntil(() -> {
            List<MusicEntity> items = current(repo.getPlaylistItems(playlist.getId()));
            return items.size() == 2 && items.get(0).getTitle().equals("c") && items.get(1).getTitle().equals("b");
        });
    }

    @Test
    public void playlistManagerSavesTheNewPlaylistOrder() {
        PlaylistEntity first = createPlaylist("Order A " + System.nanoTime(), "5");
        PlaylistEntity second = createPlaylist("Order B " + System.nanoTime(), "5");
        Intent intent = new Intent(app, PlaylistManagerActivity.class)
                .putExtra("collectList", new ArrayList<>(Arrays.asList(first, second)));
        ActivityController<PlaylistManagerActivity> controller =
                Robolectric.buildActivity(PlaylistManagerActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());

        PlaylistEditViewModel vm = ViewModelFactory.obtainViewModel(controller.get(), PlaylistEditViewModel.class);
        assertTrue(vm.swapItems(0, 1));
        // Swapping rows 0 and 1 and pausing should store index 0 for the second playlist and index
        // 1 for the first.
        controller.pause();
        waitUntil(() -> playlist(second.getId()).getIndex() == 0
                && playlist(first.getId()).getIndex() == 1);
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A matching view
     * anywhere in the tree counts.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Counts every occurrence, so duplicate imports of one playlist id all show up in the
     * comparison.
     */
    private static int countWithId(List<PlaylistEntity> playlists, String playlistId) {
        int count = 0;
        for (PlaylistEntity p : playlists) if (playlistId.equals(p.getPlaylist_id())) count++;
        return count;
    }

    /**
     * Exact 1080 by 4000 pixel specs make every row these tests look for a real child; getChildAt
     * only sees rows that fit in this area.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Waits until the Maybe emits, fails or completes empty. It returns the value, or null when
     * empty, and rethrows an error as an AssertionError. Waiting through waitUntil keeps the main
     * looper running, so work the Maybe posts there still finishes.
     */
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

    /**
     * Checks the condition every 20 ms for up to 20 seconds, draining the main looper between
     * checks so callbacks posted there can change it. A timeout or an interrupt ends in an
     * AssertionError.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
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
