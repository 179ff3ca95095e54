/*
 * A lazily loaded page that binds its layout to the MyMusicViewModel obtained through MainActivity
 * and turns clicks into navigation or view-model calls. onViewCreated wires the fixed rows, the
 * playlist adapter and the LiveData observers. onStart and onStop pair the EventBus registration,
 * so sync and download events reach the view model only while the page is started. onResume
 * reloads the device audio count each time the page returns. Creating, importing and renaming
 * playlists all go through dialogs whose results end in view-model methods.
 */
package com.project.gugu.music.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.project.gugu.music.R;
import com.project.gugu.music.databinding.FragmentMyMusicBinding;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistCreationDialog;
import com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.adapter.CollectListAdapter;
import com.project.gugu.music.ui.base.BaseLazyFragment;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.ui.dialog.ImprotPlaylistDialog;
import com.project.gugu.music.ui.dialog.LocalOrOnlineDialog;
import com.project.gugu.music.ui.interfaces.OnPopupItemClickListener;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.ToastUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yuyakaido.android.rxmedialoader.RxMediaLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Page 1, My music: the favourites, history, downloads and local music rows with their counts,
 * and the playlist groups (local, online, collected).
 */
public class MyMusicFragment extends BaseLazyFragment {
    private static final String TAG = "MyMusicFragment";

    private FragmentMyMusicBinding mBinding;
    private MyMusicViewModel mViewModel;
    private CollectListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mBinding = FragmentMyMusicBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = MainActivity.obtainViewModel(requireActivity());
        // Data binding needs a lifecycle owner to observe LiveData in the layout. Using the view
        // lifecycle stops those updates when the view is destroyed, even if the fragment itself
        // lives on.
        mBinding.setLifecycleOwner(getViewLifecycleOwner());
        mBinding.setViewmodel(mViewModel);

        mBinding.favoriteLayout.setOnClickListener(v ->
                NavigationHelper.openMyFavoritePlaylist(getContext(), mViewModel.getFavPlaylist()));
        mBinding.historyLayout.setOnClickListener(v ->
                NavigationHelper.openHistoryPlaylist(getContext(), mViewModel.getHistoryPlaylist()));
        mBinding.rlDownload.setOnClickListener(v ->
                NavigationHelper.openDownloadPlaylist(getContext(), mViewModel.getDownloadedPlaylist()));
        mBinding.rlLocal.setOnClickListener(v -> NavigationHelper.openLocalMusic(getContext(), null));
        mBinding.textAddCollect.setOnClickListener(v -> showLocalOrOnlineDialog());

        mAdapter = new CollectListAdapter(getContext(), mViewModel, getViewLifecycleOwner());
        mAdapter.setSubItemOnClickListener((playlist, position) -> openPlaylist(playlist));
        // In each playlist row's popup, the first entry opens the rename dialog and the second
        // deletes the playlist at once, with no confirmation.
        mAdapter.setPopupItemClickListener(new OnPopupItemClickListener<PlaylistEntity>() {
            @Override
            public void onFirstItemClick(PlaylistEntity item) {
                showRenameDialog(item);
            }

            @Override
            public void onSecondItemClick(PlaylistEntity item) {
                mViewModel.deletePlaylist(item);
            }
        });
        mBinding.collectRecycler.setLayoutManager(new MyLinearLayoutManager(getContext()));
        mBinding.collectRecycler.setAdapter(mAdapter);

        // Observed with the view lifecycle owner so that observers added each time the view is
        // recreated do not pile up on the fragment's own lifecycle.
        mViewModel.getObservableDatas().observe(getViewLifecycleOwner(), mAdapter::setData);
        mViewModel.getToastMessage().observe(getViewLifecycleOwner(), event -> {
            // The content may be a string resource id or literal text; anything else, including
            // null, shows no toast.
            Object content = event.getContentIfNotHandled();
            if (content instanceof Integer) {
                ToastUtils.show(getContext(), getString((Integer) content));
            } else if (content instanceof String) {
                ToastUtils.show(getContext(), (String) content);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop to keep the two balanced, because
        // EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so audio files added while the page was hidden are counted when it
        // returns. Loading happens on the io scheduler and the count is set on the main thread.
        super.onResume();
        // the Local music row counts the songs that Local music lists
        RxMediaLoader.audios(getContext(), LoaderManager.getInstance(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(medias -> mBinding.tvLocalCount.setText(String.valueOf(medias.size())),
                        Throwable::printStackTrace);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The type check comes first, so an event of type 13 refreshes even if it is a
     * DownloadTaskEvent, and any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvent event) {
        if (event.getEventType() == 13) {
            // the signed-in user's playlists were synced
            mViewModel.refresh();
        } else if (event instanceof DownloadTaskEvent) {
            mViewModel.onDownloadStateChange(((DownloadTaskEvent) event).getTaskState());
        }
    }

    private void openPlaylist(PlaylistEntity playlist) {
        // Types "2" and "3" open the remote playlist screen; any other value, including null,
        // opens the user-created screen. Example: "3" goes to the remote screen and "0" to the
        // user-created one.
        String type = playlist.getPlaylist_type();
        if ("2".equals(type) || "3".equals(type)) {
            NavigationHelper.openRemotePlaylist(getContext(), playlist);
        } else {
            NavigationHelper.openUserCreatedPlaylist(getContext(), playlist);
        }
    }

    private void showLocalOrOnlineDialog() {
        LocalOrOnlineDialog dialog = new LocalOrOnlineDialog(getContext());
        // Type "1" means importing from the signed-in account; every other type opens
        // PlaylistCreationDialog with that type. The child fragment manager ties the creation
        // dialog to this fragment.
        dialog.setOnImportListener(type -> {
            if ("1".equals(type)) {
                showImportDialog();
            } else {
                PlaylistCreationDialog.newInstance(type).show(getChildFragmentManager(), TAG);
            }
        });
        dialog.show();
    }

    private void showImportDialog() {
        // Import needs a signed-in Google account; without one, only a toast is shown and no
        // dialog opens.
        if (GoogleSignIn.getLastSignedInAccount(getContext()) == null) {
            ToastUtils.show(getContext(), getString(R.string.my_music_sign_in_first));
            return;
        }
        ImprotPlaylistDialog dialog = new ImprotPlaylistDialog(getContext());
        dialog.setOnImportListener((playlists, youtube) -> mViewModel.importPlaylist(playlists, youtube));
        dialog.show();
    }

    private void showRenameDialog(PlaylistEntity playlist) {
        // The field starts with the current title. A blank or whitespace-only entry is ignored and
        // the old name is kept; otherwise the trimmed name is saved by playlist id.
        EditText editText = new EditText(getContext());
        editText.setText(playlist.getTitle());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.collect_rename)
                .setView(editText)
                .setPositiveButton(R.string.dialog_confirm, (dialog, which) -> {
                    String name = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        mViewModel.updatePlaylistName(playlist.getId(), name);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
