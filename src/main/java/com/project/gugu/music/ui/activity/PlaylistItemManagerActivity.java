/*
 * Connects a LocalPlaylistViewModel to a track list whose rows can be dragged into a new order.
 * The playlist entity from the intent goes into the view model. Its item list, refresh events,
 * title and toast messages are observed and passed to the adapter, the toolbar and ToastUtils.
 * Taps on rows and the bottom bar's select-all, remove and append controls all act on the view
 * model's selection. Each drag move is applied to the adapter and the view model together, and
 * every pause calls saveChanges.
 */
package com.project.gugu.music.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.databinding.ActivityPlaylistMusicManagerBinding;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.ui.adapter.CreatedOnlinePlaylistAdapter;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.utils.OnClickGesture;
import com.project.gugu.music.utils.ToastUtils;

import java.util.List;

/**
 * Edits the tracks of one playlist ("extra_playlist_info"): tap to select, select all, remove the
 * selection, add it to another playlist, drag to reorder. The new order is saved on leaving or by
 * the save item.
 */
public class PlaylistItemManagerActivity extends BaseAdActivity {

    /**
     * Set by getContentView, which must have run by the time super.onCreate returns, since
     * onCreate reads the toolbar from it straight after.
     */
    private ActivityPlaylistMusicManagerBinding mBinding;
    private LocalPlaylistViewModel mViewModel;
    private CreatedOnlinePlaylistAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(mBinding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mViewModel = ViewModelFactory.obtainViewModel(this, LocalPlaylistViewModel.class);
        // Without a playlist nothing can be edited, so the screen closes before any listener or
        // observer is attached.
        PlaylistEntity entity = getIntent().getParcelableExtra("extra_playlist_info");
        if (entity == null) {
            finish();
            return;
        }
        mViewModel.setPlaylistEntity(entity);
        mBinding.setLifecycleOwner(this);
        mBinding.setViewModel(mViewModel);

        mAdapter = new CreatedOnlinePlaylistAdapter(this, mViewModel, new OnClickGesture<MusicEntity>() {
            @Override
            public void selected(MusicEntity item) {
                mViewModel.multiSelect(item);
            }

            @Override
            public void drag(RecyclerView.ViewHolder viewHolder) {
                // mItemTouchHelper is assigned further down, but this callback only reads the
                // field when a drag starts, and by then it is set.
                mItemTouchHelper.startDrag(viewHolder);
            }
        });
        mBinding.recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        mBinding.recyclerView.setAdapter(mAdapter);
        // Drag directions are UP and DOWN and swipe directions are 0, so rows can only be
        // reordered, never swiped away.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                // Both lists must move the same row. Because of the short-circuit, the view model
                // only swaps when the adapter's swap succeeded, and the move counts only if both
                // succeed; for example, dragging row 3 onto row 2 swaps positions 3 and 2 in each.
                return mAdapter.swapItems(from, to) && mViewModel.swapItems(from, to);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long press does not start a drag; drags start only through the adapter's drag
                // callback above.
                return false;
            }

            // Never called, because the swipe directions passed above are 0.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        mItemTouchHelper.attachToRecyclerView(mBinding.recyclerView);

        View.OnClickListener selectAll = v -> mViewModel.selectAll();
        mBinding.vSelectAll.setOnClickListener(selectAll);
        mBinding.rbSelectAll.setOnClickListener(selectAll);
        mBinding.tvRemove.setOnClickListener(v -> mViewModel.removeItems());
        mBinding.tvAppendPlaylist.setOnClickListener(v -> {
            List<MusicEntity> selected = mViewModel.getSelectedItems();
            if (!selected.isEmpty()) {
                PlaylistAppendDialog.fromStreams(selected).show(getSupportFragmentManager(), TAG);
            }
        });

        // Each new item list replaces the adapter's rows, including the one that start loads.
        mViewModel.getItems().observe(this, items -> mAdapter.setItems(items));
        mViewModel.getNotifyDataSetChangedEvent().observe(this, event -> mAdapter.notifyDataSetChanged());
        mViewModel.getEditTitle().observe(this, title -> getSupportActionBar().setTitle(title));
        mViewModel.getToastMessage().observe(this, event -> {
            // Only Integer (string resource id) and String payloads are shown; the content comes
            // through getContentIfNotHandled, so a message is shown only when that call hands it
            // over.
            Object content = event.getContentIfNotHandled();
            if (content instanceof Integer) {
                ToastUtils.show(this, (Integer) content);
            } else if (content instanceof String) {
                ToastUtils.show(this, (String) content);
            }
        });
        mViewModel.start(false);
    }

    @Override
    protected View getContentView() {
        mBinding = ActivityPlaylistMusicManagerBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_music_manager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playlist_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and Up do the same thing: finish, which leads to onPause, where the changes are
        // written.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.action_save) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guard covers a pause before onCreate has assigned the view model; an early finish
        // for a missing playlist still reaches this call.
        if (mViewModel != null) {
            mViewModel.saveChanges();
        }
    }
}
