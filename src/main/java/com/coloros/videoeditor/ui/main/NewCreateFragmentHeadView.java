/*
 * Builds the main page's create header with a manual entry and an AI entry, reporting taps to an
 * OnMainPageClickEventListener as page 0 (manual) or page 1 (AI). The locale decides whether the
 * entries appear as image buttons or as text plus separate icons, and both forms map to the same
 * page ids. On the first post to the "key_notice_main_create_lottie" bus key, it plays a Lottie
 * button animation in place of the static picture and then restores the picture. The context must
 * be a LifecycleOwner, because the bus subscription is bound to it.
 */
package com.coloros.videoeditor.ui.main;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.main.R;

import java.util.Map;

public class NewCreateFragmentHeadView extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until setOnMainPageClickEventListener is called; clicks are ignored while it is null.
     */
    private OnMainPageClickEventListener clickListener;

    private SuitableSizeG2TextView aiCreateText;
    private SuitableSizeG2TextView aiCreateLabel;
    private SuitableSizeG2TextView manualCreateText;
    private RelativeLayout rootLayout;
    private ImageView manualCreateButton;
    private ImageView aiCreateButton;
    private ImageView aiCreateForeign;
    private ImageView manualCreateForeign;
    private ImageView newCreatePic;

    public NewCreateFragmentHeadView(Context context) {
        this(context, null);
    }

    public NewCreateFragmentHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewCreateFragmentHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here; views are inflated before the bus subscription so the animation
     * callback can use rootLayout and newCreatePic.
     */
    public NewCreateFragmentHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        observeLottie(context);
    }

    private void observeLottie(Context context) {
        // The cast throws ClassCastException when the view is created with any other kind of
        // context; the subscription ends with that owner's lifecycle.
        LiveDataBus.get().with("key_notice_main_create_lottie", String.class).observe((LifecycleOwner) context, new Observer<String>(){
            @Override
            public void onChanged(String s) {
                // Drops this owner's observers on the key before building the animation, so later
                // posts do not start another one.
                LiveDataBus.get().with("key_notice_main_create_lottie").removeObservers((LifecycleOwner) context);

                LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
                lottieAnimationView.setAnimation(R.raw.main_create_button);
                lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The static picture is hidden while the animation plays so the two do not
                        // overlap.
                        newCreatePic.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // After playback the animation view is removed from the layout and the
                        // static picture returns.
                        rootLayout.removeView(lottieAnimationView);
                        newCreatePic.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // Both sides use the 42dp dimension, truncated to whole pixels, so the animation
                // area is square.
                int dimensionPixelOffset1 = (int) context.getResources().getDimension(R.dimen.dp_42);
                int dimensionPixelOffset2 = (int) context.getResources().getDimension(R.dimen.dp_42);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dimensionPixelOffset1,
                        dimensionPixelOffset2);
                // In right-to-left layouts the 18dp inset goes on the right instead of the left,
                // mirroring the position; the 15dp top margin is the same in both cases.
                if (ScreenUtils.isLayoutRtl(context)) {
                    layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.dp_15);
                    layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.dp_18);
                }else {
                    layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.dp_15);
                    layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.dp_18);
                }

                rootLayout.addView(lottieAnimationView, layoutParams);
                lottieAnimationView.playAnimation();
            }
        });
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.new_create_fragment_head_view, this);
        aiCreateText = findViewById(R.id.main_page_button_ai_create_text);
        manualCreateText = findViewById(R.id.main_page_button_manual_create_text);
        manualCreateButton = findViewById(R.id.main_page_button_manual_create);
        aiCreateButton = findViewById(R.id.main_page_button_ai_create);
        aiCreateLabel = findViewById(R.id.main_page_button_ai_create_label);
        aiCreateForeign = findViewById(R.id.main_page_button_ai_create_foreign);
        manualCreateForeign = findViewById(R.id.main_page_button_manual_create_foreign);
        rootLayout = findViewById(R.id.root_layout);
        newCreatePic = findViewById(R.id.new_main_create_pic);
        newCreatePic.setVisibility(VISIBLE);

        manualCreateButton.setOnClickListener(this);
        aiCreateButton.setOnClickListener(this);
        manualCreateButton.setOnClickListener(this);
        aiCreateButton.setOnClickListener(this);
        aiCreateForeign.setOnClickListener(this);
        manualCreateForeign.setOnClickListener(this);

        // Chinese locales show the image buttons; other locales show the text views and the
        // foreign icons. The AI label is left to setLabel.
        if (SystemUtils.isChineseLocale()) {
            manualCreateText.setVisibility(GONE);
            aiCreateText.setVisibility(GONE);
            manualCreateButton.setVisibility(VISIBLE);
            aiCreateButton.setVisibility(VISIBLE);
            aiCreateForeign.setVisibility(GONE);
            manualCreateForeign.setVisibility(GONE);
        }else {
            manualCreateText.setVisibility(VISIBLE);
            aiCreateText.setVisibility(VISIBLE);
            manualCreateButton.setVisibility(GONE);
            aiCreateButton.setVisibility(GONE);
            aiCreateForeign.setVisibility(VISIBLE);
            manualCreateForeign.setVisibility(VISIBLE);
        }
    }

    public void setLabel(boolean visible, String label) {
        // The text is set even when the label is hidden, so getLabelText returns the last label
        // whatever the visibility.
        aiCreateLabel.setText(label);
        if (visible) {
            aiCreateLabel.setVisibility(VISIBLE);
        } else {
            aiCreateLabel.setVisibility(GONE);
        }
    }

    public boolean isLabelVisible() {
        return aiCreateLabel.getVisibility() == VISIBLE;
    }

    public String getLabelText() {
        return aiCreateLabel.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }
        // Image and foreign buttons of the same kind report the same page id; the matching view is
        // passed along, and params is always null here.
        if (v.getId() == R.id.main_page_button_manual_create) {
            clickListener.onPageClick(0, manualCreateButton, null);
        } else if (v.getId() == R.id.main_page_button_ai_create) {
            clickListener.onPageClick(1, aiCreateButton, null);
        } else if (v.getId() == R.id.main_page_button_manual_create_foreign) {
            clickListener.onPageClick(0, manualCreateForeign, null);
        } else if (v.getId() == R.id.main_page_button_ai_create_foreign) {
            clickListener.onPageClick(1, aiCreateForeign, null);
        }
    }

    public void setOnMainPageClickEventListener(OnMainPageClickEventListener listener) {
        this.clickListener = listener;
    }

    public interface OnMainPageClickEventListener {
        /**
         * pageId is 0 for manual and 1 for AI when this view raises the event.
         */
        void onPageClick(int pageId, View view, Map<String, Object> params);
    }
}
