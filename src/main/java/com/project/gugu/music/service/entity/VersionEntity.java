/*
 * Read-only version record: an int code, a version string, text content, a forceUpdate flag and a
 * url. The fields are private with getters only, so nothing in this class sets them.
 */
package com.project.gugu.music.service.entity;

public class VersionEntity {
    private int versionCode;
    private String version;
    private String content;
    private boolean forceUpdate;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUrl() {
        return url;
    }
}
