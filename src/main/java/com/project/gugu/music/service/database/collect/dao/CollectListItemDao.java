package com.project.gugu.music.service.database.collect.dao;

import androidx.lifecycle.LiveData;

import com.project.gugu.music.service.database.BasicDao;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

import io.reactivex.Flowable;

import java.util.List;

public interface CollectListItemDao extends BasicDao<MusicEntity> {
    @Override
    Flowable<List<MusicEntity>> getAll();

    Flowable<List<MusicEntity>> getAllById(final long id);

    /**
     * Takes video id then playlist id, while rx_getItem takes the same pair in reverse order, so
     * the two are easy to swap by mistake.
     */
    MusicEntity getItemById(String videoId, long playlistId);

    MusicEntity rx_getItem(final long playlistId, final String videoId);

    MusicEntity getItemById(long id);

    int deleteItem(final long playlistId, final String videoId);

    MusicEntity getLastItem(final long playlistId);

    Long insertInternal(MusicEntity stream);

    LiveData<List<MusicEntity>> getPlaylistItems(final long playlistId);

    Flowable<List<MusicEntity>> rx_getPlaylistItems(final long playlistId);

    long getNumberOfVideolist(final long playlistId);

    void deleteBatch(final long id);

    Flowable<Integer> getItemCount(final long id);

    Flowable<Integer> getMaximumIndexOf(final long id);
}
