/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor.search;

import com.google.gson.JsonObject;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.VideoService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * First page of a search on the video service (video/search), with the link to the next page.
 */
public class SearchInfo {
    /**
     * Stub of the library's SearchInfo: the service argument is ignored and the video service is
     * always read, there is no search suggestion or corrected-search flag, and an empty first page
     * puts a NothingFoundException in getErrors.
     */
    private final String searchString;
    private final List<InfoItem> relatedItems;
    private final Page nextPage;
    private final List<Throwable> errors = new ArrayList<>();

    private SearchInfo(String searchString, List<InfoItem> relatedItems, Page nextPage) {
        this.searchString = searchString;
        this.relatedItems = relatedItems;
        this.nextPage = nextPage;
    }

    public static SearchInfo getInfo(StreamingService service, SearchQueryHandler query)
            throws IOException, ExtractionException {
        JsonObject o = VideoService.fetch(query.getPath());
        SearchInfo info = new SearchInfo(query.getSearchString(), VideoService.items(o, InfoItem.class),
                VideoService.nextPage(o));
        if (info.relatedItems.isEmpty()) {
            info.errors.add(new SearchExtractor.NothingFoundException("Nothing found for " + query.getSearchString()));
        }
        return info;
    }

    public static InfoItemsPage<InfoItem> getMoreItems(StreamingService service, SearchQueryHandler query, Page page)
            throws IOException, ExtractionException {
        JsonObject o = VideoService.fetch(page.getUrl());
        return new InfoItemsPage<>(VideoService.items(o, InfoItem.class), VideoService.nextPage(o),
                new ArrayList<Throwable>());
    }

    public String getSearchString() {
        return searchString;
    }

    public List<InfoItem> getRelatedItems() {
        return relatedItems;
    }

    public Page getNextPage() {
        return nextPage;
    }

    public boolean hasNextPage() {
        return Page.isValid(nextPage);
    }

    public List<Throwable> getErrors() {
        return errors;
    }
}
