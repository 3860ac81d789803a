/*
 * Draws an audio clip onto a timeline canvas: a background fill, a waveform built from peak data,
 * beat dots, a fade-in/fade-out mask and a name label with an optional tone icon. drawClipText has
 * to run first, because it records the in point, creates the waveform generator and its callback,
 * and reads the file's total sample count. The next drawClip then requests waveform data once. The
 * callback stores the peaks and the samples per peak, then invalidates the clip so that drawClip
 * paints them. reset cancels any outstanding task and releases the generator; paints, paths and
 * text metrics are created lazily and reused across draws.
 */
package com.coloros.videoeditor.engine.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.meicam.data.MeicamAudioClip;
import com.meicam.sdk.NvsWaveformDataGenerator;

import java.util.ArrayList;

/**
 * 音乐 Clip View
 */
public class MusicClipView implements IClipViewDraw {
    /**
     * 波形上下留白
     */
    private static final int waveformSpacing = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 4f);
    /**
     * 卡点圆的半径
     */
    private static final int beatRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 1f);
    /**
     * 波形的颜色
     */
    private static final int waveformColor = AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.edit_waveform_color);
    /**
     * 旁白波形颜色
     */
    private static final int narratorWaveformColor =
            AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.edit_waveform_narrator_color);
    /**
     * 波形背景的颜色
     */
    private static final int waveformBackgroundColor = AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.edit_waveform_bg);
    /**
     * 旁白轨 音频背景颜色
     */
    private static final int narratorBackgroundColor =
            AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.edit_waveform_narrator_bg);
    /**
     * 名称文本Size
     */
    private static final int clipTextSize = (int) (AppUtil.getInstance().getAppGlobal().getContext().getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_size)
            / AppUtil.getInstance().getAppGlobal().getContext().getResources().getConfiguration().fontScale);
    /**
     * 文本左右间隔
     */
    private static final int textMarginHorizontal = AppUtil.getInstance()
            .getAppGlobal()
            .getContext()
            .getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_left_and_right);
    /**
     * 文本上下间隔 px
     */
    private static final int textMarginVertical = AppUtil.getInstance()
            .getAppGlobal()
            .getContext()
            .getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_filter_clip_text_margin_top_and_bottom);
    /**
     * 名称标签背景圆角半径
     */
    private static final int labelCornerRadius = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 3f);
    /**
     * 文字区域背景颜色
     */
    private static final int textInClipColor = AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.text_in_clip_background);
    /**
     * fadein/fadeout区域与clip背景颜色不一样
     */
    private static final int fadeAreaColor = AppUtil.getInstance().getAppGlobal().getContext().getColor(R.color.fade_area_background);
    /**
     * 名称显示的位置距离左侧偏移量
     */
    private static final int labelOffset = ScreenUtils.dpToPx(AppUtil.getInstance().getAppGlobal().getContext(), 2f);
    /**
     * 字幕clip icon 尺寸
     */
    private static final int captionIconWidth = AppUtil.getInstance()
            .getAppGlobal()
            .getContext()
            .getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_icon_width);
    /**
     * 字幕clip icon 与左侧的间隔
     */
    private static final int captionIconMargin = AppUtil.getInstance()
            .getAppGlobal()
            .getContext()
            .getResources()
            .getDimensionPixelSize(R.dimen.editor_time_line_caption_clip_icon_margin_horizontal);
    /**
     * 图标上边距
     */
    private static final int iconTopMargin = AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimensionPixelSize(R.dimen.dp_1);
    /**
     * 名称左侧间距
     */
    private static final int textLeftOffset = AppUtil.getInstance().getAppGlobal().getContext().getResources().getDimensionPixelSize(R.dimen.dp_2);
    /**
     * 音频波形需要的采样数目
     */
    private long waveformSampleCount;
    /**
     * 音频实际的采样数目
     */
    private long audioSampleCount;
    /**
     * Reused one-pixel-wide column rectangle for each waveform bar, created on the first draw and
     * emptied on later ones.
     */
    private Rect drawRect;
    /**
     * 音频的入点
     */
    private long clipInPoint;
    /**
     * clip 采样数量
     */
    private long clipSampleCount;
    /**
     * 缩放后的宽度
     */
    private int zoomedWidth;
    /**
     * 名称文本宽度
     */
    private float labelTextWidth;
    /**
     * Outline of the name label: a rounded rectangle plus two square patches, rebuilt on every
     * draw.
     */
    private Path labelPath;
    /**
     * Paint, rectangle and path reused by drawFadeMask on every call.
     */
    private Paint fadePaint;
    private RectF fadeRect;
    private Path fadePath;
    /**
     * 音色图标
     */
    private Bitmap toneIcon;
    /**
     * 名称文本所占的行高
     */
    private float textLineHeight;
    /**
     * 名称文本baseline 计算值 绝对值
     */
    private float textAscent;
    /**
     * 波形 Paint
     */
    private Paint waveformPaint;
    /**
     * 文本Paint
     */
    private Paint textPaint;
    /**
     * 生成波形数据对象
     */
    private NvsWaveformDataGenerator waveformGenerator;
    /**
     * 波形数据
     */
    private float[] waveformPeaks;
    /**
     * Second set of peaks delivered as narrationPeaks; it is drawn in the lower half only when it
     * is present and monoWaveform is false.
     */
    private float[] narratorWaveformPeaks;
    /**
     * 波形数据生成是否等待
     */
    private boolean waveformPending = true;
    /**
     * 当前任务 id
     */
    private long waveformTaskId = 0;
    /**
     * 是否为单声道
     */
    private boolean monoWaveform = true;

    /**
     * The tone icon is decoded once, at construction, so every draw reuses the same bitmap.
     */
    public MusicClipView() {
        loadToneIcon();
    }

    /**
     * 加载音色图标
     */
    private void loadToneIcon() {
        toneIcon = BitmapFactory.decodeResource(AppUtil.getInstance().getAppGlobal().getContext().getResources(), R.drawable.icon_text_read, null);
        // Scales the decoded icon to captionIconWidth so it fits the label height.
        toneIcon = BitmapUtils.resizeAndCropCenter(toneIcon, captionIconWidth, false);
    }

    @Override
    public void drawClip(Canvas canvas, ClipViewWrapper wrapper) {
        ClipModel clipModel = wrapper.getRelativeData();
        // A zero or negative file duration returns early, since later ratios divide by it.
        if (clipModel.getFileDuration() <= 0) {
            return;
        }
        // The first draw after the generator exists sends one asynchronous request, and clearing
        // the flag stops later draws from resending it. The width is the canvas width divided by
        // the zoom scale, i.e. the unscaled clip width, and the task id is kept for cancelTask.
        if (waveformPending) {
            if (waveformGenerator != null) {
                waveformPending = false;
                long perSamples = computeSamplesPerPixel(clipModel, (int) (canvas.getWidth() / ZoomUtil.getInstance().getScale()));
                waveformTaskId = waveformGenerator.generateWaveformData(clipModel.getFilePath(), perSamples, 0, 0, 0);
            }
        }
        // Nothing is drawn until the callback has delivered peaks and a positive samples-per-peak
        // value, which is also the divisor below.
        if (waveformSampleCount <= 0 || this.waveformPeaks == null) {
            return;
        }
        // Peaks are stored as pairs, index 2k holding the minimum and 2k+1 the maximum, so the
        // pair count is half the length.
        int waveformOffset = this.waveformPeaks.length / 2;
        // Pair count for the second channel, zero when it is absent or monoWaveform is true; zero
        // also keeps the waveform at full canvas height.
        int narratorWaveformOff =
                this.narratorWaveformPeaks == null || monoWaveform ? 0 : this.narratorWaveformPeaks.length >> 1;
        if (waveformOffset == 0) {
            return;
        }
        MeicamAudioClip clip = (MeicamAudioClip) clipModel.getClip();
        boolean hasToneEffect = !TextUtils.isEmpty(clip.getToneId());
        ArrayList<Long> beatList = clip.getBeatArray(clip.getCurUsedBeatType());
        // The narrator resource type selects the alternate waveform and background colours.
        boolean isNarrator = TextUtils.equals("narrator", clip.getResourceType());
        // The unscaled width is stored once; each draw rescales it by the current zoom so the
        // waveform stretches with zoom. The local variable below shadows the field.
        if (zoomedWidth == 0) {
            zoomedWidth = (int) (canvas.getWidth() / ZoomUtil.getInstance().getScale());
        }
        int zoomedWidth = (int) (this.zoomedWidth * ZoomUtil.getInstance().getScale());
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // With a second channel each channel gets half the height, and the second is drawn shifted
        // down by that half.
        int height = narratorWaveformOff == 0 ? canvasHeight : canvasHeight >> 1;
        if (drawRect == null) {
            drawRect = new Rect();
        } else {
            drawRect.setEmpty();
        }
        if (waveformPaint == null) {
            waveformPaint = new Paint();
            waveformPaint.setStyle(Paint.Style.FILL);
            waveformPaint.setAntiAlias(false);
            waveformPaint.setColor(isNarrator ? narratorWaveformColor : waveformColor);
            // SRC mode writes the bar colour directly over the background.
            waveformPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        // The in point is converted to a sample index by its fraction of the file duration, e.g.
        // an in point of 2s in a 10s file of 441000 samples gives 88200.
        long startTime = (long) ((double) clipInPoint / clipModel.getFileDuration() * audioSampleCount);
        if (clipSampleCount == 0) {
            // Computed once from the effective-duration ratio; 5s of that file gives 220500
            // samples.
            clipSampleCount = (long) ((double) clipModel.getEffectiveDuration() / clipModel.getFileDuration() * audioSampleCount);
        }
        if (clipSampleCount == 0) {
            return;
        }
        canvas.drawColor(isNarrator ? narratorBackgroundColor : waveformBackgroundColor);
        // Each column i maps to the fraction i/zoomedWidth of the clip, then to an absolute
        // sample, then to a peak pair. With zoomedWidth 1000, i 500, start 88200 and 221 samples
        // per peak: sample 198450, pair 897.
        for (int i = 0; i < canvasWidth; i++) {
            double p = i / (double) zoomedWidth;
            long sampleIndex = startTime + (long) (p * clipSampleCount);
            int offset = (int) (sampleIndex / waveformSampleCount);
            // Columns past the end of the peak data are skipped.
            if (offset < waveformOffset) {
                // Peaks in -1..1 map to 0..1 via (1+v)/2 and are then flipped so larger values sit
                // higher: 0.5 gives 0.75, so the top is at 25 on a height of 100, plus half the
                // spacing.
                float max = (1 + this.waveformPeaks[offset * 2 + 1]) / 2;
                float min = (1 + this.waveformPeaks[offset * 2]) / 2;
                drawRect.set(i, (int) ((1 - max) * height) + (waveformSpacing >> 1), i + 1, (int) ((1 - min) * height) - (waveformSpacing >> 1));
                canvas.drawRect(drawRect, waveformPaint);
            }
            // Same mapping for the second channel, shifted down by height.
            if (this.narratorWaveformPeaks != null && offset < narratorWaveformOff) {
                float max = (1 + this.narratorWaveformPeaks[offset * 2 + 1]) / 2;
                float min = (1 + this.narratorWaveformPeaks[offset * 2]) / 2;
                drawRect.set(i, (int) ((1 - max) * height) + (waveformSpacing >> 1) + height, i + 1,
                        (int) ((1 - min) * height) - (waveformSpacing >> 1) + height);
                canvas.drawRect(drawRect, waveformPaint);
            }
        }
        // Created once and shared by the beat dots, the label background and the title; its colour
        // is switched for each use and set back to white.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(clipTextSize);
            textPaint.setColor(Color.WHITE);
        }
        if (beatList != null) {
            textPaint.setColor(isNarrator ? narratorWaveformColor : waveformColor);
            for (Long timestamp : beatList) {
                // Beat timestamps are made relative to the in point; beats at or before it, or
                // beyond the canvas width, are skipped.
                long beatX = timestamp - clipInPoint;
                if (beatX > 0) {
                    long x = ZoomUtil.getInstance().timeToScaledPixels(beatX);
                    if (x < canvas.getWidth()) {
                        // Dots sit four radii above the bottom edge.
                        canvas.drawCircle(x, canvas.getHeight() - (beatRadius << 2), beatRadius, textPaint);
                    }
                }
            }
            textPaint.setColor(Color.WHITE);
        }
        // The mask is drawn after the waveform and beats so it covers them, and before the label
        // so the label stays on top.
        drawFadeMask(canvas, clip, canvasWidth, canvasHeight);
        String title = clipModel.getTitle();
        // A null title stops here, while an empty title still gets the label background but no
        // text.
        if (title == null) {
            return;
        }
        int offsetX = 0;
        int textOffset = 0;
        // The tone icon reserves its margin and width before the text and pulls the text left by
        // textLeftOffset.
        if (hasToneEffect) {
            offsetX = captionIconMargin + captionIconWidth;
            textOffset = textLeftOffset;
        }
        // Font metrics are cached on the first draw: line height is descent minus ascent, and the
        // ascent is stored as a positive baseline offset.
        if (Float.compare(textLineHeight, 0) == 0) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            textLineHeight = metrics.descent - metrics.ascent;
            textAscent = Math.abs(metrics.ascent);
        }
        if (Float.compare(labelTextWidth, 0) == 0) {
            labelTextWidth = textPaint.measureText(title);
        }
        if (labelPath == null) {
            labelPath = new Path();
        }
        textPaint.setColor(textInClipColor);
        labelPath.reset();
        // The left inset never exceeds labelOffset and shrinks when the zoom scale is below 1,
        // e.g. 6 at scale 0.5 gives 3.
        int left = (int) Math.min(labelOffset, labelOffset * ZoomUtil.getInstance().getScale());
        labelPath.addRoundRect(left, 0, left + offsetX + labelTextWidth + (textMarginHorizontal << 1), textLineHeight + (textMarginVertical << 1),
                labelCornerRadius, labelCornerRadius, Path.Direction.CW);
        // A square patch over the bottom-left quarter and another over the top-right quarter leave
        // only the top-left and bottom-right corners rounded.
        labelPath.addRect(left, (textLineHeight + (textMarginVertical << 1)) / 2, left + (textLineHeight + (textMarginVertical << 1)) / 2,
                textLineHeight + (textMarginVertical << 1), Path.Direction.CW);
        labelPath.addRect(left + offsetX + (labelTextWidth + (textMarginHorizontal << 1)) / 2, 0,
                left + offsetX + labelTextWidth + (textMarginHorizontal << 1), (textLineHeight + (textMarginVertical << 1)) / 2, Path.Direction.CW);
        canvas.drawPath(labelPath, textPaint);
        textPaint.setColor(Color.WHITE);
        if (hasToneEffect && toneIcon != null) {
            // The icon x is the fixed captionIconMargin and does not shift with left.
            canvas.drawBitmap(toneIcon, captionIconMargin, iconTopMargin, textPaint);
        }
        if (!TextUtils.isEmpty(title)) {
            // A baseline at ascent plus the vertical margin puts the top of the text at that
            // margin.
            canvas.drawText(title, left + offsetX - textOffset + textMarginHorizontal, textAscent + textMarginVertical, textPaint);
        }
    }

    /**
     * 渐入渐出mask视图
     *
     * @param canvas  视图映射
     * @param canvasW 宽度
     * @param canvasH 高度
     */
    private void drawFadeMask(Canvas canvas, MeicamAudioClip audioClip, int canvasW, int canvasH) {
        if (fadeRect == null) {
            fadeRect = new RectF();
        }
        fadeRect.setEmpty();
        if (fadePath == null) {
            fadePath = new Path();
        }
        fadePath.reset();
        if (fadePaint == null) {
            fadePaint = new Paint();
            fadePaint.setColor(fadeAreaColor);
            fadePaint.setStyle(Paint.Style.FILL);
            fadePaint.setStrokeWidth(2);
            fadePaint.setAntiAlias(true);
            fadePaint.setDither(true);
        }
        // Durations are doubled before conversion because each value becomes the width of an
        // ellipse whose quarter arc spans half of it, i.e. the fade time itself.
        long fadeInDuration = audioClip.getFadeInDuration();
        long fadeOutDuration = audioClip.getFadeOutDuration();
        long fadeInPixels = ZoomUtil.getInstance().timeToScaledPixels(fadeInDuration * 2);
        long fadeOutPixels = ZoomUtil.getInstance().timeToScaledPixels(fadeOutDuration * 2);
        // The path runs from the left middle up along a quarter arc, across the top to the
        // fade-out area, down the right side through two quarter arcs, back along the bottom, and
        // closes through the bottom-left arc.
        fadeRect.set(0, 0, fadeInPixels, canvasH);
        fadePath.arcTo(fadeRect, 180, 90);
        fadePath.lineTo(canvasW - fadeOutPixels, 0);
        fadeRect.setEmpty();
        fadeRect.set(canvasW - fadeOutPixels, 0, canvasW, canvasH);
        fadePath.arcTo(fadeRect, 270, 90);
        fadePath.arcTo(fadeRect, 0, 90);
        fadePath.lineTo(fadeInPixels, canvasH);
        fadeRect.setEmpty();
        fadeRect.set(0, 0, fadeInPixels, canvasH);
        fadePath.arcTo(fadeRect, 90, 90);
        fadePath.close();
        // Inverse winding fills everything outside the curved shape, so only the corner regions
        // get fadeAreaColor.
        fadePath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(fadePath, fadePaint);
    }

    @Override
    public void drawClipText(ClipViewWrapper wrapper, String path, long inPoint, long outPoint) {
        // Empty paths and negative points are ignored without updating the in point.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (inPoint < 0 || outPoint < 0) {
            return;
        }
        // The in point is stored on every call and used both for the sample start and for beat
        // offsets.
        this.clipInPoint = inPoint;
        // The generator, its callback and the file sample count are set up only once per
        // generator; reset clears it so a later call builds a new one.
        if (waveformGenerator == null) {
            waveformGenerator = new NvsWaveformDataGenerator();
            waveformGenerator.setWaveformDataCallback(new NvsWaveformDataGenerator.WaveformDataCallback() {
                @Override
                public void onWaveformDataReady(long taskId, String path, long samplesPerPixel, long reqSampleCount, float[] peaks,
                                                float[] narrationPeaks) {
                    // The result is stored, the task id is cleared so cancelTask has nothing left
                    // to cancel, and the clip is invalidated to trigger drawClip.
                    waveformPeaks = peaks;
                    narratorWaveformPeaks = narrationPeaks;
                    waveformSampleCount = reqSampleCount;
                    waveformTaskId = 0;
                    wrapper.invalidateClip();
                }

                @Override
                public void onWaveformDataGenerationFailed(long taskId, String audioFilePath, long samplesPerGroup) {
                }
            });
            long sampleCount = waveformGenerator.getAudioFileSampleCount(path);
            // A non-positive count returns before invalidating and leaves audioSampleCount
            // unchanged.
            if (sampleCount <= 0) {
                return;
            }
            audioSampleCount = sampleCount;
        }
        wrapper.invalidateClip();
    }

    @Override
    public void reset() {
        // The task is cancelled while the generator still exists; the callback is removed before
        // release so no late result reaches this view.
        cancelWaveformTask();
        if (this.waveformGenerator != null) {
            this.waveformGenerator.setWaveformDataCallback(null);
            this.waveformGenerator.release();
            this.waveformGenerator = null;
        }
    }

    private void cancelWaveformTask() {
        // Zero means no task is outstanding.
        if (waveformTaskId != 0) {
            if (waveformGenerator != null) {
                waveformGenerator.cancelTask(waveformTaskId);
            }
            waveformTaskId = 0;
        }
    }

    /**
     * 计算每像素的采样数量
     *
     * @param clipPlayInfo 裁剪文件信息
     * @param screenWidth  屏幕宽度
     * @return 每像素的采样数
     */
    private long computeSamplesPerPixel(ClipModel clipPlayInfo, int screenWidth) {
        // 裁剪文件时长占原始文件时长百分比
        double percent = clipPlayInfo.getEffectiveDuration() / (clipPlayInfo.getFileDuration() + 0d);
        // 裁剪文件的采样数量
        long samplesOfClip = (long) (audioSampleCount * percent);
        // Guards the division below.
        if (screenWidth <= 0) {
            return 1;
        }
        // Rounds to the nearest whole value with a floor of 1: 220500 samples over a width of 1000
        // gives (220500+500)/1000 = 221.
        return Math.max((samplesOfClip + screenWidth / 2) / screenWidth, 1);
    }
}
