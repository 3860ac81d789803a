/*
 * Shows a horizontally paging banner with page dots, advances it automatically every three
 * seconds, and reports views and swipes to statistics. setData fills the pager adapter and the dot
 * view. The page-change callbacks keep currentPosition in sync, jump the pager between
 * adapter-mapped pages near the ends, and restart the roll timer. A weakly held runnable posted on
 * rollingHandler advances one page once the banner has gone untouched for three seconds, and it
 * reposts itself while shouldScroll is true. bindStatistic must run before any exposure is sent,
 * since every exposure branch is skipped while exposurePage is null; the showing flag also gates
 * those branches.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.coloros.common.widget.PagerPointView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.adapter.MainBannerPagerAdapter;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 模板主页banner的View
 *
 */
public class MainBannerView extends RelativeLayout implements IStatistics {

    private ViewPager viewPager;
    private PagerPointView pointView;

    /**
     * 用于控制banner条自动滚动
     */
    private AtomicBoolean shouldScroll = new AtomicBoolean(true);

    /**
     * 记录用户上一次触摸banner的时间
     */
    private long lastTouchTime = 0;

    /**
     * Number of banners from the last non-empty setData; it is 0 before any data, and values below
     * 2 turn off auto-rolling and horizontal touch capture.
     */
    private int itemCount = 0;

    /**
     * viewPager的adapter
     */
    private MainBannerPagerAdapter pagerAdapter;

    /**
     * viewPager当前的位置
     */
    private int currentPosition = 0;

    /**
     * 是否正在触摸
     */
    private boolean touching = false;

    /**
     * Sent with both slide events and exposures; null or empty values are sent as empty strings.
     */
    private String experienceId;
    private String experienceParameter;
    private BaseStatistic statistic;
    private String eventName;
    private ExposurePage exposurePage;
    private String pageId;
    /**
     * Set to true in initView; while it is false, scroll-state changes send no exposure and no
     * slide event.
     */
    private boolean showing;

    /**
     * 按下时的坐标
     */
    private float downX;
    private float downY;

    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the view,
     * and the auto-roll runs on that thread.
     */
    private Handler rollingHandler = new Handler();
    /**
     * One instance is reused, so removeCallbacks in startRolling and stopRolling can drop any
     * pending roll.
     */
    private BannerRefreshRunnable refreshRunnable = new BannerRefreshRunnable(this);

    public MainBannerView(Context context) {
        this(context, null);
    }

    public MainBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 横向滑动viewPager时不让父View拦截触摸事件
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Blocks the parent at once on down, before the direction of the gesture is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getRawX();
                float moveY = ev.getRawY();
                // Example: a move of 40 px across and 10 px down keeps the parent blocked; a move
                // of 10 across and 40 down, or any move with a single banner, hands the gesture
                // back so the parent can scroll.
                if (itemCount > 1 && Math.abs(moveX - downX) >= Math.abs(moveY - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }
        // The event is always passed on, so the ViewPager still receives it.
        return super.dispatchTouchEvent(ev);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.main_banner_view_layout, this);

        viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
        pointView = (PagerPointView) findViewById(R.id.banner_point);
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Records the touch time for the auto-roll delay; returning false leaves the
                // ViewPager to handle the touch as usual.
                lastTouchTime = System.currentTimeMillis();
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only with two or more banners: when a scroll comes within 0.03 of a page edge on
                // the first pager page, or on or just before the last one, this jumps without
                // animation to the pager position the adapter returns for that end.
                if (itemCount > 1) {
                    if (currentPosition == 0 && position == 0 && (Math.abs(positionOffset) < 0.03f)) {
                        viewPager.setCurrentItem(pagerAdapter.toPagerPosition(0), false);
                    } else if (currentPosition == pagerAdapter.getCount() - 1 && position == currentPosition - 1
                            && (Math.abs(1 - positionOffset) < 0.03f)) {
                        viewPager.setCurrentItem(pagerAdapter.toPagerPosition(pagerAdapter.getCount() - 1), false);
                    } else if (currentPosition == pagerAdapter.getCount() - 1 && position == currentPosition
                            && Math.abs(positionOffset) < 0.03f) {
                        viewPager.setCurrentItem(pagerAdapter.toPagerPosition(pagerAdapter.getCount() - 1), false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection restarts the three-second roll delay, so a manual swipe also
                // postpones the next automatic advance.
                startRolling();
                currentPosition = position;
                if (pagerAdapter != null) {
                    // The dots use the data index, which the adapter derives from the pager page.
                    pointView.setCurrentPosition(pagerAdapter.toDataPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && pagerAdapter != null) {
                    // Once scrolling stops, realigns without animation to the adapter-mapped page
                    // for currentPosition.
                    viewPager.setCurrentItem(pagerAdapter.toPagerPosition(currentPosition), false);
                }
                if (exposurePage == null || !showing) {
                    return;
                }
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // A settled page is sent as a fresh exposure of the banner now shown.
                        ExposureManager.getInstance(getContext()).sendExposure(exposurePage);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        // Only a scroll made while a finger is down counts as a user slide;
                        // automatic advances still cancel the pending exposure below but send no
                        // event.
                        if (touching && showing && statistic != null && !TextUtils.isEmpty(eventName)) {
                            StatisticsEvent statisticsEvent = statistic.createEvent(eventName);
                            statisticsEvent.putParam("item_id", "banner_slide");
                            statisticsEvent.putParam("experience_id",
                                    TextUtils.isEmpty(experienceId) ? "" : experienceId);
                            statisticsEvent.putParam("experience_parameter",
                                !TextUtils.isEmpty(experienceParameter) ? experienceParameter : "");
                            statistic.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
                        }
                        ExposureManager.getInstance(getContext()).cancelExposure(exposurePage);
                        break;
                    default:
                        break;
                }
            }
        });

        showing = true;
    }

    /**
     * Replaces any earlier exposure page; getExposureInfos is evaluated when the exposure manager
     * asks for it, so it reports whichever banner is current at that moment.
     */
    public void bindStatistic(BaseStatistic statistic, final String eventName, String pageId) {
        this.eventName = eventName;
        this.statistic = statistic;
        this.pageId = pageId;
        exposurePage = new ExposurePage(statistic, this) {
            @Override
            public List<ExposureInfo> getExposureInfos() {
                // Null means there is nothing to report, either before setData or when the adapter
                // has no banner at the mapped index.
                if (pagerAdapter == null)
                    return null;
                int dataPosition = pagerAdapter.toDataPosition(currentPosition);
                MainBannerBean banner = pagerAdapter.getBanner(dataPosition);
                if (banner == null)
                    return null;
                // Exactly one entry, for the banner on screen, with its data index as the
                // position; empty strings replace null or empty fields.
                List<ExposureInfo> exposureInfos = new ArrayList<>();
                ExposureInfo info = new ExposureInfo();
                info.setItemType("banner");
                info.setItemId(String.valueOf(banner.getId()));
                info.setPosition(dataPosition);
                Map<String, String> params = new HashMap<>();
                params.put("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
                params.put("experience_parameter", TextUtils.isEmpty(experienceParameter) ? "" : experienceParameter);
                params.put("banner_name", TextUtils.isEmpty(banner.getName()) ? "" : banner.getName());
                params.put("tab_id", TextUtils.isEmpty(banner.getTabId()) ? "" : banner.getTabId());
                info.setItemExt(params);
                exposureInfos.add(info);
                return exposureInfos;
            }
        };
    }

    public void setExperienceInfo(String experienceId, String experienceParameter) {
        this.experienceId = experienceId;
        this.experienceParameter = experienceParameter;
    }

    public void setData(List<MainBannerBean> banners, OnBannerClickListener listener) {
        // A null or empty list leaves the previous banners, count and dots untouched.
        if (banners == null || banners.size() <= 0) {
            return;
        }

        itemCount = banners.size();
        pointView.setTotalCount(itemCount);
        // The listener is attached only when the adapter is first created; later calls update the
        // banners and do not use the passed listener.
        if (pagerAdapter == null) {
            pagerAdapter = new MainBannerPagerAdapter(banners);
            pagerAdapter.setOnBannerClickListener(listener);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.updateBanners(banners);
        }
        // Keeps every adapter page attached rather than recreating pages while paging.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // With two or more banners the pager starts on page 1, while the dots start at index 0.
        if (itemCount > 1) {
            viewPager.setCurrentItem(1);
        }

        pointView.setCurrentPosition(0);

        if (itemCount == 1) {
            pointView.setVisibility(GONE);
        } else {
            pointView.setVisibility(VISIBLE);
        }
    }

    /**
     * Becoming visible sends an exposure at once, and hiding cancels it; without bindStatistic
     * only the flag changes.
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
        if (null != exposurePage) {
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

    public MainBannerPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public long getLastTouchBigBannerTime() {
        return lastTouchTime;
    }

    public Handler getRollingHandler() {
        return rollingHandler;
    }

    /**
     * With fewer than two banners shouldScroll becomes false, so the posted runnable neither
     * advances nor reposts and rolling stops after one check. Removing first keeps at most one
     * roll from this call pending.
     */
    public void startRolling() {
        if (itemCount < 2) {
            shouldScroll.set(false);
        } else {
            shouldScroll.set(true);
        }
        rollingHandler.removeCallbacks(refreshRunnable);
        rollingHandler.postDelayed(refreshRunnable, 3000);
    }

    public void stopRolling() {
        rollingHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Stops the roll and recycles the dot view.
     */
    public void release() {
        stopRolling();
        pointView.recycle();
    }

    public void reportExposure() {
        // Uploads the exposures cached under this instance's page key.
        ExposureManager.getInstance(getContext()).uploadCachedExposure(getPageKey());
    }

    @Override
    public String getPageId() {
        return pageId;
    }


    public interface OnBannerClickListener {

        void onBannerClick(int position, String url, int type, String pure, int id, String tabId);
    }

    /**
     * Holds the view weakly, so a queued roll does not keep the banner reachable; once the view is
     * collected or has no adapter, the chain ends without reposting.
     */
    private static class BannerRefreshRunnable implements Runnable {

        private WeakReference<MainBannerView> viewRef;

        BannerRefreshRunnable(MainBannerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (null != viewRef) {
                MainBannerView bannerView = viewRef.get();
                if (bannerView != null && bannerView.getViewPager() != null && bannerView.getPagerAdapter() != null) {
                    if (bannerView.getShouldScroll().get()) {
                        // Example: if the last touch was 2000 ms ago, this advance is skipped but
                        // the runnable still reposts, so the next check comes 3000 ms later.
                        if (System.currentTimeMillis() - bannerView.getLastTouchBigBannerTime()
                                > 3000) {
                            ViewPager viewPager = bannerView.getViewPager();
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        }
                        bannerView.getRollingHandler().postDelayed(this, 3000);
                    }
                }
            }
        }
    }

    /**
     * Plain data for one banner; id, name and tabId are sent in exposure reports.
     */
    public static class MainBannerBean {
        private int id;
        private String title;
        private String subtitle;
        private int type;
        private String url;
        private int sortOrder;
        private String name;
        private String tabId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTabId() {
            return tabId;
        }

        public void setTabId(String tabId) {
            this.tabId = tabId;
        }
    }

    @Override
    public String getPageKey() {
        // Adding hashCode gives each banner instance its own key, so two banners with the same
        // page id keep separate cached exposures.
        return getPageId() + "-" + hashCode();
    }
}
