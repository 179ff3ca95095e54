/*
 * Lists chart playlists page by page. A click is passed to the view model's openPlaylist, and
 * navigation to the remote playlist happens only when the view model answers with an open-playlist
 * event. Items and the has-more flag are applied together on each emission.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.project.gugu.music.mvvm.ui.adapter.TopChartsAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.TopChartsViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.NavigationHelper;

/**
 * The charts (CommonActivity type 1): chart playlists with their top three songs; a chart opens
 * its playlist.
 */
public class TopChartsFragment extends VMBaseListFragment<TopChartsViewModel> {

    private TopChartsAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(), TopChartsViewModel.class);
        mViewModel.setLoadMoreEnable(true);

        mAdapter = new TopChartsAdapter(getContext(), this);
        // No navigation here; the click only reaches the view model, and opening waits for its
        // event in onSubscribe.
        mAdapter.setOnItemClickListener((playlist, position) -> mViewModel.openPlaylist(playlist));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        mViewModel.getItems().observe(getViewLifecycleOwner(), items -> {
            mAdapter.setItems(items);
            mRecyclerView.loadMoreFinish(false, mViewModel.isHasMore());
        });
        mViewModel.getOpenPlaylistEvent().observe(getViewLifecycleOwner(), event -> {
            // An event that was already consumed gives null and is skipped, so one click opens at
            // most one screen.
            PlaylistEntity playlist = event.getContentIfNotHandled();
            if (playlist != null) {
                NavigationHelper.openRemotePlaylist(getContext(), playlist);
            }
        });
    }
}
