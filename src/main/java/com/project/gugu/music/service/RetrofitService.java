/*
 * Declares the backend calls that Retrofit turns into HTTP requests against the base URL chosen in
 * Injection. Most responses arrive wrapped in BaseModel, which callers unwrap with
 * BaseModel::getData. The RxJava 2 call adapter produces the Observable and Flowable return types,
 * and Gson parses the bodies. Parameters travel as query strings (@QueryMap), form fields
 * (@FormUrlEncoded with @FieldMap or @Field) or a raw RequestBody (@Body).
 */
package com.project.gugu.music.service;

import com.project.gugu.music.service.entity.AppConfig;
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

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app backend, relative to the base_url setting.
 */
public interface RetrofitService {

    @GET("api/config")
    Observable<BaseModel<AppConfig>> getRemoteConfig(@QueryMap Map<String, Object> params);

    /**
     * Form-encoded POST, so the map becomes the request body rather than query parameters.
     */
    @FormUrlEncoded
    @POST("api/ad/statistics")
    Observable<BaseModel<AppConfig>> adStatistics(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/user/login")
    Observable<BaseModel<UserInfoModel>> login(@FieldMap Map<String, String> params);

    @GET("api/version")
    Observable<BaseModel<VersionEntity>> checkUpdate();

    @GET("api/user/playlists")
    Observable<BaseModel<MyPlaylistsModel>> getMinePlaylist(@QueryMap Map<String, String> params);

    /**
     * The caller builds the RequestBody, including its content type, which is sent as given.
     */
    @POST("api/user/playlists/sync")
    Observable<BaseModel<String>> syncPlaylists(@Body RequestBody body);

    @POST("api/feedback")
    Observable<BaseModel<String>> feedback(@Body RequestBody body);

    @POST("api/log/download-exception")
    Observable<BaseModel<String>> logDLException(@Body RequestBody body);

    @POST("api/log/event")
    Flowable<BaseModel<String>> eventStatistics(@Body RequestBody body);

    @GET("api/fm/tabs")
    Observable<BaseModel<GetPlaylistsResp>> getTabListResult(@QueryMap Map<String, String> params);

    /**
     * Its OtherPlaylistModel carries the banner pages and the hot, latest and week-top playlists
     * that DiscoveryViewModel reads.
     */
    @GET("api/discovery/other")
    Flowable<BaseModel<OtherPlaylistModel>> getOtherPlaylist(@QueryMap Map<String, String> params);

    @GET("api/tracks/free")
    Flowable<BaseModel<YYPlaylist>> freeMp3Tracks(@QueryMap Map<String, Object> params);

    @GET("api/singers")
    Flowable<BaseModel<SingerModel>> getSingerResult(@QueryMap Map<String, String> params);

    @GET("api/playlists/hot")
    Flowable<BaseModel<GetPlaylistsResp>> getHotPlaylistResult(@QueryMap Map<String, String> params);

    @GET("api/charts")
    Observable<BaseModel<RankModel>> getTopCharts(@QueryMap Map<String, String> params);

    @GET("api/search/hotwords")
    Observable<BaseModel<List<String>>> hotKeyWords(@QueryMap Map<String, String> params);

    @GET("api/search/mp3")
    Observable<BaseModel<SearchResp>> searchMp3(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/playlist/create")
    Observable<BaseModel<YYPlaylistInfo>> createPlaylist(@FieldMap Map<String, String> params);

    @GET("api/playlist/songs")
    Observable<BaseModel<YYPlaylist>> getPlaylistVideosResult(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/playlist/delete")
    Observable<BaseModel<String>> deletePlaylist(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/playlist/edit")
    Observable<BaseModel<String>> editPlaylist(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/playlist/song/add")
    Observable<BaseModel<String>> addSong(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/playlist/song/delete")
    Observable<BaseModel<String>> deleteSong(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/collection/add")
    Observable<BaseModel<String>> addCollection(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/collection/cancel")
    Observable<BaseModel<String>> cancelCollection(@FieldMap Map<String, String> params);

    @GET
    Flowable<NormalPlaylistModel> getNormalPlaylist(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Returns the raw body so the caller reads the lyric bytes itself; no converter is applied.
     */
    @GET
    Observable<ResponseBody> downloadLyricFile(@Url String url);

    /**
     * Sends a single form field named videoId.
     */
    @FormUrlEncoded
    @POST("api/lyrics/feedback")
    Observable<BaseModel<String>> noLrcFeedback(@Field("videoId") String videoId);
}
