/*
 * Backs a playlist screen that loads a playlist's tracks, optionally interleaves native ads, and
 * supports reordering and multi-selection for removal. start feeds mItems from the playlist
 * source. For type "5" it first drops rows whose file is missing, then writes the playlist's count
 * and cover back to the repository unless a reorder is pending. Reordering goes through swapItems,
 * which marks the list modified, and saveChanges later writes the new track order. selectedIds is
 * shared by multiSelect, selectAll, getSelectedItems and removeItems, and each selection change
 * republishes selectedAll and the editTitle count text.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.utils.AdHelper;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalPlaylistViewModel extends BasePlaylistViewModel {
    /**
     * Set by swapItems or setIsModified. While it is true, start skips writing count and cover
     * changes, and saveChanges persists the order.
     */
    private AtomicBoolean isModified;
    private final Context mContext;
    /**
     * Ids of selected tracks, compared against MusicEntity.getId. Ad rows are never added, because
     * only MusicEntity items are selectable.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private final MutableLiveData<Boolean> selectedAll = new MutableLiveData<>();
    private final MutableLiveData<String> editTitle = new MutableLiveData<>();

    public LocalPlaylistViewModel(Application application, MyMusicRepository dataRepository) {
        super(application, dataRepository);
        mContext = application.getApplicationContext();
        isModified = new AtomicBoolean(false);
        selectedAll.postValue(false);
    }

    @Override
    public void start() {
        start(true);
    }

    public void start(boolean needAd) {
        mIsLoading.setValue(true);
        // The callback runs on each emission of getPlaylistItems and rebuilds mItems, empty, the
        // loading flag and the title each time.
        mItems.addSource(getPlaylistItems(), items -> {
            final List<MusicEntity> validItems = new ArrayList<>();
            List<MusicEntity> toBeDelete = new ArrayList<>();
            if (mPlaylistEntity.getPlaylist_type().equals("5")) {
                // 过滤无效的本地文件并删除db中对应的数据
                for (MusicEntity entity : items) {
                    // A missing file is removed from the download records here and from the
                    // playlist rows just below, so it disappears from both places.
                    File file = new File(entity.getFilePath());
                    if (!file.exists()) {
                        toBeDelete.add(entity);
                        DownloadHelper.getInstance().delete(entity.getVideoId());
                    } else {
                        validItems.add(entity);
                    }
                }
            } else {
                validItems.addAll(items);
            }

            if (!toBeDelete.isEmpty()) {
                deletePlaylistItems(toBeDelete, false);
            }

            // Counted before ads are merged, so the stored stream count covers tracks only and ad
            // rows never inflate it.
            int streamCount = validItems.size();
            if (needAd) {
                // A copy is handed to the ad merger so validItems stays a track-only list for the
                // count and cover steps below.
                List<Object> mergeAds = AdHelper.getInstance().mergeNativeAds(new ArrayList<>(validItems));
                mItems.setValue(mergeAds);
            } else {
                mItems.setValue(new ArrayList<>(validItems));
            }

            empty.setValue(validItems.isEmpty());
            mDataLoaded = true;
            mIsLoading.setValue(false);

            if (mPlaylistEntity != null) {
                boolean needUpdate = false;
                if (mPlaylistEntity.getStream_count() != streamCount) {
                    needUpdate = true;
                    mPlaylistEntity.setStream_count(streamCount);
                }

                // An empty playlist gets an empty cover. Otherwise the first valid track's
                // thumbnail becomes the cover when it is non-null and differs, so a null thumbnail
                // keeps the old cover.
                if (streamCount == 0) {
                    if (mPlaylistEntity.getThumbnailURL() == null ||
                            !mPlaylistEntity.getThumbnailURL().equals("")) {
                        mPlaylistEntity.setThumbnailURL("");
                        needUpdate = true;
                    }
                } else {
                    MusicEntity entity = validItems.get(0);
                    if (entity.getThumbnailURL() != null &&
                            !entity.getThumbnailURL().equals(mPlaylistEntity.getThumbnailURL())) {
                        mPlaylistEntity.setThumbnailURL(entity.getThumbnailURL());
                        needUpdate = true;
                    }
                }

                // Count and cover changes share a single repository write.
                if (needUpdate && !isModified.get()) {
                    mDataRepository.updatePlaylist(mPlaylistEntity)
                            .as(AutoDispose.autoDisposable(this))
                            .subscribe();
                }
            }


            // With no tracks left, the selection is dropped so the title below shows a count of
            // zero.
            if (validItems.isEmpty()) selectedIds.clear();
            //更新标题
            String title = String.format(mContext.getString(R.string.playlist_select_num), selectedIds.size());
            editTitle.postValue(title);
        });
    }

    public void updatePlaylistIndexs(List<MusicEntity> musicEntities) {
        getDataRepo()
                .updatePlaylistItems(mInternalPlaylistId, musicEntities)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(result -> {
                            if (DEBUG) {
                                Log.d(TAG, "update playlist items index");
                            }
                        },
                        Throwable::printStackTrace);
    }

    /**
     * Writes the current on-screen track order, with ad rows skipped, but only after a reorder. A
     * null or empty list writes nothing.
     */
    public void saveChanges() {
        if (isModified != null && isModified.get()) {
            List<Object> currentItems = mItems.getValue();
            if (currentItems != null && !currentItems.isEmpty()) {
                List<MusicEntity> musicEntities = new ArrayList<>();
                for (Object item : currentItems) {
                    if (item instanceof MusicEntity) musicEntities.add((MusicEntity) item);
                }

                updatePlaylistIndexs(musicEntities);
            }
        }
    }

    @Override
    public void setPlaylistEntity(PlaylistEntity playlistEntity) {
        super.setPlaylistEntity(playlistEntity);
        this.mPlaylistId = playlistEntity.getPlaylist_id();
        // Type "0" maps to YOUTUBE. Every other type, including "5", maps to BACKEND.
        if (playlistEntity.getPlaylist_type().equals("0")) {
            mPlaylistType = BasePlaylistViewModel.PLAYLIST_TYPE.YOUTUBE;
        } else {
            mPlaylistType = BasePlaylistViewModel.PLAYLIST_TYPE.BACKEND;
        }
    }

    public boolean isLocal() {
        return mPlaylistEntity.getPlaylist_type().equals("5");
    }

    public void setIsModified(boolean isModified) {
        this.isModified.set(isModified);
    }

    /**
     * Moves one row rather than exchanging two. Positions index mItems including ad rows. Example:
     * [A,B,C] with from 0 and to 2 removes A to give [B,C], then inserts it at 2 to give [B,C,A].
     * Out-of-range positions return false and leave the list untouched.
     */
    public boolean swapItems(int fromPosition, int toPosition) {
        List<Object> items = mItems.getValue();
        if (items == null) return false;

        if (fromPosition >= 0 && toPosition >= 0 && fromPosition < items.size() && toPosition < items.size()) {
            items.add(toPosition, items.remove(fromPosition));

            isModified.set(true);
            mItems.setValue(items);
            return true;
        }

        return false;
    }

    /**
     * Walks mItems rather than selectedIds, so the result follows display order and leaves out ids
     * that are no longer in the list.
     */
    public List<MusicEntity> getSelectedItems() {
        List<MusicEntity> resultItems = new ArrayList<>();
        List<Object> items = mItems.getValue();
        if (items != null && !items.isEmpty()) {
            for (Object item : items) {
                if (item instanceof MusicEntity) {
                    MusicEntity musicEntity = (MusicEntity) item;

                    if (selectedIds.contains(musicEntity.getId())) {
                        resultItems.add(musicEntity);
                    }
                }
            }
        }
        return resultItems;
    }

    /**
     * Toggles one id. selectedAll becomes true only when the number of selected ids equals the
     * number of tracks in mItems.
     */
    public List<Long> multiSelect(MusicEntity entity) {
        if (selectedIds.contains(entity.getId())) {
            selectedIds.remove(entity.getId());
        } else {
            selectedIds.add(entity.getId());
        }

        List<Object> items = mItems.getValue();
        if (items != null && !items.isEmpty()) {
            // Ad rows cannot be selected, so only the tracks are counted.
            selectedAll.postValue(selectedIds.size() == getPlayQueue().size());
        } else {
            selectedAll.postValue(false);
        }

        notifyDataSetChanged();
        //更新标题
        String title = String.format(mContext.getString(R.string.playlist_select_num), selectedIds.size());
        editTitle.postValue(title);
        return selectedIds;
    }

    /**
     * Switches between all and none based on the current selectedAll value. If selectedAll has no
     * value yet, the selection is left unchanged; the constructor's postValue(false) only arrives
     * later on the main thread. The refresh and title update still run in that case.
     */
    public List<Long> selectAll() {
        Boolean isAll = selectedAll.getValue();
        if (isAll != null) {
            selectedIds.clear();
            if (!isAll) {
                List<Object> items = mItems.getValue();
                if (items != null) {
                    for (Object item : items) {
                        if (item instanceof MusicEntity) {
                            MusicEntity entity = (MusicEntity) item;
                            selectedIds.add(entity.getId());
                        }
                    }
                }
            }
            selectedAll.postValue(!isAll);
        }

        //刷新数据
        notifyDataSetChanged();
        //更新标题
        String title = String.format(mContext.getString(R.string.playlist_select_num), selectedIds.size());
        editTitle.postValue(title);
        return selectedIds;
    }

    /**
     * Deletes the selected tracks through the base class and then clears the selection. Nothing
     * happens when no track is selected.
     */
    public void removeItems() {
        List<MusicEntity> selectedItems = getSelectedItems();
        if (selectedItems.size() <= 0) return;
        deletePlaylistItems(selectedItems);
        selectedIds.clear();
    }

    public LiveData<Boolean> isSelectedAll() {
        return selectedAll;
    }

    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    public LiveData<String> getEditTitle() {
        return editTitle;
    }

}
