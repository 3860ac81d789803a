/*
 * Builds a horizontal guide bar in code: a title that is text, or a logo image for overseas users,
 * a help icon that opens a tip popup, up to three bordered story thumbnails, a red dot and an
 * arrow, all placed with RelativeLayout rules. The two-argument constructor reads the full bar
 * height, builds the children and leaves the bar GONE. setStoryThumbnailData decides visibility: a
 * null or empty list calls hide(), and otherwise show() runs before the thumbnails are filled.
 * show() and hide() animate height and alpha together over 200 ms, sharing one animator field and
 * the shown flag, and each cancels the running animation first. Callers set the tip text with
 * setTips before the help icon is tapped, and the bar needs layout params from a parent before
 * show or hide runs.
 */
package com.coloros.videoeditor.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.gallery.R;

import java.util.List;

/**
 * 精彩故事指引布局
 */
public class WonderfulStoryGuideView extends RelativeLayout {

    /**
     * 指引文本内容
     */
    private String tips;
    /**
     * 指引View
     */
    private CommonTipView tipView;
    /**
     * 缩略图View
     */
    private ImageView[] thumbnailViews = new ImageView[3];
    /**
     * 缩略图逻辑大小
     */
    private static final int THUMBNAIL_SIZE = 28;
    /**
     * 指引本布局的高度
     */
    private int contentHeight;
    /**
     * 本布局显示/隐藏动画
     */
    private ValueAnimator animator;
    /**
     * 本布局的view是否展示，默认为false
     */
    private boolean shown = false;
    /**
     * 精彩故事标题栏布局中的文本布局
     */
    private TextView titleText;
    /**
     * 精彩故事标题栏布局中的指引图标
     */
    private ImageView helpButton;

    /**
     * 精彩故事标题栏布局中的图标
     */
    private ImageView logoImage;

    /**
     * 精彩故事箭头图标
     */
    private ImageView arrowImage;
    /**
     * 红点提示
     */
    private View redDot;

    /**
     * 创建精彩故事view
     *
     * @param context
     */
    public WonderfulStoryGuideView(Context context) {
        super(context);
    }

    public WonderfulStoryGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // contentHeight is the full height that show() grows to and hide() shrinks from.
        contentHeight = (int) getResources().getDimension(R.dimen.wonderful_story_guide_view_help_tip_layout_height);
        initViews(context);
    }

    /**
     * 初始化各个控件
     * 其中外布局为：整体相对布局
     * 外布局中放置精彩故事text_view，精彩故事help_tip，精彩故事arrow_image以及精彩故事缩略图，缩略图一共有三个
     *
     * @param context
     */
    private void initViews(Context context) {
        // paddingEnd is in dp. The arrow's end margin adds 6 to it and the two outer thumbnails
        // subtract 5, so from the arrow outward the gaps are 16, 10 and 5 dp.
        int paddingEnd = 10;
        // Overseas users get a fixed 80 by 33 dp logo instead of the text title, so titleText
        // stays null and setTitleText does nothing for them.
        if (SystemUtils.isOverseaUser()) {
            // 海外版本显示图片
            logoImage = new ImageView(context);
            // The logo and the text title share one id, so the help icon's END_OF rule finds
            // whichever of the two was added.
            logoImage.setId(R.id.wonderful_story_guide_text_view_id);
            logoImage.setImageResource(R.drawable.icon_wonderful_story);
            LayoutParams logoParams = new LayoutParams((int) dpToPx(80), (int) dpToPx(33));
            logoParams.addRule(CENTER_VERTICAL);
            logoParams.addRule(ALIGN_PARENT_START);
            logoParams.setMarginStart((int) dpToPx(16));
            logoImage.setLayoutParams(logoParams);
            addView(logoImage);
        } else {
            titleText = new TextView(context);
            titleText.setId(R.id.wonderful_story_guide_text_view_id);
            titleText.setTextColor(Color.WHITE);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            LayoutParams titleTextParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextParams.addRule(CENTER_VERTICAL);
            titleTextParams.addRule(ALIGN_PARENT_START);
            titleTextParams.setMarginStart((int) dpToPx(16));
            titleText.setLayoutParams(titleTextParams);
            addView(titleText);
        }

        // help button
        helpButton = new ImageView(context);
        helpButton.setId(R.id.wonderful_story_guide_help_image_view_id);
        helpButton.setImageResource(R.drawable.icon_help);
        helpButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each tap builds a fresh tip anchored to this icon through showTip.
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTip();
            }
        });
        int helpBtnWidth = (int) dpToPx(15);
        LayoutParams helpBtnParams = new LayoutParams(helpBtnWidth, helpBtnWidth);
        helpBtnParams.addRule(CENTER_VERTICAL);
        helpBtnParams.addRule(END_OF, R.id.wonderful_story_guide_text_view_id);
        // This start margin is passed as 10 without dpToPx, so it is in pixels, unlike the other
        // margins here.
        helpBtnParams.setMarginStart(10);
        helpButton.setLayoutParams(helpBtnParams);
        addView(helpButton);

        // arrow view
        arrowImage = new ImageView(context);
        arrowImage.setId(R.id.wonderful_story_guide_arrow_image_view_id);
        arrowImage.setImageResource(R.drawable.icon_arrow);
        LayoutParams arrowViewParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowViewParams.addRule(CENTER_VERTICAL);
        arrowViewParams.addRule(ALIGN_PARENT_END);
        arrowViewParams.setMarginEnd((int) dpToPx(paddingEnd + 6));
        arrowImage.setLayoutParams(arrowViewParams);
        addView(arrowImage);

        // 边框
        int borderWidth = (int) dpToPx(1);
        // One border drawable is shared by all three thumbnails. The 1 dp padding set on each
        // keeps the picture inside the white stroke.
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(20f);
        border.setStroke(borderWidth, Color.WHITE);

        // 第一个缩略图
        int thumbnailSize = (int) dpToPx(THUMBNAIL_SIZE);
        ImageView thumbnailView1 = new ImageView(context);
        thumbnailView1.setId(R.id.wonderful_story_guide_thumbnail_view_id_1);
        thumbnailView1.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbnailView1.setBackground(border);
        thumbnailView1.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        LayoutParams thumbnailParams1 = new LayoutParams(thumbnailSize, thumbnailSize);
        thumbnailParams1.addRule(CENTER_VERTICAL);
        // The thumbnails chain leftward: the first sits left of the arrow, the second left of the
        // first and the third left of the second. The first path in the list therefore lands
        // nearest the arrow.
        thumbnailParams1.addRule(LEFT_OF, R.id.wonderful_story_guide_arrow_image_view_id);
        thumbnailParams1.setMarginEnd((int) dpToPx(paddingEnd));
        thumbnailView1.setLayoutParams(thumbnailParams1);
        addView(thumbnailView1);

        // 第二个缩略图
        ImageView thumbnailView2 = new ImageView(context);
        thumbnailView2.setId(R.id.wonderful_story_guide_thumbnail_view_id_2);
        thumbnailView2.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbnailView2.setBackground(border);
        thumbnailView2.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        LayoutParams thumbnailParams2 = new LayoutParams(thumbnailSize, thumbnailSize);
        thumbnailParams2.addRule(CENTER_VERTICAL);
        thumbnailParams2.addRule(LEFT_OF, R.id.wonderful_story_guide_thumbnail_view_id_1);
        thumbnailParams2.setMarginEnd((int) dpToPx(paddingEnd - 5));
        thumbnailView2.setLayoutParams(thumbnailParams2);
        addView(thumbnailView2);

        // 第三个缩略图
        ImageView thumbnailView3 = new ImageView(context);
        thumbnailView3.setId(R.id.wonderful_story_guide_thumbnail_view_id_3);
        thumbnailView3.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbnailView3.setBackground(border);
        thumbnailView3.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        LayoutParams thumbnailParams3 = new LayoutParams(thumbnailSize, thumbnailSize);
        thumbnailParams3.addRule(CENTER_VERTICAL);
        thumbnailParams3.addRule(LEFT_OF, R.id.wonderful_story_guide_thumbnail_view_id_2);
        thumbnailParams3.setMarginEnd((int) dpToPx(paddingEnd - 5));
        thumbnailView3.setLayoutParams(thumbnailParams3);

        addView(thumbnailView3);

        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(20f);
        bg.setColor(Color.parseColor("#EA3447"));
        // The dot size is in raw pixels, not converted through dpToPx.
        int redDotSize = 20;
        redDot = new View(context);
        redDot.setBackground(bg);
        LayoutParams dotParams = new LayoutParams(redDotSize, redDotSize);
        // Placed left of the arrow and above the first thumbnail, the dot sits by that thumbnail's
        // top corner next to the arrow. It starts GONE until showRedDot is called.
        dotParams.addRule(LEFT_OF, R.id.wonderful_story_guide_arrow_image_view_id);
        dotParams.addRule(ABOVE, R.id.wonderful_story_guide_thumbnail_view_id_1);
        dotParams.setMarginEnd((int) dpToPx(1));
        redDot.setLayoutParams(dotParams);
        redDot.setVisibility(GONE);
        addView(redDot);

        thumbnailViews[0] = thumbnailView1;
        thumbnailViews[1] = thumbnailView2;
        thumbnailViews[2] = thumbnailView3;
        // Each slot starts with the placeholder drawn through Glide with 24 px rounded corners.
        // That is the same radius later passed to loadRoundedWithThumbnails, so empty and loaded
        // slots match.
        for (ImageView view : thumbnailViews) {
            Glide.with(context).load(Integer.valueOf(R.drawable.icon_place_holder))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(24)))
                    .into(view);
        }

        setBackgroundResource(R.drawable.bg_wonderful_story_guide_view);
        // The bar starts GONE with shown false, so the first show() call is not skipped by its
        // early return.
        setVisibility(View.GONE);
        shown = false;
    }

    /**
     * 设置帮助信息的描述文本tips
     *
     * @param tips 标题栏引导文本
     */
    public void setTips(String tips) {
        // The text is read only when showTip builds the popup, so a change takes effect on the
        // next tap of the help icon.
        this.tips = tips;
    }

    /**
     * 设置标题栏文本显示
     *
     * @param title 标题栏文本内容
     */
    public void setTitleText(String title) {
        // titleText is null for overseas users, who see the logo image instead.
        if (null != titleText) {
            titleText.setText(title);
        }
    }

    /**
     * 设置3张缩略图信息
     *
     * @param paths 图片路径数据
     */
    public void setStoryThumbnailData(List<String> paths) {
        // A null or empty list hides the whole bar, not just the thumbnail area.
        if (null == paths || paths.isEmpty()) {
            // 无精彩故事时，隐藏缩略图区域的布局
            hide();
        } else {
            show();

            // With two paths, slots 0 and 1 load paths 0 and 1 while slot 2 turns INVISIBLE and
            // keeps its width, so the other two don't shift. With five paths only the first three
            // are used.
            int num = paths.size();
            int require = 3;
            for (int i = 0; i < require; i++) {
                // With three or more paths every slot gets its own path. Otherwise only the slots
                // below num do, which is the same load as the else branch below.
                if (num >= require) {
                    // 展示3个 直接放图
                    thumbnailViews[i].setVisibility(VISIBLE);
                    ImageLoader.getInstance().loadRoundedWithThumbnails(getContext(), paths.get(i),
                            thumbnailViews[i], 24, R.drawable.icon_place_holder, R.drawable.icon_place_holder);
                } else {
                    if (i > num - 1) {
                        //原占位空白
                        thumbnailViews[i].setVisibility(INVISIBLE);
                    } else {
                        thumbnailViews[i].setVisibility(VISIBLE);
                        ImageLoader.getInstance().loadRoundedWithThumbnails(getContext(), paths.get(i),
                                thumbnailViews[i], 24, R.drawable.icon_place_holder, R.drawable.icon_place_holder);
                    }
                }
            }
        }
    }

    /**
     * 展示（滑动出来）
     */
    public void show() {
        // shown flips to true as soon as the animation starts, so a second show() during the 200
        // ms fade returns here.
        if (shown) {
            return;
        }

        // Cancelling a running hide fires that animator's cancel listener, which snaps the height
        // and alpha to 0, so this animation starts from the collapsed state.
        cancelAnimator();

        setAlpha(0);
        setVisibility(VISIBLE);

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                // Height and alpha follow the same fraction. With contentHeight 120 px and value
                // 0.5 the bar is 60 px tall at half opacity. getLayoutParams must be non-null
                // here, so the view has to be in a parent first.
                params.height = (int) (contentHeight * value);
                WonderfulStoryGuideView.this.setLayoutParams(params);

                WonderfulStoryGuideView.this.setAlpha(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both pin the full height and alpha 1, so an interrupted show
                // still leaves the bar fully open.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = contentHeight;
                WonderfulStoryGuideView.this.setLayoutParams(params);

                WonderfulStoryGuideView.this.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = contentHeight;
                WonderfulStoryGuideView.this.setLayoutParams(params);

                WonderfulStoryGuideView.this.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(200);
        animator.start();

        shown = true;
    }

    /**
     * 隐藏（滑动隐藏）
     */
    public void hide() {
        // shown is already false once a hide has started or the bar has never been shown, so
        // repeated hide calls return here.
        if (!shown) {
            return;
        }

        // Cancelling a running show snaps the bar to full height and alpha 1 through that
        // animator's cancel listener, which matches this animation's start value.
        cancelAnimator();

        setAlpha(1);
        // Visibility is forced to VISIBLE so the shrink can be seen. After the animation the bar
        // stays VISIBLE at height 0 and alpha 0 instead of becoming GONE.
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(1, 0);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();

                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = (int) (contentHeight * value);
                WonderfulStoryGuideView.this.setLayoutParams(params);

                WonderfulStoryGuideView.this.setAlpha(value);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // End and cancel both pin the collapsed state, so an interrupted hide leaves no
                // partly shown bar.
                params.height = 0;
                WonderfulStoryGuideView.this.setLayoutParams(params);

                WonderfulStoryGuideView.this.setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = 0;
                WonderfulStoryGuideView.this.setLayoutParams(params);

                WonderfulStoryGuideView.this.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setDuration(200);
        animator.start();

        shown = false;
    }

    /**
     * 取消动画
     */
    public void cancelAnimator() {
        if (animator != null) {
            // cancel() runs the animator's cancel listener, which snaps to that animation's final
            // state. Clearing the field afterwards lets show or hide create a fresh animator.
            animator.cancel();
            animator = null;
        }
    }

    /**
     * 创建tip
     */
    public void showTip() {
        // Any earlier tip is released first, so at most one popup exists at a time.
        dismissTip();
        Context context = getContext();
        tipView = new CommonTipView(context, 102, helpButton, View.GONE);
        // The vertical offset comes from a dimension in the common module's resources, not from
        // this module's R.
        int paddingTop = (int) getContext().getResources()
                .getDimension(com.coloros.common.R.dimen.wonderful_story_guide_view_help_Offset_y);
        tipView.setPaddingTop(paddingTop);
        tipView.setText(tips);

        tipView.setCloseVisible(true);
        // The popup is anchored to the help icon and shows a close control.
        tipView.showTipView(helpButton);
    }

    /**
     * 移除掉tip显示
     */
    public void dismissTip() {
        if (null != tipView) {
            tipView.dismissAndRelease();
            tipView = null;
        }
    }

    public void showRedDot() {
        // showRedDot and hideRedDot only toggle visibility. Hiding uses INVISIBLE, so the dot
        // keeps its layout space.
        redDot.setVisibility(View.VISIBLE);
    }

    public void hideRedDot() {
        redDot.setVisibility(View.INVISIBLE);
    }

    /**
     * 功能描述:根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param dp
     * @return float
     */
    private float dpToPx(int dp) {
        // Scales by the display density. For example, 16 dp at density 3 gives 48.0, and callers
        // cast the result to int, which drops any fraction.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getContext().getResources().getDisplayMetrics());
    }
}
