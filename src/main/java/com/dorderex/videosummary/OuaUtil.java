/*
 * Copies content URIs into an app-private "ovs" folder, deletes such copies, reads file sizes,
 * converts between URI and path lists and checks through native code whether media can be opened.
 * Copying, deleting and the video checks each submit one task per input to a fixed pool of at most
 * eight threads. Each of these calls makes its own pool and shuts it down after submitting.
 * Results are then read from the futures in input order, so a failure maps back to the input at
 * the same index. genPermutation builds a random index order that reOrderUriList then applies to a
 * URI list.
 */
package com.dorderex.videosummary;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class OuaUtil {
    private static final String TAG = "ouaUtil";
    /**
     * 128 KiB chunk size used by both stream-copy loops; each copy allocates its own buffer array.
     */
    private static final int BUFFER_SIZE = 1024 * 128;
    /**
     * Upper bound on worker threads; each pool uses min(POOL_SIZE, input count) with a floor of 1,
     * so an empty list still gets a valid pool size.
     */
    private static final int POOL_SIZE = 8;

    /**
     * Streams one source URI into one destination path and reports failure as false rather than
     * throwing, so copyFiles can tie the failure to the URI at the same index.
     */
    static class CopyTask implements Callable<Boolean> {
        private final Uri src;
        private final String dst;
        private final ContentResolver contentResolver;

        CopyTask(Uri src, String dst, ContentResolver contentResolver) {
            this.src = src;
            this.dst = dst;
            this.contentResolver = contentResolver;
        }

        @Override
        public Boolean call() throws Exception {
            try (InputStream in = contentResolver.openInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                // The loop ends when read returns a non-positive count, which covers -1 at end of
                // stream.
                int len = in.read(buffer);
                while (len > 0) {
                    out.write(buffer, 0, len);
                    len = in.read(buffer);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
    /**
     * Deletes every path in parallel, waits for all of them, logs the elapsed seconds and then
     * throws one RuntimeException that lists every path whose delete returned false.
     */
    public static void deleteFiles(List<String> files) {
        long startTime = System.currentTimeMillis();
        int numThreads = Math.max(1, Math.min(POOL_SIZE, files.size()));
        ExecutorService executorService = Executors.newFixedThreadPool(numThreads);
        List<Future<Boolean>> futureList = new ArrayList<>();
        for (String path : files) {
            futureList.add(executorService.submit(() -> {
                Log.d(TAG, "deleting copyfile: " + path);
                return new File(path).delete();
            }));
        }
        // clean executor
        executorService.shutdown();
        // check result
        List<String> failureFiles = new ArrayList<>();
        // futureList was filled in the same order as files, so index i ties a false result to its
        // path; get() blocks until that task is done.
        for (int i = 0; i < files.size(); i++) {
            try {
                boolean result = futureList.get(i).get();
                if (!result) {
                    failureFiles.add(files.get(i));
                }
            } catch (InterruptedException | ExecutionException e) {
                // An interrupt or a task exception stops the check at once and rethrows unchecked;
                // later futures are not read.
                throw new RuntimeException(e);
            }
        }
        long endTime = System.currentTimeMillis();
        // Milliseconds to seconds, e.g. a difference of 1500 ms logs 1.5.
        double deleteTime = (endTime - startTime) / (double) (1000);
        Log.d(TAG, "Delete files time: " + deleteTime);
        if (!failureFiles.isEmpty()) {
            String msg = "Fails to delete file(s): " + failureFiles;
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }
    /**
     * Copies srcUris[i] into filesDir/ovs/, naming it from the last segment of origFilename[i]
     * with an optional "prefix_" in front. It returns the destination paths in input order, after
     * every copy has succeeded. origFilename must have at least as many entries as srcUris.
     */
    public static List<String> copyFiles(Context context, List<Uri> srcUris, List<String> origFilename, String prefix) {
        Log.d(TAG, "Start parallel copying");
        List<String> copyTmpPathList = new ArrayList<>();
        String filesDir = context.getFilesDir().getPath();
        File ovsDir = new File(filesDir + "/ovs/");
        // The folder is created before any task is submitted, so a mkdirs failure throws before
        // anything is copied.
        if (!ovsDir.exists()) {
            boolean created = ovsDir.mkdirs();
            if (!created) {
                String msg = "Create OVS tmp folder failed";
                Log.e(TAG, msg);
                throw new RuntimeException("OVS error: " + msg);
            }
        }
        int numThreads = Math.max(1, Math.min(POOL_SIZE, srcUris.size()));
        ExecutorService executorService = Executors.newFixedThreadPool(numThreads);
        List<Future<Boolean>> futureList = new ArrayList<>();
        for (int i = 0; i < srcUris.size(); ++i) {
            // Only the last path segment is kept; a name already used by an earlier source gets a
            // number inserted before it. An empty name gives the folder itself as destination, or
            // "prefix_" alone when a prefix is set.
            String oName = getFileNameWithSuffix(origFilename.get(i));
            String copy;
            if (prefix == null) {
                copy = ovsDir.getPath() + "/" + oName;
            } else {
                copy = ovsDir.getPath() + "/" + (prefix + "_") + oName;
            }
            // Names are only compared with earlier destinations of this call. Example with prefix
            // "p" and "a.mp4" given three times: p_a.mp4, then p_1_a.mp4, then p_2_a.mp4.
            for (int n = 1; copyTmpPathList.contains(copy); n++) {
                copy = ovsDir.getPath() + "/" + (prefix == null ? "" : prefix + "_") + n + "_" + oName;
            }
            Log.d(TAG, "the copy file path is "+copy);
            // The path is recorded before the next source is named, so the name check above sees
            // it.
            copyTmpPathList.add(copy);
            futureList.add(executorService.submit(new CopyTask(srcUris.get(i), copy, context.getContentResolver())));
        }
        executorService.shutdown();
        try {
            // All copies must finish within 7 seconds. Otherwise running tasks are interrupted,
            // given 2 more seconds and the call throws a timeout.
            if (!executorService.awaitTermination(7L, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
                if (!executorService.awaitTermination(2L, TimeUnit.SECONDS)) {
                    Log.e(TAG, "Pool did not terminate");
                }
                throw new RuntimeException("Copy jobs timeout");
            }
        } catch (InterruptedException ie) {
            // If the waiting thread is interrupted, the pool is stopped at once and the thread's
            // interrupt flag is set again before the futures are read.
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
        }
        // A false status throws inside the try, and the catch below wraps that exception again, so
        // the message naming the source URI becomes the cause of the outer exception.
        for (int i = 0; i < futureList.size(); ++i) {
            try {
                boolean status = futureList.get(i).get();
                if (!status) {
                    String msg = "Copy file fails " + srcUris.get(i).toString();
                    throw new RuntimeException(msg);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return copyTmpPathList;
    }

    /**
     * Returns the text after the last '/', or the whole string if it has none: "dir/clip.mp4"
     * gives "clip.mp4" and "dir/" gives "".
     */
    private static String getFileNameWithSuffix(String origFilename) {
        if (origFilename.isEmpty()) {
            return "";
        }
        int lastSep = origFilename.lastIndexOf("/");
        String oName = origFilename;
        if (lastSep != -1) {
            oName = origFilename.substring(lastSep + 1);
        }
        return oName;
    }

    /**
     * File.length() returns 0 for a missing path rather than throwing.
     */
    public static long getFileSize(String path){
        File file = new File(path);
        return file.length();
    }

    /**
     * Reads the length from an asset descriptor opened read-only. Any failure, including a
     * descriptor that cannot be opened, is rethrown unchecked.
     */
    public static long getFileSize(Uri uri, Context context){
        try (AssetFileDescriptor fileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri,"r")) {
            long filesize = fileDescriptor.getLength();
            Log.d(TAG, "File size = " + filesize + " bytes");
            return filesize;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps only the path component of each URI and drops the scheme and authority.
     */
    public static List<String> uriListToPathList(List<Uri> listUris) {
        List<String> result = new ArrayList<>();
        for (Uri uri: listUris) {
            result.add(uri.getPath());
        }
        return result;
    }

    /**
     * Each path becomes a file-scheme URI.
     */
    public static List<Uri> pathListToUriList(List<String> listPaths) {
        List<Uri> result = new ArrayList<>();
        for (String s: listPaths) {
            result.add(Uri.fromFile(new File(s)));
        }
        return result;
    }

    /**
     * Static synchronized, so calls on all threads are serialized on the class lock.
     */
    private static synchronized ContentResolver safeGetContentResolver(Context context) {
        return context.getContentResolver();
    }

    /**
     * A null list gives null rather than an empty array. Otherwise slot i wraps URI i together
     * with the context's resolver.
     */
    public static FileDescriptorCreator[] uriListToFdDescriptorArr(List<Uri> videoInputList, Context context) {
        if (videoInputList == null) return null;
        FileDescriptorCreator[] videos_fd_list = new FileDescriptorCreator[videoInputList.size()];
        for (int i = 0; i < videoInputList.size(); i++) {
            videos_fd_list[i] = new FileDescriptorCreator(safeGetContentResolver(context), videoInputList.get(i));
        }
        return videos_fd_list;
    }

    /**
     * Both null and zero length count as empty.
     */
    public static <T> boolean isEmptyIntArray(int[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * The descriptor wrapper is closed by try-with-resources after the native check returns.
     */
    public static boolean canOpenVideo(ContentResolver resolver, Uri uri) {
        Log.d(TAG, "Running canOpenVideo");
        try (FileDescriptorCreator fd = new FileDescriptorCreator(resolver, uri)) {
            return checkCanOpenVideo(fd, uri.toString());
        }
    }

    /**
     * Returns one flag per URI in input order. A check that throws is logged and counted as false
     * instead of failing the call, but an interrupt while waiting aborts it.
     */
    public static List<Boolean> canOpenVideoList(Context context, List<Uri> uriList) {
        Log.d(TAG, "Running canOpenVideoList");
        int numThreads = Math.max(1, Math.min(POOL_SIZE, uriList.size()));
        ExecutorService executorService = Executors.newFixedThreadPool(numThreads);
        List<Future<Boolean>> futureList = new ArrayList<>();
        for (Uri uri : uriList) {
            final ContentResolver resolver = context.getContentResolver();
            futureList.add(executorService.submit(() -> {
                return canOpenVideo(resolver, uri);
            }));
        }
        executorService.shutdown();
        List<Boolean> canOpenVideoList = new ArrayList<>();
        for (Future<Boolean> value : futureList) {
            boolean canOpen = false;
            try {
                canOpen = value.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                Log.e(TAG, "canOpenVideo() on some file throws exception.");
                e.printStackTrace();
            }
            canOpenVideoList.add(canOpen);
        }
        return canOpenVideoList;
    }

    public static boolean canOpenImage(ContentResolver resolver, Uri imageUri) {
        try (FileDescriptorCreator fd = new FileDescriptorCreator(resolver, imageUri)) {
            return checkCanOpenImage(fd, imageUri.toString());
        }
    }

    private static native boolean checkCanOpenImage(FileDescriptorCreator fd, String name);

    private static native boolean checkCanOpenVideo(FileDescriptorCreator fd, String name);

    /**
     * Does not close the given stream; the caller keeps ownership of it. Failures are logged and
     * returned as false.
     */
    public static boolean copyFromInputStreamToFile(InputStream is, String targetPath) {
        try (OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = is.read(buffer);
            while (len > 0) {
                out.write(buffer, 0, len);
                len = is.read(buffer);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Copy input stream to file fails", e);
            return false;
        }
    }



    /**
     * e.g. OuaUtil.class gives "oua_OuaUtil".
     */
    public static <T> String getTagNameFor(Class<T> clazz) {
        return "oua_" + clazz.getSimpleName();
    }

    /**
     * Random order of 0..length-1; a length of zero or below gives an empty list.
     */
    public static List<Integer> genPermutation(int length) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            result.add(i);
        }
        Collections.shuffle(result);
        return result;
    }

    /**
     * newList[i] = src[perm[i]], e.g. src [A,B,C] with perm [2,0,1] gives [C,A,B]. The output
     * length follows perm, and an index outside src throws.
     */
    public static List<Uri> reOrderUriList(List<Uri> src, List<Integer> perm) {
        List<Uri> newList = new ArrayList<>();
        for (int i = 0; i < perm.size(); i++) {
            newList.add(src.get(perm.get(i)));
        }
        return newList;
    }
}
