/*
 * Binds the base_list_frag layout, whose only exposed view is a SwipeMenuRecyclerView, and holds a
 * BaseViewModel. Callers obtain an instance through inflate or bind, which pass the layout
 * resource to ViewDataBinding. The concrete subclass implements setViewModel, and getViewModel
 * returns whatever it last stored.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.viewmodel.BaseViewModel;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public abstract class BaseListFragBinding extends ViewDataBinding {
  @NonNull
  public final SwipeMenuRecyclerView recyclerView;

  /**
   * Typed as BaseViewModel, so any subclass of that model can be bound through setViewModel.
   */
  @Bindable
  protected BaseViewModel mViewModel;

  /**
   * Stores the list view found in the inflated tree. _localFieldCount is passed on to
   * ViewDataBinding unchanged.
   */
  protected BaseListFragBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwipeMenuRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable BaseViewModel viewModel);

  @Nullable
  public BaseViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static BaseListFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static BaseListFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the fragment view is added to root. Otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<BaseListFragBinding>inflateInternal(inflater, R.layout.base_list_frag, root, attachToRoot, component);
  }

  @NonNull
  public static BaseListFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static BaseListFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root view comes back detached.
    return ViewDataBinding.<BaseListFragBinding>inflateInternal(inflater, R.layout.base_list_frag, null, false, component);
  }

  public static BaseListFragBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static BaseListFragBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated base_list_frag layout for the cast to hold.
    return (BaseListFragBinding)bind(component, view, R.layout.base_list_frag);
  }
}
