package com.coloros.videoeditor.engine.meicam.data;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Size;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.ResolutionHelper;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.utils.ColorUtil;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsVideoResolution;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the timeline's size, resolution tag, stickers, caption templates and tail effects. It
 * rebuilds them onto an NvsTimeline with positions and sizes scaled to the current resolution.
 */
public class MeicamTimeline implements ITimeline {

    /**
     * tag for log
     */
    private static final String TAG = "MeicamTimeline";
    private int mWidth;
    private int mHeight;
    private String mResolution;

    private boolean mAICaptionsVisible = false;

    private boolean mNeedAdaptationResolution = false;

    private List<BaseSticker> mAnimatedStickerList = new ArrayList<>();

    @Override
    public void rebuildFaceSticker() {
        Debugger.logError(TAG, "rebuildFaceSticker");
        // 目前只考虑一条轨道的情况
        IVideoTrack videoTrack = getVideoTrack(0);
        // Without track 0 nothing is rebuilt.
        if (videoTrack == null) {
            Debugger.logError(TAG, "rebuildFaceSticker videoTrack == null");
            return;
        }
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        for (IVideoClip iVideoClip : videoClipList) {
            iVideoClip.rebuildFaceSticker();
        }
    }

    /**
     * Returns false only for a null timeline. Stickers that are not MeicamAnimatedSticker are
     * skipped.
     */
    private boolean rebuildAnimatedSticker(final NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "rebuildAnimatedSticker: timeline is null!");
            return false;
        }
        for (BaseSticker sticker : mAnimatedStickerList) {
            if (sticker instanceof MeicamAnimatedSticker) {
                rebuildAnimatedStickerToNvs(nvsTimeline, (MeicamAnimatedSticker) sticker);
            }
        }
        return true;
    }

    private void rebuildAnimatedStickerToNvs(final NvsTimeline nvsTimeline,
                                             final MeicamAnimatedSticker meicamAnimatedSticker) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "rebuildSticker: timeline is null!");
            return;
        }
        // The SDK takes a duration, so out time minus in time is passed.
        final NvsTimelineAnimatedSticker nvsTimelineAnimatedSticker = nvsTimeline.addAnimatedSticker(meicamAnimatedSticker.getInTime(),
                meicamAnimatedSticker.getOutTime() - meicamAnimatedSticker.getInTime(),
                meicamAnimatedSticker.getInstalledName());
        if (nvsTimelineAnimatedSticker == null) {
            Debugger.logError(TAG, "rebuildAnimatedSticker, nvsTimelineAnimatedSticker is null.");
            return;
        }
        PointF translation = meicamAnimatedSticker.getTranslation();
        // Positions are scaled by the original scale for ratio indexes 5 and 6. Otherwise they use
        // the resolution scale. Both are 1.0 unless resolution adaptation is enabled.
        if (isOriginalAndNot1080P()) {
            translation.x *= getOriginalScale();
            translation.y *= getOriginalScale();
        } else {
            translation.x *= getResolutionScale();
            translation.y *= getResolutionScale();
        }
        // The scaled translation is written back to the sticker before the SDK object reads it.
        meicamAnimatedSticker.setTranslation(translation);
        nvsTimelineAnimatedSticker.setTranslation(meicamAnimatedSticker.getTranslation());
        nvsTimelineAnimatedSticker.setScale(meicamAnimatedSticker.getScale());
        nvsTimelineAnimatedSticker.setRotationZ(meicamAnimatedSticker.getRotation());
        nvsTimelineAnimatedSticker.setClipAffinityEnabled(meicamAnimatedSticker.getClipAffinityEnabled());
        meicamAnimatedSticker.setNvsAnimatedSticker(nvsTimelineAnimatedSticker);
        meicamAnimatedSticker.setTrackIndex(meicamAnimatedSticker.getTrackIndex());
    }

    private List<BaseCaptionTemplate> mCaptionTemplateList = new ArrayList<>();

    /**
     * Each template's sticker is added before its captions. A caption the SDK fails to create is
     * skipped and the rest still go ahead.
     */
    private boolean rebuildCaptionTemplate(final NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "rebuildTailClipSticker: timeline is null!");
            return false;
        }
        for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
            BaseSticker sticker = captionTemplate.getSticker();
            if (sticker instanceof MeicamAnimatedSticker) {
                rebuildAnimatedStickerToNvs(nvsTimeline, (MeicamAnimatedSticker) sticker);
            }
            for (BaseCaption caption : captionTemplate.getCaptionList()) {
                long duration = caption.getOutTime() - caption.getInTime();
                final NvsTimelineCaption nvsTimelineCaption =
                        nvsTimeline.addModularCaption(caption.getText(), caption.getInTime(), duration);
                if (nvsTimelineCaption == null) {
                    Debugger.logError(TAG, "caption is null!");
                    continue;
                }
                // A non-empty font path is registered as a font file and the family name it
                // returns is used. Otherwise the stored family name is used.
                if (!TextUtils.isEmpty(caption.getFontPath())) {
                    nvsTimelineCaption.setFontFamily(EditorEngineGlobalContext.getInstance()
                            .getAssetManager(NvsStreamingContext.getContext())
                            .registerFontByFilePath(caption.getFontPath()));
                } else {
                    nvsTimelineCaption.setFontFamily(caption.getFontFamily());
                }
                nvsTimelineCaption.setFrameCaptionMaxFontSize(caption.getMaxFontSize());
                nvsTimelineCaption.setFontSize(caption.getFontSize());
                // Asset type 8 uses the caption context. Otherwise captions not of type 4 or 5 on
                // 12200 and later use the modular renderer, and the rest use the plain caption
                // style.
                if (caption.getCaptionAssetType() == 8) {
                    nvsTimelineCaption.applyModularCaptionContext(caption.getCaptionStyleId());
                } else {
                    if (PhoneUtils.isVersionAtLeast12200() && caption.getCaptionType() != 4 && caption.getCaptionType() != 5) {
                        nvsTimelineCaption.applyModularCaptionRenderer(caption.getCaptionStyleId());
                    } else {
                        nvsTimelineCaption.applyCaptionStyle(caption.getCaptionStyleId());
                    }
                }
                nvsTimelineCaption.setTextColor(ColorUtil.toNvsColor(caption.getTextColor()));
                nvsTimelineCaption.applyModularCaptionInAnimation(caption.getInAnimationPackageId());
                nvsTimelineCaption.setModularCaptionInAnimationDuration(caption.getInAnimationDuration());
                PointF point = caption.getTranslation();
                float captionFinalScaleX = caption.getScaleX() * getResolutionScale();
                float captionFinalScaleY = caption.getScaleY() * getResolutionScale();

                // The resolution-based scale set above is replaced here by the original scale, so
                // only one of the two factors is ever applied.
                if (isOriginalAndNot1080P()) {
                    point.x *= getOriginalScale();
                    point.y *= getOriginalScale();

                    captionFinalScaleX = caption.getScaleX() * getOriginalScale();
                    captionFinalScaleY = caption.getScaleY() * getOriginalScale();
                } else {

                    point.x *= getResolutionScale();
                    point.y *= getResolutionScale();
                }
                nvsTimelineCaption.setScaleX(captionFinalScaleX);
                nvsTimelineCaption.setScaleY(captionFinalScaleY);
                nvsTimelineCaption.setRotationZ(caption.getRotation());
                nvsTimelineCaption.setCaptionTranslation(point);
                nvsTimelineCaption.setClipAffinityEnabled(caption.getClipAffinityEnabled());

                nvsTimelineCaption.setBold(caption.isBold());
                nvsTimelineCaption.setTextFrameOriginRect(caption.getOriginRect());
                nvsTimelineCaption.setTextAlignment(caption.getCationAlignment());
                // Letter spacing, line spacing and opacity are applied only when positive, so zero
                // or negative values keep the SDK defaults.
                if (caption.getLetterSpacing() > 0) {
                    nvsTimelineCaption.setLetterSpacingType(1);
                    nvsTimelineCaption.setLetterSpacing(caption.getLetterSpacing());
                }
                if (caption.getLineSpacing() > 0) {
                    nvsTimelineCaption.setLineSpacing(caption.getLineSpacing());
                }
                // Outline, shadow and background are applied only when their colour string is
                // non-null and non-empty.
                if (!TextUtils.isEmpty(caption.getOutlineColor())) {
                    nvsTimelineCaption.setDrawOutline(caption.isDrawOutline());
                    nvsTimelineCaption.setOutlineColor(ColorUtil.toNvsColor(caption.getOutlineColor()));
                    nvsTimelineCaption.setOutlineWidth(caption.getOutlineWidth());
                }
                if (!TextUtils.isEmpty(caption.getShadowColor())) {
                    nvsTimelineCaption.setDrawShadow(caption.isDrawShadow());
                    nvsTimelineCaption.setShadowColor(ColorUtil.toNvsColor(caption.getShadowColor()));
                    nvsTimelineCaption.setShadowOffset(caption.getShadowOffset());
                    nvsTimelineCaption.setShadowFeather(caption.getShadowFeather());
                }
                if (!TextUtils.isEmpty(caption.getBackgroundColor())) {
                    nvsTimelineCaption.setBackgroundColor(ColorUtil.toNvsColor(caption.getBackgroundColor()));
                }
                if (caption.getOpacity() > 0) {
                    nvsTimelineCaption.setOpacity(caption.getOpacity());
                }
                nvsTimelineCaption.setItalic(caption.isItalic());
                nvsTimelineCaption.setUnderline(caption.isUnderline());
                if (caption instanceof MeicamCaption) {
                    ((MeicamCaption) caption).setNvsCaption(nvsTimelineCaption);
                }
                caption.setTrackIndex(caption.getTrackIndex());
            }
        }
        return true;
    }

    private boolean isOriginalAndNot1080P() {
        // Returns true only for a non-1080P timeline of non-zero size whose exact ratio index is 5
        // or 6.
        if ("1080P".equals(mResolution)) {
            return false;
        }

        if (mWidth == 0 || mHeight == 0) {
            return false;
        }
        int ratioIndex = VideoUtils.getExactRatioIndex(mWidth, mHeight);
        if (ratioIndex == 5 || ratioIndex == 6) {
            return true;
        }

        return false;
    }

    private float getOriginalScale() {
        if ("1080P".equals(mResolution)) {
            return 1.0f;
        }
        if (!mNeedAdaptationResolution) {    //来自工程支持调整分辨率时，才使用scale调整。
            return 1.0f;
        }
        // A zero dimension would give a zero scale, so 1.0 is returned instead.
        if (mHeight == 0 || mWidth == 0) {
            return 1.0f;
        }
        int ratioIndex = VideoUtils.getRatioIndex(mWidth, mHeight, true);
        float resolutionScale = 1.0f;
        int baseLength = mHeight;
        switch (ratioIndex) {
            case 3:
            case 1:
            case 5:
                baseLength = mWidth;
                break;
            case 6:
            case 4:
            case 2:
                baseLength = mHeight;
                break;
            default:
                break;
        }

        // For ratio indexes 1, 3 and 5 the width is the base, otherwise the height. Width 1080
        // gives 1080 / 1920 = 0.5625.
        resolutionScale = baseLength / 1920.0f;
        return resolutionScale;
    }

    private float getPipResolutionScale(int captionType) {
        if (captionType == 0) {
            return 1.0f;
        }
        if (!mNeedAdaptationResolution) {    //来自工程支持调整分辨率时，才使用scale调整。
            return 1.0f;
        }
        int ratioIndex = VideoUtils.getRatioIndex(mWidth, mHeight, true);
        float resolutionScale = 1.0f;
        // 其他比例时沿用传入的值
        int baseLength = captionType;

        switch (ratioIndex) {
            case 3:
            case 1:
            case 5:
                baseLength = mWidth;
                break;
            case 6:
            case 4:
            case 2:
                baseLength = mHeight;
                break;
            default:
                break;
        }
        resolutionScale = baseLength / 1920.0f;
        return resolutionScale;
    }

    /*
     * 获取分辨率变化 应该缩放的倍率
     */
    private float getResolutionScale() {
        if (!mNeedAdaptationResolution) {    //来自工程支持调整分辨率时，才使用scale调整。
            return 1.0f;
        }
        if (mWidth == 0 || mHeight == 0) {
            return 1.0f;
        }

        float resolutionScale = 1.0f;

        // The "1080P" tag always scales by 1.0.
        if ("1080P".equals(mResolution)) {
            resolutionScale = 1.0f;
        } else if ("480P".equals(mResolution)) {
            int ratioIndex = VideoUtils.getRatioIndex(mWidth, mHeight, true);
            // Ratio index 3 with width 480 gives 480 / 1920 = 0.25. Indexes not listed keep 1.0.
            switch (ratioIndex) {
                case 3:
                    resolutionScale = mWidth / 1920.0f;
                    break;
                case 4:
                    resolutionScale = mHeight / 1920.0f;
                    break;
                case 2:
                    resolutionScale = mWidth / 1080.0f;
                    break;
                case 1:
                case 0:
                    resolutionScale = mHeight / 1080.0f;
                    break;
                default:
                    break;
            }
        } else {
            Size resolution = new Size(mWidth, mHeight);
            Size standardSize = ResolutionHelper.getInstance().getResolutionLevel(resolution);
            int standardArea = standardSize.getHeight() * standardSize.getWidth();
            int highLevelArea = ResolutionHelper.HIGH_LEVEL_SIZE.getHeight() * ResolutionHelper.HIGH_LEVEL_SIZE.getWidth();
            int lowLevelArea = ResolutionHelper.LOW_LEVEL_SIZE.getHeight() * ResolutionHelper.LOW_LEVEL_SIZE.getWidth();
            // A standard area strictly between the low and high level areas needs no scaling. An
            // area equal to either bound falls through to the shorter-side scale below.
            if (standardArea < highLevelArea && standardArea > lowLevelArea) {
                return 1.0f;
            }
            // 以较短边为基准
            int baseLength = mHeight;
            if (mHeight > mWidth) {
                baseLength = mWidth;
            }
            // Example: 720 x 1280 gives 720 / 1080 ≈ 0.667.
            resolutionScale = baseLength / 1080.0f;
        }

        return resolutionScale;
    }


    private List<BaseVideoTimelineEffect> mTailClipEffectList = new ArrayList<>();

    private boolean rebuildTailClipSticker(final NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "rebuildTailClipSticker: timeline is null!");
            return false;
        }
        for (BaseVideoTimelineEffect effect : mTailClipEffectList) {
            // Every entry that is not an animated sticker must be a MeicamTimelineEffect, since
            // the cast throws ClassCastException otherwise.
            if (effect instanceof MeicamAnimatedSticker) {
                addAnimatedStickerToNvsObject((MeicamAnimatedSticker) effect, 0);
            } else {
                addEffectToNvsObject((MeicamTimelineEffect) effect);
            }
        }
        return true;
    }

    private boolean rebuildCaption(final NvsTimeline nvsTimeline, List<BaseCaption> captionList) {
        Debugger.logDebug(TAG, "rebuildCaption");
        if (nvsTimeline == null || captionList == null) {
            Debugger.logError(TAG, "timeline is null!");
            return false;
        }
        NvsVideoResolution videoRes = nvsTimeline.getVideoRes();
        for (BaseCaption caption : captionList) {
            // Captions of type 1 are not added to the timeline at all while AI captions are
            // hidden.
            if (caption.getCaptionType() == 1 && !mAICaptionsVisible) {
                continue;
            }
            final NvsTimelineCaption nvsTimelineCaption;
            long duration = caption.getOutTime() - caption.getInTime();

            Debugger.logDebug(TAG, " caption text: " + caption.getText()
                    + ", caption CaptionType: " + caption.getCaptionType()
                    + ", caption style: " + caption.getCaptionStyleId()
                    + ", caption fontFamily: " + caption.getFontFamily()
                    + ", caption fontId: " + caption.getFontID()
                    + ", caption fontSize: " + caption.getFontSize()
                    + ", translation: " + caption.getTranslation()
                    + ", caption scaleX:" + caption.getScaleX()
                    +", caption scaleY" + caption.getScaleY()
                    + ", caption duration" + duration
                    + ", caption in time: " + caption.getInTime()
                    + ", caption out time: " + caption.getOutTime()
                    + ", caption font path: " + caption.getFontPath()
            );
            if (caption instanceof MeicamCompoundCaption) {
                final NvsTimelineCompoundCaption nvsTimelineCompoundCaption =
                        nvsTimeline.addCompoundCaption(caption.getInTime(), duration, caption.getCaptionStyleId());
                if (nvsTimelineCompoundCaption == null) {
                    Debugger.logError(TAG, "compound caption is null!");
                    continue;
                }
                int captionCount = nvsTimelineCompoundCaption.getCaptionCount();
                // Texts are set only for as many sub-captions as the style provides.
                for (int i = 0; i < captionCount; i++) {
                    nvsTimelineCompoundCaption.setText(i, caption.getText(i));
                }
                PointF point = caption.getTranslation();
                float compoundCaptionFinalScaleX = caption.getScaleX() * getResolutionScale();
                float compoundCaptionFinalScaleY = caption.getScaleY() * getResolutionScale();

                if (isOriginalAndNot1080P()) {
                    point.x *= getOriginalScale();
                    point.y *= getOriginalScale();

                    compoundCaptionFinalScaleX = caption.getScaleX() * getOriginalScale();
                    compoundCaptionFinalScaleY = caption.getScaleY() * getOriginalScale();
                } else {

                    point.x *= getResolutionScale();
                    point.y *= getResolutionScale();
                }
                caption.setTranslation(point);
                nvsTimelineCompoundCaption.setCaptionTranslation(caption.getTranslation());
                nvsTimelineCompoundCaption.setScaleX(compoundCaptionFinalScaleX);
                nvsTimelineCompoundCaption.setScaleY(compoundCaptionFinalScaleY);
                nvsTimelineCompoundCaption.setRotationZ(caption.getRotation());
                nvsTimelineCompoundCaption.setClipAffinityEnabled(caption.getClipAffinityEnabled());
                ((MeicamCompoundCaption) caption).setNvsCompoundCaption(nvsTimelineCompoundCaption);
                ((MeicamCompoundCaption) caption).setTrackIndex(caption.getTrackIndex());
            } else {
                String captionStyleId;
                // A null style id becomes the "defaultCaptionId" sentinel. The sentinel is turned
                // into an empty string before it reaches the SDK.
                if (caption.getCaptionStyleId() == null) {
                    captionStyleId = "defaultCaptionId";
                } else {
                    captionStyleId = caption.getCaptionStyleId();
                }
                if (PhoneUtils.isVersionAtLeast12200() && caption.getCaptionType() != 4 && caption.getCaptionType() != 5) {
                    nvsTimelineCaption = nvsTimeline.addModularCaption(caption.getText(),
                            caption.getInTime(), duration);
                    if (nvsTimelineCaption != null) {
                        if (!TextUtils.isEmpty(caption.getFontPath())) {
                            nvsTimelineCaption.setFontFamily(EditorEngineGlobalContext.getInstance()
                                    .getAssetManager(NvsStreamingContext.getContext())
                                    .registerFontByFilePath(caption.getFontPath()));
                        } else {
                            nvsTimelineCaption.setFontFamily(caption.getFontFamily());
                        }
                        String color = caption.getTextColor();
                        String captionId = caption.getCaptionStyleId();
                        if ("defaultCaptionId".equals(caption.getCaptionStyleId())) {
                            captionId = "";
                        }
                        // Both branches apply the same renderer. The text colour is set only when
                        // it differs from "#FFFFFFFF".
                        if ("#FFFFFFFF".equals(color)) {
                            nvsTimelineCaption.applyModularCaptionRenderer(captionId);
                        } else {
                            nvsTimelineCaption.applyModularCaptionRenderer(captionId);
                            nvsTimelineCaption.setTextColor(ColorUtil.toNvsColor(caption.getTextColor()));
                        }
                    }
                } else {
                    nvsTimelineCaption = nvsTimeline.addCaption(caption.getText(), caption.getInTime(),
                            duration, "defaultCaptionId".equals(captionStyleId) ? "" : caption.getCaptionStyleId());
                }
                if (nvsTimelineCaption == null) {
                    Debugger.logError(TAG, "caption is null!");
                    continue;
                }
                nvsTimelineCaption.applyModularCaptionInAnimation(caption.getInAnimationPackageId());
                nvsTimelineCaption.setModularCaptionInAnimationDuration(caption.getInAnimationDuration());
                PointF point = caption.getTranslation();
                float captionFinalScaleX = caption.getScaleX();
                float captionFinalScaleY = caption.getScaleY();
                // Types 4 and 5 keep their stored scale and translation here. Their translation is
                // set again further down from the bounding box or the back translation.
                if(caption.getCaptionType() == 4 || caption.getCaptionType() == 5) {
                } else {
                    captionFinalScaleX = caption.getScaleX() * getResolutionScale();
                    captionFinalScaleY = caption.getScaleY() * getResolutionScale();
                    // In the original-ratio case both the translation and the scale use the
                    // original scale. The resolution scale computed above is then discarded.
                    if (isOriginalAndNot1080P()) {
                        point.x *= getOriginalScale();
                        point.y *= getOriginalScale();

                        captionFinalScaleX = caption.getScaleX() * getOriginalScale();
                        captionFinalScaleY = caption.getScaleY() * getOriginalScale();
                    } else {
                        point.x *= getResolutionScale();
                        point.y *= getResolutionScale();
                    }
                }

                caption.setTranslation(point);
                nvsTimelineCaption.setCaptionTranslation(caption.getTranslation());
                nvsTimelineCaption.setScaleX(captionFinalScaleX);
                nvsTimelineCaption.setScaleY(captionFinalScaleY);
                nvsTimelineCaption.setRotationZ(caption.getRotation());

                nvsTimelineCaption.setClipAffinityEnabled(caption.getClipAffinityEnabled());
                nvsTimelineCaption.setBold(caption.isBold());
                if (PhoneUtils.isVersionAtLeast12200() && caption.getCaptionType() != 4 && caption.getCaptionType() != 5) {
                    // A font size of -1 means none is stored. The size is then derived from the
                    // timeline image size, and one style id uses a different formula. With no
                    // video resolution the size is left unchanged.
                    if (caption.getFontSize() != -1) {
                        nvsTimelineCaption.setFontSize(caption.getFontSize());
                    } else if (videoRes != null){
                        if ("D54DD109-D4CF-4F0A-8824-6F1C31F030D9".equalsIgnoreCase(captionStyleId)) {
                            nvsTimelineCaption.setFontSize(getUpdateCaptionFontSizeFromTimelineSize(videoRes.imageWidth, videoRes.imageHeight));
                        } else {
                            nvsTimelineCaption.setFontSize(getOldCaptionFontSizeFromTimelineSize(videoRes.imageWidth, videoRes.imageHeight));
                        }
                    }
                } else {
                    if (videoRes != null) {
                        // On this path only the default style gets a computed font size. Other
                        // styles keep the size their style gives.
                        if ("defaultCaptionId".equals(captionStyleId)) {
                            nvsTimelineCaption.setFontSize(getCaptionFontSizeFromTimelineSize(videoRes.imageWidth, videoRes.imageHeight));
                        }
                    }
                }
                if (caption instanceof MeicamCaption) {
                    ((MeicamCaption) caption).setNvsCaption(nvsTimelineCaption);
                    ((MeicamCaption) caption).setTrackIndex(caption.getTrackIndex());
                }
                // Types 4 and 5 with no back bounding get a translation computed from their
                // vertices. Otherwise the stored back translation is reused with only its y
                // scaled.
                if (caption.getCaptionType() == 4 || caption.getCaptionType() == 5) {
                    if (caption.getBackBounding() == null || caption.getBackBounding().isEmpty()) {
                        rebuildCaptionTranslation(caption);
                    } else {
                        PointF backPoint = caption.getBackTranslation();
                        if (isOriginalAndNot1080P()) {
                            backPoint.y *= getOriginalScale();
                        } else {
                            backPoint.y *= getResolutionScale();
                        }
                        caption.setTranslation(backPoint);
                    }
                }
            }
        }
        return true;
    }

    private void rebuildCaptionTranslation(BaseCaption caption) {
        List<PointF> pointFList = caption.getBoundingRectangleVertices();
        // 17 is kept as the item height when the vertex list is null or has fewer than 4 points.
        float itemHeight = 17;
        if (pointFList != null && pointFList.size() >= 4) {
            PointF pointRightTop = pointFList.get(0);
            PointF pointRightBottom = pointFList.get(1);
            // The height is vertex 0's y minus vertex 1's y, so it is only as correct as the order
            // of the vertices returned.
            itemHeight = pointRightTop.y - pointRightBottom.y;
        }

        float bottom = 0;
        if(caption.getCaptionType() == 4) {
            bottom = MeicamTimeline.this.getCaptionBottom(caption.haveSubTitle());
        } else {
            // For captions other than type 4, the bottom offset also includes one item height.
            bottom = MeicamTimeline.this.getCaptionBottom(caption.haveSubTitle()) + itemHeight;
        }

        final float y;
        PointF backPoint = null;
        // A height of 0 would make bottom / 0 produce NaN or Infinity, so then neither the
        // translation nor the backup translation is changed.
        if(getHeight() > 0) {
            // With H = 1920, bottom = 100 and itemHeight = 17 this gives -960 + 100 + 8.5 =
            // -851.5. The term bottom / H * H equals bottom apart from float rounding, so the
            // caption sits bottom pixels above the -H/2 edge, centred on its own height.
            y = -getHeight() * 1.0f /2 + bottom / getHeight() * getHeight() + itemHeight/2;
            backPoint = new PointF(0, y);
            caption.setTranslation(backPoint);
        }
        if(backPoint != null) {
            caption.setBackupTranslation(backPoint);
        }
    }

    /*
     * 清除时间线上的轨道、特效、字幕和贴纸
     */
    private void clearTimeline(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }

        // Video and audio tracks are cleared first, then timeline effects, captions and animated
        // stickers.
        clearVideoTrack(nvsTimeline);
        clearAudioTrack(nvsTimeline);
        clearTimelineVideoFx(nvsTimeline);
        clearCaption(nvsTimeline);
        clearAnimatedSticker(nvsTimeline);
    }

    private void clearVideoTrack(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        // Tracks are removed from the last index down, so removing one never shifts the index of a
        // track still to be removed.
        for (int i = nvsTimeline.videoTrackCount() - 1; i >= 0; i--) {
            nvsTimeline.removeVideoTrack(i);
        }
    }

}
