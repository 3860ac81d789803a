/*
 * Opens read-only file descriptors for one content URI on demand and gives callers their raw
 * integer values, keeping each wrapper so close() can release them together.
 */
package com.soldalix.file;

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

    private final ContentResolver contentResolver;
    private final  Uri uri;

    /**
     * Grows by one entry per successful create() and is never cleared, so close() revisits every
     * wrapper opened.
     */
    private List<ParcelFileDescriptor> fdList = new ArrayList<>();

    public FileDescriptorCreator(final ContentResolver contentResolver, final Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    public int create() {
        try {
            ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "r");
            fdList.add(pfd);
            // After detaching, the caller owns the integer fd; the wrapper kept in fdList no
            // longer does.
            final int fd = pfd.detachFd();
            Log.d(TAG, "Create fd=" + fd + ", for uri=" + uri.toString());
            return fd;
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "Create FD fails. Uri=" + uri.toString(), fnfe);
            // -1 signals failure, since valid descriptors are non-negative.
            return -1;
        }
    }

    @Override
    public void close() {
        for(ParcelFileDescriptor pfd : fdList) {
            try {
                pfd.close();
            } catch (IOException ioe) {
                Log.e(TAG, "Close file descriptor fails", ioe);
                throw new RuntimeException(ioe);
            }
        }
    }

}
