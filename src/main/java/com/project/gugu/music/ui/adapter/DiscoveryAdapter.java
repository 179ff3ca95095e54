/*
 * Binds the rows of a RecyclerView to playlists read by position from a DiscoveryViewModel, which
 * also supplies the row count. A tap builds a PlaylistEntity from the playlist and opens it
 * through NavigationHelper.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.viewmodel.DiscoveryViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.utils.NavigationHelper;

/**
 * The Discovery grid: the playlists the view model holds; a tap opens the playlist.
 */
public class DiscoveryAdapter extends RecyclerView.Adapter<DiscoveryAdapter.Holder> {

    private final Context mContext;
    private final DiscoveryViewModel mViewModel;

    public DiscoveryAdapter(Context context, DiscoveryViewModel viewModel) {
        mContext = context;
        mViewModel = viewModel;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discovery_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The view model may return null for a position; the row is then left unbound.
        final YYPlaylistInfo info = mViewModel.getPlaylistAt(position);
        if (info == null) {
            return;
        }
        holder.title.setText(info.getName());
        // The same square icon is shown while the cover loads and if it fails; dontAnimate
        // switches off Glide's transition.
        Glide.with(mContext).load(info.getCoverUrl())
                .error(R.mipmap.icon_squre)
                .placeholder(R.mipmap.icon_squre)
                .dontAnimate()
                .into(holder.cover);
        // The listener is replaced on every bind, so a recycled row always opens the playlist it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            // Same routing as the fragment's tiles: source 2 opens as audio.
            PlaylistEntity entity = new PlaylistEntity(info);
            if (info.getSource() == 2) {
                NavigationHelper.openRemoteAudioPlaylist(mContext, entity);
            } else {
                NavigationHelper.openRemotePlaylist(mContext, entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the same view model as getPlaylistAt, so bound positions stay
        // within its range.
        return mViewModel.getItemCount();
    }

    /**
     * Looks up the cover and title views once per created row, so binding does no view searches.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_cover);
            title = itemView.findViewById(R.id.text_title);
        }
    }
}
