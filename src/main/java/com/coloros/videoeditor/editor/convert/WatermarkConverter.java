/*
 * Turns caption-style watermarks from the request timeline into captions on the engine timeline
 * that span the whole video. startTasks first removes engine captions whose "Watermark" attachment
 * is true. It then puts the watermarks on tracks after the existing caption clips, sets each one
 * to run from 0 to the engine duration, and hands off to CaptionConverter. The two apply overrides
 * tag every caption they create, and that tag is how later runs find and remove it. release
 * repeats the refresh and applies each valid watermark directly.
 */
package com.coloros.videoeditor.editor.convert;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.clip.CaptionClip;
import com.pribelio.requestconverter.data.clip.Watermark;
import com.pribelio.requestconverter.data.networkdata.CaptionStyleItemBean;

import java.util.Iterator;
import java.util.List;

public class WatermarkConverter<T extends Watermark> extends CaptionConverter<T> {
    private static final String TAG = WatermarkConverter.class.getSimpleName();

    /**
     * Accepts only WATERMARK resources with BUILT_IN access that isResourceAccessAllowed also
     * allows; any other combination is logged and refused.
     */
    @Override
    protected boolean checkResource(Resource resource) {
        boolean isAccessAllow = isResourceAccessAllowed(resource);
        boolean isRightTypeAndAccessType = isAccessAllow
                && resource.getResourceType() == Resource
                .ResourceType.WATERMARK
                && resource
                .getAccessType() == Resource.AccessType.BUILT_IN;
        if (!isRightTypeAndAccessType) {
            Debugger.logError(TAG, "onCheckResourceTypeAndAccessType. failed!");
        }
        return isRightTypeAndAccessType;
    }

    /**
     * If either timeline is missing, the run ends as failed with code 646. An empty or null
     * watermark list ends it as successful with code 0, and nothing is removed from the engine.
     */
    @Override
    public void startTasks() {
        Debugger.logDebug(TAG, "onConvert start");
        if (mTimeLine == null || mITimeline == null) {
            checkAllTasksFinished(true, null, false, 646);
            return;
        }
        List<T> captionClips = getCaptionClips();
        if (captionClips == null || captionClips.isEmpty()) {
            checkAllTasksFinished(true, null, true, 0);
            return;
        }
        // 移除掉底层已存在的水印
        List<BaseCaption> mITimelineCaptionList = mITimeline.getCaptionList();
        for (BaseCaption baseCaption : mITimelineCaptionList) {
            if (baseCaption == null) {
                continue;
            }
            Object isWaterMarkObject = baseCaption.getAttachment("Watermark");
            // Only a Boolean true tag counts, and that is what the apply overrides below set, so
            // ordinary captions stay on the engine timeline.
            if (isWaterMarkObject instanceof Boolean && (Boolean) isWaterMarkObject) {
                mITimeline.removeCaption(baseCaption);
            }
        }
        // 获得新的轨道位置和时间
        List<CaptionClip> timeLineCaptionList = mTimeLine.getCaptionList();
        // Watermark tracks come after the existing caption clips. With 3 caption clips and 2
        // watermarks, the watermarks get track indices 4 and 5.
        int index = 0;
        if (timeLineCaptionList != null) {
            index = timeLineCaptionList.size();
        }
        // 水印覆盖整个视频
        Iterator<T> watermarkIterator = captionClips.iterator();
        // Duration is read after the old watermarks are removed, and every watermark is set to run
        // from 0 to this value.
        long duration = mITimeline.getDuration();
        while (watermarkIterator.hasNext()) {
            T watermark = watermarkIterator.next();
            // Null entries are dropped through the iterator, so later loops over this list never
            // see them and they use up no track index.
            if (watermark == null) {
                watermarkIterator.remove();
                continue;
            }
            index++;
            watermark.setTrackIndex(index);
            watermark.setStartTimeInFile(0);
            watermark.setEndTimeInFile(duration);
        }
        Debugger.logDebug(TAG, "onConvert. removed old caption in ITimeline. to do super.onConvert");
        // The base conversion runs only after old watermark captions are gone and tracks and times
        // are set.
        super.startTasks();
    }

    @Override
    protected List<T> getCaptionClips() {
        return mTimeLine != null ? (List<T>) mTimeLine.getWatermarkList() : null;
    }

    /**
     * Tags the created caption so that the next startTasks or release recognises it as a watermark
     * and removes it. A null result is returned untagged.
     */
    @Override
    protected BaseCaption applyCaption(T caption, boolean isVertical, String type) {
        BaseCaption baseCaption = super.applyCaption(caption, isVertical, type);
        if (baseCaption != null) {
            baseCaption.setAttachment("Watermark", true);
        }
        return baseCaption;
    }

    /**
     * Same tagging for the direct apply path that release uses.
     */
    @Override
    protected BaseCaption applyCaptionDirectly(T caption, boolean isVertical, String type) {
        BaseCaption baseCaption = super.applyCaptionDirectly(caption, isVertical, type);
        if (baseCaption != null) {
            baseCaption.setAttachment("Watermark", true);
        }
        return baseCaption;
    }
    /**
     * Repeats startTasks' removal, track numbering and full-length timing, then applies each
     * watermark synchronously through applyCaptionDirectly instead of the base task flow; either
     * timeline missing or an empty list just returns.
     */
    @Override
    public void release() {
        if (mTimeLine == null || mITimeline == null) {
            Debugger.logDebug(TAG, "doAspectRatioAdjust");
            return;
        }
        List<T> captionClips = getCaptionClips();
        if (captionClips == null || captionClips.isEmpty()){
            Debugger.logDebug(TAG, "doAspectRatioAdjust  watermarkList empty");
            return;
        }
        // 移除掉底层已存在的水印
        List<BaseCaption> mITimelineCaptionList = mITimeline.getCaptionList();
        for (BaseCaption baseCaption : mITimelineCaptionList) {
            if (baseCaption == null) {
                continue;
            }
            Object isWaterMarkObject = baseCaption.getAttachment("Watermark");
            if (isWaterMarkObject instanceof Boolean && (Boolean) isWaterMarkObject) {
                mITimeline.removeCaption(baseCaption);
            }
        }
        // 获得新的轨道位置和时间
        List<CaptionClip> timeLineCaptionList = mTimeLine.getCaptionList();
        int index = 0;
        if (timeLineCaptionList != null) {
            index = timeLineCaptionList.size();
        }
        // 水印覆盖整个视频
        Iterator<T> watermarkIterator = captionClips.iterator();
        long duration = mITimeline.getDuration();
        while (watermarkIterator.hasNext()) {
            T watermark = watermarkIterator.next();
            if (watermark == null) {
                watermarkIterator.remove();
                continue;
            }
            index++;
            watermark.setTrackIndex(index);
            watermark.setStartTimeInFile(0);
            watermark.setEndTimeInFile(duration);
        }
        Debugger.logDebug(TAG, "doAspectRatioAdjust updateWaterMark");
        for (T watermark : captionClips) {
            if (watermark == null) {
                continue;
            }
            Resource<CaptionStyleItemBean> watermarkResource = watermark.getResource();
            // A watermark that fails checkResource is skipped. A missing detail gets an empty
            // CaptionStyleItemBean set on its resource. A watermark with empty text is logged and
            // not applied.
            if (!checkResource(watermarkResource)) {
                continue;
            }
            CaptionStyleItemBean captionStyleItemBean = watermark.getDetail();
            if (captionStyleItemBean == null) {
                Debugger.logError(TAG, "onConvert captionStyleItemBean == null");
                watermarkResource.setDetail(new CaptionStyleItemBean());
            }
            String captionStr = watermark.getText();
            if (TextUtils.isEmpty(captionStr)) {
                Debugger.logError(TAG, "onConvert captionStr " + captionStr + " is invalid");
            } else {
                applyCaptionDirectly(watermark, true, "defaultCaptionId");
            }
        }
    }
}
