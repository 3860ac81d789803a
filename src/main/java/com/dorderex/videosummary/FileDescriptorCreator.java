/*
 * Opens read-only descriptors for one content Uri through a ContentResolver and hands them out as
 * raw int descriptors. Each ParcelFileDescriptor it opens is kept in a list so that close() can
 * visit them all.
 */
package com.dorderex.videosummary;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileDescriptorCreator implements AutoCloseable {
    private static final String TAG = "ouaFDCreator";

    private final Uri uri;
    private final ContentResolver contentResolver;
    private List<ParcelFileDescriptor> fdList = new ArrayList<>();

    public FileDescriptorCreator(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    /**
     * Each call opens a fresh descriptor, and detachFd hands the raw int to the caller. A return
     * of -1 means the resolver could not open the Uri.
     */
    public int create() {
        try {
            ParcelFileDescriptor parcelFd = contentResolver.openFileDescriptor(uri, "r");
            fdList.add(parcelFd);
            return parcelFd.detachFd();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Create FD fails. Uri=" + uri.getPath(), e);
            return -1;
        }
    }

    public String getPath() {
        return uri.getPath();
    }

    @Override
    public void close() {
        // A failing close is logged and rethrown as RuntimeException, which ends the loop before
        // later entries are reached.
        for (ParcelFileDescriptor pfd: fdList ) {
            try {
                pfd.close();
            } catch (IOException e) {
                Log.e(TAG, "Close file descriptor fails", e);
                throw new RuntimeException(e);
            }
        }
    }
}
