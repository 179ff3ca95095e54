/*
 * Manages a reorderable list of playlist-editor items. swapItems moves an item within mItems and
 * marks the list as modified. saveChanges writes the current order of PlaylistEntity items back
 * through the repository, but only after a change.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlaylistEditViewModel extends BaseListViewModel {
    /**
     * Set by swapItems or setIsModified. saveChanges returns early while it is false, and does not
     * clear it.
     */
    private AtomicBoolean isModified = new AtomicBoolean(false);

    public PlaylistEditViewModel(Application application, MyMusicRepository mRepository) {
        super(application, mRepository);
    }

    /**
     * Does nothing when the list is unmodified, null or empty. Items that are not a PlaylistEntity
     * are dropped, and the rest keep their current list order.
     */
    public void saveChanges() {
        if (isModified == null|| !isModified.get()) return;

        List<Object> items = mItems.getValue();

        if (items == null || items.isEmpty()) return;

        List<PlaylistEntity> playlistSortIndexes = new ArrayList<>();
        for(Object obj : items){
            if(obj instanceof PlaylistEntity){
                playlistSortIndexes.add((PlaylistEntity) obj);
            }
        }
        updatePlaylistEditorIndex(playlistSortIndexes);
    }

    private void updatePlaylistEditorIndex(List<PlaylistEntity> playlistSortIndexes) {
        getDataRepo().updatePlaylistIndexs(playlistSortIndexes).subscribeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(
                        list -> {

                        },
                        Throwable::printStackTrace);
    }

    /**
     * This moves an item rather than swapping two. It removes the item at fromPosition and inserts
     * it at toPosition, so the items in between shift by one. Example: [A,B,C] with 0→2 gives
     * [B,C,A]. Any index out of range returns false and leaves the list unchanged.
     */
    public boolean swapItems(int fromPosition, int toPosition) {
        List<Object> items = mItems.getValue();
        if (items == null) return false;

        if (fromPosition < 0 || toPosition < 0 || fromPosition >= items.size() || toPosition >= items.size())
            return false;

        Object item = items.remove(fromPosition);
        items.add(toPosition, item);
        isModified.set(true);
        // The list was mutated in place, and the same instance is set again so observers are
        // notified.
        mItems.setValue(items);
        return true;
    }

    public void setIsModified(boolean isModified){
        this.isModified.set(isModified);
    }
}
