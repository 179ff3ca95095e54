/*
 * Holds the app's remotely tunable settings as one shared AppConfig object, persisted as Gson JSON
 * in preferences under APP_CONFIG_PREF_KEY. getInstance lazily creates a default object. init
 * swaps in the stored copy when one exists. saveInstance writes the current (or a newly supplied)
 * object back. The nested AdConfigBean and its per-format beans describe ad settings, and their
 * getters fill gaps with a fresh default bean or with an AdConstants unit id chosen by type (3 for
 * InMobi, anything else AdMob). getRandomKey spreads requests across the keys in ytApiKeys, or
 * falls back to a string resource.
 */
package com.project.gugu.music.service.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.utils.AdConstants;
import com.project.gugu.music.utils.PrefsUtils;

import java.util.List;
import java.util.Random;

public class AppConfig {
    /**
     * Preference key that saveInstance writes the JSON under and init reads it back from.
     */
    private static final String APP_CONFIG_PREF_KEY = "app_configs_json";
    /**
     * Monitor that getInstance holds while it checks for and creates the shared object.
     */
    private static final Object LOCK = new Object();
    private static AppConfig INSTANCE;
    /**
     * Index last handed out by getRandomKey when there is more than one key. It is static, so Gson
     * neither writes nor reads it. Its start value -1 matches no list index, so the first draw is
     * never re-drawn.
     */
    private static int curIndex = -1;
    /**
     * These initializers are the defaults: Gson builds the object through the implicit no-arg
     * constructor, so any key missing from the stored JSON keeps the value set here.
     */
    private boolean ad_enable = true;
    private boolean bb_enable = false;
    private boolean downloadable = false;
    private boolean geoIpEnabled = false;
    private boolean checkAppVer = false;
    private boolean logDLErrorEnabled = false;
    private int event_statistics = 0;
    private int ad_limit = 5;//广告展示次数限制
    private List<String> channel_blacklist;//渠道id列表
    private String url_follow_us;
    private String url_google_play;
    private AdConfigBean adConfig;
    private YTAPIKeysBean ytApiKeys;

    /**
     * Returns the shared object, creating a default one on first use. It does not read
     * preferences, so callers see field defaults until init has run.
     */
    public static AppConfig getInstance() {
        synchronized (LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new AppConfig();
            }
            return INSTANCE;
        }
    }

    /**
     * The default "" means nothing is stored yet, and then INSTANCE is left alone. Because a new
     * object is assigned to INSTANCE, the object init was called on is not updated, so fetch
     * getInstance again afterwards.
     */
    public void init() {
        String json = PrefsUtils.getString(APP_CONFIG_PREF_KEY, "");
        if (!TextUtils.isEmpty(json)) {
            INSTANCE = fromJson(json);
        }
    }

    /**
     * Makes config the shared instance before persisting it, so later getInstance calls return
     * this same object.
     */
    public static void saveInstance(AppConfig config) {
        INSTANCE = config;
        String json = toJson(INSTANCE);
        PrefsUtils.putString(APP_CONFIG_PREF_KEY, json);
    }

    /**
     * Persists the shared object as it stands, e.g. after changing it through its setters.
     */
    public static void saveInstance() {
        String json = toJson(INSTANCE);
        PrefsUtils.putString(APP_CONFIG_PREF_KEY, json);
    }

    /**
     * JSON keys map straight to field names such as ad_enable or url_google_play. A new Gson is
     * built on each call.
     */
    private static AppConfig fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AppConfig.class);
    }

    private static String toJson(AppConfig config) {
        Gson gson = new Gson();
        return gson.toJson(config);
    }

    public boolean isAd_enable() {
        return ad_enable;
    }

    public void setAd_enable(boolean ad_enable) {
        this.ad_enable = ad_enable;
    }

    public boolean isBb_enable() {
        return bb_enable;
    }

    public void setBb_enable(boolean bb_enable) {
        this.bb_enable = bb_enable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    /**
     * A missing adConfig yields a fresh default bean that is not stored, so setters called on it
     * are lost; use setAdConfig and saveInstance to keep changes.
     */
    public AdConfigBean getAdConfig() {
        return adConfig == null ? new AdConfigBean() : adConfig;
    }

    public void setAdConfig(AdConfigBean adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * These static shortcuts never return null, because each level substitutes a fresh default
     * bean when its value is missing.
     */
    public static AdConfigBean.AdBannerBean getBannerAd() {
        return getInstance().getAdConfig().getAd_banner();
    }

    public static AdConfigBean.AdInterstitialBean getInterstitialAd() {
        return getInstance().getAdConfig().getAd_interstitial();
    }

    public static AdConfigBean.AdNativeBean getNativeAd() {
        return getInstance().getAdConfig().getAd_native();
    }

    public static AdConfigBean.AdRewardedBean getRewardedAd() {
        return getInstance().getAdConfig().getAd_rewarded();
    }

    public boolean isCheckAppVer() {
        return checkAppVer;
    }

    public void setCheckAppVer(boolean checkAppVer) {
        this.checkAppVer = checkAppVer;
    }

    public boolean isGeoIpEnabled() {
        return geoIpEnabled;
    }

    public void setGeoIpEnabled(boolean geoIpEnabled) {
        this.geoIpEnabled = geoIpEnabled;
    }

    /**
     * Unlike getAdConfig, this can return null when the JSON had no ytApiKeys.
     */
    public YTAPIKeysBean getYtApiKeys() {
        return ytApiKeys;
    }

    public void setYtApiKeys(YTAPIKeysBean ytApiKeys) {
        this.ytApiKeys = ytApiKeys;
    }

    /**
     * With keys [a, b, c] and curIndex 1, a first draw of 1 triggers one more draw. That second
     * draw is kept even if it is 1 again, so repeats are less likely but still possible. A single
     * key is returned without touching curIndex. A null bean or a null or empty list falls back to
     * R.string.google_api_key.
     */
    public static String getRandomKey() {
        YTAPIKeysBean keysBean = getInstance().getYtApiKeys();
        if (keysBean != null) {
            List<String> keys = keysBean.getKeys();
            if (keys != null && !keys.isEmpty()) {
                int size = keys.size();
                if (size > 1) {
                    Random random = new Random();
                    int next = random.nextInt(size);
                    // Only one re-draw is made, which keeps the method bounded.
                    if (curIndex == next) {
                        next = random.nextInt(size);
                    }
                    curIndex = next;
                    return keys.get(next);
                } else {
                    return keys.get(0);
                }
            }
        }
        // Needs MyApplication.getAppContext() to be available at this point.
        return MyApplication.getAppContext().getString(R.string.google_api_key);
    }

    public boolean isLogDLErrorEnabled() {
        return logDLErrorEnabled;
    }

    public void setLogDLErrorEnabled(boolean logDLErrorEnabled) {
        this.logDLErrorEnabled = logDLErrorEnabled;
    }

    public int getEvent_statistics() {
        return event_statistics;
    }

    public void setEvent_statistics(int event_statistics) {
        this.event_statistics = event_statistics;
    }

    /**
     * Falls back to a fixed built-in address when the value is null or empty. The same rule
     * applies to getUrl_google_play.
     */
    public String getUrl_follow_us() {
        return TextUtils.isEmpty(url_follow_us) ? "https://twitter.com/sample_account" : url_follow_us;
    }

    public String getUrl_google_play() {
        return TextUtils.isEmpty(url_google_play) ? "https://play.google.com/store/apps/details?id=com.example.app" : url_google_play;
    }

    public int getAd_limit() {
        return ad_limit;
    }

    public void setAd_limit(int ad_limit) {
        this.ad_limit = ad_limit;
    }

    /**
     * No default exists here, so this is null when the JSON lacks channel_blacklist.
     */
    public List<String> getChannel_blacklist() {
        return channel_blacklist;
    }

    public void setChannel_blacklist(List<String> channel_blacklist) {
        this.channel_blacklist = channel_blacklist;
    }

    /**
     * Has no setter; keys is only ever filled by Gson from the stored JSON.
     */
    public static class YTAPIKeysBean {
        private List<String> keys;

        public List<String> getKeys() {
            return keys;
        }
    }

    /**
     * impression_interval defaults to 180 * 1000 = 180000. ad_enable here is separate from the
     * outer AppConfig.ad_enable, and both are only stored and returned.
     */
    public static class AdConfigBean {
        //全局，广告开关
        private boolean ad_enable = true;
        //两次广告展示的时间差
        private int impression_interval = 180 * 1000;
        //是否引入点击流统计
        private boolean ad_click_statistics = false;
        private boolean ad_strict_mode = true;

        private AdBannerBean ad_banner;
        private AdInterstitialBean ad_interstitial;
        private AdNativeBean ad_native;
        private AdRewardedBean ad_rewarded;

        public boolean isAd_enable() {
            return ad_enable;
        }

        public void setAd_enable(boolean ad_enable) {
            this.ad_enable = ad_enable;
        }

        public int getImpression_interval() {
            return impression_interval;
        }

        public void setImpression_interval(int impression_interval) {
            this.impression_interval = impression_interval;
        }

        /**
         * Each sub-bean getter returns a new default bean when the field is null, without storing
         * it.
         */
        public AdBannerBean getAd_banner() {
            return ad_banner == null ? new AdBannerBean() : ad_banner;
        }

        public void setAd_banner(AdBannerBean ad_banner) {
            this.ad_banner = ad_banner;
        }

        public AdInterstitialBean getAd_interstitial() {
            return ad_interstitial == null ? new AdInterstitialBean() : ad_interstitial;
        }

        public void setAd_interstitial(AdInterstitialBean ad_interstitial) {
            this.ad_interstitial = ad_interstitial;
        }

        public AdNativeBean getAd_native() {
            return ad_native == null ? new AdNativeBean() : ad_native;
        }

        public void setAd_native(AdNativeBean ad_native) {
            this.ad_native = ad_native;
        }

        public AdRewardedBean getAd_rewarded() {
            return ad_rewarded == null ? new AdRewardedBean() : ad_rewarded;
        }

        public void setAd_rewarded(AdRewardedBean ad_rewarded) {
            this.ad_rewarded = ad_rewarded;
        }

        public boolean isAd_click_statistics() {
            return ad_click_statistics;
        }

        public void setAd_click_statistics(boolean ad_click_statistics) {
            this.ad_click_statistics = ad_click_statistics;
        }

        public boolean isAd_strict_mode() {
            return ad_strict_mode;
        }

        public void setAd_strict_mode(boolean ad_strict_mode) {
            this.ad_strict_mode = ad_strict_mode;
        }

        /**
         * downloadLimit defaults to 20 when the JSON omits it.
         */
        public static class AdRewardedBean {
            //控制广告类型，目前两种，admob & inmobi
            //0 - admob; 3- inmobi
            private int type = 0;
            private String unit_default;
            private int downloadLimit = 20;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getDownloadLimit() {
                return downloadLimit;
            }

            public void setDownloadLimit(int downloadLimit) {
                this.downloadLimit = downloadLimit;
            }

            /**
             * Only type 3 picks the InMobi constant; 0 or any other value gets the AdMob one. For
             * example, type 3 with an empty unit_default gives INMOBI_REWARDED.
             */
            public String getUnit_default() {
                if (TextUtils.isEmpty(unit_default)) {
                    return getType() == 3 ? AdConstants.INMOBI_REWARDED : AdConstants.ADMOB_REWARDED;
                }
                return unit_default;
            }

            public void setUnit_default(String unit_default) {
                this.unit_default = unit_default;
            }
        }

        public static class AdNativeBean {
            //控制广告类型，目前两种，admob & inmobi
            //0 - admob; 3- inmobi
            private int type = 0;
            private String unit_default;
            private String unit_myMusic;
            private String unit_search;
            //控制原生广告位显示的开关
            private boolean enable = true;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            /**
             * True only for type 3. The three unit getters use it to choose between the
             * INMOBI_NATIVE_0x and ADMOB_NATIVE_0x fallbacks.
             */
            public boolean isMobi() {
                return type == 3;
            }

            //广告id未配置时，按广告类型给定默认值
            public String getUnit_default() {
                if (TextUtils.isEmpty(unit_default)) {
                    return isMobi() ? AdConstants.INMOBI_NATIVE_01 : AdConstants.ADMOB_NATIVE_01;
                }
                return unit_default;
            }

            public String getUnit_myMusic() {
                if (TextUtils.isEmpty(unit_myMusic)) {
                    return isMobi() ? AdConstants.INMOBI_NATIVE_02 : AdConstants.ADMOB_NATIVE_02;
                }
                return unit_myMusic;
            }

            public String getUnit_search() {
                if (TextUtils.isEmpty(unit_search)) {
                    return isMobi() ? AdConstants.INMOBI_NATIVE_03 : AdConstants.ADMOB_NATIVE_03;
                }
                return unit_search;
            }

            public void setUnit_default(String unit_default) {
                this.unit_default = unit_default;
            }

            public void setUnit_myMusic(String unit_myMusic) {
                this.unit_myMusic = unit_myMusic;
            }

            public void setUnit_search(String unit_search) {
                this.unit_search = unit_search;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }
        }

        public static class AdInterstitialBean {
            //控制广告类型，目前两种，admob & inmobi
            //0 - admob; 3- inmobi
            private int type = 0;
            private String unit_default;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public boolean isMobi() {
                return type == 3;
            }

            /**
             * True only for type 0, so a value other than 0 or 3 makes both checks false, while
             * getUnit_default still falls back to the AdMob id.
             */
            public boolean isAdMob() {
                return type == 0;
            }

            public String getUnit_default() {
                if (TextUtils.isEmpty(unit_default)) {
                    return isMobi() ?
                            AdConstants.INMOBI_INTERSTITIAL : AdConstants.ADMOB_INTERSTITIAL;
                }
                return unit_default;
            }

            public void setUnit_default(String unit_default) {
                this.unit_default = unit_default;
            }
        }

        /**
         * unit_dialog and unit_rectangle have no setters and come only from JSON. All three
         * getters fall back to the same banner constant for the type.
         */
        public static class AdBannerBean {
            //控制广告类型，目前两种，admob & inmobi
            //0 - admob; 3- inmobi
            private int type = 0;
            private String unit_default;
            private String unit_dialog;
            private String unit_rectangle;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public boolean isMobi() {
                return type == 3;
            }

            public String getUnit_default() {
                if (TextUtils.isEmpty(unit_default)) {
                    return isMobi() ? AdConstants.INMOBI_BANNER : AdConstants.ADMOB_BANNER;
                }
                return unit_default;
            }

            public String getUnit_dialog() {
                if (TextUtils.isEmpty(unit_dialog)) {
                    return isMobi() ? AdConstants.INMOBI_BANNER : AdConstants.ADMOB_BANNER;
                }
                return unit_dialog;
            }

            public String getUnit_rectangle() {
                if (TextUtils.isEmpty(unit_rectangle)) {
                    return isMobi() ? AdConstants.INMOBI_BANNER : AdConstants.ADMOB_BANNER;
                }
                return unit_rectangle;
            }
        }
    }
}
