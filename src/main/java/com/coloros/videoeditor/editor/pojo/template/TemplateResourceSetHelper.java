/*
 * Builds cache file locations under a "templateCache" folder inside FileUtil.getFilesDirPath(),
 * and holds per-type request and result sets for template resources. Replaced video and audio
 * files are named by the MD5 hex of the clip's file path plus the source extension, and template
 * videos by the MD5 of their URL plus ".mp4". The same source therefore always maps to the same
 * cache file. The path methods only build File objects and create nothing on disk.
 * ResourceRequestSet groups requested items under a type string, and ResourceResultSet maps each
 * requested item to its local path under its type.
 */
package com.coloros.videoeditor.editor.pojo.template;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TemplateResourceSetHelper {

    public static final String TAG = "TemplateResourceSetHelper";

    /**
     * Computed once, when the class loads.
     */
    public static final String cacheDir = FileUtil.getFilesDirPath() + File.separator + "templateCache";

    public static File getReplaceVideoFile(IVideoClip videoClip) {
        String fileName;
        String md5Name;
        String suffix;
        int index = 0;

        // The name always hashes getFilePath, even when the extension comes from the file system
        // path.
        md5Name = EncryptUtils.md5HexOfString(videoClip.getFilePath());
        Debugger.logDebug(TAG, "getReplaceVideoFile, system file path : " + videoClip.getFileSystemPath());
        // For a content URI with a file system path, the extension is taken from that path. A path
        // without '.' in its last segment gives an empty extension.
        if (UriUtils.isContentUri(videoClip.getFilePath()) && !TextUtils.isEmpty(videoClip.getFileSystemPath())) {
            fileName = videoClip.getFileSystemPath();
            index = fileName.lastIndexOf(".");
            // Example: "/sdcard/v.dir/clip" has its last '.' before the last '/', so the suffix is
            // empty; "/sdcard/a/clip.MP4" gives ".MP4".
            suffix = index > fileName.lastIndexOf('/') ? fileName.substring(index) : "";
        } else {
            index = videoClip.getFilePath().lastIndexOf('.');
            suffix = index > videoClip.getFilePath().lastIndexOf('/') ? videoClip.getFilePath().substring(index) : "";
        }
        File replaceFile = new File(cacheDir, md5Name + suffix);
        Debugger.logDebug(TAG, "getReplaceFile filePath: "
                + videoClip.getFilePath() + ",replaceName" + replaceFile.getAbsolutePath());
        return replaceFile;

    }

    /**
     * Uses the same naming rule as getReplaceVideoFile, applied to an audio clip.
     */
    public static File getReplaceAudioFile(IAudioClip videoClip) {
        String fileName;
        String md5Name;
        String suffix;
        int index = 0;

        md5Name = EncryptUtils.md5HexOfString(videoClip.getFilePath());
        Debugger.logDebug(TAG, "getReplaceAudioFile, system file path : " + videoClip.getFileSystemPath());
        if (UriUtils.isContentUri(videoClip.getFilePath()) && !TextUtils.isEmpty(videoClip.getFileSystemPath())) {
            fileName = videoClip.getFileSystemPath();
            index = fileName.lastIndexOf(".");
            suffix = index > fileName.lastIndexOf('/') ? fileName.substring(index) : "";
        } else {
            index = videoClip.getFilePath().lastIndexOf('.');
            suffix = index > videoClip.getFilePath().lastIndexOf('/') ? videoClip.getFilePath().substring(index) : "";
        }
        File replaceFile = new File(cacheDir, md5Name + suffix);
        Debugger.logDebug(TAG, "getReplaceFile videoClip.getSrcFilePath: "
                + videoClip.getFilePath() + ",replaceName:" + replaceFile.getAbsolutePath());
        return replaceFile;
    }

    /**
     * Places the file in a subfolder of the cache named subDirName, with a name generated from the
     * clip's track index, clip index and pos. Whether the file exists is only logged.
     */
    public static File getPortraitGrabAudioFile(String subDirName,IVideoClip videoClip, long pos) {
        String grabName = FileUtil.generateScreenShotName(videoClip.getTrackIndex(), videoClip.getClipIndex(), pos);
        File portraitGrabFile = new File(cacheDir + File.separator + subDirName, grabName);
        Debugger.logDebug(TAG, "getPortraitGrabAudioFile,portraitGrabFile:" + portraitGrabFile.getAbsolutePath() + ",is exist:" + portraitGrabFile.exists());
        return portraitGrabFile;
    }

    /**
     * Returns null for a null or empty URL. Otherwise the suffix is always ".mp4", whatever the
     * URL ends with.
     */
    public static File getLocalTemplateVideoFile(String url) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        String md5Name = EncryptUtils.md5HexOfString(url);

        File localTemplateFile = new File(cacheDir, md5Name + ".mp4");
        Debugger.logDebug(TAG, "getLocalTemplateVideoLocalPath url: "
                + url + "\n replaceName:" + localTemplateFile.getAbsolutePath());
        return localTemplateFile;
    }
    public static class ResourceRequestSet {
        @SerializedName("localResourceUrl")
        public String localResourceUrl = "";
        @SerializedName("needDownload")
        public boolean needDownload = true;

        @SerializedName("resourceMap")
        private HashMap<String, List<?>> resourceMap = new HashMap<>();

        public HashMap<String, List<?>> getResourceMap() {
            return resourceMap;
        }

        /**
         * Sums the list sizes of every type except the key "local", matched in any letter case;
         * null lists count as 0. Example: {"local":[a], "img":[b,c]} gives 2.
         */
        public int getResourceCount() {
            int count = 0;
            Iterator it = resourceMap.keySet().iterator();
            while (it.hasNext()) {
                String resourceType = (String) it.next();
                if (resourceType.equalsIgnoreCase("local")){
                    continue;
                }
                List<?> list = resourceMap.get(resourceType);
                count += list == null ? 0 : list.size();
            }
            return count;
        }

        /**
         * A null or empty request list returns null and leaves the map untouched, even if the type
         * already has items. Otherwise the items are appended with duplicates kept, and the live
         * stored list is returned.
         */
        public List<?> addResourceRequest(String resourceType, List requestList) {
            List currentList = resourceMap.get(resourceType);

            if (requestList == null || requestList.isEmpty()) {
                Debugger.logWarn(TAG, "addResourceRequest param error,type:" + resourceType);
                return null;
            }
            if (currentList == null) {
                currentList = new ArrayList();
                resourceMap.put(resourceType, currentList);
            }
            currentList.addAll(requestList);

            return currentList;
        }
    }

    public static class ResourceResultSet {

        @SerializedName("resourceTypeMap")
        HashMap<String, HashMap<?, String>> typeMap = new HashMap<>();

        /**
         * Runs under this set's lock. A null item returns null without storing anything. An item
         * equal to one already stored replaces its path. The live inner map for the type is
         * returned.
         */
        public synchronized <T> HashMap<?, String> addResourceResult(String resourceType, T t, String localPath) {
            HashMap<T, String> requestList = (HashMap<T, String>) typeMap.get(resourceType);
            if (t == null) {
                Debugger.logError(TAG, "addResourceResult t == null");
                return null;
            }
            if (requestList == null) {
                Debugger.logDebug(TAG, "requestList == null type:" + resourceType);
                requestList = new HashMap<>();
                typeMap.put(resourceType, requestList);
            }
            requestList.put(t, localPath);

            return (HashMap<?, String>) typeMap.get(resourceType);
        }

        public HashMap<String, HashMap<?, String>> getResourceTypeMap() {
            return typeMap;
        }

        /**
         * Returns null for a type with no stored results.
         */
        public HashMap getResources(String typeRequestList) {
            return typeMap.get(typeRequestList);
        }
    }
}
