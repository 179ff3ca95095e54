/*
 * Loads a paged list of top-chart playlists, 20 per page, into the base list model, and turns a
 * chosen playlist into an event the UI observes in order to open it. loadMoreItems raises the page
 * counter before it calls loadItems, and a reset call sets the counter back to zero. Every load
 * posts the loading status first, whether it is a reset, the first page or a later page. hasMore
 * is taken from a numeric flag in the server reply.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

public class TopChartsViewModel extends BaseListViewModel {
    private int currentPage = 0;
    private boolean hasMore = true;
    /**
     * Posted by openPlaylist and exposed through getOpenPlaylistEvent.
     */
    private final MutableLiveData<Event<PlaylistEntity>> mOpenPlaylistEvent = new MutableLiveData<>();


    public TopChartsViewModel(@NonNull Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    @Override
    public void loadItems(boolean isReset) {
        if (isReset) {
            currentPage = 0;
        }
        // This is posted rather than set, and it is posted before every request, including later
        // pages.
        layoutStatus.postValue(LayoutStatus.STATUS_LOADING);

        // The response is handled for the page asked for, even if a reset came in between.
        final int requestedPage = currentPage;
        getDataRepo().getTopCharts(requestedPage, 20)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                    if (model == null) {
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                        return;
                    }

                    // The server sends hasMore as a number. Only 1 means more pages; 0 or any
                    // other value stops paging.
                    hasMore = model.getHasMore() == 1;
                    List<YYPlaylist> list = model.getSongListVos();

                    // An empty first page shows the empty state, while an empty later page still
                    // reaches addItemList.
                    if (requestedPage == 0 && list.isEmpty()) {
                        empty.setValue(true);
                        layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                        return;
                    }

                    Collections.shuffle(list);
                    addItemList(list, requestedPage == 0);
                    layoutStatus.postValue(LayoutStatus.STATUS_SUCCESS);
                }, e -> {
                    layoutStatus.postValue(LayoutStatus.STATUS_ERROR);
                });
    }

    @Override
    public void loadMoreItems() {
        currentPage++;
        loadItems(false);
    }

    /**
     * The entity's type string depends on the playlist's source: source 1 gives "2", and any other
     * source gives "3". For example, source 2 yields "3". postValue lets this method be called
     * from any thread.
     */
    public void openPlaylist(YYPlaylist playlist) {
        YYPlaylistInfo info = playlist.getInfos();
        String type = info.getSource() == 1 ? "2"
                : "3";

        PlaylistEntity entity = new PlaylistEntity(info, type);

        mOpenPlaylistEvent.postValue(new Event<>(entity));
    }

    public MutableLiveData<Event<PlaylistEntity>> getOpenPlaylistEvent() {
        return mOpenPlaylistEvent;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
