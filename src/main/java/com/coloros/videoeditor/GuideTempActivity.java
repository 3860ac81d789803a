/*
 * Immersive, full-screen guide pager. Each guide image is one page, shown below a row of plain
 * dots and a separate focused dot. When a page is selected, the focused dot moves by a margin, and
 * the start button is shown only on the final page in reading order. The dot spacing is measured
 * once after layout, by a global-layout listener. The start button opens a main activity and
 * closes the guide. With an empty guideImages array, no pages or dots are built and dotSpacing
 * stays 0.
 */
package com.coloros.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.List;

public class GuideTempActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Drawable resource ids, one per page. Both the page count and the dot count come from its
     * length.
     */
    private int[] guideImages = new int[0];
    /**
     * Holds the page ImageViews, one per guide image, and not the indicator dots. The adapter
     * reuses them by position.
     */
    private List<ImageView> dotViews;
    private int dotSpacing;
    private LinearLayout dotContainer;
    private RelativeLayout dotGroup;
    private ImageView focusedDot;
    private ViewPager viewPager;
    private Button startButton;

    /**
     * Shows the start button only on the last page in reading order and moves the focused dot to
     * match the selected page.
     */
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) GuideTempActivity.this.focusedDot.getLayoutParams();
            if (ScreenUtils.isLayoutRtl(GuideTempActivity.this)) {
                // In RTL the images are stored in reverse order, so position 0 holds the last
                // image and is the one that shows the start button.
                if (position == 0) {
                    GuideTempActivity.this.startButton.setVisibility(View.VISIBLE);
                } else {
                    GuideTempActivity.this.startButton.setVisibility(View.GONE);
                }
                // Traced with 4 images and dotSpacing 30: position 0 gives a rightMargin of -90,
                // and position 3 gives 0.
                params.rightMargin = (-GuideTempActivity.this.dotSpacing) * ((GuideTempActivity.this.guideImages.length - position) - 1);
            } else {
                if (position == GuideTempActivity.this.guideImages.length - 1) {
                    GuideTempActivity.this.startButton.setVisibility(View.VISIBLE);
                } else {
                    GuideTempActivity.this.startButton.setVisibility(View.GONE);
                }
                // Traced with dotSpacing 30: page 2 gives a leftMargin of 60, which places the
                // focused dot over the third plain dot.
                params.leftMargin = GuideTempActivity.this.dotSpacing * position;
            }
            GuideTempActivity.this.focusedDot.setLayoutParams(params);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class GuideGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        // Measures the distance between two dots once they have been laid out
        @Override
        public void onGlobalLayout() {
            // The spacing needs two dots; with fewer (no guide images) it stays zero. The listener
            // removes itself, so the spacing is measured only once.
            if (GuideTempActivity.this.dotContainer.getChildCount() > 1) {
                GuideTempActivity.this.dotSpacing = GuideTempActivity.this.dotContainer.getChildAt(1).getLeft() - GuideTempActivity.this.dotContainer.getChildAt(0).getLeft();
            }
            GuideTempActivity.this.focusedDot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Serves the prebuilt page views from dotViews. The page key object is the view itself, which
     * is why isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return GuideTempActivity.this.guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the same cached view each time a page is created again. destroyItem removes it
            // from the container, so it never has two parents.
            container.addView((View) GuideTempActivity.this.dotViews.get(position));
            return GuideTempActivity.this.dotViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_temp);
        // Hides the status and navigation bars. With IMMERSIVE_STICKY, a swipe shows them only for
        // a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        initViews();
        // The observer fires after layout, when the dots' getLeft values are valid. The listener
        // then removes itself on its first call.
        this.focusedDot.getViewTreeObserver().addOnGlobalLayoutListener(new GuideGlobalLayoutListener());
        this.viewPager.addOnPageChangeListener(new GuidePageChangeListener());
        this.startButton.setOnClickListener(this);
    }

    private void initViews() {
        this.viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        this.dotContainer = (LinearLayout) findViewById(R.id.ll_dot);
        this.dotGroup = (RelativeLayout) findViewById(R.id.rl_dot_group);
        this.startButton = (Button) findViewById(R.id.start_btn);
        this.viewPager.setAdapter(new ViewPagerAdapter());
        if (ScreenUtils.isLayoutRtl(this)) {
            // ViewPager clamps an index past the end to the last page, so an RTL layout opens on
            // the last position, which holds the first image.
            this.viewPager.setCurrentItem(this.guideImages.length);
        }
        this.dotViews = new ArrayList();
        for (int i = 0; i < this.guideImages.length; i++) {
            ImageView guideView = new ImageView(this);
            if (ScreenUtils.isLayoutRtl(this)) {
                // Reverses the image order in RTL, so a rightward swipe moves forward through the
                // guide.
                guideView.setBackgroundResource(this.guideImages[(this.guideImages.length - i) - 1]);
            } else {
                guideView.setBackgroundResource(this.guideImages[i]);
            }
            this.dotViews.add(guideView);
            ImageView ivDot = new ImageView(this);
            ivDot.setImageResource(R.drawable.guide_dot_normal);
            // -2 is LayoutParams.WRAP_CONTENT for both width and height.
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(-2, -2);
            // Every dot except the first gets a margin on the side that faces the previous dot, so
            // the margin falls between neighbouring dots and the row has no leading gap.
            if (i > 0) {
                if (ScreenUtils.isLayoutRtl(this)) {
                    margin.rightMargin = (int) getResources().getDimension(R.dimen.guide_dot_margin);
                } else {
                    margin.leftMargin = (int) getResources().getDimension(R.dimen.guide_dot_margin);
                }
            }
            ivDot.setLayoutParams(margin);
            this.dotContainer.addView(ivDot);
        }
        this.focusedDot = new ImageView(this);
        this.focusedDot.setImageResource(R.drawable.guide_dot_focused);
        this.dotGroup.addView(this.focusedDot);
    }

    @Override
    public void onClick(View v) {
        // Ignores repeated taps that ClickUtil treats as too fast, so the next activity is not
        // started twice.
        if (!ClickUtil.isFastClick()) {
            Intent intent = new Intent();
            // Forces the window out of full-screen before the next activity starts.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (SystemUtils.isOverseaUser()) {
                intent.setClass(this, MainActivity.class);
            } else {
                intent.setClass(this, OverSeaMainActivity.class);
            }
            startActivity(intent);
            VideoUtils.saveBoolean(this, "start_main", true);
            finish();
        }
    }
}
