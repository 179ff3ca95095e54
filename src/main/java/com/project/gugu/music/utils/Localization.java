package com.project.gugu.music.utils;

import java.util.TimeZone;

public class Localization {

    /**
     * The device's time zone id, e.g. "Europe/Berlin".
     */
    public static String getDefaultTz() {
        return TimeZone.getDefault().getID();
    }
}
