/*
 * Artist list built on BaseListAdapter. Each row shows the artist's name and an image loaded by
 * Glide, and a tap passes the name to OnItemClickListener. Rows are created in
 * onCreateDefaultViewHolder and filled in onBindItemViewHolder. setItems diffs by artist name, so
 * a reload keeps the rows of artists already shown.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.service.entity.SingerModel;

import java.util.ArrayList;
import java.util.List;

public class SingerMoreAdapter extends BaseListAdapter {

    private OnItemClickListener onItemClickListener;

    public SingerMoreAdapter(Context context, LifecycleOwner viewLifecycleOwner) {
        super(context,viewLifecycleOwner);
    }

    public interface OnItemClickListener {
        void onItemClicked(String artist);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    @Override
    public void setItems(final List<Object> items) {
        // On the first fill, or when the list is empty, the new list is copied and fully redrawn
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
                    // Artists match by exact name, so two entries with the same name count as the
                    // same item in the diff. Items of any other type never match.
                    if(oldItem.getClass().equals(newItem.getClass()))
                    {
                        if(oldItem instanceof SingerModel.ArtistsBean){
                            SingerModel.ArtistsBean oi = (SingerModel.ArtistsBean)oldItem;
                            SingerModel.ArtistsBean ni = (SingerModel.ArtistsBean)newItem;
                            return oi.getName().equals(ni.getName());
                        }
                    }
                    return false;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // Matched artists always count as unchanged, so a changed image URL alone does
                    // not rebind the row.
                    return true;
                }
            });
            // The old list is refilled in place only after calculateDiff has finished reading it.
            mItems.clear();
            mItems.addAll(items);
            diffResult.dispatchUpdatesTo(this);
        }
    }

    @Override
    public BaseViewHolder onCreateDefaultViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_singer_more_layout,parent,false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(BaseViewHolder holder, int position) {
        Object o = mItems.get(position);
        // A position holding anything other than an artist is left unbound and keeps whatever its
        // recycled view last showed.
        if(!(o instanceof SingerModel.ArtistsBean)){
            return;
        }
        final SingerModel.ArtistsBean bean = (SingerModel.ArtistsBean)o;
        holder.setText(R.id.tv_title,bean.getName());
        // The same icon serves as placeholder and error image, so a failed load looks like one
        // still loading; dontAnimate skips Glide's transition.
        Glide.with(mContext)
                .load(bean.getImageurl())
                .error(R.mipmap.icon_cd)
                .placeholder(R.mipmap.icon_cd)
                .dontAnimate()
                .into((ImageView)holder.getView(R.id.img_cover));
        // The listener is set again on every bind, so a recycled row reports its current artist.
        // Until a listener is set, taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if(onItemClickListener!=null){
                onItemClickListener.onItemClicked(bean.getName());
            }
        });
    }
}
