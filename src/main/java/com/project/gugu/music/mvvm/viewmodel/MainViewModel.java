/*
 * Supplies the search screen's hot keywords and search history. fetchHotWord first emits the
 * cached or built-in keyword list. It then emits the first non-empty list from the remote source,
 * which is also saved to preferences as JSON for the next call. Search history is mirrored from
 * the local data source into a LiveData.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;
import com.project.gugu.music.utils.PrefsUtils;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainViewModel extends BaseViewModel {
    private MediatorLiveData<List<SearchHistoryEntry>> queries = new MediatorLiveData<>();

    public MainViewModel(Application application, MyMusicRepository dataRepository) {
        super(application, dataRepository);
        // Forwards each history list from the local query source into queries while queries is
        // being observed.
        queries.addSource(mDataRepository.getLocalDataSource().getAllQueries(), queries::setValue);
    }

    public Flowable<List<String>> fetchHotWord() {
        final Maybe<List<String>> remoteData = mDataRepository.getRemoteDataSource()
                .hotKeyWords()
                .filter(list -> list != null && !list.isEmpty())
                .firstElement()
                .doOnSuccess(this::saveHotWord);

        // Emits at most twice: the preload list first, then the remote list if a non-empty one
        // arrives. Both run on the io scheduler.
        return Maybe.concat(preloadHotWords(), remoteData).subscribeOn(Schedulers.io());
    }

    private Maybe<List<String>> preloadHotWords() {
        // Deferred so preferences are read at subscription time, on the io thread, rather than
        // when fetchHotWord is called. The fixed list is used only when nothing is saved.
        return Maybe.defer(() -> {
            List<String> list = readHotWord();
            if (list.isEmpty()) {
                list = Arrays.asList("Taylor swift", "清水翔太", "Zedd",
                        "西野カナ", "RADWIMPS", "嵐", "back number",
                        "ONE OK ROCK", "The Chainsmokers", "米津玄師");
            }
            return Maybe.just(list);
        });
    }

    public void saveHotWord(List<String> hotWordList) {
        PrefsUtils.putString("hotWord", new Gson().toJson(hotWordList));
    }

    /**
     * Returns an empty list when the hotWord key is absent or its JSON parses to null.
     */
    public List<String> readHotWord() {
        List result = new ArrayList<String>();
        final Type type = new TypeToken<List<String>>() {
        }.getType();
        String hotWord = PrefsUtils.getString("hotWord", null);
        if (hotWord != null) {
            List saved = new Gson().fromJson(hotWord, type);
            if (saved != null) result.addAll(saved);
        }
        return result;
    }

    /**
     * Both the result count and any error are discarded.
     */
    public void deleteSearchHistory(String query) {
        mDataRepository.getLocalDataSource().deleteSearchHistory(query)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(integer -> {

                }, throwable -> {

                });
    }

    public LiveData<List<SearchHistoryEntry>> getQueries() {
        return queries;
    }
}
