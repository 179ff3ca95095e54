/*
 * Connects a playlist screen to LocalPlaylistViewModel. onCreate reads the PlaylistEntity extra
 * and hands it to the view model, then builds a swipe-menu list whose taps look up rows through
 * getItemAtIndex. The view model's item list drives both the adapter and the empty view, and its
 * toast events are shown as they arrive. start is called only after every observer is attached.
 * The edit menu item passes the same entity on to the item manager screen.
 */
package com.project.gugu.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BasePlaylistActivity;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.utils.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * One of the user's own playlists (favourites, history, a created or a local list): its tracks,
 * play from a row, and a swipe menu to add a track to another playlist, delete it or download it.
 * The edit item opens PlaylistItemManagerActivity.
 */
public class LocalPlaylistActivity extends BasePlaylistActivity<LocalPlaylistViewModel> {

    private BasePlaylistAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the playlist extra there is nothing to load, so the screen closes before any
        // view is touched.
        PlaylistEntity entity = getIntent().getParcelableExtra("extra_playlist_info");
        if (entity == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("extra_playlist_title");
        // A title passed in the intent takes precedence over the entity's own title.
        getSupportActionBar().setTitle(title != null ? title : entity.getTitle());

        mViewModel.setPlaylistEntity(entity);
        boolean isLocal = mViewModel.isLocal();

        SwipeMenuRecyclerView recyclerView = findViewById(R.id.recycler_view);
        TextView emptyView = findViewById(R.id.tv_empty);
        mAdapter = new BasePlaylistAdapter(this, this);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }

            @Override
            public void onMoreMenuClicked(int position) {
                // A row's more button opens the same right-side menu that a swipe would.
                recyclerView.smoothOpenRightMenu(position);
            }

            @Override
            public void onDownloadClicked(int position) {
                MusicEntity item = mViewModel.getItemAtIndex(position);
                // A position with no item is ignored.
                if (item != null) downloadStream(item);
            }
        });
        // add is item 0, delete item 1, download item 2 (not for local files)
        recyclerView.setSwipeMenuCreator(getMenuCreator(true, !isLocal));
        recyclerView.setSwipeMenuItemClickListener(menuBridge -> {
            menuBridge.closeMenu();
            // The menu is always closed first, and only right-side menus are acted on.
            if (menuBridge.getDirection() != SwipeMenuRecyclerView.RIGHT_DIRECTION) return;
            // getAdapterPosition identifies the row; getPosition below gives the item's index
            // within that row's menu.
            MusicEntity item = mViewModel.getItemAtIndex(menuBridge.getAdapterPosition());
            if (item == null) return;
            switch (menuBridge.getPosition()) {
                case 0:
                    showAppendToPlaylistDialog(item);
                    break;
                case 1:
                    deletePlaylistItem(item);
                    break;
                // default covers index 2 and anything beyond it. When the download item is left
                // out for local playlists, index 2 never arrives.
                default:
                    downloadStream(item);
                    break;
            }
        });
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        mViewModel.getItems().observe(this, items -> {
            mAdapter.setItems(items);
            // The empty view shows for both a null list and an empty one.
            emptyView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        });
        mViewModel.getToastMessage().observe(this, event -> {
            // Integer content and String content go to separate ToastUtils.show overloads; any
            // other content, including null, shows nothing.
            Object content = event.getContentIfNotHandled();
            if (content instanceof Integer) {
                ToastUtils.show(this, (Integer) content);
            } else if (content instanceof String) {
                ToastUtils.show(this, (String) content);
            }
        });
        // Called last, so anything start publishes is handled by the observers set up above.
        mViewModel.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_playlist;
    }

    @Override
    public LocalPlaylistViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelFactory.obtainViewModel(activity, LocalPlaylistViewModel.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_local_playlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just finishes, returning to the screen beneath.
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(this, PlaylistItemManagerActivity.class);
            // The cast selects the Parcelable overload of putExtra, matching how the entity was
            // read in onCreate.
            intent.putExtra("extra_playlist_info", (android.os.Parcelable) mViewModel.getPlaylistEntity());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
