package com.coloros.videoeditor.util;

import android.content.Context;

import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.EditorEngine;

/**
 * This class calculates the correlation between time and pixels.
 */
public class EditUtils {

    /**
     * Gets time from pixel value.
     *
     * @param context is an object used to obtain the application environment information
     * @param pixel   is the pixel value to be acquired
     * @return the calculated time
     */
    public static long pixelsToDuration(Context context, int pixel) {
        // The factor is dimen / 1,000,000 / 1.5 pixels per unit, so dimen pixels span 1,500,000
        // units. With dimen 300 the factor is 0.0002 and 60 px gives 300000. floor(x + 0.5) rounds
        // halves up.
        return (long) Math.floor((double) pixel
                / (context.getResources().getDimensionPixelSize(R.dimen.edit_timeline_view_size_for_compute) / 1000000f / 1.5)
                + 0.5);
    }

    /**
     * Gets pixel value from time.
     *
     * @param context  is an object used to obtain the application environment information
     * @param duration is the time to be converted
     * @return the calculated pixel value
     */
    public static int durationToPixels(Context context, long duration) {
        // Inverse of pixelsToDuration using the same factor: with dimen 300, 300000 gives 60 px.
        // Round trips can drift by the rounding.
        return (int) Math.floor((double) duration
                * (context.getResources().getDimensionPixelSize(R.dimen.edit_timeline_view_size_for_compute) / 1000000f / 1.5)
                + 0.5);
    }

    /**
     * Checks the video against the pictorial contribution duration and resolution limits,
     * showing a toast for the first failed check.
     *
     * @return 1 or 2 for a too short or too long video, 5 or 6 for a too low or too high
     * resolution, -1 if all checks pass
     */
    public static int validatePictorialContribution(Context context, String outputPath, EditorEngine engine, int videoWidth, int videoHeight) {
        // Limits come from config with defaults of 1 to 60 seconds and areas from 600*400 to
        // 3900*2200.
        int minVideoSec = VideoUtils.getInt(context, "pictorial_config_min_video_sec", 1);
        int maxVideoSec = VideoUtils.getInt(context, "pictorial_config_max_video_sec", 60);
        String minContributeResolution = VideoUtils.getString(context, "pictorial_config_min_resolution",
                "600*400");
        String maxContributeResolution = VideoUtils.getString(context, "pictorial_config_max_resolution",
                "3900*2200");
        int minContributeVideoWidth = 0;
        int minContributeVideoHeight = 0;
        int maxContributeVideoWidth = 0;
        int maxContributeVideoHeight = 0;
        // Both bounds stay 0 when either resolution string is empty, so any positive area then
        // exceeds the upper bound.
        if (!TextUtil.isEmpty(minContributeResolution) && !TextUtil.isEmpty(maxContributeResolution)) {
            int[] minContributeResolutionArray = VideoUtils.parseResolution(minContributeResolution);
            minContributeVideoWidth = minContributeResolutionArray[0];
            minContributeVideoHeight = minContributeResolutionArray[1];

            int[] maxContributeResolutionArray = VideoUtils.parseResolution(maxContributeResolution);
            maxContributeVideoWidth = maxContributeResolutionArray[0];
            maxContributeVideoHeight = maxContributeResolutionArray[1];
        }
        // Resolution is compared by area, not per side. With the defaults the range is 240000 to
        // 8580000, so 1000*240 passes the minimum even though 240 is below 400.
        int minContributeResolutionArea = minContributeVideoWidth * minContributeVideoHeight;
        int maxContributeResolutionArea = maxContributeVideoWidth * maxContributeVideoHeight;
        int resultResolutionArea = videoWidth * videoHeight;
        // Checks run in a fixed order and only the first failure shows a toast: duration first,
        // then the output file's area, then the given width and height.
        if (minVideoSec > VideoUtils.toSeconds(engine.getDuration())) {
            ScreenUtils.showToast(context, context.getResources().getString(com.coloros.common.R.string.contribute_to_pictorial_min_duration_tip, minVideoSec));
            return 1;
        } else if (maxVideoSec < VideoUtils.toSeconds(engine.getDuration())) {
            ScreenUtils.showToast(context, context.getResources().getString(com.coloros.common.R.string.contribute_to_pictorial_max_duration_tip, maxVideoSec));
            return 2;
        } else if (minContributeResolutionArea > FileUtil.getVideoArea(outputPath)) {
            ScreenUtils.showToast(context, context.getResources().getString(com.coloros.common.R.string.contribute_to_pictorial_min_resolution_tip,
                    minContributeVideoWidth, minContributeVideoHeight));
            return 5;
        } else if (maxContributeResolutionArea < FileUtil.getVideoArea(outputPath)) {
            ScreenUtils.showToast(context, context.getResources().getString(com.coloros.common.R.string.contribute_to_pictorial_max_resolution_tip,
                    maxContributeVideoWidth, maxContributeVideoHeight));
            return 6;
        } else if (resultResolutionArea > maxContributeResolutionArea) {
            ScreenUtils.showToast(context, context.getResources().getString(com.coloros.common.R.string.contribute_to_pictorial_max_resolution_tip,
                    maxContributeVideoWidth, maxContributeVideoHeight));
            return 6;
        } else if (resultResolutionArea < minContributeResolutionArea) {
            ScreenUtils.showToast(context, context.getResources().getString(com.coloros.common.R.string.contribute_to_pictorial_min_resolution_tip,
                    minContributeVideoWidth, minContributeVideoHeight));
            return 5;
        }
        return -1;
    }
}
