/*
 * Search result list built on BaseListAdapter; this class adds only stable ids and a diff-based
 * setItems. Stream and playlist results are matched by URL, so a new batch of results keeps
 * existing rows in place. The diff reports insertions, removals and moves, but never content
 * changes.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;

import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class SearchResultsAdapter extends BaseListAdapter {

    public SearchResultsAdapter(Context context, LifecycleOwner viewLifecycleOwner) {
        super(context,viewLifecycleOwner);
        // Tells RecyclerView that each item's id stays the same across data changes, which must
        // hold for the ids BaseListAdapter returns.
        setHasStableIds(true);
    }

    @Override
    public void setItems(final List<Object> items) {
        // On the first fill, or when the list is empty, the new list is copied and redrawn in full
        // without a diff.
        if(mItems==null||mItems.isEmpty()){
            mItems = new ArrayList<>(items);
            notifyDataSetChanged();
        }else {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mItems.size();
                }

                @Override
                public int getNewListSize() {
                    return items.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    Object oldItem = mItems.get(oldItemPosition);
                    Object newItem = items.get(newItemPosition);
                    if(oldItem.getClass().equals(newItem.getClass()))
                    {
                        // Streams are matched by URL, so two videos with the same title stay two
                        // items.
                        if(oldItem instanceof StreamInfoItem){
                            StreamInfoItem oi = (StreamInfoItem)oldItem;
                            StreamInfoItem ni = (StreamInfoItem)newItem;
                            return oi.getUrl().equals(ni.getUrl());
                        }else if(oldItem instanceof PlaylistInfoItem){
                            PlaylistInfoItem oi = (PlaylistInfoItem)oldItem;
                            PlaylistInfoItem ni = (PlaylistInfoItem)newItem;
                            // Playlist URLs are compared ignoring case, unlike stream URLs.
                            return oi.getUrl().equalsIgnoreCase(ni.getUrl());
                        }
                    }
                    // Items of different classes, or of any other type, never match, so they are
                    // removed and reinserted.
                    return false;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // Matched results always count as unchanged and are not rebound by the diff.
                    return true;
                }
            });
            // The old list is refilled in place only after calculateDiff has finished reading it.
            mItems.clear();
            mItems.addAll(items);
            diffResult.dispatchUpdatesTo(this);
        }
    }
}
