/*
 * Manages the signed-in user and keeps their playlists in step between the local database and the
 * server, using a playlist version number to choose the direction. login stores the user and calls
 * getUserPlaylists. When the stored version is behind the user's, it downloads into the database
 * through syncRemoteToDB. When it is ahead, it builds the local playlists and uploads them through
 * syncMyPlaylistToRemote. Each successful sync ends by recording the matching version, and sync
 * failures go to syncPlaylistError. progressEvent, currentUser and checkVer are exposed as
 * LiveData for the screen.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.VersionEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.utils.PrefsUtils;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MineViewModel extends BaseViewModel {
    /**
     * Codes carried in progressEvent. login sets LOGIN before the request when needProgress is
     * true, and sets HIDE when the request ends either way.
     */
    public static final int PROGRESS_EVENT_HIDE = 0;
    public static final int PROGRESS_EVENT_LOGIN = 1;
    public static final int PROGRESS_EVENT_CHECKVER = 2;

    private final MutableLiveData<Event<Integer>> progressEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> checkVer = new MutableLiveData<>();
    private final MutableLiveData<UserInfoModel> currentUser = new MutableLiveData<>();
    private boolean isLanding = false;

    public MineViewModel(Application application, MyMusicRepository dataRepository) {
        super(application, dataRepository);
        // Seeded synchronously from the app-wide config and the current user, so observers receive
        // values on their first subscription.
        checkVer.setValue(AppConfig.getInstance().isCheckAppVer());
        currentUser.setValue(MyApplication.getInstance().getCurrentUser());
    }

    public void login(String account, String password, String authType) {
        login(account, password, authType, true);
    }

    public void login(String account, String password, String authType, boolean needProgress) {
        if (needProgress) progressEvent.setValue(new Event<>(PROGRESS_EVENT_LOGIN));

        mDataRepository.login(account, password, authType)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(userInfoModel -> {
                    // currentUser is set even when the result is null. Only a non-null user is
                    // saved as JSON under key_user_info, made the app-wide user and sent on to
                    // playlist sync.
                    currentUser.setValue(userInfoModel);
                    progressEvent.setValue(new Event<>(PROGRESS_EVENT_HIDE));
                    if (userInfoModel != null) {
                        PrefsUtils.putString("key_user_info", userInfoModel.toJson());
                        MyApplication.getInstance().setCurUserInfo(userInfoModel);
                        getUserPlaylists(userInfoModel);
                    }
                }, throwable -> {
                    showToastMessage(R.string.login_again);
                    progressEvent.setValue(new Event<>(PROGRESS_EVENT_HIDE));
                });
    }

    public void getUserPlaylists(UserInfoModel user) {
        // -1 is the default when no version was ever stored under this user's key, so any
        // non-negative server version triggers a download. Example: stored 3 and server 5 fetches
        // from the server; stored 7 and server 5 uploads with version 7; equal versions do
        // neither.
        long curPlaylistVersion = PrefsUtils.getLong(user.getPlaylistVerKey(), -1L);
        long lastPlaylistVer = user.getPlaylistVer();
        if (curPlaylistVersion < lastPlaylistVer) {
            mDataRepository.getUserPlaylists(user.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(myPlaylistsModel -> {
                        if (myPlaylistsModel != null) syncRemoteToDB(myPlaylistsModel);
                    }, this::syncPlaylistError);
            // Returning here leaves the refresh event to syncRemoteToDB, which posts it only after
            // the database write succeeds.
            return;
        } else if (curPlaylistVersion > lastPlaylistVer) {
            // The upload runs asynchronously, so the event below is posted before it completes.
            syncMyPlaylistToRemote(user, curPlaylistVersion);
        }

        // 无需从远端同步歌单时，直接发布事件刷新界面
        EventBus.getDefault().post(new EventBusEvent(13));
    }

    public void syncRemoteToDB(MyPlaylistsModel myPlaylistsModel) {
        if (myPlaylistsModel == null) {
            Log.e(TAG, "syncRemoteToDB fail");
            return;
        }

        List<YYPlaylist> youtubeSonglists = new ArrayList<>();
        List<PlaylistEntity> playlistEntities = new ArrayList<>();
        // The favorite list must be present, because its infos are read here. It is renamed to the
        // favorite title and placed first among the track lists.
        myPlaylistsModel.getFavorite().getInfos().setName(MyMusicRepository.FAVORITE_PLAYLIST);
        youtubeSonglists.add(myPlaylistsModel.getFavorite());
        youtubeSonglists.addAll(myPlaylistsModel.getSonglists());
        List<YYPlaylistInfo> collections = myPlaylistsModel.getCollections();
        // Each collected playlist becomes an entity of type "2" when its source is 1 and type "3"
        // otherwise. Each one is tagged with the model's uid.
        for (YYPlaylistInfo info : collections) {
            PlaylistEntity entity = new PlaylistEntity(
                    info,
                    (info.getSource() == 1 ? "2" : "3"));
            // 设置用户id
            entity.setUser_id(myPlaylistsModel.getUid());
            playlistEntities.add(entity);
        }

        // All upserts run inside one Room transaction on the io scheduler, so an exception partway
        // through rolls back the writes already made.
        Completable.fromRunnable(() -> mDataRepository.getLocalDataSource()
                .getDatabase()
                .runInTransaction(() -> {
                    for (YYPlaylist songlist : youtubeSonglists) {
                        upsertPlaylist(songlist);
                    }

                    mDataRepository.getLocalDataSource().getPlaylistDao().upsertAll(playlistEntities);
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(() -> {
                    // The version comes from the app-wide current user and is saved only after the
                    // write succeeds. This makes the stored and server versions equal, so the next
                    // getUserPlaylists neither downloads nor uploads.
                    UserInfoModel userInfoModel = MyApplication.getInstance().getCurrentUser();
                    PrefsUtils.putLong(userInfoModel.getPlaylistVerKey(), userInfoModel.getPlaylistVer());
                    EventBus.getDefault().post(new EventBusEvent(13));
                }, this::syncPlaylistError);
    }

    public void upsertPlaylist(YYPlaylist songlist) {
        // Track lists are stored as type "0". The id returned by upsert links each track row to
        // its playlist.
        PlaylistEntity entity = new PlaylistEntity(songlist.getInfos(), "0");
        long playlistId = mDataRepository.getLocalDataSource().getPlaylistDao().upsert(entity);

        // 添加对应的视频
        List<YYPlaylist.SongsBean> songs = songlist.getSongs();
        if (songs != null) {
            for (YYPlaylist.SongsBean song : songs) {
                // Each track's position is songs.indexOf(song), the first index of an equal entry,
                // so equal entries would share one position.
                MusicEntity musicEntity = new MusicEntity(song, playlistId, songs.indexOf(song));
                mDataRepository.getLocalDataSource().getStreamDao().upsert(musicEntity);
            }
        }
    }

    public void syncMyPlaylistToRemote(UserInfoModel userInfoModel, long playlistVer) {
        // The model is filled in stages: uid and version now, the favorite and collections from
        // the database read, and the song lists once every track list has its songs.
        final MyPlaylistsModel myPlaylistsModel = new MyPlaylistsModel();
        List<YYPlaylistInfo> collections = new ArrayList<>();
        List<YYPlaylist> youtubeSonglists = new ArrayList<>();

        myPlaylistsModel.setUid(userInfoModel.getId());
        myPlaylistsModel.setPlaylistVer(playlistVer);

        // Takes only the first emission of the user's playlists, so later database changes do not
        // restart the upload.
        mDataRepository.getLocalDataSource().getPlaylistDao().getAllByUserId(userInfoModel.getId())
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(playlists -> {
                    for (PlaylistEntity playlist : playlists) {
                        String playlistType = playlist.getPlaylist_type();
                        // A type "0" list with the favorite title is kept at index 0 of
                        // youtubeSonglists. The sublist step below depends on that position.
                        if (playlistType.equals("0") &&
                                playlist.getTitle().equals(MyMusicRepository.FAVORITE_PLAYLIST)) {
                            YYPlaylist favorite = generatePlaylist(playlist, null);
                            myPlaylistsModel.setFavorite(favorite);
                            youtubeSonglists.add(0, favorite);
                        } else if (playlistType.equals("0")) {
                            youtubeSonglists.add(generatePlaylist(playlist, null));
                        } else {
                            collections.add(new YYPlaylistInfo(playlist));
                        }
                    }

                    // Each track list is paired with its track ids through zipWith. setSongs
                    // mutates the same objects held in youtubeSonglists, so by onComplete every
                    // list carries its songs. The order in which flatMap finishes does not affect
                    // the list order fixed above.
                    Observable.fromIterable(youtubeSonglists)
                            .subscribeOn(Schedulers.io())
                            .flatMap(yyPlaylist -> Observable.just(yyPlaylist)
                                    .zipWith(getPlaylistItems(yyPlaylist.getId()),
                                            (yyPlaylist1, songsBeans) -> {
                                                yyPlaylist.setSongs(songsBeans);
                                                return yyPlaylist;
                                            })
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(this))
                            .subscribe(yyPlaylist -> {
                                        Log.e(TAG, "onNext:" + Thread.currentThread().getName() +
                                                ", playlist:" + yyPlaylist.getInfos().getName() + "\n");
                                    },
                                    this::syncPlaylistError,
                                    () -> {
                                        Log.e(TAG, "onComplete:" + Thread.currentThread().getName() + "\n");

                                        myPlaylistsModel.setCollections(collections);

                                        // 查找排除favorite歌单后的其他歌单
                                        int size = youtubeSonglists.size();
                                        // Example: a favorite plus two other lists gives size 3
                                        // and startIndex 1, so subList(1, 3) holds the two others.
                                        // With no favorite, the whole list is used.
                                        int startIndex = myPlaylistsModel.getFavorite() == null ? 0 : 1;
                                        List<YYPlaylist> subList = youtubeSonglists.subList(startIndex, size);
                                        myPlaylistsModel.setSonglists(subList);

                                        uploadMyPlaylist(myPlaylistsModel);
                                    });
                }, this::syncPlaylistError);
    }

    /**
     * A null error message counts as success, and the current user's version is then updated to
     * the uploaded one. Otherwise the message is only logged and the versions stay as they were.
     */
    private void uploadMyPlaylist(MyPlaylistsModel myPlaylistsModel) {
        mDataRepository.getRemoteDataSource().uploadMyPlaylists(myPlaylistsModel)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(response -> {
                    if (response.getErrorMsg() == null) {
                        UserInfoModel userInfoModel = MyApplication.getInstance().getCurrentUser();
                        userInfoModel.updateAndSavePlaylistVer(myPlaylistsModel.getPlaylistVer());
                    } else {
                        Log.e(TAG, response.getErrorMsg());
                    }
                }, this::syncPlaylistError);
    }

    /**
     * The stack trace prints only when DEBUG is set. Every sync failure is recorded to
     * Crashlytics.
     */
    private void syncPlaylistError(Throwable throwable) {
        if (DEBUG) throwable.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /**
     * Maps each stored track of a playlist to a SongsBean that holds only its video id as sid. The
     * query runs on the io scheduler.
     */
    private Observable<List<YYPlaylist.SongsBean>> getPlaylistItems(long playlistId) {
        return mDataRepository.getLocalDataSource().getStreamDao().getAllById(playlistId)
                .toObservable()
                .map(musicEntities -> {
                    List<YYPlaylist.SongsBean> songsBeans = new ArrayList<>();
                    for (MusicEntity musicEntity : musicEntities) {
                        YYPlaylist.SongsBean songsBean = new YYPlaylist.SongsBean();
                        songsBean.setSid(musicEntity.getVideoId());
                        songsBeans.add(songsBean);
                    }

                    return songsBeans;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * With null items, as in each call here, songs stay unset and are filled later by the zip in
     * syncMyPlaylistToRemote.
     */
    private YYPlaylist generatePlaylist(PlaylistEntity playlistEntity, List<MusicEntity> items) {
        YYPlaylist yyPlaylist = new YYPlaylist();
        yyPlaylist.setInfos(new YYPlaylistInfo(playlistEntity));
        yyPlaylist.setId(playlistEntity.getId());
        if (items != null) {
            List<YYPlaylist.SongsBean> songs = new ArrayList<>();
            for (MusicEntity item : items) {
                YYPlaylist.SongsBean song = new YYPlaylist.SongsBean();
                song.setSid(item.getVideoId());
                songs.add(song);
            }
            yyPlaylist.setSongs(songs);
        }

        return yyPlaylist;
    }

    /**
     * Takes the first result of the update check and subscribes on io. The caller chooses the
     * thread it observes on.
     */
    public Maybe<VersionEntity> checkVersion() {
        return mDataRepository.checkUpdate()
                .firstElement()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Clears the saved user JSON, the LiveData and the app-wide user, then posts the same event
     * that a completed playlist sync posts.
     */
    public void clearUserInfo() {
        PrefsUtils.putString("key_user_info", "");
        UserInfoModel cur = currentUser.getValue();
        if (cur != null) currentUser.setValue(null);
        MyApplication.getInstance().setCurUserInfo(null);

        EventBus.getDefault().post(new EventBusEvent(13));
    }

    public LiveData<UserInfoModel> getCurrentUser() {
        return currentUser;
    }

    public LiveData<Boolean> getCheckVer() {
        return checkVer;
    }

    public LiveData<Event<Integer>> getProgressEvent() {
        return progressEvent;
    }
}
