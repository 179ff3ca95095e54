/*
 * Lists video search results for a keyword and plays, queues or downloads a chosen video.
 * getInstance stores the keyword in the arguments. onViewCreated gets a SearchViewModel through
 * ViewModelFactory and installs a swipe menu, the adapter and a header; onActivityCreated then
 * sets a videos-only filter and the query. In onSubscribe, each new query value starts a load,
 * each item list goes to the adapter, and no-more-data events end or keep the list's load-more
 * state. Taps play the video and swipe-menu items open the playlist or download dialogs, each only
 * when a video id can be read from the item's URL, and player state events pause or resume ads in
 * strict mode.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.SearchViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.eventbus.events.PlayerStateChangeEvent;
import com.project.gugu.music.ui.adapter.SearchResultsAdapter;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.AppUtils;
import com.project.gugu.music.utils.NavigationHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Search result
 */
public class CheckMoreVideoFragment extends VMBaseListFragment<SearchViewModel>
        implements SwipeMenuRecyclerView.LoadMoreListener {

    private SearchResultsAdapter mAdapter;

    /**
     * Last player state handled; starting at -1 lets the first event through unless its state is
     * also -1.
     */
    private int curPlayerState = -1;

    public static CheckMoreVideoFragment getInstance(String keyword) {
        CheckMoreVideoFragment searchFragment = new CheckMoreVideoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("key_search_query", keyword);
        searchFragment.setArguments(bundle);

        return searchFragment;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Obtained with the activity rather than this fragment, unlike the provider call in the
        // playlist list.
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(), SearchViewModel.class);
        mViewModel.setLoadMoreEnable(true);
        // This creator supplies the right-side swipe items whose positions 0 and 1 the menu click
        // listener below handles.
        SwipeMenuCreator addSongMenu = getMenuCreator(false, true);
        mRecyclerView.setSwipeMenuCreator(addSongMenu);

        mAdapter = new SearchResultsAdapter(getContext(), this);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                // Positions count header rows; with the single header, position 1 maps to adapter
                // item 0.
                StreamInfoItem item = (StreamInfoItem) adapter.getItem(position - mRecyclerView.getHeaderItemCount());
                if (item == null) {
                    return;
                }

                // An empty id read from the URL stops here, so nothing plays.
                String videoId = AppUtils.getVideoIdFromUrl(item.getUrl());
                if (videoId.isEmpty()) {
                    return;
                }

                MusicEntity entity = new MusicEntity(item, videoId);
                NavigationHelper.playVideo(getContext(), entity);
            }

            @Override
            public void onMoreMenuClicked(int position) {
                // The same header offset applies before the row's right-hand menu opens.
                int adapterPosition = position - mRecyclerView.getHeaderItemCount();
                mRecyclerView.smoothOpenRightMenu(adapterPosition);
            }

            @Override
            public void onDownloadClicked(int position) {
                //DO nothing
            }
        });

        mRecyclerView.setSwipeMenuItemClickListener(menuBridge -> {
            // Only right-side menu clicks act on the item.
            if (menuBridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                // The item comes from the view model's list by the menu's adapter position;
                // anything other than a stream item returns before the closeMenu call at the end
                // of this lambda.
                Object item = mViewModel.getItemAtIndex(menuBridge.getAdapterPosition());
                if (!(item instanceof StreamInfoItem)) {
                    return;
                }
                StreamInfoItem streamInfoItem = (StreamInfoItem) item;
                // Any exception while building the entity or opening a dialog is reported to
                // Crashlytics instead of crashing, and the menu still closes.
                try {
                    String videoId = AppUtils.getVideoIdFromUrl(streamInfoItem.getUrl());
                    MusicEntity musicEntity = new MusicEntity(streamInfoItem, videoId);
                    // As on click, an empty video id takes no action.
                    int menuPosition = videoId.isEmpty() ? -1 : menuBridge.getPosition();
                    // Position 0 opens the add-to-playlist dialog and 1 the download dialog; -1 or
                    // any other position does nothing. For example, a download swipe on an item
                    // whose URL yields no id gives -1 and no dialog.
                    switch (menuPosition) {
                        case 0:
                            openPlaylistAppendDialog(musicEntity);
                            break;

                        case 1:
                            openDownloadDialog(musicEntity);
                            break;

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Reached after any right-side action or caught exception, and on every left-side
            // click.
            menuBridge.closeMenu();
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        View headerView = getLayoutInflater().inflate(R.layout.layout_video_list_header, mRecyclerView, false);
        headerView.setOnClickListener(v -> NavigationHelper.openBrowser(getContext(), "http://www.youtube.com"));
        mRecyclerView.addHeaderView(headerView);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already set mViewModel; the videos filter is set before the query so
        // the load triggered by the query sees it.
        if (getArguments() != null) {
            String keyword = getArguments().getString("key_search_query");

            mViewModel.setContentFilter(Collections.singletonList("videos"));
            mViewModel.setQuery(keyword);
        }
    }

    /**
     * Runs a new search on the same list; ignored until onViewCreated has made the view model.
     */
    public void notifyDataSetChanged(String keyword) {
        if (mViewModel != null) {
            mViewModel.setQuery(keyword);
        }
    }

    @Override
    public void onSubscribe() {
        Log.d(TAG, "onSubscribe() method called");
        super.onSubscribe();
        // Observers are tied to this fragment's lifecycle, and each query value reloads through
        // loadItems(false).
        mViewModel.getQuery().observe(this, query -> mViewModel.loadItems(false));

        mViewModel.getItems().observe(this, items -> mAdapter.setItems(items));

        mViewModel.getNoMoreDataEvent().observe(this, booleanEvent -> {
            // Events whose content comes back null are skipped.
            Boolean noMoreData = booleanEvent.getContentIfNotHandled();
            if (noMoreData != null) {
                if (noMoreData) {
                    // The second argument says whether more data remains, so noMoreData true
                    // passes false and turns load-more off.
                    mRecyclerView.loadMoreFinish(false, false);
                } else {
                    mRecyclerView.loadMoreFinish(false, true);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Uses the same load call the query observer makes.
        mViewModel.loadItems(false);
    }

    // ============================================================================================
    // 加载更多
    // ============================================================================================
    @Override
    public void onLoadMore() {
        // Fetches the next page when the list asks for more.
        mViewModel.loadMoreItems();
    }

    // ============================================================================================
    //  生命周期方法
    // ============================================================================================
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ============================================================================================
    // 订阅事件
    // ============================================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateChanged(PlayerStateChangeEvent event) {
        int playerState = event.getPlayerState();
        // Same-state repeats are ignored.
        if (curPlayerState == playerState) {
            return;
        }
        // Recorded even outside strict mode, so later repeats stay filtered.
        curPlayerState = playerState;
        if (!AdHelper.isStrictMode()) {
            // do nothing, if not in strict mode
            return;
        }

        // State 1 pauses and state 2 resumes ads; other states are only recorded.
        if (playerState == 1) {
            mViewModel.onAdPause();
        } else if (playerState == 2) {
            mViewModel.onAdResume();
        }
    }
}
