/*
 * Folds a text view inside this layout to a set number of lines and animates it open and shut when
 * an arrow image is tapped. Children are found by id after inflation, and then setupListeners must
 * be called. Its one-shot layout listener measures the text and fills the shared height fields,
 * which the click handler later reads. The expanded and animating flags pick the animation's
 * direction and make taps during an animation do nothing.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.R;

public class ExpandableView extends RelativeLayout {

    private TextView foldText;
    private ImageView foldImage;
    private int foldTextId = R.id.txt_fold;
    private int foldImageId = R.id.img_fold;
    /**
     * Number of lines shown while collapsed. Set it through setMaxLine before setupListeners,
     * since the heights are worked out on the first layout after that call.
     */
    public int maxLine = 1;

    public int expandedHeight;
    public int collapsedHeight;
    public int contentHeight;
    public boolean expanded = false;
    public boolean animating = false;
    /**
     * Lines currently shown. Zero means not yet measured, and the layout pass then takes the full
     * line count.
     */
    public int visibleLines = 0;

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Both lookups search this layout's children, so the ids must belong to views declared inside
     * it.
     */
    private void initViews() {
        foldText = findViewById(foldTextId);
        foldImage = findViewById(foldImageId);
    }

    public void setupListeners() {
        if (foldText != null) {
            foldText.setVisibility(View.VISIBLE);
            // Once laid out, derive the per-line height and collapse the text to maxLine lines if needed.
            foldText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so that the height changes below, which cause
                    // another layout, do not run this callback again.
                    foldText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (!expanded) {
                        contentHeight = foldText.getHeight();
                        int textLines = foldText.getLineCount();
                        if (visibleLines == 0) {
                            visibleLines = textLines;
                        }
                        // Example: text laid out at 120 px with 4 lines and visibleLines 0 gives
                        // visibleLines 4 and 30 px per line. With maxLine 1 this yields
                        // expandedHeight 120 and collapsedHeight 30, then visibleLines drops to 1,
                        // the text is set to 30 px and the arrow shows.
                        int perLineHeight = contentHeight / visibleLines;

                        if (visibleLines > textLines) {
                            visibleLines = textLines;
                            foldText.setHeight(perLineHeight * maxLine);
                        }

                        // When all the text already fits in maxLine lines there is nothing to
                        // unfold, so the arrow is hidden.
                        if (textLines <= maxLine) {
                            foldImage.setVisibility(View.GONE);
                        }

                        expandedHeight = perLineHeight * textLines;
                        collapsedHeight = perLineHeight * maxLine;

                        if (visibleLines > maxLine) {
                            visibleLines = maxLine;
                            foldText.setHeight(collapsedHeight);
                            foldImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // In the expanded state only the line count and the arrow's visibility are
                        // refreshed, and the stored expanded and collapsed heights are left as
                        // they were.
                        contentHeight = foldText.getHeight();
                        int textLines = foldText.getLineCount();
                        if (visibleLines == 0) {
                            visibleLines = textLines;
                        }
                        int perLineHeight = contentHeight / visibleLines;

                        if (visibleLines > textLines) {
                            visibleLines = textLines;
                            foldText.setHeight(perLineHeight * maxLine);
                        }
                        if (textLines <= maxLine) {
                            foldImage.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        foldImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while a height animation runs are ignored, so no second start height is
                // read from a half-resized view.
                if (animating) {
                    return;
                }
                final int startHeight;
                int delta;
                // Starting from the current height rather than a stored one keeps the animation
                // continuous with what is on screen.
                startHeight = foldText.getHeight();
                if (expanded) {
                    // The delta is negative, so the view shrinks. With the example heights it is
                    // 30 - 120 = -90, so the height runs from 120 down to 30 over 200 ms.
                    delta = collapsedHeight - expandedHeight;
                    RotateAnimation rotateAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(200);
                    // Fill-after keeps the arrow at its final angle, 180 degrees while expanded,
                    // instead of snapping back when the rotation ends.
                    rotateAnim.setFillAfter(true);
                    foldImage.startAnimation(rotateAnim);
                } else {
                    delta = expandedHeight - collapsedHeight;
                    RotateAnimation rotateAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(200);
                    rotateAnim.setFillAfter(true);
                    foldImage.startAnimation(rotateAnim);
                }

                final int heightDelta = delta;
                Animation horizontalAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Runs each frame with interpolatedTime going from 0 to 1, and at 1 the
                        // height lands on start plus delta.
                        foldText.setHeight((int) (startHeight + heightDelta * interpolatedTime));
                    }
                };
                horizontalAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                horizontalAnimation.setDuration(200);
                foldText.startAnimation(horizontalAnimation);
                // The flag flips as soon as the animation is started, so the next tap reads the
                // new state.
                expanded = !expanded;
            }
        });
    }

    /**
     * Takes effect at the next measurement made by the layout listener that setupListeners adds.
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    /**
     * Takes a string resource id, not text, and foldText must already have been found by
     * initViews.
     */
    public void setText(int textId) {
        foldText.setText(textId);
    }
}
