/*
 * Inflates a loading layout holding up to eight LightningView shimmer views and makes their
 * visibility, and with it their animation, follow this container's visibility. The first four
 * views are used without null checks, so the layout must contain them; the last four are touched
 * only when all four are found. Hiding the container sets every child GONE, which stops its
 * animator, and any other visibility sets them VISIBLE, which starts it.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.coloros.common.R;

/**
 * Building 创建加载中的动篇播放
 */

public class LightLoadLayout extends FrameLayout {
    private LightningView lightningView1;
    private LightningView lightningView2;
    private LightningView lightningView3;
    private LightningView lightningView4;
    private LightningView lightningView5;
    private LightningView lightningView6;
    private LightningView lightningView7;
    private LightningView lightningView8;

    /**
     * Only the XML constructors exist, so this view is built by inflation with attributes.
     */
    public LightLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the inflated views are added under this FrameLayout before
        // findViewById runs.
        LayoutInflater.from(context).inflate(R.layout.layout_main_create_loading, this, true);
        lightningView1 = findViewById(R.id.lightning_view1);
        lightningView2 = findViewById(R.id.lightning_view2);
        lightningView3 = findViewById(R.id.lightning_view3);
        lightningView4 = findViewById(R.id.lightning_view4);
        lightningView5 = findViewById(R.id.lightning_view5);
        lightningView6 = findViewById(R.id.lightning_view6);
        lightningView7 = findViewById(R.id.lightning_view7);
        lightningView8 = findViewById(R.id.lightning_view8);

        // Auto-run is kept off so that these views animate only when visibility changes start
        // them.
        lightningView1.setAutoRun(false);
        lightningView2.setAutoRun(false);
        lightningView3.setAutoRun(false);
        lightningView4.setAutoRun(false);
        // All four extra views are handled as one group; if any is missing, none of them is
        // touched.
        if (lightningView5 != null && lightningView6 != null && lightningView7 != null && lightningView8 != null) {
            lightningView5.setAutoRun(false);
            lightningView6.setAutoRun(false);
            lightningView7.setAutoRun(false);
            lightningView8.setAutoRun(false);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The container's own visibility is applied first, then the children follow; VISIBLE
        // starts and GONE or INVISIBLE stop their animations.
        super.setVisibility(visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            hideLightning();
        } else {
            showLightning();
        }
    }

    public void showLightning() {
        lightningView1.setVisibility(VISIBLE);
        lightningView2.setVisibility(VISIBLE);
        lightningView3.setVisibility(VISIBLE);
        lightningView4.setVisibility(VISIBLE);
        if (lightningView5 != null && lightningView6 != null && lightningView7 != null && lightningView8 != null) {
            lightningView5.setVisibility(VISIBLE);
            lightningView6.setVisibility(VISIBLE);
            lightningView7.setVisibility(VISIBLE);
            lightningView8.setVisibility(VISIBLE);
        }
    }

    public void hideLightning() {
        lightningView1.setVisibility(GONE);
        lightningView2.setVisibility(GONE);
        lightningView3.setVisibility(GONE);
        lightningView4.setVisibility(GONE);
        if (lightningView5 != null && lightningView6 != null && lightningView7 != null && lightningView8 != null) {
            lightningView5.setVisibility(GONE);
            lightningView6.setVisibility(GONE);
            lightningView7.setVisibility(GONE);
            lightningView8.setVisibility(GONE);
        }
    }
}
