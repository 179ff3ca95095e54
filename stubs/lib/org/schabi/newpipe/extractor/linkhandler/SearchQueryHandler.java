/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor.linkhandler;

import org.schabi.newpipe.extractor.VideoService;

import java.util.Collections;
import java.util.List;

/**
 * A search: the query, the content filters ("videos", "playlists") and the sort order.
 */
public class SearchQueryHandler {
    private final String searchString;
    private final List<String> contentFilters;
    private final String sortFilter;

    public SearchQueryHandler(String searchString, List<String> contentFilters, String sortFilter) {
        this.searchString = searchString;
        this.contentFilters = contentFilters == null ? Collections.<String>emptyList() : contentFilters;
        this.sortFilter = sortFilter == null ? "" : sortFilter;
    }

    public String getSearchString() {
        return searchString;
    }

    /**
     * The video service path of the first page.
     */
    public String getPath() {
        return "video/search?q=" + VideoService.encode(searchString)
                + "&filter=" + VideoService.encode(String.join(",", contentFilters))
                + "&sort=" + VideoService.encode(sortFilter);
    }
}
