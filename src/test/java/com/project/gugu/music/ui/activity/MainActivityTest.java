/*
 * Checks MainActivity's behaviour on start and in use under Robolectric: the pager and bottom
 * navigation, the first-run guide, the no-ad reward, back handling, language change, request
 * language and the rate prompt. The state that drives these lives outside the activity, in the
 * AppConfig singleton, PrefsUtils values and shared preferences. Each test therefore sets what it
 * needs before calling start, and setUp puts the config back to defaults. Work the activity posts
 * is only run when a test idles the main looper. Most assertions read the activity's fields
 * directly.
 */
package com.project.gugu.music.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.project.gugu.music.R;
import com.project.gugu.music.host.StandInServer;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // the config singleton outlives a test; start each one from the defaults
        AppConfig.saveInstance(new AppConfig());
        // start-up work that MyApplication posts to the main thread
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Installs a config with only these two flags set, all else at AppConfig's defaults; the tests
     * show bbEnable moving the start page to Discovery and downloadable enabling the guide.
     */
    private static void saveConfig(boolean bbEnable, boolean downloadable) {
        AppConfig config = new AppConfig();
        config.setBb_enable(bbEnable);
        config.setDownloadable(downloadable);
        AppConfig.saveInstance(config);
    }

    /**
     * Builds and resumes a new MainActivity, then drains the looper so work posted during creation
     * has run.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsWithFivePagesOnFmWhenBackgroundPlayIsOff() {
        MainActivity activity = start();

        // Five pages; the app opens on page 0, whose nav item is nav_download, with the toolbar
        // hidden.
        assertEquals(5, activity.viewPager.getAdapter().getCount());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(R.id.nav_download, activity.navView.getSelectedItemId());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(5, activity.navView.getMenu().size());
    }

    @Test
    public void startsOnDiscoveryWhenBackgroundPlayIsOn() {
        // Background play on, downloading off.
        saveConfig(true, false);
        MainActivity activity = start();

        // Index 2 is the Discovery page, and the toolbar shows its title.
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(R.id.nav_discovery, activity.navView.getSelectedItemId());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(activity.getString(R.string.nav_discovery), activity.tvTitle.getText().toString());
    }

    @Test
    public void bottomItemsAndPagerFollowEachOther() {
        MainActivity activity = start();

        // Selecting a nav item moves the pager; page 3 shows the search bar instead of the title.
        activity.navView.setSelectedItemId(R.id.nav_search);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.tvSearchbar.getVisibility());
        assertEquals(View.GONE, activity.tvTitle.getVisibility());

        // The reverse direction: moving the pager selects the matching item, so page 1 maps to
        // nav_my_music.
        activity.viewPager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.nav_my_music, activity.navView.getSelectedItemId());
        assertEquals(View.GONE, activity.tvSearchbar.getVisibility());
        assertEquals(View.VISIBLE, activity.tvTitle.getVisibility());
        assertEquals(activity.getString(R.string.nav_my_music), activity.tvTitle.getText().toString());

        // Back on page 0 the toolbar is hidden again.
        activity.viewPager.setCurrentItem(0);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.nav_download, activity.navView.getSelectedItemId());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
    }

    @Test
    public void downloadGuideShowsOnFirstDownloadableStartAndItsLastButtonHidesIt() {
        // Downloadable with background play off, on a run where first_open has not been stored
        // yet.
        saveConfig(false, true);
        MainActivity activity = start();

        assertEquals(View.VISIBLE, activity.mMZBanner.getVisibility());
        // The guide is marked as seen as soon as it shows.
        assertFalse(PrefsUtils.getBoolean("first_open", true));

        // The banner's first child is its inner ViewPager, with one page per GUIDES entry.
        ViewPager pages = (ViewPager) activity.mMZBanner.getChildAt(0);
        assertEquals(MainActivity.GUIDES.length, pages.getAdapter().getCount());
        // Jumps without animation, so the last page is in place after one idle.
        pages.setCurrentItem(MainActivity.GUIDES.length - 1, false);
        shadowOf(getMainLooper()).idle();
        List<View> buttons = new ArrayList<>();
        // findVisible skips hidden subtrees, so buttons on pages that are not showing are not
        // counted.
        findVisible(activity.mMZBanner, R.id.btn_enter, buttons);
        // only the last page carries the button
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        // The enter button hides the whole banner.
        assertEquals(View.GONE, activity.mMZBanner.getVisibility());

        // a second start does not show it again
        assertEquals(View.GONE, start().mMZBanner.getVisibility());
    }

    @Test
    public void noAdItemFollowsTheLoadedRewardAdAndARewardTurnsAdsOffForSixHours() {
        MainActivity activity = start();
        // the rewarded ad has loaded during start-up
        activity.viewPager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        MenuItem noAd = activity.toolbar.getMenu().findItem(R.id.action_noAd);
        assertNotNull(noAd);
        assertTrue(noAd.isVisible());

        // Page 3, the search page, hides the item; page 4 shows it again.
        activity.viewPager.setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        assertFalse(noAd.isVisible());

        activity.viewPager.setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        assertTrue(noAd.isVisible());
        assertTrue(AdHelper.getInstance().isAdEnable());

        // Calls the menu handler directly to open the no-ad dialog.
        activity.onOptionsItemSelected(noAd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Taken before the reward so the stored end time can be bounded on both sides.
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.btn_no_ad_watch).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(AdHelper.getInstance().isAdEnable());
        long until = PrefsUtils.getLong("ad_onRewarded_date", 0);
        // The end must be six hours after a moment between before and now; for example, before =
        // 1,000 ms requires an end of at least 1,000 + 21,600,000 = 21,601,000.
        assertTrue(until >= before + 6 * DateUtils.HOUR_IN_MILLIS);
        assertTrue(until <= System.currentTimeMillis() + 6 * DateUtils.HOUR_IN_MILLIS);
        // the window has passed: ads come back
        PrefsUtils.putLong("ad_onRewarded_date", before - 1);
        assertTrue(AdHelper.getInstance().isAdEnable());
    }

    @Test
    public void backSendsTheTaskToTheBackInsteadOfFinishing() {
        MainActivity activity = start();
        // Both halves of the key press are sent, because Android handles back on key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // The task goes to the background while the activity stays alive.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLanguageChangeFromTheSettingsRecreatesTheScreenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is in place before the activity reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_language_change", true).commit();
        // Collects every activity creation, so a recreate shows up as a second entry.
        List<Activity> created = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        start();
        shadowOf(getMainLooper()).idle();

        // One normal creation plus one recreation, after which the flag reads false.
        assertEquals(2, created.size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_language_change", true));
    }

    @Test
    public void listRequestsCarryTheLanguageChosenInTheSettings() throws Exception {
        StandInServer.startUnlessRunning();
        // downloadable: the FM lists are asked for in the app's language
        saveConfig(false, true);
        Application app = RuntimeEnvironment.getApplication();
        // The language every FM list request should carry.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_language", "es").commit();
        start();

        // The filter is channel_lang=es, with the equals sign already encoded as %3D.
        URL log = new URL(System.getProperty("gugu.base.url", app.getString(R.string.base_url)) + "_log?contains=channel_lang%3Des");
        long end = System.currentTimeMillis() + 30_000;
        // An empty match comes back as the literal []; polls every 50 ms for up to 30 s, idling
        // the looper so the activity's requests get sent.
        while (new Scanner(log.openStream()).useDelimiter("\\A").next().equals("[]")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void ratePromptShowsOnTheTenthLaunchFiveDaysAfterInstall() {
        // On an ordinary first start the counts are too low for the prompt.
        start();
        assertFalse(rateDialogShown());

        // RateThisApp's own counts: installed six days ago, nine launches so far
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_install_date", System.currentTimeMillis() - 6 * DateUtils.DAY_IN_MILLIS)
                .putInt("rta_launch_times", 9).commit();
        // With nine launches stored, this start is the tenth, six days after install, so the
        // prompt must show.
        start();
        assertTrue(rateDialogShown());
    }

    /**
     * Matches a showing dialog by its message text, so other dialogs shown earlier do not count.
     */
    private static boolean rateDialogShown() {
        String message = RuntimeEnvironment.getApplication().getString(R.string.rate_message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && view instanceof TextView
                    && message.contentEquals(((TextView) view).getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk that drops a whole subtree as soon as a view is not VISIBLE, so views
     * hidden by a parent are never collected.
     */
    private static void findVisible(View view, int id, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findVisible(group.getChildAt(i), id, out);
            }
        }
    }
}
