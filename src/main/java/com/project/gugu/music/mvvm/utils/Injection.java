/*
 * Wires the data layer: builds and caches the Retrofit backend client, then hands it with the two
 * databases to the repository factory. provideMyMusicRepository calls the other three providers on
 * every call, so each repository request passes through the base URL check in
 * provideRetrofitService.
 */
package com.project.gugu.music.mvvm.utils;

import android.content.Context;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.persistence.PersistenceDatabase;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.data.source.local.MyMusicLocalDataSource;
import com.project.gugu.music.mvvm.data.source.remote.MyMusicRemoteDataSource;
import com.project.gugu.music.service.database.AppDatabase;
import com.project.gugu.music.service.RetrofitService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Injection {
    /**
     * Cached client and the base URL it was built for; both are written only inside the
     * synchronized provider.
     */
    private static RetrofitService sRetrofitService;
    private static String sBaseUrl;

    /**
     * The backend client for the base URL: the system property gugu.base.url when set, else the
     * base_url string resource. Built once per base URL.
     */
    public static synchronized RetrofitService provideRetrofitService(Context context) {
        // Read on each call, so setting the property later makes the next call rebuild. Built for
        // resource URL A, then property set to B: the next call returns a new client for B, while
        // callers holding the old one still reach A.
        String baseUrl = System.getProperty("gugu.base.url", context.getString(R.string.base_url));
        if (sRetrofitService == null || !baseUrl.equals(sBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // the YouTube Data API host goes to the system property gugu.youtube.url when set
                        String youtube = System.getProperty("gugu.youtube.url");
                        // The property is read per request, so redirecting takes effect without
                        // rebuilding the client. Requests whose URL lacks that prefix keep their
                        // URL, because replace finds nothing to change.
                        return chain.proceed(youtube == null ? chain.request() : chain.request().newBuilder().url(
                                chain.request().url().toString().replace("https://www.googleapis.com/", youtube)).build());
                    })
                    .build();
            sRetrofitService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RetrofitService.class);
            sBaseUrl = baseUrl;
        }
        return sRetrofitService;
    }

    public static MyMusicRepository provideMyMusicRepository(Context context) {
        return MyMusicRepository.getInstance(
                MyMusicRemoteDataSource.getInstance(provideRetrofitService(context)),
                provideLocalDataSource(context), providePersistenceDatabase(context));
    }

    public static MyMusicLocalDataSource provideLocalDataSource(Context context) {
        return MyMusicLocalDataSource.getInstance(AppDatabase.getInstance(context));
    }

    public static PersistenceDatabase providePersistenceDatabase(Context context) {
        return PersistenceDatabase.getInstance(context);
    }
}
