/*
 * Gives typed access to the views of the activity_playlist_music_manager layout and holds the
 * LocalPlaylistViewModel bound to them. The static inflate and bind methods pass the layout
 * resource to ViewDataBinding, which creates the concrete subclass. That subclass's constructor
 * hands the already-located views to this constructor, which only stores them. setViewModel is
 * left to the subclass, which stores the model and schedules a rebind. getViewModel reads back the
 * last stored model, so it returns null until one has been set.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel;

public abstract class ActivityPlaylistMusicManagerBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView ivBottom;

  @NonNull
  public final ImageView ivLine;

  @NonNull
  public final RadioButton rbSelectAll;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View tvAppendPlaylist;

  @NonNull
  public final View tvRemove;

  @NonNull
  public final View vSelectAll;

  @Bindable
  protected LocalPlaylistViewModel mViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observable slots the subclass registers. The
   * view arguments arrive already found in the inflated tree, in the order the subclass lists
   * them.
   */
  protected ActivityPlaylistMusicManagerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appbar, Guideline guideline, ImageView ivBottom,
      ImageView ivLine, RadioButton rbSelectAll, RecyclerView recyclerView, Toolbar toolbar,
      View tvAppendPlaylist, View tvRemove, View vSelectAll) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.guideline = guideline;
    this.ivBottom = ivBottom;
    this.ivLine = ivLine;
    this.rbSelectAll = rbSelectAll;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.tvAppendPlaylist = tvAppendPlaylist;
    this.tvRemove = tvRemove;
    this.vSelectAll = vSelectAll;
  }

  public abstract void setViewModel(@Nullable LocalPlaylistViewModel viewModel);

  @Nullable
  public LocalPlaylistViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityPlaylistMusicManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component that DataBindingUtil holds, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static ActivityPlaylistMusicManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated view is added to root. When it is false, root is
    // used only to supply layout parameters.
    return ViewDataBinding.<ActivityPlaylistMusicManagerBinding>inflateInternal(inflater, R.layout.activity_playlist_music_manager, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPlaylistMusicManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static ActivityPlaylistMusicManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root view is detached, and the
    // caller must add it to a hierarchy itself.
    return ViewDataBinding.<ActivityPlaylistMusicManagerBinding>inflateInternal(inflater, R.layout.activity_playlist_music_manager, null, false, component);
  }

  public static ActivityPlaylistMusicManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static ActivityPlaylistMusicManagerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an already inflated activity_playlist_music_manager layout. The
    // layout id decides which binding class is created, and the cast relies on that match.
    return (ActivityPlaylistMusicManagerBinding)bind(component, view, R.layout.activity_playlist_music_manager);
  }
}
