/*
 * Maps nullable Date values to and from epoch-millisecond Long timestamps, passing null through
 * unchanged in both directions.
 */
package com.project.gugu.music.service.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
