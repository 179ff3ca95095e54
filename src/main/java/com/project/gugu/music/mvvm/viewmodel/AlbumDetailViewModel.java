/*
 * Loads the audio tracks of one album or one artist from the device media store. Each track is
 * wrapped as a song LocalItem, the list is published through mItems, and layoutStatus is flagged
 * as success or error. The remembered album or artist supplies the header name and cover.
 * getPlayQueue turns the loaded items into MusicEntity objects for playback, and
 * deletePlaylistItem removes a song's file and its row. setLoaderManager must be called before
 * either load method, because both hand the stored LoaderManager to RxMediaLoader.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.loader.app.LoaderManager;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.local.bean.LocalItem;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.CommonUtil;
import com.uber.autodispose.AutoDispose;
import com.yuyakaido.android.rxmedialoader.RxMediaLoader;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;
import com.yuyakaido.android.rxmedialoader.entity.Media;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumDetailViewModel extends BaseViewModel {
    /**
     * Holds the current track list. Each load and deletePlaylistItem replace it with a new list
     * instead of changing the old one.
     */
    protected final MediatorLiveData<List<LocalItem>> mItems = new MediatorLiveData<>();
    private LoaderManager loaderManager;
    private Album mAlbum;
    private Artist mArtist;

    public AlbumDetailViewModel(@NonNull Application application,
                                @NonNull MyMusicRepository dataRepo) {
        super(application, dataRepo);
    }

    /**
     * The album is stored before the query starts, so getAlbumName and getAlbumCoverUrl can answer
     * while loading. On success the list is pre-sized to the result count and set on the LiveData.
     * An error only switches layoutStatus to error and leaves earlier items as they were.
     */
    public void loadSongsForAlbum(Context context, Album album) {
        this.mAlbum = album;
        //A method to load songs from a particular album id.
        RxMediaLoader.audiosForAlbum(context, loaderManager, album.id)
                .subscribeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(medias -> {
                    List<LocalItem> localItems = new ArrayList<>(medias.size());
                    for (Media m : medias) {
                        localItems.add(new LocalItem(LocalItem.TYPE_SONG, m));
                    }
                    mItems.setValue(localItems);
                    layoutStatus.setValue(LayoutStatus.STATUS_SUCCESS);
                }, throwable -> layoutStatus.setValue(LayoutStatus.STATUS_ERROR));
    }

    /**
     * Same flow as loadSongsForAlbum, keyed by artist id. mAlbum is not cleared here, so an album
     * loaded earlier still supplies the name and cover.
     */
    public void loadSongsForArtist(Context context, Artist artist){
        this.mArtist = artist;
        RxMediaLoader.audiosForArtist(context, loaderManager, artist.id)
                .subscribeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(series -> {
                    List<LocalItem> localItems = new ArrayList<>(series.size());
                    for (Media m : series) {
                        localItems.add(new LocalItem(LocalItem.TYPE_SONG, m));
                    }
                    mItems.setValue(localItems);
                    layoutStatus.setValue(LayoutStatus.STATUS_SUCCESS);
                }, throwable -> layoutStatus.setValue(LayoutStatus.STATUS_ERROR));
    }

    public LiveData<List<LocalItem>> getItems() {
        return mItems;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    /**
     * The album takes precedence over the artist. An empty string comes back when neither has been
     * loaded.
     */
    public String getAlbumName() {
        if (mAlbum != null) {
            return mAlbum.name;
        } else if (mArtist != null) {
            return mArtist.name;
        }
        return "";
    }

    public String getAlbumCoverUrl() {
        if (mAlbum != null) {
            return mAlbum.album_art;
        } else if (mArtist != null) {
            return mArtist.coverUrl;
        }
        return "";
    }

    /**
     * Builds a fresh list on each call. Items without a Media are skipped, and the list is empty
     * before anything loads.
     */
    public ArrayList<MusicEntity> getPlayQueue() {
        ArrayList<MusicEntity> result = new ArrayList<>();
        List<LocalItem> resultList = mItems.getValue();
        if (resultList != null && !resultList.isEmpty()) {
            for (LocalItem localItem : resultList) {
                Media media = localItem.getMedia();
                if (media != null) {
                    result.add(MusicEntity.fromLocalMedia(media));
                }
            }
        }

        return result;
    }


    public void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    /**
     * A null file path ends the call with nothing changed. Otherwise the file is removed and the
     * media scanner is told about the path so the system index drops it. Then the item at position
     * is removed from a copy of the list, so position must be a valid index into the current list.
     * postValue lets this run off the main thread.
     */
    public void deletePlaylistItem(MusicEntity musicEntity, int position) {
        if (musicEntity.getFilePath() == null) {
            return;
        }

        File file = new File(musicEntity.getFilePath());
        if (file.exists()) {
            file.delete();
        }

        CommonUtil.scanFile(getContext(), musicEntity.getFilePath(), null);

        List<LocalItem> list = mItems.getValue();
        if (list != null && !list.isEmpty()) {
            List<LocalItem> newList = new ArrayList<>();
            newList.addAll(list);
            newList.remove(position);
            mItems.postValue(newList);
        }
    }
}
