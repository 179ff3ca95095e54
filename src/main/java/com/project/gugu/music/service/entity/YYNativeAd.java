/*
 * Wraps one loaded native ad from either AdMob (adType 0) or InMobi (adType 3), so other code can
 * hold both kinds as one type and release either through destroy. The type codes match the type
 * values used in AppConfig's ad beans.
 */
package com.project.gugu.music.service.entity;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.inmobi.ads.InMobiNative;

public class YYNativeAd {
    /**
     * Set only by the constructors; the setters change the wrapped ads but never adType.
     */
    private int adType;
    private UnifiedNativeAd adMobNativeAd;
    private InMobiNative inMobiNativeAd;

    public YYNativeAd(UnifiedNativeAd adMobNativeAd) {
        this.adMobNativeAd = adMobNativeAd;
        this.adType = 0;
    }

    public YYNativeAd(InMobiNative inMobiNativeAd) {
        this.inMobiNativeAd = inMobiNativeAd;
        this.adType = 3;
    }

    public boolean isAdMob() {
        return adType == 0;
    }

    public boolean isInMobi() {
        return adType == 3;
    }

    public UnifiedNativeAd getAdMobNativeAd() {
        return adMobNativeAd;
    }

    public void setAdMobNativeAd(UnifiedNativeAd adMobNativeAd) {
        this.adMobNativeAd = adMobNativeAd;
    }

    public InMobiNative getInMobiNativeAd() {
        return inMobiNativeAd;
    }

    public void setInMobiNativeAd(InMobiNative inMobiNativeAd) {
        this.inMobiNativeAd = inMobiNativeAd;
    }

    /**
     * Destroys only the ad matching the constructor's type and skips it when null. An ad placed in
     * the other field through a setter is not destroyed here.
     */
    public void destroy() {
        if (isAdMob()) {
            if (adMobNativeAd != null) {
                adMobNativeAd.destroy();
            }
        } else if (isInMobi()) {
            if (inMobiNativeAd != null) {
                inMobiNativeAd.destroy();
            }
        }
    }
}
