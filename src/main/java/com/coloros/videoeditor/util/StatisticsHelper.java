/*
 * Builds the text values that the video editor attaches to statistics events, such as clip lists,
 * caption styles, transitions, projects, materials, resource names and drag directions. Most
 * append methods write one item's fields joined by "*" and add "||" after the item unless the
 * caller passes isLast, so callers loop over a list and reuse one StringBuilder. Filter,
 * transition and music names are looked up by path or id in resource table helpers, with "none" or
 * "null" as fallbacks. The static currentPageId is shared by setCurrentPageId and the two pre-page
 * lookups, so a page has to set its id before a later page can ask for the one before it.
 */
package com.coloros.videoeditor.util;

import android.graphics.PointF;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Environment;
import com.coloros.common.utils.File;
import com.coloros.common.utils.RegexUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.pojo.drafs.BaseProjectInfo;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.gallery.data.LocalImageAlbum;
import com.coloros.videoeditor.gallery.data.LocalMixAlbum;
import com.coloros.videoeditor.gallery.data.LocalVideoAlbum;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;
import com.coloros.videoeditor.resource.room.helper.FilterTableHelper;
import com.coloros.videoeditor.resource.room.helper.MusicTableHelper;
import com.coloros.videoeditor.resource.room.helper.NarratorTableHelper;
import com.coloros.videoeditor.resource.room.helper.TransitionTableHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackStageStatistics;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member is static, and the only state that changes at run time is currentPageId.
 */
public class StatisticsHelper {

    private static final String TAG = "StatisticsHelper";

    /**
     * 滤镜强度调整失败回调
     */
    public static class FilterEditFailStatisticAction<T> extends
            EngineStatistic.EngineStatisticAction<BaseVideoClipEffect, T> {

        public FilterEditFailStatisticAction(int eventTag,
                                             EngineStatistic.EngineStatisticTarget<BaseVideoClipEffect> filterOper,
                                             T data) {
            super(eventTag, filterOper, data);
        }

        @Override
        public void handleResult(String type) {
            // The event is built from the target's tag, the result type passed in and the function
            // operation.
            StatisticsEvent event = EngineStatistic.createEvent(target.eventTag, type,
                    target.functionOper);
            if (null != target.data) {
                // Name and strength are added only when the effect is present; the name is looked
                // up through getFilterName from the effect's data file path, so an unknown path
                // reports "none".
                event.putParam("filter_name",
                        getFilterName(target.data.getStringValue(
                                "Data File Path")))
                        .putParam("filter_strength",
                                String.valueOf(target.data.getStrength()));
            }
            // The report is sent even when the effect is null, in which case it carries only the
            // event fields and no filter parameters.
            BackStageStatistics.getInstance().dispatchReport(new BaseStatistic.EventReport(event));

        }
    }


    /**
     * Starts as an empty string so the pre-page lookups can call equalsIgnoreCase on it before any
     * page has set an id. It holds whichever id was set last.
     */
    private static String currentPageId = "";

    /**
     * Matched by position against the blend-mode string array in getBlendingModeName, so the code
     * at index i names the entry at index i of that array. Reordering either one changes which
     * name is reported.
     */
    private static final int[] pipBlendModeCodes = {0, 1, 3, 6, 7, 8, 9, 10, 12, 13};

    public static void setCurrentPageId(String id) {
        currentPageId = id;
    }

    /**
     * Takes the date part of the draft path through parseVideoDate and parses it with
     * DraftUtils.parseTime. An empty path, or a parse that gives null, returns -1.
     */
    public static long getDraftTimestamp(String draftPath) {
        if (TextUtil.isEmpty(draftPath)) {
            return -1;
        }
        String draftDate = parseVideoDate(draftPath);
        Date parsed = DraftUtils.parseTime(draftDate);
        return parsed != null ? parsed.getTime() : -1;
    }

    public static String getDraftDateText(String draftPath) {
        long timestamp = getDraftTimestamp(draftPath);
        // Zero and below cover both the -1 failure value and a zero time, and all of these are
        // reported as the text "null".
        if (timestamp <= 0) {
            return "null";
        }
        return String.valueOf(timestamp);
    }

    /**
     * Splits the path on File.SEPARATOR, which split treats as a regex, and returns the text
     * between the first and second "-" of the last segment. For example, a last segment of
     * "draft-123-x" gives "123". A segment with no "-" makes index 1 throw, and that exception is
     * caught and logged, leaving "null".
     */
    public static String parseVideoDate(String dir) {
        if (TextUtil.isEmpty(dir)) {
            return "null";
        }
        Debugger.logDebug(TAG, "getVideoDate, info.draftFileDir: " + dir);
        String draftFileDir = "null";
        String pattern = File.SEPARATOR;
        String[] array = dir.split(pattern);
        // A path made only of separators splits into an empty array, and this check keeps the
        // last-element access from running on it.
        if (array.length >= 1) {
            try {
                String date = array[array.length - 1].split("-")[1];
                draftFileDir = date;
            } catch (Exception e) {
                Debugger.logErrorWithThrowable(TAG, "getVideoDate, draftFileDir: " + dir + ", e:", e);
            }
        }
        return draftFileDir;
    }

    /**
     * srcType must not be null because equals is called on it. For "internal", the music table is
     * searched first and then the narrator table, and the Chinese name is returned. For "local",
     * the last path segment is returned. Any other srcType, or no table match, gives "none".
     */
    public static String getMusicName(String srcType, String
            path) {
        if (TextUtil.isEmpty(path)) {
            return "none";
        }
        String audioName = "none";
        if (srcType.equals("internal")) {
            MusicEntity musicEntity = MusicTableHelper.getInstance().getEntityByFilePath(path);
            if (musicEntity != null) {
                audioName = musicEntity.getZhName();
            } else {
                NarratorEntity narratorEntity = NarratorTableHelper
                        .getInstance().getEntityByFilePath(path);
                if (narratorEntity != null) {
                    audioName = narratorEntity.getZhName();
                }
            }
        } else if (srcType.equals("local")) {
            // Any exception from splitting the path is turned into "none", so the method does not
            // throw for a local path.
            try {
                String pattern = File.SEPARATOR;
                String[] array = path.split(pattern);
                if (array.length >= 1) {
                    audioName = array[array.length - 1];
                }
            } catch (Exception e) {
                audioName = "none";
            }
        }
        return audioName;
    }

    /**
     * Checks are made in order: empty or the literal "none" (in any case) gives "none". A bundled
     * music asset or a path under the download folder gives "internal". A path that
     * Environment.getPathType gives a nonzero type for is "local", and anything else is "null".
     * The "internal" and "local" values match the branches of getMusicName and getAudioEnName.
     */
    public static String getResourceSourceType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "none";
        }

        // The download parent path may be null, and the prefix test below only uses it when it is
        // not.
        String downloadPath = ResourceUtils.getDownloadParentPath();

        if (path != null && path.equalsIgnoreCase("none")) {
            return "none";
        }

        if (path.startsWith("assets:/music") || (downloadPath != null
                && path.startsWith(downloadPath))) {
            return "internal";
        } else if (Environment
                .getPathType(BaseApplication.getInstance().getContext(),
                        path) != 0) {
            return "local";
        }
        return "null";
    }

    /**
     * Maps a drag from prePointF to nowPointF onto the codes "0" to "7", going clockwise from up
     * as the branch comments mark. Branches are tested in order and the first match wins, and a
     * move within moveDistance on both axes gives "null". The side band is abs(t - m) <= 2m, so it
     * covers -m to 3m and is not centred. With m = 10, a move of (20, 25) gives "2", while (20,
     * 35) falls out of that band and gives "4".
     */
    public static String getCaptionDirection(PointF prePointF, PointF nowPointF) {
        if (null == prePointF || null == nowPointF) {
            Debugger.logError(TAG, "getCaptionDirection, null == prePointF or null == nowPointF");
            return "null";
        }

        // The int cast drops the fraction toward zero, so a move of 10.9 pixels counts as 10.
        int transX = (int) (nowPointF.x - prePointF.x);
        int transY = (int) (nowPointF.y - prePointF.y);
        Debugger.logDebug(TAG, "getCaptionDirection, transX: " + transX + " ,transY:" + transY);

        String direction = "null";
        // RIGHT
        if (transX > moveDistance && (Math.abs(transY - moveDistance) <= moveDistance * 2)) {
            direction = "2";
        }
        // LEFT
        else if (transX < -moveDistance && (Math.abs(transY - moveDistance) <= moveDistance * 2)) {
            direction = "6";
        }
        // DOWN
        else if (Math.abs(transX - moveDistance) <= moveDistance * 2 && transY > moveDistance) {
            direction = "4";
        }
        // RIGHT-DOWN
        else if (transX > moveDistance && transY > moveDistance) {
            direction = "3";
        }
        // LEFT-DOWN
        else if (transX < -moveDistance && transY > moveDistance) {
            direction = "5";
        }
        // UP
        else if ((Math.abs(transX - moveDistance) <= moveDistance * 2) && transY < -moveDistance) {
            direction = "0";
        }
        // RIGHT-UP
        else if (transX > moveDistance && transY < -moveDistance) {
            direction = "1";
        }
        // LEFT-UP
        else if (transX < -moveDistance && transY < -moveDistance) {
            direction = "7";
        }
        return direction;
    }

    /**
     * Uses the same branch order, bands and codes as getCaptionDirection, so a given drag gives
     * the same code for a sticker as for a caption.
     */
    public static String getStickerDirection(PointF prePointF, PointF nowPointF) {
        if (null == prePointF || null == nowPointF) {
            Debugger.logError(TAG, "getStickerDirection, null == prePointF or null == nowPointF");
            return "null";
        }

        int transX = (int) (nowPointF.x - prePointF.x);
        int transY = (int) (nowPointF.y - prePointF.y);
        Debugger.logDebug(TAG, "getStickerDirection, transX: " + transX + " ,transY:" + transY);

        String direction = "null";
        if (transX > moveDistance && (Math.abs(transY - moveDistance) <= moveDistance * 2)) {
            direction = "2";
        } else if (transX < -moveDistance && (Math.abs(transY - moveDistance) <= moveDistance * 2)) {
            direction = "6";
        } else if (Math.abs(transX - moveDistance) <= moveDistance * 2 && transY > moveDistance) {
            direction = "4";
        } else if (transX > moveDistance && transY > moveDistance) {
            direction = "3";
        } else if (transX < -moveDistance && transY > moveDistance) {
            direction = "5";
        } else if ((Math.abs(transX - moveDistance) <= moveDistance * 2) && transY < -moveDistance) {
            direction = "0";
        } else if (transX > moveDistance && transY < -moveDistance) {
            direction = "1";
        } else if (transX < -moveDistance && transY < -moveDistance) {
            direction = "7";
        }
        return direction;
    }

    /**
     * Read from the dimension resource once, when the class is initialised. BaseApplication must
     * therefore be available before any member of this class is first used.
     */
    private static final int moveDistance = BaseApplication.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.move_distance);

    /**
     * Returns the whole builder text, not just the part appended here. A null info leaves the
     * builder unchanged, and "||" is added only when more items follow.
     */
    public static String appendMaterialInfo(MaterialStatisticInfo info, StringBuilder stringBuilder,
            boolean isLast) {
        if (info == null) {
            return stringBuilder.toString();
        }
        stringBuilder.append(info.toStatisticsString());
        if (!isLast) {
            stringBuilder.append("||");
            return stringBuilder.toString();
        }
        return stringBuilder.toString();
    }

    /**
     * Collects the distinct positive AI caption ids of the track's clips and writes them joined by
     * "*". The index countdown keeps a trailing "*" off the end. Because a HashSet is used, ids 5,
     * 5 and 7 give "5*7" or "7*5", and the output does not follow clip order. No separator is put
     * in front of the first id, even if the builder already holds text.
     */
    public static StringBuilder appendAiSubtitleDetail(IVideoTrack videoTrack, StringBuilder stringBuilder) {
        if (videoTrack == null) {
            return stringBuilder;
        }
        HashSet<Long> aiCaptionSet = new HashSet<>();
        for (final IVideoClip videoClip : videoTrack.getClipList()) {
            if (videoClip.getAICaptionId() > 0) {
                aiCaptionSet.add(videoClip.getAICaptionId());
            }
        }
        int index = aiCaptionSet.size();
        Iterator<Long> iterator = aiCaptionSet.iterator();
        while (iterator.hasNext()) {
            long captionTemplate = iterator.next();
            stringBuilder.append(captionTemplate);
            index--;
            if (index > 0) {
                stringBuilder.append("*");
            }
        }
        return stringBuilder;
    }

    /**
     * Fills three parallel lists, one for fonts, one for colours and one for style ids. A value is
     * preceded by "*" only when its builder already has text, so builders that arrive with text
     * continue their lists. The font "-1", the style "defaultCaptionId" and empty values are
     * skipped. Repeated values are kept.
     */
    public static void appendCaptionStyle(List<? extends BaseCaption> baseCaptions,
            StringBuilder fontsStringBuilder, StringBuilder colorsStringBuilder, StringBuilder captionIdBuilder) {
        if (null == baseCaptions) {
            return;
        }
        for (BaseCaption baseCaption : baseCaptions) {
            String fontType = baseCaption.getFontID();
            String color = baseCaption.getTextColor();
            String captionTypeId = baseCaption.getCaptionStyleId();
            if (!TextUtil.isEmpty(fontType) && !TextUtils.equals(fontType, "-1")) { //过滤默认字体
                if (fontsStringBuilder.length() > 0) {
                    fontsStringBuilder.append("*");
                }
                fontsStringBuilder.append(fontType);
            }
            if (!TextUtil.isEmpty(color)) {
                if (colorsStringBuilder.length() > 0) {
                    colorsStringBuilder.append("*");
                }
                colorsStringBuilder.append(color);
            }
            if (!TextUtil.isEmpty(captionTypeId) && !captionTypeId.equals("defaultCaptionId")) { //过滤默认字幕样式
                if (captionIdBuilder.length() > 0) {
                    captionIdBuilder.append("*");
                }
                captionIdBuilder.append(captionTypeId);
            }
        }
    }

    /**
     * Skips null captions and captions with null text. Type 1 captions add their text length to
     * sizesStringBuilder, and the style id of the first one is kept. Other types add their caption
     * id to countStringBuilder, and all of them except type 3 also add their text length to
     * otherSizesStringBuilder. Every caption that is not skipped adds its word count to
     * captionWordCount.
     */
    public static void appendAiCaptionDetail(List<? extends BaseCaption> baseCaptions,
            StringBuilder sizesStringBuilder,
            StringBuilder countStringBuilder, StringBuilder otherSizesStringBuilder,
            AtomicInteger captionWordCount, StringBuilder captionTypeIdBuilder) {
        if (null == baseCaptions) {
            return;
        }
        for (BaseCaption baseCaption : baseCaptions) {
            if (baseCaption == null) {
                continue;
            }
            final String description = baseCaption.getText();
            if (description == null) {
                continue;
            }
            if (baseCaption.getCaptionType() == 1) {
                if (sizesStringBuilder.length() > 0) {
                    sizesStringBuilder.append("*");
                }
                sizesStringBuilder.append(description.length());
                // Only the first type 1 caption fills this builder, because it stays non-empty
                // after that, unless that caption's style id appends an empty string.
                if (captionTypeIdBuilder.length() <= 0) {
                    captionTypeIdBuilder.setLength(0);
                    captionTypeIdBuilder.append(baseCaption.getCaptionStyleId());
                }
            } else {
                if (countStringBuilder.length() > 0) {
                    countStringBuilder.append("*");
                }
                countStringBuilder.append(baseCaption.getCaptionId());
                if (baseCaption.getCaptionType() != 3) {
                    if (otherSizesStringBuilder.length() > 0) {
                        otherSizesStringBuilder.append("*");
                    }
                    otherSizesStringBuilder.append(Optional.ofNullable(description).orElse("").length());
                }
            }

            captionWordCount.addAndGet(RegexUtil.getWordCount(description));
        }
    }

    /**
     * Writes "type*fileDuration*portrait*track". For example, a type 0 clip on track 0 with
     * Matting gives "video*<duration>*portrait*main". Any nonzero file type is written as "image",
     * any track other than 0 as "pip", and a null or other portrait type leaves that field empty.
     */
    public static StringBuilder appendClipInfo(IVideoClip iVideoClip, StringBuilder stringBuilder, boolean isLast) {
        if (iVideoClip == null) {
            return stringBuilder;
        }
        String fileType = iVideoClip.getFileType() == 0 ?
                "video" : "image";
        String portraitType = "";
        if (iVideoClip.getPortraitType() != null) {
            switch (iVideoClip.getPortraitType()) {
                case Matting:
                    portraitType = "portrait";
                    break;
                case HeadAi:
                    portraitType = "head";
                    break;
            }
        }
        stringBuilder.append(fileType);
        stringBuilder.append("*");
        stringBuilder.append(iVideoClip.getFileDuration());
        stringBuilder.append("*");
        stringBuilder.append(portraitType);
        stringBuilder.append("*");
        stringBuilder.append(iVideoClip.getTrackIndex() == 0 ?
                "main" : "pip");
        if (!isLast) {
            stringBuilder.append("||");
        } else {
            Debugger.logDebug(TAG, "getAllClipsInfo, stringBuilder: " + stringBuilder.toString());
        }
        return stringBuilder;
    }

    /**
     * Called once for each index from 0 to size - 1. A null transition writes "none" when size is
     * 1 and returns there, writes "null" when it is not the last one, and writes nothing when it
     * is the last of several. A "*" follows only indices below size - 2. With size 4 and a null at
     * index 3, the output is "a*b*c". With size 2 and both null, it is "null".
     */
    public static StringBuilder appendTransitionInfo(BaseTransition baseTransition, int index, int size,
            StringBuilder stringBuilder) {
        Debugger.logDebug(TAG, "getTransitionsInfo, getTransitionsInfo: " + baseTransition
                + ", size: " + size
                + ", index: " + index);
        if (baseTransition == null) {
            if (size == 1) {
                stringBuilder.append("none");
                return stringBuilder;
            } else if (size <= 1 || index != size - 1) {
                stringBuilder.append("null");
            }
        } else {
            String transitionId = baseTransition.getName();
            stringBuilder.append(getTransitionType(transitionId));
        }

        if (size > 2 && index < size - 2) {
            stringBuilder.append("*");
        }
        return stringBuilder;
    }

    /**
     * Writes "path*type*duration/1000*reverse*rotation*speed". The division is an integer
     * division, so 2500 becomes 2. The rotation index is turned into degrees by
     * getRotationDegrees.
     */
    public static StringBuilder appendClipSourceInfo(IVideoClip iVideoClip,
            StringBuilder sourceInfoBuilder, boolean isLast) {
        if (iVideoClip == null) {
            return sourceInfoBuilder;
        }
        String type = iVideoClip.getFileType() == 0 ?
                "video" : "image";
        sourceInfoBuilder.append(iVideoClip.getSrcFilePath());
        sourceInfoBuilder.append("*");
        sourceInfoBuilder.append(type);
        sourceInfoBuilder.append("*");
        sourceInfoBuilder.append(iVideoClip.getDuration() / 1000);
        sourceInfoBuilder.append("*");
        sourceInfoBuilder.append(iVideoClip.isReversePlay());
        sourceInfoBuilder.append("*");
        sourceInfoBuilder.append(getRotationDegrees(iVideoClip.getExtraVideoRotation()));
        sourceInfoBuilder.append("*");
        sourceInfoBuilder.append(iVideoClip.getSpeed());
        if (!isLast) {
            sourceInfoBuilder.append("||");
        } else {
            Debugger.logDebug(TAG, "getAllClipsInfo, stringBuilder: " + sourceInfoBuilder.toString());
        }
        return sourceInfoBuilder;
    }

    /**
     * Writes the same six fields as appendClipSourceInfo, then the labels of the picked item at
     * the same index in PickerUtils.getPickedItems(). The index must therefore be the clip's
     * position in that picked list. The first label follows a "*" and later labels follow a single
     * "|", so labels a and b end the item with "*a|b". An index past the end of the list adds no
     * labels.
     */
    public static StringBuilder appendVideoDetail(int index, IVideoClip iVideoClip,
            StringBuilder stringBuilder, boolean isLast) {
        if (iVideoClip == null) {
            return stringBuilder;
        }
        String type = iVideoClip.getFileType() == 0 ?
                "video" : "image";
        stringBuilder.append(iVideoClip.getSrcFilePath());
        stringBuilder.append("*");
        stringBuilder.append(type);
        stringBuilder.append("*");
        stringBuilder.append(iVideoClip.getDuration() / 1000);
        stringBuilder.append("*");
        stringBuilder.append(iVideoClip.isReversePlay());
        stringBuilder.append("*");
        stringBuilder.append(getRotationDegrees(iVideoClip.getExtraVideoRotation()));
        stringBuilder.append("*");
        stringBuilder.append(iVideoClip.getSpeed());
        List<PickerUtils.PickerItemInfo> pickerItemInfoList = PickerUtils.getPickedItems();
        if (pickerItemInfoList != null && pickerItemInfoList.size() > index) {
            PickerUtils.PickerItemInfo pickerItemInfo = pickerItemInfoList.get(index);
            if (pickerItemInfo != null) {
                List<String> labelStrings = pickerItemInfo.labelNames;
                if (labelStrings != null) {
                    for (int i = 0; i < labelStrings.size(); i++) {
                        String label = labelStrings.get(i);
                        if (i == 0) {
                            stringBuilder.append("*");
                            stringBuilder.append(label);
                        } else {
                            stringBuilder.append("|");
                            stringBuilder.append(label);
                        }
                    }
                }
            }
        }
        if (!isLast) {
            stringBuilder.append("||");
        } else {
            Debugger.logDebug(TAG, "getAllClipsInfo, stringBuilder: " + stringBuilder.toString());
        }
        return stringBuilder;
    }

    /**
     * All clips of all video tracks, each as appendClipInfo writes it, joined by "||".
     */
    public static String getTimelineInfo(ITimeline timeline) {
        StringBuilder stringBuilder = new StringBuilder();
        if (timeline == null || timeline.getVideoTrackList() == null) {
            return stringBuilder.toString();
        }
        // Clips of all tracks are flattened in track order, so isLast marks only the final clip
        // overall and "||" also separates clips from different tracks. Null tracks and null clip
        // lists are skipped.
        List<IVideoClip> clips = new java.util.ArrayList<>();
        for (IVideoTrack track : timeline.getVideoTrackList()) {
            if (track != null && track.getClipList() != null) {
                clips.addAll(track.getClipList());
            }
        }
        for (int i = 0; i < clips.size(); i++) {
            appendClipInfo(clips.get(i), stringBuilder, i == clips.size() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Joins the clips' file paths with "||" and gives "null" for a null or empty list. Each
     * element must be non-null.
     */
    public static String getClipOrder(List<IVideoClip> videoClips) {
        if (videoClips == null || videoClips.size() == 0) {
            return "null";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < videoClips.size(); i++) {
            stringBuilder.append(videoClips.get(i).getFilePath());
            if (i != videoClips.size() - 1) {
                stringBuilder.append("||");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Both branches produce the same text, so zero and negative ids are reported as they are, for
     * example "0". Only a null timeline gives "".
     */
    public static String getTemplateId(ITimeline timeline) {
        if (timeline == null) {
            return "";
        }
        int templateId = timeline.getTemplateId();
        if (templateId <= 0) {
            return String.valueOf(templateId);
        }
        return String.valueOf(templateId);
    }

    /**
     * Returns the English name from the filter table for this file path, or "none" when the path
     * is empty or has no entry.
     */
    public static String getFilterName(String filePath) {
        if (TextUtil.isEmpty(filePath)) {
            return "none";
        }
        String filterEnName = "none";
        FilterEntity localFilterRes = FilterTableHelper.getInstance()
                .getFilterByFilePath(filePath);
        if (localFilterRes != null) {
            filterEnName = localFilterRes.getEnName();
        }
        return filterEnName;
    }

    /**
     * Like getFilterName, but returns the table's numeric filter id as text, with "none" as the
     * fallback.
     */
    public static String getFilterId(String filterFilePath) {
        String filterId = "none";
        if (TextUtil.isEmpty(filterFilePath)) {
            return filterId;
        }
        FilterEntity localFilterRes = FilterTableHelper.getInstance()
                .getFilterByFilePath(filterFilePath);
        if (localFilterRes != null) {
            return String.valueOf(localFilterRes.getFilterId());
        }
        return filterId;
    }

    /**
     * The value passed in is used as the package id in the transition table (appendTransitionInfo
     * passes the transition's name). The English name is returned, or "none" if the value is empty
     * or has no entry.
     */
    public static String getTransitionType(String transitionId) {
        if (TextUtil.isEmpty(transitionId)) {
            return "none";
        }
        String transitionEnName = "none";
        TransitionEntity resourceTransition = TransitionTableHelper
                .getInstance().getEntityByPackageId(transitionId);
        if (resourceTransition != null) {
            transitionEnName = resourceTransition.getEnName();
        }
        return transitionEnName;
    }

    /**
     * musicFrom must not be null. Unlike getMusicName, only the music table is searched, so a
     * narrator path reports "none". The English name is used.
     */
    public static String getAudioEnName(String musicFrom, String audioPath) {
        if (TextUtil.isEmpty(audioPath)) {
            return "none";
        }
        String audioName = "none";
        if (musicFrom.equals("internal")) {
            MusicEntity musicEntity = MusicTableHelper.getInstance().getEntityByFilePath(audioPath);
            if (musicEntity != null) {
                audioName = musicEntity.getEnName();
            }
        } else if (musicFrom.equals("local")) {
            try {
                String pattern = File.SEPARATOR;
                String[] array = audioPath.split(pattern);
                if (array.length >= 1) {
                    audioName = array[array.length - 1];
                }
            } catch (Exception e) {
                audioName = "none";
            }
        }
        return audioName;
    }

    /**
     * Index 0 to 3 stand for quarter turns, so 2 gives "180". Any other index gives "null".
     */
    private static String getRotationDegrees(int rotationIndex) {
        if (rotationIndex == 0) {
            return "0";
        } else if (rotationIndex == 1) {
            return "90";
        } else if (rotationIndex == 2) {
            return "180";
        } else if (rotationIndex == 3) {
            return "270";
        }
        return "null";
    }

    /**
     * Holds the values for one material entry. The public fields keep their defaults unless a
     * caller sets them after construction. toStatisticsString reads all of them except extraInfo.
     */
    public static class MaterialStatisticInfo {
        /**
         * 文件路径
         */
        private String filePath;

        /**
         * 文件所在存储类型，2 为手机存储，3 为sd卡存储
         */
        private int locationType;

        /**
         * 文件大小
         */
        private long fileSize;

        /**
         * view在父容器中的位置
         */
        private double[] position;

        /**
         * 素材id
         */
        private String materialId;

        /**
         * 文件信息
         */
        public String fileId;

        /**
         * 文件类型
         */
        public String fileType;

        /**
         * 拓展字段
         */
        public String extraInfo;

        /**
         * 素材名称
         */
        public String materialName;

        /**
         * 时长
         */
        public long timeLength;

        /**
         * After the defaults are set, the location type is derived from filePath through
         * Environment.getPathType. The position array is stored as given and must hold at least
         * two values, because toStatisticsString reads indices 0 and 1.
         */
        public MaterialStatisticInfo(String filePath, long fileSize, double[] position, String materialId) {
            this.fileId = "null";
            this.fileType = "null";
            this.extraInfo = "";
            this.materialName = "";
            this.timeLength = 0;
            this.filePath = "";
            this.materialId = "";
            this.fileSize = 0;
            this.locationType = 0;
            this.filePath = filePath;
            this.locationType = Environment
                    .getPathType(BaseApplication.getInstance().getContext(), this.filePath);
            this.fileSize = fileSize;
            this.position = position;
            this.materialId = materialId;
        }

        /**
         * Writes nine "*"-separated fields, ending with the location, where 2 is "phone", 3 is
         * "sdcard" and anything else is empty. A position of {0.5, 1.0} is written as "{ 0.5 , 1.0
         * }".
         */
        public String toStatisticsString() {
            String typeTmp = "";
            if (locationType == 2) {
                typeTmp = "phone";
            } else if (locationType == 3) {
                typeTmp = "sdcard";
            }

            String positionTmp = "{ " + position[0] + " , " + position[1] + " }";

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(filePath);
            stringBuilder.append("*");
            stringBuilder.append(materialId);
            stringBuilder.append("*");
            stringBuilder.append(timeLength);
            stringBuilder.append("*");
            stringBuilder.append(materialName);
            stringBuilder.append("*");
            stringBuilder.append(fileId);
            stringBuilder.append("*");
            stringBuilder.append(fileType);
            stringBuilder.append("*");
            stringBuilder.append(fileSize);
            stringBuilder.append("*");
            stringBuilder.append(positionTmp);
            stringBuilder.append("*");
            stringBuilder.append(typeTmp);
            Debugger.logDebug("MaterialStatisticInfo", "from, info = " + stringBuilder.toString());
            return stringBuilder.toString();
        }
    }

    /**
     * Compares the id with the three known album paths, ignoring case. An empty id gives "null",
     * and a non-empty id that matches none of them gives "Album_Custom".
     */
    public static String getMaterialAlbumId(String albumPathId) {
        String albumId = "Album_Custom";
        if (TextUtil.isEmpty(albumPathId)) {
            return "null";
        }

        Debugger.logDebug(TAG, "getMaterialAlbumID, pathId:" + albumPathId);

        if (albumPathId.equalsIgnoreCase(LocalMixAlbum.mixAlbumPath.toString())) {
            albumId = "Album_All";
        } else if (albumPathId.equalsIgnoreCase(LocalImageAlbum.albumPath.toString())) {
            albumId = "Album_Picture";
        } else if (albumPathId.equalsIgnoreCase(LocalVideoAlbum.ALBUM_PATH.toString())) {
            albumId = "Album_Video";
        }
        return albumId;
    }

    public static String getPrePageId(String currentPageID, IStatistics event) {
        // Compares against the stored static id, which differs from the parameter only by the case
        // of its last letter. With "home" stored, "edit" gives "home" and "HOME" gives "null". The
        // stored id is not changed here.
        String prePageId = currentPageId.equalsIgnoreCase(currentPageID) ? "null" : currentPageId;
        Debugger.logDebug(TAG,
                "getPrePageId, currentPageId = " + currentPageID + ", prePageId = " + prePageId);
        return prePageId;
    }

    /**
     * The parameter hides the static field, so the static one is named through the class. The
     * result is the same as getPrePageId's.
     */
    public static String getPrePageIdOf(String currentPageId) {
        Debugger.logDebug(TAG, "getPrePageId, currentPageId = " + currentPageId);
        return StatisticsHelper.currentPageId.equalsIgnoreCase(currentPageId) ? "null" : StatisticsHelper.currentPageId;
    }

    /**
     * Writes five "*"-separated fields for one project, as the inline comments label them, with
     * "||" after the item unless it is the last. isExport stays false unless the entity is a
     * BaseWorksOrDraftEntity that reports itself completed.
     */
    public static StringBuilder appendProjectInfo(BaseProjectInfo baseProjectInfo,
            StringBuilder stringBuilder, boolean isLast) {
        if (baseProjectInfo == null || baseProjectInfo.getEntity() == null) {
            return stringBuilder;
        }
        boolean isExport = false;
        if (baseProjectInfo.getEntity() instanceof BaseWorksOrDraftEntity) {
            BaseWorksOrDraftEntity baseWorksOrDraftEntity = (BaseWorksOrDraftEntity) baseProjectInfo
                    .getEntity();
            isExport = baseWorksOrDraftEntity.isCompleted();
        }
        //创建时间 videoTime
        stringBuilder.append(StatisticsHelper.getDraftDateText(baseProjectInfo
                .getEntity().getProjectPath()));
        stringBuilder.append("*");
        //视频时长 videoDuration
        stringBuilder.append(baseProjectInfo.getEntity().getDuration() / 1000L);
        stringBuilder.append("*");
        //个数 draftNumber
        stringBuilder.append(baseProjectInfo.getEntity().getCount());
        stringBuilder.append("*");
        //导出标识 recentlyEditProperty
        stringBuilder.append(isExport);
        stringBuilder.append("*");
        //视频素材来源 draftTrackType
        stringBuilder.append(baseProjectInfo.trackType);

        if (!isLast) {
            stringBuilder.append("||");
        }

        return stringBuilder;
    }

    /**
     * Joins the values with "||" in the map's iteration order, and an empty value text is written
     * as "null". Every value must be non-null, since toString is called on it. A null or empty map
     * gives "null".
     */
    public static <K, V> String joinMapValues(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return "null";
        }

        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            String valueStr = iterator.next().getValue().toString();
            if (TextUtils.isEmpty(valueStr)) {
                valueStr = "null";
            }
            stringBuilder.append(valueStr);
            if (iterator.hasNext()) {
                stringBuilder.append("||");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The name array is reloaded from resources on every call. The code is looked up in
     * pipBlendModeCodes, and the name at the same position is returned, so code 3, which sits at
     * index 2, gives the third name. Only the first min(lengths) positions are searched, and no
     * match gives null.
     */
    public static String getBlendingModeName(int blendMode) {
        String[] blendModeNames = BaseApplication.getInstance().getResources()
                .getStringArray(R.array.editor_pip_blend_mode_string_array);
        if (blendModeNames == null || blendModeNames.length == 0) {
            return null;
        }
        int size = Math.min(pipBlendModeCodes.length, blendModeNames.length);
        for (int i = 0; i < size; i++) {
            if (blendMode == pipBlendModeCodes[i]) {
                return blendModeNames[i];
            }
        }
        return null;
    }

    public static boolean hasNonZeroOffset(float offsetX, float offsetY) {
        // Float.compare treats -0.0 as less than 0.0 and NaN as greater than it, so either of
        // those counts as a nonzero offset.
        return Float.compare(offsetX, 0.0f) != 0 || Float.compare(offsetY, 0.0f) != 0;
    }

    /**
     * Joins the horizontal word and then the vertical word, with positive y meaning "up". (3, -2)
     * gives "rightdown" and (0, 5) gives "up". Because of Float.compare, -0.0 counts as "left" or
     * "down".
     */
    public static String getDirectionName(float offsetX, float offsetY) {
        int xCompare = Float.compare(offsetX, 0.0f);
        int yCompare = Float.compare(offsetY, 0.0f);

        if (xCompare == 0 && yCompare == 0) {
            return "none";
        }

        String xStr = xCompare > 0 ? "right" :
                xCompare == 0 ? "" : "left";
        String yStr = yCompare > 0 ? "up" :
                yCompare == 0 ? "" : "down";
        return xStr + yStr;
    }

    public static String mergeDetail(String source, String suffix) {
        if (TextUtil.isEmpty(source) || TextUtil.isEmpty(suffix)) {
            return source;
        }

        // lastIndexOf finds the trailing copy, so exactly one copy is removed: "a||b||" with "||"
        // gives "a||b". An empty source or suffix returns the source unchanged.
        if (source.endsWith(suffix)) {
            return source.substring(0, source.lastIndexOf(suffix));
        }
        return source;
    }

    /**
     * 非正数按0处理
     */
    public static int clampToZero(int v) {
        return v <= 0 ? 0 : v;
    }

    /**
     * "0" means a is larger, "1" means b is larger and "2" means they are equal, so (5, 3) gives
     * "0".
     */
    public static String compareSizes(int a, int b) {
        if (a > b) {
            return "0";
        } else if (a < b) {
            return "1";
        }
        return "2";
    }
}
