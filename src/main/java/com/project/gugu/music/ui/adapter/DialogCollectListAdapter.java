/*
 * Lists playlists in the collect dialog. The playlist titled FAVORITE_PLAYLIST gets the like icon
 * and the collect_favorite name, while every other playlist loads its own thumbnail and shows its
 * title. Both paths center-crop with corners rounded by 10, and every row shows the stream count
 * through the playlist_count format string.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.adapter.LocalItemListAdapter;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.ui.base.ViewHolder;
import com.project.gugu.music.utils.GlideRoundTransform;

public class DialogCollectListAdapter extends LocalItemListAdapter<PlaylistEntity> {

    public DialogCollectListAdapter(Context context) {
        // The application context is given to the base class, so the adapter does not keep the
        // caller's context.
        super(context.getApplicationContext(), R.layout.item_dialog_collect_layout);
    }

    @Override
    public void convert(ViewHolder viewHolder, PlaylistEntity collectEntity) {
        // Matching is by title text alone, so any playlist with exactly that title is treated as
        // the favorite; getTitle must not be null.
        if (collectEntity.getTitle().equals(MyMusicRepository.FAVORITE_PLAYLIST)) {
            Glide.with(mContext)
                    .load(R.mipmap.icon_like)
                    .error(R.mipmap.icon_bitmap_rectangle)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new GlideRoundTransform(10))
                    .placeholder(R.mipmap.icon_bitmap_rectangle)
                    .into((ImageView) viewHolder.getView(R.id.img_cover));
            viewHolder.setText(R.id.text_collect_name, mContext.getResources().getString(R.string.collect_favorite));
        } else {
            Glide.with(mContext)
                    .load(collectEntity.getThumbnailURL())
                    .error(R.mipmap.icon_bitmap_rectangle)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new GlideRoundTransform(10))
                    .placeholder(R.mipmap.icon_bitmap_rectangle)
                    .into((ImageView) viewHolder.getView(R.id.img_cover));
            viewHolder.setText(R.id.text_collect_name, collectEntity.getTitle());
        }
        // playlist_count is formatted with the stream count as its single argument.
        viewHolder.setText(R.id.text_item_count, String.format(mContext.getString(R.string.playlist_count),collectEntity.getStream_count()));
    }
}
