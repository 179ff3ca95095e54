/*
 * Adapts the extractor library's Downloader to OkHttp. init builds one shared instance around a
 * client with a 30-second read timeout, and getInstance hands that instance out; getInstance
 * returns null until init has run. execute copies an extractor Request's method, body and every
 * header value onto an OkHttp request, then converts the reply back, reading the whole body into a
 * string. getContentLength sends a HEAD request so a size can be read without fetching the body.
 */
package com.project.gugu.music.service.download;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The extractor's Downloader on OkHttp.
 */
public class DownloaderImpl extends Downloader {
    private static DownloaderImpl instance;
    private final OkHttpClient client;

    private DownloaderImpl(OkHttpClient.Builder builder) {
        // The 30-second read timeout overrides whatever read timeout the caller's builder had set.
        client = builder.readTimeout(30, TimeUnit.SECONDS).build();
    }

    public static DownloaderImpl init(OkHttpClient.Builder builder) {
        // A null builder falls back to OkHttp defaults. Each call replaces the stored instance, so
        // objects handed out earlier keep their old client.
        instance = new DownloaderImpl(builder != null ? builder : new OkHttpClient.Builder());
        return instance;
    }

    public static DownloaderImpl getInstance() {
        return instance;
    }

    /**
     * The size of the resource at url from a HEAD request, or -1 when the server gives none.
     */
    public long getContentLength(String url) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().head().url(url).build();
        try (okhttp3.Response response = client.newCall(request).execute()) {
            String length = response.header("Content-Length");
            // try-with-resources closes the response on every path, including when parsing the
            // header throws.
            return length == null ? -1 : Long.parseLong(length);
        }
    }

    @Override
    public Response execute(Request request) throws IOException {
        byte[] data = request.dataToSend();
        // With a null media type, any Content-Type comes only from the headers copied below.
        RequestBody body = data == null ? null : RequestBody.create(null, data);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .method(request.httpMethod(), body)
                .url(request.url());
        // addHeader appends rather than replaces, so a header with several values becomes several
        // header lines.
        for (Map.Entry<String, List<String>> header : request.headers().entrySet()) {
            for (String value : header.getValue()) {
                builder.addHeader(header.getKey(), value);
            }
        }
        try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            // The body is read in full inside the try block because the response is closed on
            // exit. The final URL is taken from the response, so it reflects any redirect OkHttp
            // followed.
            return new Response(response.code(), response.message(), response.headers().toMultimap(),
                    responseBody == null ? null : responseBody.string(), response.request().url().toString());
        }
    }
}
