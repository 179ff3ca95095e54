/*
 * Drives the Discovery page and the screens it opens, PlaylistActivity and CommonActivity with its
 * charts and singers pages, under Robolectric against the server that
 * StandInServer.startUnlessRunning starts. setUp starts that server, initialises preferences and
 * NewPipe, and saves an AppConfig before any activity is built. Each test launches an activity and
 * polls with waitUntil until its view model holds server data. It then clicks views and checks the
 * view model, the repository, or the intents that Robolectric's activity shadow recorded. The
 * counts asserted (3 banner pages, 11 playlists at 10 a page, 12 playlist items, 3 charts, 13
 * singers) come from that server's data.
 */
package com.project.gugu.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.project.gugu.music.R;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.fragment.SingersFragment;
import com.project.gugu.music.mvvm.ui.fragment.TopChartsFragment;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.BaseListViewModel;
import com.project.gugu.music.mvvm.viewmodel.DiscoveryViewModel;
import com.project.gugu.music.mvvm.viewmodel.PlaylistViewModel;
import com.project.gugu.music.mvvm.viewmodel.SingersViewModel;
import com.project.gugu.music.mvvm.viewmodel.TopChartsViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.download.DownloaderImpl;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.SingerModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.eventbus.events.FMPlayerEvent;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.activity.PlaylistActivity;
import com.project.gugu.music.ui.dialog.PopupAdDialog;
import com.project.gugu.music.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.schabi.newpipe.extractor.NewPipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Discovery page, remote playlists, charts and singers against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server must be up before NewPipe and the activities start fetching.
        StandInServer.startUnlessRunning();
        app = RuntimeEnvironment.getApplication();
        PrefsUtils.initPrefs(app);
        NewPipe.init(DownloaderImpl.init(null));
        ShadowSettings.setCanDrawOverlays(true);
        AppConfig config = new AppConfig();
        // background play on: MainActivity opens on the Discovery page
        config.setBb_enable(true);
        // Saved before MainActivity is built, so the activity reads this configuration at startup.
        AppConfig.saveInstance(config);
        // Drains work that saving and init posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private DiscoveryFragment startDiscovery() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DiscoveryFragment fragment = find(activity, DiscoveryFragment.class);
        // Waits for all four: the first grid page, the hot playlist, and a banner pager whose
        // adapter has pages.
        waitUntil(() -> fragment.mViewModel.getItemCount() > 0 && fragment.mViewModel.getHotPlaylist() != null
                && bannerPages(fragment).getAdapter() != null && bannerPages(fragment).getAdapter().getCount() > 0);
        return fragment;
    }

    @Test
    public void pageShowsBannerTilesAndFirstGridPageAndLoadsTheNextAtTheEnd() {
        DiscoveryFragment fragment = startDiscovery();
        DiscoveryViewModel vm = fragment.mViewModel;

        assertEquals(3, bannerPages(fragment).getAdapter().getCount());
        assertEquals("Lo-fi Beats to Relax", vm.getCarouselItemAt(0).getTitle());
        assertNotNull(vm.getLatestPlaylist());
        assertEquals("bp0003", vm.getWeekTopList().getId());
        // 11 non-FM playlists on the server, 10 a page
        assertEquals(10, vm.getItemCount());
        // The adapter holds one row more than the view model's items.
        assertEquals(vm.getItemCount() + 1, fragment.mRecyclerView.getAdapter().getItemCount());

        // Scrolling to the bottom triggers the next page load, which brings the count from 10 to
        // 11.
        scrollToEnd(fragment.mRecyclerView);
        waitUntil(() -> vm.getItemCount() == 11);
        assertEquals(app.getString(R.string.footer_no_more), fragment.loadMoreFooterView.getText().toString());
        // no page past the last
        fragment.onLoadMore();
        ShadowLooper.idleMainLooper();
        assertEquals(11, vm.getItemCount());
    }

    @Test
    public void bannerAndTilesOpenThePlaylistScreenChartsSingersAndFreeMusic() {
        DiscoveryFragment fragment = startDiscovery();
        Activity activity = fragment.requireActivity();

        // findByText returns the caption's parent, the clickable banner page.
        findByText(fragment.bannerView, "Lo-fi Beats to Relax").performClick();
        PlaylistEntity banner = openedPlaylist(activity);
        assertEquals("PLgugu000000000003", banner.getPlaylist_id());
        assertEquals("2", banner.getPlaylist_type());

        fragment.requireView().findViewById(R.id.hot_layout).performClick();
        PlaylistEntity hot = openedPlaylist(activity);
        assertEquals(fragment.mViewModel.getHotPlaylist().getId(), hot.getPlaylist_id());
        assertEquals("3", hot.getPlaylist_type());

        int[] tiles = {R.id.rank_layout, R.id.singers_layout, R.id.free_tracks_layout};
        int[] types = {1, 4, 2};
        for (int i = 0; i < tiles.length; i++) {
            fragment.requireView().findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes each intent as it reads it, so each pass reads the
            // intent its own click started.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(CommonActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(types[i], page.getIntExtra("fragmentType", 0));
        }
    }

    @Test
    public void videoPlaylistPagesAndPlaysAnItemAfterThePopup() {
        // Type "2" is the same type the banner click passes above.
        PlaylistActivity activity = startPlaylist("PLgugu000000000001", "Acoustic Mornings", "2");
        PlaylistViewModel vm = ViewModelFactory.obtainViewModel(activity, PlaylistViewModel.class);
        // The first page holds 10 of the playlist's 12 items; getItemsSize reports the total from
        // the start.
        waitUntil(() -> vm.getPlayQueue().size() == 10);
        assertEquals(Integer.valueOf(12), vm.getItemsSize().getValue());

        scrollToEnd(activity.findViewById(R.id.recyclerView));
        waitUntil(() -> vm.getPlayQueue().size() == 12);
        // the total stays after a page is added
        assertEquals(Integer.valueOf(12), vm.getItemsSize().getValue());

        // Removing any earlier sticky event means the getStickyEvent read below sees only what
        // this click posts.
        EventBus.getDefault().removeStickyEvent(FMPlayerEvent.class);
        MusicEntity first = vm.getPlayQueue().get(0);
        // The click takes an index into getItems, which is looked up rather than assumed to match
        // the queue's index.
        vm.onItemClicked(vm.getItems().getValue().indexOf(first));
        ShadowLooper.idleMainLooper();
        assertEquals(first, vm.getSelectedItem());
        // nothing plays yet, so the popup comes first; its play button starts playback
        android.app.Fragment popup = null;
        // PopupAdDialog is a framework android.app.Fragment, so it is looked up in the framework
        // fragment manager, not the support one.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PopupAdDialog) popup = f;
        }
        assertNotNull(popup);
        assertTrue(popup.isAdded());
        popup.getView().findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper();
        FMPlayerEvent played = EventBus.getDefault().getStickyEvent(FMPlayerEvent.class);
        assertNotNull(played);
        // The event posted by the play button reports isRunning false.
        assertFalse(played.isRunning());
    }

    @Test
    public void collectAddsTheBackendPlaylistToTheCollectedGroup() {
        // A unique title ensures the contains check further down matches only the row this test
        // creates.
        String title = "Collected " + System.nanoTime();
        PlaylistActivity activity = startPlaylist("bp0004", title, "3");
        PlaylistViewModel vm = ViewModelFactory.obtainViewModel(activity, PlaylistViewModel.class);
        // Waits for both the items and the favourite flag, so the initial false is the loaded
        // value, not a missing one.
        waitUntil(() -> !vm.getPlayQueue().isEmpty() && vm.getIsFavorite().getValue() != null);
        assertFalse(vm.getIsFavorite().getValue());

        TextView collect = activity.findViewById(R.id.tv_collect);
        collect.performClick();
        // Collecting flips the flag asynchronously; the label changes once it is true.
        waitUntil(() -> Boolean.TRUE.equals(vm.getIsFavorite().getValue()));
        assertEquals(app.getString(R.string.playlist_collected), collect.getText().toString());

        MyMusicRepository repo = Injection.provideMyMusicRepository(app);
        LiveData<List<PlaylistEntity>> collected = repo.getCollectPlaylists();
        List<String> titles = new ArrayList<>();
        collected.observeForever(list -> {
            titles.clear();
            for (PlaylistEntity p : list) titles.add(p.getTitle() + "/" + p.getPlaylist_id());
        });
        // Matches title and playlist id together, so a row with the same title but another id does
        // not count.
        waitUntil(() -> titles.contains(title + "/bp0004"));
    }

    @Test
    public void chartsListTheServersChartsAndOpenOne() {
        CommonActivity activity = startCommon(new Intent(app, CommonActivity.class).putExtra("fragmentType", 1));
        TopChartsViewModel vm = ViewModelFactory.obtainViewModel(activity, TopChartsViewModel.class);
        // size() treats a not-yet-set list as empty, so polling can start before the load.
        waitUntil(() -> size(vm) == 3);
        List<String> ids = new ArrayList<>();
        for (Object o : vm.getItems().getValue()) ids.add(((YYPlaylist) o).getInfos().getId());
        // containsAll ignores order, while the click below expects row 0 to show the first item in
        // the list.
        assertTrue(ids.containsAll(java.util.Arrays.asList("bp0003", "bp0004", "bp0007")));

        RecyclerView list = find(activity, TopChartsFragment.class).requireView().findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        PlaylistEntity opened = openedPlaylist(activity);
        assertEquals(ids.get(0), opened.getPlaylist_id());
        assertEquals("3", opened.getPlaylist_type());
    }

    @Test
    public void chartRowsFollowReloadedSongsAndShowAChartOfTwoSongs() {
        CommonActivity activity = startCommon(new Intent(app, CommonActivity.class).putExtra("fragmentType", 1));
        TopChartsViewModel vm = ViewModelFactory.obtainViewModel(activity, TopChartsViewModel.class);
        waitUntil(() -> size(vm) == 3);
        // the charts as the server would send them again: the first with its songs reversed,
        // the second replaced by a new chart of two songs
        Gson gson = new Gson();
        List<Object> reloaded = new ArrayList<>();
        // A Gson round trip makes deep copies, so the edits below do not change the objects the
        // view model already holds, and setValue delivers a new list.
        for (Object o : vm.getItems().getValue()) reloaded.add(gson.fromJson(gson.toJson(o), YYPlaylist.class));
        YYPlaylist first = (YYPlaylist) reloaded.get(0);
        Collections.reverse(first.getSongs());
        YYPlaylist two = (YYPlaylist) reloaded.get(1);
        two.getInfos().setId("two-songs");
        two.getInfos().setName("Two Songs");
        // Keeps only the first two songs of the second chart.
        two.setSongs(two.getSongs().subList(0, 2));
        vm.getItems().setValue(reloaded);

        RecyclerView list = find(activity, TopChartsFragment.class).requireView().findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        View firstRow = findByText(list, first.getInfos().getName());
        // The first row's top line shows "1." plus the title of the first song, which after the
        // reverse was the last one.
        assertEquals("1." + first.getSongs().get(0).getTitle(), ((TextView) firstRow.findViewById(R.id.text_top1)).getText().toString());
        View twoRow = findByText(list, "Two Songs");
        assertEquals("2." + two.getSongs().get(1).getTitle(), ((TextView) twoRow.findViewById(R.id.text_top2)).getText().toString());
        // With two songs the third line is left empty.
        assertEquals("", ((TextView) twoRow.findViewById(R.id.text_top3)).getText().toString());
    }

    @Test
    public void singersListTheServersSingersAndOpenASingersPage() {
        CommonActivity activity = startCommon(new Intent(app, CommonActivity.class).putExtra("fragmentType", 4));
        SingersViewModel vm = ViewModelFactory.obtainViewModel(activity, SingersViewModel.class);
        // Waits for the server's 13 singers.
        waitUntil(() -> size(vm) == 13);
        String first = ((SingerModel.ArtistsBean) vm.getItems().getValue().get(0)).getName();

        RecyclerView list = find(activity, SingersFragment.class).requireView().findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();
        Intent singer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), singer.getComponent().getClassName());
        assertEquals(4, singer.getIntExtra("fragmentType", 0));
        // The singer page is CommonActivity again, with type 4 and the clicked singer's name as an
        // extra.
        assertEquals(first, singer.getStringExtra("singerName"));
    }

    // ---------------------------------------------------------------- helpers

    private PlaylistActivity startPlaylist(String id, String title, String type) {
        // Builds the playlist info PlaylistActivity reads from its intent; id, title and type are
        // the parts the tests vary.
        PlaylistEntity playlist = new PlaylistEntity(new Date(), title, "", "", "", 0, id, type);
        // The cast selects the putExtra overload that takes a Parcelable.
        Intent intent = new Intent(app, PlaylistActivity.class).putExtra("extra_playlist_info", (android.os.Parcelable) playlist);
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static CommonActivity startCommon(Intent intent) {
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int size(BaseListViewModel vm) {
        List<Object> items = vm.getItems().getValue();
        return items == null ? 0 : items.size();
    }

    /**
     * Consumes the next started intent, checks it targets PlaylistActivity, and returns the
     * playlist it carries.
     */
    private static PlaylistEntity openedPlaylist(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("extra_playlist_info");
    }

    private static <F extends Fragment> F find(FragmentActivity activity, Class<F> kind) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first support fragment of the given class; it fails with the class name
            // when there is none.
            if (kind.isInstance(f)) return kind.cast(f);
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static ViewPager bannerPages(DiscoveryFragment fragment) {
        // The banner's first child is taken to be its ViewPager.
        return (ViewPager) fragment.bannerView.getChildAt(0);
    }

    /**
     * Depth-first search that returns the parent of the first TextView whose text matches exactly,
     * or null when no view matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // the clickable page is the row the caption sits in
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Idling before the scroll lets the list lay out; idling after lets the scroll listener
        // start the next load.
        ShadowLooper.idleMainLooper();
        list.scrollBy(0, 100_000);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while Rx io threads work, for at most 30 s. */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        // Each pass pumps the main looper so results posted from io threads are delivered, then
        // sleeps 20 ms; it fails after 30 s.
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
