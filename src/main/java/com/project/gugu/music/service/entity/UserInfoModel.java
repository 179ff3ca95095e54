package com.project.gugu.music.service.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.project.gugu.music.utils.PrefsUtils;

/**
 * The signed-in user as the backend returns it. playlistVer is the server's playlist version; the
 * local version is kept in prefs under getPlaylistVerKey() and raised by increaseVer on each edit.
 */
public class UserInfoModel {
    private String id;
    private String name;
    private String email;
    private String iconUrl;
    private long playlistVer;

    public static UserInfoModel fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserInfoModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String getPlaylistVerKey() {
        return "playlist_ver_" + id;
    }

    /**
     * Raises the local playlist version by one, starting from the server's when none is stored.
     */
    public void increaseVer() {
        long cur = PrefsUtils.getLong(getPlaylistVerKey(), playlistVer);
        PrefsUtils.putLong(getPlaylistVerKey(), Math.max(cur, playlistVer) + 1);
    }

    /**
     * Records ver as both the server and the local version and saves the user.
     */
    public void updateAndSavePlaylistVer(long ver) {
        playlistVer = ver;
        PrefsUtils.putLong(getPlaylistVerKey(), ver);
        PrefsUtils.putString("key_user_info", toJson());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getPlaylistVer() {
        return playlistVer;
    }
}
