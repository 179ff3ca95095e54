/*
 * Loads a paged list of singers from the repository, 25 per page, and hands each page to the base
 * list model. loadMoreItems raises the page counter before it calls loadItems, and loadItems(true)
 * sets the counter back to zero. Each response updates hasMore, which callers read through
 * isHasMore to decide whether to ask for another page. Progress and outcome are reported through
 * layoutStatus as loading, error, empty or success.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.entity.SingerModel;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

public class SingersViewModel extends BaseListViewModel {
    /**
     * Zero-based page index. It is reset by loadItems(true) and raised by one in loadMoreItems.
     */
    private int currentPage = 0;
    private boolean hasMore = true;

    public SingersViewModel(@NonNull Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    @Override
    public void loadItems(boolean isReset) {

        // A reset returns to page 0 without setting the loading status. Only a non-reset call for
        // page 0 shows loading; later pages never do.
        if (isReset) {
            currentPage = 0;
        } else if (currentPage == 0) {
            layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        }

        // The response is handled for the page asked for, even if a reset came in between.
        final int requestedPage = currentPage;
        getDataRepo().getSingers(requestedPage, 25)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(model -> {
                    if (model == null) {
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                        return;
                    }

                    hasMore = model.isHas_more();
                    List<SingerModel.ArtistsBean> artistsBeans = model.getArtists();

                    // Only an empty first page counts as empty. An empty later page falls through
                    // to addItemList with no items.
                    if (requestedPage == 0 && artistsBeans.isEmpty()) {
                        empty.setValue(true);
                        layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                        return;
                    }
                    // Items are shuffled within each page, so their order can differ between
                    // loads.
                    Collections.shuffle(artistsBeans);
                    // The flag is true only for page 0, which marks this as the first page.
                    addItemList(artistsBeans, requestedPage == 0);
                    layoutStatus.postValue(LayoutStatus.STATUS_SUCCESS);
                }, throwable -> {
                    layoutStatus.postValue(LayoutStatus.STATUS_ERROR);
                });
    }

    @Override
    public void loadMoreItems() {
        currentPage++;
        loadItems(false);
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
