// Stands in for rxmedialoader (com.yuyakaido.android.rxmedialoader): builds a Folder from a MediaStore row.
package com.yuyakaido.android.rxmedialoader.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.yuyakaido.android.rxmedialoader.entity.Folder;

public class FolderUtil {

    /** Reads the bucket id of the cursor's current row. */
    public static Folder valueOfFolder(Cursor cursor, String path) {
        Folder folder = new Folder();
        folder.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_ID));
        return folder;
    }
}
