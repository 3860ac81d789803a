/*
 * Wraps the app's ContentResolver so that other code can open, test and measure content at a URI,
 * turn plain paths into URIs, and check web hosts against a domain allow list. The open helpers
 * print a FileNotFoundException and return null, so every caller has to check for null. The static
 * allow list is loaded from resources when the class is first loaded, which needs the app global
 * context to be ready by then. checkDomain may replace that list with a JSON list stored by
 * saveDomainWhiteList, and the replacement is kept for later calls in the process.
 */
package com.coloros.common.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.coloros.common.R;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class UriUtils {

    /**
     * Shared mutable state: it starts as the resource array and is overwritten inside checkDomain
     * whenever a stored JSON list parses to a non-null list.
     */
    private static String[] domainWhiteList = AppUtil.getInstance().getAppGlobal().getContext().getResources().getStringArray(R.array.domain_white_list);

    /**
     * Any exception thrown by process passes straight out of writeWithCallback.
     */
    public interface OnDataCallback<T, K> {
        T process(K dataSource) throws Exception;
    }

    /**
     * Opens read-only; the caller owns the returned descriptor and must close it, and a missing
     * file gives null rather than an exception.
     */
    public static ParcelFileDescriptor openParcelFileDescriptor(Uri uri) {
        ContentResolver resolver = AppUtil.getInstance().getAppGlobal().getContext().getContentResolver();
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = resolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
        return descriptor;
    }

    public static InputStream openInputStream(Uri uri) {
        ContentResolver resolver = AppUtil.getInstance().getAppGlobal().getContext().getContentResolver();
        InputStream result = null;
        try {
            result = resolver.openInputStream(uri);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
        return result;
    }

    /**
     * As with openInputStream, only FileNotFoundException is caught; a SecurityException from the
     * resolver still reaches the caller.
     */
    public static OutputStream openOutputStream(Uri uri) {
        ContentResolver resolver = AppUtil.getInstance().getAppGlobal().getContext().getContentResolver();
        OutputStream result = null;
        try {
            result = resolver.openOutputStream(uri);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
        return result;
    }

    /**
     * Null is returned when callback is null or the stream cannot be opened, and the callback
     * itself may also return null. The stream is closed in finally even when process throws, so
     * the callback must not keep it.
     */
    public static <T> T writeWithCallback(Uri uri, OnDataCallback<T, OutputStream> callback)
            throws Exception {
        if (null == callback) {
            return null;
        }
        OutputStream os = null;
        try {
            os = openOutputStream(uri);
            if (null == os) {
                return null;
            }
            return callback.process(os);
        } finally {
            Utils.closeQuietly(os);
        }
    }

    /**
     * A URI counts as readable only if a descriptor opens and wraps a non-null FileDescriptor; any
     * exception gives false, and the descriptor is always closed before returning.
     */
    public static boolean isUriReadable(Uri imageUri) {
        ContentResolver resolver = AppUtil.getInstance().getAppGlobal().getContext().getContentResolver();
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = resolver.openFileDescriptor(imageUri, "r");
            if (null == descriptor) {
                return false;
            } else if (null == descriptor.getFileDescriptor()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.closeQuietly(descriptor);
        }
    }

    public static boolean isContentUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("content://");
    }

    public static Uri toUri(String path) {
        if (isContentUri(path)) {
            return Uri.parse(path);
        }
        return getFileUri(path);
    }

    public static Uri getFileUri(String filePath) {
        // The whole filePath is added as one path segment, so Uri.Builder encodes it as a single
        // segment.
        return new Uri.Builder().scheme("file").appendPath(filePath).build();
    }

    /**
     * Only http and https URLs pass. The host must equal an entry or end with "." plus that entry:
     * "x.example.com" matches "example.com", but "badexample.com" does not, because the dot is
     * required.
     */
    public static boolean checkDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }

        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            Debugger.logDebug("UriUtils", "checkDomain: " + e.getMessage());
            return false;
        }
        String host = uri.getHost();
        // A stored list that is missing, or whose JSON does not parse, leaves the current array in
        // place.
        String jsonDomainWhiteList =
                VideoUtils.getString(AppUtil.getInstance().getAppGlobal().getContext(), "domain_white_list", null);
        if (null != jsonDomainWhiteList) {
            List<String> list =
                    JsonUtil.fromJsonType(jsonDomainWhiteList, new TypeToken<List<String>>() {
                    });
            if (null != list) {
                domainWhiteList = list.toArray(new String[list.size()]);
            }
        }
        // hosts that java.net.URI cannot parse (e.g. containing '_') come back as null
        if (host == null) {
            return false;
        }
        if (domainWhiteList != null && domainWhiteList.length >= 0) {
            for (String whiteDomain : domainWhiteList) {
                if (host.endsWith("." + whiteDomain) || host.equals(whiteDomain)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Get Uri by file path
     *
     * @param context  context
     * @param filePath file path
     * @return Uri
     */
    public static Uri getMediaUriByPath(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Below Android Q this returns null without querying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        Uri uri = null;
        Cursor cursor = null;
        Uri videoUri = MediaStore.Files.getContentUri("external");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Only the part after the last slash is used, and rows are matched by display name
            // alone. With "/a/b/clip.mp4", any row named "clip.mp4" in any folder can match, and
            // the first row returned wins.
            String name = filePath.substring(filePath.lastIndexOf("/") + 1);
            cursor = contentResolver.query(videoUri, null, MediaStore.MediaColumns.DISPLAY_NAME + "= ?", new String[]{name}, null);
            // A null cursor throws here and the catch turns it into a null result.
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                long id = cursor.getLong(idIndex);
                uri = ContentUris.withAppendedId(videoUri, id);
            }
        } catch (Exception e) {
            Debugger.logWarnWithThrowable("UriUtils", "getMediaUriByPath exception: ", e);
        } finally {
            Utils.closeQuietly(cursor);
        }
        return uri;
    }

    /**
     * check and get uri by file path
     *
     * @param context          context
     * @param filePath         file path
     * @param fileSystemPath   file system path
     * @return the uri string, or null if context is null or file path is empty
     */
    public static String checkAndGetUriByFilePath(Context context, String filePath, String fileSystemPath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        Debugger.logDebug("UriUtils", "checkAndGetUriByFilePath,filePath: " + filePath);
        // Starts as the input, so any case that cannot be resolved returns filePath unchanged.
        String uriString = filePath;
        // A plain path is looked up directly. A content URI is re-resolved only when FileUtil
        // reports its path does not exist, and then only through a non-empty fileSystemPath.
        if (!UriUtils.isContentUri(filePath)) {
            Uri uri = UriUtils.getMediaUriByPath(context, filePath);
            if (uri != null) {
                uriString = uri.toString();
            }
        } else if (!FileUtil.isPathExists(filePath)) {
            Debugger.logDebug("UriUtils", "fileSystemPath = " + fileSystemPath);
            if (!TextUtils.isEmpty(fileSystemPath)) {
                Uri uri = UriUtils.getMediaUriByPath(context, fileSystemPath);
                if (uri != null) {
                    uriString = uri.toString();
                }
            }
        }
        return uriString;
    }

    public static void saveDomainWhiteList(Context context, List<String> whiteDomainList) {
        // It is saved under the same key that checkDomain reads, so it takes effect on the next
        // checkDomain call.
        String jsonList = JsonUtil.toJson(whiteDomainList);
        VideoUtils.saveString(context, "domain_white_list", jsonList);
    }

    public static boolean isUriAccessible(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "r");
            if (null == pfd) {
                return false;
            } else if (null == pfd.getFileDescriptor()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.closeQuietly(pfd);
        }
    }

    /**
     * Returns 0 for a null argument, an inaccessible URI, an empty or null cursor, or a missing
     * size column, so 0 can't be told apart from an empty file. Access is checked by opening a
     * descriptor before the OpenableColumns.SIZE query is run.
     */
    public static long getSize(Context context, Uri uri) {
        Debugger.logDebug("UriUtils", "getSize start uri:" + uri);
        if ((context == null) || (uri == null)) {
            Debugger.logError("UriUtils", "getSize context == null or uri == null");
            return 0;
        }
        long size = 0;
        if (isUriAccessible(context, uri)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0) {
                    size = cursor.getLong(sizeIndex);
                    Debugger.logDebug("UriUtils", "getSize size:" + size);
                } else {
                    Debugger.logInfo("UriUtils", "getSize index " + sizeIndex + " < 0");
                }
            } else {
                Debugger.logInfo("UriUtils", "getSize cursor == null or cursor is empty");
            }
            Utils.closeQuietly(cursor);
        } else {
            Debugger.logInfo("UriUtils", "getSize uri not exist");
        }
        return size;
    }
}
