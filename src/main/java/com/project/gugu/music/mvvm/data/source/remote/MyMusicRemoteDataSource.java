/*
 * Turns app calls into requests to a music backend (and one YouTube Data API endpoint) through a
 * single RetrofitService, returning RxJava streams that most methods subscribe on the io
 * scheduler. Request parameters are built from process-wide state read at call time: the current
 * language and current user from MyApplication, the downloadable flag from AppConfig, and a device
 * id from CommonUtil. Methods that change a user's playlists first look up the current user; with
 * none they return an empty Maybe or an already completed Completable and send nothing. With a
 * user, they bump its version before the request is even subscribed.
 */
package com.project.gugu.music.mvvm.data.source.remote;

import android.util.Log;

import com.google.gson.Gson;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.source.MyMusicDataSource;
import com.project.gugu.music.service.RetrofitService;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.FeedbackModel;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.NormalPlaylistModel;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.RankModel;
import com.project.gugu.music.service.entity.SingerModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.VersionEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.project.gugu.music.service.entity.resp.GetPlaylistsResp;
import com.project.gugu.music.service.entity.resp.SearchResp;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.Localization;
import com.project.gugu.music.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MyMusicRemoteDataSource implements MyMusicDataSource {

    private static final String TAG = "MyMusicRemoteDataSource";

    private static MyMusicRemoteDataSource INSTANCE;

    private RetrofitService mApiService;

    /**
     * Lazily creates the single instance; only the service passed on the first call is kept, and
     * the argument is ignored on every later call.
     */
    public static MyMusicRemoteDataSource getInstance(RetrofitService retrofitService) {
        if (INSTANCE == null)
            INSTANCE = new MyMusicRemoteDataSource(retrofitService);
        return INSTANCE;
    }

    private MyMusicRemoteDataSource(RetrofitService service) {
        mApiService = service;
    }

    public Observable<BaseModel<UserInfoModel>> login(String userId, String token, String platform) {
        Map<String, String> paramsMap = new HashMap<>();
        // The pseudo device id is trimmed so stray whitespace does not reach the server as part of
        // the id.
        paramsMap.put("deviceId", CommonUtil.getUniquePseudoID().trim());
        // A non-null userId wins: only deviceId and id are sent. Otherwise id is omitted and token
        // plus platform are sent instead, even if they are null.
        if (userId != null) {
            paramsMap.put("id", userId);
        } else {
            paramsMap.put("token", token);
            paramsMap.put("platform", platform);
        }
        return mApiService.login(paramsMap).subscribeOn(Schedulers.io());
    }

    public Observable<BaseModel<VersionEntity>> checkUpdate() {
        return mApiService.checkUpdate().subscribeOn(Schedulers.io());
    }

    public Observable<BaseModel<MyPlaylistsModel>> getUserPlaylists(String user_id) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", user_id);
        return mApiService.getMinePlaylist(paramsMap).subscribeOn(Schedulers.io());
    }

    public Observable<BaseModel<String>> uploadMyPlaylists(MyPlaylistsModel myPlaylistsModel) {
        // The whole playlist model is serialized with its own toJson and posted as a JSON body;
        // the payload is also written to the debug log.
        String myPlaylistVo = myPlaylistsModel.toJson();
        Log.d(TAG, "myPlaylistVo:" + myPlaylistVo);
        RequestBody postDataBody = RequestBody.create(MediaType.parse("application/json"), myPlaylistVo);
        return mApiService.syncPlaylists(postDataBody).subscribeOn(Schedulers.io());
    }

    /**
     * 获取fm播放列表
     */
    public Observable<BaseModel<GetPlaylistsResp>> getFMPlaylists() {
        Map<String, String> paramsMap = new HashMap<>();
        // The page number is fixed at -1, so callers have no way to page this list.
        paramsMap.put("page_no", String.valueOf(-1));
        // When downloads are enabled the list is filtered by the app's current language; otherwise
        // the literal "*" is sent in place of a language.
        if (AppConfig.getInstance().isDownloadable())
            paramsMap.put("channel_lang", MyApplication.getInstance().currentLanguage);
        else
            paramsMap.put("channel_lang", "*");
        return mApiService.getTabListResult(paramsMap).subscribeOn(Schedulers.io());
    }

    public Flowable<BaseModel<OtherPlaylistModel>> getOtherPlaylists() {
        Map<String, String> paramsMap = new HashMap<>();
        // Same language rule as the FM list: current language when downloadable, otherwise "*".
        if (AppConfig.getInstance().isDownloadable())
            paramsMap.put("channel_lang", MyApplication.getInstance().currentLanguage);
        else
            paramsMap.put("channel_lang", "*");
        return mApiService.getOtherPlaylist(paramsMap).subscribeOn(Schedulers.io());
    }

    public Flowable<BaseModel<YYPlaylist>> freeMp3Tracks(int pageNo, int pageCount) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page_no", String.valueOf(pageNo));
        paramsMap.put("page_count", String.valueOf(pageCount));
        // Uses the key "lang" and ignores the downloadable flag, unlike the playlist requests that
        // send channel_lang.
        paramsMap.put("lang", MyApplication.getInstance().currentLanguage);
        return mApiService.freeMp3Tracks(paramsMap).subscribeOn(Schedulers.io());
    }

    public Flowable<BaseModel<SingerModel>> getSingers(int pageNo, int pageCount) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page_no", String.valueOf(pageNo));
        paramsMap.put("page_count", String.valueOf(pageCount));
        paramsMap.put("lang", MyApplication.getInstance().currentLanguage);

        return mApiService.getSingerResult(paramsMap).subscribeOn(Schedulers.io());
    }

    public Flowable<BaseModel<GetPlaylistsResp>> getPlaylists(int pageNo, int pageCount) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page_no", String.valueOf(pageNo));
        paramsMap.put("page_count", String.valueOf(pageCount));
        // Language rule as in getOtherPlaylists; page number and size are sent as strings.
        if (AppConfig.getInstance().isDownloadable())
            paramsMap.put("channel_lang", MyApplication.getInstance().currentLanguage);
        else
            paramsMap.put("channel_lang", "*");
        return mApiService.getHotPlaylistResult(paramsMap).subscribeOn(Schedulers.io());
    }

    public Observable<BaseModel<RankModel>> getTopCharts(int pageNo, int pageCount) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page_no", String.valueOf(pageNo));
        paramsMap.put("page_count", String.valueOf(pageCount));
        // Charts always use the current language, whatever the downloadable flag says.
        paramsMap.put("channel_lang", MyApplication.getInstance().currentLanguage);
        return mApiService.getTopCharts(paramsMap).subscribeOn(Schedulers.io());
    }

    public Observable<BaseModel<String>> postDLException(String videoId, String extraData) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("deviceId", CommonUtil.getUniquePseudoID().trim());
        paramsMap.put("extraData", extraData);
        // Always reported as a failure; Gson turns the map into a flat JSON object with these four
        // fields.
        paramsMap.put("success", false);
        paramsMap.put("ytId", videoId);
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(paramsMap));
        return mApiService.logDLException(postBody).subscribeOn(Schedulers.io());
    }

    public Flowable<BaseModel<String>> logEvent(String name, Object content) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("deviceId", CommonUtil.getUniquePseudoID().trim());
        paramsMap.put("name", name);
        // content may be any object; Gson serializes it as a nested JSON value under "content".
        paramsMap.put("content", content);
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(paramsMap));
        return mApiService.eventStatistics(postBody).subscribeOn(Schedulers.io());
    }

    public Observable<BaseModel<String>> postFeedback(FeedbackModel params) {
        String feedbackJson = params.toJson();
        RequestBody postDataBody = RequestBody.create(MediaType.parse("application/json"), feedbackJson);
        return mApiService.feedback(postDataBody).subscribeOn(Schedulers.io());
    }

    public Observable<List<String>> hotKeyWords() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("channel_lang", MyApplication.getInstance().currentLanguage);
        // map unwraps the BaseModel envelope, so the caller sees only the keyword list and no
        // status. A null data value makes RxJava signal a NullPointerException as an error.
        return mApiService.hotKeyWords(paramsMap).map(BaseModel::getData).subscribeOn(Schedulers.io());
    }

    public Observable<SearchResp> searchMp3(String query, int pageNo, int pageCount) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("query", query);
        // Page values go in as Integers here, unlike the other paged calls, which stringify them.
        paramsMap.put("page_no", pageNo);
        paramsMap.put("page_count", pageCount);
        return mApiService.searchMp3(paramsMap).map(BaseModel::getData).subscribeOn(Schedulers.io());
    }

    public Maybe<PlaylistEntity> createPlaylist(PlaylistEntity playlistEntity) {
        UserInfoModel currentUser = MyApplication.getInstance().getCurrentUser();
        // Without a logged-in user no request is made and the Maybe completes empty. Otherwise the
        // user version is raised now, before and regardless of whether the request succeeds.
        if (currentUser == null)
            return Maybe.empty();
        else
            currentUser.increaseVer();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", currentUser.getId());
        params.put("song_list_name", playlistEntity.getTitle());
        // firstElement keeps only the first response. If the server returns playlist info, a new
        // entity is built from it with the caller's playlist type; if data is null, the caller's
        // entity is returned unchanged.
        return mApiService.createPlaylist(params).firstElement()
                .flatMap(myPlaylistIdResultVo -> {
                    YYPlaylistInfo data = myPlaylistIdResultVo.getData();
                    if (data != null)
                        return Maybe.just(new PlaylistEntity(data, playlistEntity.getPlaylist_type()));
                    else
                        return Maybe.just(playlistEntity);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Calls the YouTube playlistItems endpoint by full URL rather than the backend, 25 items per
     * page, continuing from pageToken, with an API key picked by AppConfig.getRandomKey.
     */
    public Flowable<NormalPlaylistModel> getPlaylist(String playlistId, String pageToken) {
        Map<String, String> params = new HashMap<>();
        params.put("part", "snippet,contentDetails");
        params.put("maxResults", "25");
        params.put("playlistId", playlistId);
        params.put("pageToken", pageToken);
        params.put("key", AppConfig.getRandomKey());
        return mApiService.getNormalPlaylist("https://www.googleapis.com/youtube/v3/playlistItems", params).subscribeOn(Schedulers.io());
    }

    public Observable<BaseModel<YYPlaylist>> getPlaylist(String playlistId, int pageNo) {
        // Convenience overload that requests the playlist in normal order (random = false).
        return getPlaylist(playlistId, pageNo, false);
    }

    public Observable<BaseModel<YYPlaylist>> getPlaylist(String playlistId, int pageNo, boolean random) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("song_list_id", playlistId);
        paramsMap.put("page_no", String.valueOf(pageNo));
        paramsMap.put("page_count", "25");
        // Concatenation sends the flag as the text "true" or "false"; page size is fixed at 25.
        paramsMap.put("random", random + "");
        return mApiService.getPlaylistVideosResult(paramsMap).subscribeOn(Schedulers.io());
    }

    public Maybe<Integer> deletePlaylist(PlaylistEntity playlist) {
        UserInfoModel currentUser = MyApplication.getInstance().getCurrentUser();
        // No user: completes empty without a request; otherwise the version is raised first.
        if (currentUser == null)
            return Maybe.empty();
        else
            currentUser.increaseVer();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", currentUser.getId());
        params.put("song_list_id", playlist.getPlaylist_id());
        // The response status string is parsed as an int, so a non-numeric status becomes a
        // NumberFormatException error. Only the first value is kept.
        return mApiService.deletePlaylist(params).map(baseModel -> Integer.parseInt(baseModel.getStatus()))
                .doOnNext(integer -> Log.d(TAG, "删除歌单成功：" + integer)).firstElement().subscribeOn(Schedulers.io());
    }

    @Override
    public Completable updatePlaylist(PlaylistEntity playlist) {
        UserInfoModel currentUser = MyApplication.getInstance().getCurrentUser();
        // No user: returns a Completable that completes at once, indistinguishable from a
        // successful edit.
        if (currentUser == null)
            return Completable.complete();
        else
            currentUser.increaseVer();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", currentUser.getId());
        params.put("song_list_id", playlist.getPlaylist_id());
        params.put("name", playlist.getTitle());
        // fromObservable discards the response body; the Completable completes when the request
        // does and passes on its error, so a non-success status in the body is not detected here.
        return Completable.fromObservable(mApiService.editPlaylist(params)).subscribeOn(Schedulers.io());
    }

    public Completable addOrDelPlaylistItem(String playlistId, String mediaId, boolean isAdd) {
        UserInfoModel currentUser = MyApplication.getInstance().getCurrentUser();
        // Same current-user guard and version bump as the other playlist edits.
        if (currentUser == null)
            return Completable.complete();
        else
            currentUser.increaseVer();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", currentUser.getId());
        params.put("song_list_id", playlistId);
        params.put("song_id", mediaId);
        // isAdd picks the add-song endpoint; false sends the identical parameters to the
        // delete-song endpoint.
        if (isAdd)
            return Completable.fromObservable(mApiService.addSong(params)).subscribeOn(Schedulers.io());
        return Completable.fromObservable(mApiService.deleteSong(params)).subscribeOn(Schedulers.io());
    }

    public Completable addToFavoritePlaylists(String song_list_id, boolean isAdd) {
        UserInfoModel currentUser = MyApplication.getInstance().getCurrentUser();
        // Same current-user guard and version bump as the other playlist edits.
        if (currentUser == null)
            return Completable.complete();
        else
            currentUser.increaseVer();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", currentUser.getId());
        params.put("song_list_id", song_list_id);
        // isAdd adds the playlist to the user's collection; false cancels it. Either way the
        // response body is discarded.
        if (isAdd)
            return Completable.fromObservable(mApiService.addCollection(params)).subscribeOn(Schedulers.io());
        else
            return Completable.fromObservable(mApiService.cancelCollection(params)).subscribeOn(Schedulers.io());
    }

    public Maybe<AppConfig> getRemoteConfig(String deviceId, int simState) {
        // A missing "firstReq" preference marks this as a first request. This method only reads
        // that preference and does not write it.
        String firstReq = PrefsUtils.getString("firstReq", null);
        Map<String, Object> params = new HashMap<>();
        params.put("lang", LanguageUtil.getLanguageCode());
        params.put("timeZone", Localization.getDefaultTz());
        // The app version is sent as a fixed number, not read from the package.
        params.put("appVer", String.valueOf(202106040));
        params.put("firstReq", (firstReq == null ? "true" : "false"));
        params.put("simState", String.valueOf(simState));
        params.put("deviceId", deviceId);
        // Sent as a Long taken from preferences, defaulting to 0 when never stored.
        params.put("downloadedCount", PrefsUtils.getLong("downloadedCount", 0L));
        // A response slower than 8 seconds ends in a TimeoutException. map unwraps the config (a
        // null data value becomes an error), and firstElement turns the result into a Maybe. There
        // is no subscribeOn here, so the request runs on whatever scheduler the caller subscribes
        // on.
        return mApiService.getRemoteConfig(params).timeout(8, TimeUnit.SECONDS).map(BaseModel::getData).firstElement();
    }


}
