/*
 * Gathers per-file media properties from the streaming SDK and caption transforms into two lists,
 * serialised to JSON under the keys videoInfo and captionInfo. Callers fill it with loadVideoInfos
 * or loadTimeline, which both clear earlier data, or with addVideoInfo directly. toJsonString then
 * serialises and clears again, so each fill yields one report. buildAudioInfoJson is a separate
 * static path for a single audio file and does not touch these lists.
 */
package com.coloros.videoeditor.engine.satistics;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.google.gson.annotations.SerializedName;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EngineStatisticVideoInfo {
    @SerializedName("videoInfo")
    private List<Map<String, String>> videoInfoList = new ArrayList<>();
    @SerializedName("captionInfo")
    private List<Map<String, String>> captionInfoList = new ArrayList<>();

    public EngineStatisticVideoInfo() {
    }

    /**
     * Reads only the first audio stream. Returns null for an empty path, a missing streaming
     * context, unreadable file info or a serialisation failure.
     */
    public static String buildAudioInfoJson(String musicPath) {
        if (TextUtils.isEmpty(musicPath)) {
            return null;
        }

        NvsStreamingContext mStreamApi = NvsStreamingContext.getInstance();
        if (mStreamApi == null) {
            return null;
        }
        NvsAVFileInfo avFileInfo = mStreamApi.getAVFileInfo(musicPath);
        if (avFileInfo == null) {
            return null;
        }
        Map<String, String> audioInfo = new HashMap<>();
        audioInfo.put("audio_stream_channel_count",
                String.valueOf(avFileInfo.getAudioStreamChannelCount(0)));
        audioInfo.put("audio_stream_duration", String.valueOf(avFileInfo.getAudioStreamDuration(0)));
        audioInfo.put("audio_stream_sample_rate",
                String.valueOf(avFileInfo.getAudioStreamSampleRate(0)));
        audioInfo.put("file_type", String.valueOf(avFileInfo.getAVFileType()));
        try {
            return JsonUtil.toJson(audioInfo);
        } catch (Exception e) {
            Debugger.logErrorWithThrowable("EngineStatisticVideoInfo",
                    "getMusicAudioInfo toJson, failed:", e);
        }
        return null;
    }

    /**
     * Every stream query uses index 0, the first video and audio stream, and the values describe
     * the file itself rather than any edit.
     */
    public void addVideoInfo(String videoSrc, Map<String, String> params) {
        int videoGopSize = 0;
        NvsStreamingContext mStreamApi = NvsStreamingContext.getInstance();
        if (mStreamApi == null) {
            return;
        }
        NvsAVFileInfo mAVFileInfo = mStreamApi.getAVFileInfo(videoSrc);
        if (mAVFileInfo == null) {
            return;
        }
        // The keyframe interval is probed separately from the file info call.
        videoGopSize = mStreamApi.detectVideoFileKeyframeInterval(videoSrc);
        NvsSize mSize = mAVFileInfo.getVideoStreamDimension(0);
        String videoRatio = getAspectRatio(mSize.width, mSize.height);
        NvsRational videoFrameRate = mAVFileInfo.getVideoStreamFrameRate(0);
        // The frame rate is kept as numerator:denominator, e.g. 30000:1001, rather than divided
        // out.
        String videoFps = String.valueOf(videoFrameRate.num) + ":" + String.valueOf(videoFrameRate.den);

        Map<String, String> retParams = new HashMap<>();
        retParams.put("src_path", videoSrc);
        retParams.put("video_bitrate", String.valueOf(mAVFileInfo.getDataRate()));
        retParams.put("video_codec", String.valueOf(mAVFileInfo.getVideoStreamCodecType(0)));
        retParams.put("video_duration", String.valueOf(mAVFileInfo.getVideoStreamDuration(0)));
        retParams.put("video_fps", videoFps);
        retParams.put("video_gop_size", String.valueOf(videoGopSize));
        retParams.put("video_ratio", videoRatio);
        retParams.put("video_have_audio", mAVFileInfo.getAudioStreamCount() > 0 ? "true" : "false");
        retParams.put("audio_stream_channel_count",
                String.valueOf(mAVFileInfo.getAudioStreamChannelCount(0)));
        retParams.put("audio_stream_duration",
                String.valueOf(mAVFileInfo.getAudioStreamDuration(0)));
        retParams.put("audio_stream_sample_rate",
                String.valueOf(mAVFileInfo.getAudioStreamSampleRate(0)));
        retParams.put("file_type", String.valueOf(mAVFileInfo.getAVFileType()));

        // Caller params are merged last, so a matching key replaces the value read from the file.
        if (params != null && !params.isEmpty()) {
            retParams.putAll(params);
        }

        // Maps compare by content, so a file added twice with the same params is stored once. The
        // same file with different clip params is kept as a separate entry.
        if (videoInfoList.contains(retParams)) {
            return;
        }
        videoInfoList.add(retParams);
    }

    public void addCaptionInfo(ITimeline timeLine) {

        // Adds one map per caption in list order; captions are not deduplicated.
        List<BaseCaption> captionInfos = timeLine.getCaptionList();
        for (int i = 0; i < captionInfos.size(); i++) {
            BaseCaption caption = captionInfos.get(i);
            Map<String, String> params = new HashMap<>();
            params.put("caption_rotation ", String.valueOf(caption.getRotation()));
            params.put("caption_translate", String.valueOf(caption.getTranslation()));
            params.put("caption_scale_x", String.valueOf(caption.getScaleX()));
            params.put("caption_scale_y", String.valueOf(caption.getScaleY()));
            captionInfoList.add(params);
        }
    }

    public void clearInfo() {
        if (videoInfoList != null) {
            videoInfoList.clear();
        }

        if (captionInfoList != null) {
            captionInfoList.clear();
        }
    }

    /**
     * Returns null when there are no video entries, even if captions were collected. The lists are
     * cleared even when serialisation fails, so that data cannot be serialised again.
     */
    public String toJsonString() {
        if (videoInfoList.isEmpty()) {
            return null;
        }

        String result = null;
        try {
            result = JsonUtil.toJson(this);
        } catch (Exception e) {
            Debugger.logErrorWithThrowable("EngineStatisticVideoInfo",
                    "buildJsonString toJson, failed:", e);
        }

        clearInfo();
        return result;
    }

    /**
     * Builds the edit-side params for one clip. The filter keys appear only when the clip carries
     * a filter effect, and filter_name is taken from that effect's Data File Path string value.
     */
    public Map<String, String> buildClipParams(IVideoClip clip) {
            Map<String, String> params = new HashMap();
            params.put("video_rotation_degree",
                    String.valueOf(clip.getExtraVideoRotation()));
            params.put("video_speed", String.valueOf(clip.getSpeed()));
            params.put("video_trim_in", String.valueOf(clip.getTrimIn()));
            params.put("video_trim_out", String.valueOf(clip.getTrimOut()));
            BaseVideoClipEffect effect = findFilterEffect(clip);
            if (effect != null) {
                params.put("filter_strength",
                        String.valueOf(effect.getStrength()));
                params.put("filter_name",
                        effect.getStringValue("Data File Path"));
            }
            return params;
    }

    public void loadVideoInfos(List<String> videoPath) {
        if (videoPath == null || videoPath.isEmpty()) {
            return;
        }

        clearInfo();
        for (String path : videoPath) {
            addVideoInfo(path, null);
        }
    }

    /**
     * Reads only track 0, and captions are added only when that track exists. Returns true for any
     * non-null timeline, even when nothing was collected.
     */
    public boolean loadTimeline(ITimeline timeLine) {
        if (timeLine == null) {
            return false;
        }

        clearInfo();
        IVideoTrack videoTrack = timeLine.getVideoTrack(0);
        if (videoTrack != null) {
            List<IVideoClip> videoClipList = videoTrack.getClipList();
            for (int i = 0; i < videoClipList.size(); i++) {
                IVideoClip clipInfo = videoClipList.get(i);
                addVideoInfo(clipInfo.getSrcFilePath(), buildClipParams(clipInfo));
            }
            addCaptionInfo(timeLine);
        }
        return true;
    }

    /**
     * Returns the first non-null effect that reports itself as a filter, or null.
     */
    private BaseVideoClipEffect findFilterEffect(IVideoClip clip) {
        for (BaseVideoClipEffect effect : clip.getEffectList()) {
            if (effect == null || !effect.isFilterEffect()) {
                continue;
            }
            return effect;
        }
        return null;
    }

    /**
     * Rounds the ratio down to the nearest listed bucket: 1920x1080 gives 1.778 and 16:9,
     * 1440x1080 gives 1.333 and 4:3, 1280x1024 gives 1.25 and 1:1, and 1080x1920 gives 0.5625 and
     * 9:16. A zero height with a positive width gives infinity and 16:9.
     */
    private String getAspectRatio(int width, int height) {
        float f = (float) width / height;
        if (f >= 16.0F / 9) {
            return "16:9";
        } else if (f >= 4.0F / 3.0f) {
            return "4:3";
        } else if (f >= 1) {
            return "1:1";
        } else if (f >= 3.0f / 4) {
            return "3:4";
        } else {
            return "9:16";
        }
    }
}
