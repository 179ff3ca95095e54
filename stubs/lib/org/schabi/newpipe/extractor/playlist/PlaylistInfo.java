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
 * A playlist of the video service (video/playlist?id=) with its first page of videos.
 */
public class PlaylistInfo {
    private final String url;
    private String name;
    private String uploaderName;
    private String thumbnailUrl;
    private long streamCount;
    private List<StreamInfoItem> relatedItems;
    private Page nextPage;

    private PlaylistInfo(String url) {
        this.url = url;
    }

    /**
     * url is a playlist link (...playlist?list=ID).
     */
    public static PlaylistInfo getInfo(StreamingService service, String url) throws IOException, ExtractionException {
        JsonObject o = VideoService.fetch(path(url));
        PlaylistInfo info = new PlaylistInfo(url);
        info.name = VideoService.str(o, "name");
        info.uploaderName = VideoService.str(o, "uploaderName");
        info.thumbnailUrl = VideoService.str(o, "thumbnailUrl");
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

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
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

    public boolean hasNextPage() {
        return Page.isValid(nextPage);
    }
}
