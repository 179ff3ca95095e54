/*
 * Wraps blocking NewPipe extractor calls in lazy Singles. The work runs only when something
 * subscribes, on whatever scheduler the caller picks, and an extractor exception reaches the
 * subscriber as an error.
 */
package com.project.gugu.music.utils;

import io.reactivex.Single;

import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Rx access to the extractor. Each call fetches anew; nothing is cached.
 */
public final class ExtractorHelper {

    private ExtractorHelper() {
    }

    public static Single<StreamInfo> getStreamInfo(final int serviceId, final String url,
                                                   boolean forceLoad) {
        // The service is looked up inside the callable, so an unknown serviceId also surfaces as
        // an error on subscription rather than at this call.
        return Single.fromCallable(() -> StreamInfo.getInfo(NewPipe.getService(serviceId), url));
    }

    public static Single<PlaylistInfo> getPlaylistInfo(final int serviceId, final String url,
                                                       boolean forceLoad) {
        return Single.fromCallable(() -> PlaylistInfo.getInfo(NewPipe.getService(serviceId), url));
    }

    /**
     * nextPage is the page token from an earlier playlist result; the returned page carries its
     * items and the token for the page after it.
     */
    public static Single<InfoItemsPage<StreamInfoItem>> getMorePlaylistItems(final int serviceId,
                                                                            final String url,
                                                                            final Page nextPage) {
        return Single.fromCallable(() ->
                PlaylistInfo.getMoreItems(NewPipe.getService(serviceId), url, nextPage));
    }
}
