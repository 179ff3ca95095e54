/*
 * Stand-in for the servers the app talks to, none of which can be reached here: the app backend
 * (the paths of service.RetrofitService), the video service read by the NewPipe extractor
 * replacement, media files for stream and download URLs, the YouTube Data API v3 subset the app
 * calls (playlists, playlistItems) and lyrics by video id. Data: stubs/host/server-data.json.
 */
package com.project.gugu.music.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves replies built from the data file over the JDK HTTP server. The constructor loads tracks,
 * playlists, video playlists and users, giving each user an empty library. handle logs each
 * request and answers _log, media/, img/ and lyrics/ itself. Every other path goes to route under
 * the server's lock; route picks a backend, video-service or YouTube handler, which wraps its
 * reply with ok or error and builds URLs from the request's Host header. Besides the log and the
 * image cache, requests change only the users map, their libraries and playlist versions, and
 * nextId; media bytes are computed from position and track id rather than stored.
 */
public class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String WATCH = "https://www.youtube.com/watch?v=";
    private static final String LIST = "https://www.youtube.com/playlist?list=";

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> tracks = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    private final Map<String, JsonObject> videoPlaylists = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private int nextId = 1;
    private static StandInServer running;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gugu.port", 8917);
        StandInServer server = start(port);
        System.out.println("[stand-in] listening on http://localhost:" + server.port() + "/");
    }

    /**
     * Starts the server in this process on the port of gugu.base.url (default 8917) unless a
     * server already answers there; returns the one started here, else null.
     */
    public static synchronized StandInServer startUnlessRunning() throws IOException {
        if (running != null) return running;
        URI base = URI.create(System.getProperty("gugu.base.url", "http://localhost:8917/"));
        try (Socket ignored = new Socket(base.getHost(), base.getPort())) {
            return null;
        } catch (IOException notRunning) {
            running = start(base.getPort());
            return running;
        }
    }

    /** Starts the server on port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        String file = System.getProperty("gugu.server.data", "stubs/host/server-data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("tracks")) tracks.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("playlists")) playlists.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("videoPlaylists")) videoPlaylists.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.add("library", newLibrary(str(u, "id")));
            users.put(str(u, "id"), u);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request received, as "METHOD path params-or-body", oldest first (also GET _log?contains=). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(parseQuery(body));
            String entry = ex.getRequestMethod() + " " + path + " " + (body.isEmpty() || q.size() > 0 ? q : body);
            if (!path.equals("_log")) {
                log.add(entry);
                System.out.println("[stand-in] " + entry);
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("_log")) {
                JsonArray lines = new JsonArray();
                for (String line : log()) if (line.contains(q.getOrDefault("contains", ""))) lines.add(line);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(lines).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("media/")) {
                media(ex, path.substring(6));
            } else if (path.startsWith("img/")) {
                send(ex, 200, "image/png", image(path.substring(4)));
            } else if (path.startsWith("lyrics/")) {
                JsonObject t = tracks.get(path.substring(7));
                if (t == null) send(ex, 404, "text/plain", "no lyrics".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/plain; charset=utf-8", lyrics(t).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonElement reply;
                synchronized (this) {
                    reply = route(path, q, body, base, ex.getRequestHeaders().getFirst("Authorization"));
                }
                if (reply == null) send(ex, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String path, Map<String, String> q, String body, String base, String auth) {
        switch (path) {
            // --- app backend
            case "api/config":
            case "api/ad/statistics":
                return ok(data.get("config"));
            case "api/version":
                return ok(data.get("version"));
            case "api/feedback":
            case "api/log/download-exception":
            case "api/log/event":
            case "api/lyrics/feedback":
                return ok(new JsonPrimitive("received"));
            case "api/user/login":
                return login(q, base);
            case "api/user/playlists":
                return userPlaylists(q.get("user_id"), base);
            case "api/user/playlists/sync":
                return sync(JsonParser.parseString(body).getAsJsonObject());
            case "api/fm/tabs":
                return playlistPage(q, true, base);
            case "api/playlists/hot":
                return playlistPage(q, false, base);
            case "api/discovery/other":
                return other(q, base);
            case "api/tracks/free":
            case "api/search/mp3": {
                String query = q.getOrDefault("query", "");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject t : tracks.values()) if (bool(t, "free") && matches(t, query)) found.add(t);
                JsonObject page = songPage(found, q, base);
                if (path.equals("api/tracks/free")) page.add("infos", info("free", "Free music", "", "stand-in", found.size(), 0, 0, 0, base));
                return ok(page);
            }
            case "api/singers": {
                List<JsonElement> all = new ArrayList<>();
                for (JsonElement s : data.getAsJsonArray("singers")) all.add(s);
                JsonObject r = new JsonObject();
                JsonArray artists = new JsonArray();
                for (JsonElement s : page(all, q, r)) {
                    JsonObject a = new JsonObject();
                    a.addProperty("name", s.getAsString());
                    a.addProperty("imageurl", base + "img/singer-" + Math.abs(s.getAsString().hashCode()) + ".png");
                    artists.add(a);
                }
                r.addProperty("has_more", r.remove("hasMore").getAsInt() == 1);
                r.add("artists", artists);
                return ok(r);
            }
            case "api/charts": {
                List<JsonElement> all = new ArrayList<>();
                for (JsonElement id : data.getAsJsonArray("charts")) all.add(id);
                JsonObject r = new JsonObject();
                JsonArray lists = new JsonArray();
                for (JsonElement id : page(all, q, r)) {
                    JsonObject p = playlists.get(id.getAsString());
                    JsonObject l = new JsonObject();
                    l.add("infos", info(p, base));
                    l.add("songs", songs(p.getAsJsonArray("tracks"), base));
                    lists.add(l);
                }
                r.add("songListVos", lists);
                return ok(r);
            }
            case "api/search/hotwords":
                return ok(data.get("hotWords"));
            case "api/playlist/songs":
                return playlistSongs(q, base);
            case "api/playlist/create":
            case "api/playlist/delete":
            case "api/playlist/edit":
            case "api/playlist/song/add":
            case "api/playlist/song/delete":
            case "api/collection/add":
            case "api/collection/cancel":
                return edit(path, q, base);
            // --- video service
            case "video/search":
                return videoSearch(q, base);
            case "video/stream": {
                JsonObject t = tracks.get(q.get("id"));
                return t == null ? null : streamInfo(t, base);
            }
            case "video/playlist":
                return videoPlaylist(q, base);
            // --- YouTube Data API v3
            case "youtube/v3/playlists":
                return ytPlaylists(q, auth, base);
            case "youtube/v3/playlistItems":
                return ytPlaylistItems(q, base);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- backend

    private JsonObject login(Map<String, String> q, String base) {
        JsonObject user = null;
        if (q.containsKey("id")) {
            user = users.get(q.get("id"));
        } else if (q.get("token") != null && !q.get("token").isEmpty()) {
            for (JsonObject u : users.values()) if (q.get("token").equals(str(u, "token"))) user = u;
            if (user == null) {
                String id = "u" + (2000 + nextId++);
                user = new JsonObject();
                user.addProperty("id", id);
                user.addProperty("name", "User " + id);
                user.addProperty("email", id + "@example.com");
                user.addProperty("token", q.get("token"));
                user.addProperty("playlistVer", 0);
                user.add("library", newLibrary(id));
                users.put(id, user);
            }
        }
        if (user == null) return error("404", "unknown user");
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "name", "email", "playlistVer"}) r.add(k, user.get(k));
        r.addProperty("iconUrl", base + "img/" + str(user, "id") + ".png");
        return ok(r);
    }

    private JsonObject newLibrary(String uid) {
        JsonObject lib = new JsonObject();
        JsonObject fav = new JsonObject();
        fav.add("infos", info("fav-" + uid, "Favorites", "", uid, 0, 0, 0, 0, ""));
        fav.add("songs", new JsonArray());
        lib.add("favorite", fav);
        lib.add("songlists", new JsonArray());
        lib.add("collections", new JsonArray());
        return lib;
    }

    /** The user's playlists with their songs filled in from the track data. */
    private JsonObject userPlaylists(String uid, String base) {
        JsonObject user = users.get(uid);
        if (user == null) return error("404", "unknown user");
        JsonObject lib = user.getAsJsonObject("library");
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid);
        r.add("playlistVer", user.get("playlistVer"));
        r.add("favorite", expand(lib.getAsJsonObject("favorite"), base));
        JsonArray lists = new JsonArray();
        for (JsonElement l : lib.getAsJsonArray("songlists")) lists.add(expand(l.getAsJsonObject(), base));
        r.add("songlists", lists);
        r.add("collections", lib.get("collections"));
        return ok(r);
    }

    private JsonObject expand(JsonObject list, String base) {
        JsonObject l = new JsonObject();
        JsonObject infos = list.getAsJsonObject("infos").deepCopy();
        infos.addProperty("songNum", list.getAsJsonArray("songs").size());
        infos.addProperty("coverUrl", base + "img/" + str(infos, "id") + ".png");
        l.add("infos", infos);
        l.add("songs", songs(list.getAsJsonArray("songs"), base));
        return l;
    }

    /** Replaces the user's playlists by the uploaded ones (songs kept as video ids) and takes their version. */
    private JsonObject sync(JsonObject m) {
        JsonObject user = users.get(str(m, "uid"));
        if (user == null) return error("404", "unknown user");
        JsonObject lib = newLibrary(str(m, "uid"));
        if (m.has("favorite")) lib.add("favorite", stored(m.getAsJsonObject("favorite"), "fav-" + str(m, "uid")));
        if (m.has("songlists")) for (JsonElement l : m.getAsJsonArray("songlists")) lib.getAsJsonArray("songlists").add(stored(l.getAsJsonObject(), null));
        if (m.has("collections")) lib.add("collections", m.get("collections"));
        user.add("library", lib);
        user.add("playlistVer", m.get("playlistVer"));
        return ok(new JsonPrimitive("synced"));
    }

    private JsonObject stored(JsonObject list, String id) {
        JsonObject infos = list.has("infos") ? list.getAsJsonObject("infos").deepCopy() : new JsonObject();
        if (id != null) infos.addProperty("id", id);
        if (str(infos, "id").isEmpty()) infos.addProperty("id", "up" + nextId++);
        JsonArray sids = new JsonArray();
        if (list.has("songs")) for (JsonElement s : list.getAsJsonArray("songs")) sids.add(str(s, "sid"));
        JsonObject l = new JsonObject();
        l.add("infos", infos);
        l.add("songs", sids);
        return l;
    }

    /** A user's edit; each one raises the user's playlist version. */
    private JsonObject edit(String path, Map<String, String> q, String base) {
        JsonObject user = users.get(q.get("user_id"));
        if (user == null) return error("404", "unknown user");
        JsonObject lib = user.getAsJsonObject("library");
        JsonArray lists = lib.getAsJsonArray("songlists");
        String listId = q.get("song_list_id");
        JsonObject result = null;
        if (path.equals("api/playlist/create")) {
            JsonObject l = new JsonObject();
            result = info("up" + nextId++, q.get("song_list_name"), "", str(user, "id"), 0, 0, 0, 0, base);
            result.addProperty("createTime", System.currentTimeMillis());
            l.add("infos", result);
            l.add("songs", new JsonArray());
            lists.add(l);
        } else if (path.startsWith("api/collection/")) {
            JsonArray cols = lib.getAsJsonArray("collections");
            removeById(cols, listId, false);
            if (path.endsWith("add")) {
                JsonObject p = playlists.containsKey(listId) ? playlists.get(listId) : videoPlaylists.get(listId);
                if (p == null) return error("404", "unknown playlist");
                cols.add(info(p, base));
            }
        } else {
            JsonObject list = findList(lib, listId);
            if (list == null) return error("404", "unknown playlist");
            if (path.equals("api/playlist/delete")) removeById(lists, listId, true);
            else if (path.equals("api/playlist/edit")) list.getAsJsonObject("infos").addProperty("name", q.get("name"));
            else {
                JsonArray songs = list.getAsJsonArray("songs");
                songs.remove(new JsonPrimitive(q.get("song_id")));
                if (path.endsWith("add")) songs.add(q.get("song_id"));
            }
        }
        user.addProperty("playlistVer", user.get("playlistVer").getAsLong() + 1);
        return result != null ? ok(result) : ok(new JsonPrimitive("done"));
    }

    private JsonObject findList(JsonObject lib, String id) {
        if (str(lib.getAsJsonObject("favorite").getAsJsonObject("infos"), "id").equals(id)) return lib.getAsJsonObject("favorite");
        for (JsonElement l : lib.getAsJsonArray("songlists")) if (str(l.getAsJsonObject().get("infos"), "id").equals(id)) return l.getAsJsonObject();
        return null;
    }

    private static void removeById(JsonArray array, String id, boolean nested) {
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonElement infos = nested ? array.get(i).getAsJsonObject().get("infos") : array.get(i);
            if (str(infos, "id").equals(id)) array.remove(i);
        }
    }

    /** Backend and video playlists: FM lists, or the rest by popularity, filtered by language. */
    private JsonObject playlistPage(Map<String, String> q, boolean fm, String base) {
        List<JsonObject> all = new ArrayList<>();
        String lang = q.getOrDefault("channel_lang", "*");
        for (JsonObject p : playlists.values()) if (bool(p, "fm") == fm && langOk(p, lang)) all.add(p);
        if (!fm) {
            for (JsonObject p : videoPlaylists.values()) if (langOk(p, lang)) all.add(p);
            all.sort(Comparator.comparingLong(p -> -p.get("playedCount").getAsLong()));
        }
        JsonObject r = new JsonObject();
        List<JsonObject> shown = "-1".equals(q.get("page_no")) ? all : page(all, q, r);
        if (!r.has("hasMore")) r.addProperty("hasMore", 0);
        JsonArray infos = new JsonArray();
        for (JsonObject p : shown) infos.add(info(p, base));
        r.add("playlists", infos);
        return ok(r);
    }

    private JsonObject other(Map<String, String> q, String base) {
        JsonObject r = new JsonObject();
        JsonArray slides = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("slideShows")) {
            JsonObject o = s.getAsJsonObject().deepCopy();
            o.addProperty("imgUrl", base + "img/slide-" + str(o, "extraData") + ".png");
            slides.add(o);
        }
        r.add("slideShows", slides);
        JsonObject hot = null, latest = null;
        for (JsonObject p : playlists.values()) {
            if (bool(p, "fm") || !langOk(p, q.getOrDefault("channel_lang", "*"))) continue;
            if (hot == null || p.get("playedCount").getAsLong() > hot.get("playedCount").getAsLong()) hot = p;
            if (latest == null || p.get("createTime").getAsLong() > latest.get("createTime").getAsLong()) latest = p;
        }
        if (hot != null) r.add("hotPlaylist", info(hot, base));
        if (latest != null) r.add("latestPlaylist", info(latest, base));
        r.add("weekTopList", info(playlists.get(data.getAsJsonArray("charts").get(0).getAsString()), base));
        return ok(r);
    }

    private JsonObject playlistSongs(Map<String, String> q, String base) {
        String id = q.get("song_list_id");
        JsonObject p = playlists.get(id);
        JsonArray ids = p != null ? p.getAsJsonArray("tracks") : null;
        JsonObject infos = p != null ? info(p, base) : null;
        for (JsonObject u : users.values()) {
            JsonObject l = p == null ? findList(u.getAsJsonObject("library"), id) : null;
            if (l != null) {
                ids = l.getAsJsonArray("songs");
                infos = l.getAsJsonObject("infos").deepCopy();
                infos.addProperty("songNum", ids.size());
            }
        }
        if (ids == null) return error("404", "unknown playlist");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : ids) if (tracks.containsKey(t.getAsString())) list.add(tracks.get(t.getAsString()));
        if ("true".equals(q.get("random"))) Collections.shuffle(list);
        JsonObject r = songPage(list, q, base);
        r.add("infos", infos);
        return ok(r);
    }

    private JsonObject songPage(List<JsonObject> list, Map<String, String> q, String base) {
        JsonObject r = new JsonObject();
        JsonArray songs = new JsonArray();
        for (JsonObject t : page(list, q, r)) songs.add(song(t, base));
        r.add("songs", songs);
        return r;
    }

    private JsonArray songs(JsonArray ids, String base) {
        JsonArray songs = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject t = tracks.get(id.getAsString());
            if (t != null) songs.add(song(t, base));
        }
        return songs;
    }

    private JsonObject song(JsonObject t, String base) {
        JsonObject s = new JsonObject();
        s.addProperty("sid", str(t, "id"));
        s.addProperty("title", str(t, "title"));
        s.addProperty("singer", str(t, "channel"));
        s.addProperty("cover", base + "img/" + str(t, "id") + ".png");
        s.add("duration", t.get("duration"));
        if (bool(t, "free")) s.addProperty("url", base + "media/" + str(t, "id") + ".mp3");
        return s;
    }

    private JsonObject info(JsonObject p, String base) {
        boolean video = videoPlaylists.containsKey(str(p, "id"));
        return info(str(p, "id"), str(p, "name"), str(p, "description"), str(p, video ? "uploader" : "owner"),
                p.getAsJsonArray("tracks").size(), p.get("playedCount").getAsLong(), video ? 1 : p.has("source") ? p.get("source").getAsInt() : 0,
                p.has("createTime") ? p.get("createTime").getAsLong() : 0, base);
    }

    private static JsonObject info(String id, String name, String description, String owner, int songNum,
                                   long playedCount, int source, long createTime, String base) {
        JsonObject i = new JsonObject();
        i.addProperty("id", id);
        i.addProperty("name", name);
        i.addProperty("description", description);
        i.addProperty("owner", owner);
        i.addProperty("coverUrl", base + "img/" + id + ".png");
        i.addProperty("songNum", songNum);
        i.addProperty("playedCount", playedCount);
        i.addProperty("source", source);
        i.addProperty("createTime", createTime);
        return i;
    }

    // ---------------------------------------------------------------- video service

    private JsonObject videoSearch(Map<String, String> q, String base) {
        String query = q.getOrDefault("q", "");
        String filter = q.getOrDefault("filter", "");
        List<JsonObject> found = new ArrayList<>();
        if (filter.isEmpty() || filter.contains("videos")) {
            for (JsonObject t : tracks.values()) if (matches(t, query)) found.add(streamItem(t, base));
        }
        if (filter.isEmpty() || filter.contains("playlists")) {
            for (JsonObject p : videoPlaylists.values()) if (matches(p, query)) found.add(playlistItem(p, base));
        }
        int page = Integer.parseInt(q.getOrDefault("page", "0"));
        return itemPage(found, page, 10, "video/search?q=" + enc(query) + "&filter=" + enc(filter)
                + "&sort=" + enc(q.getOrDefault("sort", "")) + "&page=");
    }

    private JsonObject videoPlaylist(Map<String, String> q, String base) {
        JsonObject p = videoPlaylists.get(q.get("id"));
        if (p == null) return null;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : p.getAsJsonArray("tracks")) items.add(streamItem(tracks.get(id.getAsString()), base));
        JsonObject r = itemPage(items, Integer.parseInt(q.getOrDefault("page", "0")), 10, "video/playlist?id=" + enc(str(p, "id")) + "&page=");
        JsonObject item = playlistItem(p, base);
        for (String k : new String[]{"name", "uploaderName", "thumbnailUrl", "streamCount"}) r.add(k, item.get(k));
        return r;
    }

    private static JsonObject itemPage(List<JsonObject> all, int page, int size, String next) {
        JsonObject r = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) items.add(all.get(i));
        r.add("items", items);
        if ((page + 1) * size < all.size()) r.addProperty("nextPage", next + (page + 1));
        return r;
    }

    private JsonObject streamItem(JsonObject t, String base) {
        JsonObject i = new JsonObject();
        i.addProperty("type", "stream");
        i.addProperty("url", WATCH + str(t, "id"));
        i.addProperty("name", str(t, "title"));
        i.addProperty("uploaderName", str(t, "channel"));
        i.addProperty("thumbnailUrl", base + "img/" + str(t, "id") + ".png");
        i.add("duration", t.get("duration"));
        return i;
    }

    private JsonObject playlistItem(JsonObject p, String base) {
        JsonObject i = new JsonObject();
        i.addProperty("type", "playlist");
        i.addProperty("url", LIST + str(p, "id"));
        i.addProperty("name", str(p, "name"));
        i.addProperty("uploaderName", str(p, "uploader"));
        i.addProperty("thumbnailUrl", base + "img/" + str(p, "id") + ".png");
        i.addProperty("streamCount", p.getAsJsonArray("tracks").size());
        return i;
    }

    /** Stream info with the formats served under media/. */
    private JsonObject streamInfo(JsonObject t, String base) {
        JsonObject r = streamItem(t, base);
        r.remove("type");
        r.addProperty("id", str(t, "id"));
        JsonArray audio = new JsonArray();
        JsonArray video = new JsonArray();
        for (Map.Entry<String, Integer> f : FORMATS.entrySet()) {
            JsonObject s = new JsonObject();
            String name = str(t, "id") + f.getKey();
            s.addProperty("url", base + "media/" + name);
            s.addProperty("format", name.substring(name.lastIndexOf('.') + 1));
            if (f.getKey().contains("p.")) {
                s.addProperty("resolution", f.getKey().substring(1, f.getKey().indexOf('.')));
                s.addProperty("videoOnly", f.getKey().startsWith("-720"));
                video.add(s);
            } else if (!f.getKey().equals(".mp3")) {
                s.addProperty("bitrate", f.getValue());
                audio.add(s);
            }
        }
        r.add("audioStreams", audio);
        r.add("videoStreams", video);
        return r;
    }

    /** Served media: file name suffix to kbit/s. */
    private static final Map<String, Integer> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(".m4a", 128);
        FORMATS.put(".webm", 160);
        FORMATS.put(".mp3", 128);
        FORMATS.put("-360p.mp4", 500);
        FORMATS.put("-720p.mp4", 1500);
    }

    /** Generated bytes of duration x bitrate, with Range support; at gugu.media.rate KB/s when that is set, else at once. */
    private void media(HttpExchange ex, String name) throws IOException {
        JsonObject t = null;
        int kbps = 0;
        for (Map.Entry<String, Integer> f : FORMATS.entrySet()) {
            if (name.endsWith(f.getKey()) && tracks.containsKey(name.substring(0, name.length() - f.getKey().length()))) {
                t = tracks.get(name.substring(0, name.length() - f.getKey().length()));
                kbps = f.getValue();
            }
        }
        if (t == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long length = t.get("duration").getAsLong() * kbps * 125;
        long from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            // A suffix range such as bytes=-500 has no start to parse, so it fails here and gets a
            // 500 reply, whereas HTTP servers send the last 500 bytes.
            from = Long.parseLong(r[0]);
            if (r.length > 1 && !r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".webm") ? "audio/webm" : "audio/mp4");
        long count = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // The JDK server spells its own length header "Content-length", and a JVM HttpURLConnection
        // (unlike Android's) keys getHeaderFields() case-sensitively; Aria reads the file length
        // from that map under "Content-Length". putAll keeps the spelling real servers send.
        ex.getResponseHeaders().putAll(Collections.singletonMap("Content-Length",
                Collections.singletonList(String.valueOf(count))));
        ex.sendResponseHeaders(code, count);
        long rate = Long.getLong("gugu.media.rate", 0) * 1024;
        byte[] buf = new byte[rate > 0 ? (int) Math.min(65536, Math.max(1024, rate / 10)) : 65536];
        int seed = str(t, "id").hashCode();
        long start = System.currentTimeMillis();
        try (OutputStream out = ex.getResponseBody()) {
            for (long pos = from; pos <= to; ) {
                int n = (int) Math.min(buf.length, to - pos + 1);
                for (int i = 0; i < n; i++) buf[i] = (byte) ((pos + i) * 31 + seed);
                out.write(buf, 0, n);
                pos += n;
                if (rate > 0) Thread.sleep(Math.max(0, start + (pos - from) * 1000 / rate - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    // ---------------------------------------------------------------- YouTube Data API v3, lyrics, images

    private JsonObject ytPlaylists(Map<String, String> q, String auth, String base) {
        // Unlike the YouTube Data API, which requires one filter among id, channelId and mine,
        // this stub ignores those parameters: it lists every video playlist unless the
        // Authorization header ends in a user's token and that user has youtubePlaylists.
        List<String> ids = new ArrayList<>(videoPlaylists.keySet());
        for (JsonObject u : users.values()) {
            if (auth != null && auth.endsWith(" " + str(u, "token")) && u.has("youtubePlaylists")) {
                ids.clear();
                for (JsonElement id : u.getAsJsonArray("youtubePlaylists")) ids.add(id.getAsString());
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (String id : ids) {
            JsonObject p = videoPlaylists.get(id);
            JsonObject item = new JsonObject();
            // The part parameter is ignored, so snippet and contentDetails are always filled,
            // whereas the API returns only the parts requested.
            item.addProperty("kind", "youtube#playlist");
            item.addProperty("id", id);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", str(p, "name"));
            snippet.addProperty("description", str(p, "description"));
            snippet.addProperty("channelTitle", str(p, "uploader"));
            snippet.add("thumbnails", thumbnails(base + "img/" + id + ".png"));
            item.add("snippet", snippet);
            JsonObject details = new JsonObject();
            details.addProperty("itemCount", p.getAsJsonArray("tracks").size());
            item.add("contentDetails", details);
            items.add(item);
        }
        return ytPage("youtube#playlistListResponse", items, q);
    }

    private JsonObject ytPlaylistItems(Map<String, String> q, String base) {
        JsonObject p = videoPlaylists.get(q.get("playlistId"));
        // An unknown playlistId gets the generic 404 body from handle, not the API's JSON error
        // object with a code and message.
        if (p == null) return null;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : p.getAsJsonArray("tracks")) {
            JsonObject t = tracks.get(id.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#playlistItem");
            item.addProperty("id", str(p, "id") + "." + items.size());
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", str(t, "title"));
            snippet.addProperty("description", "");
            snippet.addProperty("channelTitle", str(t, "channel"));
            snippet.addProperty("playlistId", str(p, "id"));
            snippet.addProperty("position", items.size());
            snippet.add("thumbnails", thumbnails(base + "img/" + str(t, "id") + ".png"));
            JsonObject resource = new JsonObject();
            resource.addProperty("kind", "youtube#video");
            resource.addProperty("videoId", str(t, "id"));
            snippet.add("resourceId", resource);
            item.add("snippet", snippet);
            JsonObject details = new JsonObject();
            details.addProperty("videoId", str(t, "id"));
            item.add("contentDetails", details);
            items.add(item);
        }
        return ytPage("youtube#playlistItemListResponse", items, q);
    }

    /** Page tokens are "P" + the offset of the page. */
    private static JsonObject ytPage(String kind, List<JsonObject> all, Map<String, String> q) {
        int max = Integer.parseInt(q.getOrDefault("maxResults", "5"));
        String token = q.getOrDefault("pageToken", "");
        int from = token.startsWith("P") ? Integer.parseInt(token.substring(1)) : 0;
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        if (from + max < all.size()) r.addProperty("nextPageToken", "P" + (from + max));
        if (from > 0) r.addProperty("prevPageToken", "P" + Math.max(0, from - max));
        JsonObject info = new JsonObject();
        info.addProperty("totalResults", all.size());
        info.addProperty("resultsPerPage", max);
        r.add("pageInfo", info);
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + max); i++) items.add(all.get(i));
        r.add("items", items);
        return r;
    }

    private static JsonObject thumbnails(String url) {
        JsonObject t = new JsonObject();
        for (String size : new String[]{"default", "medium", "high"}) {
            JsonObject one = new JsonObject();
            one.addProperty("url", url);
            t.add(size, one);
        }
        return t;
    }

    /** LRC text: the title and one line per 10 s of the track. */
    private static String lyrics(JsonObject t) {
        StringBuilder sb = new StringBuilder("[ti:" + str(t, "title") + "]\n[ar:" + str(t, "channel") + "]\n");
        long duration = t.get("duration").getAsLong();
        for (long s = 0, n = 1; s < duration; s += 10, n++) {
            sb.append(String.format(Locale.US, "[%02d:%02d.00]%s, line %d\n", s / 60, s % 60, str(t, "title"), n));
        }
        return sb.toString();
    }

    private final Map<String, byte[]> images = new HashMap<>();

    /** A 64x64 PNG in one colour taken from the name. */
    private synchronized byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(name, png);
        }
        return png;
    }

    // ---------------------------------------------------------------- helpers

    /** page_no / page_count paging; sets hasMore (1 or 0) on r. */
    private static <T> List<T> page(List<T> all, Map<String, String> q, JsonObject r) {
        int no = Integer.parseInt(q.getOrDefault("page_no", "0"));
        int count = Integer.parseInt(q.getOrDefault("page_count", "20"));
        int from = Math.max(0, no) * count;
        r.addProperty("hasMore", from + count < all.size() ? 1 : 0);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + count));
    }

    /** Every word of the query is found in the title/name or the channel/uploader. */
    private static boolean matches(JsonObject o, String query) {
        String text = (str(o, "title") + " " + str(o, "name") + " " + str(o, "channel") + " " + str(o, "uploader")).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!text.contains(word)) return false;
        return true;
    }

    private static boolean langOk(JsonObject p, String lang) {
        return "*".equals(lang) || !p.has("lang") || "*".equals(str(p, "lang")) || str(p, "lang").equalsIgnoreCase(lang);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "200");
        r.add("data", data);
        return r;
    }

    private static JsonObject error(String status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("errorMsg", message);
        return r;
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
