/*
 * Turns the margin-placed watermark clips of the request timeline (mTimeLine) into watermark
 * captions on the engine timeline (mITimeline), filling in the hooks of WatermarkConverter.
 * getCaptionClips supplies the clips, and appendCaption adds each one as watermark text.
 * applyCaption tags the result with its position type, and applyVideoTransform sizes, places and
 * rotates it. release removes every engine watermark and rebuilds them from the clip list, and
 * adjustTimelineDuration then stretches each watermark caption to the full timeline length. Both
 * hooks read mITimeline, so it must be set before they run.
 */
package com.coloros.videoeditor.editor.convert;

import android.graphics.PointF;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseWaterMark;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.VideoTransform;
import com.pribelio.requestconverter.data.clip.WatermarkWithMargin;
import com.pribelio.requestconverter.data.networkdata.CaptionStyleItemBean;

import java.util.List;

public class WatermarkWithMarginConverter extends WatermarkConverter<WatermarkWithMargin> {
    private static final String TAG = WatermarkWithMarginConverter.class.getSimpleName();

    @Override
    protected List<WatermarkWithMargin> getCaptionClips() {
        // A missing request timeline yields null rather than an empty list, and callers check for
        // both.
        return (mTimeLine != null) ? mTimeLine.getWatermarkWithMarginList() : null;
    }

    @Override
    protected BaseCaption appendCaption(final CaptionParams params) {
        if (mITimeline == null || params == null) {
            Debugger.logError(TAG, "onAddCaption mITimeline == null");
            return null;
        }

        // The caption is created through a watermark object, and only its inner caption is handed
        // back to the base converter.
        final BaseWaterMark baseWaterMark = mITimeline.addWaterMarkText(params);
        if (baseWaterMark == null) {
            Debugger.logError(TAG, "onAddCaption baseWatermark == null");
            return null;
        }

        return baseWaterMark.getCaption();
    }

    @Override
    protected BaseCaption applyCaption(WatermarkWithMargin caption, boolean blankCaption, String defaultCaption) {
        final BaseCaption baseCaption = super.applyCaption(caption, blankCaption, defaultCaption);
        if (baseCaption != null && caption != null) {
            // Stores the raw position type on the caption so the placement can be read back from
            // the caption alone.
            baseCaption.setAttachment("WatermarkPosition", caption.getPosition());
        }
        return baseCaption;
    }

    @Override
    protected void applyVideoTransform(final WatermarkWithMargin caption, final BaseCaption baseCaption) {
        if (baseCaption == null || caption == null || caption.getVideoTransform() == null) {
            Debugger.logDebug(TAG, "dealVideoTransform baseCaption or t or videoTransform is null");
            return;
        }
        final VideoTransform videoTransform = caption.getVideoTransform();
        // The single scale value goes to both axes, so the watermark keeps its aspect ratio.
        baseCaption.setScaleX(videoTransform.getScale());
        baseCaption.setScaleY(videoTransform.getScale());
        Debugger.logDebug(TAG, "dealVideoTransform videoTransform:" + videoTransform);
        final List<PointF> pointFList = baseCaption.getBoundingRectangleVertices();
        // Fewer than four vertices leave width and height at 0, so the offsets below fall back to
        // half the frame minus the margin.
        final boolean existVertices = (pointFList != null && pointFList.size() >= 4);
        final double marginX = caption.getMarginX();
        final double marginY = caption.getMarginY();
        float watermarkWidth = 0.0f;
        float watermarkHeight = 0.0f;
        if (existVertices) {
            // Width is vertex 3 minus vertex 0 along x, and height is vertex 3 minus vertex 2
            // along y; this assumes the engine's vertex order.
            watermarkWidth = pointFList.get(3).x - pointFList.get(0).x;
            watermarkHeight = pointFList.get(3).y - pointFList.get(2).y;
        }
        Debugger.logDebug(TAG, "dealVideoTransform existVertices:" + existVertices
                + " watermarkWidth:" + watermarkWidth
                + " watermarkHeight:" + watermarkHeight
                + " pointFList:" + pointFList
                + "\n" + "TextBoundingRect:" + baseCaption.getTextBoundingRect());
        // The measured size and margins are kept as attachments, with the same margin on both
        // sides of each axis, so later layout code can recompute placement.
        baseCaption.setAttachment("WatermarkOrgWidth", watermarkWidth);
        baseCaption.setAttachment("WatermarkOrgHeight", watermarkHeight);
        baseCaption.setAttachment("WatermarkOrgMarginLeft", marginX);
        baseCaption.setAttachment("WatermarkOrgMarginRight", marginX);
        baseCaption.setAttachment("WatermarkOrgMarginTop", marginY);
        baseCaption.setAttachment("WatermarkOrgMarginBottom", marginY);
        final int videoWidth = mITimeline.getWidth();
        final int videoHeight = mITimeline.getHeight();
        final int positionType = caption.getPosition();
        // Position types 1 and 2 flip x, and 2 and 3 flip y; any other value, such as 0, keeps
        // both offsets positive.
        final boolean xNeedRevert = (positionType == 1 || positionType == 2);
        final boolean yNeedRevert = (positionType == 2 || positionType == 3);
        Debugger.logDebug(TAG, "dealVideoTransform marginX:" + marginX + " marginY:" + marginY
                + " xNeedRevert:" + xNeedRevert + " yNeedRevert:" + yNeedRevert);
        // 以画面中心为原点,按边距计算水印位移,再按位置类型决定是否取反
        float x = new Double((videoWidth - watermarkWidth) / 2.0 - marginX).floatValue();
        if (xNeedRevert) {
            x = -x;
        }
        float y = new Double((videoHeight - watermarkHeight) / 2.0 - marginY).floatValue();
        if (yNeedRevert) {
            y = -y;
        }
        baseCaption.setTranslation(new PointF(x, y));
        // Vertices are read again after translating, so the rotation pivots on the watermark's new
        // centre and not on its old place.
        baseCaption.rotateCaption(videoTransform.getDegree(), computeCenter(baseCaption.getBoundingRectangleVertices()));
    }

    @Override
    public void release() {
        // Despite its name, this method rebuilds every watermark on the engine timeline from the
        // request clips.
        if (mTimeLine == null || mITimeline == null) {
            Debugger.logDebug(TAG, "doAspectRatioAdjust");
            return;
        }
        List<WatermarkWithMargin> watermarkList = getCaptionClips();
        if (watermarkList == null || watermarkList.isEmpty()) {
            Debugger.logDebug(TAG, "doAspectRatioAdjust  watermarkList empty");
            return;
        }
        // Every existing engine watermark is removed first, so the loop below rebuilds the set
        // from the clip list alone.
        final List<BaseWaterMark> baseWaterMarks = mITimeline.getWatermarkList();
        for (BaseWaterMark baseWaterMark : baseWaterMarks) {
            if (baseWaterMark == null) {
                continue;
            }
            mITimeline.removeWatermark(baseWaterMark);
        }

        WatermarkWithMargin watermark;
        Resource<CaptionStyleItemBean> resource;
        for (int i = 0, length = watermarkList.size(); i < length; i++) {
            watermark = watermarkList.get(i);
            if (watermark == null) {
                continue;
            }
            resource = watermark.getResource();
            // A clip whose resource fails checkResource is skipped and gets no caption.
            if (!checkResource(resource)) {
                continue;
            }
            CaptionStyleItemBean captionStyleItemBean = watermark.getDetail();
            if (captionStyleItemBean == null) {
                Debugger.logError(TAG, "onConvert captionStyleItemBean == null");
                // A missing detail is replaced on the resource with an empty style bean, so the
                // clip is still applied rather than dropped.
                resource.setDetail(new CaptionStyleItemBean());
            }
            String captionStr = watermark.getText();
            // Clips with null or empty text are skipped, since there is nothing to render.
            if (TextUtils.isEmpty(captionStr)) {
                Debugger.logError(TAG, "onConvert captionStr " + captionStr + " is invalid");
                continue;
            }
            // Passing true marks this as a blank caption with "defaultCaptionId" as its fallback.
            applyCaptionDirectly(watermark, true, "defaultCaptionId");
        }
    }

    @Override
    public void adjustTimelineDuration() {
        if (mITimeline == null) {
            Debugger.logError(TAG, "doTimelineDurationAdjust mITimeline == null");
            return;
        }

        final List<WatermarkWithMargin> watermarkList = getCaptionClips();
        if (watermarkList == null || watermarkList.isEmpty()) {
            Debugger.logDebug(TAG, "doTimelineDurationAdjust has no Watermark");
            return;
        }

        final List<BaseWaterMark> baseWaterMarkList = mITimeline.getWatermarkList();
        if (baseWaterMarkList == null || baseWaterMarkList.isEmpty()) {
            Debugger.logDebug(TAG, "doAspectRatioAdjust has no watermark in mITimeline");
            return;
        }

        for (BaseWaterMark baseWaterMark : baseWaterMarkList) {
            if (baseWaterMark == null || baseWaterMark.getCaption() == null) {
                continue;
            }
            final BaseCaption baseCaption = baseWaterMark.getCaption();
            if (baseCaption == null) {
                continue;
            }
            // Each watermark caption ends at the timeline's current duration, so it covers the
            // whole video after a length change.
            baseCaption.setOutTime(mITimeline.getDuration());
        }
    }
}
