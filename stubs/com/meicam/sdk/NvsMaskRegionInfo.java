/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsMaskRegionInfo (a renderer no registry serves):
 * a mask made of regions (bezier point lists or ellipses), kept as set. */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsMaskRegionInfo {
    public static final int MASK_REGION_TYPE_POLYGON = 0;
    public static final int MASK_REGION_TYPE_CUBIC_CURVE = 1;
    public static final int MASK_REGION_TYPE_ELLIPSE2D = 2;

    private final List<RegionInfo> mRegionInfoArray = new ArrayList<>();

    public void addRegionInfo(RegionInfo regionInfo) {
        mRegionInfoArray.add(regionInfo);
    }

    public List<RegionInfo> getRegionInfoArray() {
        return mRegionInfoArray;
    }

    public static class Ellipse2D {
        private NvsPosition2D mCenter;
        private float mA;
        private float mB;
        private float mTheta;

        public Ellipse2D(NvsPosition2D center, float a, float b, float theta) {
            mCenter = center;
            mA = a;
            mB = b;
            mTheta = theta;
        }

        public NvsPosition2D getCenter() {
            return mCenter;
        }

        public float getA() {
            return mA;
        }

        public float getB() {
            return mB;
        }

        public float getTheta() {
            return mTheta;
        }
    }

    public static class Transform2D {
        private NvsPosition2D mAnchor = new NvsPosition2D(0, 0);
        private float mRotation;

        public void setAnchor(NvsPosition2D anchor) {
            mAnchor = anchor;
        }

        public NvsPosition2D getAnchor() {
            return mAnchor;
        }

        public void setRotation(float rotation) {
            mRotation = rotation;
        }

        public float getRotation() {
            return mRotation;
        }
    }

    public static class RegionInfo {
        private final int mType;
        private List<NvsPosition2D> mPoints = new ArrayList<>();
        private Ellipse2D mEllipse2D;
        private Transform2D mTransform2D = new Transform2D();

        public RegionInfo(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        public List<NvsPosition2D> getPoints() {
            return mPoints;
        }

        public void setPoints(List<NvsPosition2D> points) {
            mPoints = points;
        }

        public Ellipse2D getEllipse2D() {
            return mEllipse2D;
        }

        public void setEllipse2D(Ellipse2D ellipse2D) {
            mEllipse2D = ellipse2D;
        }

        public Transform2D getTransform2D() {
            return mTransform2D;
        }

        public void setTransform2D(Transform2D transform2D) {
            mTransform2D = transform2D;
        }
    }
}
