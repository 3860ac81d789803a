package com.pribelio.requestconverter.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class UriUtils {
    private static final String TAG = "UriUtils";
    // the prefix of content Uri
    public static final String CONTENT_PREFIX = "content://";

    private static final String FILE_SCHEME = "file";

    public static ParcelFileDescriptor openUri(Context context, Uri uri) {
        if(null == context) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        try {
            // Opened read-only; the returned descriptor belongs to the caller, who must close it.
            return cr.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException fne){
            // File not found
            fne.printStackTrace();
        }
        return null;
    }

    public static <T> T openUri(Context context, Uri uri, OnDataCallback<T, FileDescriptor> onCallback) throws Exception {
        if (context == null || onCallback == null) {
            return null;
        }

        ParcelFileDescriptor pfd = null;
        try {
            pfd = openUri(context, uri);
            if (pfd == null || pfd.getFileDescriptor() == null) {
                return null;
            }
            // The descriptor is closed in the finally block once doCall returns, so the callback
            // must not keep it.
            return onCallback.doCall(pfd.getFileDescriptor());
        } finally {
            Utils.closeSilently(pfd);
        }
    }

    public static <T> T openUriFd(Context context, Uri uri, OnDataCallback<T,Integer> onCallback) throws Exception {
        if (context == null || onCallback==null) {
            return null;
        }
        ParcelFileDescriptor pfd = null;
        try {
            pfd = openUri(context, uri);
            if (pfd == null || pfd.getFileDescriptor() == null) {
                return null;
            }
            // detachFd hands the raw integer descriptor to the callback, so closing the
            // ParcelFileDescriptor afterwards leaves it open and the callback owns closing it.
            return onCallback.doCall(pfd.detachFd());
        } finally {
            Utils.closeSilently(pfd);
        }
    }

    public static InputStream openUriStream(Context context, Uri uri) {
        if(null == context) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        try {
            // The returned stream must be closed by the caller.
            return cr.openInputStream(uri);
        } catch (FileNotFoundException fne){
            // File not found
            fne.printStackTrace();
        }
        return null;
    }

    public static OutputStream openUriOutStream(Context context, Uri uri){
        if(null == context){
            return null;
        }
       try{
           return context.getContentResolver().openOutputStream(uri);
       }catch (FileNotFoundException e) {
            e.printStackTrace();
       }

        return null;
    }

    public static <T> T openUriStream(Context context, Uri uri, OnDataCallback<T,InputStream> onCallback) throws Exception {
        if(onCallback == null) {
            return null;
        }
        InputStream stream = null;
        try {
            // A null context makes the inner call return null, so the callback is never invoked.
            stream = openUriStream(context, uri);
            if(stream == null) {
                return null;
            }
            return onCallback.doCall(stream);
        } finally{
            Utils.closeSilently(stream);
        }
    }

    public static <T> T openUriOutStream(Context context, Uri uri, OnDataCallback<T,OutputStream> onCallback) throws Exception {
        if(onCallback == null){
            return null;
        }
        OutputStream stream = null;
        try {
            stream = openUriOutStream(context,uri);
            if (stream == null){
                return null;
            }
            return onCallback.doCall(stream);
        }finally {
            Utils.closeSilently(stream);
        }
    }

    /**
     * Turns an opened resource of type K into a result of type T; anything it throws reaches the
     * caller after the resource is closed.
     */
    public interface OnDataCallback<T, K> {
        T doCall(K k) throws Exception;
    }

    public static boolean checkUriExist(Context context, Uri uri) {
        if (context == null) {
            return false;
        }
        ContentResolver cr = context.getContentResolver();
        ParcelFileDescriptor pfd = null;
        try {
            // Opening a read descriptor is the existence test; a missing target shows as
            // FileNotFoundException, and the descriptor is closed again at once.
            pfd = cr.openFileDescriptor(uri, "r");
            if (pfd == null) {
                return false;
            }
            if (pfd.getFileDescriptor() == null) {
                return false;
            }
        } catch (FileNotFoundException fne) {
            // File not found
            fne.printStackTrace();
            return false;
        } finally {
            Utils.closeSilently(pfd);
        }
        return true;
    }

    public static boolean isUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith(UriUtils.CONTENT_PREFIX);
    }

    public static Uri toUri(String path) {
        if (isUri(path)) {
            return Uri.parse(path);
        } else {
            // Anything that is not a content URI, including strings with other schemes, becomes a
            // file-scheme URI.
            return pathToUri(path);
        }
    }

    public static Uri pathToUri(String inputPath) {
        // appendPath encodes the whole input as one path segment, so its slashes are escaped
        // rather than splitting it.
        return new Uri.Builder().scheme(FILE_SCHEME).appendPath(inputPath).build();
    }

    public static boolean checkDomain(String urlStr, String[] domainList) throws URISyntaxException {
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }
        if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
            return false;
        }
        if (domainList == null) {
            return false;
        }
        // A malformed URL throws URISyntaxException to the caller instead of returning false.
        URI uri = new URI(urlStr);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        for (String domain : domainList) {
            // A match needs a dot boundary: for "example.com", the hosts "example.com" and
            // "a.example.com" match but "badexample.com" does not.
            if (host.endsWith("." + domain) || host.equals(domain)) {
                return true;
            }
        }
        return false;
    }

    public static Uri getMediaUriByPath(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Before Android 10 the result is always null, so checkAndGetUriByFilePath keeps the
        // original path there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }

        Uri externalContentUri = MediaStore.Files.getContentUri("external");
        Cursor query = null;
        try {
            // The match is on display name alone, the text after the last slash, so folders are
            // not compared and only the first row returned is used.
            query = context.getContentResolver().query(
                    externalContentUri,
                    null,
                    MediaStore.Files.FileColumns.DISPLAY_NAME + "= ?",
                    new String[]{filePath.substring(filePath.lastIndexOf("/") + 1)},
                    null);
            // An empty result skips to the final null, as does any exception, which is logged.
            if (query.moveToFirst()) {
                long id = query.getLong(query.getColumnIndex(MediaStore.Files.FileColumns._ID));
                return ContentUris.withAppendedId(externalContentUri, id);
            }
        } catch (Exception e) {
            Debugger.w(TAG, "getMediaUriByPath exception: ", e);
        } finally {
            Utils.closeSilently(query);
        }
        return null;
    }

    public static String checkAndGetUriByFilePath(Context context, String filePath, String fileSystemPath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // A plain path is swapped for a MediaStore URI when one is found; otherwise it is returned
        // as given.
        if (!UriUtils.isUri(filePath)) {
            Uri mediaUri = UriUtils.getMediaUriByPath(context, filePath);
            if (mediaUri != null) {
                filePath = mediaUri.toString();
            }
        } else if (!FileUtil.isFileExist(context, filePath)) {
            Debugger.d(TAG, "fileSystemPath = " + fileSystemPath);
            if (!TextUtils.isEmpty(fileSystemPath)) {
                Uri mediaUri = UriUtils.getMediaUriByPath(context, fileSystemPath);
                if (mediaUri != null) {
                    filePath = mediaUri.toString();
                }
            }
        }
        return filePath;
    }
}
