/*
 * Gives typed access to the views of the fragment_my_music layout and holds a MyMusicViewModel.
 * These views include the ad container, the collect list, the favorite, history, local and
 * download rows with their cover images, and the count text views. The static inflate and bind
 * methods pass the layout resource to ViewDataBinding, which builds the concrete subclass. That
 * subclass passes the views it found to the constructor and implements setViewmodel. getViewmodel
 * returns the last stored model, or null before one is set.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel;

public abstract class FragmentMyMusicBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout adContainerRectangle;

  @NonNull
  public final RecyclerView collectRecycler;

  @NonNull
  public final RelativeLayout favoriteLayout;

  @NonNull
  public final RelativeLayout historyLayout;

  @NonNull
  public final ImageView imgCoverFavorite;

  @NonNull
  public final ImageView imgCoverHistory;

  @NonNull
  public final ImageView imgCoverLocal;

  @NonNull
  public final ImageView imgMore;

  @NonNull
  public final ImageView ivLocal;

  @NonNull
  public final RelativeLayout rlDownload;

  @NonNull
  public final RelativeLayout rlLocal;

  @NonNull
  public final TextView textAddCollect;

  @NonNull
  public final TextView textFavoriteCount;

  @NonNull
  public final TextView textHistoryCount;

  @NonNull
  public final TextView tvDownloadingCount;

  @NonNull
  public final TextView tvLocalCount;

  @NonNull
  public final TextView tvTitleLocal;

  /**
   * The property and its accessors use the lowercase form Viewmodel. The BR id and the setter name
   * follow that spelling, so code that refers to the property must match it exactly.
   */
  @Bindable
  protected MyMusicViewModel mViewmodel;

  /**
   * Every view is required. The subclass must pass them in this exact parameter order, because
   * several share a type: five TextViews, four RelativeLayouts and four ImageViews could be
   * swapped without a type error.
   */
  protected FragmentMyMusicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout adContainerRectangle, RecyclerView collectRecycler, RelativeLayout favoriteLayout,
      RelativeLayout historyLayout, ImageView imgCoverFavorite, ImageView imgCoverHistory,
      ImageView imgCoverLocal, ImageView imgMore, ImageView ivLocal, RelativeLayout rlDownload,
      RelativeLayout rlLocal, TextView textAddCollect, TextView textFavoriteCount,
      TextView textHistoryCount, TextView tvDownloadingCount, TextView tvLocalCount,
      TextView tvTitleLocal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainerRectangle = adContainerRectangle;
    this.collectRecycler = collectRecycler;
    this.favoriteLayout = favoriteLayout;
    this.historyLayout = historyLayout;
    this.imgCoverFavorite = imgCoverFavorite;
    this.imgCoverHistory = imgCoverHistory;
    this.imgCoverLocal = imgCoverLocal;
    this.imgMore = imgMore;
    this.ivLocal = ivLocal;
    this.rlDownload = rlDownload;
    this.rlLocal = rlLocal;
    this.textAddCollect = textAddCollect;
    this.textFavoriteCount = textFavoriteCount;
    this.textHistoryCount = textHistoryCount;
    this.tvDownloadingCount = tvDownloadingCount;
    this.tvLocalCount = tvLocalCount;
    this.tvTitleLocal = tvTitleLocal;
  }

  /**
   * Implemented by the subclass, which stores the model in mViewmodel and schedules a rebind.
   * Passing null is allowed by the annotation.
   */
  public abstract void setViewmodel(@Nullable MyMusicViewModel viewmodel);

  @Nullable
  public MyMusicViewModel getViewmodel() {
    // Returns the stored reference as it is. Nothing here creates a model on demand.
    return mViewmodel;
  }

  @NonNull
  public static FragmentMyMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which suits a fragment that inflates its
    // view with a container.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static FragmentMyMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, container only supplies layout parameters. This leaves attaching
    // the view to the framework, which is the usual choice when creating a fragment's view.
    return ViewDataBinding.<FragmentMyMusicBinding>inflateInternal(inflater, R.layout.fragment_my_music, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMyMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static FragmentMyMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns a detached root view that the caller must add to a parent.
    return ViewDataBinding.<FragmentMyMusicBinding>inflateInternal(inflater, R.layout.fragment_my_music, null, false, component);
  }

  public static FragmentMyMusicBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static FragmentMyMusicBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_my_music layout, because the layout id
    // decides which binding class is created and the cast depends on it.
    return (FragmentMyMusicBinding)bind(component, view, R.layout.fragment_my_music);
  }
}
