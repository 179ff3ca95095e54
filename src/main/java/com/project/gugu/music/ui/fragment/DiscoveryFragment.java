/*
 * Drives the discovery screen. It binds a banner carousel, six shortcut tiles and a paged grid to
 * a DiscoveryViewModel obtained with the host activity. onViewCreated looks up the views and the
 * view model, and onActivityCreated then builds the grid, adapter and banner click handling on top
 * of them, so that order matters. The first load happens in onLazyLoad, which attaches the
 * LiveData observers and then asks the view model for banner pages and the first page of items.
 * Scrolling to the end calls onLoadMore, and the view model's events drive list refreshes, the
 * footer's paging state and the status layout.
 */
package com.project.gugu.music.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.DiscoveryViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.adapter.CarouselBannerAdapter;
import com.project.gugu.music.ui.adapter.DiscoveryAdapter;
import com.project.gugu.music.ui.base.BaseStateFragment;
import com.project.gugu.music.ui.customview.MyGridLayoutManager;
import com.project.gugu.music.ui.customview.footer.LoadMoreFooterView;
import com.project.gugu.music.utils.NavigationHelper;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Discovery screen: a banner carousel, six shortcut tiles and a grid list that pages in more
 * items when scrolled to its end.
 */
public class DiscoveryFragment extends BaseStateFragment implements
        SwipeMenuRecyclerView.LoadMoreListener, View.OnClickListener {

    /**
     * Set in onViewCreated. Its click handler is installed in onActivityCreated, and its pages are
     * replaced each time startLoading gets a non-empty banner list.
     */
    MZBannerView bannerView;

    SwipeMenuRecyclerView mRecyclerView;
    protected LoadMoreFooterView loadMoreFooterView;

    private DiscoveryAdapter playlistAdapter;
    /**
     * Assigned in onActivityCreated to build one CarouselBannerAdapter per page, and handed to
     * every setPages call in startLoading.
     */
    private MZHolderCreator<CarouselBannerAdapter> mzHolderCreator = null;

    /**
     * Used by the tile clicks, the banner click handler, the adapter and the observers. It is
     * obtained in onViewCreated, before onActivityCreated uses it.
     */
    protected DiscoveryViewModel mViewModel;

    /**
     * Routes the shortcut tiles registered in onViewCreated. Hot, new and popular each open a
     * playlist from the view model; rank, singers and free music start CommonActivity instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot_layout:
                openOtherPlaylist(mViewModel.getHotPlaylist());
                break;
            case R.id.new_layout:
                openOtherPlaylist(mViewModel.getLatestPlaylist());
                break;
            case R.id.popular_layout:
                openOtherPlaylist(mViewModel.getWeekTopList());
                break;
            case R.id.rank_layout:
                startActivity(new Intent(getContext(), CommonActivity.class)
                        .putExtra("fragmentType", 1));
                break;
            case R.id.singers_layout:
                startActivity(new Intent(getContext(), CommonActivity.class).putExtra("fragmentType", 4));
                break;
            case R.id.free_tracks_layout:
                startActivity(new Intent(getContext(), CommonActivity.class).putExtra("fragmentType", 2));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hands the content view to the base class's status layout manager, which the
        // layout-status observer later switches between success, error, empty and loading.
        setupStatusLayoutManager(view.findViewById(R.id.content_view));

        bannerView = view.findViewById(R.id.banner);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        view.findViewById(R.id.rank_layout).setOnClickListener(this);
        view.findViewById(R.id.hot_layout).setOnClickListener(this);
        view.findViewById(R.id.new_layout).setOnClickListener(this);
        view.findViewById(R.id.popular_layout).setOnClickListener(this);
        view.findViewById(R.id.singers_layout).setOnClickListener(this);
        view.findViewById(R.id.free_tracks_layout).setOnClickListener(this);

        // The view model is looked up with the host activity rather than this fragment, and it
        // must exist before onActivityCreated builds the adapter from it.
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(),
                DiscoveryViewModel.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //init other views and listeners
        loadMoreFooterView = new LoadMoreFooterView(getContext());
        // The footer is both added to the list and made its load-more view. loadMoreFinish(false,
        // true) starts the list in the state that allows more pages, which is the same call the
        // no-more-data observer makes when more data remains.
        mRecyclerView.addFooterView(loadMoreFooterView);
        mRecyclerView.setLoadMoreView(loadMoreFooterView);
        mRecyclerView.setLoadMoreListener(this);
        mRecyclerView.loadMoreFinish(false, true);

        // set layout managers
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(getContext(), 6);
        // The grid has six spans per row. Position 0 and positions 7 to 11 fill a whole row,
        // positions 1 to 6 take two spans so three share a row, and from 12 on each takes three so
        // two share a row. For example, position 4 returns 2 and position 15 returns 3.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 6;
                } else if (position >= 1 && position <= 6) {
                    return 2;
                } else if (position > 6 && position < 12) {
                    return 6;
                } else
                    return 3;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // new adapter
        playlistAdapter = new DiscoveryAdapter(getContext(), mViewModel);
        mRecyclerView.setAdapter(playlistAdapter);

        // 设置View
        mzHolderCreator = CarouselBannerAdapter::new;
        // Banner clicks look the item up by page position, and a null item is ignored. Type 0
        // plays the item as a MusicEntity, type 1 opens it as a remote playlist, type 2 only logs
        // its extra data, type 3 opens its extra data in the browser, and any other type does
        // nothing.
        bannerView.setBannerPageClickListener((view, position) -> {
            OtherPlaylistModel.SlideShowVO carouselItem = mViewModel.getCarouselItemAt(position);
            if (carouselItem == null) {
                return;
            }

            switch (carouselItem.getType()) {
                case 0: {
                    MusicEntity music = new MusicEntity(carouselItem);
                    NavigationHelper.playVideo(getContext(), music);
                    break;
                }
                case 1: {
                    PlaylistEntity playlistEntity = new PlaylistEntity(carouselItem);
                    NavigationHelper.openRemotePlaylist(getContext(), playlistEntity);
                }
                break;
                case 2: {
                    Log.d(TAG, "click bannerAd item!" + carouselItem.getExtraData());
                }
                break;
                case 3: {
                    Log.d(TAG, "click notice item!");
                    NavigationHelper.openBrowser(getContext(), carouselItem.getExtraData());
                }
                break;
            }
        });
        bannerView.setIndicatorVisible(false);
    }

    @Override
    protected void onLazyLoad() {
        // Observers are attached before the first load starts; this is the only call to
        // onSubscribe in this class.
        onSubscribe();
        startLoading(true);
    }

    @Override
    public void reloadContent() {
        // Shows the loading layout before the base class reload runs.
        showLoadingLayout();
        super.reloadContent();
    }

    @Override
    protected void startLoading(boolean loadImmediately) {
        super.startLoading(loadImmediately);

        // Banner pages are delivered on the main thread, and AutoDispose ties the subscription to
        // this fragment's lifecycle. An empty list keeps the current pages, while a non-empty one
        // removes them and sets the new ones. Errors are only printed.
        mViewModel.loadOtherPlaylist()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(meta -> {
                    if (!meta.isEmpty()) {
                        bannerView.remove();
                        bannerView.setPages(meta, mzHolderCreator);
                    }
                }, Throwable::printStackTrace);
        // The first page of grid items arrives through the LiveData events observed in
        // onSubscribe, not through a return value.
        mViewModel.loadItems(true);
    }

    @Override
    public void onLoadMore() {
        // Only requests the next page; the footer's state is set later by the no-more-data
        // observer.
        mViewModel.loadMoreItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the banner click listener and clears its pages. The recycler view then loses
        // its footer, load-more hooks and adapter, and its field is nulled.
        if (bannerView != null) {
            bannerView.setBannerPageClickListener(null);
            bannerView.remove();
        }

        if (mRecyclerView != null) {
            if (loadMoreFooterView != null) {
                mRecyclerView.removeFooterView(loadMoreFooterView);
                loadMoreFooterView = null;
            }
            mRecyclerView.setLoadMoreView(null);
            mRecyclerView.setLoadMoreListener(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }

    // LiveData Observers
    public void onSubscribe() {
        mViewModel.getNotifyDataSetChangedEvent().observe(this,
                event -> {
                    // Null content is skipped, so only events still carrying content trigger a
                    // full refresh of the grid.
                    if (event.getContentIfNotHandled() != null) {
                        playlistAdapter.notifyDataSetChanged();
                    }
                });
        mViewModel.getNoMoreDataEvent().observe(this, event -> {
            Boolean noMoreData = event.getContentIfNotHandled();
            if (noMoreData != null) {
                // True ends paging by passing false as the second argument. False keeps paging
                // open, matching the first call in onActivityCreated.
                if (noMoreData) {
                    mRecyclerView.loadMoreFinish(false, false);
                } else {
                    mRecyclerView.loadMoreFinish(false, true);
                }
            }
        });
        mViewModel.getLayoutStatus().observe(this, loadStatus -> {
            // Each of the four statuses maps to its matching status layout; any other value leaves
            // the layout unchanged.
            switch (loadStatus) {
                case STATUS_SUCCESS:
                    statusLayoutManager.showSuccessLayout();
                    break;
                case STATUS_ERROR:
                    statusLayoutManager.showErrorLayout();
                    break;
                case STATUS_EMPTY:
                    statusLayoutManager.showEmptyLayout();
                    break;
                case STATUS_LOADING:
                    statusLayoutManager.showLoadingLayout();
                    break;
            }
        });
    }

    /**
     * Does nothing for a null playlist. Source 2 opens through openRemoteAudioPlaylist, and any
     * other source opens through openRemotePlaylist.
     */
    public void openOtherPlaylist(YYPlaylistInfo playlistInfo) {
        if (playlistInfo == null) {
            return;
        }

        PlaylistEntity playlist = new PlaylistEntity(playlistInfo);
        if (playlistInfo.getSource() == 2) {
            NavigationHelper.openRemoteAudioPlaylist(getContext(), playlist);
        } else {
            NavigationHelper.openRemotePlaylist(getContext(), playlist);
        }
    }
}
