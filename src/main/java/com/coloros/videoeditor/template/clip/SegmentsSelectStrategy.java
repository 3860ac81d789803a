/*
 * Base for strategies that choose clip lengths on a video track from a list of music points, each
 * reporting its outcome through its own statistic type. Subclasses share appendPickerClip for
 * adding a picked item with given trim points and findNearestPointIndex for snapping a time to a
 * point.
 */
package com.coloros.videoeditor.template.clip;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection Strategy Policy
 *
 */
public abstract  class SegmentsSelectStrategy<T extends SegmentsSelectStrategy.SegmentsSelectStatistic> {

    /**
     * May be null, as FixedDurationSegmentSelectStrategy passes none.
     */
    protected  ArrayList<PickerUtils.PickerItemInfo> pickerItems;

    public SegmentsSelectStrategy(ArrayList<PickerUtils.PickerItemInfo> pickerItems) {
       this.pickerItems = pickerItems;
    }

    public abstract T getStatistic();

    /**
     * Video Fragment Selection
     *
     * @param videoTrack track to reselect
     * @param template   template
     * @param result     music points
     * @param isForce
     * @return Result
     */
    public abstract T selectClips(IVideoTrack videoTrack, Template template, List<Long> result, boolean isForce);

    public abstract static class SegmentsSelectStatistic {

    }

    protected void appendPickerClip(PickerUtils.PickerItemInfo image, IVideoTrack videoTrack, long trimIN
            , long trimOut) {

        videoTrack.appendVideoClip(image.path, image.srcFilePath, image.mediaType, image.needConvert,
                trimIN, trimOut, image.width, image.height, image.fileSystemPath);
    }

    /**
     * Find the index of the point nearest to the given point
     *
     * @param result
     * @param point
     * @return
     */
    public final int findNearestPointIndex(List<Long> result, long point) {
        // Expects points in ascending order: finds the first point not before the target, then
        // keeps whichever of it and the previous point is closer, preferring the earlier on a tie.
        // Example: [5, 15, 25] gives index 1 for 12 and index 0 for 10. A target before every
        // point gives 0, one beyond all gives the last index, and an empty list gives -1.
        int idx = 0;
        int length = result.size();
        int pointIndex = -1;
        while (idx < length) {
            if (result.get(idx) >= point) {
                if (idx == 0) {
                    Debugger.logWarn("SegmentsSelectStrategy", "findNearestRecommendPointIndex , first");
                    return idx;
                }
                pointIndex = idx;
                break;
            }
            idx++;
        }
        if (pointIndex < 0) {
            Debugger.logWarn("SegmentsSelectStrategy", "findNearestRecommendPointIndex , got count - 1");
            pointIndex = length - 1;
        } else {
            long forward = result.get(pointIndex);
            long last = result.get(pointIndex - 1);
            if (Math.abs(forward - point) >= Math.abs(last - point)) {
                pointIndex = pointIndex - 1;
            }
            Debugger.logDebug("SegmentsSelectStrategy", "findNearestRecommendPointIndex , index:" + pointIndex);
        }
        return pointIndex;
    }
}
