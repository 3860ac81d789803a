/*
 * Lays out and paints a row of countdown units on a canvas that another view owns. The owner calls
 * readAttributes, then initialize, then measureWidth and measureHeight, then layoutContent with
 * its final size, then drawContent on each draw; setTimes updates the values between draws.
 * adjustSize computes the sizes that measuring uses, and layoutContent fixes startX and every
 * baseline. drawContent then walks left to right from startX with the same widths, so measuring
 * and drawing must add the same terms in the same order.
 */
package com.coloros.common.ui.countdownview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.coloros.common.R;
import com.coloros.common.utils.TimeUtil;

/**
 * The plain countdown of {@link CountdownView}: the units (days, hours, minutes, seconds,
 * milliseconds) as text, each followed by its suffix and, when labels are on, with a label below.
 * It measures, lays out and draws the content; {@link BackgroundCountdown} adds boxes behind the
 * numbers.
 *
 * <p>Which units show: segmentSelector (days), editorEngine (hours), showMinute, aiEditorMode
 * (seconds), tailClipMode (milliseconds). The values: AssetInstaller (days), hourValue, minuteValue,
 * secondValue, millisecondValue. The suffix baselines of days and hours are pendingTitle and
 * pendingSubtitle; the millisecond suffix width is textSegments.
 */
class BaseCountdown {
    /**
     * Defaults in sp, turned into px by sp() using the context that readAttributes stores.
     */
    private static final float DEFAULT_TIME_TEXT_SIZE_SP = 12;
    private static final float DEFAULT_SUFFIX_TEXT_SIZE_SP = 12;
    private static final float DEFAULT_LABEL_TEXT_SIZE_SP = 10;

    protected Context context;

    // values
    protected int AssetInstaller;
    protected int hourValue;
    protected int minuteValue;
    protected int secondValue;
    protected int millisecondValue;

    // which units show
    protected boolean segmentSelector;
    protected boolean editorEngine;
    protected boolean showMinute;
    protected boolean aiEditorMode;
    protected boolean tailClipMode;
    /** The day value has more than two digits, so its box fits its text. */
    protected boolean dayWidthFitsText;

    // text
    protected Paint timeTextPaint;
    protected Paint suffixTextPaint;
    protected Paint labelTextPaint;
    protected float timeTextSize;
    protected int timeTextColor;
    protected boolean timeTextBold;
    protected float timeTextWidth;
    protected float timeTextHeight;
    protected float timeTextBottomOffset;
    protected float timeTextBaseline;

    // suffixes
    protected float suffixTextSize;
    protected int suffixTextColor;
    /** 0 top, 1 centre, 2 bottom. */
    protected int suffixGravity;
    protected String daySuffix;
    protected String hourSuffix;
    protected String minuteSuffix;
    protected String secondSuffix;
    protected String millisecondSuffix;
    protected float daySuffixWidth;
    protected float hourSuffixWidth;
    protected float minuteSuffixWidth;
    protected float secondSuffixWidth;
    protected float textSegments;
    protected float daySuffixLeftMargin;
    protected float daySuffixRightMargin;
    protected float hourSuffixLeftMargin;
    protected float hourSuffixRightMargin;
    protected float minuteSuffixLeftMargin;
    protected float minuteSuffixRightMargin;
    protected float secondSuffixLeftMargin;
    protected float secondSuffixRightMargin;
    protected float millisecondSuffixLeftMargin;
    protected float pendingTitle;
    protected float pendingSubtitle;
    protected float minuteSuffixBaseline;
    protected float secondSuffixBaseline;
    protected float millisecondSuffixBaseline;

    // labels
    protected boolean showLabels;
    protected float labelMargin;
    protected float labelHeight;
    protected float labelTextSize;
    protected int labelTextColor;
    protected String dayLabel;
    protected String hourLabel;
    protected String minuteLabel;
    protected String secondLabel;
    protected float dayLabelWidth;
    protected float hourLabelWidth;
    protected float minuteLabelWidth;
    protected float secondLabelWidth;

    /** Where the content starts, set by layoutContent. */
    protected float startX;

    /**
     * Must run before initialize, because it stores the context that sp() needs and fills the
     * fields that initPaints and adjustSize read. Without attributes, hours, minutes and seconds
     * show, days and milliseconds do not, and suffix gravity is 1 (centre).
     */
    public void readAttributes(final Context context, final TypedArray attributes) {
        this.context = context;
        segmentSelector = attributes.getBoolean(R.styleable.CountdownView_isShowDay, false);
        editorEngine = attributes.getBoolean(R.styleable.CountdownView_isShowHour, true);
        showMinute = attributes.getBoolean(R.styleable.CountdownView_isShowMinute, true);
        aiEditorMode = attributes.getBoolean(R.styleable.CountdownView_isShowSecond, true);
        tailClipMode = attributes.getBoolean(R.styleable.CountdownView_isShowMillisecond, false);

        timeTextSize = attributes.getDimension(R.styleable.CountdownView_timeTextSize, sp(DEFAULT_TIME_TEXT_SIZE_SP));
        timeTextColor = attributes.getColor(R.styleable.CountdownView_timeTextColor, Color.BLACK);
        timeTextBold = attributes.getBoolean(R.styleable.CountdownView_isTimeTextBold, false);

        suffixTextSize = attributes.getDimension(R.styleable.CountdownView_suffixTextSize, sp(DEFAULT_SUFFIX_TEXT_SIZE_SP));
        suffixTextColor = attributes.getColor(R.styleable.CountdownView_suffixTextColor, Color.BLACK);
        suffixGravity = attributes.getInt(R.styleable.CountdownView_suffixGravity, 1);
        // Missing strings become empty, so later isEmpty and measureText calls never get null.
        daySuffix = orEmpty(attributes.getString(R.styleable.CountdownView_suffixDay));
        hourSuffix = orEmpty(attributes.getString(R.styleable.CountdownView_suffixHour));
        minuteSuffix = orEmpty(attributes.getString(R.styleable.CountdownView_suffixMinute));
        secondSuffix = orEmpty(attributes.getString(R.styleable.CountdownView_suffixSecond));
        millisecondSuffix = orEmpty(attributes.getString(R.styleable.CountdownView_suffixMillisecond));
        // One margin attribute sets both sides of every suffix; the millisecond suffix gets only a
        // left margin, since it ends the row.
        float margin = attributes.getDimension(R.styleable.CountdownView_suffixLRMargin, 0);
        daySuffixLeftMargin = margin;
        daySuffixRightMargin = margin;
        hourSuffixLeftMargin = margin;
        hourSuffixRightMargin = margin;
        minuteSuffixLeftMargin = margin;
        minuteSuffixRightMargin = margin;
        secondSuffixLeftMargin = margin;
        secondSuffixRightMargin = margin;
        millisecondSuffixLeftMargin = margin;

        showLabels = attributes.getBoolean(R.styleable.CountdownView_isShowTimeLabel, false);
        labelTextSize = attributes.getDimension(R.styleable.CountdownView_timeLabelTextSize, sp(DEFAULT_LABEL_TEXT_SIZE_SP));
        labelTextColor = attributes.getColor(R.styleable.CountdownView_timeLabelTextColor, Color.GRAY);
        labelMargin = attributes.getDimension(R.styleable.CountdownView_timeLabelMargin, 0);
        dayLabel = orEmpty(attributes.getString(R.styleable.CountdownView_timeLabelDay));
        hourLabel = orEmpty(attributes.getString(R.styleable.CountdownView_timeLabelHour));
        minuteLabel = orEmpty(attributes.getString(R.styleable.CountdownView_timeLabelMinute));
        secondLabel = orEmpty(attributes.getString(R.styleable.CountdownView_timeLabelSecond));
    }

    /** Paints and sizes, after readAttributes. */
    public void initialize() {
        initPaints();
        adjustSize();
    }

    /**
     * Time text is centre-aligned, so drawContent passes the middle of each unit as x; suffix and
     * label text keep the default left alignment.
     */
    protected void initPaints() {
        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(timeTextColor);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(timeTextSize);
        if (timeTextBold) {
            timeTextPaint.setFakeBoldText(true);
        }
        suffixTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        suffixTextPaint.setColor(suffixTextColor);
        suffixTextPaint.setTextSize(suffixTextSize);
        labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setColor(labelTextColor);
        labelTextPaint.setTextSize(labelTextSize);
        labelTextPaint.setTypeface(Typeface.DEFAULT);
    }

    /**
     * The bounds of "00" give the box that every two-digit unit takes, so all those units share
     * one width whatever digits they hold. An empty suffix measures as 0, which also makes
     * drawSuffix skip drawing it. The timeTextBaseline set here is replaced later by
     * layoutContent.
     */
    protected void adjustSize() {
        Rect rect = new Rect();
        timeTextPaint.getTextBounds("00", 0, 2, rect);
        timeTextWidth = rect.width();
        timeTextHeight = rect.height();
        timeTextBottomOffset = 0;
        timeTextBaseline = -rect.top;
        daySuffixWidth = daySuffix.isEmpty() ? 0 : suffixTextPaint.measureText(daySuffix);
        hourSuffixWidth = hourSuffix.isEmpty() ? 0 : suffixTextPaint.measureText(hourSuffix);
        minuteSuffixWidth = minuteSuffix.isEmpty() ? 0 : suffixTextPaint.measureText(minuteSuffix);
        secondSuffixWidth = secondSuffix.isEmpty() ? 0 : suffixTextPaint.measureText(secondSuffix);
        textSegments = millisecondSuffix.isEmpty() ? 0 : suffixTextPaint.measureText(millisecondSuffix);
        Paint.FontMetrics labelMetrics = labelTextPaint.getFontMetrics();
        // Label height spans the font's full top-to-bottom extent, not just the glyphs of the
        // labels.
        labelHeight = labelMetrics.bottom - labelMetrics.top;
        dayLabelWidth = labelTextPaint.measureText(dayLabel);
        hourLabelWidth = labelTextPaint.measureText(hourLabel);
        minuteLabelWidth = labelTextPaint.measureText(minuteLabel);
        secondLabelWidth = labelTextPaint.measureText(secondLabel);
    }

    /**
     * The width of every shown unit except days, each taking unitWidth, with their suffixes and
     * margins. The day unit, whose width can follow its text, is added by the caller.
     */
    protected float measureBaseWidth(float unitWidth) {
        // Example with hours, minutes and seconds shown, unitWidth 20, each suffix 5 wide and
        // margins of 2: each unit adds 20 + 5 + 2 + 2 = 29, giving 87. Milliseconds count only
        // inside the seconds branch, matching drawContent.
        float width = 0;
        if (segmentSelector) {
            width += daySuffixWidth + daySuffixLeftMargin + daySuffixRightMargin;
        }
        if (editorEngine) {
            width += unitWidth + hourSuffixWidth + hourSuffixLeftMargin + hourSuffixRightMargin;
        }
        if (showMinute) {
            width += unitWidth + minuteSuffixWidth + minuteSuffixLeftMargin + minuteSuffixRightMargin;
        }
        if (aiEditorMode) {
            width += unitWidth + secondSuffixWidth + secondSuffixLeftMargin + secondSuffixRightMargin;
            if (tailClipMode) {
                width += unitWidth + textSegments + millisecondSuffixLeftMargin;
            }
        }
        return width;
    }

    /**
     * Up to 99 days the day takes the fixed two-digit width. Above that it takes the measured
     * width of its digits, so 150 and 1000 get different widths.
     */
    private float dayTextWidth() {
        if (dayWidthFitsText) {
            return timeTextPaint.measureText(String.valueOf(AssetInstaller));
        }
        return timeTextWidth;
    }

    public int measureWidth() {
        float width = measureBaseWidth(timeTextWidth);
        if (segmentSelector) {
            width += dayTextWidth();
        }
        // Rounded up so that fractional widths are not cut off.
        return (int) Math.ceil(width);
    }

    public int measureHeight() {
        // Labels sit below the time text, separated from it by labelMargin; the cast drops any
        // fraction.
        return (int) (showLabels ? timeTextHeight + labelMargin + labelHeight : timeTextHeight);
    }

    /**
     * widthSize and heightSize are the view's final size, padding included; measuredWidth and
     * measuredHeight are the content size from measureWidth and measureHeight.
     */
    public void layoutContent(View view, int widthSize, int heightSize, int measuredWidth, int measuredHeight) {
        // Equal left and right padding centres the content; otherwise it starts at the left
        // padding. Example: widthSize 200, content 120 and equal padding give startX = 40.
        startX = view.getPaddingLeft() == view.getPaddingRight()
                ? (widthSize - measuredWidth) / 2f : view.getPaddingLeft();
        float top = view.getPaddingTop() == view.getPaddingBottom()
                ? (heightSize - measuredHeight) / 2f : view.getPaddingTop();
        // The time baseline is placed one text height below the content top.
        timeTextBaseline = top + timeTextHeight;
        // All suffixes share one baseline, so each per-unit field gets the same value.
        float suffixBaseline = suffixBaseline(top);
        pendingTitle = suffixBaseline;
        pendingSubtitle = suffixBaseline;
        minuteSuffixBaseline = suffixBaseline;
        secondSuffixBaseline = suffixBaseline;
        millisecondSuffixBaseline = suffixBaseline;
    }

    /**
     * Gravity 0 puts the top of a suffix digit level with the top of the time text; rect.top is
     * negative, so subtracting it moves the baseline down. Gravity 2 puts the suffix on the time
     * baseline, and any other value centres it. Example: top 10, timeTextHeight 30 and a suffix
     * digit 12 high give 10 + 15 + 6 = 31.
     */
    private float suffixBaseline(float top) {
        Rect rect = new Rect();
        suffixTextPaint.getTextBounds("0", 0, 1, rect);
        if (suffixGravity == 0) {
            return top - rect.top;
        } else if (suffixGravity == 2) {
            return top + timeTextHeight;
        }
        return top + timeTextHeight / 2f + rect.height() / 2f;
    }

    /**
     * Walks left to right from startX. Each shown unit draws its number centred in its width, its
     * label centred under it, then its suffix, and the x that drawSuffix returns becomes the start
     * of the next unit.
     */
    public void drawContent(Canvas canvas) {
        float x = startX;
        // Labels start labelMargin below the time baseline. Subtracting fontMetrics.top, which is
        // negative, moves the label baseline down by the ascent so that the label's top sits on
        // that line.
        float labelY = timeTextBaseline + labelMargin - labelTextPaint.getFontMetrics().top;
        if (segmentSelector) {
            // The day's width can differ from that of the other units, so its centre and the start
            // of its suffix come from dayTextWidth.
            float w = dayTextWidth();
            canvas.drawText(TimeUtil.padTwoDigits(AssetInstaller), x + w / 2, timeTextBaseline, timeTextPaint);
            drawLabel(canvas, dayLabel, dayLabelWidth, x + w / 2, labelY);
            x = drawSuffix(canvas, daySuffix, x + w, daySuffixLeftMargin, daySuffixWidth, daySuffixRightMargin, pendingTitle);
        }
        if (editorEngine) {
            canvas.drawText(TimeUtil.padTwoDigits(hourValue), x + timeTextWidth / 2, timeTextBaseline, timeTextPaint);
            drawLabel(canvas, hourLabel, hourLabelWidth, x + timeTextWidth / 2, labelY);
            x = drawSuffix(canvas, hourSuffix, x + timeTextWidth, hourSuffixLeftMargin, hourSuffixWidth,
                    hourSuffixRightMargin, pendingSubtitle);
        }
        if (showMinute) {
            canvas.drawText(TimeUtil.padTwoDigits(minuteValue), x + timeTextWidth / 2, timeTextBaseline, timeTextPaint);
            drawLabel(canvas, minuteLabel, minuteLabelWidth, x + timeTextWidth / 2, labelY);
            x = drawSuffix(canvas, minuteSuffix, x + timeTextWidth, minuteSuffixLeftMargin, minuteSuffixWidth,
                    minuteSuffixRightMargin, minuteSuffixBaseline);
        }
        if (aiEditorMode) {
            canvas.drawText(TimeUtil.padTwoDigits(secondValue), x + timeTextWidth / 2, timeTextBaseline, timeTextPaint);
            drawLabel(canvas, secondLabel, secondLabelWidth, x + timeTextWidth / 2, labelY);
            x = drawSuffix(canvas, secondSuffix, x + timeTextWidth, secondSuffixLeftMargin, secondSuffixWidth,
                    secondSuffixRightMargin, secondSuffixBaseline);
            // As in measureBaseWidth, milliseconds are drawn only after the seconds, and their
            // suffix gets no right margin. The returned x is dropped because nothing follows.
            if (tailClipMode) {
                canvas.drawText(TimeUtil.formatCappedTwoDigits(millisecondValue), x + timeTextWidth / 2,
                        timeTextBaseline, timeTextPaint);
                drawSuffix(canvas, millisecondSuffix, x + timeTextWidth, millisecondSuffixLeftMargin, textSegments,
                        0, millisecondSuffixBaseline);
            }
        }
    }

    /**
     * Returns the x after the suffix and both margins. The margins are added even when an empty
     * suffix is not drawn, which matches measureBaseWidth.
     */
    private float drawSuffix(Canvas canvas, String suffix, float x, float leftMargin, float width,
                             float rightMargin, float baseline) {
        if (width > 0) {
            canvas.drawText(suffix, x + leftMargin, baseline, suffixTextPaint);
        }
        return x + leftMargin + width + rightMargin;
    }

    private void drawLabel(Canvas canvas, String label, float labelWidth, float centerX, float y) {
        // Each label is centred on its unit by starting half its measured width to the left.
        if (showLabels && !label.isEmpty()) {
            canvas.drawText(label, centerX - labelWidth / 2, y, labelTextPaint);
        }
    }

    /** Sets the time left; returns whether the width may have changed (the day digits did). */
    public boolean setTimes(int day, int hour, int minute, int second, int millisecond) {
        // More than 99 days switches the day to its measured width. The width changes when the day
        // crosses 99/100 in either direction, or when the digit count changes above 99: 99 to 100
        // and 999 to 1000 return true, while 100 to 101 returns false.
        boolean fits = day > 99;
        boolean widthChanged = fits != dayWidthFitsText || (fits && String.valueOf(day).length()
                != String.valueOf(AssetInstaller).length());
        // The old day value is compared above before it is overwritten here.
        dayWidthFitsText = fits;
        AssetInstaller = day;
        hourValue = hour;
        minuteValue = minute;
        secondValue = second;
        millisecondValue = millisecond;
        return widthChanged;
    }

    /**
     * Uses the context from readAttributes, so it works only after that call.
     */
    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                context.getResources().getDisplayMetrics());
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
