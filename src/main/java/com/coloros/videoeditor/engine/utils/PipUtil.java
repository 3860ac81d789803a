/*
 * Static geometry helpers for picture-in-picture editing. They scale and rotate a four-corner quad
 * about its centre, compute a normalized crop region from two aspect ratios, build a centred quad
 * fitted to the timeline in pixel units, and snap an angle to a multiple of 90 degrees. The
 * methods share no state and may be called in any order.
 */
package com.coloros.videoeditor.engine.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PipUtil {
    /**
     * Returns an empty list for null input or fewer than four points. Otherwise every point,
     * including any past the fourth, is scaled and then rotated about a centre taken from points 0
     * and 2, which are treated as opposite corners.
     */
    public static List<PointF> rotateScaledPoints(
            List<PointF> pointsCoord, double rotateDegree, double scaleFactor) {
        List<PointF> resultList = new ArrayList<>();
        if (pointsCoord == null || pointsCoord.size() < 4) {
            return resultList;
        }
        float firstX = pointsCoord.get(0).x;
        float firstY = pointsCoord.get(0).y;
        float thirdX = pointsCoord.get(2).x;
        float thirdY = pointsCoord.get(2).y;
        // The +1 treats corners as inclusive pixel indices: corners (0,0) and (9,9) give a centre
        // of (5,5), not (4.5,4.5).
        float centerX = firstX + (thirdX - firstX + 1) / 2f;
        float centerY = firstY + (thirdY - firstY + 1) / 2f;
        // The angle is negated, so a positive rotateDegree turns points against the usual formula
        // below: 90 degrees maps offset (1,0) to (0,-1).
        double radians = -Math.PI * rotateDegree / 180.0;
        for (int i = 0; i < pointsCoord.size(); i++) {
            PointF pointOrg = pointsCoord.get(i);
            // Adding and then subtracting the centre leaves only the scaled offset that the
            // rotation needs; a scaleFactor of 2 turns an offset of 3 into 6.
            double newPointX = (pointOrg.x - centerX) * scaleFactor + centerX;
            newPointX -= centerX;
            double newPointY = (pointOrg.y - centerY) * scaleFactor + centerY;
            newPointY -= centerY;
            float newPointXRotated = (float) (
                    newPointX * Math.cos(radians) - newPointY * Math.sin(radians) + centerX);
            float newPointYRotated = (float) (
                    newPointX * Math.sin(radians) + newPointY * Math.cos(radians) + centerY);
            PointF pointDest = new PointF(newPointXRotated, newPointYRotated);
            resultList.add(pointDest);
        }
        return resultList;
    }

    /**
     * The result uses normalized coordinates with left/right at -1/1 and top/bottom at 1/-1. The
     * full region is returned for null sizes or when the two ratios compare equal; otherwise one
     * axis is shrunk by the ratio of the aspect ratios.
     */
    public static RectF calculateCenterExtractRoi(Size videoSize, Size thumbnailSize) {
        RectF trackRoi = new RectF(-1, 1, 1, -1);
        if (videoSize == null || thumbnailSize == null) {
            return trackRoi;
        }
        float aspectReplaceRatio = (float) thumbnailSize.getWidth() / thumbnailSize.getHeight();
        float aspectOriginalRatio = (float) videoSize.getWidth() / videoSize.getHeight();
        Debugger.logDebug("PipUtil", "caculateCenterExtractRoi, "
                + "aspectReplaceRatio:" + aspectReplaceRatio
                + ", aspectOriginalRatio:" + aspectOriginalRatio);
        if (VideoUtils.compareFloat(aspectReplaceRatio, aspectOriginalRatio) == 0) {
            return trackRoi;
        }

        float preciseAspectOriginalRatio = videoSize.getWidth() * 1.0f / videoSize.getHeight();
        float preciseAspectReplaceRatio = thumbnailSize.getWidth() * 1.0f / thumbnailSize.getHeight();
        // For a wider thumbnail the horizontal half-extent becomes videoRatio/thumbRatio: a 16:9
        // video (1.78) and a 2:1 thumbnail give left -0.89 and right 0.89.
        if (preciseAspectReplaceRatio > preciseAspectOriginalRatio) {
            trackRoi.left = -preciseAspectOriginalRatio / preciseAspectReplaceRatio;
            trackRoi.right = preciseAspectOriginalRatio / preciseAspectReplaceRatio;
        } else {
            // For a narrower thumbnail the vertical half-extent becomes thumbRatio/videoRatio: a
            // square thumbnail in a 16:9 video gives top 0.5625 and bottom -0.5625.
            trackRoi.top = preciseAspectReplaceRatio / preciseAspectOriginalRatio;
            trackRoi.bottom = -preciseAspectReplaceRatio / preciseAspectOriginalRatio;
        }
        return trackRoi;
    }

    /**
     * @param clipOriginalRatio:需要裁剪的视频的宽高比
     * @param VideoTimelineSize:当前正在编辑的视频尺寸
     * @return pointf数组
     */
    public static List<PointF> initClipRect(float clipOriginalRatio, Size VideoTimelineSize) {
        // Builds a quad centred on the origin with aspect clipOriginalRatio. A clip wider than the
        // timeline fills its width; otherwise the clip fills its height. Points are returned in
        // the order of the coordinate pairs below.
        float[] pipViewVertexCoord = new float[8];
        float timelineRatio = VideoTimelineSize.getWidth() * 1.0f / VideoTimelineSize.getHeight();
        Debugger.logDebug("PipUtil", "initClipRect  " +
                "clipOriginalRatio:" + clipOriginalRatio + " timelineRatio:" + timelineRatio);
        List<PointF> clipRect = new ArrayList<>();
        Arrays.fill(pipViewVertexCoord, 0);
        float halfWidth = VideoTimelineSize.getWidth() * 1.f / 2;
        float halfHeight = VideoTimelineSize.getHeight() * 1.f / 2;
        // Otherwise the quad fills the height: a 1920x1080 timeline with a 1:1 clip gives
        // halfHeight 540 and x = ±540.
        if (clipOriginalRatio > timelineRatio) {
            //0,1顶点，左下
            pipViewVertexCoord[0] = -halfWidth;
            // Width-bound example: a 1920x1080 timeline with clip ratio 2 gives halfWidth 960 and
            // y = 960/2 = 480, so the corners are (±960, ±480).
            pipViewVertexCoord[1] = halfWidth / clipOriginalRatio;
            //2,3顶点，右下
            pipViewVertexCoord[2] = halfWidth;
            pipViewVertexCoord[3] = halfWidth / clipOriginalRatio;
            //4,5顶点，右上
            pipViewVertexCoord[4] = halfWidth;
            pipViewVertexCoord[5] = -halfWidth / clipOriginalRatio;
            //6,7顶点，左上
            pipViewVertexCoord[6] = -halfWidth;
            pipViewVertexCoord[7] = -halfWidth / clipOriginalRatio;

        } else {
            //0,1顶点，左下
            pipViewVertexCoord[0] = -halfHeight * clipOriginalRatio;
            pipViewVertexCoord[1] = halfHeight;
            //2,3顶点，右下
            pipViewVertexCoord[2] = halfHeight * clipOriginalRatio;
            pipViewVertexCoord[3] = halfHeight;
            //4,5顶点，右上
            pipViewVertexCoord[4] = halfHeight * clipOriginalRatio;
            pipViewVertexCoord[5] = -halfHeight;
            //6,7顶点，左上
            pipViewVertexCoord[6] = -halfHeight * clipOriginalRatio;
            pipViewVertexCoord[7] = -halfHeight;
        }
        PointF rt = new PointF(pipViewVertexCoord[0], pipViewVertexCoord[1]);
        PointF rt1 = new PointF(pipViewVertexCoord[2], pipViewVertexCoord[3]);
        PointF rt2 = new PointF(pipViewVertexCoord[4], pipViewVertexCoord[5]);
        PointF rt3 = new PointF(pipViewVertexCoord[6], pipViewVertexCoord[7]);
        clipRect.add(rt);
        clipRect.add(rt1);
        clipRect.add(rt2);
        clipRect.add(rt3);
        return clipRect;
    }


    /**
     * Returns the first multiple of 90 in -9000..9000 that lies strictly within delta of rotation,
     * or rotation unchanged if none does. Rotation 87 with delta 5 gives 90, while 80 stays 80.
     * With delta over 45, two multiples can match; the lower one wins because the scan goes
     * upward.
     */
    public static float snapToRightAngle(float rotation, float delta) {
        float[] angles = new float[201];
        for (int i = 0; i < 201; i++) {
            // Entry i holds (i - 100) * 90, so index 0 is -9000, index 100 is 0 and index 200 is
            // 9000.
            angles[i] = (i - 100) * 90f;
        }

        for (int i = 0; i < angles.length; i++) {
            if (Math.abs(rotation - angles[i]) < delta) {
                return angles[i];
            }
        }
        return rotation;
    }

}
