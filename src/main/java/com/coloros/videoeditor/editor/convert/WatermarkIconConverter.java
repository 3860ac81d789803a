/*
 * Copies watermark icon images from MediaStore or FileProvider URIs into a local "WatermarkIcon"
 * resource directory and places them on the engine timeline as sticker watermarks. startTasks
 * removes existing sticker watermarks, adapts each icon's size, validates it and starts its copy.
 * Copy results come back through a listener and install, which validates the file and places it
 * with applyWatermark. mTaskInfoMap, keyed by source URI, lets icons with the same source share
 * one copy. adjustAspectRatio and adjustTimelineDuration rework already placed watermarks after
 * the engine timeline changes size or length.
 */
package com.coloros.videoeditor.editor.convert;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.editor.convert.data.CopyFileTaskInfo;
import com.coloros.videoeditor.editor.convert.impl.BaseFileDownloadListener;
import com.coloros.videoeditor.engine.base.data.BaseWaterMark;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamStickerEffect;
import com.coloros.videoeditor.resource.util.CopyUtils;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.clip.WatermarkIcon;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class WatermarkIconConverter extends BaseAdaptVideoSizeConverter<WatermarkIcon, Void> {
    private static final String TAG = "WatermarkIconConverter";
    /**
     * When true, applyWatermark multiplies icon width and height by widthScale and heightScale.
     * Margins follow their own rule there.
     */
    private boolean scaleEnabled = false;

    /**
     * Adds to the base check: the resource must be a WATERMARK reached through MEDIA_STORE or
     * FILE_PROVIDER, so the BUILT_IN access that WatermarkConverter accepts is refused here.
     */
    @Override
    protected boolean checkResource(Resource resource) {
        boolean baseCheckResult = super.checkResource(resource);
        boolean isRightTypeAndAccessType = baseCheckResult
                && resource.getResourceType() == Resource
                .ResourceType.WATERMARK
                && (
                resource.getAccessType() == Resource.AccessType.MEDIA_STORE
                        || resource.getAccessType() == Resource.AccessType.FILE_PROVIDER);
        if (!isRightTypeAndAccessType) {
            Debugger.logError(TAG, "onCheckResourceTypeAndAccessType. failed!");
        }
        return isRightTypeAndAccessType;
    }

    /**
     * After the base reset, sets the directory name and the error codes that every failure path
     * below reports.
     */
    @Override
    public void clearState() {
        super.clearState();
        mResourceDirectory = "WatermarkIcon";
        mInvalidParamErrCode = 2182;
        mDisabledErrCode = 2183;
        mUnavailableErrCode = 2191;
    }

    @Override
    public void startTasks() {
        Debugger.logDebug(TAG, "onConvert start");
        // A missing engine timeline fails the whole run with the invalid-param code. An empty icon
        // list ends it as successful with nothing removed.
        if (mITimeline == null) {
            Debugger.logError(TAG, "onConvert mITimeline == null");
            checkAllTasksFinished(true, null, false, mInvalidParamErrCode);
            return;
        }
        List<WatermarkIcon> watermarkIconList = mTimeLine.getWatermarkIconList();
        if (watermarkIconList == null || watermarkIconList.isEmpty()) {
            Debugger.logDebug(TAG, "onConvert has no WatermarkIcon");
            checkAllTasksFinished(true, null, true, 0);
            return;
        }
        List<BaseWaterMark> mITimelineBaseWaterMarkList = mITimeline.getWatermarkList();
        if (mITimelineBaseWaterMarkList != null) {
            // Walks from the end so that, if removal shrinks this list, the indices still to be
            // visited stay valid. Only MeicamStickerEffect stickers are removed.
            for (int i = mITimelineBaseWaterMarkList.size() - 1; i >= 0; i--) {
                BaseWaterMark baseWaterMark = mITimelineBaseWaterMarkList.get(i);
                if (baseWaterMark != null) {
                    BaseVideoTimelineEffect baseVideoTimelineEffect = baseWaterMark.getSticker();
                    if (baseVideoTimelineEffect != null && baseVideoTimelineEffect instanceof MeicamStickerEffect) {
                        mITimeline.removeWatermark(baseWaterMark);
                    }
                }
            }
        }
        int realClipCnt = 0;
        for (WatermarkIcon watermarkIcon : watermarkIconList) {
            if (watermarkIcon == null) {
                continue;
            }
            // Size is adapted before the resource check, so an icon that then fails is still
            // rescaled. A failing icon is completed with the invalid-param code; a passing one
            // starts its copy.
            adaptVideoSize(watermarkIcon);
            Resource resource = watermarkIcon.getResource();
            if (!checkResource(resource)) {
                onTaskCompleted(watermarkIcon, mInvalidParamErrCode);
            } else {
                realClipCnt++;
                copyIconFile(watermarkIcon);
            }
        }
        if (realClipCnt == 0) {
            Debugger.logError(TAG, "onConvert. realClipCnt == 0");
        }
        // Reported as successful whatever realClipCnt is, because each failing icon was already
        // reported through onTaskCompleted.
        checkAllTasksFinished(true, null, true, 0);
        Debugger.logDebug(TAG, "onConvert. end");
    }
    /**
     * The request gives the icon's size and margins in its own timeline's pixels; when adapting is
     * on and the engine timeline has another size, they are scaled to the engine timeline.
     */
    private void adaptVideoSize(WatermarkIcon watermarkIcon) {
        // Skips when adapting is off, when either timeline is missing, or when the request size is
        // not positive; the last case also keeps the divisions below from dividing by zero.
        if (!adaptEnabled || mTimeLine == null || mITimeline == null
                || mTimeLine.getWidth() <= 0 || mTimeLine.getHeight() <= 0) {
            return;
        }
        // Example: a request timeline 1080 wide and an engine timeline 720 wide give 0.667, so an
        // icon 300 wide with marginX 30 becomes 200 wide with marginX 20.
        double widthRate = (double) mITimeline.getWidth() / mTimeLine.getWidth();
        double heightRate = (double) mITimeline.getHeight() / mTimeLine.getHeight();
        // An exact ratio of 1 leaves the values untouched, so no rounding drift is added.
        if (Double.compare(widthRate, 1.0) != 0) {
            watermarkIcon.setWidth(watermarkIcon.getWidth() * widthRate);
            watermarkIcon.setMarginX(watermarkIcon.getMarginX() * widthRate);
        }
        if (Double.compare(heightRate, 1.0) != 0) {
            watermarkIcon.setHeight(watermarkIcon.getHeight() * heightRate);
            watermarkIcon.setMarginY(watermarkIcon.getMarginY() * heightRate);
        }
    }

    /**
     * Starts or reuses a copy of the icon's source into the resource directory. Results arrive
     * through fileDownloadListener or, when no copy is needed, through handleFinish directly.
     */
    private void copyIconFile(WatermarkIcon watermarkIcon) {
        if (watermarkIcon == null) {
            Debugger.logError(TAG, "copyFile. musicEntity == null or clip == null");
            onTaskCompleted(null, mInvalidParamErrCode);
            return;
        }
        Resource resource = watermarkIcon.getResource();
        if (!checkResource(resource)) {
            onTaskCompleted(watermarkIcon, mInvalidParamErrCode);
            return;
        }
        /**
         * 文件拷贝回调
         */
        BaseFileDownloadListener fileDownloadListener = new BaseFileDownloadListener<WatermarkIcon>
                (watermarkIcon, this) {
            @Override
            protected void notifyListener(WatermarkIcon watermarkIcon, int errCode) {
                // Copy errors 1 and 2 are mapped to this converter's unavailable and invalid-param
                // codes. Any other code, including 0, is passed on unchanged.
                switch (errCode) {
                    case 1:
                        errCode = mUnavailableErrCode;
                        break;
                    case 2:
                        errCode = mInvalidParamErrCode;
                        break;
                }
                super.notifyListener(watermarkIcon, errCode);
            }
        };
        Resource.AccessType accessType = resource.getAccessType();
        Debugger.logDebug(TAG, "copyFile. accessType:" + accessType);
        Uri uri = null;
        if (accessType == Resource.AccessType.MEDIA_STORE
                || (accessType == Resource.AccessType.FILE_PROVIDER)) {
            try {
                // A URI that cannot be resolved completes the icon with code 2185.
                uri = getCopyFileUri(watermarkIcon);
                if (uri == null) {
                    Debugger.logError(TAG, "copyFile. uri == null");
                    onTaskCompleted(watermarkIcon, 2185);
                    return;
                }
                boolean needCopy = true;
                CopyFileTaskInfo copyFileTaskInfo = mTaskInfoMap.get(uri);
                // An entry already in mTaskInfoMap means another icon used the same URI, and its
                // copy state decides whether this icon waits, reuses the file or copies again.
                if (copyFileTaskInfo != null) {
                    int copyState = copyFileTaskInfo.getCopyState();
                    switch (copyState) {
                        // State 0, set below when a copy starts, means that copy is still running,
                        // so this icon is queued on it and no second copy starts.
                        case 0:
                            copyFileTaskInfo.addCopyFileTask(watermarkIcon);
                            needCopy = false;
                            break;
                        case 1:
                            // State 1 is the finished state. If its file still exists, the icon
                            // finishes at once with that path and leaves the task list; otherwise
                            // the file is copied again.
                            String destFilePath = copyFileTaskInfo.getDestFilePath();
                            needCopy = !new File(destFilePath).exists();
                            Debugger.logDebug(TAG, "copyFile COPY_STATE_FINISH. exists:" + needCopy
                                    + " destFilePath:" + destFilePath);
                            if (!needCopy) {
                                super.handleFinish(watermarkIcon, destFilePath);
                                copyFileTaskInfo.removeCopyFileTask(watermarkIcon);
                            }
                            break;
                    }
                }
                if (needCopy) {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    String destFilePath = getDestFilePath(watermarkIcon, uri.toString());
                    if (TextUtils
                            .isEmpty(destFilePath)) {
                        Debugger.logError(TAG, "copyFile destFilePath is empty");
                        return;
                    }
                    ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor
                            (uri, "r");
                    FileInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream
                            (parcelFileDescriptor);
                    // available() serves as the source size. A destination already at least that
                    // large counts as copied, so the stream is closed and the icon finishes
                    // without copying.
                    long sourceFileSize = inputStream.available();
                    long exceptFileSize = FileUtil.getFileSize(destFilePath);
                    if (exceptFileSize >= sourceFileSize) {
                        Debugger.logDebug(TAG, "copyFile has no need to copy existFileSize:"
                                + exceptFileSize + " >= sourceFileSize:" + sourceFileSize);
                        inputStream.close();
                        handleFinish(watermarkIcon, destFilePath);
                        return;
                    }
                    CopyUtils.copyFile(inputStream, destFilePath, fileDownloadListener);
                    // The entry is created only after the copy starts, in state 0, so later icons
                    // with the same URI wait on this copy instead of starting another.
                    if (copyFileTaskInfo == null) {
                        copyFileTaskInfo = new CopyFileTaskInfo();
                        copyFileTaskInfo.setFileUri(uri);
                        copyFileTaskInfo.setCopyState(0);
                        copyFileTaskInfo.setDestFilePath(destFilePath);
                        mTaskInfoMap.put(uri, copyFileTaskInfo);
                    }
                    copyFileTaskInfo.addCopyFileTask(watermarkIcon);
                }
                Debugger.logDebug(TAG, "copyFile copyFileTaskInfo:" + copyFileTaskInfo);
            } catch (Exception e) {
                Debugger.logError(TAG, "copyFile uri:" + uri + "\ne:" + e.getMessage());
                // Any exception while resolving, opening or copying completes the icon with code
                // 136.
                onTaskCompleted(watermarkIcon, 136);
            }
        }
        Debugger.logDebug(TAG, "copyFile end");
    }

    /**
     * Override that hands the copied file to applyIconFile.
     */
    @Override
    protected void install(WatermarkIcon watermarkIcon, String destFilePath) {
        applyIconFile(watermarkIcon, destFilePath);
    }

    /**
     * Checks the timeline and path, then the icon and its resource, then that the file exists, and
     * only then places it. Each failure reports onApplyResult as unsuccessful with the
     * invalid-param code; success reports code 0.
     */
    private void applyIconFile(WatermarkIcon watermarkIcon, String destFilePath) {
        if (mITimeline == null || TextUtils.isEmpty(destFilePath)) {
            Debugger.logError(TAG, "onApply mITimeline == null or destFilePath is empty");
            onApplyResult(watermarkIcon, destFilePath, false, mInvalidParamErrCode);
            return;
        }
        if (watermarkIcon == null || !checkResource(watermarkIcon.getResource())) {
            Debugger.logError(TAG, "onApply watermarkIcon is null, or it's resource is invalid");
            onApplyResult(watermarkIcon, destFilePath, false, mInvalidParamErrCode);
            return;
        }
        boolean isFileExit = new File(destFilePath).exists();
        if (!isFileExit) {
            Debugger.logError(TAG, "onApply file is not exists destFilePath:" + destFilePath);
            onApplyResult(watermarkIcon, destFilePath, false, mInvalidParamErrCode);
            return;
        }
        BaseWaterMark baseWaterMark = applyWatermark(watermarkIcon, destFilePath);
        if (baseWaterMark == null) {
            onApplyResult(watermarkIcon, destFilePath, false, mInvalidParamErrCode);
            return;
        }
        onApplyResult(watermarkIcon, destFilePath, true, 0);
    }

    /**
     * Computes pixel size and a centre-relative offset for the icon, then adds it to the engine
     * timeline. Returns null when the icon is null, when the engine returns no watermark, or when
     * that watermark has no sticker effect.
     */
    public BaseWaterMark applyWatermark(WatermarkIcon watermarkIcon, String destFilePath) {
        if (watermarkIcon == null) {
            Debugger.logDebug(TAG, "onApplyWaterMark return error");
            return null;
        }
        Debugger.logDebug(TAG, "onApplyWaterMark destFilePath:" + destFilePath);
        int timelineWidth = mITimeline.getWidth();
        int timelineHeight = mITimeline.getHeight();
        double watermarkWidth = watermarkIcon.getWidth();
        double watermarkHeight = watermarkIcon.getHeight();
        double marginX = watermarkIcon.getMarginX();
        double marginY = watermarkIcon.getMarginY();
        double targetWatermarkWithF = watermarkWidth;
        double targetWatermarkHeightF = watermarkHeight;
        double targetMarginXF = marginX;
        double targetMarginYF = marginY;
        // Size is rounded from the unscaled doubles and recomputed only if scaling applies, so the
        // ints and the F values agree.
        int targetWatermarkWith = (int) Math.round(watermarkWidth);
        int targetWatermarkHeight = (int) Math.round(watermarkHeight);
        if (Double.compare(widthScale, 1.0f) != 0) {
            if (scaleEnabled) {
                targetWatermarkWithF = watermarkWidth * widthScale;
                targetWatermarkWith = (int) Math.round(targetWatermarkWithF);
            }
            // Margins are scaled only when adapting is off, because adaptVideoSize has already
            // scaled them when it is on; at most one of the two scalings reaches a margin.
            if (!adaptEnabled) {
                targetMarginXF = marginX * widthScale;
            }
        }
        if (Double.compare(heightScale, 1.0f) != 0) {
            if (scaleEnabled) {
                targetWatermarkHeightF = watermarkHeight * heightScale;
                targetWatermarkHeight = (int) Math.round(targetWatermarkHeightF);
            }
            if (!adaptEnabled) {
                targetMarginYF = marginY * heightScale;
            }
        }
        // Half the free width minus the margin. Example: timeline 1280 wide, icon 200 wide,
        // marginX 20 gives (1280 - 200) / 2 - 20 = 520.
        double targetTransitionXF = (timelineWidth - targetWatermarkWithF) / 2 - targetMarginXF;
        int targetTransitionX = (int) Math.round(targetTransitionXF);
        // Positions 1 and 2 flip X, and positions 2 and 3 flip Y. Any other value keeps both
        // positive.
        if (watermarkIcon.getPosition() == 1 || watermarkIcon.getPosition() == 2) {
            targetTransitionXF = -1 * targetTransitionXF;
            targetTransitionX = -1 * targetTransitionX;
        }
        // Example: timeline 720 high, icon 100 high, marginY 10 gives (720 - 100) / 2 - 10 = 300.
        double targetTransitionYF = (timelineHeight - targetWatermarkHeightF) / 2 - targetMarginYF;
        int targetTransitionY = (int) Math.round(targetTransitionYF);
        if (watermarkIcon.getPosition() == 2 || watermarkIcon.getPosition() == 3) {
            targetTransitionYF = -1 * targetTransitionYF;
            targetTransitionY = -1 * targetTransitionY;
        }
        Debugger.logDebug(TAG, "onApply\ntimelineWith:" + timelineWidth + " timelineHeight:"
                + timelineHeight + "\nwatermarkWith:" + watermarkWidth + " watermarkHeight:"
                + watermarkHeight + "\nmarginX:" + marginX+ " marginY:" + marginY
                + "\ntargetMarginXF:" + targetMarginXF + " targetMarginYF:"
                + targetMarginYF + "\ntargetWatermarkWithF:"
                + targetWatermarkWithF + " targetWatermarkHeightF:"
                + targetWatermarkHeightF + "\ntargetWatermarkWith:" + targetWatermarkWith
                + " targetWatermarkHeight:" + targetWatermarkHeight + "\ntargetTransitionXF:"
                + targetTransitionXF + " targetTransitionYF:" + targetTransitionYF
                + "\ntargetTransitionX:" + targetTransitionX + " targetTransitionY:"
                + targetTransitionY);
        float mOpacity = watermarkIcon.getOpacity();
        // Y is negated once more when passed on. With the example values, position 0 is added at
        // (520, -300), 1 at (-520, -300), 2 at (-520, 300) and 3 at (520, 300).
        BaseWaterMark baseWaterMark = mITimeline.addWatermarkIcon(destFilePath,
                targetWatermarkWith, targetWatermarkHeight, mOpacity, targetTransitionX,
                -targetTransitionY);
        if (baseWaterMark == null) {
            Debugger.logError(TAG, "onApply baseWatermark == null");
            return null;
        }
        BaseVideoTimelineEffect baseVideoTimelineEffect = baseWaterMark.getSticker();
        if (baseVideoTimelineEffect == null) {
            Debugger.logError(TAG, "onApply baseVideoTimelineEffect == null");
            return null;
        }
        return baseWaterMark;
    }

    /**
     * Re-places every icon for the current engine timeline size from files already on disk,
     * without copying again and without calling adaptVideoSize. It first removes the existing
     * MeicamStickerEffect watermarks the same way startTasks does.
     */
    public void adjustAspectRatio() {
        List<WatermarkIcon> watermarkIconList = mTimeLine.getWatermarkIconList();
        if (watermarkIconList == null || watermarkIconList.isEmpty())  {
            Debugger.logError(TAG, "doAspectRatioAdjust has no WatermarkIcon");
            return;
        }
        List<BaseWaterMark> mITimelineBaseWaterMarkList = mITimeline.getWatermarkList();
        if (mITimelineBaseWaterMarkList != null) {
            for (int i = mITimelineBaseWaterMarkList.size() - 1; i >= 0; i--) {
                BaseWaterMark baseWaterMark = mITimelineBaseWaterMarkList.get(i);
                if (baseWaterMark != null) {
                    BaseVideoTimelineEffect baseVideoTimelineEffect = baseWaterMark.getSticker();
                    if (baseVideoTimelineEffect != null && baseVideoTimelineEffect instanceof MeicamStickerEffect) {
                        mITimeline.removeWatermark(baseWaterMark);
                    }
                }
            }
        }
        for (WatermarkIcon watermarkIcon : watermarkIconList) {
            if (watermarkIcon == null) {
                continue;
            }
            Resource resource = watermarkIcon.getResource();
            if (!checkResource(resource)) {
                // An invalid resource is still reported through onTaskCompleted with the
                // invalid-param code.
                onTaskCompleted(watermarkIcon, mInvalidParamErrCode);
                continue;
            }
            String destFilePath = "";
            Uri uri = null;
            try {
                uri = getCopyFileUri(watermarkIcon);
                if (uri == null) {
                    Debugger.logError(TAG, "doAspectRatioAdjust. uri == null");
                    // Skipping here, or on a missing file or a failed apply, moves on to the
                    // next icon, as an exception does.
                    continue;
                }
                CopyFileTaskInfo copyFileTaskInfo = mTaskInfoMap.get(uri);
                // A cached copy entry supplies the path. An empty path or a missing file skips the
                // icon.
                if (copyFileTaskInfo != null) {
                    destFilePath = copyFileTaskInfo.getDestFilePath();
                    Debugger.logDebug(TAG, "doAspectRatioAdjust file :" + destFilePath);
                    if (TextUtils
                            .isEmpty(destFilePath)) {
                        Debugger.logError(TAG, "copyFile destFilePath is empty");
                        continue;
                    }
                    boolean isFileExit = new File(destFilePath).exists();
                    if (!isFileExit) {
                        Debugger.logError(TAG, "doAspectRatioAdjust file not exit");
                        continue;
                    }
                } else {
                    Debugger.logDebug(TAG, "doAspectRatioAdjust copyFileTaskInfo = null");
                    // Without a cached entry, the path derived from the URI is used as it is, with
                    // no existence check here.
                    destFilePath = getDestFilePath(watermarkIcon, uri.toString());
                }
                BaseWaterMark waterMark = applyWatermark(watermarkIcon, destFilePath);
                if (waterMark == null) {
                    Debugger.logDebug(TAG, "doAspectRatioAdjust waterMark == null");
                    continue;
                }
            } catch (Exception e) {
                // Errors are only logged; nothing is reported through onTaskCompleted or
                // onApplyResult.
                Debugger.logError(TAG, "doAspectRatioAdjust uri:" + uri + "\ne:" + e.getMessage());
            }
        }
    }
    /**
     * Extends each MeicamStickerEffect watermark to end at the current engine duration. Start
     * times, sizes and positions are not changed, and icons are neither copied nor re-applied.
     */
    public void adjustTimelineDuration() {
        if (mITimeline == null) {
            Debugger.logError(TAG, "doTimelineDurationAdjust mITimeline == null");
            return;
        }
        // The request's icon list only decides whether any work is done; the loop below works on
        // the engine's watermark list.
        List<WatermarkIcon> watermarkIconList = mTimeLine.getWatermarkIconList();
        if (watermarkIconList == null || watermarkIconList.isEmpty())  {
            Debugger.logDebug(TAG, "doTimelineDurationAdjust has no WatermarkIcon");
            return;
        }
        // 更新水印的截取时间
        List<BaseWaterMark> mITimelineBaseWaterMarkList = mITimeline.getWatermarkList();
        if (mITimelineBaseWaterMarkList != null) {
            for (int i = mITimelineBaseWaterMarkList.size() - 1; i >= 0; i--) {
                BaseWaterMark baseWaterMark = mITimelineBaseWaterMarkList.get(i);
                if (baseWaterMark != null) {
                    BaseVideoTimelineEffect baseVideoTimelineEffect = baseWaterMark.getSticker();
                    if (baseVideoTimelineEffect != null
                            && baseVideoTimelineEffect instanceof MeicamStickerEffect) {
                        baseVideoTimelineEffect.setOutTime(mITimeline.getDuration());
                    }
                }
            }
        }
    }
}
