/*
 * Caches recognized captions per audio path, and the time ranges already recognized per media
 * path. setVideoToAudioMap must register the video-to-audio links first. setOriginCaptionsMap
 * drops captions whose audio has no known video, and getCaptions reaches captions only through a
 * video's audio list. putToRecognizedMap keeps each path's ranges sorted with overlaps merged, so
 * ifClipHasRecognized only needs to find one covering range. The four maps are saved by both Gson
 * and Java serialization. mLock is held by the caption and link methods, clear and refreshBean,
 * and clone copies the cache through a JSON round trip.
 */
package com.coloros.videoeditor.editor.data;

import android.text.TextUtils;

import com.coloros.aicaptions.model.AiCaptionBean;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用来记录缓存的识别的字幕和已识别的范围
 */

public class AiCaptionsCache implements Serializable, Cloneable {
    public final static long TIME_BASE = 1000;
    /**
     * LogTag
     */
    private static final String TAG = "AiCaptionsCache";

    /**
     * Video path to its audio paths; this is the only route from a video to its cached captions,
     * and setVideoToAudioMap appends to these lists.
     */
    @SerializedName(value = "videoToAudioMap")
    private Map<String, List<String>> mVideoToAudioMap = new HashMap<>();

    /**
     * Reverse link from audio path to video path, kept in step with mVideoToAudioMap; if one audio
     * path is given for two videos, the later call wins.
     */
    @SerializedName(value = "audioToVideoMap")
    private Map<String, String> mAudioToVideoMap = new HashMap<>();

    /**
     * 字幕列表缓存
     * 里面的字幕时间均为源视频上的时间(非trim+非out)
     */
    @SerializedName(value = "originCaptionsMap")
    private Map<String, List<AiCaptionBean>> mOriginCaptionsMap = new HashMap<>();

    /**
     * 已识别过的范围,key是视频或音频的路径，val是有序列表，不相交
     */
    @SerializedName(value = "videoPathToRecognizedClipsMap")
    private Map<String, List<RecognizedClipRange>> mRecognizedClipsMap = new HashMap<>();

    /**
     * Guards the four maps in the synchronized methods; being transient, it is never part of the
     * saved data.
     */
    private final transient Object mLock = new Object();

    /**
     * Java deserialization skips field initializers, so the restored data is moved into an
     * instance built through the constructor, which has its own lock.
     */
    private Object readResolve() {
        AiCaptionsCache cache = new AiCaptionsCache();
        cache.mVideoToAudioMap = mVideoToAudioMap;
        cache.mAudioToVideoMap = mAudioToVideoMap;
        cache.mOriginCaptionsMap = mOriginCaptionsMap;
        cache.mRecognizedClipsMap = mRecognizedClipsMap;
        return cache;
    }

    /**
     * 填充字段
     *
     * @param audiosToVideoMap 视频对应音频的map
     */
    public void setVideoToAudioMap(Map<String, List<String>> audiosToVideoMap) {
        synchronized (mLock) {
            Set<Map.Entry<String, List<String>>> audiosToVideoEntries = audiosToVideoMap.entrySet();
            for (Map.Entry<String, List<String>> audiosToVideoEntry : audiosToVideoEntries) {
                // An existing video keeps its list and the new audio paths are appended with no
                // check for paths already present, so repeating the same input lists an audio path
                // twice.
                List<String> audioPaths = mVideoToAudioMap.get(audiosToVideoEntry.getKey());
                if (audioPaths != null) {
                    // A null audio list is skipped, leaving both maps unchanged for that video.
                    if (audiosToVideoEntry.getValue() == null) {
                        continue;
                    }
                    for (String audioPath : audiosToVideoEntry.getValue()) {
                        audioPaths.add(audioPath);
                        mAudioToVideoMap.put(audioPath, audiosToVideoEntry.getKey());
                    }
                } else {
                    if (audiosToVideoEntry.getValue() == null) {
                        continue;
                    }
                    // The caller's list object itself becomes the stored value, so later merges
                    // for this video append into it.
                    mVideoToAudioMap.put(audiosToVideoEntry.getKey(), audiosToVideoEntry.getValue());
                    for (String audioPath : audiosToVideoEntry.getValue()) {
                        mAudioToVideoMap.put(audioPath, audiosToVideoEntry.getKey());
                    }
                }
            }
        }
    }

    /**
     * 已识别过的范围,key是视频或音频的路径，val是有序列表，不相交
     * <p/>
     * 识别范围不是段落，而是一个范围段
     *
     * @param path 视频或者音频的path
     * @param inPoint 识别范围的inPoint
     * @param outPoint 识别范围的outPoint
     */
    public void putToRecognizedMap(String path, long inPoint, long outPoint) {
        // Merges [inPoint, outPoint] into the path's ranges so that they stay sorted and
        // overlapping ranges are joined; times are compared as given.
        List<RecognizedClipRange> recognizedClipRanges = mRecognizedClipsMap.get(path);
        Debugger.logDebug(TAG, "putToRecognizedMap: before:" + recognizedClipRanges
                            + ",path:" + path + ",will add <" + inPoint + "-" + outPoint + ">");
        if (recognizedClipRanges != null) {
            // stopInsert means the range holding or following the new start was found,
            // haveInserted means nothing is left to change, haveRemoved means the current element
            // was just removed. Example: ranges [10-20],[30-40],[50-60] plus 15-45: 15 starts
            // inside [10-20], [30-40] is removed as covered, and since 45 < 50 the first range
            // ends at 45, giving [10-45],[50-60].
            boolean stopInsert = false;
            boolean haveInserted = false;
            boolean haveRemoved = false;
            // Last range kept before the current index; the new end is written into it when the
            // merge finishes.
            RecognizedClipRange rightBeforeRecognizedClipRange = null;
            // 先找到新范围起点所在的位置，再合并其后与新范围相交的已识别范围
            for (int i = 0; i < recognizedClipRanges.size(); i++) {
                RecognizedClipRange recognizedClipRange = recognizedClipRanges.get(i);
                if (!stopInsert) {
                    // inPoint lies after this range's start: the new range is contained, extends
                    // from inside it, or, when inPoint is past trimOut, lies wholly later, so the
                    // scan moves on.
                    if (inPoint > recognizedClipRange.getTrimIn()) {
                        if (outPoint <= recognizedClipRange.getTrimOut()) {
                            // 新范围已包含在该识别范围中
                            stopInsert = true;
                            haveInserted = true;
                        } else if (inPoint <= recognizedClipRange.getTrimOut()) {
                            // 新范围从该识别范围内开始，向后延伸
                            stopInsert = true;
                        }
                    } else {
                        // Wholly before this range, including outPoint equal to its start, so it
                        // is inserted as a separate range.
                        if (outPoint <= recognizedClipRange.getTrimIn()) {
                            RecognizedClipRange tmp = RecognizedClipRange.getRecognizedRange(inPoint, outPoint);
                            recognizedClipRanges.add(i, tmp);
                            // Keeps i on the range that slid right; the next pass stops on
                            // haveInserted.
                            i++;
                            stopInsert = true;
                            haveInserted = true;
                        } else if (outPoint >= recognizedClipRange.getTrimOut()) {
                            // The new range covers this one from its start onward: this range
                            // takes the new start and becomes rightBefore, and later ranges are
                            // merged or removed up to outPoint.
                            recognizedClipRange.setTrimIn(inPoint);
                            stopInsert = true;
                        } else {
                            // Ends inside this range: only its start moves back, and the merge is
                            // complete.
                            recognizedClipRange.setTrimIn(inPoint);
                            haveInserted = true;
                            stopInsert = true;
                        }
                    }
                } else {
                    // The start is placed; each later range is now compared with outPoint only.
                    if (haveInserted) {
                        break;
                    }
                    // Ends before this range, so the gap stays and rightBefore ends at outPoint.
                    if (outPoint < recognizedClipRange.getTrimIn()) {
                        rightBeforeRecognizedClipRange.setTrimOut(outPoint);
                        haveInserted = true;
                    } else if (outPoint <= recognizedClipRange.getTrimOut()) {
                        // outPoint falls inside this range: it is removed and its end becomes
                        // rightBefore's end, joining the two; i-- keeps the index on the element
                        // that slid in.
                        recognizedClipRanges.remove(recognizedClipRange);
                        i--;
                        rightBeforeRecognizedClipRange.setTrimOut(recognizedClipRange.getTrimOut());
                        haveRemoved = true;
                        haveInserted = true;
                    } else {
                        // Fully covered by the new range, so it is dropped and the scan continues.
                        recognizedClipRanges.remove(recognizedClipRange);
                        i--;
                        haveRemoved = true;
                    }
                }
                // A removed range must not become rightBefore; the flag is reset for the next
                // element.
                if (!haveRemoved) {
                    rightBeforeRecognizedClipRange = recognizedClipRange;
                } else {
                    haveRemoved = false;
                }
            }
            // inPoint lies after every range's end, or the list is empty, so the new range goes
            // last.
            if (!stopInsert) {
                recognizedClipRanges.add(RecognizedClipRange.getRecognizedRange(inPoint, outPoint));
            } else {
                // The new range ran past every later range, so rightBefore takes outPoint as its
                // end.
                if (!haveInserted) {
                    rightBeforeRecognizedClipRange.setTrimOut(outPoint);
                }
            }
        } else {
            // The first range for this path starts a new LinkedList.
            recognizedClipRanges = new LinkedList<>();
            mRecognizedClipsMap.put(path, recognizedClipRanges);
            recognizedClipRanges.add(RecognizedClipRange.getRecognizedRange(inPoint, outPoint));
        }
        Debugger.logDebug(TAG, "putToRecognizedMap: after:" + recognizedClipRanges + ",path:" + path);
    }

    /**
     * 填充字段
     *
     * @param captionsMap 所有的caption按audio分布的map
     */
    public void setOriginCaptionsMap(Map<String, List<AiCaptionBean>> captionsMap) {
        synchronized (mLock) {
            Set<Map.Entry<String, List<AiCaptionBean>>> captionsMapEntries = captionsMap.entrySet();
            // 新字幕与同一视频下已缓存字幕的时间范围重叠时，删除重叠部分的新字幕
            for (Map.Entry<String, List<AiCaptionBean>> captionsMapEntry : captionsMapEntries) {
                // Audio paths with no video link from setVideoToAudioMap are skipped, and their
                // captions are not stored.
                String videoPath = mAudioToVideoMap.get(captionsMapEntry.getKey());
                if (!TextUtils.isEmpty(videoPath)) {
                    List<String> audioPaths = mVideoToAudioMap.get(videoPath);
                    if (audioPaths != null) {
                        // Every audio of the same video is checked, including the incoming path
                        // itself when it already has cached captions.
                        for (String audioPath : audioPaths) {
                            List<AiCaptionBean> aiCaptionBeans = mOriginCaptionsMap.get(audioPath);
                            // |   已缓存字幕范围    |
                            // |       新字幕范围      |
                            if (aiCaptionBeans != null && aiCaptionBeans.size() > 0
                                        && captionsMapEntry.getValue() != null
                                        && captionsMapEntry.getValue().size() > 0) {
                                // Each span is taken from a list's first and last beans, so each
                                // list is read as being in time order.
                                AiCaptionBean first = aiCaptionBeans.get(0);
                                AiCaptionBean last = aiCaptionBeans.get(aiCaptionBeans.size() - 1);
                                AiCaptionBean curFirst = captionsMapEntry.getValue().get(0);
                                AiCaptionBean curLast = captionsMapEntry.getValue().get(captionsMapEntry.getValue()
                                        .size() - 1);
                                if (first != null && last != null && curFirst != null && curLast != null) {
                                    // Example: cached span 10-50 and new span 40-80 overlap, since
                                    // 50 > 40 and 10 < 80. New captions 40-45 and 45-55 are
                                    // removed because they start before 50 and end after 10, while
                                    // 60-80 is kept.
                                    if (last.getOutTime() > curFirst.getInTime()
                                                && first.getInTime() < curLast.getOutTime()) {
                                        // Removal works in place on the caller's list.
                                        Iterator<AiCaptionBean> iterator = captionsMapEntry.getValue().iterator();
                                        while (iterator.hasNext()) {
                                            AiCaptionBean current = iterator.next();
                                            if (current != null) {
                                                if (current.getInTime() < last.getOutTime()
                                                            && current.getOutTime() > first.getInTime()) {
                                                    iterator.remove();
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }

                    // A list emptied by removal is not stored; otherwise put replaces whatever
                    // list the audio path had before.
                    if (captionsMapEntry.getValue() != null && captionsMapEntry.getValue().size() > 0) {
                        mOriginCaptionsMap.put(captionsMapEntry.getKey(), captionsMapEntry.getValue());
                    }
                }
            }
        }
    }

    /**
     * 包装原先的接口
     *
     * @param editorEngine 引擎上下文
     * @param clip clip
     * @param captionStyle 样式id
     * @param moffset 偏移
     * @return 满足此inpoint和outpoint的字幕列表
     */
    public List<BaseCaption> getCaptions(EditorEngine editorEngine, IVideoClip clip, String captionStyle,
                                         long moffset) {
        // Only clips with video type 0 that have audio qualify; others get a new empty list. Trim
        // points are divided by 1000 to reach the caption time scale, while the timeline in and
        // out points are passed unscaled.
        if (clip != null && clip.getVideoType() == 0 && clip.haveAudio()) {
            return getCaptions(editorEngine, clip.getSrcFilePath(), clip.getTrimIn() / 1000, clip.getTrimOut() / 1000,
                    clip.getInPoint(), clip.getOutPoint(), clip.getSpeed(), captionStyle, moffset);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * @param editorEngine 引擎
     * @param path         视频的路径
     * @param trimInPoint  起点
     * @param trimOutPoint 终点
     * @param inPoint      起点
     * @param outPoint     终点
     * @param captionStyle 字幕的样式，通过这个来获取字幕样式的信息
     * @return 此范围的字幕，如果没有返回空列表，不会返回null
     */
    public List<BaseCaption> getCaptions(EditorEngine editorEngine, String path,
                                         long trimInPoint, long trimOutPoint,
                                         long inPoint, long outPoint,
                                         double speed, String captionStyle, long moffset) {
        synchronized (mLock) {
            // This list is always returned, possibly empty, never null.
            List<BaseCaption> baseCaptions = new ArrayList<>();
            List<String> audioPaths = mVideoToAudioMap.get(path);
            if (audioPaths != null) {
                for (String audioPath : audioPaths) {
                    List<AiCaptionBean> aiCaptionBeans = mOriginCaptionsMap.get(audioPath);
                    if (aiCaptionBeans != null && aiCaptionBeans.size() > 0) {
                        for (int i = 0; i < aiCaptionBeans.size(); i++) {
                            // A caption matches when it overlaps the trim window in any way: it
                            // starts inside, ends inside, or spans the whole window.
                            AiCaptionBean aiCaptionBean = aiCaptionBeans.get(i);
                            // 如果字幕在inpoint-outpoint范围内
                            if (aiCaptionBean != null && (
                                    (aiCaptionBean.getInTime() >= trimInPoint && aiCaptionBean.getInTime() <= trimOutPoint)
                                            || (aiCaptionBean.getOutTime() >= trimInPoint && aiCaptionBean.getOutTime() <= trimOutPoint)
                                            || (aiCaptionBean.getInTime() <= trimInPoint && aiCaptionBean.getOutTime() >= trimOutPoint))) {
                                // 找到 相对trim过后的开始时间
                                long captionInPointRelayTrim = (long) (
                                        (aiCaptionBean.getInTime() - trimInPoint) / speed);
                                // Example: trim 2000-8000, inPoint 1000000, outPoint 4000000,
                                // speed 2, caption 1000-3000. The start is 1000000 + 1000 ×
                                // (long)(-500) = 500000, clamped up to 1000000. The end is 1000000
                                // + 1000 × 500 = 1500000. Each offset is truncated to a whole
                                // caption unit before being multiplied by 1000.
                                long captionOutPoint = aiCaptionBean.getOutTime();
                                // 换算到时间线上的起止时间，并限制在inPoint-outPoint内
                                long endpointWithoutIn = inPoint + 1000 * (long) ((captionOutPoint - trimInPoint) / speed);
                                long startpoint = inPoint + 1000 * captionInPointRelayTrim;
                                if (startpoint < inPoint) {
                                    startpoint = inPoint;
                                }
                                if (endpointWithoutIn > outPoint) {
                                    endpointWithoutIn = outPoint;
                                }

                                // With a null engine nothing is added, so the result is empty even
                                // when captions match; otherwise each match goes to addCaption
                                // with the style, moffset and the bean's track index, and the
                                // returned caption is collected.
                                if (editorEngine != null) {
                                    BaseCaption caption = editorEngine
                                            .addCaption(aiCaptionBean.getText(), startpoint, endpointWithoutIn,
                                                    captionStyle,
                                                    1, moffset, aiCaptionBean.getTrackIndex());
                                    baseCaptions.add(caption);
                                }
                            }
                        }
                    }
                }
            }
            Debugger.logDebug(TAG,
                    "getCaptions: find size of caption is " + baseCaptions.size() + ",<" + trimInPoint + "-"
                            + trimOutPoint + ">,path:" + path);
            return baseCaptions;
        }
    }

    /**
     * 真实的判断该选区是否识别过
     *
     * @param videoClip 传入的视频
     * @return false为没识别过，true为已识别过
     */
    public boolean ifClipHasRecognized(IVideoClip videoClip) {
        // Same eligibility rule and divide-by-1000 trim scaling as getCaptions; clips that do not
        // qualify report false.
        boolean canRecognition =
                videoClip != null && videoClip.getVideoType() == 0
                        && videoClip.haveAudio();
        if (canRecognition) {
            return ifClipHasRecognized(videoClip.getSrcFilePath(), videoClip.getTrimIn() / 1000,
                    videoClip.getTrimOut() / 1000);
        } else {
            return false;
        }
    }

    /**
     * 真实的判断该选区是否识别过
     *
     * @param path   视频路径
     * @param inTime 入点
     * @param outPoint     出点
     * @return false为没识别过，true为已识别过
     */
    public boolean ifClipHasRecognized(String path, long inTime, long outPoint) {
        // An empty path counts as recognized.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        List<RecognizedClipRange> ranges = mRecognizedClipsMap.get(path);
        if (ranges == null || ranges.isEmpty()) {
            Debugger.logDebug(TAG, "ifClipHasRecognized: path no found. path:" + path + " not in map");
            return false;
        }
        // True only when a single stored range holds the whole window, so a window spanning two
        // separate ranges reports false.
        for (RecognizedClipRange range : ranges) {
            if (inTime >= range.getTrimIn()) {
                if (outPoint <= range.getTrimOut()) {
                    Debugger.logDebug(TAG, "ifClipHasRecognized: found. <"
                            + inTime + "-" + outPoint + "> find the path:" + path
                            + " in <" + range.getTrimIn() + "-" + range.getTrimOut() + ">");
                    return true;
                }
            }
        }
        Debugger.logDebug(TAG, "ifClipHasRecognized: clip no found. <"
                + inTime + "-" + outPoint + "> find the path:" + path + ",but there isn't recognized");
        return false;
    }

    @Override
    public AiCaptionsCache clone() {
        AiCaptionsCache aiCaptionsCache = null;
        // The JSON round trip through the shared Gson gives the copy its own maps, lists and
        // beans; the transient mLock is not carried over.
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        try {
            aiCaptionsCache = gson.fromJson(gson.toJson(this), this.getClass());
        } catch (Exception e) {
            Debugger.logError(TAG, "clone error ：" + e);
        }
        // If serializing or parsing throws or yields null, the copy is an empty cache rather than
        // null.
        if (aiCaptionsCache == null) {
            aiCaptionsCache = new AiCaptionsCache();
        }
        return aiCaptionsCache;
    }

    /**
     * 打印已经识别过的片段
     */
    public void logRecognizedClips() {
        // Builds one text line per path, holding its range list's toString.
        StringBuilder clipsMapStr = new StringBuilder("{\n");
        Set<Map.Entry<String, List<RecognizedClipRange>>> entrySet = mRecognizedClipsMap.entrySet();
        for (Map.Entry<String, List<RecognizedClipRange>> entry : entrySet) {
            clipsMapStr.append(entry.getKey()).append(",").append(entry.getValue()).append("\n");
        }
        clipsMapStr.append("}");
        Debugger.logDebug(TAG, "logRecognizedClips: " + clipsMapStr);
    }


    /**
     * 清空此缓存的所有内容
     */
    public void clear() {
        synchronized (mLock) {
            mOriginCaptionsMap.clear();
            mVideoToAudioMap.clear();
            mAudioToVideoMap.clear();
            mRecognizedClipsMap.clear();
        }
    }

    /**
     * 刷新缓存中AiCaptionBean的时间信息
     *
     * @param oldInSrcVideoTime  刷新前的InSrcVideoTime
     * @param oldOutSrcVideoTime 刷新前的OutSrcVideoTime
     * @param inSrcVideoTime     刷新后的InSrcVideoTime
     * @param outSrcVideoTime    刷新后的OutSrcVideoTime
     * @param trackIndex         刷新后的trackIndex
     */
    public void refreshBean(long oldInSrcVideoTime, long oldOutSrcVideoTime,
            long inSrcVideoTime, long outSrcVideoTime, int trackIndex) {
        synchronized (mLock) {
            // Only audio paths listed under some video are searched; caption lists for unlinked
            // audio are never reached.
            Collection<List<String>> values = mVideoToAudioMap.values();
            for (List<String> audios : values) {
                for (String audio : audios) {
                    if (TextUtils.isEmpty(audio)) {
                        continue;
                    }
                    List<AiCaptionBean> aiCaptionBeans = mOriginCaptionsMap.get(audio);
                    if (aiCaptionBeans != null) {
                        for (AiCaptionBean aiCaptionBean : aiCaptionBeans) {
                            // A bean matches only when both old times are exactly equal.
                            if (aiCaptionBean.getInTime() == oldInSrcVideoTime
                                && aiCaptionBean.getOutTime() == oldOutSrcVideoTime) {
                                aiCaptionBean.setInTime(inSrcVideoTime);
                                aiCaptionBean.setOutTime(outSrcVideoTime);
                                aiCaptionBean.setTrackIndex(trackIndex);
                                // Returns after the first match, so at most one bean changes even
                                // if others share the old times.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
