/*
 * Maps video sizes onto a fixed ladder of five tiers, from 480P to 4K, capped by what the device's
 * HEVC decoders can handle. A lazily created singleton scans MediaCodecList once in its
 * constructor, takes the largest decoder area and stores the biggest tier that fits as
 * maxResolution. getResolutionLevel snaps a size down to a tier between 480P and that cap;
 * getUpperResolution and getLowerResolution step one tier up or down from there, and
 * getResolutionLabel names the upper tier. Every comparison is by pixel area, not by width or
 * height separately.
 */
package com.coloros.common.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Size;

public class ResolutionHelper {

    /**
     * 240P and 360P are defined but are not on the SUPPORTED_RESOLUTIONS ladder, so no method here
     * returns them.
     */
    public static final Size RESOLUTION_240P = new Size(320, 240);
    public static final Size RESOLUTION_360P = new Size(480, 360);
    public static final Size RESOLUTION_480P = new Size(640, 480);
    public static final Size RESOLUTION_720P = new Size(1280, 720);
    public static final Size RESOLUTION_1080P = new Size(1920, 1080);
    public static final Size RESOLUTION_2K = new Size(2560, 1440);
    public static final Size RESOLUTION_4K = new Size(4096, 2160);

    /**
     * The tiers the helper can snap to; the loops below compare areas, so their order in this
     * array does not affect the results.
     */
    private static final Size[] SUPPORTED_RESOLUTIONS = new Size[]{
            RESOLUTION_480P,
            RESOLUTION_720P,
            RESOLUTION_1080P,
            RESOLUTION_2K,
            RESOLUTION_4K};
    /**
     * Stays (0,0) when no HEVC decoder is found or the largest decoder area is below 480P; the
     * methods below treat zero area as no support.
     */
    private Size maxResolution = new Size(0, 0);

    private ResolutionHelper() {
        initMaxResolution();
    }

    /**
     * Holder's static initializer runs once, on the first call, so the codec scan happens lazily
     * and only once per process.
     */
    public static ResolutionHelper getInstance() {
        return Holder.INSTANCE;
    }

    private void initMaxResolution() {
        Size codecMaxResolution = new Size(0, 0);
        int codecCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecCount; ++i) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            // Only decoders count; encoder limits do not affect the cap.
            if (!info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                        MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                        // The bound for each decoder is the product of its widest supported width
                        // and its tallest supported height.
                        Size size = new Size(videoCapabilities.getSupportedWidths().getUpper(), videoCapabilities.getSupportedHeights().getUpper());
                        // Keeps the largest such area across all HEVC decoders.
                        if (codecMaxResolution.getWidth() * codecMaxResolution.getHeight() < size.getWidth() * size.getHeight()) {
                            codecMaxResolution = size;
                        }
                    }
                }
            }
        }
        int codecMaxArea = codecMaxResolution.getWidth() * codecMaxResolution.getHeight();
        if (0 == codecMaxArea) {
            Debugger.logError("ResolutionHelper", "initialize failed! no HEVC decoding support");
            return;
        }
        int maxWidth = 0;
        int maxHeight = 0;
        // Picks the largest tier whose area fits. E.g. a 3840x2160 bound (8,294,400) admits 2K
        // (3,686,400) but not 4K (4096x2160 = 8,847,360), giving 2560x1440.
        for (Size pickResolution : SUPPORTED_RESOLUTIONS) {
            int pickWidth = pickResolution.getWidth();
            int pickHeight = pickResolution.getHeight();
            int pickArea = pickWidth * pickHeight;
            if (pickArea <= codecMaxArea) {
                if (0 == maxWidth * maxHeight || pickArea >= maxWidth * maxHeight) {
                    maxWidth = pickWidth;
                    maxHeight = pickHeight;
                }
            }
        }
        maxResolution = new Size(maxWidth, maxHeight);
        Debugger.logDebug("ResolutionHelper", "initialize success! max supported resolution = " + maxResolution);
    }

    /**
     * Snaps the size to its tier first, then returns the smallest tier with a strictly larger
     * area. E.g. with a 2K cap, 1280x960 snaps to 720P and the result is 1080P. At or above the
     * cap it returns the cap; with no HEVC support the level is (0,0), which counts as at the cap,
     * so (0,0) comes back and labels as error.
     */
    public Size getUpperResolution(Size size) {
        Size resolutionLevel = getResolutionLevel(size);
        if (isAboveMaxResolution(resolutionLevel)) {
            return maxResolution;
        }
        // 取比当前档位高的最小档位
        int maxWidth = 0;
        int maxHeight = 0;
        int resolutionWidth = resolutionLevel.getWidth();
        int resolutionHeight = resolutionLevel.getHeight();
        for (Size pickResolution : SUPPORTED_RESOLUTIONS) {
            int pickWidth = pickResolution.getWidth();
            int pickHeight = pickResolution.getHeight();
            int pickArea = pickWidth * pickHeight;
            if (pickArea > resolutionWidth * resolutionHeight) {
                if (0 == maxWidth * maxHeight || pickArea < maxWidth * maxHeight) {
                    maxWidth = pickWidth;
                    maxHeight = pickHeight;
                }
            }
        }
        return new Size(maxWidth, maxHeight);
    }

    public String getResolutionLabel(Size oldResolution) {
        return toLabel(getUpperResolution(oldResolution));
    }

    /**
     * Returns the largest tier strictly below the size's tier, or 480P when that tier is already
     * 480P. E.g. 1280x960 snaps to 720P and gives 480P.
     */
    public Size getLowerResolution(Size size) {
        Size resolutionLevel = getResolutionLevel(size);
        if (isBelowMinResolution(resolutionLevel)) {
            return RESOLUTION_480P;
        }
        // 取比当前档位低的最大档位
        int maxWidth = 0;
        int maxHeight = 0;
        int resolutionWidth = resolutionLevel.getWidth();
        int resolutionHeight = resolutionLevel.getHeight();
        for (Size pickResolution : SUPPORTED_RESOLUTIONS) {
            int pickWidth = pickResolution.getWidth();
            int pickHeight = pickResolution.getHeight();
            int pickArea = pickWidth * pickHeight;
            if (pickArea < resolutionWidth * resolutionHeight) {
                if (0 == maxWidth * maxHeight || pickArea > maxWidth * maxHeight) {
                    maxWidth = pickWidth;
                    maxHeight = pickHeight;
                }
            }
        }
        return new Size(maxWidth, maxHeight);
    }

    public boolean isAboveMaxResolution(Size size) {
        // Inclusive: a size equal in area to the cap counts as above it, which is how
        // getUpperResolution stops at the cap.
        return size.getWidth() * size.getHeight() >= maxResolution.getWidth() * maxResolution.getHeight();
    }

    public boolean isBelowMinResolution(Size size) {
        // Also inclusive, so exactly 640x480 counts as below minimum and getResolutionLevel logs
        // an error while still returning 480P.
        return RESOLUTION_480P.getWidth() * RESOLUTION_480P.getHeight() >= size.getWidth() * size.getHeight();
    }

    /**
     * Returns the largest tier whose area does not exceed the size, clamped to the range from 480P
     * to the cap. E.g. 1280x960 (1,228,800) clears 720P (921,600) but not 1080P (2,073,600), so
     * the result is 720P.
     */
    public Size getResolutionLevel(Size size) {
        if (0 == maxResolution.getWidth() * maxResolution.getHeight()) {
            Debugger.logError("ResolutionHelper", "getResolutionLevel failed! no HEVC decoding support");
            return maxResolution;
        } else if (isAboveMaxResolution(size)) {
            Debugger.logError("ResolutionHelper", "getResolutionLevel failed! max supported resolution = " + maxResolution);
            return maxResolution;
        } else if (isBelowMinResolution(size)) {
            Debugger.logError("ResolutionHelper", "getResolutionLevel failed! min supported resolution = " + RESOLUTION_480P);
            return RESOLUTION_480P;
        }
        int maxWidth = 0;
        int maxHeight = 0;
        int resolutionWidth = size.getWidth();
        int resolutionHeight = size.getHeight();
        for (Size pickResolution : SUPPORTED_RESOLUTIONS) {
            int pickWidth = pickResolution.getWidth();
            int pickHeight = pickResolution.getHeight();
            int pickArea = pickWidth * pickHeight;
            if (pickArea <= resolutionWidth * resolutionHeight) {
                if (0 == maxWidth * maxHeight || pickArea > maxWidth * maxHeight) {
                    maxWidth = pickWidth;
                    maxHeight = pickHeight;
                }
            }
        }
        return new Size(maxWidth, maxHeight);
    }

    /**
     * Matches by area only, so a 1440x2560 portrait size still reads 2K/4K. 2K and 4K share one
     * label, and any other area, including 0, gives error.
     */
    private String toLabel(Size size) {
        if (0 == size.getWidth() * size.getHeight()) {
            return "error";
        }
        String label = "error";
        int sizeArea = size.getWidth() * size.getHeight();
        if (RESOLUTION_480P.getWidth() * RESOLUTION_480P.getHeight() == sizeArea) {
            label = "480P";
        } else if (RESOLUTION_720P.getWidth() * RESOLUTION_720P.getHeight() == sizeArea) {
            label = "720P";
        } else if (RESOLUTION_1080P.getWidth() * RESOLUTION_1080P.getHeight() == sizeArea) {
            label = "1080P";
        } else if (RESOLUTION_2K.getWidth() * RESOLUTION_2K.getHeight() == sizeArea) {
            label = "2K/4K";
        } else if (RESOLUTION_4K.getWidth() * RESOLUTION_4K.getHeight() == sizeArea) {
            label = "2K/4K";
        }
        return label;
    }

    private static final class Holder {
        private static final ResolutionHelper INSTANCE = new ResolutionHelper();
    }
}
