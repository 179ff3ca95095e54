/*
 * Appends one or more tracks to a playlist the user picks, or hands them on to
 * PlaylistCreationDialog. The static factories set streams and type straight on the instance
 * rather than in arguments. onCreateView uses type to choose which playlist LiveData fills the
 * adapter, and a click on a row goes to onItemClick. onItemClick passes the tracks to the view
 * model and notes whether the target is the favourites playlist. The view model answers through
 * event wrappers read with getContentIfNotHandled: one carries toast text, the other closes the
 * dialog, first posting an EventBus event when the target was the favourites.
 */
package com.project.gugu.music.mvvm.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.adapter.LocalItemListAdapter;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistAppendViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.ui.adapter.DialogCollectListAdapter;
import com.project.gugu.music.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the local playlists for a track with a file, the online ones otherwise. A pick appends the
 * track and closes; "new playlist" opens PlaylistCreationDialog with the same track and type.
 */
public class PlaylistAppendDialog extends DialogFragment
        implements LocalItemListAdapter.OnItemClickListener<PlaylistEntity> {

    /**
     * Set only by the factories, not kept in arguments, so it is null after the system recreates
     * the fragment; onStart checks for that.
     */
    private List<MusicEntity> streams;
    /**
     * Type code passed on to PlaylistCreationDialog; "5" makes onCreateView list local playlists,
     * any other value online ones.
     */
    private String type = "0";
    /**
     * Written in onItemClick and read only when the dismiss event arrives.
     */
    private boolean mToFavorites;
    private PlaylistAppendViewModel mViewModel;

    public static PlaylistAppendDialog fromStream(MusicEntity entity) {
        PlaylistAppendDialog dialog = new PlaylistAppendDialog();
        List<MusicEntity> list = new ArrayList<>();
        list.add(entity);
        dialog.streams = list;
        // A track with a non-null file path gets "5", any other track "0".
        dialog.type = entity.getFilePath() != null ? "5" : "0";
        return dialog;
    }

    /**
     * Several tracks at once; the first one decides between local and online playlists.
     */
    public static PlaylistAppendDialog fromStreams(List<MusicEntity> entities) {
        // Throws IndexOutOfBoundsException on an empty list. fromStream decides the type from the
        // first element, then its one-element list is replaced by a copy of all entities, so later
        // changes to the caller's list don't reach the dialog.
        PlaylistAppendDialog dialog = fromStream(entities.get(0));
        dialog.streams = new ArrayList<>(entities);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        // Built through the app's factory with this dialog as owner, so the view model is scoped
        // to this fragment.
        mViewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(PlaylistAppendViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_collect_layout, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.collect_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DialogCollectListAdapter adapter = new DialogCollectListAdapter(requireContext());
        adapter.setSelectedListener(this);
        recyclerView.setAdapter(adapter);

        // Same tracks and type go to the creation dialog. It is shown on the parent fragment
        // manager before this dialog is dismissed, so it does not depend on the dialog being
        // closed.
        view.findViewById(R.id.add_collect).setOnClickListener(v -> {
            FragmentManager fm = getParentFragmentManager();
            PlaylistCreationDialog.newInstance(type, streams).show(fm, "PlaylistCreationDialog");
            dismiss();
        });

        LiveData<List<PlaylistEntity>> playlists = "5".equals(type)
                ? mViewModel.getLocalPlaylists() : mViewModel.getOnlinePlaylists();
        // Each emission replaces the whole list rather than merging with it.
        playlists.observe(getViewLifecycleOwner(), items -> {
            adapter.clearItemList();
            adapter.addItems(items);
        });
        mViewModel.getToastMessage().observe(getViewLifecycleOwner(), event -> {
            // The message may be a string resource id or literal text; any other type is ignored.
            Object msg = event.getContentIfNotHandled();
            if (msg instanceof Integer) {
                ToastUtils.show(requireContext().getApplicationContext(), getString((Integer) msg));
            } else if (msg instanceof String) {
                ToastUtils.show(requireContext().getApplicationContext(), (String) msg);
            }
        });
        mViewModel.getDismissEvent().observe(getViewLifecycleOwner(), event -> {
            if (event.getContentIfNotHandled() != null) {
                // the append has finished: the player re-reads its favourite state
                if (mToFavorites) EventBus.getDefault().post(new EventBusEvent(9));
                // The state-loss variant lets the dialog close even when the event arrives after
                // the host's state was saved.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The track is held in memory only, so a dialog the system recreates closes.
        if (streams == null) {
            dismissAllowingStateLoss();
            return;
        }
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            // 80% of screen width by 50% of height, e.g. 1080x1920 pixels gives 864x960.
            window.setLayout((int) (dm.widthPixels * 0.8f), (int) (dm.heightPixels * 0.5f));
        }
    }

    @Override
    public void onItemClick(PlaylistEntity playlistEntity, int position) {
        // Favourites are recognised by title equal to FAVORITE_PLAYLIST, not by id.
        mViewModel.appendToPlaylist(playlistEntity, streams);
        mToFavorites = MyMusicRepository.FAVORITE_PLAYLIST.equals(playlistEntity.getTitle());
    }
}
