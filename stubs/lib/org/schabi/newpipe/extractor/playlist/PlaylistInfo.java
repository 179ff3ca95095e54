/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor.playlist;

import com.google.gson.JsonObject;

import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.VideoService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist of the video service (video/playlist?id=): its length and first page of videos.
 */
public class PlaylistInfo {
    /**
     * Stub of the library's PlaylistInfo that keeps only the stream count, first page of videos
     * and next page, with no name, uploader or getErrors list as the library class has; links are
     * read only through their list parameter.
     */
    private long streamCount;
    private List<StreamInfoItem> relatedItems;
    private Page nextPage;

    /**
     * url is a playlist link (...playlist?list=ID).
     */
    public static PlaylistInfo getInfo(StreamingService service, String url) throws IOException, ExtractionException {
        JsonObject o = VideoService.fetch(path(url));
        PlaylistInfo info = new PlaylistInfo();
        info.streamCount = VideoService.num(o, "streamCount");
        info.relatedItems = VideoService.items(o, StreamInfoItem.class);
        info.nextPage = VideoService.nextPage(o);
        return info;
    }

    public static InfoItemsPage<StreamInfoItem> getMoreItems(StreamingService service, String url, Page page)
            throws IOException, ExtractionException {
        JsonObject o = VideoService.fetch(Page.isValid(page) ? page.getUrl() : path(url));
        return new InfoItemsPage<>(VideoService.items(o, StreamInfoItem.class), VideoService.nextPage(o),
                new ArrayList<Throwable>());
    }

    private static String path(String url) throws ExtractionException {
        String id = VideoService.param(url, "list");
        if (id.isEmpty()) {
            throw new ExtractionException("Not a playlist link: " + url);
        }
        return "video/playlist?id=" + id;
    }

    public long getStreamCount() {
        return streamCount;
    }

    public List<StreamInfoItem> getRelatedItems() {
        return relatedItems;
    }

    public Page getNextPage() {
        return nextPage;
    }
}
