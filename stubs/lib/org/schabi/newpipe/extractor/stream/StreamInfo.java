/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor.stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.VideoService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The formats of a video, read from the video service's video/stream?id=.
 */
public class StreamInfo {
    /**
     * Stub of the library's StreamInfo that holds only audio and video streams. Video-only streams
     * go into getVideoStreams and are marked by isVideoOnly, whereas the library keeps them in a
     * separate getVideoOnlyStreams list.
     */
    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<VideoStream> videoStreams = new ArrayList<>();

    /**
     * url is a watch link (...watch?v=ID or youtu.be/ID).
     */
    public static StreamInfo getInfo(StreamingService service, String url) throws IOException, ExtractionException {
        String id = VideoService.videoId(url);
        if (id.isEmpty()) {
            throw new ExtractionException("Not a video link: " + url);
        }
        JsonObject o = VideoService.fetch("video/stream?id=" + VideoService.encode(id));
        StreamInfo info = new StreamInfo();
        if (o.has("audioStreams")) {
            for (JsonElement e : o.getAsJsonArray("audioStreams")) {
                JsonObject s = e.getAsJsonObject();
                info.audioStreams.add(new AudioStream(VideoService.str(s, "url"),
                        MediaFormat.fromSuffix(VideoService.str(s, "format"), true), (int) VideoService.num(s, "bitrate")));
            }
        }
        if (o.has("videoStreams")) {
            for (JsonElement e : o.getAsJsonArray("videoStreams")) {
                JsonObject s = e.getAsJsonObject();
                info.videoStreams.add(new VideoStream(VideoService.str(s, "url"),
                        MediaFormat.fromSuffix(VideoService.str(s, "format"), false), VideoService.str(s, "resolution"),
                        s.has("videoOnly") && s.get("videoOnly").getAsBoolean()));
            }
        }
        return info;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }
}
