/*
 * Shows search results in a swipe-menu list and plays a tapped track. The query arrives in the
 * fragment arguments and is copied into SearchResultFMAViewModel once the activity exists. The
 * query observer set up in onSubscribe then calls loadItems, and the loaded items flow back
 * through getItems into the adapter. The no-more-data event tells the list whether to keep
 * offering load-more, and reaching the end of the list calls onLoadMore for the next page.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.SearchResultFMAViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.NavigationHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFMA extends VMBaseListFragment<SearchResultFMAViewModel> implements SwipeMenuRecyclerView.LoadMoreListener {

    private BasePlaylistAdapter mAdapter;

    /**
     * The query is stored under the key that onActivityCreated reads back, so both places must use
     * the same string.
     */
    public static SearchResultFMA getInstance(String query) {
        SearchResultFMA fragment = new SearchResultFMA();
        Bundle bundle = new Bundle();
        bundle.putString("key_search_query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The parent call comes first because mRecyclerView, used below, is inherited from the
        // base class rather than declared here.
        super.onViewCreated(view, bundle);

        //获取ViewModel
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(), SearchResultFMAViewModel.class);
        // Turns on paging in the view model; onLoadMore below asks it for each further page.
        mViewModel.setLoadMoreEnable(true);

        mAdapter = new BasePlaylistAdapter(getContext(), this);
        mAdapter.setShowMore(false);
        // Only a row tap does anything; download and more-menu taps are ignored.
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }

            @Override
            public void onDownloadClicked(int position) {
            }

            @Override
            public void onMoreMenuClicked(int position) {

            }
        });

        // LinearLayoutManager with only a context lays rows out vertically.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Runs after onViewCreated, so mViewModel is already set when the query is passed on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //搜索关键字
        if (getArguments() != null) {
            String query = getArguments().getString("key_search_query");
            mViewModel.setQuery(query);
        }
    }

    /**
     * Starts a new search from outside. Before onViewCreated there is no view model and the call
     * is dropped; otherwise the query observer reloads the list.
     */
    public void notifyDataSetChanged(String query) {
        if (mViewModel != null) {
            mViewModel.setQuery(query);
        }
    }

    @Override
    public void onSubscribe() {
        Log.d(TAG, "onSubscribe() method called");

        super.onSubscribe();

        //搜索关键字
        mViewModel.getQuery().observe(this, new Observer<String>() {
            // Any new query, including the first one, reloads the first page; the view model reads
            // the query itself, not this argument.
            @Override
            public void onChanged(String query) {
                mViewModel.loadItems();
            }
        });

        //搜索结果
        mViewModel.getItems().observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(List<Object> resultDetailsList) {
                mAdapter.setItems(resultDetailsList);
            }
        });

        //无更多结果回调
        mViewModel.getNoMoreDataEvent().observe(this, new Observer<Event<Boolean>>() {
            @Override
            public void onChanged(Event<Boolean> booleanEvent) {
                // Null content is ignored; otherwise the second flag is the inverse of noMoreData
                // and tells the list whether more pages can still load.
                Boolean noMoreData = booleanEvent.getContentIfNotHandled();
                if (noMoreData == null) {

                } else {
                    if (noMoreData) {
                        mRecyclerView.loadMoreFinish(false, false);
                    } else {
                        mRecyclerView.loadMoreFinish(false, true);
                    }
                }
            }
        });
    }

    @Override
    public void loadData() {
        mViewModel.loadItems();
    }

    @Override
    public void onLoadMore() {
        mViewModel.loadMoreItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The adapter position indexes the play queue directly, so the queue must match the shown
     * rows; tapping the third row plays entry 2 under the tag SearchTracks.
     */
    private void playVideo(int index) {
        ArrayList<MusicEntity> musicList = mViewModel.getPlayQueue();
        MusicEntity videoItem = musicList.get(index);
        if (videoItem == null) {
            return;
        }
        if (!musicList.isEmpty()) {
            NavigationHelper.playAudios(getContext(),
                    musicList, index, "SearchTracks");
        }
    }

}
