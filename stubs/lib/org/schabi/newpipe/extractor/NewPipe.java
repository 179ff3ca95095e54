/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

/**
 * Entry point. Requests go through the Downloader given to init, to the video service at the
 * system property gugu.base.url.
 */
public final class NewPipe {
    private static Downloader downloader;
    private static final StreamingService SERVICE = new StreamingService();

    private NewPipe() {
    }

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static StreamingService getService(int serviceId) throws ExtractionException {
        if (serviceId != 0) {
            throw new ExtractionException("No service with id " + serviceId);
        }
        return SERVICE;
    }
}
