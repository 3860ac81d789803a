/*
 * Decides, from the Meicam streaming SDK's media information, whether a video file should be
 * transcoded, whether its audio stream count is inconsistent, or whether it is too large, and sets
 * software decoding on clips. Each query fetches the shared NvsStreamingContext singleton and the
 * file's NvsAVFileInfo. Each answers false, 0 or -1 when either is missing, so callers cannot tell
 * a failed probe from a negative answer. The transcoding and software-decoding verdicts are handed
 * to PlatformUtils together with the keyframe interval detected here.
 */
package com.coloros.videoeditor.engine.utils;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;

import java.io.File;

public class FileConvertUtil {
    private static final String TAG = "FileConvertUtil";

    /**
     * @param videoFilePath 要质检的视频资源路径。
     * @return true表示此文件需要转码 false表示不需要转码。
     */
    public static boolean needConvert(String videoFilePath, Context context) {
        int gop = 0;
        NvsSize videoRes = null;
        boolean needConvert;
        NvsStreamingContext instance = NvsStreamingContext.getInstance();
        if (instance == null) {
            Debugger.logError(TAG, "ifNeedConvert streaming context is invalid, file = " + videoFilePath);
            return false;
        }
        NvsAVFileInfo avInfo = instance.getAVFileInfo(videoFilePath);
        if (avInfo == null) {
            Debugger.logError(TAG, "ifNeedConvert avfile info is null, file = " + videoFilePath);
            return false;
        }
        // Only files whose SDK type code is 0 are examined; any other type is reported as not
        // needing conversion.
        if(avInfo.getAVFileType() != 0) {
            return false;
        }
        // The detected keyframe interval and the file info decide the result in PlatformUtils; the
        // dimension read next only feeds the log line.
        gop = instance.detectVideoFileKeyframeInterval(videoFilePath);
        videoRes = avInfo.getVideoStreamDimension(0);
        needConvert = PlatformUtils.needConvert(avInfo, gop, context);
        String boardPlatform = SystemUtils.getBoardPlatform();
        Debugger.logError(TAG, "ifNeedConvert gop:" + gop + ", w:" + videoRes.width + ", h:" + videoRes.height
                + ", needConvert:" + needConvert + ", platform:" + boardPlatform + ", file:" + videoFilePath);
        return needConvert;
    }

    /**
     * Reports true when the audio stream count in the file info differs from the count the context
     * reads from the media file itself; a missing context or info, a nonzero type code, or more
     * than one reported audio stream all return false.
     */
    public static boolean hasLostAudioStream(String videoFilePath, Context context) {
        int actualAudioStreamCount = 0;
        NvsStreamingContext instance = NvsStreamingContext.getInstance();
        if (instance == null) {
            Debugger.logError(TAG, "hasLostAudioStream streaming context is invalid, file = " + videoFilePath);
            return false;
        }
        NvsAVFileInfo avInfo = instance.getAVFileInfo(videoFilePath);
        if (avInfo == null) {
            Debugger.logError(TAG, "hasLostAudioStream avfile info is null, file = " + videoFilePath);
            return false;
        }
        if (avInfo.getAVFileType() != 0) {
            return false;
        }
        if (avInfo.getAudioStreamCount() > 1) {
            return false;
        }
        actualAudioStreamCount = instance.getAudioStreamCountInMediaFile(videoFilePath);
        if (avInfo.getAudioStreamCount() != actualAudioStreamCount) {
            return true;
        }

        return false;
    }

    public static boolean needsSizeConvert(String videoFilePath, int width, int height) {
        // Either side above 8000 pixels forces conversion before the file size is looked at; the
        // int dimensions are widened to float for the comparison.
        if ((width > 8000.f) || (height > 8000.f)) {
            return true;
        }
        File file = new File(videoFilePath);
        // Size is checked only for regular files: 40 MB (41,943,040 bytes) gives 40.0 and returns
        // true, while exactly 30 MB gives 30.0 and does not.
        if (file.isFile() && bytesToMb(file.length()) > 30.f) {
            return true;
        }
        return false;
    }

    public static long getVideoFileDuration(String filePath) {
        // Reads the info statically with flag 0, without the context instance; -1 signals
        // unreadable info, otherwise the duration is returned as the SDK reports it.
        NvsAVFileInfo avFileInfo = NvsStreamingContext.getAVInfoFromFile(filePath, 0);
        if (avFileInfo == null) {
            Debugger.logError(TAG,"getVideoFileDuration file info is null");
            return -1;
        }
        return avFileInfo.getDuration();
    }

    /**
     * Sets software decoding on a clip of video type 0 according to
     * PlatformUtils.canSoftwareDecode for its keyframe interval; a null clip, another type, an
     * empty path, or a missing context or info leaves the clip untouched.
     */
    static public void applySoftwareDecoding(NvsVideoClip videoClip) {

        if (videoClip != null) {
            // 仅处理音视频类型的片段
            int videoType = videoClip.getVideoType();
            if (videoType == 0) {
                // The start time is only used to log how long detection took.
                long startTime = System.currentTimeMillis();
                boolean useSoftDecode;
                NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
                if (nvsStreamingContext == null || TextUtils.isEmpty(videoClip.getFilePath())) {
                    return;
                }

                int gop = nvsStreamingContext.detectVideoFileKeyframeInterval(videoClip.getFilePath());
                NvsAVFileInfo avFileInfo = nvsStreamingContext.getAVFileInfo(videoClip.getFilePath());
                if (avFileInfo == null) {
                    return;
                }
                int codecType = avFileInfo.getVideoStreamCodecType(0);
                String codecName = "TYPE_" + codecType;

                useSoftDecode = PlatformUtils.canSoftwareDecode(avFileInfo, gop);
                videoClip.setSoftWareDecoding(useSoftDecode);

                long time = System.currentTimeMillis() - startTime;
                Debugger.logDebug(TAG, "setVideoSoftwareDecode, codec = " + codecName +
                        ", useSoftDecode = " + useSoftDecode +
                        ", time = " + time + ", file = " + videoClip.getFilePath());
            }
        }
    }

    /**
     * Returns 0 both when the context or info is missing and when the file has no audio, so zero
     * does not distinguish the cases.
     */
    public static int getAudioStreamCount(String videoPath) {
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext == null) {
            return 0;
        }
        NvsAVFileInfo avFileInfo = nvsStreamingContext.getAVFileInfo(videoPath);
        if (avFileInfo == null) {
            return 0;
        }
        return avFileInfo.getAudioStreamCount();
    }

    /**
     * Converts bytes to megabytes of 1,048,576 bytes, but anything under one megabyte reports 1.0,
     * so small files never pass the 30 MB check.
     */
    private static float bytesToMb(long bytes) {
        float v = 1.f;
        if (bytes >= 1048576L) {
            v = (float) bytes / 1048576L;
        }
        return v;
    }
}
