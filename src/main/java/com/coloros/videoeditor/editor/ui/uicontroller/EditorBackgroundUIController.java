/*
 * Runs the background editing panel. Its tabs (color, blur, and picture unless
 * TimeUtil.isOfflinePeriod()) drive a ViewPager of background fragments kept in the same order. It
 * keeps a record of the background chosen per tab and per clip. setupTabs rebuilds that record
 * from the background effects on video track 0, recordOperate adds to it, and fragments get the
 * entry for the clip at the play position when their view is ready or when applyOperateData is
 * called. Background changes from the fragments are forwarded to a listener,
 * cancel/confirm/apply-all clicks go to an OnButtonClickListener after a debounce, and tab,
 * download and retry events are reported to statistics. destroyView removes the fragments from the
 * fragment manager.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.background.data.OperateData;
import com.coloros.videoeditor.background.fragment.BaseBackgroundFragment;
import com.coloros.videoeditor.background.fragment.BlurBackgroundFragment;
import com.coloros.videoeditor.background.fragment.ColorBackgroundFragment;
import com.coloros.videoeditor.background.fragment.IBackgroundChangeListener;
import com.coloros.videoeditor.background.fragment.PictureBackgroundFragment;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.main.R;
import com.google.android.material.tabs.TabLayout;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackgroundStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EditorBackgroundUIController extends EditorBaseUIController implements View.OnClickListener,
        IBackgroundChangeListener, PictureBackgroundFragment.RequestResultListener {
    private static final String TAG = "EditorBackgroundUIController";
    private OnButtonClickListener buttonClickListener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds two or three title ids. setupTabs builds the fragments under the same offline check,
     * so tab i always pairs with fragments.get(i).
     */
    private int[] tabTitleIds;
    private View cancelButton;
    private View confirmButton;
    private View applyAllLayout;
    /**
     * Page order is color, blur, then picture when present. ViewPagerAdapter reads this list
     * directly for pages and count.
     */
    private List<BaseBackgroundFragment> fragments = new ArrayList<>();
    /**
     * Set only by the tab listener and starts at 0. It picks the fragment and the map key in
     * applyOperateData and recordOperate.
     */
    private int currentTabIndex;
    /**
     * onClick forwards clicks only while this is false, through removeBottomViews.
     */
    private boolean clickLocked = false;
    /**
     * Mirrors whether the apply-all row is hidden. onShowContent and onShowError update it, and
     * isApplyAllHidden exposes it.
     */
    private boolean applyAllHidden = true;
    /**
     * Outer key is the tab index and inner key is a timeline position, normally a clip in-point.
     * Both maps are TreeMaps, so findOperateData scans tabs in ascending index order.
     */
    private Map<Integer, Map<Long, OperateData>> operateDataMap = new TreeMap<>();
    /**
     * Video track 0, captured by restoreOperateData. Both lookup methods return null until it is
     * set.
     */
    private IVideoTrack videoTrack;
    private IBackgroundChangeListener backgroundChangeListener;

    /**
     * A tab change moves the pager without animation, restyles the tab titles and reports the
     * selection. Pager swipes come back here through the TabLayoutOnPageChangeListener added in
     * setupTabs, so currentTabIndex follows both.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            currentTabIndex = tab.getPosition();
            viewPager.setCurrentItem(tab.getPosition(), false);
            loadIconDrawable(tab.getPosition());

            reportTabSelected();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public EditorBackgroundUIController(Context context, ViewGroup playerContainer, EditorBaseState state) {
        super(context, playerContainer, state);
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_montage_background_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    public int getExtraHeight() {
        return 0;
    }

    @Override
    public void createView() {
        // The base createView must run first because every lookup below searches container.
        // setupTabs and bindClickListeners need these views to be set.
        super.createView();

        cancelButton = container.findViewById(R.id.background_cancel);
        confirmButton = container.findViewById(R.id.background_confirm);
        applyAllLayout = container.findViewById(R.id.background_apply_all_layout);
        viewPager = container.findViewById(R.id.background_view_pager);
        tabLayout = container.findViewById(R.id.background_tab_layout);

        setupTabs();
        bindClickListeners();
    }

    /**
     * 设置OnButtonClickListener
     *
     * @param buttonClickListener 参数
     */
    public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    private void setupTabs() {
        View tabLayoutBg = container.findViewById(R.id.music_tab_bg);
        if (ScreenUtils.isLayoutRtl(context)) {
            tabLayoutBg.setBackgroundResource(R.drawable.music_tab_layout_bg_rtl);
        }

        // The same offline check guards the picture fragment further down, which keeps the tab
        // count equal to the fragment count.
        if (TimeUtil.isOfflinePeriod()) {
            tabTitleIds = new int[]{R.string.editor_background_sub_menu_color,
                    R.string.editor_background_sub_menu_blur};
        } else {
            tabTitleIds = new int[]{R.string.editor_background_sub_menu_color,
                    R.string.editor_background_sub_menu_blur,
                    R.string.editor_background_sub_menu_picture};
        }

        for (int i = 0; i < tabTitleIds.length; i++) {
            String tabTitle = context.getResources().getString(tabTitleIds[i]);
            TextView tabView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.music_recommend_tab_custom_view, null);
            tabView.setText(tabTitle);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
        }

        // Clearing the list stops fragments from piling up when setupTabs runs again.
        fragments.clear();
        ColorBackgroundFragment colorFragment = ColorBackgroundFragment.newInstance((String) null, false);
        // Scrolling through colors stops engine playback.
        colorFragment.setOnColorScrollListener(new ColorBackgroundFragment.OnColorScrollListener() {
            @Override
            public void onColorScroll() {
                EditorEngine editorEngine = state.getEditorEngine();
                if (editorEngine != null) {
                    editorEngine.stop();
                }
            }
        });
        fragments.add(colorFragment);

        BlurBackgroundFragment blurFragment = BlurBackgroundFragment.newInstance();
        fragments.add(blurFragment);

        if (!TimeUtil.isOfflinePeriod()) {
            PictureBackgroundFragment pictureFragment = PictureBackgroundFragment.create();
            pictureFragment.setRequestResultListener(this);
            fragments.add(pictureFragment);
        }
        // Rebuilds the per-clip record and sets videoTrack, which the onViewReady callbacks below
        // rely on.
        restoreOperateData();

        for (int i = 0; i < fragments.size(); i++) {
            BaseBackgroundFragment fragment = fragments.get(i);
            fragment.setBackgroundChangeListener(this);
            final int index = i;
            final BaseBackgroundFragment backgroundFragment = fragment;
            // When a fragment's view is ready, it gets the record for the clip at the current
            // position, with applyAll true. The color fragment (index 0) uses findOperateData,
            // which searches every tab; the others look only in their own tab. Example: if that
            // clip's only record is under tab 1, the color and blur fragments both get it and the
            // picture fragment gets null.
            fragment.setOnViewReadyListener(new BaseBackgroundFragment.OnViewReadyListener() {
                @Override
                public void onViewReady() {
                    EditorEngine editorEngine = state.getEditorEngine();
                    if (editorEngine != null) {
                        OperateData operateData = (index == 0) ? findOperateData(editorEngine.getCurrentPosition()) :
                                getOperateData(index, editorEngine.getCurrentPosition());
                        backgroundFragment.applyOperateData(operateData, true);
                    }
                }
            });
        }

        // Assumes context is a FragmentActivity. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only
        // the visible page's fragment in the resumed state.
        ViewPagerAdapter viewPagerAdapter =
                new ViewPagerAdapter(((FragmentActivity) context).getSupportFragmentManager(),
                        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(0);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Maps the position to the clip under it on videoTrack and looks the record up by that clip's
     * in-point, so every position inside one clip gives the same record. It returns null when the
     * tab has no map, the track is unset, no clip is there, or that in-point has no entry.
     */
    public OperateData getOperateData(int index, long currentPosition) {
        Map<Long, OperateData> operateDataMap = this.operateDataMap.get(index);
        if (operateDataMap == null) {
            return null;
        }

        if (videoTrack == null) {
            return null;
        }
        IVideoClip videoClip = videoTrack.getClipByTimelinePostion(currentPosition);
        if (videoClip == null) {
            return null;
        }

        long inPoint = videoClip.getInPoint();
        if (operateDataMap.containsKey(inPoint)) {
            return operateDataMap.get(inPoint);
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getOperateData, but across all tabs: the lowest tab index holding an entry
     * for the clip's in-point wins.
     */
    public OperateData findOperateData(long currentPosition) {
        Set<Integer> indexSet = operateDataMap.keySet();
        if (indexSet == null) {
            return null;
        }

        if (videoTrack == null) {
            return null;
        }

        IVideoClip videoClip = videoTrack.getClipByTimelinePostion(currentPosition);
        if (videoClip == null) {
            return null;
        }

        long inPoint = videoClip.getInPoint();
        for (Integer index : indexSet) {
            Map<Long, OperateData> operateDataMap = this.operateDataMap.get(index);
            if (operateDataMap == null) {
                continue;
            }

            if (operateDataMap.containsKey(inPoint)) {
                return operateDataMap.get(inPoint);
            }
        }
        return null;
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        applyAllLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped, then the click lock is checked, and only then is the
        // clicked view forwarded. The listener tells cancel, confirm and apply-all apart by the
        // view.
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onClick() isDoubleClick v = " + v);
            return;
        }
        if (!removeBottomViews()) {
            return;
        }

        if (buttonClickListener != null) {
            buttonClickListener.onButtonClick(v);
        }
    }

    /**
     * Returns whether a click may go on: true unless clickLocked is set.
     */
    public boolean removeBottomViews() {
        return !clickLocked;
    }

    /**
     * 选中的Tab使用medium字体，其余使用regular字体
     *
     * @param position 选中的Tab位置
     */
    private void loadIconDrawable(int position) {
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null && tab.getCustomView() instanceof TextView) {
                if (position == index) {
                    ((TextView) tab.getCustomView()).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                } else {
                    ((TextView) tab.getCustomView()).setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
                }
            }
        }
    }

    @Override
    public void onShowContent() {
        // Shows the apply-all row and clears the hidden flag; onShowError does the reverse.
        applyAllLayout.setVisibility(View.VISIBLE);
        applyAllHidden = false;
    }

    @Override
    public void onShowError() {
        applyAllLayout.setVisibility(View.GONE);
        applyAllHidden = true;
    }

    @Override
    public void onDownloadEvent(int position, int type, long costMillis) {
        // Download events are reported under the current tab's background type, with the item
        // position as the value.
        reportOperate(getCurrentTabType(), position, type, costMillis);
    }

    @Override
    public void onRetryClick() {
        // A retry is reported as oper_type "5" for the current tab.
        reportReset(getCurrentTabType());
    }

    @Override
    public void onBackgroundChanged(BackgroundData info, int operateType) {
        if (backgroundChangeListener != null) {
            backgroundChangeListener.onBackgroundChanged(info, operateType);
        }
    }

    /**
     * 应用公共操作
     *
     * @param currentPosition 参数
     * @param applyAll        参数
     */
    public void applyOperateData(long currentPosition, boolean applyAll) {
        // Looks up the record for the clip at currentPosition in the current tab only and hands
        // it, possibly null, to that tab's fragment.
        OperateData operateData = getOperateData(currentTabIndex, currentPosition);
        fragments.get(currentTabIndex).applyOperateData(operateData, applyAll);
    }

    @Override
    public void destroyView() {
        // Fragments are removed only while the activity is still alive. commitAllowingStateLoss
        // lets the removal go through even after the activity state has been saved.
        super.destroyView();
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        if (context instanceof EditorActivity) {
            if (!((EditorActivity) context).isFinishing() && !((EditorActivity) context).isDestroyed()) {
                for (BaseBackgroundFragment fragment : fragments) {
                    ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 记录操作
     *
     * @param currentPosition 参数
     * @param backgroundType  参数
     * @param operateValue    参数
     */
    public void recordOperate(long currentPosition, int backgroundType, int operateValue) {
        // Stores the value under the current tab, keyed by exactly the position passed in. The
        // lookups search by clip in-point, so an entry is found only when this position equals the
        // in-point of the clip being looked up.
        putOperateData(currentPosition, backgroundType, operateValue, currentTabIndex);
    }

    private void restoreOperateData() {
        // The map is emptied first so stale records do not survive. If there is no engine, the
        // method returns with the map empty.
        clearOperateData();
        EditorEngine editorEngine = state.getEditorEngine();
        if (editorEngine == null) {
            return;
        }
        ITimeline timeline = editorEngine.getTimeline();
        // 不支援画中画，只有主轨道
        videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "isApplyAll: videoTrack is null");
            return;
        }
        int clipCount = videoTrack.getClipCount();
        for (int index = 0; index < clipCount; index++) {
            // Skips clips of type 1. Of the remaining effects, only effect type 1 that is a
            // BaseStoryBoardVideoClipEffect with a non-negative index is recorded.
            IVideoClip videoClip = (IVideoClip) videoTrack.getClip(index);
            if (videoClip.getClipType() == 1) {
                continue;
            }

            List<BaseVideoClipEffect> videoEffectList = videoClip.getEffectList();
            if (CollectionUtils.isEmpty(videoEffectList)) {
                continue;
            }

            for (BaseVideoClipEffect videoEffect : videoEffectList) {
                if (videoEffect.getEffectType() == 1) {
                    if (!(videoEffect instanceof BaseStoryBoardVideoClipEffect)) {
                        continue;
                    }
                    BaseStoryBoardVideoClipEffect backgroundEffect =
                            (BaseStoryBoardVideoClipEffect) videoEffect;
                    int backgroundType = backgroundEffect.getIndex();
                    if (backgroundType < 0) {
                        continue;
                    }
                    int styleType = backgroundEffect.getSubType();
                    // The tab comes from the sub-type. For example, an effect with sub-type 3 and
                    // index 4 on a clip with in-point 2000 is stored under tab 1, key 2000, as
                    // OperateData(3, 4).
                    int backgroundValue = toStyleValue(backgroundEffect.getSubType());
                    putOperateData(videoClip.getInPoint(), backgroundType, styleType, backgroundValue);
                }
            }
        }
    }

    /**
     * The inner map is created on first use. A second put at the same position replaces the
     * earlier record.
     */
    private void putOperateData(long currentPosition, int backgroundType, int operateValue, int tabIndex) {
        Map<Long, OperateData> operateDataMap = this.operateDataMap.get(tabIndex);
        if (operateDataMap == null) {
            operateDataMap = new TreeMap<>();
            this.operateDataMap.put(tabIndex, operateDataMap);
        }
        operateDataMap.put(currentPosition, new OperateData(operateValue, backgroundType));
    }

    /**
     * 清除数据
     */
    public void clearOperateData() {
        operateDataMap.clear();
    }

    /**
     * 获取当前的类型
     *
     * @return 当前Tab对应的背景类型，无则为-1
     */
    public int getCurrentTabType() {
        // Maps pager index 0, 1 and 2 to background types 1, 3 and 2. It gives -1 when there is no
        // pager or the index is outside 0 to 2.
        int type = -1;
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            if (index == 0) {
                type = 1;
            } else if (index == 1) {
                type = 3;
            } else if (index == 2) {
                type = 2;
            }
        }
        return type;
    }

    /**
     * 应用全部是否隐藏
     *
     * @return 是否隐藏
     */
    public boolean isApplyAllHidden() {
        return applyAllHidden;
    }

    /**
     * 统计Tab选中的背景类型
     */
    private void reportTabSelected() {
        BackgroundStatistics backgroundStatistics = getStateContext().getEditorStatistics().getBackgroundStatistics();
        // Tab selection is reported as oper_type "1", with the type of the tab now shown.
        StatisticsEvent event = backgroundStatistics.createEvent("background");
        event.putParam("background_type", backgroundStatistics.getTypeName(getCurrentTabType()));
        event.putParam("oper_type", "1");
        backgroundStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 统计背景应用操作
     *
     * @param backgroundType 背景类型
     * @param operateValue   选中的值
     * @param downloadStatus 下载状态
     * @param costMillis     加载耗时(ms）
     */
    private void reportOperate(int backgroundType, int operateValue, int downloadStatus, long costMillis) {
        BackgroundStatistics backgroundStatistics = getStateContext().getEditorStatistics().getBackgroundStatistics();
        StatisticsEvent event = backgroundStatistics.createEvent("background");
        event.putParam("background_type", backgroundStatistics.getTypeName(backgroundType));
        event.putParam("background_value", String.valueOf(operateValue));
        // Applying a background is reported as oper_type "0", with the chosen position, download
        // status and load time.
        event.putParam("oper_type", "0");
        event.putParam("download_status", String.valueOf(downloadStatus));
        event.putParam("load_duration", String.valueOf(costMillis));
        backgroundStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void reportReset(int backgroundType) {
        BackgroundStatistics backgroundStatistics = getStateContext().getEditorStatistics().getBackgroundStatistics();
        StatisticsEvent event = backgroundStatistics.createEvent("background");
        event.putParam("background_type", backgroundStatistics.getTypeName(backgroundType));
        event.putParam("oper_type", "5");
        backgroundStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The reverse of getCurrentTabType: type 3 gives tab 1, type 2 gives tab 2, and any other
     * value gives tab 0.
     */
    private int toStyleValue(int styleId) {
        int styleValue = 0;
        switch (styleId) {
            case 3:
                styleValue = 1;
                break;
            case 2:
                styleValue = 2;
                break;
            default:
                break;
        }
        return styleValue;
    }

    public void setBackgroundChangeListener(IBackgroundChangeListener listener) {
        backgroundChangeListener = listener;
    }

    /**
     * Serves pages straight from fragments. It shows a fragment once the base class has
     * instantiated it, and hides it on destroy. Both transactions are skipped while the activity
     * is finishing or destroyed.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public ViewPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Debugger.logDebug(TAG, "instantiateItem:" + position);
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if (((Activity) context).isFinishing()) {
                Debugger.logError(TAG, "instantiateItem, activity isFinishing");
                return fragment;
            }

            if (((Activity) context).isDestroyed()) {
                Debugger.logError(TAG, "instantiateItem, activity isDestroyed");
                return fragment;
            }

            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (((Activity) context).isFinishing()) {
                Debugger.logError(TAG, "destroyItem, activity isFinishing");
                return;
            }

            if (((Activity) context).isDestroyed()) {
                Debugger.logError(TAG, "destroyItem, activity isDestroyed");
                return;
            }

            // The base destroyItem is not called, so the fragment is only hidden and stays
            // attached. It is looked up by position rather than taken from the object argument.
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * Receives the clicked cancel, confirm or apply-all view once onClick's debounce and lock
     * checks pass.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View view);
    }
}
