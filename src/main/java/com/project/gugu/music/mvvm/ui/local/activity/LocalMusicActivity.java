/*
 * Loads the device's audio files, albums and artists through RxMediaLoader on the io scheduler and
 * shows them in one RecyclerView that a TabLayout switches between. Each result is stored in
 * mLists at its tab index and reaches the adapter only if that tab is selected, and a tab switch
 * loads its list from mLists. Loading starts in onCreate when storage permission is already held,
 * or after a grant with request code 100. All three subscriptions go into mDisposables, which
 * onDestroy clears.
 */
package com.project.gugu.music.mvvm.ui.local.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.local.adapter.MyLocalItemAdapter;
import com.project.gugu.music.mvvm.ui.local.bean.LocalItem;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.utils.NavigationHelper;
import com.yuyakaido.android.rxmedialoader.RxMediaLoader;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;
import com.yuyakaido.android.rxmedialoader.entity.Media;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The device's music in three tabs: songs, albums and artists. A song plays the songs list from
 * it; an album or artist opens its detail screen.
 */
public class LocalMusicActivity extends BaseAdActivity {
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Index 0 holds songs, 1 albums and 2 artists, matching the tab order.
     */
    private final List<List<LocalItem>> mLists = new ArrayList<>();
    private MyLocalItemAdapter mAdapter;
    private TabLayout mTabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_music;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_music_local);
        initTopBanner(true);

        // All three slots must exist before showList calls set, which would throw
        // IndexOutOfBoundsException on a missing index.
        for (int i = 0; i < 3; i++) {
            mLists.add(new ArrayList<>());
        }
        mTabLayout = findViewById(R.id.tab);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.local_songs));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.local_albums));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.local_artists));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is also the index into mLists.
                mAdapter.setNewData(mLists.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mAdapter = new MyLocalItemAdapter();
        mAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(mAdapter.getItem(position), position));
        recyclerView.setAdapter(mAdapter);

        if (checkStoragePermission()) {
            loadMedias();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only request code 100 starts loading; other grants are left to the base class.
        if (requestCode == 100) {
            loadMedias();
        }
    }

    private void onItemClick(LocalItem item, int position) {
        switch (item.getItemType()) {
            case LocalItem.TYPE_ALBUM:
                NavigationHelper.openAlbumDetail(this, item.getAlbum());
                break;
            case LocalItem.TYPE_ARTIST:
                NavigationHelper.openArtistDetail(this, item.getArtist());
                break;
            default:
                // Song rows appear only in the songs tab, whose data is mLists.get(0), so the
                // tapped row's position is also its index in this rebuilt queue: tapping the third
                // row starts at index 2.
                ArrayList<MusicEntity> queue = new ArrayList<>();
                for (LocalItem song : mLists.get(0)) {
                    queue.add(MusicEntity.fromLocalMedia(song.getMedia()));
                }
                NavigationHelper.playVideosLocal(this, queue, position, getString(R.string.my_music_local));
                break;
        }
    }

    private void loadMedias() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The three queries run on their own; whichever finishes first fills its tab, and an error
        // is only printed, leaving that tab empty.
        mDisposables.add(RxMediaLoader.audios(this, loaderManager)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(medias -> {
                    List<LocalItem> items = new ArrayList<>();
                    for (Media media : medias) {
                        // Songs use the type-and-media constructor; albums and artists use their
                        // own one-argument constructors.
                        items.add(new LocalItem(LocalItem.TYPE_SONG, media));
                    }
                    showList(0, items);
                }, Throwable::printStackTrace));
        mDisposables.add(RxMediaLoader.albums(this, loaderManager)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albums -> {
                    List<LocalItem> items = new ArrayList<>();
                    for (Album album : albums) {
                        items.add(new LocalItem(album));
                    }
                    showList(1, items);
                }, Throwable::printStackTrace));
        mDisposables.add(RxMediaLoader.artists(this, loaderManager)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(artists -> {
                    List<LocalItem> items = new ArrayList<>();
                    for (Artist artist : artists) {
                        items.add(new LocalItem(artist));
                    }
                    showList(2, items);
                }, Throwable::printStackTrace));
    }

    private void showList(int tab, List<LocalItem> items) {
        mLists.set(tab, items);
        // A list that belongs to another tab waits in mLists until that tab is selected.
        if (mTabLayout.getSelectedTabPosition() == tab) {
            mAdapter.setNewData(items);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so no loader callback reaches the adapter after the
        // activity is destroyed.
        mDisposables.clear();
        super.onDestroy();
    }
}
