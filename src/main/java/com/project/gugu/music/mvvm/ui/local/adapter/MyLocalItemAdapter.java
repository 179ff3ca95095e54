/*
 * Binds the three LocalItem kinds into one shared row layout; they differ only in which fields
 * fill the title, artist line and cover. Every type is registered with the same layout, so the
 * multi-item base adapter can map any item type to a view.
 */
package com.project.gugu.music.mvvm.ui.local.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder;
import com.project.gugu.music.R;
import com.project.gugu.music.databinding.ItemLocalMusicBinding;
import com.project.gugu.music.mvvm.ui.local.bean.LocalItem;
import com.yuyakaido.android.rxmedialoader.entity.Media;

/**
 * Songs, albums and artists in item_local_music rows. The more icon shows on songs only, and only
 * when a child click listener is set.
 */
public class MyLocalItemAdapter extends BaseMultiItemQuickAdapter<LocalItem, BaseDataBindingHolder<ItemLocalMusicBinding>> {

    public MyLocalItemAdapter() {
        addItemType(LocalItem.TYPE_SONG, R.layout.item_local_music);
        addItemType(LocalItem.TYPE_ALBUM, R.layout.item_local_music);
        addItemType(LocalItem.TYPE_ARTIST, R.layout.item_local_music);
    }

    @Override
    protected void convert(@NonNull BaseDataBindingHolder<ItemLocalMusicBinding> holder, LocalItem item) {
        ItemLocalMusicBinding binding = holder.getDataBinding();
        // Rows not inflated through data binding give a null binding and are left unbound.
        if (binding == null) return;
        String cover = null;
        switch (item.getItemType()) {
            case LocalItem.TYPE_ALBUM:
                binding.tvTitle.setText(item.getAlbum().name);
                // Cleared explicitly because recycled rows can pass between kinds and would
                // otherwise keep a song's artist.
                binding.tvArtist.setText("");
                cover = item.getAlbum().album_art;
                break;
            case LocalItem.TYPE_ARTIST:
                binding.tvTitle.setText(item.getArtist().name);
                binding.tvArtist.setText("");
                cover = item.getArtist().coverUrl;
                break;
            default:
                Media media = item.getMedia();
                String title = media.displayName;
                // Strips the extension from the file name: "Song.mp3" becomes "Song". A name whose
                // only dot comes first, such as ".mp3", stays whole because index 0 is not > 0.
                if (title != null && title.lastIndexOf('.') > 0) {
                    title = title.substring(0, title.lastIndexOf('.'));
                }
                binding.tvTitle.setText(title);
                binding.tvArtist.setText(media.artist);
                break;
        }
        // The playing marker is hidden on every row this adapter binds.
        binding.vPlaying.setVisibility(View.INVISIBLE);
        binding.ivMore.setVisibility(item.getItemType() == LocalItem.TYPE_SONG
                && getOnItemChildClickListener() != null ? View.VISIBLE : View.GONE);
        // Songs keep cover null, which Glide shows as the icon_cd error image, as it does for a
        // path that fails to load.
        Glide.with(binding.ivCover)
                .load(cover)
                .placeholder(R.mipmap.icon_cd)
                .error(R.mipmap.icon_cd)
                .into(binding.ivCover);
        // Binds at once instead of on the next frame, so a recycled row does not briefly show
        // another item's data.
        binding.executePendingBindings();
    }
}
