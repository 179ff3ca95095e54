/*
 * Lets the user drag playlists into a new order using a PlaylistEditViewModel. The list from the
 * intent extra "collectList" seeds the view model, and the view model's item list is observed and
 * pushed into the adapter. Each drag swaps the same two positions in the adapter and in the view
 * model. saveChanges runs on every pause, which includes leaving through Up or the save item.
 */
package com.project.gugu.music.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.PlaylistEditViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.ui.adapter.CreatedCollectListEditorAdapter;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.utils.OnClickGesture;

import java.util.List;

/**
 * Reorders the playlists of one My-music group ("collectList") by drag; the order is saved on
 * leaving or by the save item.
 */
public class PlaylistManagerActivity extends BaseAdActivity {

    private PlaylistEditViewModel mViewModel;
    private CreatedCollectListEditorAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Suppresses the unchecked cast of the Serializable extra to List<PlaylistEntity> below.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_music_sort);

        mViewModel = ViewModelFactory.obtainViewModel(this, PlaylistEditViewModel.class);
        mAdapter = new CreatedCollectListEditorAdapter(this, new OnClickGesture<PlaylistEntity>() {
            @Override
            public void selected(PlaylistEntity item) {
            }

            @Override
            public void drag(RecyclerView.ViewHolder viewHolder) {
                // Drags start only from this adapter callback, because long-press drag is turned
                // off below.
                mItemTouchHelper.startDrag(viewHolder);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                // The adapter swaps first; the view model swaps only if that succeeded, so the two
                // lists stay in the same order.
                return mAdapter.swapItems(from, to) && mViewModel.swapItems(from, to);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            // Never called, because the swipe directions are 0.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Observed before seeding, so the adapter receives the first list the view model
        // publishes.
        mViewModel.getItems().observe(this, items -> mAdapter.setItems(items));
        // The intent list is loaded only while the view model holds no list, so a list it already
        // holds, with any reordering, is not replaced by the intent's original order.
        if (mViewModel.getItems().getValue() == null) {
            // The extra must be a Serializable List of PlaylistEntity, or the cast fails.
            List<PlaylistEntity> playlists = (List<PlaylistEntity>) getIntent().getSerializableExtra("collectList");
            mViewModel.addItemList(playlists, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_manager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playlist_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.action_save) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No null check is needed here, because the view model is assigned unconditionally in
        // onCreate.
        mViewModel.saveChanges();
    }
}
