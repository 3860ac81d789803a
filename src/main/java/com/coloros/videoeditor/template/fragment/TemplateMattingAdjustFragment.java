/*
 * Shows a matting adjustment screen with three views: a bottom template image, a movable top image
 * (a picture or a video frame) and an area frame view. The user's placement of the top image is
 * turned into a TransformOffsetInfo. On view creation it maps the template's normalized matting
 * rectangle through the clip's 2D transform into timeline pixels, then loads both images
 * asynchronously. Each view's first layout records its size and center, and onMeasureOk counts
 * these reports until all expected ones arrive, then notifies OnFinishMeasuredListener. After
 * that, adjustOriginalImagePosition zooms and moves the views so the matting areas line up with
 * the frame, and getAdjustResult converts the top view's final scale, offset and rotation back
 * into timeline units; replace-button clicks open a material picker whose result goes out through
 * OnMattingReplaceMaterialListener.
 */
package com.coloros.videoeditor.template.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.AreaDrawableView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.ZoomAndMoveImageView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DrawableUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.SLRectF;
import com.coloros.videoeditor.editor._api.IMaterialPickerProvider;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.engine.base.data.TransformOffsetInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.TemplateMattingVO;

import java.util.List;

/**
 * TemplateMatting adjustment interface.
 */
public class TemplateMattingAdjustFragment extends Fragment implements View.OnClickListener,
    ZoomAndMoveImageView.OnTouchDownAndUpListener {

    private static final String TAG = "TemplateMattingAdjustFragment";
    /**
     * Layout reports received so far; compared for exact equality with pendingMessageCount, and
     * lowered by one before a remeasure so the repeated report brings it back to the total.
     */
    private int measureCount = 0;

    /**
     * Cleared by adjustOriginalImagePosition when the top rectangle spans the whole image, which
     * is treated as nothing recognized.
     */
    private boolean hasMattingArea = true;
    /**
     * Layout reports to wait for: the area frame, the bottom image and the top image. It is
     * lowered by one when the frame is hidden or the bottom image has no URL, since those reports
     * never come.
     */
    private int pendingMessageCount = 3;
    /**
     * Applied to the button only in initViews and read in onClick, so setReplaceButtonHidden must
     * be called before the view is created to hide the button at start.
     */
    private boolean replaceButtonHidden = false;

    private TemplateMattingVO matting;
    private ImageView bottomImageView;
    private ZoomAndMoveImageView topImageView;
    private SuitableSizeG2TextView replaceButton;
    private AreaDrawableView areaDrawableView;

    /**
     * Measured size of the area frame view; its height is the reference that both matting areas
     * are scaled to.
     */
    private float areaOriginalWidth;
    private float areaOriginalHeight;

    /**
     * Frame center in parent coordinates: pivot (by default the view center) plus left/top, which
     * excludes any translation.
     */
    private float areaOriginalCenterX;
    private float areaOriginalCenterY;

    private Context context;

    // Keyframe Effect
    private IVideoClip originalVideoClip;
    /**
     * The original clip's "Transform 2D" effect. It stays null when there is no original clip;
     * transformTimelineRect then computes nothing and the timeline geometry stays zero.
     */
    private BaseVideoClipEffect transformEffect;
    /**
     * Timeline time used both for keyframe lookup and for choosing the video frame shown as the
     * top image.
     */
    private long currentStamp;
    /**
     * Normalized (0..1) matting rectangle within the bottom clip.
     */
    private SLRectF bottomRectF;

    private IVideoClip videoClip;
    private ITimeline timeline;
    private String topImageUrl;
    private Drawable topImageDrawable;
    /**
     * Normalized matting rectangle within the top image; (0,0,1,1) means no area was found.
     */
    private SLRectF topRectF;

    // xml area
    private float mattingAreaCenterInTimelineX;
    /**
     * Timeline-pixel center of the bottom matting area (X above, Y here), with y growing downward;
     * computed in transformTimelineRect.
     */
    private float mattingAreaCenterInTimelineY;

    /**
     * Offset of the matting center from the bottom image center, in bottom view pixels.
     */
    private float bottomCenterOffsetX;
    private float bottomCenterOffsetY;

    /**
     * Offset of the matting center from the timeline center, in timeline pixels.
     */
    private float mattingCenterDistanceX;
    private float mattingCenterDistanceY;

    /**
     * Matting area size in timeline pixels, ignoring rotation.
     */
    private float mattingAreaInTimelineWidth;
    private float mattingAreaInTimelineHeight;

    /**
     * Displayed size and view center of the top image, filled on its layout; the topImageArea
     * fields hold its matting area in the same view pixels.
     */
    private float topImageWidth;
    private float topImageHeight;
    private float topImageAreaWidth;
    private float topImageAreaHeight;
    private float topImageAreaCenterX;
    private float topImageAreaCenterY;
    private float topImageCenterX;
    private float topImageCenterY;
    private Bitmap topMattingPicShot;

    /**
     * Displayed size of the bottom drawable inside its view and that view's center; the
     * bottomMatting fields hold the matting area mapped into those view pixels.
     */
    private int bottomImageWidth;
    private int bottomImageHeight;
    private float bottomImageCenterX;
    private float bottomImageCenterY;
    private float bottomMattingAreaWidth;
    private float bottomMattingAreaHeight;
    private float bottomMattingCenterX;
    private float bottomMattingCenterY;

    /**
     * Timeline pixels per bottom view pixel: the smaller of the width and height ratios, used to
     * map between the two spaces in both directions.
     */
    private float adjustScale;
    /**
     * Snapshot of the top view's translation, scale and rotation as last set by setZoomAndMove.
     */
    private TransformOffsetInfo transformOffsetInfo;
    /**
     * When true, the bottom image is center-cropped to the reference size and fitted to its
     * parent, and the area frame is hidden; it must be set before the view is created.
     */
    private boolean cropBottomImage = false;

    /**
     * Package-visible so the ARouter injector can assign it; filled by ARouter.inject in
     * onCreateView.
     */
    IMaterialPickerProvider mIMaterialPickerProvider;
    private OnMattingReplaceMaterialListener materialReplaceListener;
    private OnFinishMeasuredListener finishMeasuredListener;
    private OnTopImageTouchDownAndUpListener topImageTouchListener;

    /**
     * Construction method.
     */
    public TemplateMattingAdjustFragment(TemplateMattingVO matting) {
        // Keeps the matting data; nothing is read from it until onViewCreated.
        this.matting = matting;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection runs here so mIMaterialPickerProvider is set before onActivityResult can read
        // it.
        ARouter.getInstance().inject(this);
        return inflater.inflate(R.layout.template_matting_adjust_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored because image callbacks, cropping and the toast use it later.
        context = getContext();
        // initData must run first, because the bottom image layout callback started from initViews
        // divides the timeline geometry that initData computes.
        initData();
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * True until adjustOriginalImagePosition has run and found a whole-image top rectangle.
     */
    public boolean getHasMattingArea() {
        return hasMattingArea;
    }

    public void setHasMattingArea(boolean hasMattingArea) {
        this.hasMattingArea = hasMattingArea;
    }

    /**
     * Copies clip, timeline and time from the matting data, then maps the bottom rectangle into
     * timeline pixels. The timeline must be non-null, since its size is read unconditionally.
     */
    private void initData() {
        bottomRectF = matting.getBottomRectF();
        videoClip = matting.getVideoClip();
        originalVideoClip = matting.getOriginalVideoClip();
        currentStamp = matting.getCurrentStamp();
        timeline = matting.getTimeline();
        if (originalVideoClip != null) {
            transformEffect = originalVideoClip.getEffect("Transform 2D");
        }
        transformTimelineRect(transformEffect, bottomRectF, originalVideoClip, timeline.getWidth(), timeline.getHeight());
    }

    /**
     * Called once per layout report. It fires the finish listener only when the count exactly
     * equals pendingMessageCount, so a report beyond the total fires nothing.
     */
    private void onMeasureOk() {
        measureCount++;
        Debugger.logDebug(TAG, "MSG_MEASURE_OK: measureCount=" + measureCount + ", messageCount=" + pendingMessageCount);
        if (measureCount == pendingMessageCount) {
            if (finishMeasuredListener != null) {
                Debugger.logDebug(TAG, "finish measure.");
                finishMeasuredListener.onMeasureFinished();
            }
        }
    }

    private void initViews(View rootView) {
        bottomImageView = rootView.findViewById(R.id.bottom_image_view);
        bottomImageView.setOnClickListener(this);
        topImageView = rootView.findViewById(R.id.top_image_view);
        topImageView.setOnClickListener(this);
        topImageView.setOnTouchDownAndUpListener(this);
        areaDrawableView = rootView.findViewById(R.id.area_drawable_view);
        // Visibility is fixed here from cropBottomImage; the frame's layout report is awaited only
        // while the frame is visible.
        areaDrawableView.setVisibility(cropBottomImage ? View.GONE : View.VISIBLE);
        replaceButton = rootView.findViewById(R.id.matting_adjust_replace_button);
        replaceButton.setOnClickListener(TemplateMattingAdjustFragment.this);
        // The button is only hidden here; if the flag is false, it keeps the visibility given by
        // the layout.
        if (replaceButtonHidden) {
            replaceButton.setVisibility(View.GONE);
        }

        if (areaDrawableView.getVisibility() == View.VISIBLE) {
            final ViewTreeObserver observer = areaDrawableView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call, so the frame geometry is recorded once, from its
                    // first completed layout.
                    observer.removeOnGlobalLayoutListener(this);
                    areaOriginalWidth = areaDrawableView.getMeasuredWidth();
                    areaOriginalHeight = areaDrawableView.getMeasuredHeight();
                    areaOriginalCenterX = areaDrawableView.getPivotX() + areaDrawableView.getLeft();
                    areaOriginalCenterY = areaDrawableView.getPivotY() + areaDrawableView.getTop();
                    Debugger.logDebug(TAG, "initView, areaDrawableViewObserver: "
                        + "'areaOriginalWidth: " + areaOriginalWidth + "'"
                        + ", 'areaOriginalHeight: " + areaOriginalHeight + "'"
                        + ", 'areaOriginalCenterPositionX:" + areaOriginalCenterX + "'"
                        + ", 'areaOriginalCenterPositionY:" + areaOriginalCenterY + "'");
                    onMeasureOk();
                }
            });
        } else {
            // A hidden frame never reports, so one fewer report is awaited.
            pendingMessageCount--;
        }

        // Both loads are asynchronous; their reports arrive in any order, after each image is set
        // and laid out.
        loadBottomImage(false);
        loadTopImage(false);
    }

    /**
     * Crops the drawable to the aspect ratio of the reference size.
     */
    private Drawable cropImage(Drawable inDrawable, Size refSize) {
        if (refSize == null) {
            Debugger.logDebug(TAG, "cropImage, referenceSize is null.");
            return inDrawable;
        }

        int viewWidth = refSize.getWidth();
        int viewHeight = refSize.getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            Debugger.logDebug(TAG, "cropImage, referenceSize is zero.");
            return inDrawable;
        }

        int drawableWidth = inDrawable.getIntrinsicWidth();
        int drawableHeight = inDrawable.getIntrinsicHeight();

        // True when the drawable is relatively wider than refSize, so its width is trimmed;
        // otherwise its height is. For example, a 100x100 reference and a 200x100 drawable give
        // 0.5 < 1.0, so the cropped width is 100*100/100 = 100, taken from x = (200-100)/2 = 50, a
        // centered 100x100 cut.
        boolean widthIsSmall = viewWidth * 1.0f / drawableWidth < viewHeight * 1.0f / drawableHeight;
        Bitmap outBitmap;
        if (widthIsSmall) {
            int croppedDrawableWidth = (int) (viewWidth * 1.0f / viewHeight * drawableHeight);
            outBitmap = Bitmap.createBitmap(DrawableUtil.drawableToBitmap(inDrawable),
                (drawableWidth - croppedDrawableWidth) / 2, 0,
                croppedDrawableWidth, drawableHeight);
        } else {
            int croppedDrawableHeight = (int) (viewHeight * 1.0f / viewWidth * drawableWidth);
            outBitmap = Bitmap.createBitmap(DrawableUtil.drawableToBitmap(inDrawable), 0,
                (drawableHeight - croppedDrawableHeight) / 2,
              drawableWidth, croppedDrawableHeight);
        }
        Debugger.logDebug(TAG, "cropImage, bitmap:" + outBitmap);
        return new BitmapDrawable(context.getResources(), outBitmap);
    }

    /**
     * Maps the normalized rectangle in the clip through the clip's fit-to-timeline scale and its
     * 2D transform (rotation, scale, translation) to a center, size and center distance in
     * timeline pixels. When the effect, rectangle or clip is null, it only logs and leaves those
     * fields at zero.
     */
    private void transformTimelineRect(BaseVideoClipEffect transformEffect, SLRectF rectF, IVideoClip clip, int mTimelineWidth, int mTimelineHeight) {
        if (transformEffect != null && rectF != null && clip != null) {
            Debugger.logDebug(TAG, "bottomRectF:" + rectF.toString());
            float degree;
            float scaleX;
            float scaleY;
            float transX;
            float transY;
            // With keyframes, the transform is sampled at the current time relative to the clip's
            // in point; otherwise the effect's fixed values are used.
            if (clip.hasKeyframeEffect()) {
                degree = transformEffect.getFloatValAtTime("Rotation", (currentStamp - clip.getInPoint()));
                scaleX = transformEffect.getFloatValAtTime("Scale X", (currentStamp - clip.getInPoint()));
                scaleY = transformEffect.getFloatValAtTime("Scale Y", (currentStamp - clip.getInPoint()));
                transX = transformEffect.getFloatValAtTime("Trans X", (currentStamp - clip.getInPoint()));
                transY = transformEffect.getFloatValAtTime("Trans Y", (currentStamp - clip.getInPoint()));
            } else {
                degree = transformEffect.getFloatValue("Rotation");
                scaleX = transformEffect.getFloatValue("Scale X");
                scaleY = transformEffect.getFloatValue("Scale Y");
                transX = transformEffect.getFloatValue("Trans X");
                transY = transformEffect.getFloatValue("Trans Y");
            }
            Debugger.logDebug(TAG, "transformTimelineRectF, has keyFrame Effect: " + clip.hasKeyframeEffect() + ", "
                + "degree:" + degree + "," + "scaleX:" + scaleX + "," + "scaleY:" + scaleY
                    + "," + "transX:" + transX + ", " + "transY:" + transY);
            float bottomClipWidth = clip.getWidth();
            float bottomClipHeight = clip.getHeight();

            // Fit-inside scale: it starts from fitting the width and switches to fitting the
            // height if the scaled height would exceed the timeline. For a 1080x1920 timeline and
            // a 1080x3840 clip, width gives 1.0, but 1.0/1920*3840 = 2 > 1, so the scale becomes
            // 1920/3840 = 0.5.
            float bottomMiniScale = 1.0f * mTimelineWidth / bottomClipWidth;
            if (bottomMiniScale / mTimelineHeight * bottomClipHeight > 1.0f) {
                bottomMiniScale = 1.0f * mTimelineHeight / bottomClipHeight;
            }

            float scaledVideoWidth = bottomClipWidth * bottomMiniScale * scaleX;
            float scaledVideoHeight = bottomClipHeight * bottomMiniScale * scaleY;
            float timelineCenterX = 1.0f * mTimelineWidth / 2;
            float timelineCenterY = 1.0f * mTimelineHeight / 2;

            // transY is subtracted because the effect's y axis points up, while these coordinates
            // grow downward.
            float videoCenterXInTimeline = timelineCenterX + transX;
            float videoCenterYInTimeline = timelineCenterY - transY;
            float rectCenterX = (rectF.mLeft + rectF.mRight) / 2;
            float rectCenterY = (rectF.mBottom + rectF.mTop) / 2;

            // Rectangle center relative to the clip center, in scaled clip pixels; 0.5 is the clip
            // center in normalized units.
            float videoXCoordinateCenterOffsetOfRectCenter = (rectCenterX - 0.5f) * scaledVideoWidth;
            float videoYCoordinateCenterOffsetOfRectCenter = (rectCenterY - 0.5f) * scaledVideoHeight;

            // Rotates that offset by the clip rotation in polar form: it keeps the radius and
            // subtracts the degree from the angle. An offset of (250, 0) with 90 degrees gives
            // angle -pi/2, so the area center lands 250 pixels above the video center.
            double radius1 = Math.sqrt(Math.pow(videoXCoordinateCenterOffsetOfRectCenter, 2) +
                Math.pow(videoYCoordinateCenterOffsetOfRectCenter, 2));

            double radian2 = Math.atan2(videoYCoordinateCenterOffsetOfRectCenter, videoXCoordinateCenterOffsetOfRectCenter);
            double radian3 = radian2 - Math.toRadians(degree);
            float offsetXOfRectAndVideoInTimeline = (float) (radius1 * Math.cos(radian3));
            float offsetYOfRectAndVideoInTimeline = (float) (radius1 * Math.sin(radian3));

            mattingAreaCenterInTimelineX = videoCenterXInTimeline + offsetXOfRectAndVideoInTimeline;
            mattingAreaCenterInTimelineY = videoCenterYInTimeline + offsetYOfRectAndVideoInTimeline;

            // Size uses the transform scale but not the rotation, so a rotated clip still gives
            // the unrotated area size.
            mattingAreaInTimelineWidth = scaledVideoWidth * (rectF.mRight - rectF.mLeft);
            mattingAreaInTimelineHeight = scaledVideoHeight * (rectF.mBottom - rectF.mTop);
            // loadBottomImage divides these distances by adjustScale to place the area on the
            // bottom view.
            mattingCenterDistanceX = mattingAreaCenterInTimelineX - timelineCenterX;
            mattingCenterDistanceY = mattingAreaCenterInTimelineY - timelineCenterY;
            Debugger.logDebug(TAG, "transformTimelineRectF(), mMaterialMattingAreaCenterInTimelinePositionX:"
                + mattingAreaCenterInTimelineX
                + ", mMaterialMattingAreaCenterInTimelinePositionY:" + mattingAreaCenterInTimelineY
                + "\n, " + "mMaterialMattingAreaCenterAndTimelineCenterDistanceX:" + mattingCenterDistanceX
                + ", mMaterialMattingAreaCenterAndTimelineCenterDistanceY:" + mattingCenterDistanceY
                + "\n, mMaterialMattingAreaInTimelineWidth:" + mattingAreaInTimelineWidth
                + ", mMaterialMattingAreaInTimelineHeight:" + mattingAreaInTimelineHeight);
        } else {
            Debugger.logDebug(TAG, "transformTimelineRectF, condition is null.");
        }
    }

    /**
     * load bottom image.
     * @param remeasure whether an earlier measurement is being redone
     */
    public void loadBottomImage(boolean remeasure) {
        // A remeasure lowers the count first, so this image's new report restores it to the total
        // and the finish listener fires again.
        if (remeasure) {
            measureCount--;
        }

        String bottomImageUrl = matting.getBottomImageUrl();
        // No URL means no bottom layout report, so one fewer is awaited and the bottom image
        // fields stay as they were.
        if (TextUtil.isEmpty(bottomImageUrl)) {
            pendingMessageCount--;
            return;
        }

        ImageLoader.getInstance().loadWithListener(context, bottomImageUrl, new ImageLoader.OnBitmapDownloadListener() {
            @Override
            public void onResourceReady(Drawable drawable) {
                // Cropping uses the reference size from the matting data and happens before the
                // drawable is shown.
                if (cropBottomImage) {
                    drawable = cropImage(drawable, matting.getReferenceSize());
                }

                bottomImageView.setImageDrawable(drawable);
                matting.getBottomImageScaleDegree();

                final ViewTreeObserver observer = bottomImageView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once, after the new drawable's first layout.
                        observer.removeOnGlobalLayoutListener(this);
                        // Uses the drawable's displayed size inside the view, not the view's own
                        // size.
                        Size bottomImageSize = DrawableUtil.getImageDisplaySize(bottomImageView);
                        bottomImageWidth = bottomImageSize.getWidth();
                        bottomImageHeight = bottomImageSize.getHeight();
                        bottomImageCenterX = bottomImageView.getPivotX() + bottomImageView.getLeft();
                        bottomImageCenterY = bottomImageView.getPivotY() + bottomImageView.getTop();

                        // adjustScale is the smaller ratio, matching the side on which the
                        // timeline is fitted. A 1080x1920 timeline shown at 270x480 gives 4 for
                        // both; a 400-pixel-wide timeline area then spans 100 view pixels.
                        float bottomImageAndTimelineRatioWidth = timeline.getWidth() * 1.0f / bottomImageWidth;
                        float bottomImageAndTimelineRatioHeight = timeline.getHeight() * 1.0f / bottomImageHeight;
                        adjustScale = 1.0f;
                        if (bottomImageAndTimelineRatioWidth > bottomImageAndTimelineRatioHeight) {
                            adjustScale = bottomImageAndTimelineRatioHeight;
                        } else {
                            adjustScale = bottomImageAndTimelineRatioWidth;
                        }
                        bottomCenterOffsetX = mattingCenterDistanceX / adjustScale;
                        bottomCenterOffsetY = mattingCenterDistanceY / adjustScale;
                        bottomMattingCenterX = bottomImageCenterX + bottomCenterOffsetX;
                        bottomMattingCenterY = bottomImageCenterY + bottomCenterOffsetY;
                        bottomMattingAreaWidth = mattingAreaInTimelineWidth / adjustScale;
                        bottomMattingAreaHeight = mattingAreaInTimelineHeight / adjustScale;
                        // Reported before the crop scaling below, so the fields above are measured
                        // without that view scale.
                        onMeasureOk();

                        // Fits the cropped image into the parent by view scale, using the smaller
                        // of the width and height ratios.
                        if (cropBottomImage) {
                            ViewGroup parent = (ViewGroup) bottomImageView.getParent();
                            int parentHeight = parent.getHeight();
                            float scale = Math.min(
                                parent.getWidth() * 1.f / bottomImageWidth,
                                parentHeight * 1.f / bottomImageHeight);
                            bottomImageView.setScaleX(scale);
                            bottomImageView.setScaleY(scale);
                        }
                    }
                });
            }
        });
    }

    /**
     * load top image.
     * @param remeasure whether an earlier measurement is being redone
     */
    public void loadTopImage(boolean remeasure) {
        // Reads the URL and clip again on each call, so a material replaced in the matting data is
        // picked up on a remeasure.
        topImageUrl = matting.getTopImageUrl();
        videoClip = matting.getVideoClip();

        boolean isImage = videoClip.isImage();
        Debugger.logDebug(TAG, "updateTopImage, isImage:" + isImage + ", topImagePath:" + topImageUrl);
        // The load size is capped by VideoUtils.compressSize of the clip's own size.
        Size imageSizeUpperLimit = VideoUtils.compressSize(new Size(videoClip.getWidth(), videoClip.getHeight()));
        // Pictures are loaded directly; for videos, the frame at currentStamp is shown.
        if (isImage) {
            ImageLoader.getInstance().loadWithSizeAndListener(context, topImageUrl, false, imageSizeUpperLimit, new ImageLoader.OnBitmapDownloadListener() {
                @Override
                public void onResourceReady(Drawable drawable) {
                    topImageDrawable = drawable;
                    topImageView.setImageDrawable(drawable);
                    observeTopImageLayout(remeasure);
                }
            });
        } else {
            ImageLoader.getInstance().loadVideoFrame(context, topImageUrl, currentStamp, imageSizeUpperLimit, false, new ImageLoader.OnBitmapDownloadListener() {
                @Override
                public void onResourceReady(Drawable drawable) {
                    topImageDrawable = drawable;
                    topImageView.setImageDrawable(drawable);
                    observeTopImageLayout(remeasure);
                }
            });
        }
    }

    /**
     * Returns the top view to its laid-out placement by clearing scale, translation and rotation
     * on the View.
     */
    public void resetTopImageTransform() {
        topImageView.setScaleX(1.0f);
        topImageView.setScaleY(1.0f);
        topImageView.setTranslationX(0.0f);
        topImageView.setTranslationY(0.0f);
        topImageView.setRotation(0.0f);
    }

    /**
     * adjust original image map to xml area.
     */
    public void adjustOriginalImagePosition() {
        // Reads fields filled by the layout callbacks; before those run, sizes are zero and the
        // fallbacks below apply.
        topRectF = matting.getTopRectF();

        // Top rectangle mapped to displayed top-image pixels: its size, and the offset of its
        // center from the image center.
        topImageAreaWidth = topImageWidth * (topRectF.mRight - topRectF.mLeft);
        topImageAreaHeight = topImageHeight * (topRectF.mBottom - topRectF.mTop);
        float topCenterPositionX = topImageWidth * (topRectF.mRight + topRectF.mLeft) / 2;
        float topCenterPositionY = topImageHeight * (topRectF.mBottom + topRectF.mTop) / 2;
        float topRectCenterOffsetAndTopRoundLayerCenterOffsetX = topCenterPositionX - topImageWidth / 2;
        float topRectCenterOffsetAndTopRoundLayerCenterOffsetY = topCenterPositionY - topImageHeight / 2;
        topImageAreaCenterX = topImageCenterX + topRectCenterOffsetAndTopRoundLayerCenterOffsetX;
        topImageAreaCenterY = topImageCenterY + topRectCenterOffsetAndTopRoundLayerCenterOffsetY;
        Debugger.logDebug(TAG, "adjustOriginalImagePosition, topImageAreaWidth:" + topImageAreaWidth + ", "
            + "topImageAreaHeight:" + topImageAreaHeight + ", topImageAreaCenterPositionX:" + topImageAreaCenterX
            + ", topImageAreaCenterPositionY" + topImageAreaCenterY);
        Debugger.logDebug(TAG, "adjustOriginalImagePosition, TopRect:" + topRectF.toString());
        Debugger.logDebug(TAG, "adjustOriginalImagePosition,top center pos x:" + topImageAreaCenterX
            + ", top center pos y:" + topImageAreaCenterY);
        // A rectangle covering the whole image is treated as nothing recognized, and a toast tells
        // the user.
        if (topRectF.mTop == 0 && topRectF.mLeft == 0 && topRectF.mRight == 1 && topRectF.mBottom == 1) {
            Debugger.logDebug(TAG, "adjustOriginalImagePosition,no area");
            hasMattingArea = false;
            ScreenUtils.showToast(context, context.getString(R.string.some_segments_recognized_nothing));
        } else {
            hasMattingArea = true;
        }

        // If the matting data holds a picture shot of the top matting, it replaces the drawable
        // shown in the top view.
        topMattingPicShot = matting.getTopMattingPicShot();
        if (topMattingPicShot != null) {
            topImageView.setImageBitmap(topMattingPicShot);
        }

        // A zero height would divide by zero below; using the frame height instead makes the scale
        // 1 in the first branch.
        if (bottomMattingAreaHeight == 0.0f) {
            Debugger.logDebug(TAG, "because bottom image matting area is empty, so do this.");
            bottomMattingAreaHeight = areaOriginalHeight;
        }

        if (topImageAreaHeight == 0.0f) {
            Debugger.logDebug(TAG, "because top image matting area is empty, so do this.");
            topImageAreaHeight = areaOriginalHeight;
        }

        // If the bottom area fits in the frame, both images are zoomed up to it and their area
        // centers moved to the frame center. Otherwise the frame itself is grown and moved onto
        // the bottom area, and the top image is matched to that.
        if (bottomMattingAreaHeight <= areaOriginalHeight) {
            Debugger.logDebug(TAG, "adjustOriginalImagePosition, one.");
            float bottomImageScale = 1.0f;
            float topImageScale = 1.0f;
            if (bottomMattingAreaHeight > 0.0f) {
                // Scale so the area height equals the frame height. Scaling about the pivot moves
                // a point at offset d from the center to center + d*s, so the translation is the
                // target minus that point. For example, frame 300 and area 100 give s = 3, and an
                // offset of 20 lands 60 from the center.
                bottomImageScale = areaOriginalHeight / bottomMattingAreaHeight;
                setZoomAndMove(bottomImageScale, bottomImageView,
                    areaOriginalCenterX - (bottomImageCenterX + bottomCenterOffsetX * bottomImageScale),
                    areaOriginalCenterY - (bottomImageCenterY + bottomCenterOffsetY * bottomImageScale));
            }

            if (topImageAreaHeight > 0.0f) {
                topImageScale = areaOriginalHeight / topImageAreaHeight;
                setZoomAndMove(topImageScale, topImageView,
                    areaOriginalCenterX - (topImageCenterX + topRectCenterOffsetAndTopRoundLayerCenterOffsetX * topImageScale),
                    areaOriginalCenterY - (topImageCenterY + topRectCenterOffsetAndTopRoundLayerCenterOffsetY * topImageScale));
            }
        } else {
            Debugger.logDebug(TAG, "adjustOriginalImagePosition, two.");
            float topImageScale = 1.0f;
            if (areaOriginalHeight > 0.0f) {
                // The frame is scaled up to the bottom area height and centered on the bottom
                // area; the bottom image keeps its transform.
                topImageScale = bottomMattingAreaHeight / areaOriginalHeight;
                setZoomAndMove(topImageScale, areaDrawableView, bottomMattingCenterX - areaOriginalCenterX,
                    bottomMattingCenterY - areaOriginalCenterY);
            }

            if (topImageAreaHeight > 0.0f) {
                // The top image is scaled so its area matches the bottom area height, then
                // centered on the bottom area.
                topImageScale = bottomMattingAreaHeight / topImageAreaHeight;
                setZoomAndMove(topImageScale, topImageView,
                    bottomMattingCenterX - (topImageCenterX + topRectCenterOffsetAndTopRoundLayerCenterOffsetX * topImageScale),
                    bottomMattingCenterY - (topImageCenterY + topRectCenterOffsetAndTopRoundLayerCenterOffsetY * topImageScale));
            }
        }
    }

    /**
     * get adjustment result.
     * @return TransformOffsetInfo
     */
    public TransformOffsetInfo getAdjustResult() {
        TransformOffsetInfo offsetInfo = new TransformOffsetInfo();
        if (transformOffsetInfo == null) {
            transformOffsetInfo = new TransformOffsetInfo();
        }

        // Smaller ratio between the displayed bottom and top image sizes, so top view scale
        // divided by it is relative to the bottom image. Bottom 540x960 with top 270x480 gives 2,
        // so a top view scale of 4 becomes 2 relative to the bottom.
        float widthRatio = bottomImageWidth * 1.0f / topImageWidth;
        float heightRatio = bottomImageHeight * 1.0f / topImageHeight;
        float scaleDegree = widthRatio > heightRatio ? heightRatio : widthRatio;
        float scaleX = topImageView.getViewScale() / scaleDegree;
        float scaleY = topImageView.getViewScale() / scaleDegree;
        // Top offset relative to the bottom view in bottom image pixels: subtract the bottom
        // translation and undo the bottom scale. It is then multiplied by adjustScale below to
        // reach timeline pixels.
        float transX = (topImageView.getViewTranslationX() - bottomImageView.getTranslationX()) / bottomImageView.getScaleX();
        float transY = (topImageView.getViewTranslationY() - bottomImageView.getTranslationY()) / bottomImageView.getScaleY();
        float rotation = topImageView.getViewRotation();

        offsetInfo.setTransXOffset(transX * adjustScale);
        // Y and rotation are negated to match the effect's axes, the inverse of the transY and
        // degree subtraction in transformTimelineRect.
        offsetInfo.setTransYOffset(-transY * adjustScale);
        // Scale is also divided by the bottom view scale, so zooming the bottom image does not
        // count as scaling the top.
        offsetInfo.setScaleXOffset(scaleX / bottomImageView.getScaleX());
        offsetInfo.setScaleYOffset(scaleY / bottomImageView.getScaleY());
        offsetInfo.setRotationZOffset(-rotation);

        Debugger.logDebug(TAG, "getAdjustResult, adjust result:" + offsetInfo.toString());
        return offsetInfo;
    }

    /**
     * Records the top image's displayed size and center from its first layout after a drawable is
     * set, then reports once.
     */
    private void observeTopImageLayout(boolean remeasure) {
        final ViewTreeObserver observer = topImageView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                observer.removeOnGlobalLayoutListener(this);
                Size topImageSize = DrawableUtil.getImageDisplaySize(topImageView);
                topImageHeight = topImageSize.getHeight();
                topImageWidth = topImageSize.getWidth();
                topImageCenterX = topImageView.getPivotX() + topImageView.getLeft();
                topImageCenterY = topImageView.getPivotY() + topImageView.getTop();
                // For the top image, the remeasure decrement happens here, just before the report,
                // rather than when loading starts.
                if (remeasure) {
                    measureCount--;
                }
                onMeasureOk();
            }
        });
    }

    /**
     * Applies translation and then scale to any view. For the top view, it also copies them into
     * ZoomAndMoveImageView's own stored values, which getAdjustResult reads, and records a fresh
     * snapshot in transformOffsetInfo.
     */
    private void setZoomAndMove(float scale, View imageView, float moveTransX, float moveTransY) {
        Debugger.logDebug(TAG, "setZoomAndMove, scale:" + scale + "," + "moveTransX:" + moveTransX + ", " + "moveTransY:" + moveTransY);
        imageView.setTranslationX(moveTransX);
        imageView.setTranslationY(moveTransY);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        if (imageView == topImageView) {
            topImageView.setViewTranslationX(topImageView.getTranslationX());
            topImageView.setViewTranslationY(topImageView.getTranslationY());
            topImageView.setViewScale(topImageView.getScaleX());

            if (transformOffsetInfo == null) {
                transformOffsetInfo = new TransformOffsetInfo();
            } else {
                // An existing snapshot is reset first, so no earlier values remain.
                transformOffsetInfo.resetDefault();
            }

            transformOffsetInfo.setTransXOffset(topImageView.getTranslationX());
            transformOffsetInfo.setTransYOffset(topImageView.getTranslationY());
            transformOffsetInfo.setScaleXOffset(topImageView.getScaleX());
            transformOffsetInfo.setScaleYOffset(topImageView.getScaleY());
            transformOffsetInfo.setRotationZOffset(topImageView.getRotation());
        }
    }

    /**
     * Opens the material picker through ARouter; pos is only logged.
     */
    private void pickMaterial(int pos, IVideoClip selectedVideoMaterial, String feedId) {
        Debugger.logDebug(TAG, "pickMaterial pos :" + pos);
        // Extras carry the current clip's source path, the feed id and the trimmed duration,
        // trimOut minus trimIn.
        Postcard postcard = ARouter.getInstance().build("/material/activity")
            .withString("material_replace_original_filepath", selectedVideoMaterial.getSrcFilePath())
            .withString("template_feed_id", feedId)
            .withLong("material_replace_duration", selectedVideoMaterial.getTrimOut() - selectedVideoMaterial.getTrimIn())
            .withInt("from_where_to_pickmaterials", 3)
            .withBoolean("Import Clip", true);
        // completion resolves the route's destination class, so a plain Intent can be built and
        // started for a result from this fragment.
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(getActivity(), postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        // 701 is the request code that onActivityResult checks.
        startActivityForResult(intent, 701);
    }

    private void setReplaceButtonVisible(boolean visible) {
        if (visible) {
            replaceButton.setVisibility(View.VISIBLE);
        } else {
            replaceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Affects the initial button state only if called before the view is created; onClick reads it
     * on every tap.
     */
    public void setReplaceButtonHidden(boolean replaceButtonHidden) {
        this.replaceButtonHidden = replaceButtonHidden;
    }

    public void setCropBottomImage(boolean cropBottomImage) {
        this.cropBottomImage = cropBottomImage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.logDebug(TAG, "onActivityResult," + "requestCode :" + requestCode
            + ", resultCode:" + resultCode);
        // Only a successful pick is forwarded, together with both list positions, the result
        // Intent and the provider's picker items.
        if (requestCode == 701 && resultCode == Activity.RESULT_OK) {
            if (materialReplaceListener != null) {
                materialReplaceListener.onMaterialReplaced(
                    matting.getMattingListPosition(),
                    matting.getEditClipListPosition(),
                    data, mIMaterialPickerProvider.getPickerItems());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the bottom image hides the replace button; tapping the top image toggles it
        // unless hiding is set.
        if (view.getId() == R.id.bottom_image_view) {
            setReplaceButtonVisible(false);
        } else if (view.getId() == R.id.top_image_view) {
            if (!replaceButtonHidden) {
                setReplaceButtonVisible(replaceButton.getVisibility() != View.VISIBLE);
            }
        } else if (view.getId() == R.id.matting_adjust_replace_button) {
            pickMaterial(matting.getMattingListPosition(), videoClip, matting.getTemplateFeedId());
        }
    }

    public void setMaterialReplaceListener(OnMattingReplaceMaterialListener materialReplaceListener) {
        this.materialReplaceListener = materialReplaceListener;
    }

    public void setFinishMeasuredListener(OnFinishMeasuredListener finishMeasuredListener) {
        this.finishMeasuredListener = finishMeasuredListener;
    }

    public void setTopImageTouchListener(OnTopImageTouchDownAndUpListener topImageTouchListener) {
        this.topImageTouchListener = topImageTouchListener;
    }

    @Override
    public void onTouchDown() {
        // Frame lines dim while the top image is touched and return to white on touch up.
        areaDrawableView.setAreaLineColor(context.getColor(R.color.white_50));
        if (topImageTouchListener != null) {
            topImageTouchListener.onTopImageTouchDown();
        }
    }

    @Override
    public void onTouchUp() {
        areaDrawableView.setAreaLineColor(Color.WHITE);
        if (topImageTouchListener != null) {
            topImageTouchListener.onTopImageTouchUp();
        }
    }

    @Override
    public void onDragStart() {
        // Starting a drag hides the replace button.
        setReplaceButtonVisible(false);
    }

    /**
     * Define call back interface.
     */
    public interface OnMattingReplaceMaterialListener {
        /**
         * material replace.
         * @param mattingPos position
         * @param clipPos clipPos
         * @param data Intent
         * @param pickerItems List<SimplePickerItem>
         */
        void onMaterialReplaced(int mattingPos, int clipPos, Intent data, List<SimplePickerItem> pickerItems);
    }

    /**
     *  Define call back interface.
     */
    public interface OnFinishMeasuredListener {
        /**
         * measure finished.
         */
        void onMeasureFinished();
    }

    /**
     *  Define call back interface.
     */
    public interface OnTopImageTouchDownAndUpListener {

        /**
         * OnTopImageTouchUp.
         */
        void onTopImageTouchUp();

        /**
         * OnTopImageTouchDown.
         */
        void onTopImageTouchDown();
    }
}
