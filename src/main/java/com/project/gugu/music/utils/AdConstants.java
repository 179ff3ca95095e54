/*
 * Holds the ad identifiers read elsewhere, grouped by the ADMOB_ and INMOBI_ prefixes and by ad
 * format.
 */
package com.project.gugu.music.utils;

/**
 * Fields are public static and not final, so any code can reassign them and every reader then sees
 * the latest value.
 */
public class AdConstants {
    //admob图文广告
    public static String ADMOB_NATIVE_01 = "YOUR_ADMOB_NATIVE_01_UNIT_ID";
    public static String ADMOB_NATIVE_02 = "YOUR_ADMOB_NATIVE_02_UNIT_ID";
    public static String ADMOB_NATIVE_03 = "YOUR_ADMOB_NATIVE_03_UNIT_ID";
    //admob banner广告
    public static String ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
    //admob 插页广告
    public static String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    //admob reawrd广告
    public static String ADMOB_REWARDED = "YOUR_ADMOB_REWARDED_UNIT_ID";
    //admob applicationid
    public static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    //inmobi广告id
    public static String INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID";

    //inmobi banner广告
    public static String INMOBI_BANNER = "YOUR_INMOBI_BANNER_PLACEMENT_ID";
    // inmobi图文广告
    public static String INMOBI_NATIVE_01 = "YOUR_INMOBI_NATIVE_01_PLACEMENT_ID";
    public static String INMOBI_NATIVE_02 = "YOUR_INMOBI_NATIVE_02_PLACEMENT_ID";
    public static String INMOBI_NATIVE_03 = "YOUR_INMOBI_NATIVE_03_PLACEMENT_ID";
    //inmobi 插页广告
    public static String INMOBI_INTERSTITIAL = "YOUR_INMOBI_INTERSTITIAL_PLACEMENT_ID";
    //inmobi reawrd广告
    public static String INMOBI_REWARDED = "YOUR_INMOBI_REWARDED_PLACEMENT_ID";

}
