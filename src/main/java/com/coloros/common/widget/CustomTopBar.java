/*
 * Builds a reusable top bar by inflating a layout into this RelativeLayout. The bar holds a back
 * icon, a title shown either as text or as an image, and a feature icon. The constructor chain
 * ends in init, which finds the child views, then applies height, colours, icons and title from
 * layout attributes in that order, because later steps overwrite visibility and tint set by
 * earlier ones. The stored title, icon and background colours are the base values that the alpha
 * and transfer methods blend from, so their setters must run before those effects. Clicks on the
 * back and feature icons are forwarded to an OperationCallback.
 */
package com.coloros.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.R;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemBarUtil;
import com.coloros.common.utils.TextUtil;

/**
 * 通用top bar.
 */
public class CustomTopBar extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "CustomTopBar";

    private static final int DIAPHANEITY_ONE = 1;

    private static final float DIAPHANEITY_RATE_OF_CHANGE = 2f;

    private static final int DEFAULT_MARGIN_TOP = 0;

    private View mRoot;

    private ImageView mBackIcon;

    private TextView mTitle;

    private ImageView mTitleImage;

    private ImageView mFeatures;

    /**
     * Height given to the content view. After init it excludes the status bar and margin, which go
     * into padding; after customHeight it includes both.
     */
    private int mTopBarHeight;

    /**
     * Status bar height in pixels; falls back to a dimension resource when ScreenUtils reports
     * less than 1.
     */
    private int mStatusBarHeight;

    private OperationCallback mOperationCallback;

    /**
     * Set once in initHeight from SystemBarUtil.isLollipopOrAbove(). It decides whether top
     * padding also reserves room for the status bar.
     */
    private boolean mIsTranslucent;

    /**
     * Base title colour. setTitleAlpha and transferTitleColor derive colours from it without
     * changing it, so only setTitleColor and init move the base.
     */
    private int mTitleColor;

    /**
     * Base background colour; setBackGroundAlpha fades it without changing it.
     */
    private int mBgColor;

    /**
     * Base icon colour that transferImageColor blends toward.
     */
    private int mImageColor;

    /**
     * Hands out the feature ImageView itself; drawables set through it directly skip
     * mutateImageResource, so a later tint reaches their shared state.
     */
    public ImageView getFeatures() {
        return this.mFeatures;
    }

    /**
     * 构造函数.
     *
     * @param context 上下文context.
     */
    public CustomTopBar(Context context) {
        this(context, null);
    }

    /**
     * 构造函数.
     *
     * @param context 上下文context.
     * @param attrs   布局属性set.
     */
    public CustomTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数.
     *
     * @param context  上下文context.
     * @param attrs    布局属性set.
     * @param defStyle 默认style.
     */
    public CustomTopBar(final Context context, AttributeSet attrs,
                        final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The layout must be inflated before initView looks up children, and initView must run before
     * the other steps, which all dereference those fields. With attrs null no TypedArray is read,
     * so only defaults, the padding and the layout's own images apply.
     */
    private void init(final Context context, AttributeSet attrs, final int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_topbar, this);
        TypedArray typedArray = null;
        if (attrs != null) {
            // defStyle is the default style attribute, so theme values under it fill attributes
            // the XML leaves out.
            typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomTopBar, defStyle, 0);
        }
        initView();
        initHeight(typedArray);
        initColor(typedArray);
        initImage(typedArray);
        initTitle(typedArray);
        if (typedArray != null) {
            // Icons are tinted only after initImage has mutated their drawables, and only when
            // the layout sets the colour, so untinted icons keep their own colours.
            if (typedArray.hasValue(R.styleable.CustomTopBar_imageColor)) {
                setImageColorFilter(mImageColor);
            }
            if (typedArray.hasValue(R.styleable.CustomTopBar_titleColor)) {
                setTitleImageColorFilter(mTitleColor);
            }
            // Recycled only here, after every init step has read it; none of them keeps the
            // TypedArray.
            typedArray.recycle();
        }
    }

    /**
     * Runs after initImage, so when the layout gives both a title string and a title image, the
     * text wins and the image is hidden. An empty or missing title leaves whatever initImage
     * chose.
     */
    private void initTitle(final TypedArray typedArray) {
        if (typedArray != null) {
            String title = typedArray.getString(R.styleable.CustomTopBar_title);
            if (!TextUtil.isEmpty(title)) {
                mTitleImage.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(title);
            }
        }
    }

    /**
     * Attribute drawables replace the layout's images only when present. A titleImage switches the
     * title to image mode, and a featureIcon makes the feature button visible. The mutate step
     * runs even without attributes, so the layout's own drawables are detached before any tint.
     */
    private void initImage(final TypedArray typedArray) {
        if (typedArray != null) {
            Drawable backDrawable = typedArray
                    .getDrawable(R.styleable.CustomTopBar_backIcon);
            if (backDrawable != null) {
                mBackIcon.setImageDrawable(backDrawable);
            }

            Drawable titleImageDrawable = typedArray
                    .getDrawable(R.styleable.CustomTopBar_titleImage);
            if (titleImageDrawable != null) {
                mTitleImage.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                mTitleImage.setImageDrawable(titleImageDrawable);
            }

            Drawable featureImageDrawable = typedArray
                    .getDrawable(R.styleable.CustomTopBar_featureIcon);
            if (featureImageDrawable != null) {
                mFeatures.setVisibility(View.VISIBLE);
                mFeatures.setImageDrawable(featureImageDrawable);
            }
        }

        // 将ImageView {backIcon、titleImage、features} 需要改变颜色的src设为独立的Drawable
        mutateImageResource(mBackIcon);
        mutateImageResource(mTitleImage);
        mutateImageResource(mFeatures);
    }

    /**
     * The image colour defaults to the same resource as the title text colour, so untouched icons
     * and title start in one colour.
     */
    private void initDefaultColor() {
        mTitleColor = getResources()
                .getColor(R.color.custom_top_bar_title_text_color_default);
        mBgColor = getResources()
                .getColor(R.color.custom_top_bar_background_color_default);
        mImageColor = getResources()
                .getColor(R.color.custom_top_bar_title_text_color_default);
    }

    /**
     * Defaults are loaded first, then each attribute overrides only its own default. The text
     * colour is applied only when attributes exist; otherwise the TextView keeps its layout
     * colour. The background is painted only when bgColor is set explicitly, so a default mBgColor
     * is kept for setBackGroundAlpha without being drawn.
     */
    private void initColor(final TypedArray typedArray) {

        initDefaultColor();
        if (typedArray != null) {
            mTitleColor = typedArray.getColor(
                    R.styleable.CustomTopBar_titleColor, mTitleColor);
            mBgColor = typedArray.getColor(R.styleable.CustomTopBar_bgColor,
                    mBgColor);
            mImageColor = typedArray.getColor(
                    R.styleable.CustomTopBar_imageColor, mImageColor);
            mTitle.setTextColor(mTitleColor);
            if (typedArray.hasValue(R.styleable.CustomTopBar_bgColor)) {
                setBackgroundColor(mBgColor);
            }
        }
    }

    /**
     * Both branches store only the content height in mTopBarHeight. The status bar (when
     * mIsTranslucent) and the margin go into top padding instead. Example: status bar 72 px,
     * margin 10 px and height 144 px give padding 82 and a content view 144 px tall.
     */
    private void initHeight(final TypedArray typedArray) {
        mIsTranslucent = SystemBarUtil.isLollipopOrAbove();

        // 获取状态栏的高度
        mStatusBarHeight = ScreenUtils.getStatusBarHeight();
        if (mStatusBarHeight < 1) {
            // 如果获取状态栏高度为0，则将状态栏高度设为默认值
            mStatusBarHeight = getResources()
                    .getDimensionPixelOffset(R.dimen.status_bar_height_default);
        }
        int topbarHeight = getResources().getDimensionPixelSize(R.dimen.custom_top_bar_height);
        int topbarMarginTop = 0;
        if (typedArray != null) {
            topbarHeight = typedArray.getDimensionPixelOffset(
                    R.styleable.CustomTopBar_topBarHeightDefault,
                    topbarHeight);
            topbarMarginTop = typedArray.getDimensionPixelOffset(
                    R.styleable.CustomTopBar_topBarMarginTop,
                    DEFAULT_MARGIN_TOP);

        }
        if (mIsTranslucent) {
            mTopBarHeight = topbarHeight;
            setPadding(0, mStatusBarHeight + topbarMarginTop, 0, 0);
        } else {
            mTopBarHeight = topbarHeight;
            setPadding(0, topbarMarginTop, 0, 0);
        }
        Debugger.logDebug(TAG, "mTopBarHeight " + mTopBarHeight + "topbarHeight " + topbarHeight
                + "topbarMarginTop" + topbarMarginTop);
        updateContentHeight();
    }

    /**
     * Only the back and feature icons get this view as their listener, so onClick sees just those
     * two ids.
     */
    private void initView() {
        mRoot = findViewById(R.id.top_bar_content);
        mBackIcon = findViewById(R.id.back_icon);
        mTitle = findViewById(R.id.title);
        mTitleImage = findViewById(R.id.title_image);
        mFeatures = findViewById(R.id.features);
        mBackIcon.setOnClickListener(this);
        mFeatures.setOnClickListener(this);
    }

    /**
     * mutate() gives the drawable its own state, so a colour filter set later does not reach other
     * drawables loaded from the same resource. Each method here that swaps an icon calls this
     * afterwards, before any tint.
     */
    private void mutateImageResource(final ImageView imageView) {
        if (imageView != null) {
            Drawable imageResource = imageView.getDrawable();
            if (imageResource != null) {
                // 新建独立副本，以便使用 setColorFilter
                imageView.setImageDrawable(imageResource.mutate());
            }
        }
    }

    /**
     * 自定义顶部栏高度.
     *
     * @param topBarHeight 顶部栏高度.
     * @param topBarMarginTop 上边距
     */
    public void customHeight(final int topBarHeight, final int topBarMarginTop) {
        // Unlike initHeight, mTopBarHeight here sums the content height, the margin and, when
        // mIsTranslucent, the status bar; updateContentHeight then gives that whole sum to the
        // content view. Example: status 72, topBarHeight 144 and margin 10 yield padding 82 and
        // mTopBarHeight 226, which getTopBarHeight returns.
        if (mIsTranslucent) {
            mTopBarHeight = mStatusBarHeight + topBarHeight + topBarMarginTop;
            setPadding(0, mStatusBarHeight + topBarMarginTop, 0, 0);
        } else {
            mTopBarHeight = topBarHeight + topBarMarginTop;
            setPadding(0, topBarMarginTop, 0, 0);
        }
        updateContentHeight();
    }

    /**
     * 获取顶部栏高度.
     *
     * @return 顶部栏高度.
     */
    public int getTopBarHeight() {
        return mTopBarHeight;
    }

    /**
     * 通过显示标题资源id设置顶部栏标题.
     *
     * @param resId 标题资源id.
     */
    public void setTitle(final int resId) {
        setTitle(getResources().getString(resId));
    }

    /**
     * 设置顶部栏标题.
     *
     * @param title 标题文本.
     */
    public void setTitle(final String title) {
        // Switching to text mode hides the title image, so later title colour calls skip the image
        // tint until an image is set again.
        mTitleImage.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }

    /**
     * 设置标题位置.
     *
     * @param gravity 位置.
     */
    public void setTitleGravity(final int gravity) {
        mTitle.setGravity(gravity);
    }

    /**
     * 设置顶部栏标题.
     *
     * @param resId             标题图标资源id.
     * @param titleContentDesce 标题描述.
     */
    public void setTitleImage(final int resId,
                              final String titleContentDesce) {
        // Showing the image hides the text title. The new drawable is mutated but not tinted, so
        // it keeps its own colours until setTitleColor, setTitleAlpha or transferTitleColor runs.
        // An empty or null description leaves the previous content description in place.
        mTitleImage.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        mTitleImage.setImageResource(resId);
        if (!TextUtils.isEmpty(titleContentDesce)) {
            mTitleImage.setContentDescription(titleContentDesce);
        }
        mutateImageResource(mTitleImage);
    }

    /**
     * 设置顶部栏标题.
     *
     * @param titleDrawable     标题图标.
     * @param titleContentDesce 标题描述.
     */
    public void setTitleImage(final Drawable titleDrawable,
                              final String titleContentDesce) {
        // Same flow as the resource overload: the drawable is mutated, not retinted.
        mTitleImage.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        mTitleImage.setImageDrawable(titleDrawable);
        if (!TextUtils.isEmpty(titleContentDesce)) {
            mTitleImage.setContentDescription(titleContentDesce);
        }
        mutateImageResource(mTitleImage);
    }

    /**
     * 设置顶部栏标题.
     *
     * @param titleBitmap       标题图标.
     * @param titleContentDesce 标题描述.
     */
    public void setTitleImage(final Bitmap titleBitmap,
                              final String titleContentDesce) {
        // setImageBitmap wraps the bitmap in a drawable, which is then mutated like the other
        // overloads but not retinted.
        mTitleImage.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        mTitleImage.setImageBitmap(titleBitmap);
        if (!TextUtils.isEmpty(titleContentDesce)) {
            mTitleImage.setContentDescription(titleContentDesce);
        }
        mutateImageResource(mTitleImage);
    }

    /**
     * 隐藏返回按钮.
     */
    public void hideBackIcon() {
        mBackIcon.setVisibility(View.GONE);
    }

    /**
     * 隐藏标题.
     */
    public void hideTitle() {
        // With both hidden, title colour calls still change the text colour but skip the image
        // tint.
        mTitleImage.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
    }

    /**
     * 设置功能按钮图标.
     *
     * @param resId               功能按钮图标id.
     * @param featuresContentDesc 功能按钮描述.
     */
    public void setFeatures(final int resId,
                            final String featuresContentDesc) {
        // Shows the feature button and mutates its new image, but does not apply mImageColor;
        // setImageColor or transferImageColor must run again to tint it.
        mFeatures.setVisibility(View.VISIBLE);
        mFeatures.setImageResource(resId);
        if (!TextUtils.isEmpty(featuresContentDesc)) {
            mFeatures.setContentDescription(featuresContentDesc);
        }
        mutateImageResource(mFeatures);
    }

    /**
     * 设置功能按钮图标.
     *
     * @param featureDrawable 功能按钮图标.
     * @param featuresContentDesc 功能按钮描述.
     */
    public void setFeatures(final Drawable featureDrawable,
                            final String featuresContentDesc) {
        // Same flow as the resource overload; the new drawable is left untinted.
        mFeatures.setVisibility(View.VISIBLE);
        mFeatures.setImageDrawable(featureDrawable);
        if (!TextUtils.isEmpty(featuresContentDesc)) {
            mFeatures.setContentDescription(featuresContentDesc);
        }
        mutateImageResource(mFeatures);
    }

    /**
     * 设置功能按钮图标.
     *
     * @param featureBitmap 功能按钮图标.
     * @param featuresContentDesc 功能按钮描述.
     */
    public void setFeatures(final Bitmap featureBitmap,
                            final String featuresContentDesc) {
        // Same flow as the resource overload; the bitmap's drawable is left untinted.
        mFeatures.setVisibility(View.VISIBLE);
        mFeatures.setImageBitmap(featureBitmap);
        if (!TextUtils.isEmpty(featuresContentDesc)) {
            mFeatures.setContentDescription(featuresContentDesc);
        }
        mutateImageResource(mFeatures);
    }

    /**
     * 隐藏功能按钮.
     */
    public void hideFeatures() {
        // setImageColorFilter skips the icon while it is GONE.
        mFeatures.setVisibility(View.GONE);
    }

    /**
     * 设置按钮点击事件.
     *
     * @param operationCallback 点击事件接口.
     */
    public void setOperationCallback(final OperationCallback operationCallback) {
        // Null is allowed; onClick then ignores every click.
        this.mOperationCallback = operationCallback;
    }

    /**
     * 设置标题颜色.
     *
     * @param titleColor 要设置的标题颜色.
     */
    public void setTitleColor(final int titleColor) {
        // Replaces the base colour and applies it to the text and, only while it is visible, to
        // the title image.
        this.mTitleColor = titleColor;
        mTitle.setTextColor(this.mTitleColor);
        setTitleImageColorFilter(mTitleColor);
    }

    /**
     * 设置标题透明度.
     *
     * @param alpha 透明度（0-1.0）.
     */
    public void setTitleAlpha(final float alpha) {
        // Alpha is capped at 1 and scaled to 0–255 with truncation, so 0.5 gives 127. The RGB
        // comes from mTitleColor, which stays unchanged, so repeated calls do not compound.
        int alphaInt = (int) (Math.min(1.0f, alpha) * 255f);
        int color = Color.argb(alphaInt, Color.red(mTitleColor),
                Color.green(mTitleColor), Color.blue(mTitleColor));
        mTitle.setTextColor(color);
        setTitleImageColorFilter(color);

    }

    /**
     * 标题颜色过渡.
     *
     * @param rate     过渡比例（0-1.0）.
     * @param newColor 新的颜色.
     */
    public void transferTitleColor(final float rate, final int newColor) {
        // Each channel moves linearly from newColor at rate 0 to mTitleColor at rate 1. Example:
        // red 255 in newColor, 0 in mTitleColor and rate 0.25 give 255 − 255×0.25 = 191 after
        // truncation. Color.rgb makes the result opaque, and mTitleColor is not updated.
        float rateFloat = Math.min(1f, rate);
        int rateColor = Color.rgb(
                (int) (Color.red(newColor) - (Color.red(newColor) - Color
                        .red(mTitleColor)) * rateFloat),
                (int) (Color.green(newColor) - (Color.green(newColor) - Color
                        .green(mTitleColor)) * rateFloat),
                (int) (Color.blue(newColor) - (Color.blue(newColor) - Color
                        .blue(mTitleColor)) * rateFloat));
        mTitle.setTextColor(rateColor);
        setTitleImageColorFilter(rateColor);
    }

    /**
     * 设置图标颜色.
     *
     * @param imageColor 要显示的图标颜色.
     */
    public void setImageColor(final int imageColor) {
        // Tints only icons visible now; icons shown later keep their own colours until this runs
        // again.
        this.mImageColor = imageColor;
        setImageColorFilter(mImageColor);
    }

    /**
     * 图标颜色过渡.
     *
     * @param rate 过渡比例（0-1.0）.
     */
    public void transferImageColor(final float rate) {
        // Color.red, green and blue of -1 are each 255, so at rate 0 this blend starts from white.
        transferImageColor(rate, -1);
    }

    /**
     * 图标颜色过渡.
     *
     * @param rate         过渡比例（0-1.0）.
     * @param secondLevelQ 过渡起始颜色.
     */
    public void transferImageColor(final float rate, final int secondLevelQ) {
        // Same linear blend as transferTitleColor, from secondLevelQ at rate 0 to mImageColor at
        // rate 1. The result is opaque and reaches only icons currently VISIBLE.
        float frate = Math.min(1f, rate);
        int rateColor = Color.rgb(
                (int) (Color.red(secondLevelQ) - (Color.red(secondLevelQ) - Color
                        .red(mImageColor)) * frate),
                (int) (Color.green(secondLevelQ) - (Color.green(secondLevelQ) - Color
                        .green(mImageColor)) * frate),
                (int) (Color.blue(secondLevelQ) - (Color.blue(secondLevelQ) - Color
                        .blue(mImageColor)) * frate));
        setImageColorFilter(rateColor);
    }

    /**
     * 设置背景色.
     *
     * @param backColor 背景色.
     */
    public void setBgColor(final int backColor) {
        // The new colour also becomes the base that setBackGroundAlpha fades.
        this.mBgColor = backColor;
        this.setBackgroundColor(mBgColor);
    }

    /**
     * 改变背景色透明度.
     *
     * @param topBarAlpha 新的透明度（0-1.0）.
     */
    public void setBackGroundAlpha(final float topBarAlpha) {
        // The input is doubled and capped at 1, so the background is fully opaque from 0.5 upward,
        // and 0.25 gives 0.5. The colour comes from mBgColor, which stays unchanged.
        this.setBackgroundColor(ScreenUtils.withAlpha(mBgColor,
                Math.min(1f, 2f * topBarAlpha)));
    }

    /**
     * SRC_IN keeps the image's shape and alpha but replaces its colour. A hidden image or missing
     * drawable is skipped, and the colour is not stored for later.
     */
    private void setTitleImageColorFilter(final int color) {
        if (mTitleImage.getVisibility() == View.VISIBLE) {
            if (mTitleImage.getDrawable() != null) {
                mTitleImage.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Back and feature icons get the same colour; each is skipped while not VISIBLE or without a
     * drawable.
     */
    private void setImageColorFilter(final int color) {
        if (mBackIcon.getVisibility() == View.VISIBLE) {
            if (mBackIcon.getDrawable() != null) {
                mBackIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }

        if (mFeatures.getVisibility() == View.VISIBLE) {
            if (mFeatures.getDrawable() != null) {
                mFeatures.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Existing params are edited in place without calling setLayoutParams. Only when the content
     * view has none are new MATCH_PARENT params attached.
     */
    private void updateContentHeight() {
        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = mTopBarHeight;
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mTopBarHeight);
            mRoot.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(final View v) {
        // With no callback set, ClickUtil is not consulted at all.
        if (mOperationCallback == null) {
            return;
        }
        // A click for which ClickUtil.isFastClick() returns true is dropped and only logged.
        if (!ClickUtil.isFastClick()) {
            if (v.getId() == R.id.back_icon) {
                mOperationCallback.onBackClick();
            } else if (v.getId() == R.id.features) {
                mOperationCallback.onFeaturesClick();
            }
        } else {
            Debugger.logDebug(TAG, "double check.");
        }
    }

    /**
     * 顶部栏外部的操作回调函数.
     */
    public interface OperationCallback {
        /**
         * 返回按钮点击事件处理.
         */
        void onBackClick();

        /**
         * 功能按钮点击事件处理.
         */
        void onFeaturesClick();
    }
}
