/*
 * Draws one clip on the timeline track: a strip of thumbnails, optional filter and effect badges,
 * attached items, a duration label for video clips, and key-frame markers while selected.
 * drawClipText must run before drawClip, because it stores the file path and trim range and
 * creates the NvsIconGenerator that drawClip reads thumbnails from. Thumbnails come from the
 * generator's cache; a miss inside the visible area requests the frame asynchronously, and its
 * callback invalidates the clip, while the last bitmap drawn fills the cell in the meantime. reset
 * cancels and releases the generator, and the next drawClipText creates a new one.
 */
package com.coloros.videoeditor.engine.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClip;
import com.meicam.sdk.NvsIconGenerator;

import java.util.List;

public class VideoClipView implements IClipViewDraw {

    /**
     * Each thumbnail cell is 40dp wide; video cells are drawn square and other clips 30dp tall.
     */
    private static final int clipWidth = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 40);
    private static final int clipHeight = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 30);
    /**
     * Clip time covered by one cell at scale 1; thumbnails are requested at multiples of it so
     * their cache keys match.
     */
    private static final long frameDuration = ZoomUtil.getInstance().pixelsToTime(clipWidth);
    private static final int durationTextX = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 12);
    /**
     * Divided by fontScale so the system font-size setting does not enlarge text inside the
     * fixed-height track.
     */
    private static final int clipTextSize = (int) (AppUtil.getInstance().getAppGlobal().getContext().
            getResources().getDimensionPixelSize(R.dimen.editor_time_line_clip_text_size) / AppUtil.getInstance().getAppGlobal().getContext().getResources().getConfiguration().fontScale);
    private static final int filterTextSize = (int) (AppUtil.getInstance().getAppGlobal().getContext().
            getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_size) / AppUtil.getInstance().getAppGlobal().getContext().getResources().getConfiguration().fontScale);
    private static final int textPaddingHorizontal = AppUtil.getInstance().getAppGlobal().getContext().
            getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_left_and_right);
    private static final int textPaddingVertical = AppUtil.getInstance().getAppGlobal().getContext().
            getResources().getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_top_and_bottom);
    private static final int cornerRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 3);
    private static final int tagSpacing = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 2);
    private static final int tagGap = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 2.67f);
    private static final Bitmap keyFrameIcon =
            BitmapFactory.decodeResource(AppUtil.getInstance().getAppGlobal().getContext().getResources(), R.drawable.engine_key_frame_icon);
    private static final Bitmap keyFrameSelectedIcon =
            BitmapFactory.decodeResource(AppUtil.getInstance().getAppGlobal().getContext().getResources(), R.drawable.engine_key_frame_select_icon);
    private static final int keyFrameHalfWidth =
            (int) AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimension(R.dimen.editor_key_frame_half_width);
    private static final int keyFrameHalfHeight =
            (int) AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimension(R.dimen.editor_key_frame_half_height);
    private static final int keyFrameSelectedHalfWidth =
            (int) AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimension(R.dimen.editor_key_frame_select_half_width);
    private static final int keyFrameSelectedHalfHeight =
            (int) AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimension(R.dimen.editor_key_frame_select_half_height);

    private NvsIconGenerator iconGenerator;
    /**
     * Last thumbnail drawn, or the first-frame icon; used as a placeholder for cells whose frame
     * is not cached yet.
     */
    private Bitmap iconBitmap;
    private String filePath;
    /**
     * Trim range in source time, stored by drawClipText.
     */
    private long trimIn;
    private long trimOut;
    private Paint paint;
    private Paint.FontMetrics fontMetrics;
    private float textHeight;
    private float textBaseline;
    private Path tagPath;
    private Matrix matrix;
    private ClipViewAttacher attacher;
    /**
     * Reused each draw to receive the clip's locally visible portion.
     */
    private Rect visibleRect = new Rect();
    // 片段是否倒放
    private boolean reversePlay = false;

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper wrapper) {
        // Created once and retargeted to whichever wrapper is being drawn.
        if (attacher == null) {
            attacher = new ClipViewAttacher(wrapper);
        } else {
            attacher.setWrapper(wrapper);
        }
        boolean clipVisible = wrapper.getLocalVisibleRect(visibleRect);

        ClipModel model = wrapper.getRelativeData();
        boolean isVideoClip = model.isVideoClip();
        if (paint == null) {
            paint = new Paint();
        }
        paint.reset();
        paint.setAntiAlias(true);
        // Enough cells to span the canvas plus five spare, so partly visible cells at both ends
        // are filled.
        int clipCount = canvas.getWidth() / clipWidth + 5;

        //trimIn为使用的部分
        int cacheIndex = (int) ((trimIn / frameDuration / model.getSpeed()) * ZoomUtil.getInstance().getScale());
        // Pixel remainder of trimIn past the start of that cell, so the strip shifts left and the
        // first thumbnail starts mid-cell; in the example above this is about half a cell.
        int offset = (int) (ZoomUtil.getInstance().timeToScaledPixels((long) (trimIn / model.getSpeed())) - (cacheIndex * clipWidth)) % clipWidth;
        if (matrix == null) {
            matrix = new Matrix();
        }

        //计算判断段落是否可见
        long clipLeft = (long) (ZoomUtil.getInstance().pixelsToScaledTime(visibleRect.left) * model.getSpeed() + trimIn);
        long clipRight = (long) (ZoomUtil.getInstance().pixelsToScaledTime(visibleRect.right) * model.getSpeed() + trimIn);
        clipLeft /= frameDuration;
        clipLeft *= frameDuration;
        clipRight /= frameDuration;
        clipRight = (clipRight + 1) * frameDuration;

        for (int i = cacheIndex; i <= (clipCount + cacheIndex); i++) {
            // Source time of cell i, truncated to a whole multiple of frameDuration so it matches
            // requested keys; at scale 2, cells 2 and 3 both map to frame 1 and share a thumbnail.
            long time = (int) (i * model.getSpeed() / ZoomUtil.getInstance().getScale()) * frameDuration;

            Bitmap bitmap = iconGenerator.getIconFromCache(filePath, time, 0);
            if (bitmap != null) {
                iconBitmap = bitmap;
                // Center-crop: the larger of the width and height scales makes the bitmap cover
                // the cell; when the width scale wins, the image is moved up by half its overflow
                // to center it vertically.
                float scale = clipWidth * 1f / bitmap.getWidth();
                float scaleHeight = (isVideoClip ? clipWidth : clipHeight) * 1f / bitmap.getHeight();
                float mixScal = Math.max(scaleHeight, scale);
                int offsetY = 0;
                if (mixScal == scale && scale > scaleHeight) {
                    offsetY = (int) ((bitmap.getHeight() * scale - (isVideoClip ? clipWidth : clipHeight)) / 2f);
                }

                matrix.setScale(mixScal, mixScal);
                // Cells are laid out from x = 0 counting from cacheIndex, pulled left by offset.
                matrix.postTranslate(((i - cacheIndex) * clipWidth) - offset, -offsetY);
                canvas.drawBitmap(bitmap, matrix, paint);
            } else {
                //不在缓存中则抛出异步任务进行缓存
                if (clipVisible) {
                    // Only cells inside the visible, frame-snapped span are requested, so spare
                    // off-screen cells do not start decodes.
                    if (time >= clipLeft && time <= clipRight) {
                        iconGenerator.getIcon(filePath, time, 0);
                    }
                }
                // Falls back to the latest bitmap so the cell shows something until onIconReady
                // triggers a redraw.
                if (iconBitmap != null) {
                    float scale = clipWidth * 1f / iconBitmap.getWidth();
                    float scaleHeight = (isVideoClip ? clipWidth : clipHeight) * 1f / iconBitmap.getHeight();
                    float mixScal = Math.max(scaleHeight, scale);
                    int offsetY = 0;
                    if (mixScal == scale && scale > scaleHeight) {
                        offsetY = (int) ((iconBitmap.getHeight() * scale - (isVideoClip ? clipWidth : clipHeight)) / 2f);
                    }
                    matrix.setScale(mixScal, mixScal);
                    matrix.postTranslate(((i - cacheIndex) * clipWidth) - offset, -offsetY);
                    canvas.drawBitmap(iconBitmap, matrix, paint);
                }
            }
        }
        List<ClipModel.TagType> tags = model.getTags();
        if (tags != null) {
            String fxName = null;
            String filterName = null;
            for (ClipModel.TagType tag : tags) {
                // Kind 1 is read as the effect label and kind 2 as the filter label; if several
                // tags share a kind, the last one wins.
                if (tag.kind == 1) {
                    fxName = tag.label;
                } else if (tag.kind == 2) {
                    filterName = tag.label;
                }
            }

            if (tagPath == null) {
                tagPath = new Path();
            }
            paint.setTextSize(filterTextSize);
            fontMetrics = paint.getFontMetrics();
            textHeight = fontMetrics.descent - fontMetrics.ascent;
            textBaseline = Math.abs(fontMetrics.ascent);
            float checkWidth = 0;

            // The left inset shrinks with zoom below scale 1 (scale 0.5 halves it) and never
            // exceeds tagSpacing.
            int leftPosition = (int) Math.min(tagSpacing, tagSpacing * ZoomUtil.getInstance().getScale());
            if (!TextUtils.isEmpty(filterName)) {
                paint.setColor(AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.filter_item_background_normal));
                tagPath.reset();
                checkWidth = paint.measureText(filterName);

                // Badge width is text width plus horizontal padding on both sides; height is text
                // height plus vertical padding on both sides.
                tagPath.addRoundRect(leftPosition, 0, leftPosition + checkWidth + (textPaddingHorizontal << 1),
                        textHeight + (textPaddingVertical << 1), cornerRadius, cornerRadius, Path.Direction.CW);
                // 加一个矩形块，把左下角的圆角去掉
                tagPath.addRect(leftPosition, (textHeight + (textPaddingVertical << 1)) / 2f,
                        leftPosition + (textHeight + (textPaddingVertical << 1)) / 2f,
                        textHeight + (textPaddingVertical << 1), Path.Direction.CW);
                // 加一个矩形块，把右上角的圆角去掉
                tagPath.addRect(leftPosition + (checkWidth + (textPaddingHorizontal << 1)) / 2, 0,
                        leftPosition + checkWidth + (textPaddingHorizontal << 1),
                        (textHeight + (textPaddingVertical << 1)) / 2f, Path.Direction.CW);
                canvas.drawPath(tagPath, paint);

                paint.setColor(Color.WHITE);
                // Text starts inside the padding, with its baseline one ascent below the top
                // padding.
                canvas.drawText(filterName, leftPosition + textPaddingHorizontal, textBaseline + textPaddingVertical, paint);
            }

            if (!TextUtils.isEmpty(fxName)) {
                paint.setColor(AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.fx_item_background_normal));
                tagPath.reset();
                float fxNameLength = paint.measureText(fxName);

                if (!TextUtils.isEmpty(filterName)) {
                    // With both badges present, the effect badge starts after the full filter
                    // badge width plus tagGap.
                    leftPosition += (int) (checkWidth + tagGap + (textPaddingHorizontal << 1));
                }

                tagPath.addRoundRect(leftPosition, 0, leftPosition + fxNameLength + (textPaddingHorizontal << 1),
                        textHeight + (textPaddingVertical << 1), cornerRadius, cornerRadius, Path.Direction.CW);
                // 加一个矩形块，把左下角的圆角去掉
                tagPath.addRect(leftPosition, (textHeight + (textPaddingVertical << 1)) / 2f,
                        leftPosition + (textHeight + (textPaddingVertical << 1)) / 2f,
                        textHeight + (textPaddingVertical << 1), Path.Direction.CW);
                // 加一个矩形块，把右上角的圆角去掉
                tagPath.addRect(leftPosition + (fxNameLength + (textPaddingHorizontal << 1)) / 2, 0,
                        leftPosition + fxNameLength + (textPaddingHorizontal << 1),
                        (textHeight + (textPaddingVertical << 1)) / 2f, Path.Direction.CW);
                canvas.drawPath(tagPath, paint);

                paint.setColor(Color.WHITE);
                canvas.drawText(fxName, leftPosition + textPaddingHorizontal, textBaseline + textPaddingVertical, paint);
            }
        }
        // Attachments are drawn after thumbnails and badges, so they paint over them.
        attacher.drawAttachments(canvas);

        // 视频才显示时长文本
        if (isVideoClip) {
            paint.setAntiAlias(true);
            paint.setTextSize(clipTextSize);
            paint.setColor(Color.WHITE);
            // Trimmed source length divided by speed gives the on-track length, and the model's
            // effective duration is used when it comes out 0; 4,000,000 trimmed at speed 2 gives
            // 2,000,000, shown as 2.0s.
            long duration = (long) ((trimOut - trimIn) / model.getSpeed());
            String displayText = String.format("%.1fs",
                    (duration == 0 ? model.getEffectiveDuration() : duration) / 1000000f);

            fontMetrics = paint.getFontMetrics();
            // Centers the text vertically: half the canvas height, plus the ascent, minus half the
            // text height.
            textBaseline = (canvas.getHeight() >> 1) + Math.abs(fontMetrics.ascent)
                    - (fontMetrics.descent - fontMetrics.ascent) / 2f;
            canvas.drawText(displayText, durationTextX, textBaseline, paint);
        }

        // 绘制关键帧
        boolean selected = wrapper.isSelected();
        if (selected && model.getClip() != null) {
            List<BaseKeyFrameInfo> keyFrameInfoList = model.getClip().getKeyFrameList();
            if (keyFrameInfoList != null) {
                int xPos = -1;
                for (BaseKeyFrameInfo keyFrameInfo : keyFrameInfoList) {
                    // While the user is trimming, key frames are placed against the in-progress
                    // trim start so they move with the handle.
                    long in = wrapper.isTrimming() ? wrapper.getAdjustTrimIn() : model.getTrimIn();
                    long time = keyFrameInfo.getTime() - in;
                    if (time < 0) { // 位于裁剪起点之前的关键帧不绘制
                        continue;
                    }
                    int x = (int) ZoomUtil.getInstance().timeToScaledPixels(time);
                    // Matched by exact time against the wrapper's selected point; if several
                    // match, the last one's x is kept.
                    if (keyFrameInfo.getTime() == wrapper.getSelectKeyframeInPoint()) {
                        xPos = x;
                    } else if (keyFrameIcon != null) {
                        // Icon centered on the key frame's x and on the track's vertical middle.
                        canvas.drawBitmap(keyFrameIcon, x - keyFrameHalfWidth,
                                canvas.getHeight() / 2 - keyFrameHalfHeight, paint);
                    }
                }
                if (xPos > -1 && keyFrameSelectedIcon != null) { //如果有选中的关键帧，最后绘制以避免被遮挡
                    canvas.drawBitmap(keyFrameSelectedIcon, xPos - keyFrameSelectedHalfWidth,
                            canvas.getHeight() / 2 - keyFrameSelectedHalfHeight, paint);
                }
            }
        }
    }

    @Override
    public void drawClipText(ClipViewWrapper wrapper, String filePath, long trimIn, long trimOut) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // The wrapper's clip must be a MeicamVideoClip for this cast.
        MeicamVideoClip clip = (MeicamVideoClip) wrapper.getRelativeData().getClip();
        if (reversePlay != clip.isReversePlay()) {
            reversePlay = clip.isReversePlay();
        }

        this.trimIn = trimIn;
        this.trimOut = trimOut;
        // The generator and its callback are created once per instance, and the callback keeps the
        // wrapper passed to this first call.
        if (iconGenerator == null) {
            iconGenerator = new NvsIconGenerator();
            iconGenerator.setIconCallback(new NvsIconGenerator.IconCallback() {
                @Override
                public void onIconReady(Bitmap bitmap, long originalStamp, long currentStamp) {
                    if (bitmap != null) {
                        // A frame at time 0 is posted to the UI thread as the placeholder only if
                        // none is set yet; every ready icon triggers a redraw so drawClip picks it
                        // up from the cache.
                        if (originalStamp == 0) {
                            wrapper.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (iconBitmap == null) {
                                        iconBitmap = bitmap;
                                    }
                                }
                            });
                        }
                        wrapper.invalidateClip();
                    }
                }
            });
        }

        if (!filePath.equals(this.filePath)) {
            this.filePath = filePath;
        }
        // First-frame placeholder: taken from the cache when present, otherwise requested and
        // later filled in by the callback.
        if (iconBitmap == null) {
            iconBitmap = iconGenerator.getIconFromCache(this.filePath, 0, 0);
            if (iconBitmap == null) {
                iconGenerator.getIcon(this.filePath, 0, 0);
            }
        }
        wrapper.invalidateClip();
    }

    @Override
    public void reset() {
        // Nulling the field lets the next drawClipText build a new generator; drawClip reads
        // iconGenerator without a null check, so it must not run before that.
        if (iconGenerator != null) {
            iconGenerator.cancelTask(0);
            iconGenerator.setIconCallback(null);
            if (!iconGenerator.isReleased()) {
                iconGenerator.release();
            }
            iconGenerator = null;
        }
    }
}
