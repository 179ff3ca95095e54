/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

/**
 * What the extractor fetches through; the app hands its implementation to NewPipe.init.
 */
public abstract class Downloader {

    public Response get(String url) throws IOException {
        return execute(new Request("GET", url, null, null));
    }

    public abstract Response execute(Request request) throws IOException;
}
