/*
 * Maps layout ids to binding constructors, and maps root tags back to layout ids. A static block
 * registers each data-bound layout through add, which fills three tables at once: id to name, id
 * to factory, and root tag string to id. getDataBinder finds the factory, checks that the view's
 * tag is exactly "layout/<name>_0", and only then builds the binding; an unknown id gives null.
 * getLayoutId runs the reverse path from tag to id, and convertBrIdToString turns a variable id
 * into its name.
 */
package com.project.gugu.music;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Shape of each BindingImpl's public (component, view) constructor, so a constructor reference
   * can be stored per layout.
   */
  private interface BindingFactory {
    ViewDataBinding create(DataBindingComponent component, View view);
  }

  private static final SparseArray<String> LAYOUT_NAMES = new SparseArray<String>();

  private static final SparseArray<BindingFactory> FACTORIES = new SparseArray<BindingFactory>();

  static {
    // One line per data-bound layout: its id, its name (the root carries the tag
    // "layout/<name>_0") and the constructor of its BindingImpl.
    add(R.layout.fragment_my_music, "fragment_my_music", com.project.gugu.music.databinding.FragmentMyMusicBindingImpl::new);
    add(R.layout.item_collect_group_layout, "item_collect_group_layout", com.project.gugu.music.databinding.ItemCollectGroupLayoutBindingImpl::new);
    add(R.layout.activity_playlist_music_manager, "activity_playlist_music_manager", com.project.gugu.music.databinding.ActivityPlaylistMusicManagerBindingImpl::new);
    add(R.layout.item_fm_music_layout, "item_fm_music_layout", com.project.gugu.music.databinding.ItemFmMusicLayoutBindingImpl::new);
    add(R.layout.base_list_frag, "base_list_frag", com.project.gugu.music.databinding.BaseListFragBindingImpl::new);
    add(R.layout.ad_item_normal_list_layout, "ad_item_normal_list_layout", com.project.gugu.music.databinding.AdItemNormalListLayoutBindingImpl::new);
    add(R.layout.item_search_results, "item_search_results", com.project.gugu.music.databinding.ItemSearchResultsBindingImpl::new);
    add(R.layout.item_local_music, "item_local_music", com.project.gugu.music.databinding.ItemLocalMusicBindingImpl::new);
  }

  /**
   * Touching InnerLayoutIdLookup.sKeys here initialises that nested class, so the tag map is
   * filled during this class's static setup; registering the same id twice overwrites the earlier
   * name and factory.
   */
  private static void add(int layoutId, String name, BindingFactory factory) {
    LAYOUT_NAMES.put(layoutId, name);
    FACTORIES.put(layoutId, factory);
    InnerLayoutIdLookup.sKeys.put("layout/" + name + "_0", layoutId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    BindingFactory factory = FACTORIES.get(layoutId);
    if(factory != null) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      String name = LAYOUT_NAMES.get(layoutId);
      // Example: for fragment_my_music the tag must equal "layout/fragment_my_music_0"; any other
      // tag, including one from a different layout, throws.
      if (("layout/" + name + "_0").equals(tag)) {
        return factory.create(component, view);
      }
      throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
    }
    // Null means this table has no entry for the id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Every path returns null; no layout here is registered as a merge layout with several roots.
    if(views == null || views.length == 0) {
      return null;
    }
    // no merge layouts
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag yields 0, the same value as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Reverse of BR: the indexes 0 to 5 must stay in step with the constants there.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "groupItem");
      sKeys.put(2, "item");
      sKeys.put(3, "nativeAd");
      sKeys.put(4, "viewModel");
      sKeys.put(5, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>();
  }
}
