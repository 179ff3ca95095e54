/*
 * Shared playlist logic for list screens whose rows are MusicEntity objects. It remembers which
 * playlist is shown, by its database id and by its service-side id, and forwards add and delete
 * operations to the repository, reporting the outcome with toast messages on the main thread.
 * setPlaylistEntity or setInternalPlaylistId must run before getPlaylistItems, since the query
 * uses whichever database id is stored at call time. Item access and play-queue building filter
 * the shared item list down to MusicEntity entries, because it can hold other objects.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class BasePlaylistViewModel extends BaseNativeAdListViewModel {
    protected PlaylistEntity mPlaylistEntity;
    protected PLAYLIST_TYPE mPlaylistType = PLAYLIST_TYPE.BACKEND;
    // As the internal databaseId of playlist entity
    protected long mInternalPlaylistId = 0;
    // As the internal playlistId for services
    protected String mPlaylistId;
    /**
     * Set by subclasses once their first data arrives, and read through isDataLoaded.
     */
    protected boolean mDataLoaded = false;
    private MusicEntity mSelectedItem;

    public BasePlaylistViewModel(@NonNull Application application,
                                 @NonNull MyMusicRepository dataRepo) {
        super(application, dataRepo);
    }

    /**
     * Runs a new query for the mInternalPlaylistId stored now. With the default 0 it asks for
     * playlist id 0.
     */
    public LiveData<List<MusicEntity>> getPlaylistItems() {
        return getDataRepo().getPlaylistItems(mInternalPlaylistId);
    }


    /**
     * The append runs first, and the playlist update follows through flatMap only after the append
     * succeeds. A failure in either step shows the failure toast and prints the stack trace.
     */
    public void appendToPlaylist(PlaylistEntity playlistEntity, List<MusicEntity> mediaList, boolean isToTop) {
        getDataRepo().appendToPlaylist(playlistEntity, mediaList, isToTop)
                .flatMap(integer -> getDataRepo().updatePlaylist(playlistEntity.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(integer -> showToastMessage(R.string.add_success),
                        throwable -> {
                            showToastMessage(R.string.add_fail);
                            throwable.printStackTrace();
                        });
    }

    /**
     * Passes the service playlist id from getPostPlaylistId, which is null unless the shown
     * playlist has type "0".
     */
    public void deletePlaylistItem(MusicEntity musicEntity) {
        getDataRepo().deletePlaylistItem(musicEntity, getPostPlaylistId())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> showToastMessage(R.string.del_success),
                        throwable -> showToastMessage(R.string.del_fail));
    }

    public void deletePlaylistItems(List<MusicEntity> musicEntities) {
        deletePlaylistItems(musicEntities, true);
    }

    /**
     * Unlike the single-item delete, this passes the whole stored playlist entity. showMsg false
     * suppresses both toasts, which DownloadViewModel uses when it quietly removes rows whose
     * files are missing.
     */
    public void deletePlaylistItems(List<MusicEntity> musicEntities, boolean showMsg) {
        getDataRepo().deletePlaylistItems(mPlaylistEntity, musicEntities)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {
                            if (showMsg) {
                                showToastMessage(R.string.del_success);
                            }
                        },
                        throwable -> {
                            if (showMsg) {
                                showToastMessage(R.string.del_fail);
                            }
                        });
    }

    /**
     * Narrows the base lookup. An item that is not a MusicEntity comes back as null, the same as
     * an out-of-range position.
     */
    @Override
    public MusicEntity getItemAtIndex(int position) {
        Object item = super.getItemAtIndex(position);
        if (item instanceof MusicEntity) {
            return (MusicEntity) item;
        }
        return null;
    }

    /**
     * Copies only MusicEntity items, in list order, so objects merged in by mergeNativeAds are
     * left out.
     */
    public ArrayList<MusicEntity> getPlayQueue() {
        ArrayList<MusicEntity> musicList = new ArrayList<>();
        List<Object> resultList = mItems.getValue();
        if (resultList != null && !resultList.isEmpty()) {
            for (Object object : resultList) {
                if (object instanceof MusicEntity) {
                    musicList.add((MusicEntity) object);
                }
            }
        }
        return musicList;
    }

    /**
     * Returns null when no playlist is set or its playlist_type is anything other than "0". Only
     * type "0" yields the playlist_id.
     */
    public String getPostPlaylistId() {
        if (mPlaylistEntity == null) {
            return null;
        }

        if (!mPlaylistEntity.getPlaylist_type().equals("0")) {
            return null;
        }

        return mPlaylistEntity.getPlaylist_id();
    }

    public long getInternalPlaylistId() {
        return mInternalPlaylistId;
    }

    public void setInternalPlaylistId(long internalPlaylistId) {
        this.mInternalPlaylistId = internalPlaylistId;
    }

    /**
     * Overwrites both ids from the entity, so a value set earlier through setPlaylistId or
     * setInternalPlaylistId is replaced. A null entity throws here.
     */
    public void setPlaylistEntity(PlaylistEntity playlistEntity) {
        this.mPlaylistEntity = playlistEntity;
        mInternalPlaylistId = playlistEntity.getId();
        mPlaylistId = playlistEntity.getPlaylist_id();
    }

    public PlaylistEntity getPlaylistEntity() {
        return mPlaylistEntity;
    }

    public void setPlaylistId(String playlistId) {
        mPlaylistId = playlistId;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public boolean isDataLoaded() {
        return mDataLoaded;
    }

    public MusicEntity getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(MusicEntity mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }

    enum PLAYLIST_TYPE {
        YOUTUBE,
        BACKEND,
        USER_ONLINE,
        USER_LOCAL
    }
}
