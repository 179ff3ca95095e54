/*
 * Fetches the remote AppConfig for this device and caches it. getConfig first reads a stored
 * device ID from the app-metadata table, falling back to the current pseudo ID. It then builds a
 * request with language, time zone, app version, first-request flag and SIM state, adds that ID
 * and the downloaded count, and saves the returned config through AppConfig.saveInstance. The
 * returned Maybe runs on the io scheduler and does nothing until it is subscribed. The database
 * and RetrofitService come from Injection in the constructor.
 */
package com.project.gugu.music.service.presenter;

import android.Manifest;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.mvvm.data.persistence.AppMetadataEntity;
import com.project.gugu.music.mvvm.data.persistence.PersistenceDatabase;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.RetrofitService;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.base.BaseModel;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.LanguageUtil;
import com.project.gugu.music.utils.Localization;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.TelephonyHelper;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

public class ConfigPresenter {

    protected static String TAG = ConfigPresenter.class.getSimpleName();
    private PersistenceDatabase database;
    private RetrofitService retrofitService;

    public ConfigPresenter(Context context) {
        database = Injection.providePersistenceDatabase(context);
        retrofitService = Injection.provideRetrofitService(context);
    }

    public Maybe<AppConfig> getConfig(Context context) {

        Context appContext = context.getApplicationContext();
        String deviceId = CommonUtil.getUniquePseudoID();
        AppMetadataEntity appMetadataEntity = new AppMetadataEntity(deviceId);

        Maybe<AppMetadataEntity> appInfoMaybe = database.appMetadataDao()
                .getApp("com.freemusic.offline.us")
                .firstElement()
                .flatMap(appList -> {
                    // With no stored row, the fresh pseudo ID is used. It is saved only when
                    // WRITE_EXTERNAL_STORAGE is granted, so without that permission no row is
                    // written and the next call finds the table empty again.
                    if (appList.isEmpty()) {
                        if (EasyPermissions.hasPermissions(appContext.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            database.appMetadataDao().insert(appMetadataEntity);
                        }
                        return Maybe.just(appMetadataEntity);
                    } else {
                        // An existing row takes precedence, so its device ID is used even if the
                        // current pseudo ID differs.
                        return Maybe.just(appList.get(0));
                    }
                })
                .doOnError(throwable -> {
                    // Database errors are reported to Crashlytics together with the device ID.
                    // onErrorResumeNext then replaces them with the fresh entity, so the config
                    // request is still sent.
                    throwable.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("getConfig:" + deviceId);
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                })
                .onErrorResumeNext(throwable -> {
                    return Maybe.just(appMetadataEntity);
                });

        // firstReq is sent as "true" whenever no firstReq preference is stored. This method only
        // reads that preference.
        String firstReq = PrefsUtils.getString("firstReq", null);
        int simState = TelephonyHelper.getSimState(appContext);

        // The map is raw, so downloadedCount can be added below as a long next to the string
        // values.
        Map params = new HashMap<>();
        params.put("lang", LanguageUtil.getLanguageCode());
        params.put("timeZone", Localization.getDefaultTz());
        params.put("appVer", String.valueOf(202106040));
        params.put("firstReq", firstReq == null ? "true" : "false");
        params.put("simState", String.valueOf(simState));

        return appInfoMaybe.flatMap((Function<AppMetadataEntity, MaybeSource<BaseModel<AppConfig>>>) appEntity -> {
            String latestId = appEntity.getDeviceId();
            // When the stored ID differs from the current pseudo ID, ignoring case, the stored one
            // is saved to app_deviceId. In every case the stored ID is what goes out as deviceId.
            if (!latestId.equalsIgnoreCase(deviceId)) {
                PrefsUtils.putString("app_deviceId", latestId);
            }
            params.put("deviceId", latestId);
            long downloadedCount = PrefsUtils.getLong("downloadedCount", 0L);
            params.put("downloadedCount", downloadedCount);

            // The request fails with a timeout if nothing arrives within 8 seconds. Only the first
            // emission is used, and its data is unwrapped and saved before it reaches the
            // subscriber.
            return retrofitService.getRemoteConfig(params)
                    .timeout(8, TimeUnit.SECONDS)
                    .firstElement();
        }).map(BaseModel::getData)
                .doOnSuccess(AppConfig::saveInstance)
                .subscribeOn(Schedulers.io());
    }
}
