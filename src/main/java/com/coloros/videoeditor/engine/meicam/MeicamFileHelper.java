package com.coloros.videoeditor.engine.meicam;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.coloros.videoeditor.engine.meicam.data.MeicamAVFileInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;

import java.util.HashMap;

/**
 * Meicam file helper.
 */
public class MeicamFileHelper {
    private static final String TAG = "MeicamFileHelper";

    /**
     * Static and unbounded, so entries live for the whole process and are never removed. A null
     * result is stored too. Because the lookup uses containsKey, a path that failed once keeps
     * returning null without a new query.
     */
    private static HashMap<String, NvsAVFileInfo> avInfoCache = new HashMap<>();

    /**
     * Get av info from file.
     *
     * @param path The path for the file.
     * @return NvsAVFileInfo : Returns av info from the file.
     */
    public static NvsAVFileInfo getAvFileInfo(String path) {
        if (avInfoCache.containsKey(path)) {
            Debugger.logDebug(TAG, "getAVInfoFromFile map value");
            return avInfoCache.get(path);
        }
        Debugger.logDebug(TAG, "getAVInfoFromFile NvsStreamingContext value");
        NvsAVFileInfo info = NvsStreamingContext.getAVInfoFromFile(path, 0);
        avInfoCache.put(path, info);
        return info;
    }

    /**
     * Get the max support speed.
     *
     * @param videoPath The path for the video.
     * @return Return the max support speed.
     */
    public float getMaxSupportSpeed(String videoPath) {
        NvsStreamingContext ctx = NvsStreamingContext.getInstance();
        NvsAVFileInfo info = ctx.getAVFileInfo(videoPath);

        if (info == null) {
            Debugger.logWarn(TAG, "getMaxSupportSpeed, avFileInfo is null, path = " + videoPath);
            // 8 is both the fallback for an unreadable file and the upper clamp below.
            return 8f;
        }

        float maxSpeed;
        float delta;
        int fpsNum;
        int fpsDen;
        int width = 0;
        int height = 0;

        NvsRational fps = info.getVideoStreamFrameRate(0);
        if (fps == null) {
            Debugger.logWarn(TAG, "getMaxSupportSpeed, fps is null, path = " + videoPath);
            return 8f;
        }

        fpsNum = fps.num;
        fpsDen = fps.den;
        if (fpsDen <= 0 || fpsNum <= 0) {
            Debugger.logWarn(TAG, "getMaxSupportSpeed, den or num is 0, path = " + videoPath);
            return 8f;
        }

        // Width and height stay 0 when there is no video stream, which fails the next check.
        if (info.getVideoStreamCount() > 0) {
            width = info.getVideoStreamDimension(0).width;
            height = info.getVideoStreamDimension(0).height;
        }
        if (width <= 0 || height <= 0) {
            Debugger.logWarn(TAG, "getMaxSupportSpeed, width or height is 0, path = " + videoPath);
            return 8f;
        }

        // Integer division truncates, e.g. 30000/1001 (29.97 fps) gives 29.
        int fpsRate = fpsNum / fpsDen;
        if (fpsRate <= 0) {
            Debugger.logWarn(TAG, "getMaxSupportSpeed, fpsNum is 0, path = " + videoPath);
            return 8f;
        }

        // On MTK devices the computed speed is halved.
        if (SystemUtils.isMtkManufacturer()) {
            delta = 2.0f;
        } else {
            delta = 1.0f;
        }
        // reference load: 30 fps at 8294400 (3840 x 2160) pixels
        maxSpeed = 30f / fpsRate * 8.2944E06F / (width * height) / delta;
        // Clamped to 1..8. For example, 30 fps at 1920x1080 gives 30/30 * 8294400/2073600 = 4.0.
        // 24 fps at 1280x720 gives 11.25 and is cut to 8. 60 fps at 3840x2160 gives 0.5 and is
        // raised to 1.
        maxSpeed = Math.min(maxSpeed, 8);
        maxSpeed = Math.max(maxSpeed, 1);
        Debugger.logDebug(TAG, "getMaxSupportSpeed, maxSpeed = " + maxSpeed + ", fps = " + fpsRate + ", width = " + width + ", height = " + height + ", delta = " + delta + ", path = " + videoPath);
        return Math.max(1f, maxSpeed);
    }

    /**
     * Creates interface for parsing av file info.
     *
     * @param path The path for the file.
     * @return IAVFileInfo : Returns the interface of the file.
     */
    public IAVFileInfo createAvFileInfo(String path) {
        return new MeicamAVFileInfo(path);
    }
}
