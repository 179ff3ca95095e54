/*
 * Shows the tracks view model's list in the base list fragment's recycler view, plays the tapped
 * row and drives load-more paging: onViewCreated wires the view model and adapter, the inherited
 * onActivityCreated then subscribes and loads, and each emitted list refreshes both the adapter
 * and the footer state.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.TracksViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.NavigationHelper;

import java.util.ArrayList;

public class TracksFragment extends VMBaseListFragment<TracksViewModel> {

    private BasePlaylistAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must be assigned here, before the base onActivityCreated dereferences mViewModel;
        // enabling load-more at this point is what makes the base add the footer.
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(), TracksViewModel.class);
        mViewModel.setLoadMoreEnable(true);

        mAdapter = new BasePlaylistAdapter(getContext(), this);
        mAdapter.setShowMore(false);
        // Only a row tap does anything; the more and download callbacks are left empty.
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }

            @Override
            public void onMoreMenuClicked(int position) {

            }

            @Override
            public void onDownloadClicked(int position) {

            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        mViewModel.getItems().observe(getViewLifecycleOwner(), musicEntities -> {
            mAdapter.setItems(musicEntities);

            // Passing hasMore true leaves the footer ready to call onLoadMore at the end of the
            // list; false marks paging as finished.
            if (mViewModel.isHasMore()) {
                mRecyclerView.loadMoreFinish(false, true);
            } else {
                mRecyclerView.loadMoreFinish(false, false);
            }
        });
    }

    private void playVideo(int index) {
        // The player gets the whole queue together with the tapped index as the start position.
        ArrayList<MusicEntity> queue = mViewModel.getPlayQueue();
        MusicEntity stream = queue.get(index);
        if (stream == null) return;

        if (!queue.isEmpty()) {
            NavigationHelper.playAudios(getContext(), queue, index, "freeMp3");
        }
    }
}
