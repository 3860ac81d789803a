/*
 * Opens a content URL through the ContentResolver and returns a detached raw file descriptor,
 * which the caller must close. Returns -1 on any exception.
 */
package com.calvetix.kadian;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public class utils {
    public static int openFdForContentUrl(Context context, String url, String mode) {
        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(url), mode);
            return pfd.detachFd();
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

}
