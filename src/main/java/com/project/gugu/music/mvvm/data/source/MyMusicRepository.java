/*
 * Combines three sources: the local playlist and track DAOs, the remote backend, and the
 * persistence database for download rows. Most methods wrap blocking DAO work in `fromCallable` on
 * the io scheduler, and nested calls inside those callables use `blockingGet` or `blockingAwait`.
 * Backend mirroring mostly drops errors through `onErrorComplete`, so the local result decides the
 * outcome. The playlist type strings "0", "4", "5" and "6" decide both the owner and whether
 * changes are mirrored. One instance is shared through `getInstance`.
 */
package com.project.gugu.music.mvvm.data.source;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamEntity;
import com.project.gugu.music.mvvm.data.persistence.PersistenceDatabase;
import com.project.gugu.music.mvvm.data.source.local.MyMusicLocalDataSource;
import com.project.gugu.music.mvvm.data.source.remote.MyMusicRemoteDataSource;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.dao.CollectListItemDao;
import com.project.gugu.music.service.database.collect.dao.CreatedCollectListDao;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.RankModel;
import com.project.gugu.music.service.entity.SingerModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.VersionEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.project.gugu.music.service.entity.resp.SearchResp;
import com.project.gugu.music.service.presenter.ConfigPresenter;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The one entry point to playlists, tracks, downloads and the backend. Playlists belong to the
 * current user ("tryout" when nobody is signed in; local, history and downloads always); edits
 * of type "0" lists are mirrored to the backend, which does nothing without a signed-in user.
 */
public class MyMusicRepository implements MyMusicDataSource {
    /**
     * A fixed title. Fixed lists are found by title plus type plus owner, not by id.
     */
    public static final String FAVORITE_PLAYLIST = "my_favorite_playlist";
    public static final String DOWNLOAD_PLAYLIST = "my_download_playlist";

    /**
     * Volatile for the double-checked creation in `getInstance`.
     */
    private static volatile MyMusicRepository INSTANCE;

    private final MyMusicRemoteDataSource mRemoteDataSource;
    private final MyMusicLocalDataSource mLocalDataSource;
    private final PersistenceDatabase mPersistenceDatabase;

    private MyMusicRepository(MyMusicRemoteDataSource remote, MyMusicLocalDataSource local,
                              PersistenceDatabase persistence) {
        mRemoteDataSource = remote;
        mLocalDataSource = local;
        mPersistenceDatabase = persistence;
    }

    /**
     * Only the first call's sources are used. Later arguments are ignored once `INSTANCE` is set.
     */
    public static MyMusicRepository getInstance(MyMusicRemoteDataSource remote,
                                                MyMusicLocalDataSource local,
                                                PersistenceDatabase persistence) {
        if (INSTANCE == null) {
            synchronized (MyMusicRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MyMusicRepository(remote, local, persistence);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Never null: download callbacks may arrive before any screen has asked for the repository.
     */
    public static MyMusicRepository getInstance() {
        if (INSTANCE == null) {
            // With nothing built yet, `Injection` builds it from the application context.
            return Injection.provideMyMusicRepository(MyApplication.getAppContext());
        }
        return INSTANCE;
    }

    public MyMusicRemoteDataSource getRemoteDataSource() {
        return mRemoteDataSource;
    }

    public MyMusicLocalDataSource getLocalDataSource() {
        return mLocalDataSource;
    }

    private CreatedCollectListDao playlistDao() {
        return mLocalDataSource.getPlaylistDao();
    }

    private CollectListItemDao itemDao() {
        return mLocalDataSource.getStreamDao();
    }

    private static String uid() {
        // Read afresh on each call, so a sign-in or sign-out changes which rows later queries see.
        return MyApplication.getInstance().getCurrentUserId();
    }

    /** Local playlists (5), history (4) and downloads (6) are the device's: always "tryout". */
    private static String uid(String type) {
        // Example: `uid("6")` gives "tryout", while `uid("0")` gives the signed-in user's id.
        return "4".equals(type) || "5".equals(type) || "6".equals(type) ? "tryout" : uid();
    }

    private static boolean isOnline(PlaylistEntity playlist) {
        // A type "0" list whose backend creation failed keeps a null `playlist_id`, so later edits
        // to it stay local.
        return "0".equals(playlist.getPlaylist_type()) && playlist.getPlaylist_id() != null;
    }

    public Maybe<AppConfig> getConfig(Context context) {
        return new ConfigPresenter(context).getConfig(context);
    }

    // ---- backend ----

    public Observable<UserInfoModel> login(String userId, String token, String platform) {
        // `getData` unwraps the backend envelope. A null data field makes the stream fail, because
        // RxJava does not allow null items.
        return mRemoteDataSource.login(userId, token, platform).map(BaseModel::getData);
    }

    public Observable<MyPlaylistsModel> getUserPlaylists(String uid) {
        return mRemoteDataSource.getUserPlaylists(uid).map(BaseModel::getData);
    }

    public Observable<VersionEntity> checkUpdate() {
        return mRemoteDataSource.checkUpdate().map(BaseModel::getData);
    }

    public Flowable<SingerModel> getSingers(int pageNo, int pageCount) {
        return mRemoteDataSource.getSingers(pageNo, pageCount).map(BaseModel::getData);
    }

    public Flowable<YYPlaylist> freeMp3Tracks(int pageNo, int pageCount) {
        return mRemoteDataSource.freeMp3Tracks(pageNo, pageCount).map(BaseModel::getData);
    }

    public Observable<RankModel> getTopCharts(int pageNo, int pageCount) {
        return mRemoteDataSource.getTopCharts(pageNo, pageCount).map(BaseModel::getData);
    }

    public Observable<SearchResp> searchMp3(String query, int page) {
        // The page size is fixed at 25.
        return mRemoteDataSource.searchMp3(query, page, 25);
    }

    public Maybe<YYPlaylist> getBEPlaylistItems(String playlistId, int page) {
        // Takes only the first emission, and is empty if the source completes without one.
        return mRemoteDataSource.getPlaylist(playlistId, page).map(BaseModel::getData).firstElement();
    }

    // ---- playlists ----

    public LiveData<PlaylistEntity> getPlaylist(String title, String type) {
        return playlistDao().getPlaylist(title, uid(type), type);
    }

    public PlaylistEntity getPlaylistSync(long id) {
        return playlistDao().getPlaylistSync(id);
    }

    public LiveData<List<PlaylistEntity>> getLocalPlaylists() {
        // The DAO returns every "tryout" playlist, which includes history (4) and downloads (6).
        // The map keeps type "5" only.
        return Transformations.map(playlistDao().loadAllPlaylists(uid("5")), playlists -> {
            List<PlaylistEntity> result = new ArrayList<>();
            for (PlaylistEntity playlist : playlists) {
                if ("5".equals(playlist.getPlaylist_type())) result.add(playlist);
            }
            return result;
        });
    }

    public LiveData<List<PlaylistEntity>> getOnlinePlaylists() {
        return playlistDao().getOnlinePlaylists(uid());
    }

    public LiveData<List<PlaylistEntity>> getOnlinePlaylistsExceptFav() {
        return playlistDao().getOnlinePlaylistsExceptFav(uid());
    }

    public LiveData<List<PlaylistEntity>> getCollectPlaylists() {
        return playlistDao().getCollectPlaylists(uid());
    }

    public LiveData<PlaylistEntity> getMyFavoritePlaylist() {
        // Type "0", so it belongs to the signed-in user, unlike history and downloads.
        return getPlaylist(FAVORITE_PLAYLIST, "0");
    }

    public LiveData<PlaylistEntity> getHistoryPlaylist() {
        return getPlaylist("my_history_playlist", "4");
    }

    public LiveData<PlaylistEntity> getDownloadedPlaylist() {
        return getPlaylist(DOWNLOAD_PLAYLIST, "6");
    }

    public Maybe<Long> createPlaylist(String title, String type) {
        // Empty strings, a count of 0 and a null backend id; the backend fills the id in for new
        // type "0" lists.
        return createPlaylist(title, "", "", "", 0, null, type);
    }

    /**
     * Fails with SQLiteConstraintException (UNIQUE) when the user already has a playlist of this
     * title and type. A new online list also gets its backend id.
     */
    public Maybe<Long> createPlaylist(String title, String thumbnailURL, String uploader,
                                      String describe, long count, String playlistId,
                                      String playlistType) {
        // The local insert runs first. A UNIQUE failure makes the Maybe error before the backend
        // is called.
        return Maybe.fromCallable(() -> {
            PlaylistEntity entity = new PlaylistEntity(new Date(), title, thumbnailURL, uploader,
                    describe, count, playlistId, playlistType);
            entity.setUser_id(uid(playlistType));
            entity.setId(playlistDao().insert(entity));
            return entity;
        }).flatMap(entity -> {
            // Example: ("Road", "5") returns the local id straight away. ("Road", "0") also asks
            // the backend, while the favourite list, though type "0", is never sent.
            if (!"0".equals(playlistType) || FAVORITE_PLAYLIST.equals(title)) {
                return Maybe.just(entity.getId());
            }
            // A backend error or an empty reply still yields the local id, but `playlist_id` stays
            // null.
            return mRemoteDataSource.createPlaylist(entity)
                    .map(remote -> {
                        entity.setPlaylist_id(remote.getPlaylist_id());
                        playlistDao().update(entity);
                        return entity.getId();
                    })
                    .onErrorComplete()
                    .defaultIfEmpty(entity.getId());
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Recounts the playlist's tracks and takes the first one's cover.
     */
    public Maybe<Integer> updatePlaylist(long playlistId) {
        // Returning null for an unknown id makes the Maybe complete empty.
        return Maybe.fromCallable(() -> {
            PlaylistEntity playlist = playlistDao().getPlaylistSync(playlistId);
            if (playlist == null) return null;
            // `blockingFirst` takes the current snapshot of the track list.
            List<MusicEntity> items = itemDao().getAllById(playlistId).blockingFirst();
            playlist.setStream_count(items.size());
            // Example: with 3 tracks the count becomes 3 and the cover becomes the first row's.
            // With no tracks the cover is cleared to "".
            playlist.setThumbnailURL(items.isEmpty() ? "" : items.get(0).getThumbnailURL());
            playlistDao().update(playlist);
            return items.size();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Completable updatePlaylist(PlaylistEntity playlist) {
        Completable local = mLocalDataSource.updatePlaylist(playlist);
        // The backend call starts only after the local update completes, and its error is passed
        // through.
        return isOnline(playlist) ? local.andThen(mRemoteDataSource.updatePlaylist(playlist)) : local;
    }

    /**
     * Renames and/or moves a playlist at once; a null name or description and a negative index
     * leave that field as it is.
     */
    public void updatePlaylist(long playlistId, String name, String description, int index) {
        // Runs fire-and-forget. Errors are only printed and no result reaches the caller.
        Completable.fromAction(() -> {
            PlaylistEntity playlist = playlistDao().getPlaylistSync(playlistId);
            if (playlist == null) return;
            if (name != null) playlist.setTitle(name);
            if (description != null) playlist.setDescribe(description);
            if (index >= 0) playlist.setIndex(index);
            playlistDao().update(playlist);
            // Only a rename is sent to the backend; description and index stay local. A backend
            // failure is swallowed.
            if (name != null && isOnline(playlist)) {
                mRemoteDataSource.updatePlaylist(playlist).onErrorComplete().blockingAwait();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, Throwable::printStackTrace);
    }

    /**
     * Each playlist's index becomes its position in the given list. Returns the DAO's update
     * count.
     */
    public Maybe<Integer> updatePlaylistIndexs(List<PlaylistEntity> playlists) {
        return Maybe.fromCallable(() -> {
            for (int i = 0; i < playlists.size(); i++) {
                playlists.get(i).setIndex(i);
            }
            return playlistDao().update(playlists);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Tracks are deleted before the playlist row. For online lists the local count is returned
     * whether the backend delete succeeds, fails or returns nothing.
     */
    public Maybe<Integer> deletePlaylist(PlaylistEntity playlist) {
        return Maybe.fromCallable(() -> {
            itemDao().deleteBatch(playlist.getId());
            return playlistDao().delete(playlist);
        }).flatMap(count -> isOnline(playlist)
                ? mRemoteDataSource.deletePlaylist(playlist).onErrorComplete().map(status -> count).defaultIfEmpty(count)
                : Maybe.just(count))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Adds or removes the current user's copy by title and type. `isAdd` with an existing copy, or
     * removal with none, changes nothing locally. The backend call runs either way and its errors
     * are dropped.
     */
    public Completable addToFavoritePlaylists(PlaylistEntity playlist, boolean isAdd) {
        return Completable.fromAction(() -> {
            long id = playlistDao().getIdOfPlaylist(playlist.getTitle(), uid(), playlist.getPlaylist_type());
            if (isAdd && id <= 0) {
                PlaylistEntity entity = new PlaylistEntity(playlist);
                entity.setUser_id(uid());
                playlistDao().insert(entity);
            } else if (!isAdd && id > 0) {
                playlistDao().delete(playlistDao().getPlaylistSync(id));
            }
        }).andThen(mRemoteDataSource.addToFavoritePlaylists(playlist.getPlaylist_id(), isAdd).onErrorComplete())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Imports the playlists and, through the YouTube client, their videos.
     */
    public Observable<PlaylistEntity> importPlaylists(List<PlaylistEntity> playlists, YouTube youtube) {
        // For each playlist it upserts the row, then pages through its videos 50 at a time until
        // no next-page token comes back. `execute()` blocks on the network, and any failure ends
        // the stream.
        return Observable.fromIterable(playlists).map(playlist -> {
            playlist.setUser_id(uid());
            long id = playlistDao().upsert(playlist);
            List<MusicEntity> items = new ArrayList<>();
            String pageToken = null;
            do {
                PlaylistItemListResponse response = youtube.playlistItems()
                        .list(Arrays.asList("snippet", "contentDetails"))
                        .setPlaylistId(playlist.getPlaylist_id())
                        .setMaxResults(50L)
                        .setPageToken(pageToken)
                        .execute();
                for (PlaylistItem item : response.getItems()) {
                    // The index is `items.size()` before the add, so tracks are numbered 0, 1, 2
                    // across all pages.
                    MusicEntity entity = new MusicEntity(new Date(), item.getSnippet().getTitle(),
                            item.getSnippet().getChannelTitle(),
                            item.getContentDetails().getVideoId(),
                            item.getSnippet().getThumbnails() == null || item.getSnippet().getThumbnails().getMedium() == null
                                    ? null : item.getSnippet().getThumbnails().getMedium().getUrl(),
                            0, null, 0, items.size(), id);
                    entity.setType(1);
                    items.add(entity);
                }
                pageToken = response.getNextPageToken();
            } while (pageToken != null);
            for (MusicEntity item : items) {
                itemDao().upsert(item);
            }
            playlist.setId(id);
            playlist.setStream_count(items.size());
            // An empty import keeps whatever cover the row already had.
            if (!items.isEmpty()) playlist.setThumbnailURL(items.get(0).getThumbnailURL());
            playlistDao().update(playlist);
            return playlist;
        }).subscribeOn(Schedulers.io());
    }

    // ---- tracks ----

    public LiveData<List<MusicEntity>> getPlaylistItems(long playlistId) {
        return itemDao().getPlaylistItems(playlistId);
    }

    public Maybe<List<Long>> appendToPlaylist(PlaylistEntity playlist, List<MusicEntity> tracks) {
        return appendToPlaylist(playlist, tracks, false);
    }

    /**
     * Adds the tracks not yet in the playlist at its end (or top) and renumbers the list. Returns
     * the new rows' ids.
     */
    public Maybe<List<Long>> appendToPlaylist(PlaylistEntity playlist, List<MusicEntity> tracks,
                                              boolean isToTop) {
        // Duplicates are checked by `videoId` against both the stored tracks and earlier tracks in
        // this call. Tracks with a null `videoId` never match, so they are always added.
        return Maybe.fromCallable(() -> {
            List<MusicEntity> old = itemDao().getAllById(playlist.getId()).blockingFirst();
            List<MusicEntity> added = new ArrayList<>();
            for (MusicEntity track : tracks) {
                boolean exists = false;
                for (MusicEntity item : old) {
                    if (item.getVideoId() != null && item.getVideoId().equals(track.getVideoId())) exists = true;
                }
                for (MusicEntity item : added) {
                    if (item.getVideoId() != null && item.getVideoId().equals(track.getVideoId())) exists = true;
                }
                if (!exists) added.add(new MusicEntity(track, playlist.getId(), 0));
            }
            // Example: stored [a,b] and tracks [b,c,c] give added [c] and final order [a,b,c] with
            // indexes 0,1,2. With `isToTop` the order is [c,a,b].
            List<MusicEntity> all = new ArrayList<>(isToTop ? added : old);
            all.addAll(isToTop ? old : added);
            for (int i = 0; i < all.size(); i++) {
                all.get(i).setIndex(i);
            }
            // Existing rows are saved first because their indexes shift when tracks go on top.
            itemDao().update(old);
            List<Long> ids = itemDao().insertAll(added);
            if (isOnline(playlist)) {
                for (MusicEntity item : added) {
                    // Each backend add is fire-and-forget with errors dropped. The ids are
                    // returned before those calls finish.
                    mRemoteDataSource.addOrDelPlaylistItem(playlist.getPlaylist_id(), item.getVideoId(), true)
                            .onErrorComplete().subscribe();
                }
            }
            return ids;
        }).subscribeOn(Schedulers.io());
    }

    public Maybe<Integer> updatePlaylistItems(long playlistId, List<MusicEntity> items) {
        return Maybe.fromCallable(() -> {
            // Indexes follow list order, 0 upward.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setIndex(i);
            }
            return itemDao().update(items);
        }).subscribeOn(Schedulers.io());
    }

    public Completable deletePlaylistItem(MusicEntity item, String postPlaylistId) {
        Completable local = Completable.fromAction(() -> itemDao().delete(item)).subscribeOn(Schedulers.io());
        // With no backend id the delete is local only. Otherwise a backend failure fails the
        // returned Completable after the local delete has already happened.
        if (postPlaylistId == null) return local;
        return local.andThen(mRemoteDataSource.addOrDelPlaylistItem(postPlaylistId, item.getVideoId(), false));
    }

    public Completable deletePlaylistItems(PlaylistEntity playlist, List<MusicEntity> items) {
        // A null playlist is allowed and limits the delete to the local rows.
        return Completable.fromAction(() -> {
            itemDao().delete(items);
            if (playlist != null && isOnline(playlist)) {
                for (MusicEntity item : items) {
                    mRemoteDataSource.addOrDelPlaylistItem(playlist.getPlaylist_id(), item.getVideoId(), false)
                            .onErrorComplete().subscribe();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    // ---- favourites ----

    private PlaylistEntity favoritePlaylist(boolean create) {
        // Looks up the current user's favourite list and creates it only when `create` is true.
        // Returns null when there is none.
        long id = playlistDao().getIdOfPlaylist(FAVORITE_PLAYLIST, uid(), "0");
        if (id <= 0 && create) {
            id = createPlaylist(FAVORITE_PLAYLIST, "0").blockingGet();
        }
        return id > 0 ? playlistDao().getPlaylistSync(id) : null;
    }

    public Single<Boolean> checkIsFavorite(String videoId) {
        return Single.fromCallable(() -> {
            PlaylistEntity favorite = favoritePlaylist(false);
            // False when the user has no favourite list yet, without creating one.
            return favorite != null && itemDao().getItemById(videoId, favorite.getId()) != null;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Adds the track to the favourites, or removes it when it is there; returns the new state.
     */
    public Single<Boolean> appendToFavorites(MusicEntity track) {
        return Single.fromCallable(() -> {
            PlaylistEntity favorite = favoritePlaylist(true);
            // `favorite` cannot be null here, because `favoritePlaylist(true)` creates it when
            // missing.
            MusicEntity item = itemDao().getItemById(track.getVideoId(), favorite.getId());
            boolean isFavorite = item == null;
            if (isFavorite) {
                appendToPlaylist(favorite, Collections.singletonList(track)).blockingGet();
            } else {
                deletePlaylistItems(favorite, Collections.singletonList(item)).blockingAwait();
            }
            // Recounts and resets the cover after either change.
            updatePlaylist(favorite.getId()).blockingGet();
            return isFavorite;
        }).subscribeOn(Schedulers.io());
    }

    // ---- downloads ----

    public Maybe<List<DownloadStreamEntity>> getDownloadStreamByPath(String path) {
        // One snapshot; the Flowable's later updates are not followed.
        return mPersistenceDatabase.downloadStreamDao().getStreamByPath(path).firstElement()
                .subscribeOn(Schedulers.io());
    }

    public Flowable<Integer> getDownloadingCount() {
        // Emits a single value, and any error becomes 0.
        return Flowable.fromCallable(() -> DownloadHelper.getInstance().getDownloadingNumber())
                .onErrorReturnItem(0)
                .subscribeOn(Schedulers.io());
    }

    public Single<Long> upsertDownloadStream(DownloadInfoModel model, long fileSize, int state) {
        // Returns the result of the DAO's `upsert` for the row built from the model.
        return Single.fromCallable(() -> mPersistenceDatabase.downloadStreamDao()
                .upsert(new DownloadStreamEntity(model, fileSize, state)))
                .subscribeOn(Schedulers.io());
    }

    public Completable removeDownloadStream(String videoId) {
        return Completable.fromAction(() -> mPersistenceDatabase.downloadStreamDao().deleteStream(videoId))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Stores the final size and state, and puts the track into the downloads playlist.
     */
    public Single<Long> downloadTaskComplete(String videoId, long fileSize, int state) {
        return Single.fromCallable(() -> {
            // Only the first row is used; the unique `service_id` allows at most one for a
            // non-null id. With no row, 0 is returned and nothing else changes.
            List<DownloadStreamEntity> streams = mPersistenceDatabase.downloadStreamDao()
                    .getStreamByVideoId(videoId).blockingFirst();
            if (streams.isEmpty()) return 0L;
            DownloadStreamEntity stream = streams.get(0);
            stream.setFileSize(fileSize);
            stream.setState(state);
            mPersistenceDatabase.downloadStreamDao().update(stream);

            // The downloads playlist is created on the first completed download.
            long playlistId = playlistDao().getIdOfPlaylist(DOWNLOAD_PLAYLIST, uid("6"), "6");
            if (playlistId <= 0) {
                playlistId = createPlaylist(DOWNLOAD_PLAYLIST, "6").blockingGet();
            }
            // Saved with index 0 and the local file path, so the track points at the downloaded
            // file.
            MusicEntity item = new MusicEntity(new Date(), stream.getTitle(), stream.getChannelTitle(),
                    videoId, stream.getThumbnailUrl(), 0, stream.getFilePath(), fileSize, 0, playlistId);
            item.setDownloadState(state);
            long id = itemDao().upsert(item);
            updatePlaylist(playlistId).blockingGet();
            return id;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The v1 download rows (with titles), read once.
     */
    public Flowable<List<DownloadInfoModel>> getDownloadInfoModels() {
        // `take(1)` ends the Flowable after the first list instead of following later changes.
        return mLocalDataSource.getDatabase().downloadedStreamDao().getDownloadedInfos().take(1)
                .subscribeOn(Schedulers.io());
    }

    public Flowable<List<Long>> migrationPreVerDownloadlist(Long playlistId, List<MusicEntity> tracks,
                                                           List<DownloadStreamEntity> streams) {
        // Download rows are written first, then the tracks are appended (skipping duplicates), and
        // the playlist is recounted last.
        return Flowable.fromCallable(() -> {
            mPersistenceDatabase.downloadStreamDao().upsertAll(streams);
            PlaylistEntity playlist = playlistDao().getPlaylistSync(playlistId);
            List<Long> ids = appendToPlaylist(playlist, tracks).blockingGet();
            updatePlaylist(playlistId).blockingGet();
            return ids;
        }).subscribeOn(Schedulers.io());
    }
}
