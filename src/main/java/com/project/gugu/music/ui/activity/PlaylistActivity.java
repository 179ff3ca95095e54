/*
 * Drives a playlist screen whose data is loaded through PlaylistViewModel. onCreate reads the
 * PlaylistEntity extra, builds a swipe-menu list with a load-more footer and a status layout,
 * wires the observers, and then calls loadItems. Row taps and more buttons are sent to the view
 * model, which answers with play and open-menu events that the activity carries out. Layout
 * status, the no-more-data flag, favourite state, item count and cover bitmap all flow back
 * through LiveData.
 */
package com.project.gugu.music.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BasePlaylistActivity;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.PlaylistViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.ui.base.StatusLayoutManager;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.ui.customview.footer.LoadMoreFooterView;
import com.project.gugu.music.utils.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * A remote playlist (video service or backend) opened from Discovery, charts or search: pages in
 * more at the end, collect toggle, play, add to a playlist and download.
 */
public class PlaylistActivity extends BasePlaylistActivity<PlaylistViewModel> {

    private SwipeMenuRecyclerView mRecyclerView;
    private BasePlaylistAdapter mAdapter;
    /**
     * Switches the list among loading, content, empty and error views; its callback calls
     * loadItems to start over from the first page.
     */
    private StatusLayoutManager mStatusLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlaylistEntity playlist = getIntent().getParcelableExtra("extra_playlist_info");
        // With no playlist extra there is nothing to show, so the screen closes.
        if (playlist == null) {
            finish();
            return;
        }
        setActivityTitle(playlist.getTitle());

        mRecyclerView = findViewById(R.id.recyclerView);
        mStatusLayoutManager = new StatusLayoutManager(mRecyclerView, () -> mViewModel.loadItems());
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        LoadMoreFooterView footer = new LoadMoreFooterView(this);
        mRecyclerView.addFooterView(footer);
        mRecyclerView.setLoadMoreView(footer);
        mRecyclerView.setLoadMoreListener(() -> mViewModel.loadMoreItems());
        // Sets the footer's starting state to "not empty, more expected", so reaching the end of
        // the list calls loadMoreItems.
        mRecyclerView.loadMoreFinish(false, true);
        mRecyclerView.setSwipeMenuCreator(getMenuCreator(false, true));
        mRecyclerView.setSwipeMenuItemClickListener(bridge -> {
            // The menu is closed before the item lookup, so it also shuts when the position has no
            // item.
            bridge.closeMenu();
            MusicEntity item = mViewModel.getItemAtIndex(bridge.getAdapterPosition());
            if (item == null) return;
            // Menu order from getMenuCreator(false, true): add, then download.
            if (bridge.getPosition() == 0) {
                showAppendToPlaylistDialog(item);
            } else if (bridge.getPosition() == 1) {
                downloadStream(item);
            }
        });

        mAdapter = new BasePlaylistAdapter(this, this);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                // The tap goes to the view model, and playback starts only when getPlayVideoEvent
                // fires in the observer below.
                mViewModel.onItemClicked(position);
            }

            @Override
            public void onMoreMenuClicked(int position) {
                mViewModel.onMoreMenuClicked(position);
            }

            @Override
            public void onDownloadClicked(int position) {
                MusicEntity item = mViewModel.getItemAtIndex(position);
                if (item != null) downloadStream(item);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        TextView collect = findViewById(R.id.tv_collect);
        // Toggling is left to the view model, and the label changes only through the getIsFavorite
        // observer.
        collect.setOnClickListener(v -> mViewModel.onFavoriteAction());
        TextView count = findViewById(R.id.text_count);
        ImageView cover = findViewById(R.id.img_cover);

        // Set ahead of loadItems, which takes no arguments and so can load only for the entity set
        // here.
        mViewModel.setPlaylistEntity(playlist);
        mViewModel.getItems().observe(this, items -> mAdapter.setItems(items));
        mViewModel.getLayoutStatus().observe(this, status -> {
            // status must be non-null, because a switch on a null enum throws
            // NullPointerException.
            switch (status) {
                case STATUS_LOADING:
                    mStatusLayoutManager.showLoadingLayout();
                    break;
                case STATUS_SUCCESS:
                    mStatusLayoutManager.showSuccessLayout();
                    break;
                case STATUS_EMPTY:
                    mStatusLayoutManager.showEmptyLayout();
                    break;
                case STATUS_ERROR:
                    mStatusLayoutManager.showErrorLayout();
                    break;
            }
        });
        mViewModel.getNoMoreDataEvent().observe(this, event -> {
            Boolean noMore = event.getContentIfNotHandled();
            if (noMore != null) {
                // A noMore of true tells the footer there are no further pages, while false keeps
                // load-more active. The first argument stays false, so the list is never marked
                // empty here.
                mRecyclerView.loadMoreFinish(false, !noMore);
            }
        });
        mViewModel.getIsFavorite().observe(this, favorite -> collect.setText(
                Boolean.TRUE.equals(favorite) ? R.string.playlist_collected : R.string.playlist_collect));
        mViewModel.getItemsSize().observe(this, size ->
                count.setText(getString(R.string.playlist_song_count, size)));
        mViewModel.getThumbnail().observe(this, cover::setImageBitmap);
        mViewModel.getPlayVideoEvent().observe(this, event -> {
            Integer position = event.getContentIfNotHandled();
            if (position != null) playVideo(position);
        });
        mViewModel.getOpenMenuEvent().observe(this, event -> {
            Integer position = event.getContentIfNotHandled();
            if (position != null) mRecyclerView.smoothOpenRightMenu(position);
        });
        mViewModel.getToastMessage().observe(this, event -> {
            Object content = event.getContentIfNotHandled();
            if (content instanceof Integer) {
                // Integer content is treated as a string resource id and resolved with getString
                // before it is shown.
                ToastUtils.show(this, getString((Integer) content));
            } else if (content instanceof String) {
                ToastUtils.show(this, (String) content);
            }
        });
        // Loads the first page; the status observer above shows whichever layout the view model
        // reports.
        mViewModel.loadItems();
    }

    @Override
    public PlaylistViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelFactory.obtainViewModel(activity, PlaylistViewModel.class);
    }
}
