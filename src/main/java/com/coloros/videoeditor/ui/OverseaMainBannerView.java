/*
 * Wraps a banner ViewPager in a layout that claims horizontal drags from its scrolling parent and
 * reports exposure statistics while shown. dispatchTouchEvent decides for each event whether the
 * parent may intercept, using the down position and the page count. setShowing sends or cancels
 * the exposure for the current exposure page. The handler, pager, adapter, scroll flag and
 * last-touch time are handed out through getters, so code outside the class shares and drives that
 * state. Banner entries and the click callback are defined as nested types.
 */
package com.coloros.videoeditor.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.coloros.oversea.main.adapter.OverseaMainBannerPagerAdapter;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.statistic.IStatistics;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主页banner view
 *
 */
public class OverseaMainBannerView extends RelativeLayout implements IStatistics {

    private Handler rollingHandler;
    private ViewPager viewPager;
    private OverseaMainBannerPagerAdapter pagerAdapter;

    private AtomicBoolean shouldScroll;

    private float downRawX, downRawY;
    private boolean touched;
    private int pageCount;
    private long lastTouchBigBannerTime;

    private boolean showing;

    private String pageId;
    private ExposurePage exposurePage;

    /**
     * 具体的banner数据
     */
    public static class MainBannerBean {
        private int bannerType;
        private String bannerName;
        private String bannerUrl;
        private int targetType;
        private String targetUrl;
        private int sortOrder;
        private String imageUrl;
        private String description;

        public String getBannerName() {
            return bannerName;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public int getBannerType() {
            return bannerType;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public int getTargetType() {
            return targetType;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDescription() {
            return description;
        }
    }

    public interface OnBannerClickListener {
        /**
         * banner点击事件
         */
        void onBannerClick(int sortOrder, String bannerName, int bannerType, String bannerUrl, int targetType, String targetUrl);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();

                // Blocks the parent from intercepting at the start of a gesture, so the pager sees
                // the whole gesture until a move decides otherwise.
                getParent().requestDisallowInterceptTouchEvent(true);

                break;

            case MotionEvent.ACTION_MOVE:
                touched = true;
                float curX = ev.getRawX();
                float curY = ev.getRawY();

                // Example: down at (100, 200) and a move to (130, 210) give dx 30 >= dy 10, so
                // with two or more pages the parent stays blocked. With one page, or with a mostly
                // vertical drag, the parent may take the gesture and scroll.
                if (pageCount > 1 && Math.abs(curX - downRawX) >= Math.abs(curY - downRawY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
        }

        // Other actions such as up and cancel pass through unchanged, and every event is then
        // dispatched normally.
        return super.dispatchTouchEvent(ev);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;

        // Without an exposure page only the flag changes; nothing is sent or cancelled.
        if (exposurePage != null) {
            if (this.showing) {
                ExposureManager.getInstance(getContext()).sendExposure(exposurePage);
            } else {
                ExposureManager.getInstance(getContext()).cancelExposure(exposurePage);
            }
        }
    }

    public AtomicBoolean getShouldScroll() {
        return shouldScroll;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public OverseaMainBannerPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public long getLastTouchBigBannerTime() {
        return lastTouchBigBannerTime;
    }

    public Handler getRollingHandler() {
        return rollingHandler;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getPageKey() {
        // The hash code makes the key differ per view instance; for example, page id "home" gives
        // "home-12345".
        return getPageId() + "-" + hashCode();
    }

    protected OverseaMainBannerView() {
        super(null);
    }
}
