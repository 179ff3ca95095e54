/*
 * Shows one playlist's tracks in a swipe-menu list backed by the view model that
 * DownloadManagerActivity provides. onViewCreated takes that view model from the activity and
 * passes it the playlist id from the arguments. It wires row clicks to playback and the right
 * swipe menu to append or delete. onSubscribe copies the view model's items into the adapter and
 * switches between the empty and success layouts, and loadData starts the view model. Because the
 * view model comes from the activity, the item list, selected item and play queue are read from
 * it.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.DownloadManagerActivity;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.viewmodel.DownloadViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.NavigationHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

/**
 * The Downloaded tab: the files of the downloads playlist, shared with DownloadManagerActivity
 * through its view model. A row plays the list from that row; the swipe menu adds the row to a
 * playlist or deletes it with its file.
 */
public class DownloadedFragment extends VMBaseListFragment<DownloadViewModel> {

    private static final String EXTRA_PLAYLIST_ID = "extra_playlist_id";
    private BasePlaylistAdapter mAdapter;

    public static Fragment getInstance(long playlistId) {
        DownloadedFragment fragment = new DownloadedFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_PLAYLIST_ID, playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = DownloadManagerActivity.obtainViewModel(requireActivity());
        // An id of 0, or missing arguments, leaves the view model's playlist id as it was.
        long playlistId = getArguments() == null ? 0 : getArguments().getLong(EXTRA_PLAYLIST_ID);
        if (playlistId != 0) {
            mViewModel.setInternalPlaylistId(playlistId);
        }

        mAdapter = new BasePlaylistAdapter(getContext(), this);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }

            @Override
            public void onMoreMenuClicked(int position) {
                // The more button opens the same right menu a swipe would.
                mRecyclerView.smoothOpenRightMenu(position);
            }

            @Override
            public void onDownloadClicked(int position) {
            }
        });
        // add is item 0, delete item 1
        mRecyclerView.setSwipeMenuCreator(getMenuCreator(true, false));
        // The menu is closed first on every click. Left-side menus are ignored; menu position 0
        // appends and any other position asks before deleting.
        mRecyclerView.setSwipeMenuItemClickListener(menuBridge -> {
            menuBridge.closeMenu();
            if (menuBridge.getDirection() != SwipeMenuRecyclerView.RIGHT_DIRECTION) return;
            // The item is looked up through the view model by adapter position, and nothing
            // happens if that position gives no item.
            MusicEntity item = mViewModel.getItemAtIndex(menuBridge.getAdapterPosition());
            if (item == null) return;
            if (menuBridge.getPosition() == 0) {
                openPlaylistAppendDialog(item);
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.dialog_delete_from_downloads)
                        .setPositiveButton(R.string.menu_delete,
                                (dialog, which) -> mViewModel.deletePlaylistItem(item, true))
                        .setNegativeButton(R.string.create_cancel, null)
                        .show();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        mViewModel.getItems().observe(getViewLifecycleOwner(), items -> {
            mAdapter.setItems(items);
            // A null list counts as empty.
            if (items == null || items.isEmpty()) {
                showEmptyLayout();
            } else {
                showSuccessLayout();
            }
        });
    }

    @Override
    public void loadData() {
        mViewModel.start();
    }

    private void playVideo(int position) {
        ArrayList<MusicEntity> queue = mViewModel.getPlayQueue();
        MusicEntity item = mViewModel.getItemAtIndex(position);
        // The queue index is found with indexOf instead of using the row position, and a row that
        // is not in the queue is not played; indexOf runs before the null check, which is harmless
        // because a missing item just yields -1.
        int index = queue.indexOf(item);
        if (item == null || index < 0) return;
        // Records the item in the view model before playback starts.
        mViewModel.setSelectedItem(item);
        NavigationHelper.playVideosLocal(getContext(), queue, index, mViewModel.getPlaylistId());
    }
}
