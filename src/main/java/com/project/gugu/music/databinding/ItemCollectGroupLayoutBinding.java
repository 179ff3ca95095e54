/*
 * Declares the group item row binding: four views exposed as public final fields and a bindable
 * GroupEntity that the subclass binds. The constructor only stores the views; the concrete
 * subclass supplies them and the local field count.
 */
package com.project.gugu.music.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.project.gugu.music.service.entity.GroupEntity;

public abstract class ItemCollectGroupLayoutBinding extends ViewDataBinding {
  @NonNull
  public final View collectEditor;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView tvGroupCount;

  @NonNull
  public final TextView tvGroupTitle;

  @Bindable
  protected GroupEntity mGroupItem;

  protected ItemCollectGroupLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View collectEditor, ImageView imgIcon, TextView tvGroupCount, TextView tvGroupTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.collectEditor = collectEditor;
    this.imgIcon = imgIcon;
    this.tvGroupCount = tvGroupCount;
    this.tvGroupTitle = tvGroupTitle;
  }

  /**
   * The shown implementation stores the item, sets its dirty bit and requests a rebind.
   */
  public abstract void setGroupItem(@Nullable GroupEntity groupItem);
}
