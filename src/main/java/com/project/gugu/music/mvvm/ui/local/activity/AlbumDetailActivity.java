/*
 * Screen that lists the songs of one album or artist, passed in as parcelable intent extras, and
 * lets the user play them, add them to a playlist or delete them. onCreate hands the extras to the
 * view model, styles the toolbar and cover art, then builds the recycler view and subscribes, and
 * each list the view model posts replaces the adapter data. Playback, from the floating button or
 * from a row, passes the view model's play queue and a start index to NavigationHelper. A
 * right-hand swipe menu offers add and delete, chosen by menu position.
 */
package com.project.gugu.music.mvvm.ui.local.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.model.ListItem;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.ui.local.adapter.MyLocalItemAdapter;
import com.project.gugu.music.mvvm.ui.local.bean.LocalItem;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.AlbumDetailViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.ScreenUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;

public class AlbumDetailActivity extends BaseAdActivity {
    protected static final String TAG = "AlbumDetailActivity";
    protected static final boolean DEBUG = false;

    private AlbumDetailViewModel mViewModel;
    private MyLocalItemAdapter mAdapter;
    private SwipeMenuRecyclerView mRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideStatusBar();
        initTopBanner(false);
        setStatusBarContentColor();

        mViewModel = ViewModelFactory.obtainViewModel(this, AlbumDetailViewModel.class);
        // The loader manager is handed over before the load calls below run.
        mViewModel.setLoaderManager(LoaderManager.getInstance(this));

        // Each extra is checked on its own, so an intent carrying both an album and an artist
        // triggers both loads, and an intent with neither loads nothing.
        if (getIntent() != null) {
            Album album = getIntent().getParcelableExtra("extra_album");
            if (album != null) {
                mViewModel.loadSongsForAlbum(this, album);
            }

            Artist artist = getIntent().getParcelableExtra("extra_artist");
            if (artist != null) {
                mViewModel.loadSongsForArtist(this, artist);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is read once here, after the load calls, and this activity does not update
            // it later.
            actionBar.setTitle(mViewModel.getAlbumName());
        }

        // Runs once, because the listener removes itself first. It grows the toolbar by the status
        // bar height and pads its top by the same amount: a measured 56 px toolbar with a 24 px
        // status bar becomes 80 px tall with 24 px of top padding, which keeps its content below
        // the status bar.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = toolbar.getMeasuredHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                params.height = height + ScreenUtil.getStatusBarHeight(AlbumDetailActivity.this);
                toolbar.setPadding(0, ScreenUtil.getStatusBarHeight(AlbumDetailActivity.this), 0, 0);
                toolbar.setLayoutParams(params);
            }
        });

        ImageView image = findViewById(R.id.album_art);
        // The placeholder shows while loading and again on failure; dontAnimate displays the
        // result without a transition.
        Glide.with(this)
                .load(mViewModel.getAlbumCoverUrl())
                .placeholder(R.mipmap.flur_bg)
                .error(R.mipmap.flur_bg)
                .dontAnimate()
                .into(image);

        FloatingActionButton fab = findViewById(R.id.fab);
        // The button starts the play queue at index 0, labelled with the album name.
        fab.setOnClickListener(view -> NavigationHelper.playVideosLocal(this,
                mViewModel.getPlayQueue(), 0, mViewModel.getAlbumName()));

        setupRecyclerView();
        onSubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setupRecyclerView() {
        mRecyclerView = findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this));

        mAdapter = new MyLocalItemAdapter();
        // The tapped adapter position is passed straight through as the queue start index.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            final LocalItem item = mAdapter.getItem(position);
            if (item != null) {
                NavigationHelper.playVideosLocal(this,
                        mViewModel.getPlayQueue(), position, mViewModel.getAlbumName());
            }
        });
        // Tapping the more icon opens the same right-hand swipe menu in code, without a swipe.
        mAdapter.addChildClickViewIds(R.id.iv_more);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            mRecyclerView.smoothOpenRightMenu(position);
        });

        // With addDelete true and addDownload false, the right menu is add at position 0 and
        // delete at position 1, which the switch below relies on.
        mRecyclerView.setSwipeMenuCreator(getMenuCreator(this, true, false));
        mRecyclerView.setSwipeMenuItemClickListener(menuBridge -> {

            if (menuBridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                final int adapterPosition = menuBridge.getAdapterPosition();

                // The two positions differ: getAdapterPosition selects the list row, while
                // getPosition selects the menu item within that row.
                final LocalItem item = mAdapter.getItem(adapterPosition);
                if (item == null) return;

                MusicEntity stream = MusicEntity.fromLocalMedia(item.getMedia());
                // Only entities of stream type get the menu actions.
                if (stream.getItemType() != ListItem.ItemType.ITEM_TYPE_STREAM) return;

                final int position = menuBridge.getPosition();
                switch (position) {
                    case 0:
                        openPlaylistAppendDialog(stream);
                        break;
                    case 1:
                        deletePlaylistItem(stream, adapterPosition);
                        break;
                }
            }
            menuBridge.closeMenu();
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    public void onSubscribe() {
        mViewModel.getItems().observe(this, localItemList -> {
            // Each posted list replaces the adapter data wholesale.
            mAdapter.setNewData(localItemList);
        });
    }

    public void openPlaylistAppendDialog(MusicEntity entity) {
        if (getFragmentManager() != null) {
            PlaylistAppendDialog.fromStream(entity).show(getSupportFragmentManager(), TAG);
        }
    }

    public void deletePlaylistItem(MusicEntity stream, int adapterPosition) {
        // Deletion happens only on the positive button, which passes the entity and its row
        // position to the view model; cancel just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_delete_from_downloads)
                .setPositiveButton(R.string.menu_delete, (dialog, which) -> {
                    mViewModel.deletePlaylistItem(stream, adapterPosition);
                })
                .setNegativeButton(R.string.create_cancel, null)
                .show();
    }

    /**
     * Builds menu items for the given context while taking text and sizes from this activity's
     * resources, in the order add, then delete, then download when both the flag and the config
     * allow it.
     */
    protected SwipeMenuCreator getMenuCreator(Context context, boolean addDelete, boolean addDownload) {
        return (leftMenu, rightMenu, viewType) -> {

            // view types 3 and 4 get no swipe menu
            if (viewType == 3 || viewType == 4)
                return;

            int width = getResources().getDimensionPixelSize(R.dimen.x180);
            //添加
            SwipeMenuItem addItem = new SwipeMenuItem(context)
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
                SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                        .setImage(R.mipmap.icon_cancel)
                        .setText(getResources().getString(R.string.menu_delete))
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。
            }

            // The call in setupRecyclerView passes false for addDownload, so the download item is
            // never added on this screen.
            if (addDownload && AppConfig.getInstance().isDownloadable()) {
                //下载
                SwipeMenuItem downloadItem = new SwipeMenuItem(context)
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
