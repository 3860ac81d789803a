/*
 * Draws one clip on a timeline canvas. It tiles a single thumbnail across the width, then overlays
 * filter and transition labels and the attachments drawn by ClipViewAttacher. For video clips it
 * adds a centred duration text, and for a selected clip it adds keyframe markers. drawClipText has
 * to run first: it stores the trim range and takes the thumbnail from the NvsIconGenerator cache
 * or requests it asynchronously. The async callback sets thumbBitmap and invalidates the wrapper,
 * and only then does drawClip paint anything. reset drops the bitmap and releases the generator,
 * so the next drawClipText builds a new generator and reloads the thumbnail.
 */
package com.coloros.videoeditor.engine.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.meicam.sdk.NvsIconGenerator;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 绘制图片 clip
 */
public class PictureClipView implements IClipViewDraw {
    /**
     * 图片填充固定宽度
     */
    private static final int tileWidth = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 40f);

    /**
     * tile 高度
     */
    private static final int tileHeight = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 30f);

    /**
     * 时间文字距离左边的margin
     */
    private static final int timeTextMargin = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 12f);

    /**
     * 绘制CLIP时间文字大小
     */
    private static final int clipTextSize = (int) (AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_clip_text_size) / AppUtil.getInstance().getAppGlobal().getContext().getResources().getConfiguration().fontScale);

    /**
     * 滤镜/转场标签文字大小
     */
    private static final int filterTextSize = (int) (AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_size) / AppUtil.getInstance().getAppGlobal().getContext().getResources().getConfiguration().fontScale);
    
    /**
     * 滤镜标签文字左右Margin
     */
    private static final int filterTextMarginHorizontal = AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_left_and_right);

    /**
     * 滤镜标签文字上下Margin
     */
    private static final int filterTextMarginVertical = AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_top_and_bottom);

    /**
     * 滤镜标签 圆角半径
     */
    private static final int tagCornerRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 3f);

    /**
     * 标签位置到Clip左面最小距离
     */
    private static final int tagMinOffset = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 2f);

    /**
     * 两个标签之间的间隔
     */
    private static final int tagSeparatorWidth = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 2.67f);

    /**
     * 关键帧 图标
     */
    private static final Bitmap keyFrameIcon = BitmapFactory.decodeResource(AppUtil.getInstance().getAppGlobal().getContext().getResources(), R.drawable.engine_key_frame_icon);

    /**
     * 关键帧被选中时 图标
     */
    private static final Bitmap keyFrameSelectedIcon = BitmapFactory.decodeResource(AppUtil.getInstance().getAppGlobal().getContext().getResources(), R.drawable.engine_key_frame_select_icon);

    /**
     * 关键帧 图标宽度一半
     */
    private static final int keyFrameHalfWidth = (int) (AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimension(R.dimen.editor_key_frame_half_width));

    /**
     * 关键帧 图标高度一半
     */
    private static final int keyFrameHalfHeight = (int) (AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimension(R.dimen.editor_key_frame_half_height));
    /**
     * 关键帧被选中 图标宽度一半
     */
    private static final int keyFrameSelectHalfWidth = (int) (AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimension(R.dimen.editor_key_frame_select_half_width));

    /**
     * 关键帧被选中 图标高度一半
     */
    private static final int keyFrameSelectHalfHeight = (int) (AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimension(R.dimen.editor_key_frame_select_half_height));

    /**
     * Created lazily on the first drawClip and re-pointed at whichever wrapper is passed to each
     * later drawClip.
     */
    private ClipViewAttacher attacher;
    /**
     * 缩略图生成器
     */
    private NvsIconGenerator iconGenerator;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 图片填充用到的矩阵
     */
    private Matrix matrix;

    /**
     * 当前尺寸绘制时的其实位置 平移是 以此位置做增量
     */
    private int lastContentMarginLeft;

    /**
     * 前一次 设置的文件path
     */
    private String thumbPath;

    /**
     * 缩略图
     */
    private Bitmap thumbBitmap;

    /**
     * 滤镜Tag路径
     */
    private Path tagPath;

    /**
     * 计算文字基线位置的
     */
    private float textBaseline;

    /**
     * Scratch values recomputed on every draw at the paint's current text size; they are not kept
     * valid between draws.
     */
    private Paint.FontMetrics fontMetrics;
    private float textHeight;

    /**
     * Trim range last passed to drawClipText; for video clips, (trimOut - trimIn) divided by the
     * clip speed gives the microsecond duration shown as text.
     */
    private long trimIn;
    private long trimOut;

    /**
     * Weak so the async icon callback does not keep the wrapper alive; it is set only when the
     * generator is created, so it keeps the first wrapper seen.
     */
    private WeakReference<ClipViewWrapper> wrapperRef;

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper wrapper) {
        // 如果缩略图没有初始化完成 则直接返回
        if (thumbBitmap == null) {
            // Nothing is drawn until a thumbnail exists; the icon callback or a cache hit in
            // drawClipText invalidates the wrapper so this runs again.
            return;
        }

        if (attacher == null) {
            attacher = new ClipViewAttacher(wrapper);
        } else {
            attacher.setWrapper(wrapper);
        }

        ClipModel clipModel = wrapper.getRelativeData();
        boolean isVideo = clipModel.isVideoClip();
        if (paint == null) {
            paint = new Paint();
        }
        // Reset clears the text size and colour left over from the previous draw's labels and
        // duration text.
        paint.reset();
        paint.setAntiAlias(true);

        if (matrix == null) {
            matrix = new Matrix();
        }


        // 当前 clip 的 左边 x position
        int contentMarginLeft = wrapper.getContentMarginLeft();

        // remainderX is the scroll distance from the anchor position modulo tileWidth; e.g.
        // tileWidth 120 px and a 250 px move give 10 px, so tiles shift by less than one tile.
        int remainderX = 0;

        // 算出超出 当前 tile 固定宽度的值 相当于 OpenGL 里的 取模
        if (lastContentMarginLeft != contentMarginLeft && lastContentMarginLeft != 0) {
            // 每次移动不一定 是 tile的倍数
            remainderX = Math.abs(contentMarginLeft - lastContentMarginLeft) % tileWidth;
        }

        // 宽度按照 的显示 tile 的个数 + 2
        int localTileWidth = canvas.getWidth() / tileWidth + 2;


        // 计算bitmap宽度 是 tile 宽度 的 百分之
        float widthScale = tileWidth * 1.0F / thumbBitmap.getWidth();
        // 计算bitmap高度 是 tile 高度 的 百分之
        float heightScale = (isVideo ? tileWidth : tileHeight) * 1.0F / thumbBitmap.getHeight();


        // The larger scale makes the thumbnail cover the tile in both directions. E.g. a 200x100
        // bitmap with tileWidth 120 and tileHeight 90 gives widthScale 0.6 and heightScale 0.9, so
        // it is drawn at 180x90; the extra width is overdrawn by the next tile.
        float scale = Math.max(heightScale, widthScale);

        // 从中点居中裁切 超高部分
        int cutHeight = 0;
        // When width dominates, the scaled height exceeds the target and the image is moved up by
        // half the excess. E.g. a 100x200 bitmap, tileWidth 120 and tileHeight 90 give scale 1.2,
        // scaled height 240 and cutHeight (240 - 90) / 2 = 75.
        if (widthScale > heightScale) {
            cutHeight = (int) ((thumbBitmap.getHeight() * widthScale - (isVideo ? tileWidth : tileHeight)) / 2);
        }



        // 绘制详情
        for (int i = 0; i < localTileWidth; i++) {

            // setScale replaces the whole matrix, so translations from earlier tiles do not
            // accumulate.
            matrix.setScale(scale, scale);

            // 左边界小 则 向左绘制
            int contentDistance = contentMarginLeft - lastContentMarginLeft;
            // If the content moved left of the anchor, drawing starts one tile earlier and shifts
            // right by the remainder; otherwise it shifts left. The two extra tiles in the count
            // cover both edges after the shift.
            if (contentDistance < 0) {
                matrix.postTranslate((i - 1) * tileWidth + remainderX, -cutHeight);
            } else {
                matrix.postTranslate(i * tileWidth - remainderX, -cutHeight);
            }

            canvas.drawBitmap(thumbBitmap, matrix, paint);
        }


        // The anchor is captured only while it is still 0, so later draws measure their offset
        // from the first nonzero position.
        if (lastContentMarginLeft == 0) {
            lastContentMarginLeft = contentMarginLeft;
        }

        // 绘制 滤镜、转场效果 标签
        List<ClipModel.TagType> tags = clipModel.getTags();
        // Kind 1 is the transition label and kind 2 the filter label; if a kind repeats, the last
        // tag wins.
        if (tags != null) {
            String filterLabel = null;
            String transLabel = null;
            for (ClipModel.TagType tag : tags) {
                if (tag.kind == 1) {
                    transLabel = tag.label;
                } else if (tag.kind == 2) {
                    filterLabel = tag.label;
                }
            }

            if (tagPath == null) {
                tagPath = new Path();
            }

            // textHeight is the full ascent-to-descent height, and using the ascent's magnitude as
            // the baseline puts the text's top at y = 0 before the margin is added.
            paint.setTextSize(filterTextSize);
            fontMetrics = paint.getFontMetrics();
            textHeight = fontMetrics.descent - fontMetrics.ascent;
            textBaseline = Math.abs(fontMetrics.ascent);

            // The start offset shrinks when the zoom scale is below 1 and never exceeds
            // tagMinOffset; e.g. a 6 px offset at scale 0.5 gives 3 px.
            int currX = (int) Math.min(tagMinOffset, tagMinOffset * ZoomUtil.getInstance().getScale());
            float filterTxtWidth = 0;
            if (!TextUtils.isEmpty(filterLabel)) {
                paint.setColor(AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.filter_item_background_normal));
                // The path is cleared before each tag. The rounded rectangle is then covered by
                // square bottom-left and top-right quarters, so only the top-left and bottom-right
                // corners stay rounded.
                tagPath.reset();
                filterTxtWidth = paint.measureText(filterLabel);
                // 圆角矩形
                tagPath.addRoundRect(currX,0,currX + filterTxtWidth + (filterTextMarginHorizontal << 1),textHeight + (filterTextMarginVertical << 1)
                        ,tagCornerRadius,tagCornerRadius,Path.Direction.CW);

                // 左下角直角
                tagPath.addRect(currX,(textHeight + (filterTextMarginVertical << 1)) / 2,currX + (textHeight + (filterTextMarginVertical << 1)) / 2,textHeight + (filterTextMarginVertical << 1),Path.Direction.CW);

                // 右上角 直角
                tagPath.addRect(currX + (filterTxtWidth + (filterTextMarginHorizontal << 1)) / 2,0,currX + filterTxtWidth + (filterTextMarginHorizontal << 1),(textHeight + (filterTextMarginVertical << 1)) / 2,Path.Direction.CW);

                // 绘制矩形
                canvas.drawPath(tagPath,paint);

                // 绘制文字
                paint.setColor(Color.WHITE);
                // Text is inset by the horizontal margin, and its baseline is offset by the
                // vertical margin, so it sits inside the box.
                canvas.drawText(filterLabel,currX + filterTextMarginHorizontal,textBaseline + filterTextMarginVertical,paint);
            }

            if (!TextUtils.isEmpty(transLabel)) {
                paint.setColor(AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.fx_item_background_normal));
                tagPath.reset();
                float transLabelWidth = paint.measureText(transLabel);
                if (!TextUtils.isEmpty(filterLabel)) {
                    // The transition tag follows the filter tag. E.g. currX 6, filter text 50,
                    // separator 8 and margins 8 give 6 + 50 + 8 + 16 = 80.
                    currX += filterTxtWidth + tagSeparatorWidth + (filterTextMarginHorizontal << 1);
                }

                // 圆角矩形
                tagPath.addRoundRect(currX,0,currX + transLabelWidth + (filterTextMarginHorizontal << 1),textHeight + (filterTextMarginVertical << 1)
                        ,tagCornerRadius,tagCornerRadius,Path.Direction.CW);

                // 左下角直角
                tagPath.addRect(currX,(textHeight + (filterTextMarginVertical << 1)) / 2,currX + (textHeight + (filterTextMarginVertical << 1)) / 2,textHeight + (filterTextMarginVertical << 1),Path.Direction.CW);

                // 右上角 直角
                tagPath.addRect(currX + (transLabelWidth + (filterTextMarginHorizontal << 1)) / 2,0,currX + transLabelWidth + (filterTextMarginHorizontal << 1),(textHeight + (filterTextMarginVertical << 1)) / 2,Path.Direction.CW);

                // 绘制矩形
                canvas.drawPath(tagPath,paint);

                // 绘制文字
                paint.setColor(Color.WHITE);
                canvas.drawText(transLabel,currX + filterTextMarginHorizontal,textBaseline + filterTextMarginVertical,paint);
            }
        }

        // draw attachments
        attacher.drawAttachments(canvas);

        // The duration text is drawn after the attachments, so it stays on top of them.
        if (isVideo) {
            // 绘制中间 文字
            paint.setTextSize(clipTextSize);
            paint.setColor(Color.WHITE);

            // E.g. trimIn 0, trimOut 4,000,000 and speed 2 give 2,000,000 µs, shown as "2.0s". A
            // zero result, as when both trims are unset, falls back to the clip's effective
            // duration.
            long effectTime = (long) ((trimOut - trimIn) / clipModel.getSpeed());
            if (effectTime == 0) {
                effectTime = clipModel.getEffectiveDuration();
            }
            String text = String.format("%.1fs",effectTime / 1000000F);
            fontMetrics = paint.getFontMetrics();
            // Centres the text vertically: half the canvas height, plus the ascent, minus half the
            // text height.
            textBaseline = (canvas.getHeight() >> 1) + Math.abs(fontMetrics.ascent) - (fontMetrics.descent - fontMetrics.ascent) / 2;
            canvas.drawText(text,timeTextMargin,textBaseline,paint);
        }


        // 绘制 关键帧
        if (wrapper.isSelected() && clipModel.getClip() != null) {
            // Keyframe markers appear only on a selected clip that has an underlying clip object.
            List<BaseKeyFrameInfo> keyFrames = clipModel.getClip().getKeyFrameList();
            if (keyFrames != null) {
                int selectFrameX = -1;
                for (BaseKeyFrameInfo keyFrame : keyFrames) {

                    // While the user is trimming, the adjusted trim-in is used, so markers follow
                    // the dragged edge; keyframes before the trim start are skipped.
                    long trimIn = wrapper.isTrimming() ? wrapper.getAdjustTrimIn() : clipModel.getTrimIn();
                    long relativeTime = keyFrame.getTime() - trimIn;
                    if (relativeTime < 0) {
                        continue;
                    }

                    // 根据当前时间 与scale级别 计算关键帧的位置
                    int currKeyFrameX = (int) ZoomUtil.getInstance().timeToScaledPixels(relativeTime);
                    // The selected keyframe is held back and drawn last, below, so a plain icon
                    // drawn later cannot cover it.
                    if (keyFrame.getTime() == wrapper.getSelectKeyframeInPoint()) {
                        selectFrameX = currKeyFrameX;
                    } else {
                        if (keyFrameIcon != null) {
                            // Subtracting half the icon size centres it on the keyframe's x and on
                            // the canvas's vertical middle.
                            canvas.drawBitmap(keyFrameIcon, currKeyFrameX - keyFrameHalfWidth, canvas.getHeight() / 2 - keyFrameHalfHeight, paint);
                        }
                    }
                }

                // 绘制被选中关键帧为了防止点选情况下 选中关键帧被非选中状态覆盖
                if (selectFrameX > -1) {
                    if (keyFrameSelectedIcon != null) {
                        canvas.drawBitmap(keyFrameSelectedIcon, selectFrameX - keyFrameSelectHalfWidth, canvas.getHeight() / 2 - keyFrameSelectHalfHeight, paint);
                    }
                }
            }
        }
    }

    @Override
    public void drawClipText(ClipViewWrapper wrapper, String filePath,long trimIn,long trimOut) {
        // An empty path is ignored, and the stored trim range and thumbnail are left as they were.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // The trim range is stored before the reuse check, so a path that has not changed still
        // refreshes the duration text.
        this.trimIn = trimIn;
        this.trimOut = trimOut;

        // 不需要更新缩略图
        if (thumbBitmap != null && filePath.equals(thumbPath)) {
            // Same file and a loaded bitmap: only a redraw is needed.
            wrapper.invalidateClip();
            return;
        }

        thumbPath = filePath;

        // 初始化iconGenerator
        if (iconGenerator == null) {
            // The generator and its callback are built once per instance, or again after reset.
            wrapperRef = new WeakReference<>(wrapper);
            iconGenerator = new NvsIconGenerator();
            iconGenerator.setIconCallback(new NvsIconGenerator.IconCallback() {
                @Override
                public void onIconReady(Bitmap bitmap, long inPoint, long taskId) {
                    // A null result is ignored, which leaves drawClip returning early.
                    if (bitmap != null) {
                        thumbBitmap = bitmap;
                        if (wrapperRef != null) {
                            ClipViewWrapper viewWrapper = wrapperRef.get();
                            if (viewWrapper != null) {
                                viewWrapper.invalidateClip();
                            }
                        }
                    }
                }
            });
        }

        // Both lookups use time 0. A cache hit is used at once; otherwise the request runs in the
        // background and its result arrives through the callback above.
        Bitmap thumb = iconGenerator.getIconFromCache(filePath,0, 0);
        if (thumb != null) {
            thumbBitmap = thumb;
            wrapper.invalidateClip();
        } else {
            iconGenerator.getIcon(filePath,0, 0);
        }
    }

    @Override
    public void reset() {
        if (thumbBitmap != null) {
            thumbBitmap = null;
        }

        if (iconGenerator != null) {
            // The callback is detached and the field nulled. thumbPath is kept, but because
            // thumbBitmap is now null, the next drawClipText reloads the thumbnail.
            iconGenerator.cancelTask(0);
            iconGenerator.setIconCallback(null);

            if (!iconGenerator.isReleased()) {
                iconGenerator.release();
            }

            iconGenerator = null;
        }
    }
}
