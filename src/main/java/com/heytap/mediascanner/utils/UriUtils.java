/*
 * Turns a MediaStore file id on the external volume into its content URI string.
 */
package com.heytap.mediascanner.utils;

import android.provider.MediaStore;

public class UriUtils {
    public static String getExternalFilesUri(long id) {
        return MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL, id).toString();
    }
}
