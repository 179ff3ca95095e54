/*
 * Extends the mixed-list adapter with a setItems that loads the first list with a full refresh and
 * diffs every later list against the current one with DiffUtil, so only changed rows are redrawn.
 * Rows are matched by video id, and only MusicEntity rows can be matched.
 */
package com.project.gugu.music.mvvm.ui.adapter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;

import com.project.gugu.music.service.database.collect.model.MusicEntity;

import java.util.ArrayList;
import java.util.List;

public class BasePlaylistAdapter extends BaseListAdapter {


    public BasePlaylistAdapter(Context context, LifecycleOwner mLifecycleOwner) {
        super(context, mLifecycleOwner);
    }


    @Override
    public void setItems(List<Object> items) {
        // A null list leaves the current items unchanged.
        if (items == null) {
            return;
        }
        if (mItems == null || mItems.isEmpty()) {
            // Copies the list, so later changes to the caller's list do not reach the adapter.
            mItems = new ArrayList<>(items);
            notifyDataSetChanged();
        } else {
            // The diff reads mItems as the old list, so it has to run before mItems is replaced.
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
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
                    final Object oldCandidateObj = mItems.get(oldItemPosition);
                    final Object newCandidateObj = items.get(newItemPosition);
                    // Only two MusicEntity objects whose video ids are equal, ignoring case, count
                    // as the same item; any other pair, even of one class, becomes a removal plus
                    // an insertion.
                    if (oldCandidateObj.getClass().equals(newCandidateObj.getClass())) {
                        if (oldCandidateObj instanceof MusicEntity) {
                            return ((MusicEntity) oldCandidateObj).getVideoId().equalsIgnoreCase(((MusicEntity) newCandidateObj).getVideoId());
                        }
                    }
                    return false;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    final Object oldCandidateObj = mItems.get(oldItemPosition);
                    final Object newCandidateObj = items.get(newItemPosition);
                    if (oldCandidateObj.getClass().equals(newCandidateObj.getClass())) {
                        // DiffUtil asks this only for pairs matched above; such a row is redrawn
                        // when its title, ignoring case, or its download state changes, e.g. state
                        // 3 becoming 1 rebinds it to show the done icon.
                        if (oldCandidateObj instanceof MusicEntity) {
                            return ((MusicEntity) newCandidateObj).getTitle().equalsIgnoreCase(((MusicEntity) oldCandidateObj).getTitle()) &&
                                    ((MusicEntity) newCandidateObj).getDownloadState() == ((MusicEntity) oldCandidateObj).getDownloadState();
                        }
                    }
                    return true;
                }
            });

            // The list is swapped before dispatching so the item count matches the updates
            // RecyclerView applies.
            mItems.clear();
            mItems.addAll(items);
            result.dispatchUpdatesTo(this);
        }
    }
}
