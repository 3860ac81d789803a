/*
 * Turns picked media items into editor timelines and computes output sizes from media metadata. A
 * timeline size is derived from the first item: its display width and height, with the two swapped
 * for rotation 1 or 3, are mapped by VideoUtils to a ratio index and then to a size based on 1080.
 * buildTimelineWithSize creates the timeline, appends one video track, adds each item as a clip,
 * and then copies album material info onto every clip. Pictures get a default length of 3000000
 * when they have none. A shared static list holds the picked items, and checkAspectRatio(boolean)
 * reads from it.
 */
package com.coloros.videoeditor.util;

import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.gallery.model.MaterialInfo;
import com.coloros.videoeditor.gallery.util.AlbumManager;
import com.coloros.videoeditor.story.data.LabelClip;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utils for generate PickerItem, Timeline
 */
public class PickerUtils {
    private static final String TAG = "PickerUtils";

    /**
     * Shared, mutable list handed out as is by getPickedItems; changes made by any caller are seen
     * by all.
     */
    private static ArrayList<PickerItemInfo> pickedItems = new ArrayList<>();

    public static ArrayList<PickerItemInfo> getPickedItems() {
        return pickedItems;
    }

    /**
     * Picker item that adds highlight clips and classifier labels, both serialized by Gson under
     * the given names.
     */
    public static class PickerItemInfo extends SimplePickerItem {
        @SerializedName(value = "highlightClips")
        public List<LabelClip> highlightClips;

        @SerializedName(value = "classifierLabel")
        public Map<String, Float> classifierLabel;

        /**
         * Only mediaType 1 counts as a picture here, while the timeline builders treat everything
         * except 0 as a picture.
         */
        @Override
        public boolean isPicture() {
            return this.mediaType == 1;
        }

        /**
         * classifierLabel is not included in the output.
         */
        @Override
        public String toString() {
            return "PickerItemInfo{" +
                    "mediaType:" + mediaType +
                    ", duration:" + duration +
                    ", path:" + path +
                    ", width:" + width +
                    ", height:" + height +
                    ", srcFilePath:" + srcFilePath +
                    ", highlightClips:" + highlightClips +
                    '}';
        }
    }

    /**
     * Returns null for a null or empty list. Both the ratio mode and the output size come from the
     * first item only.
     */
    public static ITimeline buildTimeline(ArrayList<PickerItemInfo> itemInfos, boolean isAiEditor, boolean isHighlighted) {
        if (itemInfos == null || itemInfos.size() == 0) {
            Debugger.logError(TAG, "buildTimelineByItemList itemList is null or size == 0");
            return null;
        }

        Size videoResolution = getVideoResolution(itemInfos.get(0), isAiEditor, isHighlighted);
        return buildTimelineWithSize(itemInfos, isAiEditor, videoResolution);
    }

    /**
     * Only null is rejected here, so the list must contain at least one item, because the first
     * item is read directly.
     */
    public static ITimeline buildTimelineBasicRatio(ArrayList<PickerItemInfo> itemInfos, boolean isAiEditor) {
        if (itemInfos == null) {
            Debugger.logError(TAG, "buildTimelineByItemList itemList is null");
            return null;
        }

        return buildTimelineWithSize(itemInfos, isAiEditor, getVideoResolution(itemInfos.get(0)));
    }

    /**
     * Returns null when the resolution is null, or when the engine fails to create the timeline or
     * the track. Clips that fail to append are skipped without aborting the build.
     */
    public static ITimeline buildTimelineWithSize(ArrayList<PickerItemInfo> itemInfos, boolean isAiEditor, Size videoResolution, boolean closeMotion) {
        if (videoResolution == null) {
            Debugger.logError(TAG, "buildTimelineByItemList videoResolution is null");
            return null;
        }

        // Output width and height come from the computed resolution, not from any individual clip.
        ITimeline timeline = EditorEngineGlobalContext.getInstance().createTimeline(videoResolution.getWidth(), videoResolution.getHeight(), 30);
        if (timeline == null) {
            Debugger.logDebug(TAG, "failed to initTimeline for timeline is null");
            return null;
        }

        IVideoTrack videoTrack = timeline.appendVideoTrack();
        if (videoTrack == null) {
            Debugger.logDebug(TAG, "failed to initTimeline for videoTrack is null");
            return null;
        }

        Debugger.logDebug(TAG, "buildTimelineByItemList isAiEditor :" + isAiEditor);
        // In AI editor mode the whole track is muted.
        if (isAiEditor) {
            videoTrack.setMuted(true);
        }

        // mediaType 0 is added as video with its own duration. Any other type is added as a
        // picture, using its duration when it is non-zero and 3000000 otherwise.
        for (PickerItemInfo item : itemInfos) {
            if (item.mediaType == 0) {
                // video
                IVideoClip clip = videoTrack.appendVideoClip(item.path, item.srcFilePath, item.mediaType, item.needConvert, 0, item.duration, item.width, item.height, item.fileSystemPath);
                // The third argument is true only when this track is the timeline's main track.
                if (null != clip) {
                    clip.setPanAndScan(0, 0, timeline.isMainTrack(videoTrack));
                }
            } else {
                // pic
                IVideoClip videoClip = videoTrack.appendVideoClip(item.path, item.srcFilePath, item.mediaType, item.needConvert, 0, item.duration != 0 ? item.duration : 3000000, item.width, item.height, item.fileSystemPath);
                // closeMotion disables motion on each picture clip here and, after the loop, on
                // the timeline as a whole.
                if (videoClip != null && closeMotion) {
                    Debugger.logDebug(TAG, "buildTimelineByItemList setImageMotionAnimationEnabled");
                    videoClip.setImageMotionAnimationEnabled(false);
                }
            }
        }

        applyMaterialInfo(timeline);

        if (closeMotion) {
            timeline.setNeedPicMove(false);
        }

        return timeline;
    }

    public static ITimeline buildTimelineWithSize(ArrayList<PickerItemInfo> itemInfos, boolean isAiEditor, Size videoResolution) {
        return buildTimelineWithSize(itemInfos, isAiEditor, videoResolution, false);
    }

    /**
     * Walks every clip on every video track, not only the clips added by this build, and looks up
     * album data by file system path.
     */
    private static void applyMaterialInfo(ITimeline timeline) {
        if (timeline == null) {
            return;
        }
        for (int index = 0; index < timeline.getVideoTrackCount(); index++) {
            IVideoTrack videoTrack = timeline.getVideoTrack(index);
            if (videoTrack != null) {
                List<IVideoClip> clipList = videoTrack.getClipList();
                if (clipList != null && !clipList.isEmpty()) {
                    for (int clipIndex = 0; clipIndex < clipList.size(); clipIndex++) {
                        IVideoClip videoClip = clipList.get(clipIndex);
                        MaterialInfo info = AlbumManager.getInstance().getMaterialInfo(videoClip.getFileSystemPath());
                        if (info != null) {
                            // The material size goes into the file date and the material label
                            // into the file location, as the setters are named.
                            videoClip.setFileDate(info.getSize());
                            videoClip.setFileLocation(info.getLabel());
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as buildTimeline with highlighting off, except that only null is rejected, so an empty
     * list fails on reading the first item.
     */
    public static ITimeline buildTimelineFirstSize(ArrayList<PickerItemInfo> itemInfos, boolean isAiEditor) {
        if (itemInfos == null) {
            Debugger.logError(TAG, "buildTimelineByItemList itemList is null");
            return null;
        }

        PickerItemInfo item = itemInfos.get(0);
        Size videoResolution = getVideoResolution(item, isAiEditor, false);
        return buildTimelineWithSize(itemInfos, isAiEditor, videoResolution);
    }

    /**
     * Returns null when the item is null or its file type is -1. For example, a 1920x1080 source
     * with rotation 1 is measured as 1080x1920 before a ratio index is picked.
     */
    public static Size getVideoResolution(PickerItemInfo itemInfo, boolean isAiEditor, boolean isHighlight) {
        if (itemInfo == null) {
            return null;
        }

        IAVFileInfo fileInfo = EditorEngineGlobalContext.getInstance().getAVFileInfo(itemInfo.path);
        if (fileInfo.getAVFileType() == -1) {
            Debugger.logDebug(TAG, "failed to getVideoResolution for first file info is invalid");
            return null;
        }

        int videoWidth = fileInfo.getVideoWidth();
        int videoHeight = fileInfo.getVideoHeidht();
        int ratate = fileInfo.getVideoRotation();
        if (ratate == 1 || ratate == 3) {
            int temp = videoHeight;
            videoHeight = videoWidth;
            videoWidth = temp;
        }

        // The basic index is used in AI editor mode or for highlights; the else branch runs only
        // when isAiEditor is false, so getRatioIndex always receives false there.
        int ratioIndex = 0;
        if (isAiEditor) {
            ratioIndex = VideoUtils.getRatioIndexBasic(videoWidth, videoHeight);
        } else {
            if (isHighlight) {
                ratioIndex = VideoUtils.getRatioIndexBasic(videoWidth, videoHeight);
            } else {
                ratioIndex = VideoUtils.getRatioIndex(videoWidth, videoHeight, isAiEditor);
            }
        }
        // The final size comes from the ratio index, the 1080 base, and the display dimensions.
        return VideoUtils.getVideoSizeFromAspectRatio(ratioIndex, 1080, videoWidth, videoHeight, isAiEditor);
    }

    /**
     * Variant that always uses the basic ratio index and derives the size only from that index and
     * 1080, so the source dimensions matter only through the index they select.
     */
    public static Size getVideoResolution(PickerItemInfo itemInfo) {
        if (itemInfo == null) {
            return null;
        }

        IAVFileInfo fileInfo = EditorEngineGlobalContext.getInstance().getAVFileInfo(itemInfo.path);
        if (fileInfo.getAVFileType() == -1) {
            Debugger.logDebug(TAG, "failed to getVideoResolution for first file info is invalid");
            return null;
        }

        int videoWidth = fileInfo.getVideoWidth();
        int videoHeight = fileInfo.getVideoHeidht();
        int ratate = fileInfo.getVideoRotation();
        if (ratate == 1 || ratate == 3) {
            int temp = videoHeight;
            videoHeight = videoWidth;
            videoWidth = temp;
        }

        int ratioIndex = VideoUtils.getRatioIndexBasic(videoWidth, videoHeight);
        return VideoUtils.getResolutionSize(ratioIndex, 1080);
    }

    public static Size getVideoSize(PickerItemInfo itemInfo, boolean isAiEditor, boolean isHighlight) {
        if (itemInfo == null) {
            return null;
        }

        IAVFileInfo fileInfo = EditorEngineGlobalContext.getInstance().getAVFileInfo(itemInfo.path);
        if (fileInfo.getAVFileType() == -1) {
            Debugger.logDebug(TAG, "failed to getVideoResolution for first file info is invalid");
            return null;
        }

        int videoWidth = fileInfo.getVideoWidth();
        int videoHeight = fileInfo.getVideoHeidht();
        int ratate = fileInfo.getVideoRotation();
        if (ratate == 1 || ratate == 3) {
            int temp = videoHeight;
            videoHeight = videoWidth;
            videoWidth = temp;
        }

        // Returns the display dimensions directly, with no ratio mapping.
        return new Size(videoWidth, videoHeight);
    }

    /**
     * Defaults to AI editor mode.
     */
    public static boolean checkAspectRatio(List<PickerItemInfo> items) {
        return checkAspectRatio(items, true);
    }

    /**
     * Checks the shared picked-items list.
     */
    public static boolean checkAspectRatio(boolean isAiEditor) {
        return checkAspectRatio((List<PickerUtils.PickerItemInfo>) pickedItems, isAiEditor);
    }

    /**
     * Looks only at the first item. Returns false for an empty list or an unreadable file, and
     * true when the ratio index is 5 or 6.
     */
    public static boolean checkAspectRatio(List<PickerItemInfo> items, boolean isAiEditor) {
        if (items.isEmpty()) {
            return false;
        }

        PickerItemInfo item = items.get(0);
        IAVFileInfo fileInfo = EditorEngineGlobalContext.getInstance().getAVFileInfo(item.path);
        if (fileInfo.getAVFileType() == -1) {
            return false;
        }

        int videoWidth = fileInfo.getVideoWidth();
        int videoHeight = fileInfo.getVideoHeidht();
        int ratate = fileInfo.getVideoRotation();
        if (ratate == 1 || ratate == 3) {
            int temp = videoHeight;
            videoHeight = videoWidth;
            videoWidth = temp;
        }

        int ratioIndex = VideoUtils.getRatioIndex(videoWidth, videoHeight, isAiEditor);
        return ratioIndex == 5 || ratioIndex == 6;
    }

    /**
     * Matches on the source file path and returns the first item that matches. Returns null when
     * the list is null, when the clip has no source path, or when nothing matches.
     */
    public static PickerItemInfo findPickerItemForClip(IVideoClip clip, List<PickerItemInfo> currentItemList) {
        if (currentItemList == null || clip.getSrcFilePath() == null) {
            return null;
        }
        for (PickerItemInfo itemInfo : currentItemList) {
            if (clip.getSrcFilePath().equals(itemInfo.srcFilePath)) {
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * Unlike buildTimelineWithSize, pictures here always get 3000000 regardless of their own
     * duration, and video pan and scan always receives true.
     */
    public static void appendPickerItem(IVideoTrack videoTrack, PickerItemInfo item) {
        if (item == null) {
            return;
        }
        if (item.mediaType == 0) {
            // video
            IVideoClip clip = videoTrack.appendVideoClip(item.path, item.srcFilePath, item.mediaType, item.needConvert, 0, item.duration, item.width, item.height, item.fileSystemPath);
            if (null != clip) {
                clip.setPanAndScan(0, 0, true);
            }
        } else {
            // pic
            videoTrack.appendVideoClip(item.path, item.srcFilePath, item.mediaType, item.needConvert, 0, 3000000, item.width, item.height, item.fileSystemPath);
        }
    }

    /**
     * Builds a single-clip timeline from a file path, with picture motion switched off.
     */
    public static ITimeline buildTimelineFromPath(String draftPath, long duration) {
        if (draftPath == null) {
            Debugger.logError(TAG, "buildTimelineByItemList itemList is null");
            return null;
        }
        // When generatePickInfo returns null, getVideoResolution returns null, so
        // buildTimelineWithSize returns null before it reads the list.
        PickerItemInfo pickInfo = generatePickInfo(draftPath, duration);
        Size videoResolution = getVideoResolution(pickInfo, false, false);
        ArrayList<PickerItemInfo> itemInfos = new ArrayList<>();
        itemInfos.add(pickInfo);
        return buildTimelineWithSize(itemInfos, false, videoResolution, true);
    }

    /**
     * Describes the file as a picture (mediaType 1) with no file system path. Returns null when
     * the file type is -1; if any other exception is thrown, the item is returned with only the
     * fields set before the failure.
     */
    public static PickerItemInfo generatePickInfo(String draftPath, long duration) {
        PickerItemInfo pickItem = null;
        try {
            pickItem = new PickerItemInfo();
            IAVFileInfo fileInfo = EditorEngineGlobalContext.getInstance().getAVFileInfo(draftPath);
            if (fileInfo.getAVFileType() == -1) {
                return null;
            }
            int videoWidth = fileInfo.getVideoWidth();
            int videoHeight = fileInfo.getVideoHeidht();
            pickItem.path = draftPath;
            pickItem.srcFilePath = draftPath;
            pickItem.fileSystemPath = "";
            pickItem.width = videoWidth;
            pickItem.height = videoHeight;
            pickItem.mediaType = 1;
            pickItem.needConvert = false;
            // -1 leaves duration as constructed; a value of 0 then makes the timeline build use
            // the 3000000 default.
            if (duration != -1) {
                pickItem.duration = duration;
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "generatePickInfoByImagePath error:" + e.getMessage());
        }

        return pickItem;
    }
}
