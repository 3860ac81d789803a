/*
 * Turns a clip's mask settings into the geometry its mask effect renders: either a list of curve
 * points or an ellipse with a rotation. computeRectInfoWithEffect first derives a RectInfo from
 * four inputs: the preview window size, the clip's shown video rectangle, the clip's transform
 * values at the current playhead, and the stored region ratios. The shape builders then read only
 * that RectInfo. applyMaskRegion picks a builder from the effect's play type and writes the result
 * back to the effect; updateMask rescales stored translation ratios to the clip's aspect before
 * calling it. Shape points start in view coordinates and are mapped to canonical coordinates
 * through the engine, either one at a time or, in live-window mode, after scaleAndMapPoints has
 * stretched them.
 */
package com.coloros.videoeditor.engine.utils;

import android.graphics.PointF;
import android.util.Size;

import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.MeicamMaskRegionInfo;
import com.coloros.videoeditor.engine.meicam.data.MeicamBackgroundStoryboard;
import com.coloros.videoeditor.engine.meicam.data.mask.MeicamEllipse2D;
import com.coloros.videoeditor.engine.meicam.data.mask.MeicamRegionInfo;
import com.coloros.videoeditor.engine.meicam.data.mask.MeicamTransform2D;

import java.util.ArrayList;
import java.util.List;

public class MaskHelper {
    /**
     * Fallback transform values that getEffectValue returns when a clip has no transform effect:
     * unit scale, no rotation and no offset.
     */
    private static final float DEFAULT_SCALE_X = 1.0F;
    private static final float DEFAULT_SCALE_Y = 1.0F;
    private static final float DEFAULT_ROTATION = 0f;
    private static final float DEFAULT_TRANS_X = 0f;
    private static final float DEFAULT_TRANS_Y = 0f;

    /**
     * Clamp limits for the mask's translation ratios. At 0.5 the mask center sits on the edge of
     * the shown video rectangle (or of the window in live-window mode), measured in the video's
     * own frame.
     */
    private static final float IDEAL_HORIZONTAL_TRANSLATION_RATIO = 0.5f;
    private static final float IDEAL_VERTICAL_TRANSLATION_RATIO = 0.5f;

    /**
     * Effect names are used to look up a clip's effects by name; the strings below them are the
     * float parameter keys read from the transform effect.
     */
    private static final String MASK_EFFECT_NAME = "Mask Generator";
    private static final String TRANSFORM2D_EFFECT_NAME = "Transform 2D";
    private static final String SCALE_X = "Scale X";
    private static final String SCALE_Y = "Scale Y";
    private static final String ROTATION = "Rotation";
    private static final String TRANS_X = "Trans X";
    private static final String TRANS_Y = "Trans Y";

    private static final String TAG = "MaskHelper";

    // 更新originalSize对应的Mask大小
    public static void updateMask(EditorEngine editorEngine, IVideoClip videoClip) {
        // Returns silently at each missing link: no clip, no mask effect, no region container, an
        // empty region list, no cut size, or a zero area in either size.
        if (videoClip == null) return;
        BaseVideoClipEffect maskEffect = videoClip.getEffect(MASK_EFFECT_NAME);
        if (maskEffect == null) return;
        MeicamMaskRegionInfo regionInfo = maskEffect.getRegionInfo();
        if (regionInfo == null) return;
        List<MeicamRegionInfo> meicamRegionInfos = regionInfo.getRegionInfos();
        // Only the first region is read and adjusted; any later entries in the list are left
        // alone.
        MeicamRegionInfo meicamRegionInfo = meicamRegionInfos.size() == 0 ? null : meicamRegionInfos.get(0);
        if (meicamRegionInfo == null) return;
        Size originalSize = videoClip.getCuttedTailorSize();
        if (originalSize == null) {
            return;
        }
        int width = videoClip.getWidth();
        int height = videoClip.getHeight();
        // Guards the divisions in the scale below; a zero product for either size returns before
        // the scale is formed.
        if (width * height == 0) {
            return;
        }
        if (originalSize.getWidth() * originalSize.getHeight() == 0) {
            return;
        }

        // scale is the clip aspect divided by the cut size's aspect. Example: a 1920×1080 clip
        // over a 1080×1080 cut gives 1920/1080 · 1080/1080 ≈ 1.778.
        float scale = 1.0f * width / height * originalSize.getHeight() / originalSize.getWidth();
        Debugger.logDebug(TAG, "updateMask scale=" + scale);
        // Within 0.001 of 1 the aspects match, so the stored relative values are copied back
        // unchanged; a zero relative value leaves the current ratio as it is.
        if (Math.abs(scale - 1.0f) <= 0.001f) {
            if (meicamRegionInfo.mHorizontalTranslationRelative != 0) {
                meicamRegionInfo.setHorizontalTranslationRatio(meicamRegionInfo.mHorizontalTranslationRelative);
            }
            if (meicamRegionInfo.mVerticalTranslationRelative != 0) {
                meicamRegionInfo.setVerticalTranslationRatio(meicamRegionInfo.mVerticalTranslationRelative);
            }
        } else if (scale > 1.0f) {
            // A wider clip shrinks only the horizontal ratio, by 1/scale. For example, relative
            // 0.4 with scale 1.778 gives 0.225. A zero relative value resets the ratio to 0, and
            // the vertical ratio is not touched.
            meicamRegionInfo.setHorizontalTranslationRatio(meicamRegionInfo.mHorizontalTranslationRelative != 0 ? (1.0f / scale) * meicamRegionInfo.mHorizontalTranslationRelative : 0f);
        } else if (scale < 1.0f) {
            // A taller clip shrinks only the vertical ratio, by scale. For example, relative 0.4
            // with scale 0.5 gives 0.2, and the horizontal ratio is not touched.
            meicamRegionInfo.setVerticalTranslationRatio(meicamRegionInfo.mVerticalTranslationRelative != 0 ? scale * meicamRegionInfo.mVerticalTranslationRelative : 0f);
        }
        // Rebuilds the geometry in output mode with the new ratios; no timeline-size info is
        // passed, so the clip's file video size is used.
        applyMaskRegion(editorEngine, videoClip, false, null);
    }

    /**
     * Rebuilds the clip's mask geometry at the current playhead and stores it back on the mask
     * effect. isLiveWindowSize selects preview-window mode: the translation is measured against
     * the window, the video size may come from editableVideoClipInfo, and point shapes are
     * stretched by scaleAndMapPoints before mapping. A null engine or clip returns at once.
     */
    public static void applyMaskRegion(EditorEngine editorEngine, IVideoClip videoClip, boolean isLiveWindowSize, EditableVideoClipInfo editableVideoClipInfo) {
        if (editorEngine == null) return;
        if (videoClip == null) return;
        BaseVideoClipEffect maskEffect = videoClip.getEffect(MASK_EFFECT_NAME);
        if (maskEffect == null) return;
        int effectPlayType = maskEffect.getEffectPlayType();
        MeicamMaskRegionInfo regionInfo = maskEffect.getRegionInfo();
        if (regionInfo == null) {
            // With no region container, play type -1 writes null back and stops. Any other type
            // starts from an empty container so a shape can still be built.
            if (effectPlayType == -1) {
                maskEffect.setRegionInfo(null);
                return;
            } else {
                regionInfo = new MeicamMaskRegionInfo();
            }
        }
        List<MeicamRegionInfo> meicamRegionInfos = regionInfo.getRegionInfos();
        MeicamRegionInfo meicamRegionInfo = meicamRegionInfos.size() == 0 ? null : meicamRegionInfos.get(0);
        if (meicamRegionInfo == null) {
            // Same rule one level down: for type -1 the existing container is stored back with no
            // region built; otherwise a freshly constructed region is filled in.
            if (effectPlayType == -1) {
                maskEffect.setRegionInfo(regionInfo);
                return;
            } else {
                meicamRegionInfo = new MeicamRegionInfo();
            }
        }

        // Computed once, with the same mode flag the builders below use, so sizes and centers
        // agree with how the points are produced.
        MaskHelper.RectInfo rectInfo = computeRectInfo(editorEngine, meicamRegionInfo, videoClip, editableVideoClipInfo, isLiveWindowSize);

        List<PointF> originRegionEndPoints = null;
        List<PointF> maskEndPoints = null;
        // The play type picks both the region type code and the builder; type -1 sets code 0 and
        // builds no points. A play type not listed leaves the region's type and points as they
        // were, but the region is still stored below.
        switch (maskEffect.getEffectPlayType()) {
            case -1:
                meicamRegionInfo.setType(0);
                break;
            case 1:
                meicamRegionInfo.setType(1);
                // In live-window mode the builder gets a null engine, so it returns view-space
                // points; scaleAndMapPoints stretches them about the mask center and only then
                // maps them. In output mode the builder maps each point itself.
                if (isLiveWindowSize) {
                    originRegionEndPoints = MaskHelper.getRectOutlinePoints(null, rectInfo);
                    maskEndPoints = scaleAndMapPoints(editorEngine, videoClip, originRegionEndPoints, rectInfo.maskCenter);
                    meicamRegionInfo.setCubicBezierPoints(maskEndPoints);
                } else {
                    meicamRegionInfo.setCubicBezierPoints(MaskHelper.getRectOutlinePoints(editorEngine, rectInfo));
                }
                break;
            case 2:
                meicamRegionInfo.setType(1);
                if (isLiveWindowSize) {
                    originRegionEndPoints = MaskHelper.getBoxPoints(null, rectInfo);
                    maskEndPoints = scaleAndMapPoints(editorEngine, videoClip, originRegionEndPoints, rectInfo.maskCenter);
                    meicamRegionInfo.setCubicBezierPoints(maskEndPoints);
                } else {
                    meicamRegionInfo.setCubicBezierPoints(MaskHelper.getBoxPoints(editorEngine, rectInfo));
                }
                break;
            case 4:
                meicamRegionInfo.setType(2);
                if (isLiveWindowSize) {
                    originRegionEndPoints = MaskHelper.getRoundedRectPoints(null, rectInfo);
                    maskEndPoints = scaleAndMapPoints(editorEngine, videoClip, originRegionEndPoints, rectInfo.maskCenter);
                    meicamRegionInfo.setCubicBezierPoints(maskEndPoints);
                } else {
                    meicamRegionInfo.setCubicBezierPoints(MaskHelper.getRoundedRectPoints(editorEngine, rectInfo));
                }
                break;
            // This play type produces an ellipse plus rotation instead of curve points. The
            // live-window variant also corrects the ellipse for unequal transform scales.
            case 3:
                meicamRegionInfo.setType(3);
                if (isLiveWindowSize) {
                    MaskHelper.setEllipseAndTransformWithEffect(editorEngine, videoClip, rectInfo, meicamRegionInfo);
                } else {
                    MaskHelper.setEllipseAndTransform(editorEngine, rectInfo, meicamRegionInfo);
                }
                break;
            case 5:
                meicamRegionInfo.setType(2);
                if (isLiveWindowSize) {
                    originRegionEndPoints = MaskHelper.getCurvedShapePoints(null, rectInfo);
                    maskEndPoints = scaleAndMapPoints(editorEngine, videoClip, originRegionEndPoints, rectInfo.maskCenter);
                    meicamRegionInfo.setCubicBezierPoints(maskEndPoints);
                } else {
                    meicamRegionInfo.setCubicBezierPoints(MaskHelper.getCurvedShapePoints(editorEngine, rectInfo));
                }
                break;
            case 6:
                meicamRegionInfo.setType(2);
                if (isLiveWindowSize) {
                    originRegionEndPoints = MaskHelper.getWavyShapePoints(null, rectInfo);
                    maskEndPoints = scaleAndMapPoints(editorEngine, videoClip, originRegionEndPoints, rectInfo.maskCenter);
                    meicamRegionInfo.setCubicBezierPoints(maskEndPoints);
                } else {
                    meicamRegionInfo.setCubicBezierPoints(MaskHelper.getWavyShapePoints(editorEngine, rectInfo));
                }
                break;
            default:
                break;
        }
        // Both calls are needed for a newly created container or region to reach the effect; an
        // existing one is passed through the same two calls.
        regionInfo.addRegionInfo(meicamRegionInfo);
        maskEffect.setRegionInfo(regionInfo);
    }

    /**
     * Reads one float parameter of an effect. With keyframes it takes the keyframed value at time,
     * which callers pass relative to the clip's in point. Without keyframes it reads the static
     * value, using the local value for background storyboard effects. Only a null effect returns
     * defaultValue directly.
     */
    public static float getEffectValue(BaseVideoClipEffect effect, long time, String param, float defaultValue) {
        if (effect == null) {
            return defaultValue;
        }
        float value = defaultValue;
        if (effect.hasKeyframe()) {
            value = effect.getFloatValAtTime(param, time);
        } else {
            if (effect instanceof MeicamBackgroundStoryboard) {
                value = effect.getLocalFloatValue(param);
            } else {
                value = effect.getFloatValue(param);
            }
        }
        return value;
    }

    /**
     * Convenience form that takes the transform effect from IVideoClip.getTransformEffect and
     * otherwise behaves like computeRectInfoWithEffect.
     */
    public static RectInfo computeRectInfo(EditorEngine editorEngine, MeicamRegionInfo regionInfo, IVideoClip videoClip, EditableVideoClipInfo editableVideoClipInfo, boolean isLiveWindowSize) {
        return computeRectInfoWithEffect(editorEngine, regionInfo, videoClip, IVideoClip.getTransformEffect(videoClip), editableVideoClipInfo, isLiveWindowSize);
    }


    /**
     * 计算蒙版的尺寸信息
     *
     * @param editorEngine      编辑器
     * @param regionInfo        mask信息
     * @param videoClip         剪辑信息
     * @param isLiveWindowSize  是否是liveWindow模式
     */
    public static RectInfo computeRectInfoWithEffect(EditorEngine editorEngine, MeicamRegionInfo regionInfo, IVideoClip videoClip, BaseVideoClipEffect transform2DEffect,
                                                     EditableVideoClipInfo editableVideoClipInfo, boolean isLiveWindowSize) {
        // Count of extra quarter turns on the clip. It swaps the video's width and height below
        // and adds 90 degrees per step to the mask rotation.
        int extraVideoRotation = videoClip.getExtraVideoRotation();
        //获取视频的原始尺寸
        Size videoSize = null;
        // 平移值以原窗口的高度为准，需统一换算为liveWindow的大小
        float originLiveWindowHeight = 0;
        // Output mode measures the video by its file size and records the output resolution height
        // so transform offsets can be converted to window pixels. Live-window mode prefers the
        // timeline size from editableVideoClipInfo and leaves originLiveWindowHeight at 0, which
        // skips that conversion.
        if (!isLiveWindowSize) {
            videoSize = videoClip.getFileVideoSize();
            originLiveWindowHeight = editorEngine.getVideoResolution().getHeight();
        } else {
            if (editableVideoClipInfo != null) {
                videoSize = new Size((int) editableVideoClipInfo.getTimelineWidth(), (int) editableVideoClipInfo.getTimelineHeight());
            } else {
                videoSize = videoClip.getFileVideoSize();
            }
        }

        // 计算应变形的时间
        long usedTime = editorEngine.getTimelineCurrentPosition() - videoClip.getInPoint();

        // Transform values are sampled at the playhead's offset within the clip, so keyframed
        // transforms give a RectInfo for the current frame only; a null transform effect yields
        // the defaults.
        float scaleX = getEffectValue(transform2DEffect, usedTime, SCALE_X, DEFAULT_SCALE_X);
        float scaleY = getEffectValue(transform2DEffect, usedTime, SCALE_Y, DEFAULT_SCALE_Y);
        float rotation = getEffectValue(transform2DEffect, usedTime, ROTATION, DEFAULT_ROTATION);
        float transX = getEffectValue(transform2DEffect, usedTime, TRANS_X, DEFAULT_TRANS_X);
        float transY = getEffectValue(transform2DEffect, usedTime, TRANS_Y, DEFAULT_TRANS_Y);
        int videoWidth = 0;
        int videoHeight = 0;
        if (videoSize != null) {
            // An odd quarter-turn count of 1 or 3 swaps the dimensions; for example, a 1920×1080
            // file turned once is treated as 1080×1920. With no size both stay 0, which the fit
            // step below handles.
            if (extraVideoRotation % 2 == 1) {
                videoWidth = videoSize.getHeight();
                videoHeight = videoSize.getWidth();
            } else {
                videoWidth = videoSize.getWidth();
                videoHeight = videoSize.getHeight();
            }
        }

        //获取liveWindow矩形大小
        float liveWindowWidth = editorEngine.getLiveWindowWidth();
        float liveWindowHeight = editorEngine.getLiveWindowHeight();

        // Scales the transform offsets from output pixels to window pixels. Example: output height
        // 1920 and window height 960 give tl = 0.5, so transX 100 becomes 50.
        if (originLiveWindowHeight != 0) {
            float tl = liveWindowHeight / originLiveWindowHeight;
            transX *= tl;
            transY *= tl;
        }

        RectInfo rectInfo = new RectInfo();

        //1. 计算展示的视频矩形大小。liveWindow和videoSize都需要换算成一样大小进行对比
        if (isLiveWindowSize) {
            // In live-window mode the rectangle is the plain window. In output mode it is the
            // window enlarged by the transform scale, so later sizes and percentages include that
            // scale.
            rectInfo.liveWindowWidth = liveWindowWidth;
            rectInfo.liveWindowHeight = liveWindowHeight;
        } else {
            rectInfo.liveWindowWidth = liveWindowWidth * scaleX;
            rectInfo.liveWindowHeight = liveWindowHeight * scaleY;
        }

        // Without a usable video size, the whole (possibly scaled) window counts as the shown
        // video.
        if (!(videoWidth != 0 && videoHeight != 0)) {
            rectInfo.videoWidth = rectInfo.liveWindowWidth;
            rectInfo.videoHeight = rectInfo.liveWindowHeight;
        } else {
            //2. 按video截取大小videoWidth，videoHeight和liveWindow大小
            //3. 计算视频展示的矩形宽高
            if ((rectInfo.liveWindowHeight * videoWidth) > rectInfo.liveWindowWidth * videoHeight) {
                // Fits the video inside the window keeping its aspect, and the cross-multiplied
                // test picks the limiting side. Example: window 1080×1920 with video 1920×1080
                // gives 1920·1920 > 1080·1080, so the width is 1080 and the height 1080·1080/1920
                // = 607.5.
                rectInfo.videoWidth = rectInfo.liveWindowWidth;
                rectInfo.videoHeight = rectInfo.liveWindowWidth * videoHeight / videoWidth;
            } else {
                // Height-limited case. Example: window 1920×1080 with a 1080×1920 video gives
                // width 1080·1080/1920 = 607.5 and height 1080.
                rectInfo.videoWidth = rectInfo.liveWindowHeight * videoWidth / videoHeight;
                rectInfo.videoHeight = rectInfo.liveWindowHeight;
            }
        }

        //4. 获取mask的参数
        float maxScaleRect = Math.min(rectInfo.videoWidth / 2.f, rectInfo.videoHeight / 2.f);
        // Mask size is a fraction of half the shorter shown side, floored at 1 pixel. For example,
        // a shown 1080×607.5 rectangle gives 303.75, and a horizontal scale ratio of 0.5 gives a
        // mask width of about 151.9.
        rectInfo.maskWidth = Math.max(1, maxScaleRect * regionInfo.getHorizontalScaleRatio());
        rectInfo.maskHeight = Math.max(1, maxScaleRect * regionInfo.getVerticalScaleRatio());
        // The video rotation is the negated transform rotation. The mask's total rotation adds its
        // own angle, that negated rotation and 90 degrees per extra quarter turn; for example,
        // region 30, transform 10 and one extra turn give 110.
        rectInfo.videoRotation = -rotation;
        rectInfo.rotation = regionInfo.getRotation() - rotation + extraVideoRotation * 90;
        rectInfo.cornerRatio = regionInfo.getCornerRatio();

        //5. 计算图形中心点在liveWindow上的位置
        rectInfo.videoCenter = new PointF(0.5f * liveWindowWidth + transX, 0.5f * liveWindowHeight - transY);

        //6. 获取mask平移情况下的图形中心点在liveWindow上的位置
        // transPointX，transPointY是mask在视频展示的矩形上的位置，所以要先算出视频展示矩形的坐标，再加上mask的平移的位置就是mask在屏幕上的坐标
        float transPointX;
        float transPointY;
        // The video center uses the unscaled window center, with transX added and transY
        // subtracted because window y grows downward. Translation ratios are clamped to ±0.5 and
        // measured against the window in live-window mode or the shown video otherwise. For
        // example, ratio 0.8 on a 1080-wide video clamps to 0.5, giving 540.
        if (isLiveWindowSize) {
            transPointX = rectInfo.liveWindowWidth * Math.min(IDEAL_HORIZONTAL_TRANSLATION_RATIO, Math.max(-IDEAL_HORIZONTAL_TRANSLATION_RATIO, regionInfo.getHorizontalTranslationRatio()));
            transPointY = rectInfo.liveWindowHeight * Math.min(IDEAL_VERTICAL_TRANSLATION_RATIO, Math.max(-IDEAL_VERTICAL_TRANSLATION_RATIO, regionInfo.getVerticalTranslationRatio()));
        } else {
            transPointX = rectInfo.videoWidth * Math.min(IDEAL_HORIZONTAL_TRANSLATION_RATIO, Math.max(-IDEAL_HORIZONTAL_TRANSLATION_RATIO, regionInfo.getHorizontalTranslationRatio()));
            transPointY = rectInfo.videoHeight * Math.min(IDEAL_VERTICAL_TRANSLATION_RATIO, Math.max(-IDEAL_VERTICAL_TRANSLATION_RATIO, regionInfo.getVerticalTranslationRatio()));
        }
        // The clamped offset lies in the video's own frame, so it is rotated by videoRotation
        // (degrees converted to radians) before being added to the video center; with no rotation
        // the mask center is videoCenter plus the offset.
        float radian = (float) (Math.PI * rectInfo.videoRotation / 180);
        float angleCosin = (float) Math.cos(radian);
        float angleSin = (float) Math.sin(radian);
        float rotatedX = angleCosin * transPointX - angleSin * transPointY;
        float rotatedY = angleSin * transPointX + angleCosin * transPointY;

        rectInfo.maskCenter = new PointF(rectInfo.videoCenter.x + rotatedX, rectInfo.videoCenter.y + rotatedY);
        return rectInfo;
    }

    /**
     * 根据蒙版尺寸设置椭圆及其旋转变换
     */
    public static void setEllipseAndTransform(EditorEngine editorEngine, RectInfo rectInfo, MeicamRegionInfo regionInfo) {
        // Ellipse size is a fraction of the RectInfo window size; for example, mask width 151.9
        // over a window width of 1080 gives about 0.14. In output mode that window size already
        // includes the transform scale.
        MeicamEllipse2D meicamEllipse2D = new MeicamEllipse2D();
        meicamEllipse2D.setCenter(editorEngine.mapViewToCanonical(rectInfo.maskCenter));
        meicamEllipse2D.setWidthPercent(rectInfo.maskWidth / rectInfo.liveWindowWidth);
        meicamEllipse2D.setHeightPercent(rectInfo.maskHeight / rectInfo.liveWindowHeight);

        MeicamTransform2D meicamTransform2D = new MeicamTransform2D();
        // Rotation is negated and anchored at the mask center, so the ellipse turns about its own
        // center.
        meicamTransform2D.setRotation(-rectInfo.rotation);
        meicamTransform2D.setAnchor(editorEngine.mapViewToCanonical(rectInfo.maskCenter));

        regionInfo.setMeicamEllipse2D(meicamEllipse2D);
        regionInfo.setMeicamTransform2D(meicamTransform2D);
    }

    /**
     * Live-window variant of setEllipseAndTransform. It reads the transform scale at the playhead
     * again and stretches one axis of the ellipse by the ratio of the larger scale to the smaller.
     */
    public static void setEllipseAndTransformWithEffect(EditorEngine editorEngine, IVideoClip iVideoClip, RectInfo rectInfo, MeicamRegionInfo regionInfo) {
        // 计算应变形的时间
        long usedTime = editorEngine.getTimelineCurrentPosition() - iVideoClip.getInPoint();

        BaseVideoClipEffect transform2DEffect = iVideoClip.getEffect(TRANSFORM2D_EFFECT_NAME);
        float scaleX = getEffectValue(transform2DEffect, usedTime, SCALE_X, DEFAULT_SCALE_X);
        float scaleY = getEffectValue(transform2DEffect, usedTime, SCALE_Y, DEFAULT_SCALE_Y);

        MeicamEllipse2D meicamEllipse2D = new MeicamEllipse2D();
        meicamEllipse2D.setCenter(editorEngine.mapViewToCanonical(rectInfo.maskCenter));
        // 按缩放比例修正宽高
        if (scaleY > scaleX) {
            // Only the axis with the smaller scale is stretched; for example, scaleX 1 and scaleY
            // 2 double the width percent. Equal scales give the same sizes as
            // setEllipseAndTransform.
            meicamEllipse2D.setWidthPercent(rectInfo.maskWidth / rectInfo.liveWindowWidth / scaleX * scaleY);
            meicamEllipse2D.setHeightPercent(rectInfo.maskHeight / rectInfo.liveWindowHeight);
        } else {
            meicamEllipse2D.setWidthPercent(rectInfo.maskWidth / rectInfo.liveWindowWidth);
            meicamEllipse2D.setHeightPercent(rectInfo.maskHeight / rectInfo.liveWindowHeight / scaleY * scaleX);
        }

        MeicamTransform2D meicamTransform2D = new MeicamTransform2D();
        meicamTransform2D.setRotation(-rectInfo.rotation);
        meicamTransform2D.setAnchor(editorEngine.mapViewToCanonical(rectInfo.maskCenter));

        regionInfo.setMeicamEllipse2D(meicamEllipse2D);
        regionInfo.setMeicamTransform2D(meicamTransform2D);
    }

    /**
     * 无限形状
     */
    public static List<PointF> getRectOutlinePoints(EditorEngine editorEngine, RectInfo rectInfo) {
        // The long side is 1000 times the larger shown side, so the shape's ends lie far outside
        // the video.
        float originDistance = Math.max(rectInfo.videoWidth, rectInfo.videoHeight);
        originDistance = 1000 * originDistance;
        float radian = (float) (Math.PI * rectInfo.rotation / 180);
        float angleCosin = (float) Math.cos(radian);
        float angleSin = (float) Math.sin(radian);

        // These terms measure, with signs set by the angle's quadrant, how far the mask center
        // sits from the video's edges. Projected on the shape's normal they give originDistance2,
        // floored at half the shorter shown side.
        float verticalLineDistance = (angleCosin < 0 ? -1 : 1) * (rectInfo.videoHeight / 2) - (rectInfo.videoCenter.y - rectInfo.maskCenter.y);
        float horizontalLineDistance = (angleSin > 0 ? 1 : -1) * (rectInfo.videoWidth / 2) + (rectInfo.videoCenter.x - rectInfo.maskCenter.x);

        float originDistance2 = angleCosin * verticalLineDistance + angleSin * horizontalLineDistance;
        originDistance2 = Math.max(originDistance2, Math.min(rectInfo.videoHeight / 2, rectInfo.videoWidth / 2));

        // originPoint is the mask center moved by originDistance2 along (sin, −cos). Corners at
        // local y = +originDistance2 land back on a line through the mask center, and those at
        // −originDistance2 lie 2·originDistance2 beyond it, so the quad covers one side of that
        // line. With rotation 0, originPoint sits straight above the mask center.
        PointF originPoint = new PointF(rectInfo.maskCenter.x + originDistance2 * angleSin, rectInfo.maskCenter.y - originDistance2 * angleCosin);

        List<PointF> rectPoints = new ArrayList<>();
        // Corners run (−,−), (−,+), (+,+), (+,−) in the rotated local frame.
        rectPoints.add(rotateAndMapPoint(editorEngine, originPoint, -originDistance * 0.5f, -originDistance2, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, originPoint, -originDistance * 0.5f, originDistance2, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, originPoint, originDistance * 0.5f, originDistance2, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, originPoint, originDistance * 0.5f, -originDistance2, rectInfo.rotation));

        return rectPoints;
    }

    /**
     * Builds a band centered on the mask: maskHeight thick across the rotated axis and 1000 times
     * the larger shown side long, so it crosses the whole video. Corners follow the same order as
     * getRectOutlinePoints.
     */
    public static List<PointF> getBoxPoints(EditorEngine editorEngine, RectInfo rectInfo) {
        float originDistance = Math.max(rectInfo.videoWidth, rectInfo.videoHeight);
        originDistance = 1000 * originDistance;
        List<PointF> rectPoints = new ArrayList<>();

        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -originDistance * 0.5f, -rectInfo.maskHeight * 0.5f, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -originDistance * 0.5f, rectInfo.maskHeight * 0.5f, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, originDistance * 0.5f, rectInfo.maskHeight * 0.5f, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, originDistance * 0.5f, -rectInfo.maskHeight * 0.5f, rectInfo.rotation));

        return rectPoints;
    }

    /**
     * radius is cornerRatio times half the shorter mask side, truncated to whole pixels. Example:
     * a 200×100 mask with ratio 0.5 gives 25, and each handle offset is (int)(25·0.4387) = 10. A
     * ratio of 0 puts every anchor on a plain corner.
     */
    public static List<PointF> getRoundedRectPoints(EditorEngine editorEngine, RectInfo rectInfo) {
        float radius = (int) (rectInfo.cornerRatio * Math.min(rectInfo.maskWidth, rectInfo.maskHeight) * 0.5f);

        List<PointF> rectPoints = new ArrayList<>();

        // The list holds 24 points: eight anchors where a straight edge meets a corner arc. Each
        // anchor is stored with one handle pulled toward its corner and one copy of itself, and
        // all are taken in the mask's local frame and rotated about the mask center.
        PointF beginPoint = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -rectInfo.maskWidth * 0.5f, -rectInfo.maskHeight * 0.5f + radius, rectInfo.rotation);
        rectPoints.add(beginPoint);
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -rectInfo.maskWidth * 0.5f, -rectInfo.maskHeight * 0.5f + (int) (radius * 0.4387f), rectInfo.rotation));
        // A new PointF rather than the same object: scaleAndMapPoints edits points in place, so a
        // shared object would be stretched twice.
        rectPoints.add(new PointF(beginPoint.x, beginPoint.y));

        PointF lbPoint = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -rectInfo.maskWidth * 0.5f, rectInfo.maskHeight * 0.5f - radius, rectInfo.rotation);
        rectPoints.add(lbPoint);
        rectPoints.add(new PointF(lbPoint.x, lbPoint.y));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -rectInfo.maskWidth * 0.5f, rectInfo.maskHeight * 0.5f - (int) (radius * 0.4387f), rectInfo.rotation));

        PointF leftTop = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -rectInfo.maskWidth * 0.5f + radius, rectInfo.maskHeight * 0.5f, rectInfo.rotation);
        rectPoints.add(leftTop);
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -rectInfo.maskWidth * 0.5f + (int) (radius * 0.4387f), rectInfo.maskHeight * 0.5f, rectInfo.rotation));
        rectPoints.add(new PointF(leftTop.x, leftTop.y));

        PointF rightTop1 = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, rectInfo.maskWidth * 0.5f - radius, rectInfo.maskHeight * 0.5f, rectInfo.rotation);
        rectPoints.add(rightTop1);
        rectPoints.add(new PointF(rightTop1.x, rightTop1.y));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, rectInfo.maskWidth * 0.5f - (int) (radius * 0.4387f), rectInfo.maskHeight * 0.5f, rectInfo.rotation));

        PointF rightTop2 = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, rectInfo.maskWidth * 0.5f, rectInfo.maskHeight * 0.5f - radius, rectInfo.rotation);
        rectPoints.add(rightTop2);
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, rectInfo.maskWidth * 0.5f, rectInfo.maskHeight * 0.5f - (int) (radius * 0.4387f), rectInfo.rotation));
        rectPoints.add(new PointF(rightTop2.x, rightTop2.y));

        PointF rightBottom1 = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, rectInfo.maskWidth * 0.5f, -rectInfo.maskHeight * 0.5f + radius, rectInfo.rotation);
        rectPoints.add(rightBottom1);
        rectPoints.add(new PointF(rightBottom1.x, rightBottom1.y));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, rectInfo.maskWidth * 0.5f, -rectInfo.maskHeight * 0.5f + (int) (radius * 0.4387f), rectInfo.rotation));

        PointF rightBottom2 = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, rectInfo.maskWidth * 0.5f - radius, -rectInfo.maskHeight * 0.5f, rectInfo.rotation);
        rectPoints.add(rightBottom2);
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, rectInfo.maskWidth * 0.5f - (int) (radius * 0.4387f), -rectInfo.maskHeight * 0.5f, rectInfo.rotation));
        rectPoints.add(new PointF(rightBottom2.x, rightBottom2.y));


        // The last group sits on the local −y edge next to the corner the list began at, so the
        // outline closes back toward beginPoint.
        PointF leftBottom = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -rectInfo.maskWidth * 0.5f + radius, -rectInfo.maskHeight * 0.5f, rectInfo.rotation);
        rectPoints.add(leftBottom);
        rectPoints.add(new PointF(leftBottom.x, leftBottom.y));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -rectInfo.maskWidth * 0.5f + (int) (radius * 0.4387f), -rectInfo.maskHeight * 0.5f, rectInfo.rotation));

        return rectPoints;
    }


    public static List<PointF> getCurvedShapePoints(EditorEngine editorEngine, RectInfo rectInfo) {
        // scaleSize fits a 296×271 design box inside the mask while keeping its proportions; for
        // example, a 148×271 mask gives min(0.5, 1) = 0.5.
        float scaleSize = Math.min(rectInfo.maskWidth / 296f, rectInfo.maskHeight / 271f);
        List<PointF> rectPoints = new ArrayList<>();

        // Thirty fixed design-space offsets, each scaled and then rotated about the mask center;
        // their order and count make up the outline passed to the region.
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -0.04600525f * scaleSize, -103.471f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -23.385002f * scaleSize, -124.378f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 23.296997f * scaleSize, -124.378f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 60.382004f * scaleSize, -131.5f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 41.054993f * scaleSize, -131.5f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 106.56f * scaleSize, -131.5f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 144f * scaleSize, -41.074997f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 144f * scaleSize, -91.012f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 144f * scaleSize, -20.509003f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 125.367004f * scaleSize, 15.123993f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 136.05399f * scaleSize, -0.067993164f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 111.62601f * scaleSize, 36.725998f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 66.425f * scaleSize, 77.524994f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 89.959f * scaleSize, 55.524994f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 49.654007f * scaleSize, 93.203995f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 0 * scaleSize, 131.456f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 6.593994f * scaleSize, 131.45999f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -6.723007f * scaleSize, 131.45999f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -66.477f * scaleSize, 77.524994f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -49.706f * scaleSize, 93.203995f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -90 * scaleSize, 55.524994f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -125.423996f * scaleSize, 15.123993f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -111.626f * scaleSize, 36.725998f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -136.106f * scaleSize, -0.067993164f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -144 * scaleSize, -41.074997f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -144 * scaleSize, -20.509003f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -144 * scaleSize, -91.012f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -60.434f * scaleSize, -131.5f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -106.586f * scaleSize, -131.5f * scaleSize, rectInfo.rotation));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -41.127f * scaleSize, -131.5f * scaleSize, rectInfo.rotation));

        return rectPoints;
    }

    public static List<PointF> getWavyShapePoints(EditorEngine editorEngine, RectInfo rectInfo) {
        // Same fitting as getCurvedShapePoints with a 282×270 design box; for example, a 141×270
        // mask gives scaleSize 0.5.
        float scaleSize = Math.min(rectInfo.maskWidth / 282f, rectInfo.maskHeight / 270f);

        List<PointF> rectPoints = new ArrayList<>();

        // 45 points in total. point, temp and temp1 hold the latest anchors so later entries can
        // repeat them as fresh copies, and the right half nearly mirrors the left in x.
        PointF point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 0 * scaleSize, 86.321f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(point.x, point.y));
        rectPoints.add(new PointF(point.x, point.y));

        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -78.979996f * scaleSize, 131.513f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(point.x, point.y));
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -83.478f * scaleSize, 133.93399f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        // temp is kept because it is added again, as a copy, two entries later.
        PointF temp = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -87.831f * scaleSize, 125.08301f * scaleSize, rectInfo.rotation);
        rectPoints.add(temp);
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -88.743f * scaleSize, 130.108f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(temp.x, temp.y));

        PointF temp1 = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -69.256f * scaleSize, 36.003006f * scaleSize, rectInfo.rotation);
        rectPoints.add(temp1);
        rectPoints.add(new PointF(temp1.x, temp1.y));
        rectPoints.add(new PointF(temp1.x, temp1.y));

        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -136.643f * scaleSize, -25.147003f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(point.x, point.y));
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -140.335f * scaleSize, -28.676003f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        temp = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -133.263f * scaleSize, -35.551003f * scaleSize, rectInfo.rotation);
        rectPoints.add(temp);
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -138.324f * scaleSize, -34.865997f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(temp.x, temp.y));

        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -42.803f * scaleSize, -45.413002f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(point.x, point.y));
        rectPoints.add(new PointF(point.x, point.y));

        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -5.470001f * scaleSize, -128.398f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(point.x, point.y));
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, -3.2539978f * scaleSize, -133f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        temp = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 5.470001f * scaleSize, -128.398f * scaleSize, rectInfo.rotation);
        rectPoints.add(temp);
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 3.2539978f * scaleSize, -133f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(temp.x, temp.y));

        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 42.802994f * scaleSize, -45.413002f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(point.x, point.y));
        rectPoints.add(new PointF(point.x, point.y));

        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 133.263f * scaleSize, -35.551003f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(point.x, point.y));
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 138.324f * scaleSize, -34.865997f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        temp = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 136.643f * scaleSize, -25.147003f * scaleSize, rectInfo.rotation);
        rectPoints.add(temp);
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 140.33499f * scaleSize, -28.676003f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(temp.x, temp.y));
        temp = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 69.257f * scaleSize, 36.003006f * scaleSize, rectInfo.rotation);
        rectPoints.add(temp);
        rectPoints.add(new PointF(temp.x, temp.y));
        rectPoints.add(new PointF(temp.x, temp.y));

        // The final group ends on a copy of temp, the mirror of the left-hand (−78.98, 131.51)
        // entry near the list's start.
        point = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 87.83099f * scaleSize, 125.08301f * scaleSize, rectInfo.rotation);
        rectPoints.add(point);
        rectPoints.add(new PointF(point.x, point.y));
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 88.743f * scaleSize, 130.108f * scaleSize, rectInfo.rotation));
        temp = rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 78.979996f * scaleSize, 131.513f * scaleSize, rectInfo.rotation);
        rectPoints.add(temp);
        rectPoints.add(rotateAndMapPoint(editorEngine, rectInfo.maskCenter, 83.478f * scaleSize, 133.93399f * scaleSize, rectInfo.rotation));
        rectPoints.add(new PointF(temp.x, temp.y));

        return rectPoints;
    }

    /**
     * Rotates the offset (dx, dy) by rotateAngle degrees with the standard rotation matrix and
     * adds it to rotateCenter. Example: 90 degrees, offset (10, 0) and center (100, 100) give
     * (100, 110). A null engine returns this view-space point; otherwise it is mapped to canonical
     * coordinates.
     */
    private static PointF rotateAndMapPoint(EditorEngine editorEngine, PointF rotateCenter, float dx, float dy, float rotateAngle) {
        float radian = (float) (Math.PI * rotateAngle / 180);
        float angleCosin = (float) Math.cos(radian);
        float angleSin = (float) Math.sin(radian);

        PointF rectPoint = new PointF(angleCosin * dx - angleSin * dy + rotateCenter.x, angleSin * dx + angleCosin * dy + rotateCenter.y);

        if (editorEngine == null) {
            return rectPoint;
        } else {
            return editorEngine.mapViewToCanonical(rectPoint);
        }
    }

    /**
     * Stretches view-space points about maskCenter by the transform-scale ratio, then maps each
     * one to canonical coordinates. The input points are changed in place, and editorEngine must
     * be non-null.
     */
    private static List<PointF> scaleAndMapPoints(EditorEngine editorEngine, IVideoClip videoClip, List<PointF> originRegionEndPoints, PointF maskCenter) {
        List<PointF> maskEndPoints = new ArrayList<>(originRegionEndPoints.size());
        long usedTime = editorEngine.getTimelineCurrentPosition() - videoClip.getInPoint();

        BaseVideoClipEffect transform2DEffect = videoClip.getEffect(TRANSFORM2D_EFFECT_NAME);
        float scaleX = getEffectValue(transform2DEffect, usedTime, SCALE_X, DEFAULT_SCALE_X);
        float scaleY = getEffectValue(transform2DEffect, usedTime, SCALE_Y, DEFAULT_SCALE_Y);
        // 去除mask扩大倍数影响
        for (PointF originRegionEndPoint : originRegionEndPoints) {
            // Only one axis changes. When scaleY is larger, the x offset from the center is
            // multiplied by scaleY/scaleX; otherwise the y offset is multiplied by scaleX/scaleY.
            // Example: scaleX 1, scaleY 2, center x 100 and point x 150 give 200; equal scales
            // leave points unchanged.
            if (scaleY > scaleX) {
                // 调整 x 坐标
                originRegionEndPoint.x = originRegionEndPoint.x - maskCenter.x;
                originRegionEndPoint.x = originRegionEndPoint.x / scaleX * scaleY;
                originRegionEndPoint.x = originRegionEndPoint.x + maskCenter.x;
                originRegionEndPoint.y = originRegionEndPoint.y - maskCenter.y + maskCenter.y;
            } else {
                originRegionEndPoint.x = originRegionEndPoint.x - maskCenter.x + maskCenter.x;
                // 调整 y 坐标
                originRegionEndPoint.y = originRegionEndPoint.y - maskCenter.y;
                originRegionEndPoint.y = originRegionEndPoint.y / scaleY * scaleX;
                originRegionEndPoint.y = originRegionEndPoint.y + maskCenter.y;
            }
            originRegionEndPoint.set(originRegionEndPoint.x, originRegionEndPoint.y);
            maskEndPoints.add(editorEngine.mapViewToCanonical(originRegionEndPoint));
        }
        return maskEndPoints;
    }

    /**
     * 蒙版在预览窗口上的尺寸与位置信息
     */
    public static class RectInfo {
        /**
         * In output mode this already includes the transform's X scale (and liveWindowHeight its Y
         * scale); in live-window mode it is the plain window size.
         */
        public float liveWindowWidth; // 预览窗口的宽度
        public float liveWindowHeight; // 预览窗口的高度
        public float videoWidth; // 视频展示的矩形宽度
        public float videoHeight; // 视频展示的矩形高度
        public float maskWidth; // 蒙版的宽度
        public float maskHeight; // 蒙版的高度
        /**
         * In degrees: the region's angle plus videoRotation plus 90 per extra quarter turn.
         */
        public float rotation; // 蒙版的旋转角度
        /**
         * Negated transform rotation, used to turn the mask's translation into the video's frame.
         */
        public float videoRotation; // 视频的旋转角度
        /**
         * Fraction of half the shorter mask side that getRoundedRectPoints uses as the corner
         * radius.
         */
        public float cornerRatio; // 蒙版的圆角大小
        /**
         * View coordinates of the preview window, not canonical ones; the builders map them when
         * needed.
         */
        public PointF maskCenter; // 蒙版中心点在预览窗口上的位置
        public PointF videoCenter; // 视频中心点在预览窗口上的位置

        @Override
        public String toString() {
            return "RectInfo{" + "liveWindowWidth=" + liveWindowWidth + ", liveWindowHeight=" + liveWindowHeight + ", videoWidth="
                    + videoWidth + ", videoHeight=" + videoHeight + ", maskWidth=" + maskWidth + ", maskHeight=" + maskHeight
                    + ", rotation=" + rotation + ", cornerRatio=" + cornerRatio + ", maskCenter=" + maskCenter
                    + ", videoCenter=" + videoCenter + '}';
        }
    }
}
