/*
 * Geometry helpers for four-point shapes and rotation snapping. transformPoints scales the first
 * four points about the origin, shifts them by an offset, then rotates them about the origin.
 * getCenter returns the midpoint of points 0 and 2, which is the centre of the shape when the
 * corners are stored in order around it. getNearestAutoAlignRotateDegree snaps any angle to the
 * nearest multiple of 90 within its own full turn. No state is shared except the constant angle
 * table and debug logging.
 */
package com.coloros.videoeditor.util;

import android.graphics.PointF;

import com.coloros.common.utils.Debugger;

import java.util.ArrayList;
import java.util.List;

public class PointFUtils {
    private static final String TAG = "PointFUtils";
    /**
     * Snap candidates within one turn; 360 is included so angles near the next full turn snap
     * upward, e.g. 350 gives 360 rather than 270.
     */
    private static final float[] alignAngles = {0f,90f,180f,270f,360f};
    /**
     * transform inPoints to outPoints according to offset,scale,rotate.
     * 根据中心，缩放，旋转角度，对顶点同时进行变换
     * @param inPoints 顶点集合
     * @param offset 中心点
     * @param scale 缩放
     * @param rotate 旋转角度
     * @return 进行中心，缩放，旋转角度变换过后的，输出顶点
     */
    public static List<PointF> transformPoints(List<PointF> inPoints,PointF offset,
                                               float scale,float rotate){
        // Null input gives null; a list with fewer than four points also gives null because
        // outPoints is never created, and points past index 3 are ignored.
        if(inPoints == null){
            return null;
        }
        List<PointF> outPoints = null;
        int size = inPoints.size();
        // The condition reduces to size >= 4.
        if(size>0&&1<size&&2<size&&3<size){
            outPoints = new ArrayList<>();
            // Order is scale, then translate, then rotate about (0,0), not about offset. Example:
            // point (1,0), scale 2, offset (1,0), rotate 90 gives (2,0), then (3,0), then about
            // (0,3). A null offset throws here.
            PointF point0 = new PointF(inPoints.get(0).x*scale,inPoints.get(0).y*scale);
            PointF point1 = new PointF(inPoints.get(1).x*scale,inPoints.get(1).y*scale);
            PointF point2 = new PointF(inPoints.get(2).x*scale,inPoints.get(2).y*scale);
            PointF point3 = new PointF(inPoints.get(3).x*scale,inPoints.get(3).y*scale);
            point0.x = point0.x + offset.x;
            point0.y = point0.y + offset.y;

            point1.x = point1.x + offset.x;
            point1.y = point1.y + offset.y;

            point2.x = point2.x + offset.x;
            point2.y = point2.y + offset.y;

            point3.x = point3.x + offset.x;
            point3.y = point3.y + offset.y;
            // A zero angle skips the trigonometry and returns the scaled, shifted points directly.
            if(rotate!=0){
                double radians = Math.toRadians(rotate);
                PointF pointRotate0 = new PointF();
                // Standard 2D rotation matrix applied to each point.
                pointRotate0.x = (float)((point0.x*Math.cos(radians))-(point0.y*Math.sin(radians)));
                pointRotate0.y = (float)((point0.x*Math.sin(radians))+(point0.y*Math.cos(radians)));

                PointF pointRotate1 = new PointF();
                pointRotate1.x = (float)((point1.x*Math.cos(radians))-(point1.y*Math.sin(radians)));
                pointRotate1.y = (float)((point1.x*Math.sin(radians))+(point1.y*Math.cos(radians)));

                PointF pointRotate2 = new PointF();
                pointRotate2.x = (float)((point2.x*Math.cos(radians))-(point2.y*Math.sin(radians)));
                pointRotate2.y = (float)((point2.x*Math.sin(radians))+(point2.y*Math.cos(radians)));

                PointF pointRotate3 = new PointF();
                pointRotate3.x = (float)((point3.x*Math.cos(radians))-(point3.y*Math.sin(radians)));
                pointRotate3.y = (float)((point3.x*Math.sin(radians))+(point3.y*Math.cos(radians)));
                outPoints.add(new PointF(pointRotate0.x,pointRotate0.y));
                outPoints.add(new PointF(pointRotate1.x,pointRotate1.y));
                outPoints.add(new PointF(pointRotate2.x,pointRotate2.y));
                outPoints.add(new PointF(pointRotate3.x,pointRotate3.y));
            }else{
                outPoints.add(point0);
                outPoints.add(point1);
                outPoints.add(point2);
                outPoints.add(point3);
            }
        }
        return outPoints;
    }

    /**
     * Uses the diagonal corners 0 and 2. Example: (0,0),(4,0),(4,2),(0,2) gives (2,1). Null or
     * fewer than three points gives null.
     */
    public static PointF getCenter(List<PointF> points){
        if(points==null){
            return null;
        }
        if(points.size()<=2){
            return null;
        }
        PointF pointF = new PointF();
        float centerX = (points.get(0).x+points.get(2).x)/2;
        float centerY = (points.get(0).y+points.get(2).y)/2;
        pointF.set(centerX,centerY);
        return pointF;
    }

    public static float getNearestAutoAlignRotateDegree(float degree){
        float result = 0f;
        float minOffsetAngle = Float.MAX_VALUE;
        // Java's % keeps the sign of degree, so startDegree is the multiple of 360 toward zero.
        // Example: -100 gives mod -100, start 0, candidates 0,-90,-180,-270,-360 and result -90.
        float mod = degree%360;
        float startDegree = degree - mod;
        Debugger.logDebug(TAG,"getNearestAutoAlignRotateDegree,degree:"+degree+",startDegree:"+startDegree);
        // For negative input the candidates are mirrored, so -100 checks 0 down to -360.
        for (float alignAngle : alignAngles) {
            if(degree<0){
               alignAngle = -alignAngle;
            }
            float adjustDegree = startDegree + alignAngle;
            float temp = Math.abs(adjustDegree-degree);
            // Strict less-than keeps the earlier, smaller-magnitude candidate on a tie, so 45
            // snaps to 0. The stored minimum equals temp, since adjustDegree - degree is
            // alignAngle - mod. Example: 400 has mod 40 and start 360, so it snaps to 360.
            if(temp<minOffsetAngle){
                minOffsetAngle = Math.abs(alignAngle-mod);
                result = adjustDegree;
            }

        }
        Debugger.logDebug(TAG,"getNearestAutoAlignRotateDegree,final result:"+result);
        return result;
    }
}
