/*
 * Holds typed references to the views of a search-result row and an InfoItem variable for binding
 * into them. The inflate overloads inflate R.layout.item_search_results through
 * ViewDataBinding.inflateInternal, with or without a parent and attach flag. The bind overloads
 * wrap a view already inflated from that layout. The forms without a component pass
 * DataBindingUtil's default component. Callers then pass the row's data through setItem, whose
 * concrete implementation decides how the item reaches the views.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.project.gugu.music.R;

import org.schabi.newpipe.extractor.InfoItem;

public abstract class ItemSearchResultsBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final CardView imgCardView;

  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final ImageView imgMore;

  @NonNull
  public final TextView textChannelTitle;

  @NonNull
  public final TextView textTitle;

  /**
   * Backing field for the item variable that getItem returns; it is null until assigned.
   */
  @Bindable
  protected InfoItem mItem;

  protected ItemSearchResultsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline, CardView imgCardView, ImageView imgCover, ImageView imgMore,
      TextView textChannelTitle, TextView textTitle) {
    // The superclass receives the local field count used for its observable tracking. The view
    // references are then stored once and are final.
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.imgCardView = imgCardView;
    this.imgCover = imgCover;
    this.imgMore = imgMore;
    this.textChannelTitle = textChannelTitle;
    this.textTitle = textTitle;
  }

  public abstract void setItem(@Nullable InfoItem item);

  @Nullable
  public InfoItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default component, so both produce the same
    // binding.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated row is added to root. With a null root, no parent
    // layout params are applied to the row.
    return ViewDataBinding.<ItemSearchResultsBinding>inflateInternal(inflater, R.layout.item_search_results, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row is not attached and the caller must add it to a
    // container.
    return ViewDataBinding.<ItemSearchResultsBinding>inflateInternal(inflater, R.layout.item_search_results, null, false, component);
  }

  public static ItemSearchResultsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSearchResultsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding for item_search_results, so the cast holds only for a view
    // inflated from that layout.
    return (ItemSearchResultsBinding)bind(component, view, R.layout.item_search_results);
  }
}
