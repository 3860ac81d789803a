/*
 * Moves the whole layout vertically through translationY, between 0 (resting) and -slideDistance
 * (fully raised), following vertical drags. dispatchTouchEvent classifies each gesture as
 * vertical, horizontal or exactly diagonal. It then either drives the slide through handleSlide
 * and consumes the event, or passes the event to the children. When it passes a vertical move on,
 * it posts to the LiveDataBus key that TemplateListRecyclerView turns into
 * requestDisallowInterceptTouchEvent on its parent. On release it animates to whichever end the
 * drag pointed toward, and the listener receives progress from 1 at rest to 0 fully raised.
 */
package com.coloros.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.wm.shell.animation.FlingAnimationUtils;
import com.coloros.common.R;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.Debugger;

public class SlideFrameLayout extends FrameLayout {

    private float touchDownY;
    private float touchDownX;
    /**
     * Last nonzero drag direction from getDirection: 1 for up, 2 for down.
     */
    private int direction = 1;

    /**
     * Maximum upward travel in pixels, read from the slideDistance attribute with a default of 0.
     */
    private int slideDistance;
    /**
     * Height in pixels of the strip at the top of this view, in local coordinates, where a
     * vertical drag always moves the layout.
     */
    private int slideBarHeight;

    private OnSlideLayoutTopListener slideListener;

    /**
     * Result of the last checkSlideable call; on release it decides whether to animate to an end,
     * and is then cleared.
     */
    private boolean canSlide;

    private int slideState = 0;
    private int currentSelectPage = 1;
    private String logTag = "SlideFrameLayout";

    /**
     * Raw Y of the previous handled sample, so each move applies only the delta since then.
     */
    private float lastY;
    /**
     * Raw Y of the first move seen while fully raised; 0 means not yet set, and it is reset on
     * release.
     */
    private float firstY;
    /**
     * Raw Y where handleSlide first ran in the gesture; release compares against it to choose the
     * snap direction.
     */
    private float startY;

    /**
     * Once true, the gesture's vertical or horizontal classification stays fixed unless the last
     * sample was exactly diagonal.
     */
    private boolean moving;
    private boolean verticalMove;
    private boolean diagonalMove;

    public SlideFrameLayout(Context context) {
        this(context, null);
    }

    public SlideFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SlideFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Being clickable makes the layout's own onTouchEvent consume DOWN, so move and up events
        // keep arriving even over empty space.
        setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideFrameLayout, defStyleAttr, defStyleRes);
        slideDistance = typedArray.getDimensionPixelOffset(R.styleable.SlideFrameLayout_slideDistance, 0);
        slideBarHeight = typedArray.getDimensionPixelOffset(R.styleable.SlideFrameLayout_slideBarHeight, 0);
        typedArray.recycle();
    }


    public int getSlideBarHeight() {
        return slideBarHeight;
    }

    public void setSlideBarHeight(int height) {
        this.slideBarHeight = height;
    }

    public int getSlideDistance() {
        return slideDistance;
    }

    public void setSlideDistance(int distance) {
        this.slideDistance = distance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getRawY();
                touchDownX = ev.getRawX();
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = ev.getRawY();
                float moveX = ev.getRawX();
                // Judged from the down point: a move 10px right and 10px down counts as both
                // vertical and diagonal, so the next sample classifies it again.
                if (!moving || diagonalMove) {
                    verticalMove = Math.abs(moveX - touchDownX) <= Math.abs(moveY - touchDownY);
                    diagonalMove = Math.abs(moveX - touchDownX) == Math.abs(moveY - touchDownY);
                }
                if (verticalMove) {
                    // getY is local, so a vertical move whose point is inside the top strip always
                    // moves the layout and children never see it.
                    if (ev.getY() <= slideBarHeight) {
                        Debugger.logDebug(logTag, "ev.getY() <= mSlideBarHeight dealEvent ");
                        handleSlide(ev);
                        return true;
                    }

                    // At rest and pulling down, the layout cannot go lower, so the children get
                    // the event.
                    if (getTranslationY() == 0 && ((moveY - touchDownY) > 0)) {
                        LiveDataBus.get().with("key_notice_is_main_panel_moveing").setValue(verticalMove);
                        return super.dispatchTouchEvent(ev);
                    } else if (getTranslationY() == -slideDistance) {
                        if (firstY == 0.0f) {
                            firstY = ev.getRawY();
                        }
                        // Movement below either the down point or the first raised sample counts,
                        // so a gesture that began upward and then reversed is still caught.
                        if ((moveY - touchDownY) > 0 || (moveY - firstY) > 0) {
                            if (MainRecyclerViewTopRecord.getInstance().getTopRecorded()) {
                                Debugger.logDebug(logTag, "mCurrentSelectPage == TAB_MOMENT_TAG dealEvent");
                                handleSlide(ev);
                                return true;
                            } else {
                                if (diagonalMove) {
                                    LiveDataBus.get().with("key_notice_is_main_panel_moveing").setValue(false);
                                } else {
                                    LiveDataBus.get().with("key_notice_is_main_panel_moveing").setValue(true);
                                }
                                lastY = ev.getRawY();
                                return super.dispatchTouchEvent(ev);
                            }
                        } else {
                            lastY = ev.getRawY();
                            if (diagonalMove) {
                                LiveDataBus.get().with("key_notice_is_main_panel_moveing").setValue(false);
                            } else {
                                LiveDataBus.get().with("key_notice_is_main_panel_moveing").setValue(true);
                            }
                            return super.dispatchTouchEvent(ev);
                        }
                    } else {
                        // Part-way, or at rest and pushing up: the layout follows the finger, and
                        // the bus gets false for an exactly diagonal move, true otherwise.
                        if (diagonalMove) {
                            LiveDataBus.get().with("key_notice_is_main_panel_moveing").setValue(false);
                        } else {
                            LiveDataBus.get().with("key_notice_is_main_panel_moveing").setValue(true);
                        }
                        Debugger.logDebug(logTag, " mIsFirstMoveY = true  dealEvent");
                        handleSlide(ev);
                        return true;
                    }
                } else {
                    // Horizontal moves lock the classification and go straight to the children.
                    moving = true;
                    return super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstY = 0.0f;
                moving = false;
                verticalMove = false;
                // Example: startY 800 and release at 650 give -150, which snaps up to
                // -slideDistance; 0 leaves the layout where it is.
                float subY = ev.getRawY() - startY;
                boolean canSlideNow = canSlide;
                if (getTranslationY() == -slideBarHeight && null != slideListener) {
                    slideListener.onTopReached();
                }
                if (getTranslationY() == 0 && null != slideListener) {
                    slideListener.onBottomReached();
                }
                // Only a gesture whose last handleSlide found it slideable snaps; the event still
                // reaches the children after the switch.
                if (canSlideNow) {
                    canSlide = false;
                    if (subY < 0) {
                        slideTo(-slideDistance);
                    } else if (subY > 0) {
                        slideTo(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Applies the move since lastY to translationY, clamped to [-slideDistance, 0], and reports
     * progress; the first call of a gesture sets moving and records startY.
     */
    private void handleSlide(MotionEvent ev) {
        float mMoveY = ev.getRawY();
        float subY = mMoveY - lastY;
        lastY = mMoveY;
        if (!moving) {
            moving = true;
            startY = mMoveY;
        }
        direction = getDirection(subY);
        canSlide = checkSlideable(ev);

        if (canSlide) {
            float trenslationY = getTranslationY() + subY;
            if (trenslationY < -slideDistance) {
                trenslationY = -slideDistance;
            }
            if (trenslationY > 0) {
                trenslationY = 0;
            }
            setTranslationY(trenslationY);
            if (slideListener != null) {
                // With slideDistance 300 and translationY -75, 1 - (-75 / -300) gives 0.75.
                slideListener.onSlideProgress(1 - (trenslationY / -slideDistance));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setCurrentSelectPage(int page) {
        currentSelectPage = page;
    }

    private int getDirection(float subY) {
        if (subY < 0) {
            return 1;
        }
        if (subY > 0) {
            return 2;
        }
        // A zero step keeps the previous direction.
        return direction;
    }

    private boolean isInSlideRange() {
        // True from fully raised up to, but not including, rest.
        return (getTranslationY() >= -slideDistance) && (getTranslationY() < 0);
    }

    /**
     * Lets FlingAnimationUtils set up the animator for travel from the current value; progress is
     * reported every frame, and end callbacks fire only when it stops exactly on an edge.
     */
    public void slideTo(float yTo) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", yTo);
        FlingAnimationUtils flingAnimationUtils = new FlingAnimationUtils(new DisplayMetrics(), 0.2f);
        flingAnimationUtils.apply(animator, getTranslationY(), yTo, 1.0f);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (slideListener != null) {
                    if (getTranslationY() == -slideDistance) {
                        slideListener.onTopReached();
                    }

                    if (getTranslationY() == 0) {
                        slideListener.onBottomReached();
                    }
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                if (slideListener != null) {
                    slideListener.onSlideProgress(1 - (translationY / -slideDistance));
                }
            }
        });
    }

    /**
     * Always true at rest or within range; outside [-slideDistance, 0] it depends on the touch
     * lying in the top strip. slideState records the matching case as 1, 2 or 3.
     */
    private boolean checkSlideable(MotionEvent ev) {
        if (getTranslationY() == 0) {
            slideState = 1;
            return true;
        } else if (getTranslationY() != 0 && isInSlideRange()) {
            slideState = 2;
            return true;
        }

        if (ev.getY() <= slideBarHeight) {
            slideState = 3;
            return true;
        }
        return false;
    }

    public void slideToDefault() {
        slideTo(0);
    }

    public float getSlideLayoutTranslationY() {
        return getTranslationY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setOnSlideLayoutTopListener(OnSlideLayoutTopListener listener) {
        slideListener = listener;
    }

    public interface OnSlideLayoutTopListener {
        void onTopReached();

        void onSlideProgress(float progress);

        void onBottomReached();
    }
}
