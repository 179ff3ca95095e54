/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    MPEG_4("mp4", "video/mp4", false),
    WEBM("webm", "video/webm", false),
    M4A("m4a", "audio/mp4", true),
    WEBMA("webm", "audio/webm", true),
    MP3("mp3", "audio/mpeg", true);

    private final String suffix;
    private final String mimeType;
    private final boolean audio;

    MediaFormat(String suffix, String mimeType, boolean audio) {
        this.suffix = suffix;
        this.mimeType = mimeType;
        this.audio = audio;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The format with this file suffix among the audio or the video formats, or null.
     */
    public static MediaFormat fromSuffix(String suffix, boolean audio) {
        for (MediaFormat f : values()) {
            if (f.audio == audio && f.suffix.equalsIgnoreCase(suffix)) {
                return f;
            }
        }
        return null;
    }
}
