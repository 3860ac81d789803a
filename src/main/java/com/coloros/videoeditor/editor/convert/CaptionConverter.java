/*
 * Turns caption clips described by a timeline into captions on the editing timeline. startTasks
 * checks each clip: it must be non-null, have a built-in caption resource and have non-empty text.
 * Each clip that passes is applied right away with the default style id, and the run ends with a
 * finish check. A second path starts at onResourceChecked: copyOrDownloadResource finds the style
 * entity and downloadOrCopy copies, downloads or applies it. install queues the default style
 * package with the install manager, and onPackageInstalled hands the result to applyCaption.
 * applyCaption builds CaptionParams, appends the caption to the timeline, sets its styling, size
 * and transform, then reports through onApplyResult.
 */
package com.coloros.videoeditor.editor.convert;

import android.graphics.PointF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.videoeditor.editor.convert.impl.BaseFileDownloadListener;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.resource.data.CaptionStyleResponseData;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.VideoTransform;
import com.pribelio.requestconverter.data.clip.CaptionClip;
import com.pribelio.requestconverter.data.clip.Clip;
import com.pribelio.requestconverter.data.networkdata.CaptionStyleFullInfoBean;
import com.pribelio.requestconverter.data.networkdata.CaptionStyleItemBean;

import java.util.List;

/**
 * 描述: 这是一个用于应用字幕的转换器. <br>
 */
public class CaptionConverter<T extends CaptionClip> extends BaseAdaptVideoSizeConverter {
    /**
     * Log tag shared by every debug and error message in this converter.
     */
    private static final String TAG = CaptionConverter.class.getSimpleName();

    /**
     * Bridges the base class's Clip-typed hook to the typed overload. The cast is unchecked, so at
     * run time it is checked only against CaptionClip.
     */
    @Override
    protected void install(Clip t, String destFilePath) {
        install((T) t, destFilePath);
    }

    /**
     * The checked task is expected to be a caption style network bean. A different task type
     * throws ClassCastException before any copy or download starts.
     */
    @Override
    protected void onResourceChecked(Object task, Clip clip) {
        copyOrDownloadResource((CaptionStyleResponseData.CaptionStyleNetBean) task, (T) clip);
    }

    // 本转换器特有的转换过程

    @Override
    public void handleFinish(Clip clip, String destFilePath) {
        // Routes through prepareClip, so a subclass that overrides prepareClip intercepts the
        // finish before the base handling runs.
        prepareClip((T) clip, destFilePath);
    }

    /**
     * handleFinish for CaptionClip.
     */
    public void prepareClip(T captionClip, String destFilePath) {
        // Calls the base handleFinish directly instead of this.handleFinish, because the override
        // above routes back here and would recurse without end.
        super.handleFinish(captionClip, destFilePath);
    }

    @Override
    public void startTasks() {
        Debugger.logDebug(TAG, "onConvert start");

        // With no timeline there is nothing to convert. The finished flag is set first and the
        // finish check gets the invalid-parameter code 646, so the whole run ends at once as a
        // failure.
        if (mTimeLine == null) {
            mCheckAllTaskFinishedSw = true;
            checkAllTasksFinished(true, null, false, 646);

            return;
        }

        // Goes through the overridable getCaptionClips, so a subclass can feed a different list
        // through the same validation loop.
        List<T> captionClipList = getCaptionClips();

        // An empty or null list counts as a successful, complete run with error code 0.
        if (captionClipList == null || captionClipList.isEmpty()) {
            // 如果列表为空，表示转换完成
            checkAllTasksFinished(true, null, true, 0);

            return;
        }

        // Counts only clips that pass every check below. The count is used for logging alone and
        // does not change the final finish call.
        int realClipCnt = 0;

        for (T captionClip : captionClipList) {
            // 进行转换.

            // 开始处理captionClip
            onTaskStarted(captionClip);

            // onTaskStarted has already run for this element, so a null entry is still started and
            // then completed with code 646, which keeps started and completed tasks paired.
            if (captionClip == null) {
                onTaskCompleted(captionClip, 646);

                continue;
            }

            // 取出资源描述
            Resource resource = captionClip.getResource();

            // Uses this class's stricter checkResource, which also requires a caption type with
            // built-in access.
            if (!checkResource(resource)) {
                // 如果资源描述非预定义或者非字幕类型，则CaptionClip没有意义
                // 需要将clip废弃并报错！

                onTaskCompleted(captionClip, 646);

                continue;
            }

            CaptionStyleItemBean captionStyleItemBean = captionClip.getDetail();

            // A missing detail does not fail the clip. An empty bean is stored on the resource so
            // it is present afterwards.
            if (captionStyleItemBean == null) {
                Debugger.logError(TAG, "onConvert captionStyleItemBean == null");

                // 这里不报错，只补一个空的detail，确保后续不为null
                captionStyleItemBean = new CaptionStyleItemBean();
                resource.setDetail(captionStyleItemBean);
            }

            String captionStr = captionClip.getText();

            // Empty or null text fails the clip with 646, because a caption without text has
            // nothing to show.
            if (TextUtils.isEmpty(captionStr)) {
                Debugger.logError(TAG, "onConvert captionStr " + captionStr + " is invalid");

                onTaskCompleted(captionClip, 646);

                continue;
            }

            // The clip passed all three checks. It is applied without any copy or download, under
            // the default style id.
            realClipCnt++;

            // 不转换，直接应用
            applyCaption( captionClip, true, "defaultCaptionId");

        }

        // Zero valid clips is only logged. The finish check below still runs with success and code
        // 0.
        if (realClipCnt == 0) {
            // 无字幕需要处理.
            Debugger.logError(TAG, "onConvert. realClipCnt == 0");
        }

        // 判断是否已经结束
        checkAllTasksFinished(true, null, true, 0);

        Debugger.logDebug(TAG, "onConvert. end");
    }

    @Override
    public void onPackageInstalled(Clip clip, boolean success, String destFilePath, int errCode) {
        // Here the installed destination path is passed to applyCaption in the style id slot. A
        // clip that is not a caption is completed as null with the unavailable code 653.
        if (clip instanceof CaptionClip) {
            applyCaption((T) clip, success, destFilePath);
        } else {
            Debugger.logError(TAG, "onInstallResult task " + clip + " is not a CaptionClip instance!");
            onTaskCompleted(null, 653);
        }
    }

    // 以下均为工具方法

    @Override
    protected boolean checkResource(Resource resource) {
        // Stays false unless all three conditions hold: the base check passes, the type is CAPTION
        // and the access type is BUILT_IN. Every rejection is logged once at the end.
        boolean result = false;

        // 先检查基类要求的资源
        if (super.checkResource(resource)) {
            // 然后检查字幕的资源
            if (resource.getResourceType() == Resource.ResourceType.CAPTION
                    && resource.getAccessType() == Resource.AccessType.BUILT_IN) {
                result = true;
            }
        }

        if (!result) {
            Debugger.logError(TAG, "onCheckResourceTypeAndAccessType. failed!");
        }

        return result;
    }

    // 以下是要重载的方法
    protected List<T> getCaptionClips() {
        // Casts through a raw List to view the timeline's caption list as List<T>. The elements
        // are not checked at this point.
        return (List<T>) (List) mTimeLine.getCaptionList();
    }

    protected void copyOrDownloadResource(CaptionStyleResponseData.CaptionStyleNetBean captionStyleNetBean,
            T captionClip) {
        // Either argument being null completes the task with 646. A null clip is still passed on,
        // as in startTasks.
        if (captionStyleNetBean == null || captionClip == null) {
            Debugger.logError(TAG, "onCopyOrDownloadResource. captionStyleNetBean == null or captionClip == null");

            onTaskCompleted(captionClip, 646);

            return;
        }

        // The style entity is looked up by the network bean's subtitle id. No matching entity ends
        // the task with 646 before any file work.
        String subtitleId = captionStyleNetBean.getSubtitleId();

        // 找到styleEntity
        CaptionStyleEntity captionStyleEntity = CaptionStyleManager.getInstance().findBySubtitleId(subtitleId);

        if (captionStyleEntity == null) {
            Debugger.logError(TAG, "onCopyOrDownloadResource. captionStyleEntity == null");

            onTaskCompleted(captionClip, 646);

            return;
        }

        downloadOrCopy(captionStyleEntity, captionClip);
    }

    /**
     * Checks its inputs again, since subclasses may call it without going through
     * copyOrDownloadResource.
     */
    protected void downloadOrCopy(CaptionStyleEntity captionStyleEntity, T captionClip) {
        // 复制本地文件/下载网络资源.
        if (captionStyleEntity == null || captionClip == null) {
            Debugger.logError(TAG, "downloadOrCopy. captionStyleEntity == null or captionClip == null");

            onTaskCompleted(captionClip, 646);

            return;
        }

        Resource resource = captionClip.getResource();

        if (!checkResource(resource)) {
            // 如果资源描述非预定义或者非字幕类型，则CaptionClip没有意义
            // 需要将clip废弃并报错！
            onTaskCompleted(captionClip, 646);

            return;
        }

        // One listener wraps both the clip and this converter. It is the single callback target
        // for the copy and download branches below.
        BaseFileDownloadListener baseDownloadListener = new BaseFileDownloadListener(captionClip, this);

        Resource.AccessType accessType = resource.getAccessType();

        // Picks the source by access type: content URIs are copied, URLs are downloaded, and any
        // other type is applied at once.
        switch (accessType) {
            case MEDIA_STORE:
            case FILE_PROVIDER:
                // 从本地资源替换.
                Uri mUri = null;
                // Chooses the MediaStore or FileProvider URI to match the access type and opens it
                // read-only. AutoCloseInputStream closes the descriptor when the stream is closed.
                // Any exception thrown while parsing, opening or copying completes the task with
                // 646.
                try {
                    mUri = Uri.parse(accessType == Resource.AccessType.MEDIA_STORE ? resource.getMediaStoreUri()
                            : resource.getFileProviderUri());

                    ParcelFileDescriptor oParcelFileDescriptor = mContext.getContentResolver()
                            .openFileDescriptor(mUri, "r");

                    CaptionStyleManager.getInstance().copyStyleFile(captionStyleEntity, mUri.toString(),
                            new ParcelFileDescriptor.AutoCloseInputStream(oParcelFileDescriptor),
                            2, baseDownloadListener);
                } catch (Exception exception) {
                    Debugger.logError(TAG, "downloadOrCopy uri:" + mUri + "\ne:" + exception.getMessage());

                    onTaskCompleted(captionClip, 646);
                }

                break;

            case URL:
                // 检查是否需要下载
                boolean mNeedDownloadOrCopy = true;
                Debugger.logDebug(TAG, "downloadOrCopy: 检测是否需要下载花字："+ captionStyleEntity.getSubtitleId());
                if (captionStyleEntity != null){
                    String atomPath = captionStyleEntity.getDirFilePath();
                    String fontPath = CaptionStyleManager.resolveFontPath(atomPath);
                    if (!TextUtils.isEmpty(atomPath) && !TextUtils.isEmpty(fontPath)){
                        File captionFile = new File(atomPath);
                        File fontFile = new File(fontPath);
                        if (captionFile.exists() && fontFile.exists()){
                            // 资源均存在则不需要下载
                            mNeedDownloadOrCopy = false;
                        }
                    }
                }
                Debugger.logDebug(TAG, "downloadOrCopy: 是否需要下载花字： " + mNeedDownloadOrCopy);
                // When both files are already present, the existing directory path goes straight
                // to the listener and the network request is not made.
                if (!mNeedDownloadOrCopy){
                    baseDownloadListener.onErrorMessage(captionStyleEntity.getDirFilePath());
                    Debugger.logDebug(TAG, "downloadOrCopy all ready download");
                    break;
                }

                // 从网络下载替换.
                CaptionStyleManager.getInstance().downloadCaptionStyle(captionStyleEntity.getSubtitleId(), "2",
                        baseDownloadListener);

                break;

            // Any other access type, such as built-in, needs no file. The caption is applied with
            // the default style id.
            default:
                // 内置资源无需复制或下载，直接应用
                applyCaption(captionClip, true, "defaultCaptionId");
                break;
        }
    }

    /**
     * Every early exit here calls applyCaption with success false, which reports failure 646
     * through onApplyResult rather than throwing.
     */
    protected void install(T captionClip, String destFilePath) {
        Debugger.logDebug(TAG, "onInstall start destFilePath:" + destFilePath + "\ncaptionClip:" + captionClip);

        // Needs the clip, both managers and a passing resource check before anything is queued.
        if (captionClip == null || mIAssetManager == null || mInstallManager == null || !checkResource(captionClip.getResource())) {
            applyCaption(captionClip, false, "defaultCaptionId");

            return;
        }

        CaptionStyleItemBean captionStyleItemBean = captionClip.getDetail();

        if (captionStyleItemBean == null) {
            applyCaption(captionClip, false, "defaultCaptionId");

            return;
        }

        // 取默认样式的路径进行安装
        CaptionStyleEntity entity = CaptionStyleManager.getInstance().findBySubtitleId("defaultCaptionId");
        // The destFilePath argument is replaced by the default style's path. If the default style
        // entity is not found, the install fails.
        if(entity==null){
            applyCaption( captionClip, false, "defaultCaptionId");
            return;
        }
        destFilePath = CaptionStyleBean.getStylePath(entity);
        Debugger.logDebug(TAG, "onInstall final destFilePath:" + destFilePath + "\ncaptionClip:" + captionClip);
        // destDir stays null and outObErrCode is handed to the install manager. Neither is read
        // again in this method.
        String destDir = null;

        StringBuilder outObErrCode = new StringBuilder();

        // An empty style path fails the install before any task is queued.
        if (TextUtils.isEmpty(destFilePath)) {
            // check install params.
            applyCaption(captionClip, false, "defaultCaptionId");

            return;
        }

        //本地组合字幕
        int fileType = 2;
        // File type 2 is used unless the path contains ".compoundcaption", which selects type 7.
        // For example, "x/a.compoundcaption" gives 7.
        if (destFilePath.contains(".compoundcaption")){
            fileType = 7;
        }

        // Queues the install and passes this converter as the listener for the result.
        mInstallManager.addInstallTask(captionClip, destFilePath, destDir, fileType,
                outObErrCode, this);
    }

    protected BaseCaption applyCaption(T captionClip, boolean success, String styleId) {
        String captionStyleId = null;

        // Failure is reported through onApplyResult with 646, not onTaskCompleted, and no caption
        // is created.
        if (captionClip == null || success == false) {
            onApplyResult(captionClip, styleId, false, 646);

            return null;
        }

        notifyStart(captionClip);

        // An empty or null style id falls back to the default id, so the caption params never
        // carry an empty style.
        if (TextUtils.isEmpty(styleId)) {
            styleId = "defaultCaptionId";
        }

        // 存下styleId
        captionStyleId = styleId;

        BaseCaption baseCaption = null;
        String text = captionClip.getText();
        // The caption type comes from the device's version tier and is set on both the params and
        // the caption.
        int captionType = PhoneUtils.getVersionTier();
        // The current wall-clock time in milliseconds serves as the numeric subtitle id.
        long subtitleId = System.currentTimeMillis();
        long inTime = captionClip.getStartTimeInTimeLine();
        long outTime = inTime + captionClip.getDuration();
        // The track index is computed for the clip's start and duration before the caption is
        // appended. For example, a start of 2000 and a duration of 3000 gives a range of 2000 to
        // 5000.
        float zValue = mITimeline.getCanAddCaptionOrStickerTrackIndex(inTime, outTime - inTime);

        // 生成需要的参数
        CaptionParams captionParams = new CaptionParams(inTime, outTime);

        // In and out times are given both to the constructor and to the builder calls, so the two
        // sets of values agree.
        captionParams.withText(text).withInTime(inTime).withOutTime(outTime);
        captionParams.withCaptionStyleId(captionStyleId).withCaptionType(captionType);
        captionParams.withSubtitleId(subtitleId).withZValue(zValue);

        // fontFamily、fontId及textColor置空
        captionParams.withFontFamily("").withFontId("").withTextColor("");

        // 将新字幕加入时间线
        baseCaption = appendCaption(captionParams);

        // A failed append completes the task with 653 instead of going through onApplyResult.
        if (baseCaption == null) {
            Debugger.logInfo(TAG, "onApply baseCaption == null captionClip:" + captionClip);

            onTaskCompleted(captionClip, 653);

            return null;
        }

        // 设置baseCaption的自定义数据.

        // 设置baseCaption的trackIndex值
        baseCaption.setTrackIndex(captionClip.getTrackIndex());
        // The extra value is the timeline's caption count, read after the new caption has been
        // appended.
        baseCaption.setExtraValue(mITimeline.getCaptionCount());

        // 将可变大小的字幕的自适应视频大小开关去掉
        baseCaption.setClipAffinityEnabled(false);

        // 设置字幕的类型
        baseCaption.setCaptionType(captionType);

        // -1 is a sentinel meaning no usable size yet. Only a strictly positive size from the
        // detail replaces it.
        float orgFontSize = -1.0f;

        // Works out a font size from the timeline's width and height. It is used only when the
        // detail gives no positive size.
        float defaultCaptionSize = mITimeline.getCaptionFontSizeFromTimelineSize(mITimeline.getWidth(),
                mITimeline.getHeight());

        // 获取captionClip的资源信息（可以保存一些自定义的数据）
        CaptionStyleItemBean captionStyleItemBean = captionClip.getDetail();
        // Only a full-info detail carries colour, size, affinity and bold settings. A plain detail
        // keeps the defaults set above.
        if (captionStyleItemBean instanceof CaptionStyleFullInfoBean) {
            CaptionStyleFullInfoBean fullInfoBean = (CaptionStyleFullInfoBean) captionStyleItemBean;
            Debugger.logInfo(TAG, "onApply clip effect is captionStyleFullInfoBean: " + "TextColor="
                    + fullInfoBean.getTextColor() + " FontSize=" + fullInfoBean.getFontSize()
                    + " isClipAffinityEnabled=" + fullInfoBean.isClipAffinityEnabled() + " isBold="
                    + fullInfoBean.isBold() + fullInfoBean);
            baseCaption.setTextColor(fullInfoBean.getTextColor());

            // Float.compare(size, 0) > 0 accepts only positive sizes. For example, a size of 0
            // leaves -1, which then falls back to the timeline-based size.
            if (Float.compare(fullInfoBean.getFontSize(), 0.0f) > 0) {
                orgFontSize = fullInfoBean.getFontSize();

                Debugger.logInfo(TAG, "onApply orgFontSize:" + orgFontSize);
            }

            baseCaption.setClipAffinityEnabled(fullInfoBean.isClipAffinityEnabled());
            baseCaption.setBold(fullInfoBean.isBold());

            fullInfoBean.isCationAlignmentValid();
        }

        // 未取到有效字号时，使用按时间线尺寸计算的字号
        if (Float.compare(orgFontSize, 0.0f) <= 0) {
            Debugger.logInfo(TAG, "onApply getCaptionFontSizeFromTimelineSize:" + defaultCaptionSize);
            orgFontSize = defaultCaptionSize;
        }

        // Default and current font size start out equal, so both hold the same value after the
        // apply.
        baseCaption.setDefaultFontSize(orgFontSize); // 这里设置默认字号
        baseCaption.setFontSize(orgFontSize); // 这里设置字号

        // 对clip的transform进行处理
        applyVideoTransform(captionClip, baseCaption);

        Debugger.logInfo(TAG, "onApply. to onApplyResult. fontSize:" + orgFontSize + " captionStyleId:"
                + captionStyleId + " baseCaption:" + baseCaption);

        // Success is reported with code 0 and the style id that was actually used, which may be
        // the default.
        onApplyResult(captionClip, captionStyleId, true, 0);

        return baseCaption;
    }

    /**
     * Builds and styles the caption the same way as applyCaption, but never calls onApplyResult or
     * onTaskCompleted. The caller gets null or the caption and does its own reporting.
     */
    protected BaseCaption applyCaptionDirectly(T captionClip, boolean success, String styleId) {
        String captionStyleId = null;

        if (captionClip == null || success == false) {
            Debugger.logDebug(TAG, "onApplyDirectly success:" + success + ", captionClip null:"
                    + (captionClip == null));

            return null;
        }

        notifyStart(captionClip);

        if (TextUtils.isEmpty(styleId)) {
            styleId = "defaultCaptionId";
        }

        // 存下styleId
        captionStyleId = styleId;

        BaseCaption baseCaption = null;
        String text = captionClip.getText();
        int captionType = PhoneUtils.getVersionTier();
        long subtitleId = System.currentTimeMillis();
        long inTime = captionClip.getStartTimeInTimeLine();
        long outTime = inTime + captionClip.getDuration();
        float zValue = mITimeline.getCanAddCaptionOrStickerTrackIndex(inTime, outTime - inTime);

        // 生成需要的参数
        CaptionParams captionParams = new CaptionParams(inTime, outTime);

        captionParams.withText(text).withInTime(inTime).withOutTime(outTime);
        captionParams.withCaptionStyleId(captionStyleId).withCaptionType(captionType);
        captionParams.withSubtitleId(subtitleId).withZValue(zValue);

        // fontFamily、fontId及textColor置空
        captionParams.withFontFamily("").withFontId("").withTextColor("");

        // 将新字幕加入时间线
        baseCaption = appendCaption(captionParams);

        // A failed append only logs and returns null, and no task completion is sent.
        if (baseCaption == null) {
            Debugger.logInfo(TAG, "onApplyDirectly baseCaption == null captionClip:" + captionClip);

            return null;
        }

        // 设置baseCaption的自定义数据.

        // 设置baseCaption的trackIndex值
        baseCaption.setTrackIndex(captionClip.getTrackIndex());
        baseCaption.setExtraValue(mITimeline.getCaptionCount());

        // 将可变大小的字幕的自适应视频大小开关去掉
        baseCaption.setClipAffinityEnabled(false);

        // 设置字幕的类型
        baseCaption.setCaptionType(captionType);

        float orgFontSize = -1.0f;

        float defaultCaptionSize = mITimeline.getCaptionFontSizeFromTimelineSize(mITimeline.getWidth(),
                mITimeline.getHeight());

        // 获取captionClip的资源信息（可以保存一些自定义的数据）
        CaptionStyleItemBean captionStyleItemBean = captionClip.getDetail();
        if (captionStyleItemBean instanceof CaptionStyleFullInfoBean) {
            CaptionStyleFullInfoBean fullInfoBean = (CaptionStyleFullInfoBean) captionStyleItemBean;
            Debugger.logInfo(TAG, "onApplyDirectly clip effect is captionStyleFullInfoBean: " + "TextColor="
                    + fullInfoBean.getTextColor() + " FontSize=" + fullInfoBean.getFontSize()
                    + " isClipAffinityEnabled=" + fullInfoBean.isClipAffinityEnabled() + " isBold="
                    + fullInfoBean.isBold() + fullInfoBean);
            baseCaption.setTextColor(fullInfoBean.getTextColor());

            if (Float.compare(fullInfoBean.getFontSize(), 0.0f) > 0) {
                orgFontSize = fullInfoBean.getFontSize();

                Debugger.logInfo(TAG, "onApplyDirectly orgFontSize:" + orgFontSize);
            }

            baseCaption.setClipAffinityEnabled(fullInfoBean.isClipAffinityEnabled());
            baseCaption.setBold(fullInfoBean.isBold());
        }

        // 未取到有效字号时，使用按时间线尺寸计算的字号
        if (Float.compare(orgFontSize, 0.0f) <= 0) {
            Debugger.logInfo(TAG, "onApplyDirectly getCaptionFontSizeFromTimelineSize:"
                    + defaultCaptionSize);
            orgFontSize = defaultCaptionSize;
        }

        baseCaption.setDefaultFontSize(orgFontSize); // 这里设置默认大小
        baseCaption.setFontSize(orgFontSize);

        // 对clip的transform进行处理
        applyVideoTransform(captionClip, baseCaption);

        Debugger.logInfo(TAG, "onApplyDirectly. to onApplyResult. fontSize:" + orgFontSize + " captionStyleId:"
                + captionStyleId + " baseCaption:" + baseCaption);

        return baseCaption;
    }

    /**
     * Returns null when the timeline or params are missing. Otherwise the timeline's own append
     * result is returned unchanged.
     */
    protected BaseCaption appendCaption(CaptionParams captionParams) {
        if (mITimeline == null || captionParams == null) {
            Debugger.logError(TAG, "onAddCaption mITimeline == null");

            return null;
        }

        return mITimeline.appendCaption(captionParams);
    }

    /**
     * Leaves the caption untouched if the clip has no transform. A missing caption or clip is
     * treated the same way.
     */
    protected void applyVideoTransform(T captionClip, BaseCaption baseCaption) {
        if (baseCaption == null || captionClip == null || captionClip.getVideoTransform() == null) {
            // 忽略不支持的对象.
            Debugger.logDebug(TAG, "dealVideoTransform baseCaption or t or videoTransform is null");

            return;
        }

        VideoTransform videoTransform = captionClip.getVideoTransform();

        // ScaleX与ScaleY设置为同一缩放值
        baseCaption.setScaleX(videoTransform.getScale());
        baseCaption.setScaleY(videoTransform.getScale());

        // Translation is scaled by the width and height ratios held in the base class. For
        // example, a transX of 10 with a widthScale of 1.5 gives 15.
        double dX = videoTransform.getTransX() * widthScale;
        double dY = videoTransform.getTransY() * heightScale;

        // The double results are narrowed to float because PointF stores floats.
        float targetFloatX = new Double(dX).floatValue();
        float targetFloatY = new Double(dY).floatValue();

        Debugger.logDebug(TAG, "dealVideoTransform videoTransform:" + videoTransform + " mTargetToOrgRateOfWidth:"
                + widthScale + " mTargetToOrgRateOfHeight:" + heightScale + " targetDoubleX:" + dX
                + " targetDoubleY:" + dY + " targetFloatX:" + targetFloatX + " targetFloatY:" + targetFloatY);

        // Translation is set before rotation, so the rotation centre comes from the bounding box
        // after the move.
        baseCaption.setTranslation(new PointF(targetFloatX, targetFloatY));

        // 以字幕外接矩形的中心为旋转中心
        baseCaption.rotateCaption(videoTransform.getDegree(),
                computeCenter(baseCaption.getBoundingRectangleVertices()));
    }

    /**
     * Takes the midpoint of the diagonal from vertex 0 to vertex 2. For example, (0,0) and
     * (100,40) give (50,20). Fewer than three vertices give null.
     */
    protected PointF computeCenter(List<PointF> vertices) {
        PointF center = null;

        if (vertices != null && vertices.size() > 2) {
            center = new PointF();
            center.set(new Double((vertices.get(0).x + vertices.get(2).x) / 2.0).floatValue(),
                    new Double((vertices.get(0).y + vertices.get(2).y) / 2.0).floatValue());
        }

        return center;
    }

    // CaptionConverter特有方法
    @Override
    public void clearState() {
        super.clearState();

        // 设置字幕转换器对应的错误码和类型
        this.mInvalidParamErrCode = 646;
        this.mDisabledErrCode = 647;
        this.mUnavailableErrCode = 653;
        this.mRequestEnableType = 3;
    }

    /**
     * Does nothing in this class.
     */
    public void adjustTimelineDuration() {

    }

    /**
     * Does nothing in this class. The converter keeps no resources of its own to free here.
     */
    public void release() {

    }
}
