/*
 * Shows the FM view model's current playlist, reading the LiveData value afresh on every count and
 * bind instead of keeping its own copy. Nothing in this adapter observes that LiveData, so whoever
 * changes it must also notify this adapter.
 */
package com.project.gugu.music.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.databinding.ItemFmMusicLayoutBinding;
import com.project.gugu.music.mvvm.viewmodel.FMViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

import java.util.List;

public class FmAdapter extends RecyclerView.Adapter<FmAdapter.ItemViewHolder> {
    FMViewModel mViewModel;

    public FmAdapter(FMViewModel viewModel){
        mViewModel = viewModel;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ItemFmMusicLayoutBinding binding = ItemFmMusicLayoutBinding.inflate(inflater, viewGroup, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        List<MusicEntity> value = mViewModel.getPlaylistItems().getValue();
        // With a null playlist nothing is bound, and getItemCount reports zero to match.
        if(value!=null){
            MusicEntity item = value.get(position);
            holder.binding.setItem(item);
            // Applies the binding at once, so a recycled row does not briefly show its previous
            // track.
            holder.binding.executePendingBindings();
        }
    }

    @Override
    public int getItemCount() {
        List<MusicEntity> playlistItems = mViewModel.getPlaylistItems().getValue();
        if(playlistItems!=null){
            return playlistItems.size();
        }
        return 0;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        ItemFmMusicLayoutBinding binding;
        ItemViewHolder(ItemFmMusicLayoutBinding binding){
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
