/*
 * Draws a countdown as a row of up to five boxes. Each box holds two digits over a filled
 * background, with an optional border and divider line, followed by suffix text and with an
 * optional label below. Inherited flags choose the boxes: segmentSelector the first, editorEngine
 * the second, showMinute the third and aiEditorMode the fourth, with tailClipMode adding a fifth
 * after the fourth. readAttributes and initPaints set up style, adjustSize fixes the box size,
 * measureWidth sets firstUnitWidth, and layoutContent builds the rectangles and baselines.
 * drawContent walks the same horizontal advances to paint and relies on those rectangles, so
 * layout must come first.
 */
package com.coloros.common.ui.countdownview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.coloros.common.R;
import com.coloros.common.utils.TimeUtil;

/**
 * BackgroundCountdown
 * @description: 带背景的倒计时显示
 */
class BackgroundCountdown extends BaseCountdown {
    private int bgColor;
    private float bgRadius;
    private boolean showDivisionLine;
    private int divisionLineColor;
    private float divisionLineSize;
    private float bgSize;
    /**
     * Keeps the size from the attribute, where 0 means unset, after adjustSize may have replaced
     * bgSize.
     */
    private float baseBgSize;
    /**
     * True when a background colour was given or no border is shown; a border without a colour
     * attribute draws an outline with no fill.
     */
    private boolean drawBackground;
    private boolean showBorder;
    private float borderRadius;
    private int borderColor;
    private float borderSize;
    private Paint bgPaint;
    private Paint borderPaint;
    private Paint divisionPaint;
    /**
     * Width of the first box, set in measureWidth to either bgSize or the width of its text, so
     * measureWidth must run before layoutRects.
     */
    private float firstUnitWidth;
    /**
     * Each border rectangle is its background rectangle grown by borderSize on every side; border
     * rectangles are only built when showBorder is set.
     */
    private RectF firstBgRect;
    private RectF firstBorderRect;
    private RectF secondBgRect;
    private RectF thirdBgRect;
    private RectF fourthBgRect;
    private RectF fifthBgRect;
    private RectF secondBorderRect;
    private RectF thirdBorderRect;
    private RectF fourthBorderRect;
    private RectF fifthBorderRect;
    /**
     * Shared by all boxes, since every box has the same top and height; set by
     * computeTextPositions.
     */
    private float dividerY;
    private float textBaselineY;
    private float labelBaselineY;

    @Override
    public void readAttributes(final Context context, final TypedArray attributes) {
        super.readAttributes(context, attributes);
        this.bgColor = attributes.getColor(R.styleable.CountdownView_timeBgColor,
                context.getResources().getColor(R.color.time_bg_color_def));
        this.bgRadius = attributes.getDimension(R.styleable.CountdownView_timeBgRadius, 0);
        this.showDivisionLine = attributes.getBoolean(R.styleable.CountdownView_isShowTimeBgDivisionLine, true);
        this.divisionLineColor = attributes.getColor(R.styleable.CountdownView_timeBgDivisionLineColor,
                context.getResources().getColor(R.color.time_bg_division_line_color));
        this.divisionLineSize = attributes.getDimension(R.styleable.CountdownView_timeBgDivisionLineSize,
                context.getResources().getDimension(R.dimen.default_time_bg_division_line_size));
        this.bgSize = attributes.getDimension(R.styleable.CountdownView_timeBgSize, 0);
        this.baseBgSize = bgSize;
        this.borderSize = attributes.getDimension(R.styleable.CountdownView_timeBgBorderSize,
                context.getResources().getDimension(R.dimen.default_time_bg_border_size));
        this.borderRadius = attributes.getDimension(R.styleable.CountdownView_timeBgBorderRadius, 0);
        this.borderColor = attributes.getColor(R.styleable.CountdownView_timeBgBorderColor,
                context.getResources().getColor(R.color.time_text_color_def));
        this.showBorder = attributes.getBoolean(R.styleable.CountdownView_isShowTimeBgBorder, false);
        this.drawBackground = attributes.hasValue(R.styleable.CountdownView_timeBgColor) || !showBorder;
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
        // Border and divider paints are created only when their flag is set, matching the flags
        // under which drawContent uses them.
        if (showBorder) {
            initBorderPaint();
        }
        if (showDivisionLine) {
            initDivisionPaint();
        }
    }

    private void initBorderPaint() {
        // Reuses an existing paint, so calling initPaints again does not pick up a changed colour.
        if (borderPaint != null) {
            return;
        }
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        // Without a background the border is a stroke of borderSize. With a background it stays
        // filled and is drawn first, so the inset background leaves a rim of borderSize around it.
        if (!drawBackground) {
            borderPaint.setStrokeWidth(borderSize);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    private void initDivisionPaint() {
        if (divisionPaint != null) {
            return;
        }
        divisionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        divisionPaint.setColor(divisionLineColor);
        divisionPaint.setStrokeWidth(divisionLineSize);
    }

    @Override
    protected void adjustSize() {
        super.adjustSize();
        // Box size falls back to the larger of the text height and the two-digit text width, plus
        // four times dp_2, when no size was set or the set size is smaller than the text. With text
        // at 30px and dp_2 at 6px, that is 54px.
        float minTextSize = Math.max(timeTextHeight, timeTextPaint.measureText("00"));
        if (baseBgSize == 0 || this.bgSize < minTextSize) {
            this.bgSize = minTextSize + context.getResources().getDimension(R.dimen.dp_2) * 4;
        }
    }

    /**
     * Builds the rectangles left to right from startX, advancing x past each box, its suffix, the
     * suffix margins and both border widths. Text positions come from the first box only when it
     * is the only box; otherwise they come from the first later box that is laid out.
     */
    private void layoutRects(float startY) {
        boolean slEnd = false;
        float x = startX;
        if (this.segmentSelector) {
            if (showBorder) {
                firstBorderRect = new RectF(startX, startY, startX + firstUnitWidth + borderSize * 2,
                        startY + bgSize + borderSize * 2);
                firstBgRect = new RectF(startX + borderSize, startY + borderSize,
                        startX + firstUnitWidth + borderSize, startY + bgSize + borderSize);
            } else {
                firstBgRect = new RectF(startX, startY, startX + firstUnitWidth, startY + bgSize);
            }
            // For example, with startX 0, firstUnitWidth 60, a suffix 20 wide, margins of 4 and 4
            // and borderSize 2, the next box starts at x 92.
            x = startX + firstUnitWidth + daySuffixWidth + daySuffixLeftMargin + daySuffixRightMargin + borderSize * 2;
            if (!editorEngine && !showMinute && !this.aiEditorMode) {
                slEnd = true;
                computeTextPositions(firstBgRect);
            }
        }
        if (editorEngine) {
            if (showBorder) {
                secondBorderRect = new RectF(x, startY, x + bgSize + borderSize * 2,
                        startY + bgSize + borderSize * 2);
                secondBgRect = new RectF(x + borderSize, startY + borderSize,
                        x + bgSize + borderSize, startY + bgSize + borderSize);
            } else {
                secondBgRect = new RectF(x, startY, x + bgSize, startY + bgSize);
            }
            x = x + bgSize + hourSuffixWidth + hourSuffixLeftMargin + hourSuffixRightMargin + borderSize * 2;
            if (!slEnd) {
                slEnd = true;
                computeTextPositions(secondBgRect);
            }
        }
        if (showMinute) {
            if (showBorder) {
                thirdBorderRect = new RectF(x, startY, x + bgSize + borderSize * 2,
                        startY + bgSize + borderSize * 2);
                thirdBgRect = new RectF(x + borderSize, startY + borderSize,
                        x + bgSize + borderSize, startY + bgSize + borderSize);
            } else {
                thirdBgRect = new RectF(x, startY, x + bgSize, startY + bgSize);
            }
            x = x + bgSize + minuteSuffixWidth + minuteSuffixLeftMargin + minuteSuffixRightMargin + borderSize * 2;
            if (!slEnd) {
                slEnd = true;
                computeTextPositions(thirdBgRect);
            }
        }
        if (this.aiEditorMode) {
            if (showBorder) {
                fourthBorderRect = new RectF(x, startY, x + bgSize + borderSize * 2,
                        startY + bgSize + borderSize * 2);
                fourthBgRect = new RectF(x + borderSize, startY + borderSize,
                        x + bgSize + borderSize, startY + bgSize + borderSize);
            } else {
                fourthBgRect = new RectF(x, startY, x + bgSize, startY + bgSize);
            }
            // The fifth box's left edge is recomputed the same way in drawContent.
            if (tailClipMode) {
                float fifthLeft = x + bgSize + secondSuffixWidth + secondSuffixLeftMargin + secondSuffixRightMargin + borderSize * 2;
                if (showBorder) {
                    fifthBorderRect = new RectF(fifthLeft, startY,
                            fifthLeft + bgSize + borderSize * 2,
                            startY + bgSize + borderSize * 2);
                    fifthBgRect = new RectF(fifthLeft + borderSize, startY + borderSize,
                            fifthLeft + bgSize + borderSize,
                            startY + bgSize + borderSize);
                } else {
                    fifthBgRect = new RectF(fifthLeft, startY, fifthLeft + bgSize, startY + bgSize);
                }
            }
            // slEnd is false here only when neither the second nor the third box was laid out.
            if (!slEnd) {
                computeTextPositions(fourthBgRect);
            }
        }
    }

    /**
     * 根据视图的位置，计算单位文字的基线位置
     * suffixGravity为0时顶部对齐，为2时底部对齐，其余居中
     */
    private float calcTextY(String text, float startY) {
        float y;
        Rect targetRect = new Rect();
        suffixTextPaint.getTextBounds(text, 0, text.length(), targetRect);
        if (suffixGravity == 0) {
            // The top of the text bounds is negative above the baseline, so this places the text's
            // top at startY.
            y = startY - targetRect.top;
        } else if (suffixGravity == 2) {
            // Aligns the text bottom with the bottom of the border rectangle.
            y = startY + bgSize - targetRect.bottom + borderSize * 2;
        } else {
            // Centred case, worked: startY 10, bgSize 54, text bounds 20 high and borderSize 2
            // give 10 + 54 − 27 + 10 + 2 = 49; the half height uses integer division.
            y = startY + bgSize - bgSize / 2 + targetRect.height() / 2 + borderSize;
        }
        return y;
    }

    /**
     * Centres the font's top-to-bottom box in the rectangle, then raises it by
     * timeTextBottomOffset. With rectangle top 0 and bottom 54, font top −30 and font bottom 8:
     * (54 − 8 − 30) / 2 = 8, and adding 30 gives a baseline of 38, which puts the font box at
     * 8..46.
     */
    private void computeTextPositions(RectF rectF) {
        Paint.FontMetrics fontMetrics = timeTextPaint.getFontMetrics();
        textBaselineY = rectF.top
                + (rectF.bottom - rectF.top - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top
                - timeTextBottomOffset;
        // The divider sits below the centre by its full width when that width equals the default
        // dimension, and by half of it otherwise.
        dividerY = rectF.centerY() + (divisionLineSize == context.getResources()
                .getDimension(R.dimen.default_time_bg_division_line_size)
                ? divisionLineSize : divisionLineSize / 2);
    }

    private float computeVerticalOffset(int height, int paddingTop, int paddingBottom,
                                        int drawHeight) {
        float startY;
        // Equal top and bottom padding centres the content vertically, using integer division;
        // otherwise the content starts at the top padding.
        if (paddingTop == paddingBottom) {
            startY = (height - drawHeight) / 2;
        } else {
            startY = paddingTop;
        }
        // Suffix baselines are computed only for suffixes that have width; secondSuffixBaseline is
        // set whenever that suffix has width.
        if (this.segmentSelector && daySuffixWidth > 0) {
            pendingTitle = calcTextY(daySuffix, startY);
        }
        if (editorEngine && hourSuffixWidth > 0) {
            pendingSubtitle = calcTextY(hourSuffix, startY);
        }
        if (showMinute && minuteSuffixWidth > 0) {
            minuteSuffixBaseline = calcTextY(minuteSuffix, startY);
        }
        if (secondSuffixWidth > 0) {
            secondSuffixBaseline = calcTextY(secondSuffix, startY);
        }
        if (tailClipMode && textSegments > 0) {
            millisecondSuffixBaseline = calcTextY(millisecondSuffix, startY);
        }
        return startY;
    }

    @Override
    public int measureWidth() {
        // measureBaseWidth is given the box width including both borders; the first box is added
        // here because its width can differ.
        float width = measureBaseWidth(bgSize + 2 * borderSize);
        if (this.segmentSelector) {
            float baseWidth;
            // With dayWidthFitsText the first box fits its value's text plus four times dp_2. With
            // text 40px wide and dp_2 at 6px, the box is 64px.
            if (dayWidthFitsText) {
                Rect textRect = new Rect();
                String text = String.valueOf(this.AssetInstaller);
                timeTextPaint.getTextBounds(text, 0, text.length(), textRect);
                this.firstUnitWidth = textRect.width()
                        + context.getResources().getDimension(R.dimen.dp_2) * 4;
                baseWidth = firstUnitWidth;
            } else {
                this.firstUnitWidth = bgSize;
                baseWidth = bgSize;
            }
            width = width + baseWidth + 2 * borderSize;
        }
        // Rounded up so that the fractional width is not cut off.
        return (int) Math.ceil(width);
    }

    @Override
    public int measureHeight() {
        // Box plus both borders, plus the label gap and label height when labels are shown. With
        // bgSize 54, borderSize 2, labelMargin 8 and labelHeight 20 that is 86, truncated to int.
        return (int) (showLabels ? bgSize + 2 * borderSize + labelMargin + labelHeight : bgSize + 2 * borderSize);
    }

    @Override
    public void layoutContent(View view, int widthSize, int heightSize,
                              int measuredWidth, int measuredHeight) {
        float startY = computeVerticalOffset(heightSize, view.getPaddingTop(),
                view.getPaddingBottom(), measuredHeight);
        // Equal left and right padding centres the row horizontally; otherwise the row starts at
        // the left padding.
        boolean drawHorizontalCenter = (view.getPaddingLeft()
                == view.getPaddingRight());
        startX = drawHorizontalCenter
                ? (widthSize - measuredWidth) / 2 : view.getPaddingLeft();
        layoutRects(startY);
        // Labels start labelMargin below the boxes, which begin at startY.
        labelBaselineY = startY + bgSize + 2 * borderSize + labelMargin - labelTextPaint.getFontMetrics().top;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // x repeats the advance in layoutRects so divider lines and suffixes line up with the
        // stored rectangles. Each box draws its border, background, divider, digits, suffix, then
        // label, so later items paint over earlier ones.
        float x = startX;
        if (this.segmentSelector) {
            if (showBorder) {
                canvas.drawRoundRect(firstBorderRect, borderRadius, borderRadius, borderPaint);
            }
            if (drawBackground) {
                canvas.drawRoundRect(firstBgRect, bgRadius, bgRadius, bgPaint);
                if (showDivisionLine) {
                    // The first box's divider spans firstUnitWidth rather than bgSize.
                    canvas.drawLine(startX + borderSize, dividerY,
                            startX + firstUnitWidth + borderSize, dividerY, divisionPaint);
                }
            }
            // Digits are drawn at the box's horizontal centre on the shared baseline.
            canvas.drawText(TimeUtil.padTwoDigits(this.AssetInstaller),
                    firstBgRect.centerX(), textBaselineY, timeTextPaint);
            if (daySuffixWidth > 0) {
                // The suffix starts after the box, its left margin and both border widths, on the
                // baseline from computeVerticalOffset.
                canvas.drawText(
                        daySuffix, x + firstUnitWidth + daySuffixLeftMargin + borderSize * 2, pendingTitle,
                        suffixTextPaint);
            }
            x = startX + firstUnitWidth + daySuffixWidth + daySuffixLeftMargin + daySuffixRightMargin + borderSize * 2;
            if (showLabels) {
                // Labels are centred under their box, below it by labelMargin.
                canvas.drawText(dayLabel,
                        firstBgRect.centerX() - dayLabelWidth / 2,
                        labelBaselineY, labelTextPaint);
            }
        }
        if (editorEngine) {
            if (showBorder) {
                canvas.drawRoundRect(secondBorderRect, borderRadius, borderRadius, borderPaint);
            }
            if (drawBackground) {
                canvas.drawRoundRect(secondBgRect, bgRadius, bgRadius, bgPaint);
                if (showDivisionLine) {
                    canvas.drawLine(x + borderSize, dividerY,
                            x + bgSize + borderSize, dividerY, divisionPaint);
                }
            }
            canvas.drawText(TimeUtil.padTwoDigits(hourValue),
                    secondBgRect.centerX(), textBaselineY, timeTextPaint);
            if (hourSuffixWidth > 0) {
                canvas.drawText(
                        hourSuffix, x + bgSize + hourSuffixLeftMargin + borderSize * 2,
                        pendingSubtitle, suffixTextPaint);
            }
            x = x + bgSize + hourSuffixWidth + hourSuffixLeftMargin + hourSuffixRightMargin + borderSize * 2;
            if (showLabels) {
                canvas.drawText(hourLabel,
                        secondBgRect.centerX() - hourLabelWidth / 2,
                        labelBaselineY, labelTextPaint);
            }
        }

        if (showMinute) {
            if (showBorder) {
                canvas.drawRoundRect(thirdBorderRect, borderRadius, borderRadius, borderPaint);
            }
            if (drawBackground) {
                canvas.drawRoundRect(thirdBgRect, bgRadius, bgRadius, bgPaint);
                if (showDivisionLine) {
                    canvas.drawLine(x + borderSize, dividerY,
                            x + bgSize + borderSize, dividerY, divisionPaint);
                }
            }
            canvas.drawText(TimeUtil.padTwoDigits(minuteValue),
                    thirdBgRect.centerX(), textBaselineY, timeTextPaint);
            if (minuteSuffixWidth > 0) {
                canvas.drawText(
                        minuteSuffix, x + bgSize + minuteSuffixLeftMargin + borderSize * 2, minuteSuffixBaseline,
                        suffixTextPaint);
            }
            x = x + bgSize + minuteSuffixWidth + minuteSuffixLeftMargin + minuteSuffixRightMargin + borderSize * 2;
            if (showLabels) {
                canvas.drawText(minuteLabel,
                        thirdBgRect.centerX() - minuteLabelWidth / 2,
                        labelBaselineY, labelTextPaint);
            }
        }

        if (this.aiEditorMode) {
            if (showBorder) {
                canvas.drawRoundRect(fourthBorderRect, borderRadius, borderRadius, borderPaint);
            }
            if (drawBackground) {
                canvas.drawRoundRect(fourthBgRect, bgRadius, bgRadius, bgPaint);
                if (showDivisionLine) {
                    canvas.drawLine(x + borderSize, dividerY,
                            x + bgSize + borderSize, dividerY, divisionPaint);
                }
            }
            canvas.drawText(TimeUtil.padTwoDigits(secondValue),
                    fourthBgRect.centerX(), textBaselineY, timeTextPaint);

            if (secondSuffixWidth > 0) {
                canvas.drawText(
                        secondSuffix, x + bgSize + secondSuffixLeftMargin + borderSize * 2,
                        secondSuffixBaseline, suffixTextPaint);
            }

            if (showLabels) {
                canvas.drawText(secondLabel,
                        fourthBgRect.centerX() - secondLabelWidth / 2,
                        labelBaselineY, labelTextPaint);
            }

            if (tailClipMode) {
                if (showBorder) {
                    canvas.drawRoundRect(fifthBorderRect, borderRadius, borderRadius, borderPaint);
                }

                // Same left edge that layoutRects computed for the fifth box.
                float fifthLeft = x + bgSize + secondSuffixWidth + secondSuffixLeftMargin + secondSuffixRightMargin + borderSize * 2;
                if (drawBackground) {
                    canvas.drawRoundRect(fifthBgRect, bgRadius, bgRadius, bgPaint);
                    if (showDivisionLine) {
                        canvas.drawLine(fifthLeft + borderSize, dividerY,
                                fifthLeft + bgSize + borderSize, dividerY, divisionPaint);
                    }
                }
                // The fifth box uses formatCappedTwoDigits instead of padTwoDigits.
                canvas.drawText(TimeUtil.formatCappedTwoDigits(millisecondValue),
                        fifthBgRect.centerX(), textBaselineY, timeTextPaint);
                // Drawn under the same textSegments condition that computeVerticalOffset used to
                // set its baseline.
                if (textSegments > 0) {
                    canvas.drawText(millisecondSuffix,
                            fifthLeft + bgSize + millisecondSuffixLeftMargin + borderSize * 2,
                            millisecondSuffixBaseline, suffixTextPaint);
                }
            }
        }
    }
}
