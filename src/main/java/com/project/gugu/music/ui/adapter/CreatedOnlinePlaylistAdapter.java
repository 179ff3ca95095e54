/*
 * Binds songs into a multi-selection list and asks the shared LocalPlaylistViewModel, per row,
 * whether the song's id is selected. The view model holds the selection state and the adapter
 * keeps none, so a change shows only when the row is bound again.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.GlideRoundTransform;
import com.project.gugu.music.utils.OnClickGesture;

public class CreatedOnlinePlaylistAdapter extends MultiSelectionAdapter<MusicEntity> {

    LocalPlaylistViewModel mViewModel;

    public CreatedOnlinePlaylistAdapter(Context context,
                                        LocalPlaylistViewModel viewModel,
                                        OnClickGesture<MusicEntity> onClickGesture) {
        super(context, onClickGesture);
        this.mViewModel = viewModel;
    }

    @Override
    public void convert(ViewHolder viewHolder, MusicEntity musicEntity) {
        viewHolder.title.setText(musicEntity.getTitle());
        // Both branches set an image, so a reused row never keeps the previous song's flag: a
        // selected id shows ic_choose_playlist_sel and any other id shows ic_choose_playlist.
        if (mViewModel.isSelected(musicEntity.getId())) {
            viewHolder.select_flag.setImageResource(R.mipmap.ic_choose_playlist_sel);
        } else {
            viewHolder.select_flag.setImageResource(R.mipmap.ic_choose_playlist);
        }
        Glide.with(mContext)
                .load(musicEntity.getThumbnailURL())
                .error(R.mipmap.icon_squre)
                .centerCrop()
                .dontAnimate()
                .transform(new GlideRoundTransform(5))
                .placeholder(R.mipmap.icon_bitmap_rectangle)
                .into(viewHolder.img_cover);
    }
}
