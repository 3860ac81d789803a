/*
 * Shows a horizontal strip of tabs, one per clip on video tracks 1 and up, each placed by its time
 * on the timeline. setTimeLine triggers rebuildTabs, which collects those clips, sorts them by
 * track index and groups them by in point in a TreeMap. createTabsFromMap then adds up to three
 * tabs per group through addTab. Thumbnails come from an NvsIconGenerator that exists only while
 * the view is attached; async results are matched back to their tabs by task id through
 * imageModels. A click on a tab's icon reports its clip to OnItemClickedListener.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.meicam.sdk.NvsIconGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 画中画选择视图
 */
public class PipSelector extends RelativeLayout {

    /**
     * Set by setTimeLine; rebuildTabs does nothing without it.
     */
    private ITimeline timeline;

    private double pixelPerMicrosecond;

    /**
     * 可视区域start时间
     */
    private long visibleStartTime;

    /**
     * Half of it is added to every tab's left margin, so time 0 maps to x = screenWidth / 2. The
     * full value is added to the view width.
     */
    private int screenWidth;

    /**
     * Each tab starts this far before its clip's start pixel and is widened by the same amount.
     */
    private int tabMarginStart;

    /**
     * 缩略图任务id 与 待绑定缩略图的 tab
     */
    private Map<Long, ImageModel> imageModels = new HashMap<>();

    /**
     * Mirrors the tabs added as children; containsPoint hit-tests against it.
     */
    private List<PipSelectorTab> tabs = new ArrayList<>();

    /**
     * Icon offset per index within a group, so clips that share an in point show staggered icons.
     */
    private int tabIconMargin;

    /**
     * 缩略图生成器
     */
    private NvsIconGenerator iconGenerator = null;

    private Context context;

    private int lastSequenceWidth;

    private OnItemClickedListener itemClickListener;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        itemClickListener = listener;
    }


    /**
     * 子view点击事件回调
     */
    public interface OnItemClickedListener {
        void onItemClicked(IVideoClip clip);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Move events are reported as not handled; all other actions get the default
        // RelativeLayout handling.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 持有的 context
     * @param context context
     */
    public PipSelector(Context context) {
        super(context);
        this.context = context;
        tabMarginStart = (int) getResources().getDimension(R.dimen.editor_pip_select_tab_margin_start);
        tabIconMargin = (int) getResources().getDimension(R.dimen.editor_pip_select_tab_icon_margin_to_next);
    }

    /**
     * 持有的 context
     * @param context context
     * @param attrs attrs
     */
    public PipSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        tabMarginStart = (int) getResources().getDimension(R.dimen.editor_pip_select_tab_margin_start);
        tabIconMargin = (int) getResources().getDimension(R.dimen.editor_pip_select_tab_icon_margin_to_next);
    }

    /**
     * 设置像素 微秒比
     * @param timePixel timePixel
     */
    public void setPixelPerMicrosecond(double timePixel) {
        this.pixelPerMicrosecond = timePixel;
    }


    /**
     * 重新生成 子view
     */
    public void rebuildTabs() {

        // 没有绑定缩率图回调拦截
        if (iconGenerator == null) {
            // Before the view is attached there is no generator, so calling setTimeLine then
            // builds no tabs until rebuildTabs runs again after attachment.
            return;
        }

        if (this.timeline == null) {
            return;
        }

        // Old tabs are cleared before the later early returns, so an empty timeline leaves the
        // strip empty.
        removeAllViews();
        tabs.clear();

        int trackCount = timeline.getVideoTrackCount();
        if (trackCount < 1) {
            return;
        }

        // 将所有的 标签 放入 clip
        List<IVideoClip> clipList = new ArrayList<>();
        // Track 0 is skipped; only tracks from index 1 up contribute tabs.
        for (int i = 1; i < trackCount; i++) {
            IVideoTrack track = timeline.getVideoTrack(i);
            if (track != null) {
                int clipCount = track.getClipCount();
                for (int j = 0; j < clipCount; j++) {
                    clipList.add((IVideoClip) track.getClip(j));
                }
            }
        }

        if (CollectionUtils.isEmpty(clipList)) {
            return;
        }

        // Collections.sort is stable, so clips in the same track keep their order, and each
        // in-point group below ends up in ascending track order.
        sortByTrack(clipList);

        // 根据所在位置 分成到不同 qu
        Map<Long,List<IVideoClip>> tabForRange = new TreeMap<>();;

        // The TreeMap keeps in points in ascending order; clips with equal in points share one
        // list.
        for (IVideoClip clip : clipList) {
            long inPoint = clip.getInPoint();
            List<IVideoClip> videoClips = tabForRange.get(inPoint);
            if (videoClips == null) {
                videoClips = new ArrayList<>();
                tabForRange.put(inPoint,videoClips);
            }

            videoClips.add(clip);
        }

        // 计算 子项的位置
        createTabsFromMap(tabForRange);
    }

    /**
     * 从 区间Clip 集合创建 tab
     * @param tabForRange 以区间为单位的clip
     */
    private void createTabsFromMap(Map<Long, List<IVideoClip>> tabForRange) {
        if (CollectionUtils.isEmpty(tabForRange)) {
            return;
        }

        for (Long start : tabForRange.keySet()) {
            List<IVideoClip> clipList = tabForRange.get(start);
            // 最多显示3条 ,以下标从大到小逆序添加
            for (int x = clipList.size() - 1; x >= 0; x--) {
                // For groups larger than 3, the loop stops when x = size - 4, so only the three
                // highest indexes are added. E.g. size 5 adds x = 4, 3 and 2, then breaks at x =
                // 1. Smaller groups are added in full.
                if (clipList.size() > 3 && x + 3 == clipList.size() - 1) {
                    break;
                }
                addTab(clipList.get(x),x);
            }
        }


    }

    /**
     * 设置窗口宽度 并更新
     * @param screenWidth screenWidth
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        updateWidth();
    }

    /**
     * 根据时间轴长度与窗口宽度 更新 view 宽度
     */
    private void updateWidth() {
        // getLayoutParams must already be set, so setScreenWidth only works once the view has
        // layout params. setVisibleRange alone does not resize the view.
        int width = screenWidth + getSequenceWidth();
        // update width
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(params);
    }


    /**
     * 获取像素
     * @return x
     */
    private int getSequenceWidth() {
        // Converts visibleStartTime to pixels at the current ZoomUtil scale.
        return (int) ZoomUtil.getInstance().timeToScaledPixels(visibleStartTime);
    }

    /**
     * 当前所在的 可视时间
     * @param startTime 可视 开始时间
     * @param pixelPerTime 微秒对应的像素点
     */
    public void setVisibleRange(long startTime, double pixelPerTime) {
        this.visibleStartTime = startTime;
        this.pixelPerMicrosecond = pixelPerTime;
    }


    public void scrollContent(int x, int y) {
        scrollTo(x, y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 缩略图 管理
        iconGenerator = new NvsIconGenerator();

        // Results are matched to tabs by task id; ids that were never registered, such as those of
        // cache hits, are ignored.
        iconGenerator.setIconCallback(new NvsIconGenerator.IconCallback() {
            @Override
            public void onIconReady(Bitmap bitmap, long timestamp, long taskId) {
                ImageModel imageModel = imageModels.get(taskId);
                if (imageModel == null) {
                    return;
                }

                // 回调 同之前指定的 view 进行绑定
                imageModel.tab.setThumbViewImage(bitmap);
            }
        });
    }


    /**
     * 添加子view
     *
     * @param clip clip  media clip
     */
    private void addTab(final IVideoClip clip,int accumulate) {

        // 类型为 1 的 clip 不显示
        if (clip.getClipType() == 1) {
            // Clips of type 1 get no tab.
            return;
        }

        // 剪切点
        long trimIn = clip.getInPoint();
        long trimOut = clip.getOutPoint();

        // Negative or empty ranges are dropped, and the end is clamped to the timeline duration.
        if (trimIn < 0 || trimOut < 0 || trimIn >= trimOut ) {
            return;
        }

        if (trimOut > timeline.getDuration()) {
            trimOut = timeline.getDuration();
        }

        // endPixel is the clip's length, not its end. E.g. in 2 s and out 5 s at 100 px/s, with
        // screenWidth 1080 and tabMarginStart 20, give margin 200 + 540 - 20 = 720 and a tab width
        // of 320.
        int startPixel = (int) ZoomUtil.getInstance().timeToScaledPixels(trimIn);
        int endPixel = (int) ZoomUtil.getInstance().timeToScaledPixels(trimOut - trimIn);


        int margin = startPixel + screenWidth / 2 - tabMarginStart;

        // 构建 子项
        PipSelectorTab tab = new PipSelectorTab(context);
        // 记录视频轴空间长度
        lastSequenceWidth = getSequenceWidth();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                endPixel + tabMarginStart,
                LayoutParams.MATCH_PARENT);
        params.setMargins(margin, 0, 0, 0);
        tab.setLayoutParams(params);

        // 回调发送的消息
        Message msg = new Message();
        ImageModel imageModel = new ImageModel();
        imageModel.filePath = clip.getFilePath();
        imageModel.tab = tab;
        msg.obj = imageModel;

        // Index x from createTabsFromMap gives higher-track clips a larger icon offset.
        tab.setIconTranslation(accumulate * tabIconMargin);

        // 缓存命中
        Bitmap cache = iconGenerator.getIconFromCache(clip.getSrcFilePath(), clip.getTrimIn(), 0);
        if (cache != null) {
            tab.setThumbViewImage(cache);
        } else {
            // 后台异步编码缩率图
            long imageId = iconGenerator.getIcon(clip.getSrcFilePath(), clip.getTrimIn(), 0);
            imageModels.put(imageId, imageModel);
        }
        // 设置点击事件
        tab.setOnTabClickListener(new PipSelectorTab.OnTabClickListener() {
            @Override
            public void onTabClicked() {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(clip);
                }
            }
        });


        addView(tab);
        tabs.add(tab);
    }


    /**
     * 设置时间线
     * @param timeline timeline
     */
    public void setTimeLine(ITimeline timeline) {
        // A new timeline rebuilds all tabs right away.
        this.timeline = timeline;
        rebuildTabs();
    }


    /**
     * 按照所在 轨道索引 从小到大 排序
     * @param clipList clip 集合
     */
    private void sortByTrack(List<IVideoClip> clipList) {
        // Orders by track index ascending; equal indexes compare as 0.
        Collections.sort(clipList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                return compareTracks((IVideoClip) o1,(IVideoClip) o2);
            }

            public int compareTracks(IVideoClip o1,IVideoClip o2) {
                if (o1.getTrackIndex() > o2.getTrackIndex()) {
                    return 1;
                } else if (o1.getTrackIndex() < o2.getTrackIndex()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // 取消所有的 图片编码 任务
        cancelIconTasks();

        // With the generator nulled, later rebuildTabs calls return early until the view is
        // attached again.
        if (iconGenerator != null) {
            iconGenerator.release();
            iconGenerator = null;
        }

        super.onDetachedFromWindow();
    }


    /**
     * 取消所有的缩率图编码任务
     */
    private void cancelIconTasks() {
        if (iconGenerator != null) {
            iconGenerator.cancelTask(0);
        }
    }


    /**
     * 命中点是否在 某一个索引图标上
     * @param downX x
     * @param downY y
     * @return 是否命中点
     */
    public boolean containsPoint(float downX, float downY) {
        // Coordinates are compared with each icon's position in the window, so callers must pass
        // window-relative points.
        if (CollectionUtils.isEmpty(tabs)) {
            return false;
        }

        for (PipSelectorTab tab : tabs) {
            if (tab.isPointInIcon(downX, downY)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Holds the tab whose thumbnail a pending icon task fills, keyed by task id in imageModels.
     */
    class ImageModel {
        public String filePath;
        public PipSelectorTab tab;
    }
}
