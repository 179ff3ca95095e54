/*
 * Shows chart playlists through the base adapter's fallback hooks: rows whose item matches none of
 * the base view types are inflated from the rank layout here, and onBindItemViewHolder fills
 * YYPlaylist rows with the chart name, cover and first three song titles. setItems loads the first
 * list with a full refresh and diffs every later list by playlist id. A tap on a playlist row goes
 * to this class's own OnItemClickListener together with the playlist.
 */
package com.project.gugu.music.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.gugu.music.R;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.ui.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TopChartsAdapter extends BaseListAdapter {
    /**
     * Separate from the base adapter's action listener, which base content rows still report to.
     */
    private OnItemClickListener<YYPlaylist> onItemClickListener;

    public TopChartsAdapter(Context context,LifecycleOwner mLifecycleOwner) {
        super(context,mLifecycleOwner);
    }


    @Override
    public void setItems(List<Object> items) {
        // The first list is copied and shown with a full refresh; every later list is diffed
        // against the current one.
        if (mItems == null || mItems.isEmpty()) {
            mItems = new ArrayList<>(items);
            notifyDataSetChanged();
        } else {
            // Example: old [A, B] and new [A2, B, C], where A2 is a new object with A's id: A2 is
            // matched and rebound, B is kept as is, and C is inserted.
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
                    final Object oldObj = mItems.get(oldItemPosition);
                    final Object newObj = items.get(newItemPosition);
                    // Only two YYPlaylist objects whose info ids are equal count as the same item;
                    // every other pair becomes a removal plus an insertion.
                    if (oldObj.getClass().equals(newObj.getClass())) {
                        if (oldObj instanceof YYPlaylist) {
                            return ((YYPlaylist) oldObj).getInfos().getId().equals(((YYPlaylist) newObj).getInfos().getId());
                        }
                    }
                    return false;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // A matched playlist counts as unchanged only when it is the same object, so a
                    // page added by load-more keeps its rows and a reloaded playlist is rebound.
                    return mItems.get(oldItemPosition) == items.get(newItemPosition);
                }
            });

            // mItems is replaced only after the diff has read it as the old list and before the
            // updates are dispatched.
            mItems.clear();
            mItems.addAll(items);
            result.dispatchUpdatesTo(this);
        }
    }


    public void setOnItemClickListener(OnItemClickListener<YYPlaylist> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateDefaultViewHolder(ViewGroup parent) {
        // Rows whose view type is none of the four base constants are inflated from the rank
        // layout.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rank_more_layout, parent, false));
    }

    @Override
    public void onBindItemViewHolder(BaseViewHolder holder, int position) {
        final Object obj = mItems.get(position);
        // Items of other classes that land here are left as inflated.
        if (obj instanceof YYPlaylist) {

            final YYPlaylist playlist = (YYPlaylist) obj;
            final YYPlaylistInfo playlistInfo = playlist.getInfos();
            final List<YYPlaylist.SongsBean> songList = playlist.getSongs();

            // The first three songs are shown as "1.title", "2.title" and "3.title"; a line with
            // no song left is empty.
            holder.setText(R.id.text_title, playlistInfo.getName())
                    .setText(R.id.text_top1, songList.size() > 0 ? String.format("1.%s", songList.get(0).getTitle()) : "")
                    .setText(R.id.text_top2, songList.size() > 1 ? String.format("2.%s", songList.get(1).getTitle()) : "")
                    .setText(R.id.text_top3, songList.size() > 2 ? String.format("3.%s", songList.get(2).getTitle()) : "");
            // The cover is cropped to fill the view, with the square icon as placeholder and error
            // image.
            Glide.with(mContext).load(playlistInfo.getCoverUrl()).
                    error(R.mipmap.icon_squre)
                    .dontAnimate().
                    placeholder(R.mipmap.icon_squre).centerCrop().into((ImageView) holder.getView(R.id.img_cover));

            // Passes the playlist and the position captured at bind time.
            holder.itemView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(playlist, position);
                }
            });
        }
    }


}
