/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stand-in video service (the system property gugu.base.url) through the Downloader
 * given to NewPipe.init.
 */
public final class VideoService {
    private VideoService() {
    }

    public static String baseUrl() {
        String base = System.getProperty("gugu.base.url", "http://localhost:8917/");
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * GETs base + path and parses the JSON object it answers.
     */
    public static JsonObject fetch(String pathOrUrl) throws IOException, ExtractionException {
        Downloader downloader = NewPipe.getDownloader();
        if (downloader == null) {
            throw new ExtractionException("NewPipe.init was not called");
        }
        String url = pathOrUrl.startsWith("http") ? pathOrUrl : baseUrl() + pathOrUrl;
        Response response = downloader.get(url);
        if (response.responseCode() != 200) {
            throw new ExtractionException("HTTP " + response.responseCode() + " for " + url);
        }
        try {
            return JsonParser.parseString(response.responseBody()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ExtractionException("Bad JSON from " + url, e);
        }
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? -1 : e.getAsLong();
    }

    public static Page nextPage(JsonObject o) {
        String next = str(o, "nextPage");
        return next.isEmpty() ? null : new Page(baseUrl() + next);
    }

    /**
     * Turns the "items" array of a reply into stream and playlist items.
     */
    public static <T extends InfoItem> List<T> items(JsonObject o, Class<T> kind) {
        List<T> list = new ArrayList<>();
        if (!o.has("items")) {
            return list;
        }
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            InfoItem item;
            if ("playlist".equals(str(it, "type"))) {
                item = new org.schabi.newpipe.extractor.playlist.PlaylistInfoItem(str(it, "url"), str(it, "name"),
                        str(it, "thumbnailUrl"), str(it, "uploaderName"));
            } else {
                item = new org.schabi.newpipe.extractor.stream.StreamInfoItem(str(it, "url"), str(it, "name"),
                        str(it, "thumbnailUrl"), str(it, "uploaderName"), num(it, "duration"));
            }
            if (kind.isInstance(item)) {
                list.add(kind.cast(item));
            }
        }
        return list;
    }

    /**
     * The value of a query parameter of a link, e.g. v of .../watch?v=ID, or "".
     */
    public static String param(String url, String name) {
        int q = url.indexOf('?');
        if (q < 0) {
            return "";
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    /**
     * The video id of a watch link (...watch?v=ID or youtu.be/ID), or "".
     */
    public static String videoId(String url) {
        String id = param(url, "v");
        if (id.isEmpty() && url.contains("youtu.be/")) {
            id = url.substring(url.indexOf("youtu.be/") + 9).split("[?&#]")[0];
        }
        return id;
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
