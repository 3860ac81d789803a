/*
 * Builds the picker entries for a template's replaceable clips and swaps picked media into
 * timeline clips so they keep the template's on-screen box. createPickerData reads each slot's
 * timing from the timeline and sorts the entries; createPickerDataAtPositions builds entries from
 * given end positions without reading a timeline. replaceFile clones the live clip and passes the
 * copy to replaceClip, so the template's size and transforms are read from the untouched copy
 * while the live clip gets the new file. replaceClip records the template size in a new
 * EditableVideoClipInfo and replaces the file. Unless the clip is a HeadAi portrait clip off track
 * 0, it then calls countRegion, which crops the new file with a "Mask Cut" effect and sets Scale X
 * on a type 9 effect to fit the recorded box.
 */
package com.coloros.videoeditor.editor.pojo.template;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.matting.MattingUtil;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.PipUtil;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectUseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 替换视频素材的助手类
 */

public class TemplateReplaceHelper {

    public static final String TAG = "TemplateReplaceHelper";

    /**
     * Returns one entry for each editable clip whose track and clip both exist on the timeline,
     * skipping the rest, sorted by end time. A null timeline gives an empty list.
     * editableClipInfoList must not be null, because its size is read before any check.
     */
    public static <T> ArrayList<TemplateMediaPickerData<T>> createPickerData(
            ITimeline timeline,
            ArrayList<EditableClipInfo> editableClipInfoList) {

        ArrayList<TemplateMediaPickerData<T>> list = new ArrayList(editableClipInfoList.size());
        if (timeline == null) {
            return list;
        }

        for (EditableClipInfo clipInfo : editableClipInfoList) {
            IVideoTrack videoTrack = timeline.getVideoTrack(clipInfo.getTrackIndex());

            if (videoTrack != null) {
                IVideoClip videoClip = (IVideoClip) videoTrack.getClip(clipInfo.getClipIndex());
                long inPoint = 0;

                // On track 0 the start is not read from the clip but summed from the durations of
                // the clips before it. Example: durations 3000, 2000, 4000 and clipIndex 2 give
                // 3000 at i=1 and 5000 at i=2, then the loop breaks. Index 0 or a one-clip track
                // gives 0. An index past the end sums every clip but the last.
                if (clipInfo.getTrackIndex() == 0) {
                    List<IVideoClip> videoClips = videoTrack.getClipList();

                    if (videoClips.size() > 1
                            && clipInfo.getClipIndex() != 0) {
                        long duration = 0;
                        for (int i = 1; i < videoClips.size(); i++) {
                            duration += videoClips.get(i - 1).getDuration();
                            if (i == clipInfo.getClipIndex()) {
                                break;
                            }
                        }
                        inPoint = duration;
                    }
                } else if (videoClip != null) {
                    inPoint = videoClip.getInPoint();
                }
                Debugger.logDebug(TAG, "initAdapter , clip: null " + (videoClip == null) + ", pointIn:" + inPoint);
                if (videoClip != null) {
                    // Passes the trimmed source length (trimOut - trimIn), the start and end on
                    // the timeline (end = start + clip duration), the slot indices and the
                    // template file path.
                    TemplateMediaPickerData<T> mPickerData = new TemplateMediaPickerData
                            ((videoClip.getTrimOut() - videoClip.getTrimIn()),
                                    inPoint,
                                    inPoint + videoClip.getDuration(),
                                    clipInfo.getTrackIndex(),
                                    clipInfo.getClipIndex(),
                                    clipInfo.getClipPath());
                    // The selected flag mirrors the slot's face-sticker setting.
                    mPickerData.setSelected(clipInfo.getUseFaceSticker());
                    mPickerData.setClipInfo(clipInfo);
                    list.add(mPickerData);
                }
            }
        }

        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPosition((TemplateMediaPickerData) o1, (TemplateMediaPickerData) o2);
            }

            public int compareByPosition(TemplateMediaPickerData clip1, TemplateMediaPickerData clip2) {
                // Ties on endTime fall to width, then to totalDuration. Example: two entries that
                // both end at 5000, with widths 720 and 1080, put the 720 entry first.
                return clip1.endTime != clip2.endTime ? (int) (clip1.endTime - clip2.endTime) :
                        (clip1.width != clip2.width ? Integer.compare(clip1.width, clip2.width)
                                : Long.compare(clip1.totalDuration, clip2.totalDuration));
            }
        });

        return list;
    }

    /**
     * Pairs endList[i] with editableClipInfos[i]. The entry count follows endList, so
     * editableClipInfos needs at least as many items. Entries stay in endList order and are not
     * sorted. Example: endList [1000, 3000] builds entries with (1000, 0, 1000) and (3000, 1,
     * 3001) as their first three arguments.
     */
    public static <T> ArrayList<TemplateMediaPickerData<T>> createPickerDataAtPositions(
            ArrayList<Long> endList,
            ArrayList<EditableClipInfo> editableClipInfos) {
        ArrayList<TemplateMediaPickerData<T>> list = new ArrayList(editableClipInfos.size());
        for (int i = 0; i < endList.size(); i++) {
            Long pointEnd = endList.get(i);
            EditableClipInfo clipInfo = editableClipInfos.get(i);
            TemplateMediaPickerData<T> mPickerData = new TemplateMediaPickerData(
                    pointEnd,
                    i,
                    pointEnd + i,
                    clipInfo.getTrackIndex(),
                    clipInfo.getClipIndex(),
                    clipInfo.getClipPath());
            mPickerData.setSelected(clipInfo.getUseFaceSticker());
            mPickerData.setClipInfo(clipInfo);
            list.add(mPickerData);
        }

        return list;
    }

    /**
     * Puts the picked media into the clip at trackIndex/clipIndex and uses videoClipSrc only as
     * the reference for the template's size and Transform 2D. That track and clip must exist,
     * since neither is null-checked. The returned info copies editableClipInfo when one is given;
     * otherwise it is built from the indices.
     */
    public static EditableVideoClipInfo replaceClip(EditableClipInfo editableClipInfo,
                                                    IVideoClip videoClipSrc,
                                                    ITimeline timeline,
                                                    int trackIndex,
                                                    int clipIndex,
                                                    SimplePickerItem pickerItem,
                                                    int scaleType) {
        IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);
        IVideoClip videoClip = (IVideoClip) videoTrack.getClip(clipIndex);
        Debugger.logDebug(TAG, "replaceClip, scaleType: " + scaleType + ",trackIndex:" + trackIndex + ", clipIndex: "
                + clipIndex + ",timeline.getWidth: " + timeline.getWidth() + ", timeline height:" + timeline.getHeight());

        int clipWidth = videoClipSrc.getWidth();
        int clipHeight = videoClipSrc.getHeight();
        int templateClipWidth = clipWidth;
        int templateClipHeight = clipHeight;

        // Read from the reference before the file is replaced, then passed to replaceFile as the
        // length for the new media.
        long sourceVideoClipDuration = videoClipSrc.getTrimOut() - videoClipSrc.getTrimIn();
        float clipOriginalRatio = clipWidth * 1.0f / clipHeight;

        // For media type 0 that is shorter than the slot, fill padding is turned on for the live
        // clip.
        if (pickerItem.mediaType == 0) {
            if (pickerItem.duration < videoClip.getDuration()) {
                videoClip.setFillPadding(true);
            }
        }

        BaseVideoClipEffect transform2DEffect = videoClipSrc.getEffect("Transform 2D");
        Debugger.logDebug(TAG, "replaceClip, has transform2D:" + (transform2DEffect != null)
                + ",clipOriginalRatio:" + clipOriginalRatio);
        EditableVideoClipInfo editableClipInfoNew = null;
        boolean isCountRegion = false;
        float clipTimelineWidth = templateClipWidth;
        float clipTimelineHeight = templateClipHeight;
        // With a source Transform 2D, the info records the live clip's width and height and always
        // computes the fitted on-screen size. Without one, it records the source's pixel size.
        if (transform2DEffect != null) {
            videoClipSrc.getKeyFrameList();
            float scaleX2D = transform2DEffect.getFloatValue("Scale X");
            float scaleY2D = transform2DEffect.getFloatValue("Scale Y");
            Debugger.logDebug(TAG, "replaceClip,scaleX:" + scaleX2D
                    + ",scaleY:" + scaleY2D);
            // 拿到模板中视频编辑后，在时间轴上放置的基本数据；作为新的配置信息用于重设置视频效果使用
            List<PointF> clipTimelineVertexes = PipUtil.initClipRect(clipOriginalRatio, new Size(timeline.getWidth(), timeline.getHeight()));
            // The width is the x distance from vertex 0 to vertex 1, and the height is the y
            // distance from vertex 0 to vertex 3 of the rectangle that initClipRect fits to the
            // timeline.
            clipTimelineWidth = Math.abs(clipTimelineVertexes.get(0).x - clipTimelineVertexes.get(1).x);
            clipTimelineHeight = Math.abs(clipTimelineVertexes.get(0).y - clipTimelineVertexes.get(3).y);
            Debugger.logDebug(TAG, "replaceClip,not keyframe: clipTimelineWidth:" + clipTimelineWidth
                    + ", clipTimelineHeight:" + clipTimelineHeight);

            if (editableClipInfo == null) {
                editableClipInfoNew = new EditableVideoClipInfo(
                        trackIndex,
                        clipIndex,
                        videoClip.getWidth(),
                        videoClip.getHeight(),
                        clipTimelineWidth,
                        clipTimelineHeight,
                        scaleType);
            } else {
                editableClipInfoNew = new EditableVideoClipInfo(
                        editableClipInfo,
                        videoClip.getWidth(),
                        videoClip.getHeight(),
                        clipTimelineWidth,
                        clipTimelineHeight,
                        scaleType);
            }

        } else {
            // With scaleType 0 and no transform, the on-screen size stays the source pixel size.
            // Otherwise it is fitted to the timeline as in the transform branch.
            if (scaleType != 0) {
                List<PointF> clipTimelineVertexes = PipUtil.initClipRect(clipOriginalRatio, new Size(timeline.getWidth(), timeline.getHeight()));
                clipTimelineWidth = Math.abs(clipTimelineVertexes.get(0).x - clipTimelineVertexes.get(1).x);
                clipTimelineHeight = Math.abs(clipTimelineVertexes.get(0).y - clipTimelineVertexes.get(3).y);
            }

            if (editableClipInfo == null) {
                editableClipInfoNew = new EditableVideoClipInfo(
                        trackIndex,
                        clipIndex,
                        templateClipWidth,
                        templateClipHeight,
                        clipTimelineWidth,
                        clipTimelineHeight,
                        scaleType);
            } else {
                editableClipInfoNew = new EditableVideoClipInfo(
                        editableClipInfo,
                        templateClipWidth,
                        templateClipHeight,
                        clipTimelineWidth,
                        clipTimelineHeight,
                        scaleType);
            }
        }

        // The replacement starts at 0 and is given the old source's trimmed length, not the picked
        // item's duration.
        videoClip.replaceFile(pickerItem.path, pickerItem.srcFilePath, pickerItem.mediaType, pickerItem.needConvert,
                0, sourceVideoClipDuration, pickerItem.width, pickerItem.height, pickerItem.fileSystemPath, false);
        // Points the first cloud effect's original path at the path that CloudEffectUseManager
        // maps from the new file. This relies on the list being non-empty whenever hasCloudEffect
        // is true.
        if (videoClip.hasCloudEffect()) {
            BaseCloudEffectInfo baseCloudEffectInfo = videoClip.getCloudEffectList().get(0);
            baseCloudEffectInfo.setOrgPath(CloudEffectUseManager.getInstance().getOrgFilePath(pickerItem.path));
        }
        // Drops any raw effect of type 8, the type that countRegion passes when it appends "Mask
        // Cut". countRegion does the same removal before appending its own.
        BaseVideoClipEffect messKeyEffect = videoClip.getRawEffectByType(8);
        if (messKeyEffect != null) {
            videoClip.removeRawEffect(messKeyEffect);
        }
        // Stores the recorded template width and height as decimal strings in the clip's
        // local-only map.
        videoClip.getLocalOnlyMap().put("extra_tamplateclip_width", editableClipInfoNew.getWidth() + "");
        videoClip.getLocalOnlyMap().put("extra_tamplateclip_height", editableClipInfoNew.getHeight() + "");
        boolean hasHeadAiEffect = false;
        if (DetectType.HeadAi == MattingUtil.getDetectType(videoClipSrc)) {
            hasHeadAiEffect = true;
        }
        if (trackIndex == 0 || !videoClipSrc.hasPortraitEffect() || !hasHeadAiEffect) {
            // 只有不在0号轨道且带HeadAi人像效果的clip不计算区域
            isCountRegion = true;
        }
        Debugger.logDebug(TAG, "replaceClip,isCountRegion: " + isCountRegion + ", trackIndex:" + trackIndex);
        // Passes false, so countRegion takes the size from the reference clip. Its return value is
        // not needed, because it changes videoClip in place.
        if (isCountRegion) {
            countRegion(editableClipInfoNew, videoClipSrc, videoClip,
                    new Size(timeline.getWidth(), timeline.getHeight()),
                    videoClip.getFileVideoSize(), trackIndex, clipIndex, scaleType, false);
        }
        return editableClipInfoNew;
    }

    /**
     * Clones the current clip before anything changes, so replaceClip reads the pre-replacement
     * geometry and effects from the copy while the original clip is rewritten.
     */
    public static EditableVideoClipInfo replaceFile(EditableClipInfo editableClipInfo,
                                                    ITimeline timeline,
                                                    int trackIndex,
                                                    int clipIndex,
                                                    SimplePickerItem pickerItem,
                                                    int scaleType) {
        IVideoTrack videoTrack = timeline.getVideoTrack(trackIndex);
        IVideoClip videoClip = (IVideoClip) videoTrack.getClip(clipIndex);
        Debugger.logDebug(TAG, "replaceFile, scaleType: " + scaleType + ",trackIndex:" + trackIndex + ", clipIndex: "
                + clipIndex + ",timeline.getWidth: " + timeline.getWidth() + ", timeline height:" + timeline.getHeight());
        return replaceClip(editableClipInfo, videoClip.clone(), timeline, trackIndex, clipIndex, pickerItem, scaleType);
    }

    /**
     * 计算Clip在时间轴上最终展示的宽高.
     *
     * @param editableClipInfo    配置信息
     * @param videoClipSrc        参考对比模板中替换前的视频信息
     * @param videoClip           要替换素材的视频信息
     * @param timelineSize        时间轴尺寸
     * @param fileVideoSize       当前替换素材的尺寸
     * @param trackIndex          clip轨道位置
     * @param clipIndex           clip位置
     * @param scaleType           缩放引擎接口需要的类型
     * @param ignoreEditableClipInfoSize 为true时使用配置信息中的尺寸，否则使用videoClipSrc的尺寸
     * @return 处理后的videoClip，参数无效时返回null
     */
    public static IVideoClip countRegion(EditableVideoClipInfo editableClipInfo,
                                         IVideoClip videoClipSrc,
                                         IVideoClip videoClip,
                                         Size timelineSize,
                                         Size fileVideoSize,
                                         int trackIndex,
                                         int clipIndex,
                                         int scaleType,
                                         boolean ignoreEditableClipInfoSize) {
        if (editableClipInfo == null
                || timelineSize == null
                || fileVideoSize == null
                || videoClipSrc == null
                || videoClip == null) {
            Debugger.logError(TAG, "countRegion error");
            return null;
        }

        Debugger.logDebug(TAG, "countRegion, scaleType: " + scaleType + ",trackIndex:" + trackIndex + ", clipIndex: "
                + clipIndex + ",timeline.getWidth: " + timelineSize.getWidth() + ", timeline height:" + timelineSize.getHeight());
        int clipWidth = videoClipSrc.getWidth();
        int clipHeight = videoClipSrc.getHeight();
        // With the flag set, the recorded template size replaces the reference clip's pixel size
        // for the ratio.
        if (ignoreEditableClipInfoSize) {
            clipWidth = editableClipInfo.getWidth();
            clipHeight = editableClipInfo.getHeight();
        }

        boolean isFrontClip = trackIndex == 0;

        float clipOriginalRatio = clipWidth * 1.0f / clipHeight;

        if (ignoreEditableClipInfoSize) {
            if (editableClipInfo.getHeight() != 0) {
                // 拥有的尺寸，系数复原
                clipOriginalRatio = editableClipInfo.getWidth() * 1.0f / editableClipInfo.getHeight();
            }
        }

        // Example: a 1080x1920 timeline gives 0.5625.
        float timelineRatio = timelineSize.getWidth() * 1.0f / timelineSize.getHeight();

        float degree, scaleX, scaleY, transX, transY;
        degree = scaleX = scaleY = transX = transY = 0f;

        // 参考对比模板中替换前的视频信息
        videoClip.setEnableVideoClipROI(false);
        videoClip.setAutoRecognizeRoI(false);
        videoClip.setImageMotionAnimationEnabled(false);
        BaseVideoClipEffect transform2DEffectSrc = videoClipSrc.getEffect("Transform 2D");
        // 要替换素材的模板中，有没有对应的编辑过的视频信息
        BaseVideoClipEffect transform2DEffect = videoClip.getEffect("Transform 2D");
        Debugger.logDebug(TAG, "countRegion, has transform2D:" + (transform2DEffectSrc != null));

        if (transform2DEffectSrc != null) {
            // Gives the target a default transform (scale 1, the other three values 0) when the
            // reference has one and the target does not.
            if (transform2DEffect == null) {
                // 目标clip缺少变换效果时，添加默认变换
                videoClip.setTransformEffectValue(1f, 0f, 0f, 0f);
                videoClip.getEffect("Transform 2D");
                Debugger.logDebug(TAG, "countRegion, add target transform2D:");
            }
            degree = transform2DEffectSrc.getFloatValue("Rotation");
            scaleX = transform2DEffectSrc.getFloatValue("Scale X");
            scaleY = transform2DEffectSrc.getFloatValue("Scale Y");
            transX = transform2DEffectSrc.getFloatValue("Trans X");
            transY = transform2DEffectSrc.getFloatValue("Trans Y");
            Debugger.logDebug(TAG, "countRegion,degree:" + degree
                    + ",scaleX:" + scaleX
                    + ",scaleY:" + scaleY
                    + ",transX:" + transX
                    + ", transY:" + transY);
            // 拿到模板中视频编辑后，在时间轴上放置的基本数据；作为新的配置信息用于重设置视频效果使用
            List<PointF> clipTimelineVertexes = PipUtil.initClipRect(clipOriginalRatio, new Size(timelineSize.getWidth(), timelineSize.getHeight()));
            float clipTimelineWidth = Math.abs(clipTimelineVertexes.get(0).x - clipTimelineVertexes.get(1).x);
            float clipTimelineHeight = Math.abs(clipTimelineVertexes.get(0).y - clipTimelineVertexes.get(3).y);
            Debugger.logDebug(TAG, "countRegion,clipTimelineWidth:" + clipTimelineWidth + ", clipTimelineHeight:" + clipTimelineHeight);

            if (editableClipInfo != null) {
                // Without a tailor size on the reference, the recorded template size is used, so
                // the scaling below leaves the box unchanged.
                Size cuttedTailorSize = videoClipSrc.getCuttedTailorSize();
                if (cuttedTailorSize == null) {
                    cuttedTailorSize = new Size(editableClipInfo.getWidth(), editableClipInfo.getHeight());
                }

                // The ROI is derived from the crop size and the new file's pixel size. Its corners
                // become the Mask Cut rectangle below.
                RectF roiRegion = PipUtil.calculateCenterExtractRoi(cuttedTailorSize,
                        fileVideoSize);
                Debugger.logDebug(TAG, "countRegion,roiRegion:" + roiRegion.toString());

                // Scales the fitted box by crop size over recorded size. Example: a 1080-wide box,
                // recorded width 1920 and crop width 960 give 540. The zero check avoids dividing
                // by a missing size.
                if (editableClipInfo.getWidth() != 0 && editableClipInfo.getHeight() != 0) {
                    clipTimelineWidth = clipTimelineWidth * cuttedTailorSize.getWidth() / editableClipInfo.getWidth();
                    clipTimelineHeight = clipTimelineHeight * cuttedTailorSize.getHeight() / editableClipInfo.getHeight();
                    editableClipInfo.setTimelineHeight(clipTimelineHeight);
                    editableClipInfo.setTimelineWidth(clipTimelineWidth);
                }

                BaseVideoClipEffect messKeyEffect = videoClip.getRawEffectByType(8);
                if (messKeyEffect != null) {
                    videoClip.removeRawEffect(messKeyEffect);
                }

                // The mask spans the whole clip, from 0 to its duration.
                BaseVideoClipEffect clipEffect = videoClip.appendEffect(
                        "Mask Cut",
                        2,
                        0,
                        videoClip.getDuration(),
                        videoClip.getTrackIndex(),
                        true,
                        0,
                        8);
                SLRectF cutRectF = new SLRectF(roiRegion.left,
                        roiRegion.top,
                        roiRegion.right,
                        roiRegion.bottom
                );
                clipEffect.setCutRectF(cutRectF);
                float fact = 1.0f;
                // value is the timeline aspect divided by the file aspect. Example: a 1080x1920
                // timeline and a 1920x1080 file give 0.5625 * 1080 / 1920 = 0.3164. That takes the
                // height branch: with a box height of 607.5 and a cut 2 units tall, fact = 607.5 /
                // (1920 * 0.3164 * 1) = 1.0.
                float value = timelineRatio * fileVideoSize.getHeight() / fileVideoSize.getWidth();
                Debugger.logDebug(TAG, "countRegion scale=" + value);
                // A value above 1 fits by width against the cut's horizontal span. Otherwise the
                // else branch fits by height.
                if (Float.compare(value, 1.0f) > 0) {
                    fact = clipTimelineWidth / (timelineSize.getWidth() * (1 / value) * (Math.abs(cutRectF.mRight - cutRectF.mLeft) / 2F));
                } else if (Float.compare(value, 1.0f) <= 0) {
                    fact = clipTimelineHeight / (timelineSize.getHeight() * value * (Math.abs(cutRectF.mBottom - cutRectF.mTop) / 2F));
                }
                Debugger.logDebug(TAG, "countRegion fact=" + fact);
                // Reuses an existing type 9 effect or inserts one. Only its Scale X is set to
                // fact.
                BaseVideoClipEffect mixedEffect = videoClip.getEffectByType(9);
                if (mixedEffect == null) {
                    mixedEffect = videoClip.insertEffect("Custom Trasmform2D",
                            2,
                            0,
                            videoClip.getDuration(),
                            videoClip.getTrackIndex(),
                            true,
                            9,
                            0,
                            0);
                }
                mixedEffect.setFloatValue("Scale X", fact);
            }
        } else {
            // transX and transY are still 0 here, so pan and scan gets zero offsets. Non-zero
            // video types instead get image motion mode 0.
            if (scaleType == 0) {
                if (videoClip.getVideoType() == 0) {
                    videoClip.setPanAndScan(transX, transY, isFrontClip);
                } else {
                    videoClip.setImageMotionMode(0);
                }
                videoClip.setEnableVideoClipROI(false);
            } else {
                // Repeats the crop and scale steps of the transform branch. editableClipInfo
                // cannot be null here because of the early return.
                List<PointF> clipTimelineVertexes = PipUtil.initClipRect(clipOriginalRatio, new Size(timelineSize.getWidth(), timelineSize.getHeight()));
                Size cuttedTailorSize = videoClipSrc.getCuttedTailorSize();
                if (cuttedTailorSize == null) {
                    cuttedTailorSize = new Size(editableClipInfo.getWidth(), editableClipInfo.getHeight());
                }
                RectF roiRegion = PipUtil.calculateCenterExtractRoi(cuttedTailorSize, fileVideoSize);
                float clipTimelineWidth = Math.abs(clipTimelineVertexes.get(0).x - clipTimelineVertexes.get(1).x);
                float clipTimelineHeight = Math.abs(clipTimelineVertexes.get(0).y - clipTimelineVertexes.get(3).y);
                if (editableClipInfo.getWidth() != 0 && editableClipInfo.getHeight() != 0) {
                    clipTimelineWidth = clipTimelineWidth * cuttedTailorSize.getWidth() / editableClipInfo.getWidth();
                    clipTimelineHeight = clipTimelineHeight * cuttedTailorSize.getHeight() / editableClipInfo.getHeight();
                    editableClipInfo.setTimelineHeight(clipTimelineHeight);
                    editableClipInfo.setTimelineWidth(clipTimelineWidth);
                }

                BaseVideoClipEffect messKeyEffect = videoClip.getRawEffectByType(8);
                if (messKeyEffect != null) {
                    videoClip.removeRawEffect(messKeyEffect);
                }
                BaseVideoClipEffect clipEffect = videoClip.appendEffect(
                        "Mask Cut",
                        2,
                        0,
                        videoClip.getDuration(),
                        videoClip.getTrackIndex(),
                        true,
                        0,
                        8);
                SLRectF cutRectF = new SLRectF(roiRegion.left,
                        roiRegion.top,
                        roiRegion.right,
                        roiRegion.bottom
                );
                clipEffect.setCutRectF(cutRectF);
                float fact = 1.0f;
                float value = timelineRatio * fileVideoSize.getHeight() / fileVideoSize.getWidth();
                Debugger.logDebug(TAG, "countRegion scale=" + value);
                if (Float.compare(value, 1.0f) > 0) {
                    fact = clipTimelineWidth / (timelineSize.getWidth() * (1 / value) * (Math.abs(cutRectF.mRight - cutRectF.mLeft) / 2F));
                } else if (Float.compare(value, 1.0f) < 0) {
                    fact = clipTimelineHeight / (timelineSize.getHeight() * value * (Math.abs(cutRectF.mBottom - cutRectF.mTop) / 2F));
                }
                Debugger.logDebug(TAG, "countRegion 437  fact=" + fact);
                BaseVideoClipEffect mixedEffect = videoClip.getEffectByType(9);
                if (mixedEffect == null) {
                    mixedEffect = videoClip.insertEffect("Custom Trasmform2D",
                            2,
                            0,
                            videoClip.getDuration(),
                            videoClip.getTrackIndex(),
                            true,
                            9,
                            0,
                            0);
                }
                mixedEffect.setFloatValue("Scale X", fact);
            }
        }
        // Returns the same clip that was passed in, now changed in place.
        return videoClip;
    }
}
