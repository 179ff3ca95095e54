/*
 * Builds the list of downloadable formats for one track. fetchData extracts stream info for the
 * track's YouTube video on an IO thread. onExtractionComplete then keeps M4A audio streams and
 * MPEG-4 video streams that include audio, wraps each one in a DownloadInfoModel and publishes the
 * list. For each kept item, a background lookup reads the content length, writes a size string
 * into that model and fires an item-changed event with its position so a single row can be
 * redrawn. On extraction failure the list becomes null, and the reason is reported remotely when
 * the app config allows it. isLoading covers only the extraction, not the size lookups.
 */
package com.project.gugu.music.mvvm.viewmodel.dialog;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.download.DownloaderImpl;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.utils.ExtractorHelper;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

public class DownloadDialogViewModel extends BaseDialogViewModel {
    /**
     * The track given to fetchData. Its id, title, thumbnail and channel are copied into every
     * item built by onExtractionComplete.
     */
    private MusicEntity stream;

    /**
     * Starts as an empty string and takes the track title once extraction succeeds, even when no
     * stream info came back.
     */
    private final MutableLiveData<String> mTitle = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    /**
     * Carries the position of the item whose size has just been filled in.
     */
    private final MutableLiveData<Event<Integer>> mItemChangedEvent = new MutableLiveData<>();

    /**
     * Null after a failed extraction; otherwise it holds the kept formats, which may be an empty
     * list.
     */
    private MediatorLiveData<List<DownloadInfoModel>> listItems = new MediatorLiveData<>();


    public DownloadDialogViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
        mTitle.setValue("");
    }

    public void fetchData(MusicEntity stream) {
        this.stream = stream;
        isLoading.setValue(true);

        String url = "http://youtube.com/watch?v=" + this.stream.getVideoId();

        // Extraction runs on an IO thread, and results arrive on the main thread, bound to this
        // model's lifetime by AutoDispose.
        ExtractorHelper.getStreamInfo(0, url, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe((streamInfo) -> {
                    isLoading.setValue(false);
                    onExtractionComplete(streamInfo);
                }, (exception) -> {
                    isLoading.setValue(false);
                    // A failed extraction publishes null rather than an empty list.
                    listItems.setValue(null);
                    postException(this.stream.getVideoId(), exception);
                });
    }

    public void postException(String videoId,Throwable throwable){
        // Reporting is skipped entirely unless the app config enables it. The reason may be null
        // if the throwable carries no message.
        if (!AppConfig.getInstance().isLogDLErrorEnabled()){
            return;
        }

        String reason = throwable.getMessage();

        // Only the first emitted element is taken. Success is logged only in debug builds, errors
        // are just printed, and the caller gets no result either way.
        getDataRepo().getRemoteDataSource()
                .postDLException(videoId, reason)
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(msg -> {
                    if (DEBUG) {
                        Log.e(TAG, "反馈下载失败");
                    }
                }, Throwable::printStackTrace);
    }

    public LiveData<List<DownloadInfoModel>> getItems() {
        return listItems;
    }

    public MutableLiveData<Boolean> isLoading() {
        return isLoading;
    }

    public LiveData<Event<Integer>> getItemChangedEvent() {
        return mItemChangedEvent;
    }

    public void notifyItemChanged(int position) {
        mItemChangedEvent.setValue(new Event<>(position));
    }

    private void onExtractionComplete(StreamInfo info) {
        // The title is set before the null check, so it appears even when there are no formats.
        mTitle.setValue(this.stream.getTitle());
        if (info == null) {
            listItems.setValue(null);
            return;
        }

        List<AudioStream> audioStreams = info.getAudioStreams();
        List<VideoStream> videoStreams = info.getVideoStreams();

        List<DownloadInfoModel> items = new ArrayList<>();

        for (AudioStream stream : audioStreams) {
            MediaFormat format = stream.getFormat();
            if (format == MediaFormat.M4A) {
                // Quality is the average bitrate with a "k" suffix; for example, 128 becomes
                // "128k".
                String quality = stream.average_bitrate + "k";
                DownloadInfoModel model = new DownloadInfoModel(
                        format.getSuffix(),
                        quality,
                        "",
                        stream.url,
                        "",
                        this.stream.getThumbnailURL(),
                        this.stream.getVideoId(),
                        this.stream.getTitle(),
                        this.stream.getChannelTitle()
                );

                items.add(model);
                // The position is the model's index in items. Items are only appended, so it
                // matches the row in the published list.
                this.getFileSize(model, items.indexOf(model));
            }
        }

        for (VideoStream stream : videoStreams) {
            // Video-only streams are skipped. Among the rest, only MPEG-4 is kept, with its
            // resolution string used as the quality.
            if (!stream.isVideoOnly()){
                MediaFormat format = stream.getFormat();
                if (format == MediaFormat.MPEG_4) {
                    DownloadInfoModel model = new DownloadInfoModel(
                            format.getSuffix(),
                            stream.resolution,
                            "",
                            stream.url,
                            "",
                            this.stream.getThumbnailURL(),
                            this.stream.getVideoId(),
                            this.stream.getTitle(),
                            this.stream.getChannelTitle()
                    );
                    items.add(model);
                    this.getFileSize(model, items.indexOf(model));
                }
            }
        }
        // The size lookups have already started, but their results are delivered on the main
        // thread, which is busy running this method. Every item-changed event therefore arrives
        // after the list is published.
        listItems.setValue(items);
    }

    private void getFileSize(DownloadInfoModel model, int position) {
        Maybe.fromCallable(() -> {
            long value = DownloaderImpl.getInstance().getContentLength(model.getStreamUrl());
            // The literal "MB" in the pattern becomes a suffix. For example, 5,242,880 bytes
            // divided twice by 1024 gives 5.0, which is formatted as "5.00MB".
            DecimalFormat format = new DecimalFormat("0.00MB");

            String total = format.format(value / 1024f / 1024f);
            model.setSize(total);
            // Any failure still emits the position, so the row is refreshed with its size left as
            // it was.
            return position;
        })
                .onErrorReturn((throwable) -> position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(this::notifyItemChanged, Throwable::printStackTrace);
    }
}
