/*
 * Drives the Mine page (page 4 of MainActivity's pager), its sign-in, version, download-limit and
 * sleep-timer dialogs, and the feedback page hosted by CommonActivity, against the local server.
 * setUp fixes one AppConfig for every test and reopens ButterKnife's static click gate. Each test
 * then builds its own activity, through startMine or directly, and waits for io-thread replies
 * with waitUntil, which pumps the main looper. Effects on the server are checked through its _log
 * endpoint via serverLog. The sleep timer test binds RecordingPlayerService so that the timer's
 * stop call is recorded.
 */
package com.project.gugu.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.dialog.NoAdDialog;
import com.project.gugu.music.ui.dialog.SleepTimerDialog;
import com.project.gugu.music.ui.dialog.UpgradeVerDialog;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.PrefsUtils;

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

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The Mine page (MainActivity page 4), its dialogs and the feedback page against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private Application app;
    /**
     * Server base URL: the gugu.base.url system property if set, otherwise the base_url string
     * resource; serverLog builds its query on it.
     */
    private String base;
    /**
     * Kept so a test can pause and resume the activity that startMine built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        StandInServer.startUnlessRunning();
        app = RuntimeEnvironment.getApplication();
        base = System.getProperty("gugu.base.url", app.getString(R.string.base_url));
        PrefsUtils.initPrefs(app);
        ShadowSettings.setCanDrawOverlays(true);
        // Every test starts from this config: setBb_enable, setDownloadable and setCheckAppVer all
        // true.
        AppConfig config = new AppConfig();
        config.setBb_enable(true);
        config.setDownloadable(true);
        config.setCheckAppVer(true);
        AppConfig.saveInstance(config);
        ShadowLooper.idleMainLooper();
        // ButterKnife re-enables clicks from a main-looper task, which a finished test's looper
        // reset can drop
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so it is set with a null target; this reopens clicks that an
        // earlier test's debounce left shut.
        enabled.setBoolean(null, true);
    }

    private MineFragment startMine() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no MineFragment");
    }

    @Test
    public void signingInShowsTheProfileAndSyncsPlaylistsDownAndSigningOutClearsIt() throws Exception {
        // a new account whose server copy already holds a playlist (version 1)
        String token = "mine-test-" + System.nanoTime();
        // The same repository the app uses, so the account and the playlist database below are the
        // ones the page sees.
        MyMusicRepository repo = Injection.provideMyMusicRepository(app);
        // blockingFirst waits on the test thread for the server's reply.
        UserInfoModel created = repo.login(null, token, "0").blockingFirst();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", created.getId());
        params.put("song_list_name", "Road Trip");
        MyApplication.getApiService().createPlaylist(params).blockingFirst();

        MineFragment fragment = startMine();
        Activity activity = fragment.requireActivity();
        // Signed out: the login prompt shows in place of a name, and the sign-out row is hidden.
        assertEquals(app.getString(R.string.user_login), fragment.textUserName.getText().toString());
        assertEquals(View.GONE, fragment.sideExit.getVisibility());

        // A tap on the avatar starts the sign-in activity for a result; receiveResult then returns
        // RESULT_OK with the same token, so the page signs in as the account created above.
        fragment.imgHead.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id_token", token));
        // The name appears only after the sign-in round trip to the server completes on an io
        // thread.
        waitUntil(() -> created.getName().equals(fragment.textUserName.getText().toString()));
        assertEquals(created.getEmail(), fragment.textUserEmail.getText().toString());
        assertEquals(View.VISIBLE, fragment.sideExit.getVisibility());
        assertEquals(created.getId(), MyApplication.getInstance().getCurrentUserId());

        UserInfoModel user = MyApplication.getInstance().getCurrentUser();
        // The stored playlist version reaching 1, the server's version, marks the sync-down as
        // done; -1 stands for nothing stored yet.
        waitUntil(() -> PrefsUtils.getLong(user.getPlaylistVerKey(), -1L) == 1L);
        List<String> titles = new ArrayList<>();
        for (PlaylistEntity p : repo.getLocalDataSource().getPlaylistDao().getAllByUserId(created.getId()).blockingFirst()) {
            titles.add(p.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Road Trip"));
        // The local database holds both the server's playlist and the default favourites list
        // after the sync.
        assertTrue(titles.toString(), titles.contains("my_favorite_playlist"));

        ShadowLooper.idleMainLooper();
        fragment.sideExit.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof SweetAlertDialog);
        // The confirm dialog is a SweetAlertDialog whose button is found by its text "Yes".
        findByText(confirm.getWindow().getDecorView(), "Yes").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.user_login), fragment.textUserName.getText().toString());
        assertEquals(View.INVISIBLE, fragment.textUserEmail.getVisibility());
        assertEquals(View.GONE, fragment.sideExit.getVisibility());
        assertNull(MyApplication.getInstance().getCurrentUser());
        // After sign-out no user object is left, and the current user id falls back to "tryout".
        assertEquals("tryout", MyApplication.getInstance().getCurrentUserId());
    }

    @Test
    public void aNewerServerVersionShowsTheUpgradeDialogWhoseButtonOpensItsUrl() {
        MineFragment fragment = startMine();
        // the silent check on opening the page already finds it
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeVerDialog);
        Dialog silent = ShadowDialog.getLatestDialog();
        // Dismissed so that the dialog from the tap can be told apart from it.
        silent.dismiss();

        fragment.sideCheckVersion.performClick();
        // Polls for a different dialog instance that is both an UpgradeVerDialog and showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != silent
                && ShadowDialog.getLatestDialog() instanceof UpgradeVerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(silent, dialog);
        assertEquals("Ver: 2.1.6", ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
        dialog.findViewById(R.id.update_now).performClick();
        // update_now starts an ACTION_VIEW intent for the expected link and closes the dialog.
        Intent browser = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", browser.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSameVersionAsTheServersShowsNoNewVersion() {
        // Set before the activity starts, so both the silent check and the tap compare the
        // server's version with this versionCode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 202106050;
        MineFragment fragment = startMine();
        fragment.sideCheckVersion.performClick();
        String text = app.getString(R.string.not_found_new_version);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        // Checks every dialog shown in the test, the silent check's included, not just the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof UpgradeVerDialog);
        }
    }

    @Test
    public void downloadsLeftIsTheLimitLessTodaysCountAndARewardAddsFive() {
        // Stamping today's day of year keeps the stored count as today's, so 7 downloads used
        // leaves limit - 7.
        PrefsUtils.putInt(AdHelper.KEY_LAST_DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        PrefsUtils.putInt(AdHelper.KEY_DOWNLOADED_COUNT, 7);
        int limit = AppConfig.getRewardedAd().getDownloadLimit();
        MineFragment fragment = startMine();
        TextView remaining = fragment.sideDlRemaining.getTextView();
        assertEquals(View.VISIBLE, fragment.sideDlRemaining.getVisibility());
        assertEquals(app.getString(R.string.side_dl_remaining, limit - 7), remaining.getText().toString());

        // Waits until AdHelper reports the rewarded ad loaded before opening NoAdDialog and
        // tapping its watch button.
        waitUntil(() -> AdHelper.getInstance().isRewardAdLoaded());
        fragment.sideDlRemaining.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoAdDialog);
        dialog.findViewById(R.id.btn_no_ad_watch).performClick();
        // The reward lowers the used count by five: 7 - 5 = 2, so the label should read limit - 2.
        waitUntil(() -> PrefsUtils.getInt(AdHelper.KEY_DOWNLOADED_COUNT, -1) == 2);
        // back from the ad
        controller.pause().resume();
        assertEquals(app.getString(R.string.side_dl_remaining, limit - 2), remaining.getText().toString());
    }

    @Test
    public void feedbackReachesTheServerAndClosesThePage() throws Exception {
        // The extra selects which page CommonActivity hosts; this test expects the feedback form.
        Intent intent = new Intent(app, CommonActivity.class).putExtra("fragmentType", 6);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // nanoTime makes the text unique, so serverLog matches only this run's request even though
        // the server keeps its log between tests.
        String text = "Lyrics lag behind " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText(text);
        ((EditText) activity.findViewById(R.id.et_feedback_email)).setText("me@example.com");
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        // The page finishes only after the submit has gone out, so waiting on this also waits for
        // the request.
        waitUntil(activity::isFinishing);
        List<String> log = serverLog(text);
        assertEquals(1, log.size());
        // Each log line begins with the method and path and carries the request content, so the
        // email can be found in it.
        assertTrue(log.get(0), log.get(0).startsWith("POST api/feedback"));
        assertTrue(log.get(0), log.get(0).contains("me@example.com"));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        // The log outlives single tests, so the count is taken before the attempt and compared
        // afterwards.
        int before = serverLog("POST api/feedback").size();
        Intent intent = new Intent(app, CommonActivity.class).putExtra("fragmentType", 6);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        // An empty form adds no feedback request and leaves the page open.
        assertEquals(before, serverLog("POST api/feedback").size());
    }

    @Test
    public void theSleepTimerStopsThePlayerWhenItRunsOut() {
        // Bound in place of the real service, so the timer's stop call is recorded.
        RecordingPlayerService service = Robolectric.buildService(RecordingPlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        PlayManager.bindToService(app, null);
        MineFragment fragment = startMine();

        fragment.requireView().findViewById(R.id.side_timer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SleepTimerDialog);
        ListView minutes = dialog.findViewById(R.id.lv_timer);
        // item 0 turns the timer off, item 1 is 15 minutes
        minutes.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        assertTrue(MyApplication.getInstance().isSleepTimerEnabled());

        // Advances the main looper's clock by 14 minutes, running every task due by then; the
        // 15-minute timer must not have fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertNull(service.stoppedWithReset);
        // Another 61 s takes the clock past 15 minutes; the timer calls stopService with true and
        // turns itself off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertEquals(Boolean.TRUE, service.stoppedWithReset);
        assertFalse(MyApplication.getInstance().isSleepTimerEnabled());
    }

    /** The player service with its process-ending close path recorded instead of run. */
    public static class RecordingPlayerService extends WindowPlayerService {
        /**
         * Null until stopService runs, so "never called" can be told from a call with false.
         */
        Boolean stoppedWithReset;

        @Override
        public void stopService(boolean reset) {
            stoppedWithReset = reset;
            // Passes false to the superclass whatever the caller asked, so the test process keeps
            // running.
            super.stopService(false);
        }
    }

    // ---------------------------------------------------------------- helpers

    private List<String> serverLog(String text) throws Exception {
        // Queries the server's _log endpoint with the URL-encoded text and parses the reply as a
        // JSON array of strings.
        try (InputStream in = new URL(base + "_log?contains=" + URLEncoder.encode(text, "UTF-8")).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            JsonArray lines = JsonParser.parseString(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()).getAsJsonArray();
            List<String> result = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) result.add(lines.get(i).getAsString());
            return result;
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null if none matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Unlike the FM test's version, this idles the looper without moving its clock, so only tasks
     * already due run; delayed ones wait. The 20 ms real sleep gives io threads time to post
     * results.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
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
