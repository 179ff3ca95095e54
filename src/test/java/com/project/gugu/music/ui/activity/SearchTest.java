/*
 * Runs SearchActivity's tabs and the main screen's search page against StandInServer. Every list
 * is compared with what expected computes straight from stubs/host/server-data.json. A tab counts
 * as present once its fragment has a view, and its items are read from its view model after
 * waitLoaded sees a finished status: the activity's SearchViewModel for videos, the fragment's own
 * for playlists, and SearchResultFMAViewModel for free music. Loading runs off the main thread, so
 * waitFor alternates short main-looper idles with sleeps. row lays a RecyclerView out 480 px wide
 * before a holder is read or tapped.
 */
package com.project.gugu.music.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.gugu.music.R;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.BaseListViewModel;
import com.project.gugu.music.mvvm.viewmodel.SearchResultFMAViewModel;
import com.project.gugu.music.mvvm.viewmodel.SearchViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.fragment.CheckMorePlaylistFragment;
import com.project.gugu.music.ui.fragment.CheckMoreVideoFragment;
import com.project.gugu.music.ui.fragment.SearchFragment;
import com.project.gugu.music.ui.fragment.SearchResultFMA;
import com.project.gugu.music.ui.service.WindowPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Searching: the search page (hot words, history) and SearchActivity's three tabs against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Application app;
    /**
     * Parsed test data; its tracks, videoPlaylists and hotWords arrays give the expected results.
     */
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        StandInServer.startUnlessRunning();
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Resets the shared config singleton to defaults before each test.
        AppConfig.saveInstance(new AppConfig());
        // The path is resolved against the working directory the tests run in.
        data = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/host/server-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        ShadowLooper.idleMainLooper();
    }

    /**
     * At most 1500 rounds of a 20 ms idle plus a 20 ms sleep, so roughly a minute before failing.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            // lets posted work and view traversals run
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Titles (or names) from the data file whose text holds the query, as the service matches. */
    private List<String> expected(String array, String query, boolean freeOnly) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(array)) {
            JsonObject o = e.getAsJsonObject();
            String name = o.has("title") ? o.get("title").getAsString() : o.get("name").getAsString();
            String owner = o.has("channel") ? o.get("channel").getAsString() : o.get("uploader").getAsString();
            // freeOnly drops entries whose free flag is false; such entries must carry the flag.
            if (freeOnly && !o.get("free").getAsBoolean()) continue;
            // Name and owner are joined with a space and lower-cased in the root locale, so the
            // query must already be lower case: title Piano Rain Study matches piano but not
            // Piano.
            if ((name + " " + owner).toLowerCase(Locale.ROOT).contains(query)) names.add(name);
        }
        return names;
    }

    /**
     * The query is passed in the content extra, the same extra the history and hot-word tests find
     * on intents the app starts.
     */
    private static SearchActivity startSearch(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("content", content);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the first fragment of the type that already has a view, or null; fragments without a
     * view yet are skipped.
     */
    private static <T extends Fragment> T find(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /**
     * Waits until the tab's fragment has a view, then looks it up again to return it.
     */
    private static <T extends Fragment> T tab(androidx.fragment.app.FragmentActivity activity, Class<T> type)
            throws InterruptedException {
        waitFor(type.getSimpleName(), () -> find(activity, type) != null);
        return find(activity, type);
    }

    /** The holder of a row once the list has laid it out. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Width is exactly 480 and height at most 800, so only rows inside that window get
        // holders; other positions return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Fragments other than the video tab get their own SearchViewModel, scoped to the fragment.
     */
    private SearchViewModel searchModel(Fragment fragment) {
        // the video tab shares the activity's model
        return new ViewModelProvider(fragment instanceof CheckMoreVideoFragment ? fragment.requireActivity() : fragment,
                ViewModelFactory.getInstance(app)).get(SearchViewModel.class);
    }

    /**
     * Finished means success or empty with loading not true; a null loading value counts as not
     * loading.
     */
    private static void waitLoaded(BaseListViewModel vm) throws InterruptedException {
        waitFor("a loaded list of " + vm.getClass().getSimpleName(), () -> (vm.getLayoutStatus().getValue() == LayoutStatus.STATUS_SUCCESS
                || vm.getLayoutStatus().getValue() == LayoutStatus.STATUS_EMPTY)
                && !Boolean.TRUE.equals(vm.isLoading().getValue()));
    }

    /**
     * Keeps only items of the given type, because one list can hold several kinds of item.
     */
    private static <T> List<T> itemsOf(BaseListViewModel vm, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object o : vm.getItems().getValue()) {
            if (type.isInstance(o)) result.add(type.cast(o));
        }
        return result;
    }

    private static List<String> names(List<? extends InfoItem> items) {
        List<String> names = new ArrayList<>();
        for (InfoItem item : items) names.add(item.getName());
        return names;
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Lays out and checks each position in turn; positions without a holder are passed over, and
     * null means no row shows the query.
     */
    private static View historyRow(RecyclerView history, String query) {
        for (int i = 0; i < history.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = row(history, i);
            if (holder != null && query.contentEquals(
                    ((TextView) holder.itemView.findViewById(R.id.history_content)).getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * True if any visible TextView under the view shows exactly this text; a hidden parent hides
     * its whole subtree.
     */
    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void queryListsMatchingVideosPlaylistsAndMp3sAndLoadsMoreAtTheEnd() throws Exception {
        // Query a matches more than 20 tracks, enough to need several pages.
        SearchActivity activity = startSearch("a");
        List<String> videos = expected("tracks", "a", false);
        assertTrue(videos.size() > 20);

        CheckMoreVideoFragment videoTab = tab(activity, CheckMoreVideoFragment.class);
        SearchViewModel videoModel = searchModel(videoTab);
        waitLoaded(videoModel);
        // The first page holds the first 10 matches, in data-file order.
        assertEquals(videos.subList(0, 10), names(itemsOf(videoModel, StreamInfoItem.class)));
        assertTrue(itemsOf(videoModel, PlaylistInfoItem.class).isEmpty());

        // scrolling to the end of the list loads the next pages until the service has no more
        RecyclerView recycler = list(videoTab);
        for (int page = 2; page <= 3; page++) {
            int before = itemsOf(videoModel, StreamInfoItem.class).size();
            // Laying out first lets the scroll reach the current last row and trigger the next
            // load.
            row(recycler, 0);
            recycler.scrollBy(0, 100000);
            waitFor("page " + page, () -> itemsOf(videoModel, StreamInfoItem.class).size() > before);
            ShadowLooper.idleMainLooper();
        }
        // After page 3, every matching track is listed, in order.
        assertEquals(videos, names(itemsOf(videoModel, StreamInfoItem.class)));
        row(recycler, 0);
        recycler.scrollBy(0, 100000);
        // One more scroll brings the no-more footer into view.
        assertTrue(showsText(recycler, app.getString(R.string.footer_no_more)));

        CheckMorePlaylistFragment playlistTab = tab(activity, CheckMorePlaylistFragment.class);
        SearchViewModel playlistModel = searchModel(playlistTab);
        waitLoaded(playlistModel);
        assertEquals(expected("videoPlaylists", "a", false), names(itemsOf(playlistModel, PlaylistInfoItem.class)));
        assertTrue(itemsOf(playlistModel, StreamInfoItem.class).isEmpty());

        tab(activity, SearchResultFMA.class);
        // The free-music model is scoped to the activity and obtained through the factory.
        SearchResultFMAViewModel mp3Model = ViewModelFactory.obtainViewModel(activity, SearchResultFMAViewModel.class);
        waitLoaded(mp3Model);
        List<String> mp3 = new ArrayList<>();
        for (MusicEntity m : itemsOf(mp3Model, MusicEntity.class)) {
            mp3.add(m.getTitle());
            // Every free-music entity has type 4.
            assertEquals(4, m.getType());
        }
        // Free results are the matching tracks whose free flag is set.
        assertEquals(expected("tracks", "a", true), mp3);
    }

    @Test
    public void aNewQueryInTheSearchFieldRefreshesEveryTabFromItsFirstPage() throws Exception {
        SearchActivity activity = startSearch("a");
        tab(activity, SearchResultFMA.class);
        SearchResultFMAViewModel mp3Model = ViewModelFactory.obtainViewModel(activity, SearchResultFMAViewModel.class);
        SearchViewModel videoModel = searchModel(tab(activity, CheckMoreVideoFragment.class));
        SearchViewModel playlistModel = searchModel(tab(activity, CheckMorePlaylistFragment.class));
        waitLoaded(mp3Model);
        waitLoaded(videoModel);
        waitLoaded(playlistModel);

        TextView field = activity.findViewById(R.id.edit_search);
        field.setText("piano");
        // Submits through the IME search action, as the keyboard would.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Waits for the free-music query to change first; otherwise the waitLoaded calls below
        // could pass on the old lists, which already count as loaded.
        waitFor("the new query", () -> "piano".equals(mp3Model.getQuery().getValue()));
        waitLoaded(mp3Model);
        waitLoaded(videoModel);
        waitLoaded(playlistModel);

        List<String> mp3 = new ArrayList<>();
        for (MusicEntity m : itemsOf(mp3Model, MusicEntity.class)) mp3.add(m.getTitle());
        // Each tab equals the full piano match with none of the old items, so it was reloaded
        // rather than appended to.
        assertEquals(expected("tracks", "piano", true), mp3);
        assertEquals(expected("tracks", "piano", false), names(itemsOf(videoModel, StreamInfoItem.class)));
        assertEquals(expected("videoPlaylists", "piano", false), names(itemsOf(playlistModel, PlaylistInfoItem.class)));
    }

    @Test
    public void aNewResultUnderAnOldTitleShowsItsOwnDetails() throws Exception {
        SearchActivity activity = startSearch("a");
        CheckMoreVideoFragment videoTab = tab(activity, CheckMoreVideoFragment.class);
        SearchViewModel videoModel = searchModel(videoTab);
        waitLoaded(videoModel);
        RecyclerView recycler = list(videoTab);
        // Binds row 1, which shows item 0 below the header, while the original data is in place.
        row(recycler, 1);
        // another video in the first one's place, under the same title
        List<Object> items = new ArrayList<>(videoModel.getItems().getValue());
        StreamInfoItem first = (StreamInfoItem) items.get(0);
        // Only the url and channel differ, so the row has to be rebound to show the new channel
        // under the same title.
        items.set(0, new StreamInfoItem(first.getUrl() + "x", first.getName(), first.getThumbnailUrl(), "Another Channel", 60));
        videoModel.getItems().setValue(items);
        ShadowLooper.idleMainLooper();
        assertEquals("Another Channel", ((TextView) row(recycler, 1).itemView.findViewById(R.id.text_channel_title)).getText().toString());
    }

    @Test
    public void freeMusicLoadsFromItsFirstPageAgainWhenTheScreenIsRebuiltAfterMorePages() throws Exception {
        // Query e has more than 25 free matches, and the first page brings exactly 25.
        Intent intent = new Intent(app, SearchActivity.class).putExtra("content", "e");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchResultFMA tab = tab(controller.get(), SearchResultFMA.class);
        SearchResultFMAViewModel mp3Model = ViewModelFactory.obtainViewModel(controller.get(), SearchResultFMAViewModel.class);
        waitLoaded(mp3Model);
        List<String> all = expected("tracks", "e", true);
        assertEquals(25, itemsOf(mp3Model, MusicEntity.class).size());
        row(list(tab), 0);
        list(tab).scrollBy(0, 100000);
        // The second page brings all remaining matches.
        waitFor("the second page", () -> itemsOf(mp3Model, MusicEntity.class).size() == all.size());

        // The activity-scoped model survives recreation, and its list must return to just the
        // first 25 items.
        controller.recreate();
        waitLoaded(mp3Model);
        List<String> mp3 = new ArrayList<>();
        for (MusicEntity m : itemsOf(mp3Model, MusicEntity.class)) mp3.add(m.getTitle());
        assertEquals(all.subList(0, 25), mp3);
    }

    @Test
    public void aQueryWithoutMatchesShowsTheEmptyLayout() throws Exception {
        // A query that no entry in the data holds.
        SearchActivity activity = startSearch("zzqx nothing");
        String empty = app.getString(R.string.status_empty);
        for (Fragment tab : new Fragment[]{tab(activity, CheckMoreVideoFragment.class),
                tab(activity, CheckMorePlaylistFragment.class), tab(activity, SearchResultFMA.class)}) {
            waitFor("the empty layout of " + tab.getClass().getSimpleName(), () -> showsText(tab.getView(), empty));
            // The empty layout replaces the list rather than showing over it.
            assertFalse(list(tab).isShown());
        }
    }

    @Test
    public void tappingAVideoPlaysIt() throws Exception {
        // The player service is bound as in LocalMusicTest's setUp, so the tap can build a play
        // queue.
        WindowPlayerService service = Robolectric.buildService(WindowPlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        assertNotNull(PlayManager.bindToService(app, null));
        ShadowLooper.idleMainLooper();

        SearchActivity activity = startSearch("Piano Rain Study");
        CheckMoreVideoFragment videoTab = tab(activity, CheckMoreVideoFragment.class);
        waitLoaded(searchModel(videoTab));
        RecyclerView recycler = list(videoTab);
        // row 0 is the header
        row(recycler, 1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        List<MusicEntity> queue = PlayManager.getPlayQueue();
        // The queue's current entry is the tapped video, with the id the data file gives it.
        assertEquals("ggTrack0021", queue.get(PlayManager.position()).getVideoId());
        assertEquals("Piano Rain Study", queue.get(PlayManager.position()).getTitle());
    }

    @Test
    public void aSearchedQueryShowsInTheSearchPageHistoryAndCanBeDeleted() throws Exception {
        // Searching once stores the query in history; the main screen then switches to its search
        // page.
        startSearch("Blue Lanterns");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navView.setSelectedItemId(R.id.nav_search);
        ShadowLooper.idleMainLooper();
        SearchFragment page = tab(main, SearchFragment.class);
        RecyclerView history = page.getView().findViewById(R.id.history_recycler);
        // History loads asynchronously, so the row is polled for.
        waitFor("the history row", () -> historyRow(history, "Blue Lanterns") != null);
        View row = historyRow(history, "Blue Lanterns");

        // the row opens the search again
        row.performClick();
        // The click only records an intent, with the query as content.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Blue Lanterns", started.getStringExtra("content"));

        // The row's delete icon removes the entry, and the test waits until no row shows it.
        row.findViewById(R.id.img_delete).performClick();
        waitFor("the entry to go", () -> historyRow(history, "Blue Lanterns") == null);
    }

    @Test
    public void aHotWordOpensTheSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navView.setSelectedItemId(R.id.nav_search);
        ShadowLooper.idleMainLooper();
        SearchFragment page = tab(main, SearchFragment.class);
        RecyclerView hotWords = page.getView().findViewById(R.id.hot_word_recycler);
        // The first hot word in the data file is expected at row 0 once the backend's list has
        // arrived.
        String first = data.getAsJsonArray("hotWords").get(0).getAsString();
        // the stored or built-in words first, then the backend's list
        waitFor("the backend's hot words", () -> {
            // Row 0 is laid out again on every poll, because its text changes when the backend
            // list replaces the earlier words.
            RecyclerView.ViewHolder holder = row(hotWords, 0);
            return holder != null && first.contentEquals(
                    ((TextView) holder.itemView.findViewById(R.id.text_hot_word)).getText());
        });
        row(hotWords, 0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first, started.getStringExtra("content"));
    }
}
