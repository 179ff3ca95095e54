/*
 * Declares the FM music row binding: a cover image and a singer text plus a bindable MusicEntity.
 * The static inflate methods build it from item_fm_music_layout. The three-argument form forwards
 * the default component to the four-argument form, whose internal inflation yields the concrete
 * binding through the mapper.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

public abstract class ItemFmMusicLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final TextView tvSinger;

  @Bindable
  protected MusicEntity mItem;

  protected ItemFmMusicLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgCover, TextView tvSinger) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgCover = imgCover;
    this.tvSinger = tvSinger;
  }

  public abstract void setItem(@Nullable MusicEntity item);

  @NonNull
  public static ItemFmMusicLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes whatever default component DataBindingUtil holds, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemFmMusicLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result is typed as this abstract class; the object is the implementation the mapper
    // registers for this layout id.
    return ViewDataBinding.<ItemFmMusicLayoutBinding>inflateInternal(inflater, R.layout.item_fm_music_layout, root, attachToRoot, component);
  }
}
