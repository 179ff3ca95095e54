/*
 * Gives typed access to the views of the ad_item_normal_list_layout layout: the app icon, the
 * headline, the body and the star rating. It also holds the UnifiedNativeAd shown in them. The
 * inflate and bind methods pass the layout resource to ViewDataBinding to build the concrete
 * subclass. That subclass implements setNativeAd and copies the ad's content into the views.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.project.gugu.music.R;

public abstract class AdItemNormalListLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView adAppIcon;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final TextView adHeadline;

  @NonNull
  public final RatingBar adStars;

  /**
   * Written by the subclass setNativeAd. It stays null until an ad is set, and getNativeAd returns
   * it as stored.
   */
  @Bindable
  protected UnifiedNativeAd mNativeAd;

  /**
   * The subclass passes 0 for _localFieldCount, because the ad is a plain object and not an
   * observable field.
   */
  protected AdItemNormalListLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView adAppIcon, TextView adBody, TextView adHeadline,
      RatingBar adStars) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adAppIcon = adAppIcon;
    this.adBody = adBody;
    this.adHeadline = adHeadline;
    this.adStars = adStars;
  }

  public abstract void setNativeAd(@Nullable UnifiedNativeAd nativeAd);

  @Nullable
  public UnifiedNativeAd getNativeAd() {
    return mNativeAd;
  }

  @NonNull
  public static AdItemNormalListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static AdItemNormalListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters, which suits list items
    // that the list attaches itself.
    return ViewDataBinding.<AdItemNormalListLayoutBinding>inflateInternal(inflater, R.layout.ad_item_normal_list_layout, root, attachToRoot, component);
  }

  @NonNull
  public static AdItemNormalListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static AdItemNormalListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns a detached root view, which the caller must add to a parent.
    return ViewDataBinding.<AdItemNormalListLayoutBinding>inflateInternal(inflater, R.layout.ad_item_normal_list_layout, null, false, component);
  }

  public static AdItemNormalListLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static AdItemNormalListLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated ad_item_normal_list_layout. The cast depends on the
    // layout id selecting this binding class.
    return (AdItemNormalListLayoutBinding)bind(component, view, R.layout.ad_item_normal_list_layout);
  }
}
