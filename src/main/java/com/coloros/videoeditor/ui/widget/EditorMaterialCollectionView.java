/*
 * A small collection tag made of a container, a text view and a star icon from an inflated layout.
 * It has a selected look and a slide-in entrance. setSelectedState switches the container's
 * selected state and the star image together. showWithAnimation reveals a hidden view by sliding
 * it up while fading it in.
 */
package com.coloros.videoeditor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;

public class EditorMaterialCollectionView extends FrameLayout {
    private Context mContext;
    private View mLayoutContainer;
    private TextView mTextView;
    private ImageView mIconView;
    public EditorMaterialCollectionView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public EditorMaterialCollectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditorMaterialCollectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public EditorMaterialCollectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Each constructor calls this, so the three child views are found before any public method
     * runs; the layout is added directly as children of this view.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.editory_layout_material_collection,
                this);
        mLayoutContainer = findViewById(R.id.ll_layout);
        mTextView = findViewById(R.id.tv_text);
        mIconView = findViewById(R.id.iv_icon);
    }

    public void setSelectedState(boolean isSelected) {
        mLayoutContainer.setSelected(isSelected);
        // Selected shows the plain star drawable, and unselected shows the white one.
        mIconView.setImageResource(isSelected ? R.drawable.editor_material_collection_star : R.drawable.editor_material_collection_star_white);
    }

    public void showWithAnimation() {
        Debugger.logDebug("EditorMaterialCollectionView", "showWithAnimation visible=" + (getVisibility() == View.VISIBLE));
        // Does nothing when the view is already visible, so repeated calls never replay the
        // entrance.
        if (getVisibility() == View.VISIBLE) {
            return;
        }

        // Moves along Y from one full own-height below its place, 1.0 of its height, up to 0.0,
        // with no horizontal movement.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);

        // true makes both animations share the set's interpolator, and the 150 ms duration set
        // below applies to both.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility changes only when the animation starts, so the view stays hidden
                // until then.
                setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(150);
        startAnimation(animationSet);
    }
}
