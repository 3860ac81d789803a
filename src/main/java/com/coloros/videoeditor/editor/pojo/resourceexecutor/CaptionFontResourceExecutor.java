/*
 * Handles downloadable caption fonts referenced by a timeline's captions. The check step gathers
 * distinct numeric font ids other than -1 and 0. The download step looks up a given id through
 * CaptionStyleManager and downloads it as a caption style unless its directory and font file
 * already exist. The replace step registers the font file given for each id with the asset manager
 * and writes the returned family and the path onto the captions. Install and download share
 * getFontPath, which turns a style directory into a font file path by suffix or through the
 * directory's config.json, depending on the system version check.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.music.data.base.CaptionStyleConfig;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subtitle font resource executor
 *
 * Used to download,scan and replace the engine data
 */

public class CaptionFontResourceExecutor extends BaseTimelineResourceExecutor<Integer> {

    private static final String TAG = "CaptionFontResourceExecutor";

    @Override
    public int doInstallResource(ResourceDownloadInfo<ITimeline> info, String path, StringBuilder errorCode) {
        // Always returns 0. The resolved font path, when non-empty, is appended to errorCode,
        // which carries it back to the caller.
        String fontPath = getFontPath(path);
        applyCaptionFont(fontPath, errorCode);
        return 0;
    }

    @Override
    public String getResourceType() {
        return "caption_font";
    }

    @Override
    public List<Integer> doCheckResource(ResourceDownloadInfo<ITimeline> info) {
        List<BaseCaption> captionList = info.timeline.getCaptionList();
        List<Integer> captionStyleIdList = new ArrayList<>();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logDebug(TAG, "checkoutResource captionList empty");
            return captionStyleIdList;
        }
        for (BaseCaption caption : captionList) {
            // Font ids must be non-null numeric strings once -1 and 0 are excluded, because
            // Integer.parseInt throws NumberFormatException on anything else. For example, ids
            // "12", "-1", "12" give [12].
            boolean isCheckCaptionStyle = !caption.getFontID().equalsIgnoreCase("-1")
                    && !caption.getFontID().equalsIgnoreCase("0")
                    && !captionStyleIdList.contains(Integer.parseInt(caption.getFontID()));
            if (isCheckCaptionStyle) {
                captionStyleIdList.add(Integer.parseInt(caption.getFontID()));
            }
        }
        return captionStyleIdList;
    }

    @Override
    public void doDownloadResource(Integer resourceId,
                                   ResourceDownloadInfo<ITimeline> info, FileDownloadListener downloadListener) {

        CaptionStyleEntity captionStyleEntity = CaptionStyleManager.getInstance()
                .findEntityById(String.valueOf(resourceId));
        boolean needDownload = true;
        Debugger.logDebug(TAG, "downLoadResource: captionStyleEntity is null："
                + (captionStyleEntity != null) + ",id:" + resourceId);
        if (captionStyleEntity != null) {
            // The style counts as downloaded only when both the directory and the font resolved
            // inside it exist. An empty or missing font path falls through to a new download.
            String dirPath = captionStyleEntity.getDirFilePath();
            String fontPath = getFontPath(dirPath);

            //if we have download before
            if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fontPath)
                    && new File(dirPath).exists() && new File(fontPath).exists()) {
                needDownload = false;
            }
        }
        Debugger.logDebug(TAG, "downLoadResource,needDownload ： " + needDownload);
        if (!needDownload) {
            if (downloadListener != null) {
                // captionStyleEntity is non-null here because needDownload only turns false inside
                // the null check. The directory path, not the font path, is reported through
                // onErrorMessage.
                downloadListener.onErrorMessage(captionStyleEntity.getDirFilePath());
            }
            Debugger.logDebug(TAG, "downLoadResource all ready download");
        } else {
            CaptionStyleManager.getInstance().downloadCaptionStyle(String.valueOf(resourceId),
                    "3", downloadListener);
        }

    }

    /**
     * Use caption font
     */
    private void applyCaptionFont(String path, StringBuilder errorCode) {
        Debugger.logDebug(TAG, "applyCaptionFont,fontPath" + path);
        // errorCode works as an output buffer: nothing is appended for an empty path, so the
        // caller sees the builder unchanged.
        if (!TextUtils.isEmpty(path)) {
            errorCode.append(path);
        } else {
            Debugger.logError(TAG, "applyCaptionFont: fontPath is null");
        }

    }

    @Override
    public boolean doReplaceResource(
            ResourceDownloadInfo<ITimeline> resourceDownloadInfo, HashMap<Integer, String> replaceMap) {
        if (replaceMap == null) {
            Debugger.logDebug(TAG, "startReplaceResource  replaceMap == null");
            return false;
        }
        List<BaseCaption> captionList = resourceDownloadInfo.timeline.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logDebug(TAG, "updateResource captionList empty");
            return true;
        }
        for (BaseCaption caption : captionList) {
            // Only -1 is skipped here, while the check step also skips 0. An id of 0 still gets a
            // map lookup and is changed only if the map holds a path for it.
            if (!caption.getFontID().equalsIgnoreCase("-1")) {

                caption.setFontID(caption.getFontID());
                // Map values are font file paths keyed by numeric font id. A caption with no entry
                // keeps its current family and path, and the method still returns true.
                String fontPath = replaceMap.get(Integer.parseInt(caption.getFontID()));
                if (TextUtils.isEmpty(fontPath)) {
                    continue;
                }
                // The engine registers the file and returns a family name, which is stored on the
                // caption together with the path.
                String fontFamily = assetManager.registerFontByFilePath(fontPath);

                Debugger.logDebug(TAG, "replaceResource: font path : "
                        + fontPath + "; fontFamily : " + fontFamily);

                caption.setFontFamily(fontFamily);
                caption.setFontPath(fontPath);
            }

        }
        return true;
    }

    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug(TAG, "cancelDownload: key:" + key);
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    @Override
    public String queryResourcePath(Integer id) {
        // Returns the style directory, not the font file inside it, and null when the id has no
        // entity.
        CaptionStyleEntity captionStyleEntity = CaptionStyleManager.getInstance()
                .findEntityById(String.valueOf(id));
        if (captionStyleEntity != null) {
            return captionStyleEntity.getDirFilePath();
        }
        return null;
    }

    /**
     * Get caption font
     */
    public String getFontPath(String dirFilePath) {
        // The system version check picks one of two layouts: a directory scanned for font files by
        // suffix, or a directory whose config.json names the font file.
        if (PhoneUtils.isVersionAtLeast12200()) {
            Debugger.logDebug(TAG, "getFontPath dirFilePath: " + dirFilePath);
            String fontPathTTF = FileUtil.getFilePathBySuffix(dirFilePath, ".ttf");
            String fontPathTTFCapital = FileUtil.getFilePathBySuffix(dirFilePath, ".TTF");
            String fontPathOTF = FileUtil.getFilePathBySuffix(dirFilePath, ".otf");

            Debugger.logDebug(TAG, "getFontPath fontPathTTF: " + fontPathTTF
                    + ",fontPathTTFCapital" + fontPathTTFCapital + ",fontPathOTF " + fontPathOTF);
            String fontPath = "";
            // Later checks overwrite earlier ones, so .otf wins over .TTF, which wins over .ttf,
            // and the result is an empty string when none is found. For example, a directory
            // holding a.ttf and b.otf yields b.otf's path.
            if (!TextUtil.isEmpty(fontPathTTF)) {
                fontPath = fontPathTTF;
            }
            if (!TextUtil.isEmpty(fontPathTTFCapital)) {
                fontPath = fontPathTTFCapital;
            }
            if (!TextUtil.isEmpty(fontPathOTF)) {
                fontPath = fontPathOTF;
            }

            return fontPath;
        } else {
            if (!TextUtils.isEmpty(dirFilePath)) {
                CaptionStyleConfig config = null;
                // A read or parse failure is logged and leaves config null, so the method falls
                // through to return null instead of throwing.
                try (InputStream configStream = new FileInputStream(
                        dirFilePath + File.SEPARATOR + "config.json");) {
                    config = JsonUtil.fromStream(configStream, new TypeToken<CaptionStyleConfig>() {
                    });
                } catch (Exception e) {
                    Debugger.logErrorWithThrowable(TAG, "getFontPath: ", e);
                }
                if (config != null) {
                    return dirFilePath + File.SEPARATOR + config.getFontName();
                }
            }
            // Null covers both an empty directory path and a config that could not be read.
            return null;
        }
    }

}
