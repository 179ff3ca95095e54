/*
 * Loads pages of free tracks, 25 per page, converts each raw song into a MusicEntity tagged with
 * type 4, and hands the converted list to the base list model. Paging follows the same pattern as
 * the other lists: loadMoreItems raises page and then calls loadItems, and a reset sets page back
 * to zero. hasMore comes from the server's numeric flag. getPlayQueue builds a playback list from
 * whatever mItems currently holds.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class TracksViewModel extends BaseListViewModel {
    /**
     * Zero-based page index that is shared by loadItems and loadMoreItems.
     */
    private int page = 0;
    private boolean hasMore = true;


    public TracksViewModel(@NonNull Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    @Override
    public void loadItems(boolean isReset) {
        // A reset goes back to page 0 without showing loading. Only a non-reset call for page 0
        // sets the loading status.
        if (isReset) {
            page = 0;
        } else if (page == 0) {
            layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        }

        // The response is handled for the page asked for, even if a reset came in between.
        final int requestedPage = page;
        getDataRepo().freeMp3Tracks(requestedPage, 25)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                    if (model == null) {
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                        return;
                    }

                    // Only a value of 1 means further pages exist.
                    hasMore = model.getHasMore() == 1;
                    List<YYPlaylist.SongsBean> rawList = model.getSongs();
                    List<MusicEntity> cookedList = new ArrayList<>();

                    // A null song list is treated like an empty one. A first page with no songs
                    // then shows the empty status instead of throwing.
                    if (rawList != null) {
                        for (YYPlaylist.SongsBean bean : rawList) {
                            MusicEntity entity = new MusicEntity(bean);
                            entity.setType(4);
                            cookedList.add(entity);
                        }
                    }

                    // An empty first page changes only the layout status; the empty field is left
                    // untouched here.
                    if (requestedPage == 0 && cookedList.isEmpty()) {
                        layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                        return;
                    }
                    // No shuffle is applied, so tracks keep the order the server sent.
                    addItemList(cookedList, requestedPage == 0);
                    layoutStatus.postValue(LayoutStatus.STATUS_SUCCESS);

                }, e -> {
                    layoutStatus.postValue(LayoutStatus.STATUS_ERROR);
                });


    }

    @Override
    public void loadMoreItems() {
        page++;
        loadItems(false);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Returns a new list, which is empty when nothing is loaded yet. Items that are not
     * MusicEntity are skipped, so if mItems holds other types, queue indices will not line up with
     * list positions.
     */
    public ArrayList<MusicEntity> getPlayQueue() {
        ArrayList<MusicEntity> list = new ArrayList<>();
        List<Object> rawList = mItems.getValue();
        if (rawList != null && !rawList.isEmpty()) {
            for (Object object : rawList) {
                if (object instanceof MusicEntity) {
                    list.add((MusicEntity) object);
                }
            }
        }
        return list;
    }
}
