/*
 * Sends app usage events and user properties to Firebase Analytics. Each method builds a fresh
 * Bundle, fills any parameters under fixed keys, and logs one event. The event name comes from a
 * constant, except in eventClickMenuItem, which takes it from the caller. Methods get the
 * FirebaseAnalytics instance in one of three ways: as an argument, through
 * FirebaseAnalytics.getInstance(context), or from MyApplication.getAnalytics(). eventUserPortrait,
 * setUserLanguage and eventAdClicked also set user properties, which Firebase keeps on the user
 * for later events.
 */
package com.project.gugu.music.service.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.utils.CommonUtil;

public class AnalyticsHelper {

    /**
     * Event names logged by the methods below. Firebase records the string value, not the constant
     * name, so SHOW_FM_FRAGMENT logs as fm_fragment and CLICK_FM_PLAYORPAUSE_FRAGMENT logs as
     * click_fm_play_pause_bottom.
     */
    private static String ADD_SONG_TO_LOCAL_PLAYLIST = "add_song_to_local_playlist";
    private static String ADD_SONG_TO_PLAYLIST = "add_song_to_playlist";
    private static String CLICK_DISCOVERY_BANNER = "click_discovery_banner";
    private static String CLICK_DOWNLOAD_STREAM = "click_download_stream";
    private static String CLICK_FM_PLAYORPAUSE_FRAGMENT = "click_fm_play_pause_bottom";
    private static String CLICK_LOCK_SCREEN = "click_lock_screen";
    private static String CLICK_SAVE_DATA = "click_save_data";
    private static String COLLECT_PLAYLIST = "collect_playlist";
    private static String CREATE_PLAYLIST = "create_playlist";
    private static String IMPORT_YOUTUBE_PLAYLIST = "import_youtube_playlist";
    private static String SEARCH_HOT_KEYWORD = "search_hot_keyword";
    private static String SEARCH_USER_KEYWORD = "search_user_keyword";
    private static String SHOW_COLLECT_FRAGMENT = "collect_fragment";
    private static String SHOW_DISCOVERY_FRAGMENT = "discovery_fragment";
    private static String SHOW_DISCOVERY_PLAYLIST = "show_discovery_playlist";
    private static String SHOW_FM_FRAGMENT = "fm_fragment";
    private static String SHOW_MINE_FRAGMENT = "mine_fragment";
    private static String SHOW_SEARCH_PLAYLIST = "show_search_playlist";
    private static String USER_SIGN_IN = "user_sign_in";

    /**
     * Bit flags for the user_portrait value that eventUserPortrait builds.
     */
    public static final int USER_BG_ENABLED = 1;
    public static final int USER_DL_ENABLED = 1<<1;
    public static final int USER_FIRST_REQ = 1<<2;

    /**
     * Public event names. EVENT_DEVICEID_CHANGE and CLICK_AD are logged in this class, and the
     * others can be used by other classes. The exact casing, as in click_FAQ or click_free_Ad, is
     * the event name Firebase records.
     */
    public static final String CLICK_RATE = "click_rate";
    public static final String CLICK_SHARE = "click_share";
    public static final String CLICK_FOLLOW = "click_follow";
    public static final String CLICK_FAQ = "click_FAQ";
    public static final String CLICK_TIMER = "click_timer";
    public static final String CLICK_GUIDE = "click_download_guide";
    public static final String CLICK_ABOUT = "click_about";
    public static final String CLICK_CHECK_VERSION = "click_check_ver";
    public static final String EVENT_DEVICEID_CHANGE = "event_deviceId_change";

    public static final String CLICK_NO_AD_WATCHED = "click_watched_rewarded_ad";
    public static final String CLICK_NO_AD = "click_free_Ad";

    public static final String CLICK_AD = "event_click_Ad";

    /**
     * Screen and button events carry no parameters, so an empty Bundle is logged with only the
     * event name.
     */
    public static void eventShowFmFragment(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(SHOW_FM_FRAGMENT, bundle);
    }

    public static void eventShowDiscoveryFragment(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(SHOW_DISCOVERY_FRAGMENT, bundle);
    }

    public static void eventShowCollectFragment(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(SHOW_COLLECT_FRAGMENT, bundle);
    }

    public static void eventShowMineFragment(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(SHOW_MINE_FRAGMENT, bundle);
    }


    public static void eventShowDiscoveryPlaylist(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(SHOW_DISCOVERY_PLAYLIST, bundle);
    }

    public static void eventShowSearchPlaylist(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(SHOW_SEARCH_PLAYLIST, bundle);
    }

    public static void eventClickFmPlayOrPauseButton(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(CLICK_FM_PLAYORPAUSE_FRAGMENT, bundle);
    }

    /**
     * Shorthand that logs playlist creation with type "1". The three-argument form lets callers
     * pass another value under the same key.
     */
    public static void eventCreatePlaylist(FirebaseAnalytics analytics, String title) {
        eventCreatePlaylist(analytics, title, "1");
    }

    /**
     * The from argument is stored under the key type, not from, so reports must query type.
     */
    public static void eventCreatePlaylist(FirebaseAnalytics analytics, String title, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("type", from);
        analytics.logEvent(CREATE_PLAYLIST, bundle);
    }

    public static void eventAddSongToPlaylist(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(ADD_SONG_TO_PLAYLIST, bundle);
    }

    public static void eventAddSongToLocalPlaylist(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(ADD_SONG_TO_LOCAL_PLAYLIST, bundle);
    }

    /**
     * The playlist title is the only parameter, under the key title.
     */
    public static void eventCollectPlaylist(FirebaseAnalytics analytics, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        analytics.logEvent(COLLECT_PLAYLIST, bundle);
    }

    public static void eventImportYoutubePlaylist(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(IMPORT_YOUTUBE_PLAYLIST, bundle);
    }

    /**
     * The banner link is sent under the key targetId.
     */
    public static void eventClickDiscoveryBanner(FirebaseAnalytics analytics, String bannerLink) {
        Bundle bundle = new Bundle();
        bundle.putString("targetId", bannerLink);
        analytics.logEvent(CLICK_DISCOVERY_BANNER, bundle);
    }

    public static void eventSignIn(FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(USER_SIGN_IN, bundle);
    }

    /**
     * Hot and user searches share the key keyword but use different event names, so the two
     * sources stay apart in reports.
     */
    public static void eventSearchHotKeyword(FirebaseAnalytics analytics, String query) {
        Bundle bundle = new Bundle();
        bundle.putString("keyword", query);
        analytics.logEvent(SEARCH_HOT_KEYWORD, bundle);
    }

    public static void eventSearchUserKeyword(FirebaseAnalytics analytics, String query) {
        Bundle bundle = new Bundle();
        bundle.putString("keyword", query);
        analytics.logEvent(SEARCH_USER_KEYWORD, bundle);
    }
    
    /**
     * The Context-based methods look up FirebaseAnalytics.getInstance themselves instead of
     * receiving the instance.
     */
    public static void eventClickSaveData(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CLICK_SAVE_DATA, bundle);
    }

    public static void eventClickLockScreen(Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CLICK_LOCK_SCREEN, bundle);
    }
    
    /**
     * itemName is used directly as the event name, so each distinct item becomes its own event and
     * must meet Firebase's event-name rules.
     */
    public static void eventClickMenuItem(Context context, String itemName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(itemName, bundle);
    }
    
    /**
     * The type argument is logged under the key resolution.
     */
    public static void eventDownloadFile(Context context, String type) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("resolution", type);
        firebaseAnalytics.logEvent(CLICK_DOWNLOAD_STREAM, bundle);
    }

    /**
     * Records both the previous and the new device ID in one event, so the two can be linked in
     * reports.
     */
    public static void eventDeviceIDChange(Context context, String before, String after) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("deviceId_before", before);
        bundle.putString("deviceId_after", after);
        firebaseAnalytics.logEvent(EVENT_DEVICEID_CHANGE, bundle);
    }
    
    /**
     * Builds user_category from two AppConfig flags. Background enabled sets USER_BG_ENABLED (1)
     * and download enabled sets USER_DL_ENABLED (2). For example, both on gives 1|2 = 3, download
     * only gives 2, and neither gives 0.
     */
    public static void eventUserPortrait(boolean gpReviewer) {

        FirebaseAnalytics firebaseAnalytics = MyApplication.getAnalytics();
        Bundle bundle = new Bundle();

        boolean bb_enabled = AppConfig.getInstance().isBb_enable();
        boolean dl_enabled = AppConfig.getInstance().isDownloadable();
        int user_category = bb_enabled ? USER_BG_ENABLED : 0;
        user_category = dl_enabled ? (user_category | USER_DL_ENABLED) : user_category;

        // These user properties hold the same flags as "true" or "false" strings, so they stay on
        // the user for later events, while user_category goes only into this event.
        firebaseAnalytics.setUserProperty("gp_reviewer", gpReviewer ? "true" : "false");
        firebaseAnalytics.setUserProperty("background_enabled", String.valueOf(bb_enabled));
        firebaseAnalytics.setUserProperty("download_enabled", String.valueOf(dl_enabled));

        MyApplication application = MyApplication.getInstance();
        // Ties later events to the current user ID taken from MyApplication.
        firebaseAnalytics.setUserId(application.getCurrentUserId());

        bundle.putString("deviceId", CommonUtil.getUniquePseudoID());
        // The bitmask is sent as a decimal string, such as "3", not as an int.
        bundle.putString("user_portrait", String.valueOf(user_category));

        firebaseAnalytics.logEvent("user_portrait", bundle);
    }
    
    /**
     * Sets the user_lang property on the application-wide analytics instance rather than on one
     * passed in.
     */
    private static void setUserLanguage(String userLang) {

        FirebaseAnalytics firebaseAnalytics = MyApplication.getAnalytics();

        firebaseAnalytics.setUserProperty("user_lang", userLang);
    }

    /**
     * ad_malicious is set as a user property, so it stays attached to later events.
     */
    public static void eventAdClicked(String deviceId, String platform, int type, int count, boolean isMalicious) {

        FirebaseAnalytics firebaseAnalytics = MyApplication.getAnalytics();

        firebaseAnalytics.setUserProperty("ad_malicious", String.valueOf(isMalicious));

        // type and count are stored as ints, while deviceId and platform are strings.
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("platform", platform);
        bundle.putInt("type", type);
        bundle.putInt("count", count);

        firebaseAnalytics.logEvent(CLICK_AD, bundle);
    }
}
