/*
 * Builds the state for the "my music" screen. Three playlist groups (local, online, collected) are
 * kept as group/child trees in mDatas. These trees are republished through one MediatorLiveData
 * whenever a repository source emits. The ViewModel also tracks counts and entities for the
 * favorite, history and downloaded playlists. The constructor wires the sources in a fixed order:
 * groups first, then the local, history and downloaded sources, then a downloading-count query,
 * then refresh() for the online, collected and favorite sources. When a built-in playlist source
 * emits null, that playlist is created in the repository. Creating the downloaded playlist also
 * moves older download records into it.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamEntity;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.entity.GroupEntity;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.service.firebase.AnalyticsHelper;
import com.project.gugu.music.ui.base.SecondaryListAdapter;
import com.project.gugu.music.utils.PrefsUtils;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscription;

public class MyMusicViewModel extends BaseViewModel {
    public static final boolean DEBUG = MyApplication.DEBUG;

    /**
     * Group headers, in the same order as mDatas. The source callbacks pick their slot from this
     * list's size, which is 3 after initGroup.
     */
    private List<GroupEntity> groups = new ArrayList<>();

    private Subscription databaseSubscription;
    private long historyPlaylistId;
    private long downloadedPlaylistId;

    /**
     * Single source for the adapter. Each callback mutates mDatas in place and posts that same
     * list instance again.
     */
    private MediatorLiveData<List<SecondaryListAdapter.DataTree<GroupEntity, PlaylistEntity>>> mObservableDatas = new MediatorLiveData();
    /**
     * One DataTree per group, in the order 0 local, 1 online, 2 collected.
     */
    private List<SecondaryListAdapter.DataTree<GroupEntity, PlaylistEntity>> mDatas = new ArrayList<>();
    public final MediatorLiveData<Long> mFavSongsNum = new MediatorLiveData<>();
    public final MediatorLiveData<Long> mHistorySongsNum = new MediatorLiveData<>();
    public final MediatorLiveData<Integer> mDownloadedNum = new MediatorLiveData<>();
    public PlaylistEntity mFavoritePlaylist;
    public final MediatorLiveData<Integer> mDwonloadingNum = new MediatorLiveData<>();
    public final MediatorLiveData<PlaylistEntity> mHistoryPlaylist = new MediatorLiveData<>();
    public final MediatorLiveData<PlaylistEntity> mDownloadedPlaylist = new MediatorLiveData<>();

    /**
     * Reassigned in refresh() to repository LiveData. The initial empty instances are never added
     * as sources, so the first removeSource calls remove nothing.
     */
    public LiveData<List<PlaylistEntity>> mCollectPlaylists = new MutableLiveData<List<PlaylistEntity>>();
    public LiveData<List<PlaylistEntity>> mOnlinePlaylists = new MutableLiveData<>();
    public LiveData<PlaylistEntity> mFavoritePlaylistSource = new MutableLiveData<PlaylistEntity>();
    /**
     * Set to true when an import starts, and to false when it errors or completes.
     */
    private final MutableLiveData<Event<Boolean>> mDataLoading = new MutableLiveData<>();

    /**
     * Stays 0 until the favorite source emits a non-null playlist.
     */
    private long favPlaylistId =0;
    public MyMusicViewModel(Application application, MyMusicRepository mainRepository) {
        super(application, mainRepository);
        // Must run before the addSource calls, because every callback indexes into groups and
        // mDatas.
        initGroup();
        mObservableDatas.addSource(mDataRepository.getLocalPlaylists(), playlists -> {
            GroupEntity entity = groups.get(0);
            // Slot 0 is filled only when group 0 has type "5", which initGroup's fixed order
            // provides.
            if(entity.getGroupType().equals("5")){//本地歌单永远放在第一个
                // A null list is counted as zero items.
                entity.setItemCount(playlists ==null?0:playlists.size());
                SecondaryListAdapter.DataTree<GroupEntity, PlaylistEntity> dataTree = mDatas.get(0);
                dataTree.setGroupItem(entity);
                dataTree.setSubItems(playlists);
                mObservableDatas.postValue(mDatas);
            }
        });
        mHistorySongsNum.addSource(mDataRepository.getHistoryPlaylist(), playlist -> {
            // A null emission means the history playlist row does not exist yet, so it is created
            // with type "4". The creation result and any error are ignored.
            if(playlist!=null){
                historyPlaylistId = playlist.getId();
                mHistorySongsNum.postValue(playlist.getStream_count());
                mHistoryPlaylist.postValue(playlist);
            }else {
                createHistoryPlaylist()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(this))
                        .subscribe(aLong -> {

                        }, throwable -> {

                        });
            }
        });

        mDownloadedNum.addSource(mDataRepository.getDownloadedPlaylist(), playlist -> {
            if(playlist!=null){
                downloadedPlaylistId = playlist.getId();
                mDownloadedNum.postValue((int)playlist.getStream_count());
                mDownloadedPlaylist.postValue(playlist);
                // Persists the downloaded count in preferences under "downloadedCount".
                PrefsUtils.putLong("downloadedCount", playlist.getStream_count());
            }else {
                // When creation succeeds, the new playlist id is passed to MIGRATION_1_2, which
                // fills the new list from older download records.
                createDownloadedPlaylist()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(this))
                        .subscribe(this::MIGRATION_1_2, throwable -> {
                        });
            }
        });
        // Loads the downloading count once at construction.
        updateDownloadCount();
        refresh();
    }

    /**
     * Rebinds the online, collected and favorite sources. Each old LiveData is removed from its
     * mediator before the field is reassigned. Without that, the previous source would keep
     * driving the callbacks alongside the new one, so repeated calls would add duplicate
     * listeners.
     */
    public void refresh(){
        mObservableDatas.removeSource(mOnlinePlaylists);
        mOnlinePlaylists = mDataRepository.getOnlinePlaylistsExceptFav();
        mObservableDatas.addSource(mOnlinePlaylists, playlists -> {
            // With the three groups from initGroup, online is at index 1. Index 0 applies only to
            // a two-group list.
            int index = groups.size()==3?1:0;
            SecondaryListAdapter.DataTree<GroupEntity, PlaylistEntity> dataTree = mDatas.get(index);
            dataTree.getGroupItem().setItemCount(playlists.size());
            dataTree.setSubItems(playlists);
            mObservableDatas.postValue(mDatas);
        });
        mObservableDatas.removeSource(mCollectPlaylists);
        mCollectPlaylists = mDataRepository.getCollectPlaylists();
        mObservableDatas.addSource(mCollectPlaylists, playlists -> {
            // Collected sits at index 2 with three groups, otherwise at index 1.
            int index = groups.size()==3?2:1;
            SecondaryListAdapter.DataTree<GroupEntity, PlaylistEntity> dataTree = mDatas.get(index);
            dataTree.getGroupItem().setItemCount(playlists ==null?0:playlists.size());
            dataTree.setSubItems(playlists);
            mObservableDatas.postValue(mDatas);
        });

        mFavSongsNum.removeSource(mFavoritePlaylistSource);
        mFavoritePlaylistSource = mDataRepository.getMyFavoritePlaylist();
        // Records the favorite playlist's id and entity. A null emission creates the playlist with
        // type "0" and ignores the result.
        mFavSongsNum.addSource(mFavoritePlaylistSource, playlist -> {
            if(playlist!=null){
                favPlaylistId = playlist.getId();
                mFavSongsNum.postValue(playlist.getStream_count());
                mFavoritePlaylist = playlist;
            }else {
                createMyFavoritePlaylist().observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(this)).subscribe(
                        result -> {

                                },
                        throwable -> {

                                });
            }
        });
    }

    /**
     * Creates groups of type "5", "0" and "2", with titles from resources and showMore false. Each
     * group is paired with an empty DataTree. setValue emits immediately, so observers see three
     * empty groups before any data arrives; it must run on the main thread.
     */
    private void initGroup(){
        final String[] groupType = {"5", "0", "2"};
        final String[] titles = {mContext.getResources().getString(R.string.collect_local), mContext.getResources().getString(R.string.collect_online), mContext.getResources().getString(R.string.collect_playlist)};
        final boolean[] showMores = {false, false, false};
        for(int i=0; i<groupType.length; i++){
            GroupEntity entity = new GroupEntity();
            entity.setGroupType(groupType[i]);
            entity.setTitle(titles[i]);
            entity.setShowMore(showMores[i]);
            groups.add(entity);
            SecondaryListAdapter.DataTree<GroupEntity, PlaylistEntity> dataTree = new SecondaryListAdapter.DataTree<>(entity, new ArrayList<PlaylistEntity>());
            mDatas.add(dataTree);
        }
        mObservableDatas.setValue(mDatas);

    }

    /**
     * Re-reads group titles from the given Context, matching on group type without regard to case.
     * It only changes the entities and does not post mObservableDatas, so observers pick up the
     * new titles on the next emission.
     */
    public void updateGroupTitle(Context context){
        for(GroupEntity entity : groups){
            if(entity.getGroupType().equalsIgnoreCase("5")){
                entity.setTitle(context.getString(R.string.collect_local));
            }else if(entity.getGroupType().equalsIgnoreCase("0")){
                entity.setTitle(context.getString(R.string.collect_online));
            }else if(entity.getGroupType().equalsIgnoreCase("2")){
                entity.setTitle(context.getString(R.string.collect_playlist));
            }
        }
    }

    /**
     * Migrates completed Aria downloads into the repository. First it builds a map from video id
     * to file size over the complete tasks. Then, for each stored DownloadInfoModel, it creates a
     * DownloadStreamEntity and, for downloaded models, a MusicEntity in the given playlist.
     * Example: a downloaded model whose id maps to 4096 gives a stream entity of size 4096 and
     * type 1, plus a MusicEntity. A model missing from the map gets size 0.
     */
    public void MIGRATION_1_2(Long downloadListId){
        List<DownloadEntity> allCompleteTask = Aria.download(getApplication()).getAllCompleteTask();
        Map<String, Long> map = new HashMap<>();

        if(allCompleteTask!=null)
            for(DownloadEntity completeTask : allCompleteTask){
                // Each Aria record is removed while iterating. Its id and size are read from the
                // entity that was already loaded.
                Aria.download(getApplication()).load(completeTask.getId()).removeRecord();
                String videoId = completeTask.getStr();
                // Tasks with a null video id or a size of zero or less are skipped, so their
                // models later fall back to size 0.
                if(videoId!=null && completeTask.getFileSize()>0)
                    map.put(videoId, completeTask.getFileSize());
            }
        // An empty model list is filtered out, so migrationPreVerDownloadlist is not called for
        // it.
        getDataRepo().getDownloadInfoModels()
                .filter(models -> !models.isEmpty())
                .flatMap(models -> {
                    List<DownloadStreamEntity> downloadStreams = new ArrayList<>();
                    List<MusicEntity> entities = new ArrayList<>();
                    if(models!=null){
                        for (DownloadInfoModel model : models){
                            Long fileSize = map.get(model.getVideoId());
                            long size = fileSize==null?0:fileSize;
                            // 1: already downloaded, 5: still to be downloaded
                            int type = model.isDownloaded()?1:5;
                            downloadStreams.add(new DownloadStreamEntity(model, size, type));
                            if(model.isDownloaded()){
                                entities.add(new MusicEntity(model, size, downloadListId));
                            }
                        }
                    }
                    // Passes both lists to the repository at once, along with the target playlist
                    // id.
                    return mDataRepository.migrationPreVerDownloadlist(downloadListId, entities, downloadStreams);
                }).onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(
                            list -> {

                        }, Throwable::printStackTrace);

    }

    /**
     * Reads straight from the repository, independently of the sources bound to mObservableDatas.
     */
    public LiveData<List<PlaylistEntity>> getLocalPlaylists() {
        return mDataRepository.getLocalPlaylists();
    }

    public LiveData<List<PlaylistEntity>> getOnlinePlaylists() { return mDataRepository.getOnlinePlaylists(); }

    /**
     * Returns the source set by the latest refresh(). Observers holding an earlier instance do not
     * receive the later one.
     */
    public LiveData<List<PlaylistEntity>> getCollectPlaylists() { return mCollectPlaylists; }

    /**
     * Built-in playlists are identified by type code: "0" for favorite, "4" for history, "6" for
     * downloaded.
     */
    public Maybe<Long> createMyFavoritePlaylist() {
        return mDataRepository.createPlaylist(MyMusicRepository.FAVORITE_PLAYLIST, "0");
    }

    public Maybe<Long> createHistoryPlaylist(){
        return mDataRepository.createPlaylist("my_history_playlist", "4");
    }

    public Maybe<Long> createDownloadedPlaylist(){
        return  mDataRepository.createPlaylist(MyMusicRepository.DOWNLOAD_PLAYLIST,  "6");
    }

    /**
     * Maps each YouTube Playlist to a PlaylistEntity with the current date, the medium thumbnail
     * URL, an empty fourth field, the item count, the YouTube id and type "0". It then logs an
     * analytics event, raises the loading flag and starts the repository import. Each emitted
     * playlist bumps the current user's version. An error clears the loading flag without a toast.
     * Completion clears the flag and shows the success toast.
     */
    public void importPlaylist(List<Playlist> playlists, YouTube youtube) {
        List<PlaylistEntity> entities = new ArrayList<>();
        for (Playlist playlist : playlists) {
            PlaylistEntity entity = new PlaylistEntity(
                    new Date(),
                    playlist.getSnippet().getTitle(),
                    playlist.getSnippet().getThumbnails().getMedium().getUrl(),
                    "",
                    playlist.getSnippet().getDescription(),
                    playlist.getContentDetails().getItemCount(),
                    playlist.getId(), "0"
                    );
            entities.add(entity);
        }
        AnalyticsHelper.eventImportYoutubePlaylist(FirebaseAnalytics.getInstance(mContext));
        setIsLoading(true);
        mDataRepository.importPlaylists(entities, youtube)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(playlist -> {
                    if(DEBUG){
                        Log.d(TAG,"导入YouTube歌单：");
                    }
                    UserInfoModel user = MyApplication.getInstance().getCurrentUser();
                    if(user!=null){
                        user.increaseVer();
                    }
                }, throwable -> {
                    setIsLoading(false);
                    if(DEBUG){
                        Log.d(TAG,"导入YouTube歌单失败！"+throwable.getMessage());
                    }
                }, () -> {
                    if(DEBUG){
                        Log.d(TAG,"导入YouTube歌单成功！");
                    }
                    setIsLoading(false);
                    showToastMessage(R.string.msg_import_success);
                });
    }

    public void deletePlaylist(PlaylistEntity playlist) {
        // A null playlist throws NullPointerException before the repository is touched.
        Preconditions.checkNotNull(playlist);
        mDataRepository.deletePlaylist(playlist)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(number -> {
                            showToastMessage(R.string.del_success);
                        },
                        throwable -> {
                            showToastMessage(R.string.del_fail);
                        });
    }

    /**
     * Refreshes the stored playlist identified by the id. The outcome is only logged.
     */
    public void updatePlaylist(long playlistId) {
        mDataRepository.updatePlaylist(playlistId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(updatedNum -> Log.d(TAG,"updatePlaylist:"+playlistId),
                        throwable -> Log.e(TAG,"updatePlaylist:"+throwable.getMessage()));
    }

    /**
     * The overloads pass null for a name or description they were not given, and -1 for the index.
     */
    public void updatePlaylistName(long playlistId, String name){
        updatePlaylist(playlistId, name, null, -1);
    }

    public void updatePlaylist(long playlistId, int index){
        updatePlaylist(playlistId, null, null, index);
    }

    public void updatePlaylist(long playlistId, String name, String description){
        updatePlaylist(playlistId, name, description, -1);
    }

    /**
     * Delegates to the repository and does nothing further with the result.
     */
    private void updatePlaylist(long playlistId, String name, String description, int index){
        mDataRepository.updatePlaylist(playlistId, name, description, index);
    }

    /**
     * On any download state change, re-queries the downloading count and updates the downloaded
     * playlist by its id. That id is 0 until the downloaded source has emitted.
     */
    public void onDownloadStateChange(DownloadTaskEvent.TaskState state){
        state.ordinal();
        updateDownloadCount();
        updatePlaylist(downloadedPlaylistId);
    }

    /**
     * Each call adds another subscription. Every one of them is disposed through AutoDispose along
     * with the ViewModel.
     */
    public void updateDownloadCount(){
        getDataRepo().getDownloadingCount()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this)).subscribe(
                mDwonloadingNum::postValue, Throwable::printStackTrace);
    }

    public void stop(){

    }

    /**
     * Returns the repository Maybe as is, so the caller subscribes and handles the result.
     */
    public Maybe<List<Long>> appendToPlaylist(PlaylistEntity entity, List<MusicEntity> tracks){
        return mDataRepository.appendToPlaylist(entity, tracks);
    }

    public LiveData<Event<Boolean>> isLoading() {
        return mDataLoading;
    }

    /**
     * Uses setValue, so it must be called on the main thread. The import callbacks observe on the
     * main thread.
     */
    private void setIsLoading(Boolean isLoading) {
        mDataLoading.setValue((new Event<>(isLoading)));
    }

    public long getFavPlaylistId() {
        return favPlaylistId;
    }

    /**
     * Null until the favorite source emits a non-null playlist.
     */
    public PlaylistEntity getFavPlaylist(){
        return mFavoritePlaylist;
    }

    /**
     * Returns the last value posted. Because postValue is asynchronous, this may lag behind the
     * source or be null.
     */
    public PlaylistEntity getHistoryPlaylist(){
        return mHistoryPlaylist.getValue();
    }

    public PlaylistEntity getDownloadedPlaylist(){
        return mDownloadedPlaylist.getValue();
    }

    public long getHistoryPlaylistId() {
        return historyPlaylistId;
    }

    public LiveData<List<SecondaryListAdapter.DataTree<GroupEntity, PlaylistEntity>>> getObservableDatas() {
        return mObservableDatas;
    }

    public long getDownloadedPlaylistId() {
        return downloadedPlaylistId;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Cancels databaseSubscription only when it is set, then clears the reference.
        if (databaseSubscription != null) {
            databaseSubscription.cancel();
            databaseSubscription = null;
        }
    }
}
