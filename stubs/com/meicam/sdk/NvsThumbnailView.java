/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsThumbnailView (a renderer no registry serves):
 * a view showing one frame of a media file. It keeps the file and time set; it draws nothing. */
package com.meicam.sdk;

import android.content.Context;
import android.view.View;

/**
 * Paths are only stored; with no onDraw the view stays blank, unlike the engine's view, which
 * shows the frame.
 */
public class NvsThumbnailView extends View {
    private String mMediaFilePath;
    private long mTimestamp;

    public NvsThumbnailView(Context context) {
        super(context);
    }

    public void setMediaFilePath(String mediaFilePath) {
        setMediaFilePath(mediaFilePath, 0);
    }

    public void setMediaFilePath(String mediaFilePath, long timestamp) {
        mMediaFilePath = mediaFilePath;
        mTimestamp = timestamp;
        invalidate();
    }

    public String getMediaFilePath() {
        return mMediaFilePath;
    }
}
