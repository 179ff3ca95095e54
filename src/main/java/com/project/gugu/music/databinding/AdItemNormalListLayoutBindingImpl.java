/*
 * Concrete binding that copies the native ad's icon drawable, headline and body into adAppIcon,
 * adHeadline and adBody. No observable fields are registered, so a rebind happens only through
 * setNativeAd or invalidateAll. adStars is given a field but receives no value from the ad here.
 */
package com.project.gugu.music.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.project.gugu.music.BR;
import com.project.gugu.music.R;

public class AdItemNormalListLayoutBindingImpl extends AdItemNormalListLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only ad_stars is found by id, at index 4. The root and the three bound views at indexes
        // 0 to 3 are found through their tags, which the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ad_stars, 4);
    }
    @NonNull
    private final com.google.android.gms.ads.formats.UnifiedNativeAdView rootAdView;

    public AdItemNormalListLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the array length, covering indexes 0 through 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AdItemNormalListLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RatingBar) bindings[4]
            );
        this.adAppIcon.setTag(null);
        this.adBody.setTag(null);
        this.adHeadline.setTag(null);
        this.rootAdView = (com.google.android.gms.ads.formats.UnifiedNativeAdView) bindings[0];
        this.rootAdView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the invalidate-all bit. Because the 0x3 mask in executeBindings
                // includes it, the first pass binds even with no ad.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.nativeAd == variableId) {
            setNativeAd((com.google.android.gms.ads.formats.UnifiedNativeAd) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setNativeAd(@Nullable com.google.android.gms.ads.formats.UnifiedNativeAd NativeAd) {
        this.mNativeAd = NativeAd;
        synchronized(this) {
            // Bit 0x1 marks the ad as changed. A null ad is allowed and clears the views on the
            // next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.nativeAd);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered through updateLiveDataRegistration or similar calls, so no field
        // change can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taken and cleared under the lock, so an ad set during the pass leaves new bits for
            // another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String nativeAdGetHeadline = null;
        com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd = mNativeAd;
        com.google.android.gms.ads.formats.NativeAd.Image nativeAdGetIcon = null;
        android.graphics.drawable.Drawable nativeAdGetIconGetDrawable = null;
        java.lang.String nativeAdGetBody = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null ad, the icon, headline and body all stay null, so the views below
                // are cleared.
                if (nativeAd != null) {
                    // read nativeAd.icon
                    nativeAdGetIcon = nativeAd.getIcon();
                    // read nativeAd.headline
                    nativeAdGetHeadline = nativeAd.getHeadline();
                    // read nativeAd.body
                    nativeAdGetBody = nativeAd.getBody();
                }


                // An ad without an icon image leaves the drawable null, so adAppIcon is cleared
                // rather than keeping the previous item's icon.
                if (nativeAdGetIcon != null) {
                    // read nativeAd.icon.drawable
                    nativeAdGetIconGetDrawable = nativeAdGetIcon.getDrawable();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The icon and both texts are written together on every pass, so a recycled list item
            // never shows a mix of two ads.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.adAppIcon, nativeAdGetIconGetDrawable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.adBody, nativeAdGetBody);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.adHeadline, nativeAdGetHeadline);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): nativeAd
        flag 1 (0x2L): null
    flag mapping end*/
}
