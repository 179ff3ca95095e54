/*
 * Drives the FM page of MainActivity under Robolectric against the local server, with one real
 * WindowPlayerService instance bound through the shadow application so that PlayManager reaches it
 * the way the app does. setUp starts the server, sets up prefs and config, binds the service and
 * clears any leftover sticky FMPlayerEvent. It then builds the activity and blocks until the view
 * model holds a play queue. Each test clicks views and polls with waitUntil, which pumps the main
 * looper while Rx io threads deliver server replies; player state is read through PlayManager and,
 * for the playlist id, by reflection on the service. tearDown stops the service and takes the
 * fragment off the static listener list.
 */
package com.project.gugu.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.viewmodel.FMViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.eventbus.events.FMPlayerEvent;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.customview.FmSeekBarView;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The FM page (MainActivity page 0) against the stand-in server, with the player service bound
 * the way the app binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class FmTest {
    private Application app;
    /**
     * The single player instance bound for this test; tearDown stops it so it cannot reach the
     * next test's views.
     */
    private WindowPlayerService service;
    /**
     * Found after the activity is set up; its package-visible fields (view model, views) are read
     * directly because the test lives in the same package.
     */
    private FmFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Starts the server once and reuses it for later tests in the same JVM.
        StandInServer.startUnlessRunning();
        app = RuntimeEnvironment.getApplication();
        PrefsUtils.initPrefs(app);
        // Makes overlay-permission checks report the permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        // background play off: MainActivity opens on the FM page; not downloadable: audio
        AppConfig.saveInstance(new AppConfig());
        ShadowLooper.idleMainLooper();
        // onBind yields the binder, and the shadow hands that binder to any bindService call for
        // this component, so the app binds to this exact instance.
        service = Robolectric.buildService(WindowPlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        // A null result would mean the bind request was not accepted.
        assertNotNull(PlayManager.bindToService(app, null));
        // A sticky event left by an earlier test would reach the new fragment as soon as it
        // subscribes and start it with a stale running state.
        EventBus.getDefault().removeStickyEvent(FMPlayerEvent.class);
        // Lets the bind's connection callback run before the activity looks for the service.
        ShadowLooper.idleMainLooper();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        fragment = find(activity);
        // The FM lists and their tracks arrive from the server on io threads, so setUp blocks
        // until the first list's tracks are in the queue.
        waitUntil(() -> fragment.mViewModel.getPlayQueue().size() > 0);
    }

    @After
    public void tearDown() {
        // the listener list is static: the next test's views must hear neither this service nor a
        // late answer to its player, which release drops
        service.stopService(false);
        // Without this, the static listener list would keep this fragment, and the next test's
        // service callbacks would reach a dead view.
        WindowPlayerService.removeListener(fragment);
    }

    @Test
    public void pageShowsTheServersFmListsAsTabsAndTheFirstListsTracks() {
        FMViewModel vm = fragment.mViewModel;
        assertEquals(Arrays.asList("Pop FM", "Chill FM", "Indie FM"), tabTitles());
        // One pager page per server list, matching the three tab titles.
        assertEquals(3, fragment.viewPager.getAdapter().getCount());
        assertEquals("bpFm01", vm.getSelectedPlaylist().getId());
        // bpFm01 holds 9 tracks, all on the first page
        assertEquals(9, vm.getPlayQueue().size());
        assertEquals(9, fragment.mDiscreteScrollView.getAdapter().getItemCount());
        assertEquals(vm.getPlayQueue().get(0).getTitle(), fragment.textTitle.getText().toString());
    }

    @Test
    public void nextAndPreviousMoveTheCarouselAndPlayTheListWithItsIdAsTitle() throws Exception {
        FMViewModel vm = fragment.mViewModel;
        // Both conditions are polled because the view model's index and the player's position are
        // updated on separate paths.
        click(R.id.img_next);
        waitUntil(() -> vm.getSelectedItemIndex() == 1 && PlayManager.position() == 1);
        assertEquals(1, fragment.mDiscreteScrollView.getCurrentItem());
        // The service records the selected list's id as its playlist id.
        assertEquals("bpFm01", playlistIdOfService());
        assertEquals(2, PlayManager.getCurMusicType());
        // The player gets the same tracks, in the same order, as the carousel shows.
        assertEquals(titles(vm.getPlayQueue()), titles(PlayManager.getPlayQueue()));
        assertTrue(EventBus.getDefault().getStickyEvent(FMPlayerEvent.class).isRunning());
        assertEquals(vm.getPlayQueue().get(1).getTitle(), fragment.textTitle.getText().toString());

        click(R.id.img_last);
        waitUntil(() -> vm.getSelectedItemIndex() == 0 && PlayManager.position() == 0);
        assertEquals(0, fragment.mDiscreteScrollView.getCurrentItem());
        // no track before the first
        assertEquals(-1, vm.getPrevPosition());
    }

    @Test
    public void aTabTapLoadsThatListAndPlaysItsFirstTrack() throws Exception {
        FMViewModel vm = fragment.mViewModel;
        // Index 1 is the second tab because tabTitleViews returns the indicator's TextViews in
        // child order.
        tabTitleViews().get(1).performClick();
        // The service's playlist id is polled because it is the last thing to change; the list
        // load and the queue update come before it.
        waitUntil(() -> "bpFm02".equals(playlistIdOfService()));
        assertEquals("bpFm02", vm.getSelectedPlaylist().getId());
        assertEquals(8, vm.getPlayQueue().size());
        assertEquals(8, fragment.mDiscreteScrollView.getAdapter().getItemCount());
        assertEquals(1, fragment.viewPager.getCurrentItem());
        // A tab tap starts the new list at its first track, whatever position the old list was at.
        assertEquals(0, PlayManager.position());
        assertEquals(titles(vm.getPlayQueue()), titles(PlayManager.getPlayQueue()));
    }

    @Test
    public void playButtonStartsFmAndTheSeekBarFollowsTheProgress() {
        // the first track lasts 214 s on the server
        click(R.id.img_play_pause);
        waitUntil(() -> "bpFm01".equals(playlistIdOfService()) && PlayManager.isPlaying());
        // The bar moves only once progress callbacks arrive, so the test waits for the first one
        // and then for a further rise.
        waitUntil(() -> fragment.fmSeekBarView.getPosition() > 0f);
        assertEquals(0, PlayManager.position());
        float first = fragment.fmSeekBarView.getPosition();
        waitUntil(() -> fragment.fmSeekBarView.getPosition() > first);
        // Read as a fraction of the track: below 0.1 is under about 21 s of 214, which is more
        // than the few seconds that have played.
        assertTrue(fragment.fmSeekBarView.getPosition() < 0.1f);

        // a tap in the middle of the bar seeks the player to half the length
        FmSeekBarView bar = fragment.fmSeekBarView;
        // Half the view width; DOWN and UP at the same x form a tap rather than a drag.
        float middle = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 10, 0));
        ShadowLooper.idleMainLooper();
        // Half of 214 s is 107 s; the 100 to 110 bounds leave room for rounding and for time
        // played since the tap.
        long seconds = service.getCurrentPosition();
        assertTrue("at " + seconds, seconds >= 100 && seconds <= 110);

        // the FM play/pause button now pauses the running track
        click(R.id.img_play_pause);
        waitUntil(() -> !PlayManager.isPlaying());
    }

    @Test
    public void afterFmStopsAndStartsAgainTheLastStateSeenShowsAgain() {
        click(R.id.img_play_pause);
        // The icon is also polled because it changes only after the player's state reaches the
        // fragment.
        waitUntil(() -> PlayManager.isPlaying() && icon() == R.mipmap.icon_pause);
        // FM stops (the play icon) and starts again, and the player says it plays
        EventBus.getDefault().postSticky(new FMPlayerEvent(false));
        // Checked with no looper idle, so the fragment's handling of the event has already run on
        // the posting thread.
        assertEquals(R.mipmap.icon_play, icon());
        EventBus.getDefault().postSticky(new FMPlayerEvent(true));
        fragment.onVideoState(1);
        ShadowLooper.idleMainLooper();
        assertEquals(R.mipmap.icon_pause, icon());
    }

    private int icon() {
        // Robolectric records the resource id each drawable was created from, so the icon can be
        // compared with mipmap ids.
        return shadowOf(fragment.imgPlayPause.getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        // requireView throws if the fragment's view is gone; idling afterwards runs any work the
        // click posted.
        fragment.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every TextView under the indicator in depth-first child order; the tab index matches list
     * order as long as each tab holds one TextView.
     */
    private List<View> tabTitleViews() {
        List<View> found = new ArrayList<>();
        collectTitles(fragment.indicator, found);
        return found;
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        for (View v : tabTitleViews()) titles.add(((TextView) v).getText().toString());
        return titles;
    }

    private static void collectTitles(View view, List<View> found) {
        if (view instanceof TextView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static List<String> titles(List<MusicEntity> items) {
        List<String> titles = new ArrayList<>();
        for (MusicEntity item : items) titles.add(item.getTitle());
        return titles;
    }

    /**
     * Reads the service's private mPlaylistId; a reflection failure becomes an AssertionError, so
     * callers need no throws clause and the test fails plainly.
     */
    private String playlistIdOfService() {
        try {
            Field field = WindowPlayerService.class.getDeclaredField("mPlaylistId");
            field.setAccessible(true);
            return (String) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scans the activity's top-level fragments for the FM page, failing the test if none is
     * attached.
     */
    private static FmFragment find(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FmFragment) return (FmFragment) f;
        }
        throw new AssertionError("no FmFragment");
    }

    /** Runs the main looper (animations included) while Rx io threads work, for at most 30 s. */
    private static void waitUntil(BooleanSupplier condition) {
        // The 30 s limit is wall-clock time, because the io threads run in real time.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs tasks due within the next 20 ms of looper time, including animation frames, and
            // then sleeps 20 ms of real time so io threads can post their results.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
