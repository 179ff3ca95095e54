/*
 * Declares the queries for stored playlists as abstract methods, returning RxJava Flowable
 * streams, LiveData or plain values depending on how the caller wants results delivered. The one
 * concrete method, upsertAll, is built from three of them: getIdOfPlaylist finds an existing row
 * by title, user id and playlist type, and then update or insert is called. Because the lookup
 * uses those three fields rather than the entity's own id, an entity with no id can still update a
 * matching stored playlist.
 */
package com.project.gugu.music.service.database.collect.dao;

import androidx.lifecycle.LiveData;

import com.project.gugu.music.service.database.BasicDao;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;

import io.reactivex.Flowable;

import java.util.Collection;
import java.util.List;

/**
 * 创建播放列表数据库的访问层
 */
public abstract class CreatedCollectListDao implements BasicDao<PlaylistEntity> {
    /**
     * 获取所有播放列表条目
     */
    @Override
    public abstract Flowable<List<PlaylistEntity>> getAll();

    public abstract Flowable<List<PlaylistEntity>> getAllByType(String playlistType);

    public abstract Flowable<List<PlaylistEntity>> getAllByUserId(String uid);

    /**
     * Blocking single-result lookup by title and type; getPlaylistByTitleType below runs the same
     * kind of lookup but returns an observable list.
     */
    public abstract PlaylistEntity getPlaylistByTitleAndType(String title, String playlistType);

    /**
     * 根据播放列表的标题和类型获取播放列表
     */
    public abstract Flowable<List<PlaylistEntity>> getPlaylistByTitleType(String title,
                                                                          String playlistType);

    /**
     * 根据播放列表的标题获取播放列表
     */
    public abstract PlaylistEntity getItemByTitle(String title);

    /**
     * The id lookups come in three shapes: LiveData for UI observers, a blocking call
     * (getPlaylistSync) and a Flowable list (rx_getPlaylist).
     */
    public abstract LiveData<PlaylistEntity> getPlaylist(long id);

    public abstract PlaylistEntity getPlaylistSync(long id);

    public abstract Flowable<List<PlaylistEntity>> rx_getPlaylist(long id);

    public abstract LiveData<List<PlaylistEntity>> getPlaylists(String uid);

    public abstract LiveData<List<PlaylistEntity>> getPlaylists(String title, String uid);

    public abstract LiveData<List<PlaylistEntity>> getPlaylists(String title, String uid,
                                                                String playlistType);

    public abstract LiveData<PlaylistEntity> getPlaylist(String title, String uid,
                                                         String playlistType);

    public abstract long getNumberOfPlaylist(String uid, String playlistType);

    /**
     * upsertAll uses this result as its existence test, so title, user id and type together act as
     * the natural key for a playlist.
     */
    public abstract long getIdOfPlaylist(String title, String uid, String playlistType);

    public abstract long getPlaylistIdInternal(Long id);

    public abstract LiveData<List<PlaylistEntity>> loadAllPlaylists(String uid);

    public abstract LiveData<List<PlaylistEntity>> getOnlinePlaylists(String uid);

    public abstract LiveData<List<PlaylistEntity>> getOnlinePlaylistsExceptFav(String uid);

    public abstract LiveData<List<PlaylistEntity>> getCollectPlaylists(String uid);

    @Override
    public List<Long> upsertAll(Collection<PlaylistEntity> entities) {
        // 已存在的播放列表更新，否则插入
        for (PlaylistEntity entity : entities) {
            // The entity's own id is ignored here; only title, user id and playlist type decide
            // whether a matching row exists.
            long playlistId = getIdOfPlaylist(entity.getTitle(), entity.getUser_id(),
                    entity.getPlaylist_type());
            // A positive id means a match was found; zero or a negative value sends the entity to
            // insert, e.g. a lookup returning 7 leads to setId(7) and update, while 0 leads to
            // insert.
            if (playlistId > 0) {
                // The caller's entity is changed in place, so it carries the stored row's id when
                // update runs.
                entity.setId(playlistId);
                update(entity);
            } else {
                insert(entity);
            }
        }
        return null;
    }

    public abstract PlaylistEntity getItemById(long id);
}
