package com.coloros.videoeditor.engine.meicam.data;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IAVFileInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

/**
 * Meicam av file info.
 */
public class MeicamAVFileInfo implements IAVFileInfo {
    private static final String TAG = "MeicamAVFileInfo";
    /**
     * The getters return these defaults when the streaming context or the file info is
     * unavailable: sizes, rotation and duration 0, file type -1.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private int mImageRotation = 0;
    private long mVideoDuration = 0;
    private int mAVFileType = -1;

    /**
     * Creates interface for parsing av file info.
     *
     * @param srcPath The path for the file.
     */
    public MeicamAVFileInfo(String srcPath) {
        // Failures are only logged. The object is still created, so callers must check for the
        // defaults rather than expect an exception.
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext == null) {
            Debugger.logError(TAG, "streaming context is null");
            return;
        }
        NvsAVFileInfo nvsAVFileInfo = nvsStreamingContext.getAVFileInfo(srcPath);
        if (nvsAVFileInfo == null) {
            Debugger.logError(TAG, "file info is null");
            return;
        }
        // Dimensions and rotation come from the first video stream only. For a file without one
        // they stay 0, while type and duration are still read.
        if (nvsAVFileInfo.getVideoStreamCount() > 0) {
            mImageWidth = nvsAVFileInfo.getVideoStreamDimension(0).width;
            mImageHeight = nvsAVFileInfo.getVideoStreamDimension(0).height;
            mImageRotation = nvsAVFileInfo.getVideoStreamRotation(0);
        }

        mAVFileType = nvsAVFileInfo.getAVFileType();
        mVideoDuration = nvsAVFileInfo.getDuration();
    }

    /**
     * Get video width.
     *
     * @return imageWidth : Returns the width  of the video file.
     */
    @Override
    public int getVideoWidth() {
        return mImageWidth;
    }

    /**
     * Get video height.
     *
     * @return imageHeight : Returns the height  of the video file.
     */
    @Override
    public int getVideoHeidht() {
        return mImageHeight;
    }

    /**
     * Get video rotation.
     *
     * @return imageRotation : Returns the rotation  of the video file.
     */
    @Override
    public int getVideoRotation() {
        return mImageRotation;
    }

    /**
     * Get duration.
     *
     * @return duration : Returns the duration of the video file.
     */
    @Override
    public long getDuration() {
        return mVideoDuration;
    }

    /**
     * Get av file type.
     *
     * @return type : Returns the type of the file.
     */
    @Override
    public int getAVFileType() {
        return mAVFileType;
    }
}
