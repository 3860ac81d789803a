/*
 * Shows a guide tip in a PopupWindow next to an anchor view, built either from one of four arrow
 * layouts chosen by a TIP_RESPONSIVE_* position or from a layout the caller supplies. Callers show
 * it in one of two ways. showTipView sizes the text, computes screen coordinates from the anchor
 * and, after the next layout pass, slides the arrow so it points at the anchor's centre.
 * showAtAnchor instead uses a drop-down offset rule chosen by the tip type. Every public
 * constructor first runs the private one, which sets width and padding defaults and, for a
 * LifecycleOwner context, watches the responsive UI config so that a showing tip is placed again
 * after a fold change.
 */
package com.coloros.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.coloros.common.FolderConstants;
import com.coloros.common.R;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DrawableUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.common.utils.VideoUtils;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;

public class CommonTipView {
    private static final String TAG = "CommonTipView";
    /**
     * Placement values as computed in showTipView: TOP puts the tip below the anchor, BOTTOM above
     * it, LEFT at its right edge and RIGHT at its left edge. Each also selects its own arrow
     * layout in the constructors.
     */
    public static final int TIP_RESPONSIVE_LEFT = 101;
    public static final int TIP_RESPONSIVE_TOP = 102;
    public static final int TIP_RESPONSIVE_RIGHT = 103;
    public static final int TIP_RESPONSIVE_BOTTOM = 104;
    /**
     * Tip types pick an offset rule in showAtAnchor. TIP_TYPE_SINGLE also makes dismissPopup store
     * a flag.
     */
    public static final int TIP_TYPE_SINGLE = 0;
    public static final int TIP_TYPE_DRAFT = 1;
    public static final int TIP_TYPE_BG_MUSIC = 2;
    public static final int TIP_TYPE_SPLIT_SOUND = 3;
    public static final int TIP_TYPE_HOME_ENTRANCE = 4;
    public static final int TIP_TYPE_CUTMUSIC = 5;
    public static final int TIP_TYPE_VIDEO_RECORD = 6;
    public static final int TIP_TYPE_ADD_QUALITY = 7;
    public static final int TIP_TYPE_WONDERFTU_HELP = 8;
    public static final int TIP_TYPE_MUSIC_EFFECT = 9;
    public static final int TIP_TYPE_BAN_ACTIVITY = 10;
    /**
     * The default of -1 matches no case in showAtAnchor, so a tip built without a type is never
     * shown there.
     */
    private int tipType = -1;
    /**
     * Kept at TOP for the custom-layout constructor, which takes no position.
     */
    private int position = TIP_RESPONSIVE_TOP;
    private SuitableSizeG2TextView tipsText;
    private ImageView tipArrow;
    private View anchorView;
    private View tipLayout;
    /**
     * The view that is padded, measured and used for arrow alignment: the content_layout child of
     * tipLayout, or the caller's layout itself.
     */
    private View contentView;
    private View llUserGuide;
    private PopupWindow popupWindow;
    private ImageView closeView;
    private View decorView;
    private Context context;
    /**
     * Last offsets computed by showAtAnchor. The TIP_TYPE_MUSIC_EFFECT case reads offsetY before
     * it overwrites it.
     */
    private int offsetX;
    private int offsetY;
    private boolean showing = false;
    /**
     * Holds FolderConstants.isUnfolded() from the time showTipView ran. The fold observer places
     * the tip again only when this is false.
     */
    private boolean folded = false;
    /**
     * Upper bound, in pixels, for the whole tip width. The text gets this minus the padding,
     * guide-panel space and close-button space.
     */
    private int maxWidth = 0;
    private int paddingTop;
    private int paddingBottom;
    private int paddingStart;
    private int paddingEnd;
    private int reserved = 0;
    private TextureVideoViewOutlineProvider outlineProvider;

    /**
     * Shared defaults: tip at most dp_300 wide, dp_12 start and end padding, no vertical padding,
     * all truncated to whole pixels. The setters override these before showTipView. Observing
     * starts here, before the public constructor sets the anchor or the views; the callback only
     * reads those fields later, when the config changes.
     */
    private CommonTipView(Context context) {
        this.context = context;
        this.maxWidth = (int) context.getResources().getDimension(R.dimen.dp_300);
        this.paddingStart = (int) context.getResources().getDimension(R.dimen.dp_12);
        this.paddingEnd = (int) context.getResources().getDimension(R.dimen.dp_12);
        this.paddingTop = 0;
        this.paddingBottom = 0;
        observeUiConfig();
    }

    /**
     * The caller's layout becomes both contentView and the popup content. Its tips_text, tip_arrow
     * and tips_close children are looked up inside it, so any of them may be null. position stays
     * TOP and llUserGuide stays null.
     */
    public CommonTipView(Context context, View anchorView, View tipLayout, int tipType) {
        this(context);
        this.context = context;
        this.anchorView = anchorView;
        this.tipType = tipType;
        this.contentView = tipLayout;
        initCustomViews();
    }

    /**
     * position must be one of the four TIP_RESPONSIVE_* values; any other value leaves tipLayout
     * null when initInflatedViews reads it.
     */
    public CommonTipView(Context context, int position, View anchorView, int tipType) {
        this(context);
        this.context = context;
        this.tipType = tipType;
        this.position = position;
        if (position == TIP_RESPONSIVE_TOP) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_top_tip, null);
        } else if (position == TIP_RESPONSIVE_BOTTOM) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_bottom_tip, null);
        } else if (position == TIP_RESPONSIVE_LEFT) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_left_tip, null);
        } else if (position == TIP_RESPONSIVE_RIGHT) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_right_tip, null);
        }
        this.anchorView = anchorView;
        initInflatedViews();
    }

    /**
     * anchorView stays null until showTipView stores one, and showAtAnchor reads that field.
     */
    public CommonTipView(Context context, int position, int tipType) {
        this(context);
        this.context = context;
        this.tipType = tipType;
        this.position = position;
        if (position == TIP_RESPONSIVE_TOP) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_top_tip, null);
        } else if (position == TIP_RESPONSIVE_BOTTOM) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_bottom_tip, null);
        } else if (position == TIP_RESPONSIVE_LEFT) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_left_tip, null);
        } else if (position == TIP_RESPONSIVE_RIGHT) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_right_tip, null);
        }
        initInflatedViews();
    }

    // LEFT TOP RIGHT BOTTOM
    public CommonTipView(Context context, int position) {
        // tipType stays -1 here, so showAtAnchor shows nothing and dismissPopup stores no flag.
        this(context);
        this.position = position;
        if (position == TIP_RESPONSIVE_TOP) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_top_tip, null);
        } else if (position == TIP_RESPONSIVE_BOTTOM) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_bottom_tip, null);
        } else if (position == TIP_RESPONSIVE_LEFT) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_left_tip, null);
        } else if (position == TIP_RESPONSIVE_RIGHT) {
            tipLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_right_tip, null);
        }
        this.context = context;
        if (context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView();
        }
        initInflatedViews();
    }


    /**
     * Registers only when the context is a LifecycleOwner, so the observer follows that lifecycle;
     * with any other context, fold changes do not move the tip. Each call adds another anonymous
     * observer.
     */
    public void observeUiConfig() {
        if (context instanceof LifecycleOwner) {
            ResponsiveUIConfig.getDefault(context).getUiConfig().observe(((LifecycleOwner) context), new Observer() {
                @Override
                public void onChanged(Object data) {
                    handleUiConfig((UIConfig) data);
                }

                public void handleUiConfig(UIConfig data) {
                    // The tip is placed again only while unfolded, with the popup visible, after
                    // showTipView has run, and with folded false, that is, when the tip was first
                    // shown while not unfolded.
                    if (FolderConstants.isUnfolded()) {
                        if (popupWindow != null && popupWindow.isShowing()
                                && showing) {
                            if (anchorView != null && !folded) {
                                // Waits for the anchor's next layout so its new screen position is
                                // known. The listener removes itself first so it runs once, and it
                                // checks isShowing again because the tip may have been dismissed
                                // in the meantime.
                                anchorView.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                anchorView.getViewTreeObserver()
                                                        .removeOnGlobalLayoutListener(this);
                                                if (popupWindow != null && popupWindow.isShowing()) {
                                                    showTipView(anchorView);
                                                }
                                            }
                                        });
                            }

                        }
                    } else {
                        FolderConstants.isFolded();
                    }
                    Debugger.logDebug(TAG, "onChanged UIConfig" + data.getStatus());
                }
            });
        }

    }

    /**
     * Acts only for TOP and BOTTOM tips and only when the first margin is non-zero. With
     * needExtraOffsetx the arrow is pinned to the parent's start edge at that margin; otherwise it
     * is pinned to the end edge.
     */
    public void updateArrowMargin(int marginLeftOrTop, int marginRightOrBottom,
                                  boolean needExtraOffsetx) {
        if (tipArrow != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) tipArrow.getLayoutParams();
            if ((this.position == TIP_RESPONSIVE_TOP) || (this.position == TIP_RESPONSIVE_BOTTOM)) {
                if (marginLeftOrTop != 0) {
                    if (needExtraOffsetx) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        layoutParams.setMarginStart(marginLeftOrTop);
                        tipArrow.setLayoutParams(layoutParams);
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        layoutParams.setMarginEnd(marginLeftOrTop);
                        tipArrow.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * contentView, llUserGuide and closeView are used here without null checks, so the inflated
     * layout must contain those ids. The guide panel is clipped to a rounded outline with a dp_10
     * radius.
     */
    private void initInflatedViews() {
        this.outlineProvider = new TextureVideoViewOutlineProvider(context.getResources().getDimensionPixelSize(R.dimen.dp_10));
        contentView = tipLayout.findViewById(R.id.content_layout);
        llUserGuide = contentView.findViewById(R.id.ll_user_guide);
        llUserGuide.setOutlineProvider(this.outlineProvider);
        llUserGuide.setClipToOutline(true);
        tipsText = (SuitableSizeG2TextView) tipLayout.findViewById(R.id.tips_text);
        tipArrow = tipLayout.findViewById(R.id.tip_arrow);
        closeView = tipLayout.findViewById(R.id.tips_close);
        // The popup is created focusable and then switched off, so it does not take input focus.
        // Outside-touch handling starts off; setOutsideTouchable or TIP_TYPE_WONDERFTU_HELP turns
        // it on.
        this.popupWindow = new PopupWindow(tipLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // The default close action goes through dismissPopup so that the single-tip flag is
        // stored. setCloseListener replaces this action.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // Under RTL, the LEFT and RIGHT layouts switch to the opposite-direction arrow drawable.
        if (ScreenUtils.isLayoutRtl(context)) {
            if (position == TIP_RESPONSIVE_LEFT) {
                tipArrow.setImageResource(R.drawable.make_same_video_user_guide_arrow_right);
            } else if (position == TIP_RESPONSIVE_RIGHT) {
                tipArrow.setImageResource(R.drawable.make_same_video_user_guide_arrow_left);
            }
        }
    }

    /**
     * Only closeView is null-checked here, and it is forced visible. No outline and no close
     * listener are set, so the close button does nothing until setCloseListener is called.
     */
    private void initCustomViews() {
        tipsText = (SuitableSizeG2TextView) contentView.findViewById(R.id.tips_text);
        tipArrow = contentView.findViewById(R.id.tip_arrow);
        closeView = contentView.findViewById(R.id.tips_close);
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
        this.popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

    }

    /**
     * GONE rather than INVISIBLE, so updateMaxWidth stops reserving the button's width.
     */
    public void setCloseVisible(boolean visible) {
        if (closeView != null) {
            if (visible) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }

        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }

    /**
     * Dismisses only a showing popup. For TIP_TYPE_SINGLE it then stores true under a fixed key
     * through VideoUtils.saveBoolean. dismiss() and dismissAndRelease do not store this flag.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (tipType == TIP_TYPE_SINGLE) {
                VideoUtils.saveBoolean(context, "has_show_banner_activity_tips", true);
            }
        }
    }

    /**
     * Needs a popup; once dismissAndRelease has set it to null, this call fails.
     */
    public void setOutsideTouchable(boolean outsideTouchable) {
        popupWindow.setOutsideTouchable(outsideTouchable);
    }

    /**
     * Requires an Activity context that is neither finishing nor destroyed; otherwise it logs and
     * returns without showing. It may be called again while the tip is visible: the popup is
     * dismissed and shown again at freshly computed coordinates, which is how the fold observer
     * moves it.
     */
    public void showTipView(View anchorView) {
        boolean activityState = context instanceof Activity
                && (!((Activity) context).isFinishing())
                && (!((Activity) context).isDestroyed());
        if (!activityState) {
            Debugger.logError(TAG, "showTipView ,activity is destroy");
            return;
        }
        this.anchorView = anchorView;
        showing = true;
        if (FolderConstants.isUnfolded()) {
            folded = true;
        } else {
            folded = false;
        }
        // Registered before the popup is shown, so after layout the arrow is moved using the real
        // screen positions of the tip and the anchor. The listener removes itself so it runs once,
        // and it reads the anchorView field at that time.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                        if((position == TIP_RESPONSIVE_LEFT) || (position == TIP_RESPONSIVE_RIGHT)){
                            updateArrowVertical(contentView, CommonTipView.this.anchorView);
                        }else{
                            updateArrowHorizontal(popupWindow, contentView, CommonTipView.this.anchorView);
                        }
                    }
                });
        // Padding must be set before the width update below, because that update measures
        // contentView again and the measured size then drives placement.
        contentView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        // Side tips also cap maxWidth to the free screen space on their side of the anchor.
        if((position == TIP_RESPONSIVE_LEFT) || (position == TIP_RESPONSIVE_RIGHT)){
            updateMaxWidthForAnchor(anchorView);
        }else{
            updateMaxWidth();
        }
        // These sizes are current only because the update above just measured contentView with
        // UNSPECIFIED specs.
        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();
        Debugger.logDebug(TAG, "type" + tipType + "measuredmeasuredWidth:" + measuredWidth
                + "measuredHeight:"
                + measuredHeight);
        if (popupWindow != null) {
            // TOP: below the anchor, centred on it. For an anchor at (200, 500), 100 wide and 40
            // high, and a tip 300 wide: x = 200 + 50 − 150 = 100 and y = 500 + 40 = 540.
            if (position == TIP_RESPONSIVE_TOP) {
                int xPos = 0;
                int yPos = 0;
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                yPos = location[1] + anchorView.getHeight();
                xPos = location[0] + anchorView.getWidth() / 2 - measuredWidth / 2;
                // showAtLocation does nothing on a popup that is already showing, so it is
                // dismissed first for the new coordinates to take effect.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
                Debugger.logDebug(TAG, "type" + tipType + "x:"
                        + xPos + "y:" + yPos + "pos0" + location[0] + "pos1" + location[1]);

            } else if (position == TIP_RESPONSIVE_BOTTOM) {
                // BOTTOM: the tip's bottom edge meets the anchor's top edge. For an anchor top of
                // 500 and a tip 120 high, y = 380.
                int xPos = 0;
                int yPos = 0;
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                yPos = location[1] - measuredHeight;
                xPos = location[0] + anchorView.getWidth() / 2 - measuredWidth / 2;
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
                Debugger.logDebug(TAG, "type" + tipType + "x:"
                        + xPos + "y:" + yPos + "pos0" + location[0] + "pos1" + location[1]);
            } else if (position == TIP_RESPONSIVE_LEFT) {
                // LEFT: the tip starts at the anchor's right edge and is centred vertically. For
                // an anchor at y 500, 40 high, and a tip 120 high: y = 500 + 20 − 60 = 460.
                int xPos = 0;
                int yPos = 0;
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                yPos = location[1] + anchorView.getHeight() / 2 - measuredHeight / 2;
                xPos = location[0] + anchorView.getWidth();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
            } else if (position == TIP_RESPONSIVE_RIGHT) {
                // RIGHT: the tip ends at the anchor's left edge, so x is the anchor's x minus the
                // tip width.
                int xPos = 0;
                int yPos = 0;
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                yPos = location[1] + anchorView.getHeight() / 2 - measuredHeight / 2;
                xPos = location[0] - contentView.getMeasuredWidth();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
            }
        }
    }

    /**
     * Adds up all horizontal space around the text and caps the text at what is left of maxWidth.
     * Example: maxWidth 900, padding 36 + 36, guide padding 30 + 30, and a visible close button 60
     * wide with 12 + 12 margins give a margin of 216 and a text maximum of 684. It then measures
     * contentView so showTipView can read its size.
     */
    private void updateMaxWidth() {
        int textMargin = paddingStart + paddingEnd;
        if (llUserGuide != null) {
            textMargin += llUserGuide.getPaddingStart() + llUserGuide.getPaddingEnd();
        }
        if (closeView != null && closeView.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) closeView.getLayoutParams();
            textMargin += layoutParams.width + layoutParams.getMarginStart()
                    + layoutParams.getMarginEnd();
        }
        int mTextMaxWidth = maxWidth - textMargin;
        Debugger.logDebug(TAG, "mMaxWidth" + maxWidth + "textMargin" + textMargin);
        tipsText.setMaxWidth(mTextMaxWidth);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Works like updateMaxWidth, but also counts the guide panel's start margin and first narrows
     * maxWidth to the room beside the anchor. The narrowed value is written back to maxWidth, so
     * later calls start from it.
     */
    private void updateMaxWidthForAnchor(View anchorView) {
        int textMargin = paddingStart + paddingEnd;
        if (llUserGuide != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) llUserGuide.getLayoutParams();
            textMargin += llUserGuide.getPaddingStart() + llUserGuide.getPaddingEnd() + layoutParams.getMarginStart();
        }
        if (closeView != null && closeView.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) closeView.getLayoutParams();
            textMargin += layoutParams.width + layoutParams.getMarginStart()
                    + layoutParams.getMarginEnd();
        }

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // LEFT tips extend to the right of the anchor, so the room is the screen width minus the
        // anchor's right edge; for example, 1080 − (300 + 80) = 700 replaces a maxWidth of 900.
        // RIGHT tips extend to the left, so the room is the anchor's x.
        if(position == TIP_RESPONSIVE_LEFT){
            int screenWidth = ScreenUtils.getScreenWidth();
            int maxLength = screenWidth - (location[0] + anchorView.getWidth());
            if (maxLength < maxWidth) {
                Debugger.logDebug(TAG, "left"+maxLength + "mMaxWidth" + maxWidth);
                maxWidth = maxLength;
            }
        }else{
            int maxLength = location[0];
            if (maxLength < maxWidth) {
                Debugger.logDebug(TAG, "right"+maxLength + "mMaxWidth" + maxWidth);
                maxWidth = maxLength;
            }
        }
        int mTextMaxWidth = maxWidth - textMargin;
        Debugger.logDebug(TAG, "mMaxWidth" + maxWidth + "textMargin" + textMargin);
        tipsText.setMaxWidth(mTextMaxWidth);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Sets the arrow's top margin so that its centre lines up with the anchor's centre, measured
     * from the tip's top edge on screen. Example: tip top 400, anchor top 500 and 40 high, arrow
     * 20 high gives 100 + 20 − 10 = 110.
     */
    private void updateArrowVertical(View tipLayout, View anchorView) {
        if (tipArrow != null && tipLayout != null && anchorView != null) {
            int[] location = new int[2];
            tipLayout.getLocationOnScreen(location);
            int containX = location[1];
            anchorView.getLocationOnScreen(location);
            int marginTop = (location[1] - containX) + anchorView.getHeight() / 2 - tipArrow.getHeight() / 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipArrow.getLayoutParams();
            layoutParams.topMargin = marginTop;
            tipArrow.setLayoutParams(layoutParams);
        }
    }

    /**
     * Centres the arrow on the anchor, measured from the tip's left edge, minus half the
     * horizontal padding. Example: tip x 100, anchor x 200 and 100 wide, arrow 20 wide, padding 12
     * + 12 give marginLeft = 100 + 50 − 10 − 12 = 128; with a tip 300 wide, marginRight = 300 − 24
     * − 20 − 128 = 128. Under RTL the start edge is on the right, so marginRight is used there.
     */
    private void updateArrowHorizontal(PopupWindow popupWindow, View tipLayout, View anchorView) {
        if (tipArrow != null && tipLayout != null && anchorView != null) {
            int[] location = new int[2];
            tipLayout.getLocationOnScreen(location);
            int containX = location[0];
            anchorView.getLocationOnScreen(location);
            int marginLeft = location[0] - containX + anchorView.getWidth() / 2 - tipArrow.getWidth() / 2 - (paddingEnd + paddingStart) / 2;
            int marginRight = tipLayout.getWidth() - (paddingEnd + paddingStart) - tipArrow.getWidth() - marginLeft;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipArrow.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            if (ScreenUtils.isLayoutRtl(context)) {
                layoutParams.setMarginStart(marginRight);
            } else {
                layoutParams.setMarginStart(marginLeft);
            }
            tipArrow.setLayoutParams(layoutParams);
        }
    }


    /**
     * The context argument must be an Activity that is still alive; it is used only for this
     * check, while RTL checks and resources use the field. Nothing happens if the tip is already
     * showing. The anchor is read from the anchorView field. Offsets are relative to the anchor's
     * bottom-left corner, as showAsDropDown uses them.
     */
    public void showAtAnchor(Context context, String text, int extraOffsetx, int extraOffsety) {
        boolean activityState = context instanceof Activity
                && (!((Activity) context).isFinishing())
                && (!((Activity) context).isDestroyed());
        if (!activityState) {
            Debugger.logError(TAG, "showTipView ,activity is destroy");
            return;
        }
        if (popupWindow != null && !popupWindow.isShowing()) {
            setText(text);
            // Measured first so that the offsets below can use the content size. Popup sizes are
            // WRAP_CONTENT from the constructors, which toMeasureSpec turns into UNSPECIFIED
            // specs.
            contentView.measure(toMeasureSpec(popupWindow.getWidth()),
                    toMeasureSpec(popupWindow.getHeight()));
            switch (this.tipType) {
                // Places the tip beside the anchor, centred vertically on it. A tip 120 high
                // beside an anchor 40 high gets offsetY = −80, which moves its top 40 above the
                // anchor's top. In LTR, offsetX = −width puts the whole tip to the anchor's left.
                case TIP_TYPE_SINGLE:
                    if (ScreenUtils.isLayoutRtl(this.context)) {
                        offsetX = 0;
                    } else {
                        offsetX = -popupWindow.getContentView().getMeasuredWidth();
                    }
                    offsetY = -(anchorView.getHeight() + popupWindow.getContentView()
                            .getMeasuredHeight()) / 2;
                    popupWindow.showAsDropDown(anchorView, offsetX, offsetY, Gravity.START | Gravity.CENTER_VERTICAL);
                    break;
                // Drops the tip below the anchor by the distance dimen plus extraOffsety. It is
                // aligned to the anchor's start in LTR and its end in RTL, each with a matching
                // animation.
                case TIP_TYPE_DRAFT:
                    if (ScreenUtils.isLayoutRtl(this.context)) {
                        offsetX = -(popupWindow.getContentView().getMeasuredWidth() - anchorView.getWidth());
                    } else {
                        offsetX = extraOffsetx;
                    }
                    offsetY = (int) this.context.getResources()
                            .getDimension(R.dimen.user_guide_tip_distance_anchor_view) + extraOffsety;
                    if (ScreenUtils.isLayoutRtl(this.context)) {
                        popupWindow.setAnimationStyle(R.style.PopupWindowOnTopRtlStyle);
                        popupWindow.showAsDropDown(anchorView, 0, offsetY, Gravity.END);
                    } else {
                        popupWindow.setAnimationStyle(R.style.PopupWindowOnTopStyle);
                        popupWindow.showAsDropDown(anchorView, 0, offsetY, Gravity.START);
                    }
                    break;
                // Uses the caller's offsets directly; x is negated, so a positive extraOffsetx
                // shifts the tip left.
                case TIP_TYPE_BG_MUSIC:
                    offsetX = -extraOffsetx;
                    offsetY = extraOffsety;
                    popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
                    break;
                case TIP_TYPE_SPLIT_SOUND:
                    offsetX = -extraOffsetx;
                    offsetY = extraOffsety;
                    popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
                    break;
                // Centred above the anchor with a margin. A tip 300 × 120 over an anchor 100 × 40
                // with an 8 px margin gives offsetX −100 and offsetY −(40 + 120 + 8) = −168.
                case TIP_TYPE_HOME_ENTRANCE:
                    offsetX = -(popupWindow.getContentView().getMeasuredWidth() - anchorView.getWidth()) / 2;
                    offsetY = -(anchorView.getHeight() + popupWindow.getContentView()
                            .getMeasuredHeight() + (int) this.context.getResources()
                            .getDimension(R.dimen.user_guide_tip_margin_anchor_view));
                    popupWindow.setAnimationStyle(R.style.PopupWindowOnBottomCenterStyle);
                    if (ScreenUtils.isLayoutRtl(this.context)) {
                        popupWindow.showAsDropDown(anchorView, offsetX, offsetY, Gravity.END);
                    } else {
                        popupWindow.showAsDropDown(anchorView, offsetX, offsetY, Gravity.START);
                    }
                    break;
                // Widths come from DrawableUtil. In LTR the tip's end edge lines up with the
                // anchor's end edge, and extraOffsety raises the tip.
                case TIP_TYPE_CUTMUSIC:
                    if (ScreenUtils.isLayoutRtl(this.context)) {
                        offsetX = -DrawableUtil.getViewWidth(anchorView);
                        popupWindow.setAnimationStyle(R.style.PopupWindowOnBottomRtlStyle);
                    } else {
                        offsetX = -(DrawableUtil.getViewWidth(contentView) - DrawableUtil.getViewWidth(anchorView));
                        popupWindow.setAnimationStyle(R.style.PopupWindowOnBottomStyle);
                    }
                    offsetY = -extraOffsety;
                    popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
                    break;
                // The same centring above the anchor as TIP_TYPE_HOME_ENTRANCE, but with the
                // user_guide_tip_save_draft gap and no animation change.
                case TIP_TYPE_VIDEO_RECORD:
                    offsetX = -(popupWindow.getContentView().getMeasuredWidth() - anchorView.getWidth()) / 2;

                    offsetY = -(anchorView.getHeight() + popupWindow.getContentView()
                            .getMeasuredHeight() + (int) this.context.getResources()
                            .getDimension(R.dimen.user_guide_tip_save_draft));
                    if (ScreenUtils.isLayoutRtl(this.context)) {
                        popupWindow.showAsDropDown(anchorView, offsetX,
                                offsetY, Gravity.END);
                    } else {
                        popupWindow.showAsDropDown(anchorView, offsetX,
                                offsetY, Gravity.START);
                    }
                    break;
                // Uses CENTER_HORIZONTAL gravity; the x offset is extraOffsetx plus a dimen,
                // negated, and the tip drops by dp_13 plus extraOffsety.
                case TIP_TYPE_ADD_QUALITY:
                    offsetX = -(extraOffsetx
                            + (int) this.context.getResources().getDimension(R.dimen.user_add_qualtiy_extraOffsetx));
                    offsetY = extraOffsety
                            + (int) this.context.getResources().getDimension(R.dimen.dp_13);
                    popupWindow.showAsDropDown(anchorView, offsetX, offsetY,
                            Gravity.CENTER_HORIZONTAL);
                    break;
                // The only type here that turns on outside touches.
                case TIP_TYPE_WONDERFTU_HELP:
                    popupWindow.setOutsideTouchable(true);
                    offsetX = (int) -this.context.getResources().getDimension(R.dimen.wonderful_story_guide_view_help_Offset_x);
                    offsetY = (int) this.context.getResources().getDimension(R.dimen.wonderful_story_guide_view_help_Offset_y);
                    popupWindow.showAsDropDown(anchorView, offsetX, offsetY, Gravity.CENTER);
                    break;
                // Centred above the anchor. The gap is the offsetY field as the previous
                // showAtAnchor call left it (0 on first use), read before it is overwritten.
                case TIP_TYPE_MUSIC_EFFECT:
                    offsetX = -(popupWindow.getContentView().getMeasuredWidth() - anchorView.getWidth()) / 2;
                    offsetY = -(anchorView.getHeight() + popupWindow.getContentView().
                            getMeasuredHeight() + this.offsetY);
                    popupWindow.setAnimationStyle(R.style.PopupWindowOnBottomCenterStyle);
                    if (ScreenUtils.isLayoutRtl(this.context)) {
                        popupWindow.showAsDropDown(anchorView, offsetX, offsetY,
                                Gravity.END);
                    } else {
                        popupWindow.showAsDropDown(anchorView, offsetX, offsetY, Gravity.START);
                    }
                    break;
                // Centred horizontally on the anchor; extraOffsety raises it from the anchor's
                // bottom.
                case TIP_TYPE_BAN_ACTIVITY:
                    offsetX = -(popupWindow.getContentView().getMeasuredWidth() - anchorView.getWidth()) / 2;
                    offsetY = -extraOffsety;
                    if (ScreenUtils.isLayoutRtl(this.context)) {
                        popupWindow.showAsDropDown(anchorView, offsetX, offsetY,
                                Gravity.END);
                    } else {
                        popupWindow.showAsDropDown(anchorView, offsetX, offsetY, Gravity.START);
                    }
                    break;
                // Unknown types, including the default −1, are measured but never shown.
                default:
                    break;
            }
        }
    }


    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /**
     * Takes effect on the next showTipView; side tips may still narrow it.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }


    public void setText(String text) {
        if (tipsText != null) {
            tipsText.setText(text);
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Unlike dismissPopup, this stores no flag and checks neither for null nor for showing.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * WRAP_CONTENT maps to UNSPECIFIED. Any other value becomes an EXACTLY spec of that size; for
     * example, 500 gives EXACTLY 500.
     */
    private int toMeasureSpec(int children) {
        int mode = children == WindowManager.LayoutParams.WRAP_CONTENT ?
                View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
            return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(children), mode);
    }


    /**
     * The popup is set to null only if it was showing. After that, isTipShowing returns false, and
     * dismiss and setOutsideTouchable have no popup to work on.
     */
    public void dismissAndRelease() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

    }

    public boolean isTipShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
