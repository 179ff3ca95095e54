/*
 * Drives the downloads playlist screen. start observes the playlist rows and, when the playlist
 * type is "6", drops entries whose file has gone. It then publishes the rest merged with native
 * ads and keeps the stored stream count in step. The class also tracks the count of running
 * downloads, adds chosen local audio files while skipping paths already listed, and can delete an
 * entry together with its file. The playlist must be set through the base setters before start,
 * because start queries by the stored database id.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.project.gugu.music.mvvm.data.persistence.DownloadStreamEntity;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.CommonUtil;
import com.uber.autodispose.AutoDispose;
import com.yuyakaido.android.rxmedialoader.entity.Media;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadViewModel extends BasePlaylistViewModel implements IPlaylistViewModel {
    /**
     * Hides the base TAG with a fixed string.
     */
    protected static final String TAG = "DownloadViewModel";
    private final MediatorLiveData<Integer> downloadedCount = new MediatorLiveData<>();
    private final MediatorLiveData<Integer> downloadingCount = new MediatorLiveData<>();
    private boolean mIsDataLoaded = false;

    public DownloadViewModel(@NonNull Application application, @NonNull MyMusicRepository dataRepo) {
        super(application, dataRepo);
    }

    /**
     * Loading stays true until the first emission. Only for playlist type "6" is each row checked
     * on disk. A row whose file is missing is removed quietly, along with its download record by
     * video id. The count of remaining rows is published, and ads are merged into a copy of them.
     * If the stored stream_count differs, for example 12 stored with 10 files left, it is set to
     * 10 and saved.
     */
    public void start() {
        mIsLoading.setValue(true);
        mItems.addSource(getPlaylistItems(), musicEntities -> {
            mDataLoaded = true;
            mIsLoading.setValue(false);
            List<MusicEntity> data = new ArrayList<>();
            List<MusicEntity> invalidList = new ArrayList<>();

            if(mPlaylistEntity != null && mPlaylistEntity.getPlaylist_type().equals("6")) {
                for (MusicEntity musicEntity : musicEntities) {
                    if(!new File(musicEntity.getFilePath()).exists()){
                        invalidList.add(musicEntity);
                        DownloadHelper.getInstance().delete(musicEntity.getVideoId());
                    }else{
                        data.add(musicEntity);
                    }
                }
            }else {
                data.addAll(musicEntities);
            }

            if(!invalidList.isEmpty()){
                deletePlaylistItems(invalidList, false);
            }
            int downloadedCount = data.size();
            DownloadViewModel.this.downloadedCount.setValue(downloadedCount);
            List<Object> objectList = AdHelper.getInstance().mergeNativeAds(new ArrayList<>(data));
            mItems.setValue(objectList);
            if(mPlaylistEntity != null && mPlaylistEntity.getStream_count() != downloadedCount){
                mPlaylistEntity.setStream_count(downloadedCount);
                mDataRepository.updatePlaylist(mPlaylistEntity).as(AutoDispose.autoDisposable(this)).subscribe();
            }
        });
        // Starts the downloading-count stream alongside the playlist observation.
        updateDownloadCount();
    }

    /**
     * Media without a display name are skipped. The title drops the last extension, so "song.mp3"
     * becomes "song" and "a.b.mp3" becomes "a.b", while a name with no dot stays as is. A path
     * already in the list, compared case-insensitively, is not added again.
     */
    public void upsertLocalFileToPlaylist(List<Media> medias) {
        List<MusicEntity> musicEntities = new ArrayList<>();
        MusicEntity musicEntity;
        for(Media media : medias) {
            String title = media.displayName;
            if (media.displayName == null) {
                continue;
            }else {
                int index = media.displayName.lastIndexOf('.');
                if(index > -1){
                    title = media.displayName.substring(0, index);
                }
            }

            // The file path is used as the thumbnail URL, or an empty string when the path is
            // null. A matching download record may replace it further down.
            String thumbnailUrl = media.path == null ? "" : media.path;

            boolean exist = false;
            int index = 0;
            List<Object> currentItems = mItems.getValue();
            if(currentItems != null && !currentItems.isEmpty()){
                // A new entry gets the current list size as its index, or 0 when the list is
                // empty.
                index = currentItems.size();
                for (Object object : currentItems) {
                    if(object instanceof MusicEntity && ((MusicEntity) object).getFilePath().equalsIgnoreCase(media.path)){
                        exist = true;
                        break;
                    }
                }
            }

            if(!exist) {
                musicEntity = new MusicEntity(
                        new Date(media.modified),
                        title,
                        media.artist,
                        String.valueOf(media.id),
                        thumbnailUrl,
                        media.duration,
                        media.path,
                        media.size,
                        index,
                        mInternalPlaylistId
                );

                musicEntities.add(musicEntity);
            }
        }

        // Fill in stream details for files that were downloaded through the app
        Observable.fromIterable(musicEntities)
                .flatMap(entity -> getDataRepo().getDownloadStreamByPath(entity.getFilePath())
                        .map(downloadStreamEntities -> {
                            // With no download record for this path, the entity passes on
                            // unchanged. Otherwise the first record supplies the video id,
                            // thumbnail and channel.
                            if (downloadStreamEntities.isEmpty()) {
                                return entity;
                            }

                            DownloadStreamEntity downloadStreamEntity = downloadStreamEntities.get(0);
                            entity.setVideoId(downloadStreamEntity.getVideoId());
                            entity.setThumbnailURL(downloadStreamEntity.getThumbnailUrl());
                            entity.setChannelTitle(downloadStreamEntity.getChannelTitle());
                            return entity;
                        }).toObservable())
                .toList()
                .as(AutoDispose.autoDisposable(this))
                .subscribe(musicEntityList -> {
                    // Appends at the end rather than the top, and only when a playlist is set and
                    // at least one file was new. flatMap may deliver the entities in a different
                    // order from medias.
                    if (mPlaylistEntity != null && !musicEntityList.isEmpty()) {
                        appendToPlaylist(mPlaylistEntity, musicEntityList, false);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * The new state is not used; any change just triggers a new read of the count.
     */
    public void onDownloadStateChange(DownloadTaskEvent.TaskState status) {
        updateDownloadCount();
    }

    /**
     * The playlist row is removed first through the base method. The file, its download record and
     * its media index entry go only when deleteFile is true and a path is known.
     */
    public void deletePlaylistItem(MusicEntity musicEntity, boolean deleteFile) {
        deletePlaylistItem(musicEntity);
        if (deleteFile && musicEntity.getFilePath() != null) {
            File file = new File(musicEntity.getFilePath());
            if (file.exists()) {
                file.delete();
            }
            DownloadHelper.getInstance().delete(musicEntity.getVideoId());
            CommonUtil.scanFile(getContext(), musicEntity.getFilePath(), null);
        }
    }

    /**
     * Each call opens another subscription that lasts until the view model is cleared. When counts
     * arrive faster than the main thread takes them, only the latest one is kept.
     */
    public void updateDownloadCount() {
        getDataRepo().getDownloadingCount()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(downloadingCount::postValue, Throwable::printStackTrace);
    }

    public LiveData<Integer> getDownloadedCount() {
        return downloadedCount;
    }

    public LiveData<Integer> getDownloadingCount() {
        return downloadingCount;
    }

    /**
     * Reports the flag that start sets on the first playlist emission.
     */
    public boolean IsDataLoaded() {
        return mDataLoaded;
    }
}
