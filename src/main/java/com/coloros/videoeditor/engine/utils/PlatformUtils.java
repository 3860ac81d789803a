/*
 * Decides, per video file and per device, whether a clip must be transcoded before editing and
 * whether it may be decoded in software. needConvert runs an ordered chain of checks: a property
 * switch, then codec rules from PlatformInfoList, then a per-platform frame limit, then fixed
 * pixel and frame thresholds tied to the screen size. isCodecNeedConvert, findPlatformGop and
 * canSoftwareDecode each scan a PlatformInfoList table in list order. They match entries against
 * the first video stream's dimensions, its codec type and the board platform reported by
 * SystemUtils. needConvert obtains the PlatformInfoList singleton with a Context before the
 * helpers read it through the no-argument getInstance.
 */
package com.coloros.videoeditor.engine.utils;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemProperties;
import com.coloros.common.utils.SystemUtils;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;

import java.util.ArrayList;
import java.util.HashMap;

public class PlatformUtils {
    /**
     * Read once when the class loads, defaulting to true; when false, canSoftwareDecode answers
     * false for every file.
     */
    private static final boolean softDecodeOn = SystemProperties
            .getBooleanProperty("videoeditor.softdecode.on", true);
    /**
     * Read once when the class loads, defaulting to true; when false, needConvert answers false
     * before looking at the file.
     */
    private static final boolean convertOn = SystemProperties
            .getBooleanProperty("videoeditor.convert.on", true);

    /**
     * 是否需要转码.
     *
     * @param avFileInfo  avFileInfo
     * @param frameNum    frameNum
     * @param context     context
     * @return boolean
     */
    public static boolean needConvert(NvsAVFileInfo avFileInfo, int frameNum, Context context) {

        if (!convertOn) {
            return false;
        }

        // A missing file info is treated as needing conversion, while the helper checks answer
        // false or -1 on null.
        if (null == avFileInfo) {
            Debugger.logError("PlatformUtils", "needConvert av file info is null");
            return true;
        }

        // The returned instance is not kept; this call comes before the helpers, which use the
        // no-argument getInstance and fall back to their defaults when it returns null.
        PlatformInfoList.getInstance(context);
        if (isCodecNeedConvert(avFileInfo)) {
            return true;
        }

        // When a platform limit is found it decides the answer alone, and the size thresholds
        // below are skipped.
        int platformGop = findPlatformGop(avFileInfo);

        if (platformGop != -1) {
            return frameNum > platformGop;
        }

        // Estimates the frame count as the duration divided by 1000000, times frames per second;
        // for example a duration of 10000000 at a rate of 30/1 gives 10 * 30 = 300. It stays 0
        // when the file has no video stream.
        long gop = 0;
        if (avFileInfo.getVideoStreamCount() > 0) {
            NvsRational rational = avFileInfo.getVideoStreamFrameRate(0);
            float framRate = (rational.num * 1.0f) / rational.den;
            long duration = avFileInfo.getVideoStreamDuration(0);
            gop = (long) ((duration / 1000000.0) * framRate);
        }
        NvsSize dimension = avFileInfo.getVideoStreamDimension(0);
        // A stream of 8294400 pixels or more is converted whatever its frame count.
        if (dimension.width * dimension.height >= 8294400) {
            return true;
        }
        // A non-positive frameNum counts as unknown, and then the estimate decides; for example
        // 300 estimated frames exceed 250 and force conversion.
        if (frameNum <= 0 && gop > 250) {
            Debugger.logDebug("PlatformUtils", "frameNum is invalid and gop is invalid, "
                    + "need convert.");
            return true;
        }

        // Example: a 1280x720 stream has 921600 pixels. With a shorter screen side of 720 the
        // limit is 786432, so the stream converts when frameNum exceeds 150. On a 1080-wide screen
        // the limit is 1555200, so the final rule applies instead.
        int maxResolution = getMaxResolution();
        if (dimension.width * dimension.height > maxResolution) {
            Debugger.logDebug("PlatformUtils", "needConvert--maxResolution, " + maxResolution);
            return frameNum > 150;
        }
        // Below the device limit, conversion needs both more than 200 frames and at least 1920*270
        // = 518400 pixels, so a 640x480 stream (307200 pixels) is not converted here.
        return frameNum > 200 && dimension.width * dimension.height >= 1920 * 270;
    }

    /**
     * 获取当前设备最大的分辨率.
     *
     * @return int
     */
    private static int getMaxResolution() {
        int maxResolution;

        // Chooses the pixel budget from the shorter screen side: above 720 gives 1080*1440 =
        // 1555200, otherwise 1024*768 = 786432; for example a 1080x2400 screen gets 1555200.
        if (Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) > 720) {
            maxResolution = 1080 * 1440;
        } else {
            maxResolution = 1024 * 768;
        }
        return maxResolution;
    }

    /**
     * 获取当前平台的最大gop值.
     *
     * @param avFileInfo    avFileInfo
     * @return              int
     */
    private static int findPlatformGop(NvsAVFileInfo avFileInfo) {
        // -1 means no platform limit applies, and needConvert then falls through to its size
        // checks.
        int result = -1;
        if (avFileInfo == null) {
            Debugger.logError("PlatformUtils", "findPlatformGop av file info is null");
            return result;
        }
        if (PlatformInfoList.getInstance() == null) {
            Debugger.logError("PlatformUtils", "findPlatformGop PlatformInfoList is null");
            return result;
        }
        NvsSize size = avFileInfo.getVideoStreamDimension(0);
        ArrayList<PlatformInfoList.PlatformInfo> palList = PlatformInfoList
                .getInstance().getPlatformInfos();
        if (palList.size() > 0) {
            // Entries are tried in list order. Only those whose pixel area is at least the
            // stream's are candidates, and a candidate whose map lacks the current board platform
            // is passed over.
            for (PlatformInfoList.PlatformInfo palInfo : palList) {
                Debugger.logDebug("PlatformUtils", "findPlatformGop, w: "
                                + size.width + ", h: " + size.height + ", platformInfo = "
                                + palInfo);
                if (size.width * size.height <= palInfo.width * palInfo.height) {
                    String currentPlatform = SystemUtils.getBoardPlatform();
                    HashMap<String, Integer> otherMap = palInfo.getPalGop();
                    if (!TextUtils.isEmpty(currentPlatform) && otherMap.containsKey(currentPlatform)) {
                        Integer maxGop = otherMap.get(currentPlatform);
                        Debugger.logDebug("PlatformUtils", "findPlatformGop, "
                                        + "maxGop: " + maxGop + ", platform: " + currentPlatform);
                        // The first candidate that lists the platform ends the search, even if its
                        // stored value is null, which leaves -1.
                        if (maxGop != null) {
                            result = maxGop;
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判断视频是否需要转码.
     *
     * @param avFileInfo  avFileInfo
     * @return boolean
     */
    public static boolean isCodecNeedConvert(NvsAVFileInfo avFileInfo) {
        if (avFileInfo == null) {
            Debugger.logError("PlatformUtils", "isCodecNeedConvert av file info is null");
            return false;
        }
        if (PlatformInfoList.getInstance() == null) {
            Debugger.logError("PlatformUtils", "isCodecNeedConvert PlatformInfoList is null");
            return false;
        }
        NvsSize size = avFileInfo.getVideoStreamDimension(0);
        ArrayList<PlatformInfoList.CodecConvertInfo> codecConvertInfos = PlatformInfoList
                .getInstance().getCodecConvertInfos();
        if (codecConvertInfos.size() > 0) {
            // Codec keys in the table are written as "TYPE_" followed by the codec type of the
            // first video stream.
            String codecType = "TYPE_" + avFileInfo.getVideoStreamCodecType(0);
            for (PlatformInfoList.CodecConvertInfo codecConvertInfo : codecConvertInfos) {
                Debugger.logDebug("PlatformUtils", "isCodecNeedConvert, w: "
                                + size.width + ", h: " + size.height + ", codec = " + codecType
                                + ", codecConvertInfo = " + codecConvertInfo);
                // Unlike the area test used by the other scans, an entry applies when either side
                // of the stream exceeds its limit, for example a 1920x1080 stream against a
                // 1280x720 entry.
                if (size.width > codecConvertInfo.width || size.height > codecConvertInfo.height) {
                    String currentPlatform = SystemUtils.getBoardPlatform();
                    HashMap<String, String> otherMap = codecConvertInfo.getCodecPal();
                    // containsValue is a quick filter. The deciding rule is that the platform
                    // mapped to this codec equals the current board platform, and the first entry
                    // that meets it returns true.
                    if (otherMap.containsKey(codecType) && otherMap.containsValue(currentPlatform)) {
                        String codecPlatform = otherMap.get(codecType);
                        if (TextUtils.equals(codecPlatform, currentPlatform)) {
                            Debugger.logDebug("PlatformUtils", "isCodecNeedConvert, return "
                                    + "true, basePlatform: " + codecPlatform + ", platform: "
                                    + currentPlatform);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据平台信息判断是否使用软件解码.
     *
     * @param avFileInfo  avFileInfo
     * @param frameNum    frameNum
     * @return boolean
     */
    public static boolean canSoftwareDecode(NvsAVFileInfo avFileInfo, int frameNum) {
        if (!softDecodeOn) {
            Debugger.logError("PlatformUtils", "canSoftwareDecode soft decode off.");
            return false;
        }

        if (avFileInfo == null) {
            Debugger.logError("PlatformUtils", "canSoftwareDecode av file info is null");
            return false;
        }
        if (PlatformInfoList.getInstance() == null) {
            Debugger.logError("PlatformUtils", "canSoftwareDecode PlatformInfoList is null");
            return false;
        }
        NvsSize size = avFileInfo.getVideoStreamDimension(0);
        ArrayList<PlatformInfoList.CodecSoftInfo> codecSoftInfos = PlatformInfoList.getInstance()
                .getCodecSoftInfos();
        if (codecSoftInfos.size() > 0) {
            String codecType = "TYPE_" + avFileInfo.getVideoStreamCodecType(0);
            // The first entry that covers the stream's pixel area and lists this codec decides the
            // answer. Entries without the codec are passed over, and no match means false.
            for (PlatformInfoList.CodecSoftInfo softInfo : codecSoftInfos) {
                Debugger.logDebug("PlatformUtils", "delayed.canSoftwareDecode, w: "
                                + size.width + ", h: " + size.height + ", codec = " + codecType
                                + ", softInfo = " + softInfo);
                if (size.width * size.height <= softInfo.width * softInfo.height) {
                    boolean result = false;
                    HashMap<String, Integer> otherMap = softInfo.getCodecGop();
                    if (otherMap.containsKey(codecType)) {
                        Integer maxGop = otherMap.get(codecType);
                        // Software decoding is allowed only when the frame count fits the entry's
                        // limit; for example frameNum 90 with a limit of 120 gives true, while 150
                        // gives false.
                        if (maxGop != null && frameNum <= maxGop) {
                            result = true;
                        }
                        Debugger.logDebug("PlatformUtils", "canSoftwareDecode result: "
                                        + result + ", maxGop: " + maxGop + ", codec: " + codecType);
                        return result;
                    }
                }
            }
        }
        return false;
    }
}
