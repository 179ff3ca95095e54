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

  public abstract void setGroupItem(@Nullable GroupEntity groupItem);

  @Nullable
  public GroupEntity getGroupItem() {
    return mGroupItem;
  }

  @NonNull
  public static ItemCollectGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemCollectGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemCollectGroupLayoutBinding>inflateInternal(inflater, R.layout.item_collect_group_layout, root, attachToRoot, component);
  }

  public static ItemCollectGroupLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemCollectGroupLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemCollectGroupLayoutBinding)bind(component, view, R.layout.item_collect_group_layout);
  }
}
