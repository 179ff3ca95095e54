/* Stand-in for the NewPipe extractor (not served here): only what the app calls, read from the stand-in video service. */
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    MPEG_4("mp4", false),
    M4A("m4a", true),
    WEBMA("webm", true);

    private final String suffix;
    private final boolean audio;

    MediaFormat(String suffix, boolean audio) {
        this.suffix = suffix;
        this.audio = audio;
    }

    public String getSuffix() {
        return suffix;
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
