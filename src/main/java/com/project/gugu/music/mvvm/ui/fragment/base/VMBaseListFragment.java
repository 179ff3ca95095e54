package com.project.gugu.music.mvvm.ui.fragment.base;

import android.Manifest;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.databinding.BaseListFragBinding;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.viewmodel.BaseListViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.ui.customview.footer.LoadMoreFooterView;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class VMBaseListFragment<VM extends BaseListViewModel> extends VMBaseStatusFragment implements SwipeMenuRecyclerView.LoadMoreListener {

    protected BaseListFragBinding mViewDataBinding;
    /**
     * Stays null until a subclass assigns it; onActivityCreated, onLoadMore, loadData and
     * onSubscribe all dereference it without a check.
     */
    protected VM mViewModel;
    protected SwipeMenuRecyclerView mRecyclerView;
    /**
     * Created lazily in onActivityCreated, and only when load-more is enabled; onDestroy detaches
     * it and clears it.
     */
    protected LoadMoreFooterView loadMoreFooterView;

    /**
     * Called on every onActivityCreated; subclasses can override it to use a different list
     * layout.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new MyLinearLayoutManager(getContext());
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The binding survives view re-creation, so a returning fragment reuses the same inflated
        // root. The lifecycle owner is set each time so that bound LiveData follows this fragment.
        if (mViewDataBinding == null) {
            mViewDataBinding = BaseListFragBinding.inflate(inflater, container, false);
        }
        mViewDataBinding.setLifecycleOwner(this);
        return mViewDataBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mContentView comes from the superclass, and the status layouts must exist before
        // onSubscribe starts delivering show-layout calls.
        setupStatusLayoutManager(mContentView);

        mRecyclerView = mViewDataBinding.recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer exists only when load-more was enabled before this point, and is added once,
        // as a re-created view keeps the recycler view. Finishing with hasMore true primes it, so
        // reaching the end calls onLoadMore.
        if (mViewModel.isLoadMoreEnable()) {
            if (loadMoreFooterView == null) {
                loadMoreFooterView = new LoadMoreFooterView(getContext());
                mRecyclerView.addFooterView(loadMoreFooterView);
            }
            mRecyclerView.setLoadMoreView(loadMoreFooterView);
            mRecyclerView.setLoadMoreListener(this);
            mRecyclerView.loadMoreFinish(false, true);
        }
        mRecyclerView.setLayoutManager(getLayoutManager());
        // Observers are registered before loadData, so the first loading status and toast reach
        // the view.
        onSubscribe();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the footer, swipe hooks and adapter drops the recycler view's hold on them.
        // The null check covers a destroy that happens without a created view.
        if (mRecyclerView != null) {
            if (loadMoreFooterView != null) {
                mRecyclerView.removeFooterView(loadMoreFooterView);
                loadMoreFooterView = null;
            }
            mRecyclerView.setLoadMoreView(null);
            mRecyclerView.setSwipeMenuCreator(null);
            mRecyclerView.setSwipeMenuItemClickListener(null);
            mRecyclerView.setAdapter(null);
        }
        mRecyclerView = null;
    }

    @Override
    public void onLoadMore() {
        // Called by the recycler view when the primed footer is reached; what the view model posts
        // in response reaches the screen only through the observers set up in onSubscribe.
        mViewModel.loadMoreItems();
    }

    @Override
    public void loadData() {
        mViewModel.loadItems(false);
    }

    @Override
    public void onSubscribe() {
        Log.d(TAG, "onSubscribe() called");

        // Observed with the view lifecycle owner, so the observer goes away with the view and is
        // added again for the next view. Statuses other than these four leave the layout
        // unchanged.
        mViewModel.getLayoutStatus().observe(getViewLifecycleOwner(), layoutStatus -> {
            switch (layoutStatus) {
                case STATUS_LOADING:
                    showLoadingLayout();
                    break;
                case STATUS_SUCCESS:
                    showSuccessLayout();
                    break;
                case STATUS_ERROR:
                    showErrorLayout();
                    break;
                case STATUS_EMPTY:
                    showEmptyLayout();
                    break;
            }
        });

        mViewModel.getToastMessage().observe(getViewLifecycleOwner(), stringEvent -> {
            // getContentIfNotHandled makes each event show once. An Integer is treated as a string
            // resource id, a String is shown as is, and any other value, null included, shows
            // nothing.
            Object content = stringEvent.getContentIfNotHandled();
            if (content instanceof Integer) {
                ToastUtils.show(getContext(), getString((Integer) content));
            } else if (content instanceof String) {
                ToastUtils.show(getContext(), (String) content);
            }
        });
    }

    @Override
    public void openPlaylistAppendDialog(MusicEntity stream) {
        if (getFragmentManager() != null) {
            PlaylistAppendDialog.fromStream(stream).show(getFragmentManager(), TAG);
        }
    }

    public void openDownloadDialog(MusicEntity stream) {
        // Example: with a download limit of 5 and a stored count of 5, 5 - 5 = 0, so the reward-ad
        // dialog is tried, and the method stops only if that call returns true. At a count of 3
        // the remainder is 2 and this check is skipped.
        int count = PrefsUtils.getInt("ad_downloaded_count", 0);
        if ((AppConfig.getRewardedAd().getDownloadLimit() - count) <= 0
                && AdHelper.getInstance().showRewardAdDialog(getContext())) {
            return;
        }
        if (mViewModel != null && mViewModel.logDownloadEvent(stream)) {
            ToastUtils.show(getContext(), getString(R.string.toast_copyright_restrictions));
            return;
        }

        // Without storage permission a request is made, and the dialog is not opened on this call.
        if (!checkStoragePermission()) return;

        if (getFragmentManager() != null) {
            DownloadDialog.newInstance(getContext(), stream, false).show();
        }
    }

    /**
     * Request code 100 matches this annotation, so EasyPermissions calls the method again once the
     * permission is granted.
     */
    @AfterPermissionGranted(100)
    private boolean checkStoragePermission() {
        if (PermissionUtil.hasStoragePermission(getContext())) {
            return true;
        }
        EasyPermissions.requestPermissions(
                this,
                getString(R.string.storage_permission),
                100,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return false;
    }

    /**
     * Items are added in a fixed order: add first, then delete if addDelete is set, then download
     * if addDownload is set and the app config allows downloads. A click handler's menu position
     * therefore depends on these flags; for example, with addDelete false the download item sits
     * at position 1.
     */
    protected SwipeMenuCreator getMenuCreator(boolean addDelete, boolean addDownload) {
        return (leftMenu, rightMenu, viewType) -> {

            // ad rows get no swipe menu
            if (viewType == BaseListAdapter.HOLDER_TYPE_ADMOB || viewType == BaseListAdapter.HOLDER_TYPE_MOBI)
                return;

            // Every item shares one dimension-based width, and the gray SRC_ATOP filter tints each
            // icon to match the gray text.
            int width = getResources().getDimensionPixelSize(R.dimen.x180);
            //添加
            SwipeMenuItem addItem = new SwipeMenuItem(getContext())
                    .setText(getResources().getString(R.string.menu_add))
                    .setImage(R.mipmap.icon_menu_add)
                    .setTextColor(Color.GRAY)
                    .setTextSize(10)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            addItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            rightMenu.addMenuItem(addItem);

            if (addDelete) {
                //删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                        .setImage(R.mipmap.icon_cancel)
                        .setText(getResources().getString(R.string.menu_delete))
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。
            }

            if (addDownload && AppConfig.getInstance().isDownloadable()) {
                //下载
                SwipeMenuItem downloadItem = new SwipeMenuItem(getContext())
                        .setText(getString(R.string.menu_download))
                        .setImage(R.mipmap.icon_menu_download)
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                downloadItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(downloadItem);// 添加一个按钮到右侧菜单。
            }
        };
    }

}
