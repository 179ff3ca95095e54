/*
 * Base class for lists of tracks or playlists shown in the item_playlist_music row; subclasses
 * fill each row through convert. Tapping a row reports the item to OnClickGesture.selected.
 * Pressing the drag handle or the cover reports the holder to drag, so a caller can start a drag
 * and then move the item with swapItems. setItems diffs a new list against the current one, so
 * matching items keep their rows.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.OnClickGesture;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选或者多选加拖拽
 */
public abstract class MultiSelectionAdapter<T> extends RecyclerView.Adapter<MultiSelectionAdapter.ViewHolder> {
    /**
     * Held as Object and cast to T without a check when bound, so the items must be of the
     * subclass's T.
     */
    protected List<Object> mItems;
    protected Context mContext;
    private OnClickGesture<T> onSelectedListener;

    public MultiSelectionAdapter(Context context, OnClickGesture<T> listener) {
        mContext = context;
        onSelectedListener = listener;
        mItems = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_playlist_music, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Object t = mItems.get(position);
        convert(holder, (T)t);
        holder.itemView.setOnClickListener(view -> {
            if (onSelectedListener != null) {
                onSelectedListener.selected((T)t);
            }
        });
        holder.drag_handle.setOnTouchListener(getOnTouchListener(holder));
        holder.img_cover.setOnTouchListener(getOnTouchListener(holder));
    }
    View.OnTouchListener getOnTouchListener(final ViewHolder vh) {
        // Forwards the press to drag only on ACTION_DOWN. It returns false, so the touch is not
        // consumed and the view still gets its normal handling.
        return (v, event) -> {
            v.performClick();
            if (onSelectedListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                onSelectedListener.drag(vh);
            }
            return false;
        };
    }

    public void setItems(final List<Object> items) {
        // On the first fill, or after the list was emptied, the new list is copied and fully
        // redrawn without a diff.
        if(mItems==null||mItems.isEmpty()){
            mItems = new ArrayList<>(items);
            notifyDataSetChanged();
        }else {
            // calculateDiff reads mItems as the old list, so mItems must stay unchanged until this
            // call returns.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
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
                    Object item = items.get(newItemPosition);
                    boolean theSame = false;
                    // Items of different classes never match. Tracks match by video id and
                    // playlists by id; any other type never matches, so it is removed and
                    // reinserted.
                    if (oldItem.getClass().equals(item.getClass())) {
                        if (oldItem instanceof MusicEntity) {
                            theSame = ((MusicEntity) oldItem).getVideoId().equals(((MusicEntity)item).getVideoId());
                        }else if(oldItem instanceof PlaylistEntity){
                            theSame = ((PlaylistEntity)oldItem).getId()==((PlaylistEntity)item).getId();
                        }
                    }
                    return theSame;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // Matched items always count as unchanged, so the diff never rebinds them even
                    // if other fields differ.
                    return true;
                }
            });
            // The list is refilled in place here, unlike the first-fill branch, which swaps in a
            // new list.
            mItems.clear();
            mItems.addAll(items);
            result.dispatchUpdatesTo(this);
        }
    }

    public abstract void convert(ViewHolder holder, T t);

    @Override
    public int getItemCount() {
        return mItems==null?0:mItems.size();
    }

    public void setSelectedListener(OnClickGesture<T> listener) {
        this.onSelectedListener = listener;
    }

    /**
     * Views of one row, looked up once; select_flag is found here but not used in this class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, channel_title;
        ImageView drag_handle;
        ImageView img_cover, select_flag;

        ViewHolder(View view) {
            super(view);
            select_flag = view.findViewById(R.id.iv_select_flag);
            img_cover = view.findViewById(R.id.img_cover);
            title = view.findViewById(R.id.text_title);
            channel_title = view.findViewById(R.id.text_channel_title);
            drag_handle = view.findViewById(R.id.drag_handle);
        }
    }

    public boolean swapItems(int fromPosition, int toPosition) {
        // An out-of-range position returns false and changes nothing.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= mItems.size() || toPosition >= mItems.size()) {
            return false;
        }
        // Remove-then-insert moves a single item; e.g. moving 1 to 3 in [a,b,c,d,e] first gives
        // [a,c,d,e], then [a,c,d,b,e].
        mItems.add(toPosition, mItems.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
