/*
 * Drives the editor's template menu. It shows a horizontal template list grouped under category
 * tabs, a playback seek bar and feature buttons. When a feature flag is on, it also shows a song
 * switcher for the applied template. Template data arrives from a cache load and from a network
 * refresh. Each rebuild lays out mTemplateList as recommended copies, then sorted templates, then
 * recent copies, and recomputes the position maps and tab-end ids that the divider decoration and
 * tab sync read. Selecting an item applies it through TemplateSelectListener, defers it until
 * scrolling stops, or starts a download whose listener applies it later.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorTemplateState;
import com.coloros.videoeditor.editor.ui.UserGuideCoverView;
import com.coloros.videoeditor.editor.ui.adapter.TemplateMenuDataAdapter;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListenerImpl;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.data.category.BaseCategoryInfo;
import com.coloros.videoeditor.music.data.category.MusicCategoryInfo;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.strategy.MusicCategoryStrategy;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.listener.TemplateOnLoadingListener;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;
import com.coloros.videoeditor.resource.room.helper.AiTabTableHelper;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;
import com.coloros.videoeditor.resource.room.helper.MusicTableHelper;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;
import com.coloros.videoeditor.resource.room.helper.TemplateTableHelper;
import com.coloros.videoeditor.resource.room.helper.VideoAudioTableHelper;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.ui.main.moments.MyMomentUndertakeActivity;
import com.coloros.videoeditor.ui.widget.LoopScrollTextView;
import com.coloros.videoeditor.ui.widget.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.heytap.nearx.uikit.widget.seekbar.NearSeekBar;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AiEditorStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as a video player listener once onResume registers it with the engine, and destroyView
 * removes it again. Player progress moves the seek bar. Pause, error, info and the initStatistics
 * callback stop the song wave animation, while a play-state change restarts it. The adapter
 * callbacks onItemClicked and onItemSelected, which call the base controller first, are the entry
 * points for user choices in the list.
 */
public class EditorTemplateUIController extends EditorBaseUIController<Template> implements IVideoPlayerListenerImpl {
    private CommonTipView mGuideTipView;
    private ObjectAnimator mGuideAnimator;
    private UserGuideCoverView mGuideCoverView;
    private ImageView mExtractView;
    private TextView mExtractTextView;
    private LinearLayout mDurationLayout;
    private LinearLayout mAdvancedLayout;
    private LinearLayout mCaptionLayout;
    private LinearLayout mVolumeLayout;
    private OnButtonClickListener mButtonClickListener;
    private ViewGroup mEditorRootView;
    private LinearLayout mMusicLayout;
    private CommonTipView mMusicTipView;
    private NearSeekBar mPlayerSeekBar;
    private LinearLayout mStickerLayout;
    /**
     * Public flag read only by the download-finished handler. While it is true, a template whose
     * download completes at the selected index is neither applied nor stored as pending.
     */
    public boolean mIsMusicLibShow;
    /**
     * Target position of the last smooth scroll started through the layout manager.
     * BetterLinearSmoothScroller adds an extra item offset for every target except position 0.
     */
    private int mScrollTargetPosition;
    private int mTemplateSpacing;
    private int mTemplatePaddingStart;
    private int mTabSpacing;
    private boolean mIsShow;
    private EditorTemplateState mTemplateState;
    private Disposable mMusicDisposable;
    /**
     * Index into mCurrMusicList of the song shown in the switcher. Previous and next wrap with
     * modulo, so with 5 songs next from 4 gives 0 and previous from 0 gives 4.
     */
    private int mCurrPlayIndex;
    private ImageButton mPreMusicButton;
    private ImageButton mNextMusicButton;
    private TextView mSongNameView;
    private LoopScrollTextView mLoopSongNameView;
    private RoundProgressView mMusicProgressView;
    private LottieAnimationView mAudioWaveView;
    private ImageView mStickerView;
    private TextView mStickerTextView;
    private LinearLayout mFilterLayout;
    private ImageView mFilterView;
    private TextView mFilterTextView;
    /**
     * Id of the tab last reported by onTabSelected. onScrollChanged compares the tab under the
     * screen centre with it, so a tab is selected only when the id really changes.
     */
    private String mCurrTabId;
    private int mSelectedTabPosition;
    private TabLayout mTabLayout;
    private int mScreenCenterX;
    /**
     * Number of recent copies kept at the tail of mTemplateList, so the recent range is [size -
     * mRecentTemplateNum, size). loadRecentTemplates sets it from the database on every call, and
     * updateRecentTemplateReal grows it by one per new entry up to 6.
     */
    private int mRecentTemplateNum;
    /**
     * The template that was selected when the user first chose another one. It is captured once in
     * onItemSelected and moved into the recent tail by the first updateRecentTemplateReal call,
     * together with the applied template.
     */
    private Template mDefaultSelectTemplate;
    /**
     * Set by the first updateRecentTemplateReal call, so the default template is moved into the
     * recent tail at most once.
     */
    private boolean mRecentUpdated;
    /**
     * Set when the user drags, flings, touches the list or taps a tab. While it is true,
     * getNoIconEntityListSize rebuilds the list without jumping back to the selected item.
     * updateRecommendTemplates clears it again.
     */
    private boolean mListScrolledFromUser;
    /**
     * Template whose download finished while the state was paused. onResume applies it when asked
     * to and then clears it.
     */
    private Template mPendingTemplate;
    private TemplateMenuDataAdapter mMenuAdapter;
    private LinearSmoothScroller mSmoothScroller;
    public LinearLayoutManager mLayoutManager;
    private LottieAnimationView mPreloadAnimView;
    private View mMusicSwitchView;
    private int mSongNameMaxWidth;
    /**
     * Guards updateSelectedIndex so the song list is fetched on the first selection only. Later
     * fetches come from onApplyTemplateSuccess and onNetChanged.
     */
    private boolean mMusicListFetched;
    private NearRecyclerView mTemplateListView;
    private TemplateSelectListener mTemplateSelectListener;
    /**
     * Display order of the list: recommended copies first, then the sorted templates from the
     * loader, then recent copies. Index arithmetic across the class depends on this layout, for
     * example findStartTemplateIndexOfTab, foundSelectedTemplateIndex and the divider decoration.
     */
    private List<Template> mTemplateList = new ArrayList<>();
    /**
     * Count of templates still waiting for an icon. Each icon load or icon error decrements it,
     * and reaching 0 triggers the listener's follow-up action.
     */
    private int mNoIconCounter = 0;
    private int mSelectedIndex = 0;
    /**
     * Index and template id of a selection whose apply waits until the list stops scrolling; -1 in
     * both means nothing waits. The id check at idle guards against the list having been rebuilt
     * under the stored index.
     */
    private int mDelayApplyIndex = 0;
    private int mDelayApplyTemplateId = 0;
    /**
     * Selection to fall back to when a download fails or cannot start. markLastSelectedIndex
     * copies mSelectedIndex into it.
     */
    private int mLastSelectedIndex = 0;
    /**
     * Set when a network template load fails with any code other than 261. onResume then retries
     * once the network is connected and SystemUtils.shouldRemind allows it.
     */
    private boolean mNeedReloadTemplate = false;
    /**
     * Maps template id to list index. Entries are overwritten on each rebuild rather than cleared,
     * and when an id occurs at more than one index the index written last wins.
     */
    private Map<Integer, Integer> mTemplatePositionMap = new HashMap<>();
    /**
     * The guide cover starts at this alpha. After waiting mGuideDuration milliseconds it fades to
     * 0 over another mGuideDuration, so with these values it is gone about 4 seconds after it
     * appears.
     */
    private float mGuideCoverAlpha = 0.8F;
    private long mGuideDuration = 2000L;
    /**
     * The first submenu visibility reported, recorded once through mIsFirstShowStateChange.
     * onSubMenuVisibilityChanged uses it to decide which way the guide cover is moved off screen.
     */
    private boolean mFirstShowState = false;
    private boolean mIsFirstShowStateChange = true;
    /**
     * Set when the guide tip was on screen as the bottom views were hidden. onResume shows the tip
     * again while this is set.
     */
    private boolean mIsGuideTipShowWhenPause = false;
    private boolean mGuideCoverRemoved = false;
    /**
     * Ids of the last template of each tab. The divider decoration gives these items tab spacing
     * and draws a divider after them, and CenterSmoothScroller uses them for its centring offset.
     */
    private List<Integer> mTabEndTemplatesIdList = new ArrayList<>();
    /**
     * Tabs in display order, so an index here matches the TabLayout position. updateTabs may set
     * it to null when no tabs arrive, which is why readers check for null.
     */
    private List<AiTabEntity> mTabBeanList = new ArrayList<>();
    private Handler mExposureHandler = new Handler();
    private Handler mScrollHandler = new Handler();
    /**
     * True while a tab is being selected because of list scrolling or selectTab. onTabSelected
     * then only updates colours and mCurrTabId, instead of scrolling the list and reporting a tab
     * click.
     */
    private boolean mIsSelectTabByScroll = false;
    /**
     * While true, onScrollChanged ignores list movement, so a programmatic scroll does not flip
     * the selected tab on the way. scrollToTemplate and tryScrollPositionToMiddle clear it 360 ms
     * after they start scrolling.
     */
    private boolean mFrozenListUI = false;
    private boolean mIsRtl = false;
    private ArrayList<Integer> mRecommendTemplateIds = new ArrayList<>();
    /**
     * Maps template id to its index within the recommended block at the head of mTemplateList.
     */
    private SparseArray<Integer> mRecommendPositionMap = new SparseArray<>();
    private List<Template> mRecommendTemplateList = new ArrayList<>();
    /**
     * Offset for scrollToPositionWithOffset, computed lazily on the first checkPosition scroll; -1
     * means it has not been computed yet.
     */
    private int mCheckPositionOffset = -1;
    private boolean mWasPlayingBeforeSeek = false;
    private boolean mIsSeeking = false;
    /**
     * Easing curve used by CenterSmoothScroller for its 300 ms final approach.
     */
    private PathInterpolator mScrollInterpolator = new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F);
    /**
     * Template ids the user picked by hand, as opposed to initial selections. onTimelineChanged
     * reads and clears an id's entry to decide whether to resync the selection with the timeline.
     */
    private SparseBooleanArray mUserSelectedTemplates = new SparseBooleanArray();
    /**
     * Template type used for all database and network queries. createView replaces the default
     * with the activity's type.
     */
    private int mTemplateType = 2;
    /**
     * Read once when the controller is built. When true, the song switcher row replaces the sub
     * button row and all song list logic runs. When false, updateSongInfo and stopAudioWaveAnim do
     * nothing.
     */
    private boolean mIsMusicSwitchMode = CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result");
    /**
     * Music category id of the recommend category; -1 until WeakOnCategoryLoadingListener finds
     * it. Built-in template songs use this category for their song list.
     */
    private int mRecommendMusicTab = -1;
    /**
     * Per song id cache of the template's song, with its first music tab in getTabId. A
     * placeholder with tab -1 records that the song has no tab, so its list is not requested
     * again.
     */
    private Map<Integer, MusicEntity> mTemplateMusicMap = new HashMap<>();
    /**
     * Per music tab cache of the song list returned for that tab. Only non-empty lists are stored.
     */
    private Map<Integer, List<MusicEntity>> mMusicTabListMap = new HashMap<>();
    /**
     * Songs the switcher cycles through for the current template. onMusicTabListReady rebuilds it,
     * and onMusicUseFromMusicLib extends it.
     */
    private LinkedList<BaseMusicEntity> mCurrMusicList = new LinkedList<>();
    /**
     * Index in mCurrMusicList of the song last inserted from the music library. The next inserted
     * song replaces it, so at most one such song stays in the list; -1 means none.
     */
    private int mCurrOtherTabInsertIndex = -1;
    /**
     * Cleared by the first updateFirstSongInfo call that has a template song.
     */
    private boolean mIsFirstSongUpdate = true;
    /**
     * True while the preload and transition animations run. onPlayStateChanged does not start the
     * wave animation during that time, because the sequence shows it at its own end.
     */
    private boolean mIsShowPreLoadingAnim = false;
    private Handler mNetHandler = new Handler();
    private int mCurrMusicTabId = -1;
    /**
     * Template names checked by onItemSelected and onApplyTemplateSuccess. When a recent entry's
     * getZhName is in this list and equals the chosen template's, the recent tail is left
     * unchanged.
     */
    private List<String> mBuiltInTemplateNames = new ArrayList<>(Arrays.asList(new String[]{"\u6b22\u7545", "\u65e5\u5e38", "\u80f6\u5f71",
            "\u590f\u65e5", "\u661f\u52a8"}));
    /**
     * Receives the network template refresh started by updateTemplateData and keeps mNoIconCounter
     * in step with icon downloads.
     */
    private TemplateOnLoadingListener<TemplateEntity> mTemplateLoadingListener = new TemplateOnLoadingListener<TemplateEntity>() {
        @Override
        public void onTemplateLoadingFinish(int result, List<TemplateEntity> entityList, List<AiTabEntity> tabList) {
            Debugger.debug("EditorTemplateUIController", "TemplateList ready code = " + result);
            // The recent templates are read from the database on a worker through AsyncDbCommand.
            // The callback then applies the wrapper, which rebuilds the list and the tabs.
            new AsyncDbCommand() {
                @Override
                protected Object executeQuery() {
                    return query();
                }

                protected DataWrapper query() {
                    DataWrapper wrapper = new DataWrapper();
                    wrapper.templateList = EditorTemplateUIController.this.loadRecentTemplates();
                    wrapper.entityList = entityList;
                    wrapper.tabList = tabList;
                    return wrapper;
                }
            }.setCallback(new DaoResultCallback<DataWrapper>() {
                @Override
                public void onResult(DataWrapper wrapper) {
                    // Only result codes 33 and 34 rebuild the list; any other code is logged and
                    // leaves the list as it is.
                    if (result == 33 || result == 34) {
                        EditorTemplateUIController.this.applyDataWrapper(wrapper);
                    }
                }
            }).execute();
        }

        @Override
        public void onItemLoaded(TemplateEntity entity) {
            Debugger.debug("EditorTemplateUIController",
                    "onIconDownloadFinish templateEntity = " + entity + "mNoIconCounter ="
                    + EditorTemplateUIController.this.mNoIconCounter);
            // Decrement first, then test for 0, so the bus message is sent once, when the last
            // missing icon arrives. If the counter was already 0 it goes negative and no message
            // is sent.
            EditorTemplateUIController.this.mNoIconCounter--;
            EditorTemplateUIController.this.updateItemIconByTemplate(entity);
            if (EditorTemplateUIController.this.mNoIconCounter == 0) {
                LiveDataBus.get().with("notify_editor_sdk_download_template").setValue("");
            }
        }

        @Override
        public void onItemUpdated(int result, TemplateEntity entity) {
            Debugger.error("EditorTemplateUIController",
                    "onTemplateIconDownloadError errCode = " + result + ", templateEntity = " + entity);
            // An icon error also counts the template as done. At 0 the whole list is refreshed
            // instead of sending the bus message. Nothing is counted while the list is empty.
            if (EditorTemplateUIController.this.mTemplateList != null && EditorTemplateUIController.this.mTemplateList.size() != 0) {
                EditorTemplateUIController.this.mNoIconCounter--;
                if (EditorTemplateUIController.this.mNoIconCounter == 0) {
                    EditorTemplateUIController.this.adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoadingError(int result) {
            Debugger.error("EditorTemplateUIController", "onTemplateLoadingError errCode = " + result);
            // Any code except 261 marks the list for a retry on resume. The bus message is sent in
            // every case, so listeners waiting on the template download are released.
            if (result != 261) {
                EditorTemplateUIController.this.mNeedReloadTemplate = true;
            }
            LiveDataBus.get().with("notify_editor_sdk_download_template").setValue("");
        }

        @Override
        public void onLoadingFinish(int result, List<TemplateEntity> list) {}
    };
    private View.OnTouchListener mTabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // ACTION_UP on a tab means the user chose it. The flags are cleared so the next
            // onTabSelected scrolls the list and reports the click.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                EditorTemplateUIController.this.mIsSelectTabByScroll = false;
                EditorTemplateUIController.this.mListScrolledFromUser = true;
                EditorTemplateUIController.this.mTemplateListView.stopScroll();
                EditorTemplateUIController.this.mFrozenListUI = false;
            }
            return false;
        }
    };
    /**
     * Posts to the main looper. It carries the tip dismissal and the guide fade, and destroyView
     * removes all its callbacks.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public EditorTemplateUIController(Context context, ViewGroup group, EditorBaseState state,
            EditorBaseUIController.ShowAnimationEndListener listener) {
        super(context, group, state, listener);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public TemplateMenuDataAdapter getMenuDataAdapter() {
        return mMenuAdapter;
    }

    /**
     * True only when the selection is in range and TemplateManager reports that the selected
     * template's entity needs no download. An empty list or an out-of-range index gives false.
     */
    public boolean isSelectedTemplateReady() {
        List<Template> templateList = this.mTemplateList;
        if (templateList != null && templateList.size() != 0) {
            int selectedIndex = this.mSelectedIndex;
            if (selectedIndex >= 0 && selectedIndex < this.mTemplateList.size()) {
                Template template = this.mTemplateList.get(this.mSelectedIndex);
                return !TemplateManager.getInstance().isNeedDownload(template.getEntity());
            }
        }
        return false;
    }

    /**
     * Position of the selected item within its tab. If the tab start is not found, the start is -1
     * and the result is mSelectedIndex + 1. For a tab starting at 5 with mSelectedIndex 7, the
     * result is 2.
     */
    public int getIndexInTab() {
        int start = findStartTemplateIndexOfTab(getSelectedTabId());
        return mSelectedIndex - start;
    }

    /**
     * Passing null clears the recommended ids and list and resets the last click type to "-1".
     * Otherwise the given list object itself is stored. In both cases the full list is reloaded
     * from the database and rebuilt, and the user-scroll flag is cleared so the rebuild scrolls to
     * the selection.
     */
    public void updateRecommendTemplates(ArrayList<Integer> recommendTemplateIds) {
        mListScrolledFromUser = false;
        if (recommendTemplateIds == null) {
            this.mRecommendTemplateIds.clear();
            mRecommendTemplateList.clear();
            setLastClickType("-1");
        } else {
            this.mRecommendTemplateIds = recommendTemplateIds;
        }
        new AsyncDbCommand() {
            @Override
            protected Object executeQuery() {
                return query();
            }

            protected DataWrapper query() {
                // Template entities and tabs for mTemplateType are queried on the worker together
                // with the recent copies, so the callback receives everything needed for one
                // rebuild.
                List<TemplateEntity> list = TemplateTableHelper.getInstance().getResourceListsFilterType(EditorTemplateUIController.this.mTemplateType);
                List<AiTabEntity> list1 = AiTabTableHelper.getInstance().getTabsByType(EditorTemplateUIController.this.mTemplateType);
                DataWrapper wrapper = new DataWrapper();
                wrapper.templateList = EditorTemplateUIController.this.loadRecentTemplates();
                wrapper.tabList = list1;
                wrapper.entityList = list;
                return wrapper;
            }
        }.setCallback(new DaoResultCallback<DataWrapper>() {
            @Override
            public void onResult(DataWrapper wrapper) {
                EditorTemplateUIController.this.applyDataWrapper(wrapper);
            }
        }).execute();
    }

    /**
     * A null tab list is replaced with an empty mutable list, so the recent, all and recommend
     * tabs can still be inserted into it. getNoIconEntityListSize rebuilds everything and returns
     * the icon counter. The tab-end ids depend on the rebuilt order, so they are recomputed after
     * it.
     */
    private void applyDataWrapper(DataWrapper wrapper) {
        List<Template> recentList = wrapper.templateList;
        List<AiTabEntity> tabList = wrapper.tabList;
        List list = tabList == null ? new ArrayList<>() : tabList;
        mNoIconCounter = getNoIconEntityListSize(wrapper.entityList, recentList, list);
        updateTabSpacingTemplatesIdList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts a recommend tab at the front when there are recommended templates and the first tab is
     * not already one. With an empty list and 3 recommended templates the result is [recommend];
     * [hot, new] becomes [recommend, hot, new]. With no recommended templates nothing changes.
     */
    private void tryAddRecommendTab(List<AiTabEntity> list) {
        if (list == null) {
            return;
        }
        List<Template> recommendList = this.mRecommendTemplateList;
        if (recommendList != null && recommendList.size() > 0 && list.size() == 0) {
            list.add(0, AiTabEntity.newRecommendTabEntity(context));
            return;
        }
        if (list.size() == 0) {
            return;
        }
        if ("recommend".equals(list.get(0).getTabId())) {
            return;
        }
        List<Template> recommendList1 = this.mRecommendTemplateList;
        if (recommendList1 != null && recommendList1.size() != 0) {
            list.add(0, AiTabEntity.newRecommendTabEntity(context));
        }
    }

    /**
     * Recommended copies occupy indices 0 to n-1 of mTemplateList, so the first loop scans that
     * head for the id and refreshes the first match. The other entry is then found through
     * mTemplatePositionMap and refreshed too, so both rows show the new icon.
     */
    private void updateItemIconByTemplate(TemplateEntity entity) {
        if (entity == null) {
            return;
        }
        int templateId = entity.getTemplateId();
        for (int i = 0; i < mRecommendTemplateList.size(); i++) {
            Template template = mTemplateList.get(i);
            if (template != null && template.getTemplateId() == templateId) {
                Debugger.debug("EditorTemplateUIController", "updateItemIconByTemplate update icon in recommend tab");
                updateItemIcon(i, entity);
                mMenuAdapter.notifyItemChanged(i);
                break;
            }
        }
        Integer position = mTemplatePositionMap.get(templateId);
        Debugger.debug("EditorTemplateUIController", "updateItemIconByTemplate pos:" + position);
        if (position != null) {
            updateItemIcon(position.intValue(), entity);
            mMenuAdapter.notifyItemChanged(position.intValue());
        }
    }

    /**
     * Marks the list entry's entity with download state 1 and copies the icon path from the loaded
     * entity. Indices past the end of the list are ignored.
     */
    private void updateItemIcon(int i, TemplateEntity entity) {
        if (i < mTemplateList.size()) {
            TemplateEntity entity1 = mTemplateList.get(i).getEntity();
            if (entity1 != null) {
                entity1.updateDownloadState(1);
                entity1.setIconPath(entity.getIconPath());
            }
        }
    }

    public String getSelectedTabId() {
        return getTabIdOfIndex(mSelectedIndex);
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_template_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return R.layout.editor_template_submenu_layout;
    }

    /**
     * Order matters here. The views are found first, then initTemplateList creates the adapter
     * before loadData, whose callback notifies it. The network refresh runs only when
     * SystemUtils.shouldRemind allows it. A MyMomentUndertakeActivity host skips the tip and
     * guide.
     */
    @Override
    public void createView() {
        super.createView();
        if (context instanceof EditorActivity) {
            mTemplateType = ((EditorActivity) context).getTemplateType();
        }
        mIsRtl = ScreenUtils.isLayoutRtl(context);
        Resources resources = context.getResources();
        mTemplateSpacing = (int) resources.getDimension(R.dimen.editor_template_item_spacing);
        mTemplatePaddingStart = (int) resources.getDimension(R.dimen.editor_ai_template_padding_start);
        mTabSpacing = (int) resources.getDimension(R.dimen.editor_item_tab_spacing);
        mSongNameMaxWidth = (int) resources.getDimension(R.dimen.editor_template_song_name_max_width);
        // Half the screen width, used as the reference line for deciding which tab the scrolled
        // list is showing.
        mScreenCenterX = ScreenUtils.getScreenWidth() / 2;
        mPlayerSeekBar = (NearSeekBar) parentView.findViewById(R.id.player_seek_bar);
        mPlayerSeekBar.setVisibility(View.VISIBLE);
        updateSeekBarColor(false);
        // Seeking drives the engine only between the start and stop of a touch. Start records
        // whether playback was running and pauses. Each progress change seeks the engine and
        // informs the activity. Stop sets the trim range from the bar position to the end if
        // playback had been running, then restores the colours and reports the adjustment.
        mPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // mIsSeeking filters out progress set by onPlayProgress, which would otherwise
                // seek the engine on every player tick.
                if (EditorTemplateUIController.this.mIsSeeking) {
                    EditorEngine engine = EditorTemplateUIController.this.state.getEditorEngine();
                    long position = progress;
                    engine.seekTo(position, 0);
                    if (EditorTemplateUIController.this.context instanceof EditorActivity) {
                        ((EditorActivity) EditorTemplateUIController.this.context).updateSeekProgress(position);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                EditorTemplateUIController controller = EditorTemplateUIController.this;
                controller.mWasPlayingBeforeSeek = controller.state.getEditorEngine().isPlaying();
                EditorTemplateUIController.this.state.getEditorEngine().pause();
                EditorTemplateUIController.this.updateSeekBarColor(true);
                EditorTemplateUIController.this.mIsSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (EditorTemplateUIController.this.mWasPlayingBeforeSeek) {
                    EditorTemplateUIController.this.state.getEditorEngine()
                            .setTrimRange(EditorTemplateUIController.this.mPlayerSeekBar.getProgress(),
                            EditorTemplateUIController.this.state.getEditorEngine().getDuration());
                }
                EditorTemplateUIController.this.updateSeekBarColor(false);
                EditorTemplateUIController.this.mIsSeeking = false;
                EditorTemplateUIController.this.reportProgressStatistics("progress_adjust");
            }
        });
        mTemplateListView = (NearRecyclerView) menuLayout.findViewById(R.id.video_template_list);
        mSmoothScroller = new BetterLinearSmoothScroller(context);
        // Routes smoothScrollToPosition through whichever scroller mSmoothScroller holds at the
        // time, start-aligned or centring. It also records the target for
        // BetterLinearSmoothScroller's offset rule. Without a scroller it falls back to the stock
        // behaviour.
        mLayoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int i) {
                if (EditorTemplateUIController.this.mSmoothScroller != null) {
                    EditorTemplateUIController.this.mSmoothScroller.setTargetPosition(i);
                    startSmoothScroll(EditorTemplateUIController.this.mSmoothScroller);
                    EditorTemplateUIController.this.mScrollTargetPosition = i;
                } else {
                    super.smoothScrollToPosition(view, state, i);
                }
            }
        };
        mTemplateState = (EditorTemplateState) state;
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The tab dividers and tab spacing are added only when the network is active as the view
        // is created. Without them, all items keep their default offsets.
        if (NetworkUtils.isNetworkActive(context)) {
            mTemplateListView.addItemDecoration(new SplitDecoration());
        }
        mTemplateListView.setLayoutManager(mLayoutManager);
        mTemplateListView.setItemAnimator(null);
        mDurationLayout = (LinearLayout) menuLayout.findViewById(R.id.ai_editor_duration_layout);
        mDurationLayout.setOnClickListener(this);
        mExtractView = (ImageView) menuLayout.findViewById(R.id.ai_editor_extract);
        mExtractView.setOnClickListener(this);
        mExtractTextView = (TextView) menuLayout.findViewById(R.id.ai_editor_extract_tx);
        mAdvancedLayout = (LinearLayout) menuLayout.findViewById(R.id.ai_editor_advanced_layout);
        mAdvancedLayout.setOnClickListener(this);
        mMusicLayout = (LinearLayout) menuLayout.findViewById(R.id.ai_editor_music_layout);
        mMusicLayout.setOnClickListener(this);
        mCaptionLayout = (LinearLayout) menuLayout.findViewById(R.id.ai_template_caption_layout);
        mCaptionLayout.setOnClickListener(this);
        mVolumeLayout = (LinearLayout) menuLayout.findViewById(R.id.ai_template_volume_layout);
        mVolumeLayout.setOnClickListener(this);
        mStickerLayout = (LinearLayout) menuLayout.findViewById(R.id.ai_editor_sticker_layout);
        mStickerView = (ImageView) menuLayout.findViewById(R.id.ai_editor_sticker);
        mStickerTextView = (TextView) menuLayout.findViewById(R.id.ai_editor_sticker_tx);
        mStickerLayout.setOnClickListener(this);
        mStickerView.setOnClickListener(this);
        mStickerTextView.setOnClickListener(this);
        mFilterLayout = (LinearLayout) menuLayout.findViewById(R.id.ai_editor_filter_layout);
        mFilterView = (ImageView) menuLayout.findViewById(R.id.ai_editor_filter);
        mFilterTextView = (TextView) menuLayout.findViewById(R.id.ai_editor_filter_tx);
        mFilterLayout.setOnClickListener(this);
        mFilterView.setOnClickListener(this);
        mFilterTextView.setOnClickListener(this);
        mTabLayout = (TabLayout) menuLayout.findViewById(R.id.tab_layout_template);
        mMusicSwitchView = menuLayout.findViewById(R.id.layout_music_switch);
        // Song switch mode hides the sub button row and shows the song switcher. Otherwise the
        // switcher stays hidden and its views are never set up, so song code paths check
        // mIsMusicSwitchMode first.
        if (mIsMusicSwitchMode) {
            menuLayout.findViewById(R.id.layout_ai_editor_sub).setVisibility(View.GONE);
            mMusicSwitchView.setVisibility(View.VISIBLE);
            initMusicSwitchView(mMusicSwitchView);
        } else {
            mMusicSwitchView.setVisibility(View.GONE);
            menuLayout.findViewById(R.id.layout_ai_editor_sub).setVisibility(View.VISIBLE);
        }
        if (mIsRtl) {
            menuLayout.findViewById(R.id.view_mask).setRotationY(180.0F);
        }
        // Recommended template ids supplied by the activity replace the empty default before the
        // first list build.
        if (context instanceof EditorActivity) {
            ArrayList<Integer> list = ((EditorActivity) context).getRecommendTemplateIds();
            if (list != null) {
                mRecommendTemplateIds = list;
            }
        }
        // Position 0 means no selection is waiting on a download, so checkPosition falls back to
        // finding the timeline's template.
        TemplateManager.getInstance().setCurrentDownloadPosition(0);
        initTabLayout();
        updateAdvancedLayoutVisibility();
        initTemplateList();
        updateEditButtonsEnabled();
        // The cached load fills the list first. updateTemplateData additionally refreshes it from
        // the network, and its result rebuilds the list again.
        loadData();
        if (SystemUtils.shouldRemind()) {
            updateTemplateData();
        }
        // A MyMomentUndertakeActivity shows neither the music tip nor the guide.
        if (!(context instanceof MyMomentUndertakeActivity)) {
            showMusicTipIfNeeded();
        }
    }

    /**
     * Binds the switcher row. Previous and next step through mCurrMusicList. Taps on the name, the
     * wave, the preload animation or the progress ring open the music library, and touches swap in
     * the pressed background. The scrolling name view starts hidden; updateSongInfo shows it for
     * long names.
     */
    private void initMusicSwitchView(View view) {
        mNextMusicButton = (ImageButton) view.findViewById(R.id.btn_next);
        mPreMusicButton = (ImageButton) view.findViewById(R.id.btn_pre);
        mSongNameView = (TextView) view.findViewById(R.id.tv_song_name);
        mLoopSongNameView = (LoopScrollTextView) view.findViewById(R.id.loop_tv_song_name);
        mMusicProgressView = (RoundProgressView) view.findViewById(R.id.music_download_progress);
        mMusicProgressView.setVisibility(View.GONE);
        // The scrolling name takes the static label's text size, so swapping between them does not
        // change the text size.
        mLoopSongNameView.setTextSize((int) mSongNameView.getTextSize());
        mAudioWaveView = (LottieAnimationView) menuLayout.findViewById(R.id.lottie_view);
        mAudioWaveView.setAnimation("anim/ai_cut_audio_wave.json");
        // A repeat count of -1 loops the wave animation until it is cancelled.
        mAudioWaveView.setRepeatCount(-1);
        mPreloadAnimView = (LottieAnimationView) menuLayout.findViewById(R.id.lottie_view_to_audio);
        mPreMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                int size = EditorTemplateUIController.this.mCurrMusicList.size();
                if (EditorTemplateUIController.this.canSwitchMusic(size)) {
                    EditorTemplateUIController controller = EditorTemplateUIController.this;
                    // Adding size - 1 instead of subtracting 1 keeps the value non-negative: with
                    // 5 songs, index 0 goes to (0 + 4) % 5 = 4.
                    controller.showMusic((controller.mCurrPlayIndex + (size - 1)) % size);
                }
            }
        });
        mNextMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                int size = EditorTemplateUIController.this.mCurrMusicList.size();
                if (EditorTemplateUIController.this.canSwitchMusic(size)) {
                    EditorTemplateUIController controller = EditorTemplateUIController.this;
                    controller.showMusic((controller.mCurrPlayIndex + 1) % size);
                }
            }
        });
        View.OnClickListener musicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debugger.debug("EditorTemplateUIController", "doMusicTabClick ");
                if (ClickUtil.isFastClick()) {
                    return;
                }
                EditorTemplateUIController.this.doMusicTabClick();
            }
        };
        mSongNameView.setOnClickListener(musicClickListener);
        View.OnTouchListener musicTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. The row shows
                // its pressed background from down until up or cancel. Returning false lets the
                // click listeners still receive the touch.
                if (action != 0) {
                    if (action == 1 || action == 3) {
                        EditorTemplateUIController.this.mMusicSwitchView.setBackgroundResource(R.drawable.ai_template_music_switch_bg);
                    }
                } else {
                    EditorTemplateUIController.this.mMusicSwitchView.setBackgroundResource(R.drawable.ai_template_music_switch_pressed_bg);
                }
                return false;
            }
        };
        mSongNameView.setOnTouchListener(musicTouchListener);
        mAudioWaveView.setOnTouchListener(musicTouchListener);
        mMusicProgressView.setOnTouchListener(musicTouchListener);
        mLoopSongNameView.setItemOnClickListener(musicClickListener);
        mAudioWaveView.setOnClickListener(musicClickListener);
        mPreloadAnimView.setOnClickListener(musicClickListener);
        mMusicProgressView.setOnClickListener(musicClickListener);
        mLoopSongNameView.setItemOnTouchListener(musicTouchListener);
        mLoopSongNameView.setVisibility(View.GONE);
    }

    /**
     * The sticker and filter entries are disabled as a group during TimeUtil's offline period and
     * enabled otherwise.
     */
    private void updateEditButtonsEnabled() {
        boolean specialTime = TimeUtil.isOfflinePeriod();
        mStickerLayout.setEnabled(!specialTime);
        mStickerView.setEnabled(!specialTime);
        mStickerTextView.setEnabled(!specialTime);
        mFilterLayout.setEnabled(!specialTime);
        mFilterView.setEnabled(!specialTime);
        mFilterTextView.setEnabled(!specialTime);
    }

    /**
     * Animates alpha linearly between the two values on the given view over duration milliseconds
     * and returns the started animator.
     */
    private Animator startAlphaAnimation(float from, float to, View target, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                target.setAlpha(animatedValue);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        return animator;
    }

    /**
     * Sequence for a freshly downloaded song. It hides and rewinds the wave, then plays the
     * preloading animation. On that animation's end it plays the transition animation, and on the
     * transition's end it shows the wave. Listeners from any earlier run are removed first, so
     * only this sequence reacts.
     */
    private void showPreloadAudioAnim() {
        Debugger.debug("EditorTemplateUIController", "showPreloadAudioAnim");
        mAudioWaveView.setVisibility(View.GONE);
        mAudioWaveView.cancelAnimation();
        mAudioWaveView.setFrame(0);
        mPreloadAnimView.setVisibility(View.VISIBLE);
        mPreloadAnimView.setAnimation("anim/ai_cut_preloading.json");
        mPreloadAnimView.removeAllAnimatorListeners();
        mIsShowPreLoadingAnim = true;
        mPreloadAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            // False until the first animation end, so the listener can tell the preloading end
            // from the transition end.
            boolean mPreloadFinished;

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // first end switches to the transition animation, the second shows the wave
                if (!mPreloadFinished) {
                    EditorTemplateUIController.this.mPreloadAnimView.setAnimation("anim/ai_to_audio_wave.json");
                    EditorTemplateUIController.this.mPreloadAnimView.playAnimation();
                } else {
                    EditorTemplateUIController.this.mIsShowPreLoadingAnim = false;
                    EditorTemplateUIController.this.showAudioWaveAnim();
                }
                mPreloadFinished = true;
            }
        });
        mPreloadAnimView.playAnimation();
    }

    /**
     * Shows the wave and hides the preload view as soon as the wave starts. The wave animates only
     * while the engine is playing; otherwise it is parked on frame 0. The download progress ring
     * is hidden as well.
     */
    private void showAudioWaveAnim() {
        mAudioWaveView.setVisibility(View.VISIBLE);
        mAudioWaveView.removeAllAnimatorListeners();
        mAudioWaveView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                EditorTemplateUIController.this.mPreloadAnimView.setVisibility(View.GONE);
            }
        });
        EditorEngine engine = state.getEditorEngine();
        boolean isPlaying;
        if (engine != null) {
            isPlaying = engine.isPlaying();
        } else {
            isPlaying = false;
        }
        Debugger.debug("EditorTemplateUIController", "showAudioWaveAnim isPlaying:" + isPlaying);
        if (isPlaying) {
            mAudioWaveView.playAnimation();
        } else {
            mAudioWaveView.setFrame(0);
        }
        mMusicProgressView.setVisibility(View.GONE);
    }

    /**
     * Opens the music library and reports the click, with test_type telling whether song switch
     * mode is on.
     */
    private void doMusicTabClick() {
        mTemplateState.showMusicLibrary();
        AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
        StatisticsEvent event = statistics.createEvent("funcKey_click");
        event.putParam("item_id", "music");
        event.putIntParam("test_type", EditorTemplateState.toIntFlag(mIsMusicSwitchMode));
        mTemplateState.addExperienceId(event);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Switching needs a selected template that has an entity, and more than one song. With one
     * song or none, a toast says either that the network is off or that the end is reached. An
     * invalid selection returns false without a toast.
     */
    private boolean canSwitchMusic(int size) {
        int selectedIndex = this.mSelectedIndex;
        if (selectedIndex >= 0 && selectedIndex < mTemplateList.size()) {
            if (mTemplateList.get(this.mSelectedIndex).getEntity() == null) {
                return false;
            }
            if (size > 1) {
                return true;
            }
            if (!NetworkUtils.isConnected(context)) {
                ScreenUtils.showToast(context, R.string.template_operation_no_network);
            } else {
                ScreenUtils.showToast(context, R.string.oversea_tips_end);
            }
        }
        return false;
    }

    /**
     * Makes index currPlayIndex current, shows its name, then applies the song. A MusicEntity with
     * a song id other than -2 is first looked up in the database on a worker. A missing or
     * undownloaded song starts a download and shows progress; a downloaded one is applied at once.
     * Other song types and id -2 are applied directly. The info row then fades in over 200 ms and
     * a switch click is reported.
     */
    private void showMusic(int currPlayIndex) {
        this.mCurrPlayIndex = currPlayIndex;
        Debugger.debug("EditorTemplateUIController", "showMusic mCurrMusicList" + this.mCurrMusicList);
        LinkedList<BaseMusicEntity> currMusicList = this.mCurrMusicList;
        if (currMusicList != null && currMusicList.size() != 0) {
            BaseMusicEntity music = this.mCurrMusicList.get(this.mCurrPlayIndex);
            updateSongInfo(music);
            boolean isMusicEntity = music instanceof MusicEntity;
            if (isMusicEntity && music.getSongId() != -2) {
                new AsyncDbCommand() {
                    @Override
                    protected Object executeQuery() {
                        return query();
                    }

                    protected MusicEntity query() {
                        return MusicManager.getInstance().queryMusicById(music.getSongId());
                    }
                }.setCallback(new DaoResultCallback<MusicEntity>() {
                    @Override
                    public void onResult(MusicEntity entity) {
                        Debugger.debug("EditorTemplateUIController", "showMusic music:" + entity);
                        // With no database row, the list entry itself is downloaded. The broadcast
                        // handler applies it when its download finishes.
                        if (entity == null) {
                            EditorTemplateUIController.this.mMusicProgressView.setVisibility(View.VISIBLE);
                            EditorTemplateUIController.this.hideMusicAnim();
                            EditorTemplateUIController.this.downloadMusic((MusicEntity) music);
                            return;
                        }
                        if (!entity.isDownloaded()) {
                            EditorTemplateUIController.this.mMusicProgressView.setVisibility(View.VISIBLE);
                            EditorTemplateUIController.this.hideMusicAnim();
                            EditorTemplateUIController.this.downloadMusic(entity);
                        } else {
                            EditorTemplateUIController.this.showAudioWaveAnim();
                            EditorTemplateUIController.this.mPreloadAnimView.setVisibility(View.GONE);
                            EditorTemplateUIController.this.mIsShowPreLoadingAnim = false;
                            EditorTemplateUIController.this.mTemplateState.onMusicUse(music);
                            Debugger.debug("EditorTemplateUIController", "showMusic music isDownloaded");
                        }
                    }
                }).execute();
            } else {
                Debugger.debug("EditorTemplateUIController", "showMusic not musicEntity");
                showAudioWaveAnim();
                mPreloadAnimView.setVisibility(View.GONE);
                mIsShowPreLoadingAnim = false;
                mTemplateState.onMusicUse(music);
            }
            startAlphaAnimation(0.0F, 1.0F, mMusicSwitchView.findViewById(R.id.layout_music_info), 200);
            AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
            StatisticsEvent event = statistics.createEvent("funcKey_click");
            event.putParam("item_id", "switch_button");
            mTemplateState.addExperienceId(event);
            // Only MusicEntity songs carry a statistics id; other types are reported as -1.
            event.putIntParam("music_id", isMusicEntity ? ((MusicEntity) music).getStatisticSongId() : -1);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    private void hideMusicAnim() {
        mAudioWaveView.setVisibility(View.GONE);
        mPreloadAnimView.setVisibility(View.GONE);
    }

    /**
     * Skips songs whose download MusicManager already has in progress, so repeated switches do not
     * queue the same song twice.
     */
    private void downloadMusic(MusicEntity entity) {
        if (MusicManager.getInstance().isInProgress(entity.getSongId())) {
            Debugger.debug("EditorTemplateUIController", "downloadMusic isDownloadingInQueue, mSongId" + entity.getSongId());
            return;
        }
        MusicManager.getInstance().download(entity);
    }

    /**
     * When the template song is new, the tip is shown after the song button is laid out and closed
     * automatically after 3 seconds. Its dismissal opens the user guide and informs the activity.
     * Otherwise the user guide is considered at once, so the guide and the tip never show
     * together.
     */
    private void showMusicTipIfNeeded() {
        int showGuide;
        if (MusicInTemplateManager.getInstance().isAiTemplateMusicNew()) {
            showGuide = 0;
            mMusicLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the tip is created once, on the first layout
                    // with real positions.
                    EditorTemplateUIController.this.mMusicLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    EditorTemplateUIController controller = EditorTemplateUIController.this;
                    controller.mMusicTipView = new CommonTipView(controller.context, 104);
                    EditorTemplateUIController.this.mMusicTipView.setText(EditorTemplateUIController.this.context.getResources()
                            .getString(R.string.editor_music_tip_go_use));
                    EditorTemplateUIController.this.mMusicTipView.showTipView(EditorTemplateUIController.this.mMusicLayout);
                    EditorTemplateUIController.this.mMusicTipView.getPopupWindow().setOutsideTouchable(true);
                    EditorTemplateUIController.this.mMusicTipView.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            EditorTemplateUIController.this.showUserGuideIfNeeded();
                            if (EditorTemplateUIController.this.context instanceof EditorActivity) {
                                ((EditorActivity) EditorTemplateUIController.this.context).onMusicTipDismiss();
                            }
                        }
                    });
                }
            });
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (EditorTemplateUIController.this.mMusicTipView != null) {
                        EditorTemplateUIController.this.mMusicTipView.dismiss();
                    }
                }
            }, 3000L);
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setMusicTipShowing(true);
            }
        } else {
            showGuide = 1;
        }
        if (showGuide == 0) {
            return;
        }
        showUserGuideIfNeeded();
    }

    /**
     * White progress with a contrasting thumb while dragging; the normal template colours
     * otherwise.
     */
    private void updateSeekBarColor(boolean isSeeking) {
        if (isSeeking) {
            mPlayerSeekBar.setProgressTintList(ColorStateList.valueOf(context.getColor(R.color.white)));
            mPlayerSeekBar.setThumbTintList(ColorStateList.valueOf(context.getColor(R.color.editor_sticker_menu_bg_color)));
        } else {
            mPlayerSeekBar.setProgressTintList(ColorStateList.valueOf(context.getColor(R.color.editor_template_player_seek_bar_color)));
            mPlayerSeekBar.setThumbTintList(ColorStateList.valueOf(context.getColor(R.color.editor_template_player_seek_bar_thumb_color)));
        }
    }

    /**
     * Falls back to "-1" when not hosted by EditorActivity. buildRecommendTemplates treats "-1" as
     * no recorded type, and foundSelectedTemplateIndex searches the normal body for any value
     * other than "last" or "recommend".
     */
    public String getLastClickType() {
        if (context instanceof EditorActivity) {
            return ((EditorActivity) context).getLastClickType();
        }
        return "-1";
    }

    public void setLastClickType(String s) {
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setLastClickType(s);
        }
    }

    public void notifyTemplateClicked() {
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).onTemplateClicked();
        }
    }

    /**
     * A selected tab takes the selected colour and an unselected one the disabled colour. A tab
     * the user chose scrolls the list to the tab's first template and reports the click. A tab
     * chosen because of scrolling only updates the state.
     */
    private void initTabLayout() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Debugger.debug("EditorTemplateUIController", "onTabSelected head start,position:" + tab.getPosition());
                View view = tab.getCustomView();
                if (view == null) {
                    return;
                }
                TextView tabTypeView = (TextView) view.findViewById(R.id.tv_tab_type);
                int position = tab.getPosition();
                EditorTemplateUIController.this.mSelectedTabPosition = position;
                tabTypeView.setTextColor(EditorTemplateUIController.this.context.getResources()
                        .getColor(R.color.editor_tab_selected));
                // mTabBeanList indices match TabLayout positions; updateTabs and tryAddRecentTab
                // keep the two in step when they add tabs.
                AiTabEntity entity = EditorTemplateUIController.this.mTabBeanList.get(position);
                if (entity != null) {
                    EditorTemplateUIController.this.mCurrTabId = entity.getTabId();
                    if (!EditorTemplateUIController.this.mIsSelectTabByScroll) {
                        EditorTemplateUIController controller = EditorTemplateUIController.this;
                        int start = controller.findStartTemplateIndexOfTab(controller.mCurrTabId);
                        Debugger.debug("EditorTemplateUIController", "onTabSelected start:" + start + ",position:" + position);
                        if (start != -1) {
                            EditorTemplateUIController controller1 = EditorTemplateUIController.this;
                            // A new start-aligned scroller is created for each tab jump. It
                            // replaces any CenterSmoothScroller that tryScrollPositionToMiddle
                            // left in mSmoothScroller, so the tab's first template lands at the
                            // list start.
                            controller1.mSmoothScroller = controller1.new BetterLinearSmoothScroller(controller1.context);
                            EditorTemplateUIController.this.scrollToTemplate(Integer.valueOf(start));
                        }
                        AiEditorStatistics statistics = EditorTemplateUIController.this.getStateContext().getAiEditorStatistics();
                        StatisticsEvent event = statistics.createEvent("funcKey_click");
                        event.putParam("item_id", "template_category");
                        event.putParam("template_category", EditorTemplateUIController.this.mCurrTabId);
                        event.putParam("position_category", String.valueOf(position));
                        EditorTemplateUIController.this.mTemplateState.addExperienceId(event);
                        statistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view == null) {
                    return;
                }
                ((TextView) view.findViewById(R.id.tv_tab_type))
                        .setTextColor(EditorTemplateUIController.this.context.getResources()
                        .getColor(R.color.editor_aspect_ratio_adjust_disabled_color));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    public void setDurationLayoutVisible(boolean visible) {
        if (visible) {
            mDurationLayout.setVisibility(View.VISIBLE);
        } else {
            mDurationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Index of the first template of a tab. "recommend" starts at 0 and "last" at size minus the
     * recent count; during the offline period every other tab starts at 0. Otherwise the body
     * after the recommended copies is scanned for the first effective category equal to the id.
     * With 2 recommended copies followed by [hot, hot, new], "new" gives 4. No tabs, a null id or
     * no match give -1.
     */
    private int findStartTemplateIndexOfTab(String s) {
        if (s == null) {
            return -1;
        }
        List<AiTabEntity> tabBeanList = this.mTabBeanList;
        if (tabBeanList != null && tabBeanList.size() != 0) {
            if ("recommend".equals(s)) {
                return 0;
            }
            if ("last".equals(s)) {
                return mTemplateList.size() - mRecentTemplateNum;
            }
            if (TimeUtil.isOfflinePeriod()) {
                return 0;
            }
            int size = mTemplateList.size();
            for (int index = mRecommendTemplateList.size(); index < size; index++) {
                Template template = mTemplateList.get(index);
                if (template != null && s.equals(template.getEffectiveCategory())) {
                    Debugger.debug("EditorTemplateUIController", "findStartTemplateIndexOfTab tabId start index:" + index);
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * The advanced entry is hidden in single edit mode and shown otherwise.
     */
    public void updateAdvancedLayoutVisibility() {
        boolean supported = !getStateContext().isSingleEditMode();
        LinearLayout advancedLayout = mAdvancedLayout;
        if (advancedLayout != null) {
            advancedLayout.setVisibility(supported ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fast repeated clicks are dropped after the base class has handled the click. Any accepted
     * click also closes the guide tip before the listener receives the view.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (ClickUtil.isFastClick()) {
            return;
        }
        CommonTipView guideTipView = mGuideTipView;
        if (guideTipView != null) {
            guideTipView.dismissPopup();
        }
        OnButtonClickListener listener = mButtonClickListener;
        if (listener != null) {
            listener.onButtonClick(view);
        }
    }

    /**
     * Syncs selection, seek state and scroll with the timeline. The index is the pending download
     * position or, when that is 0, the timeline template's index; -1 stops. If the state asks for
     * a play reset, the selection is set with the timeline and, once active, playback is trimmed
     * to the whole timeline and the bar reset. Otherwise the selection is only applied. Then, if
     * asked, the list scrolls to the index and its tab is selected.
     */
    public void checkPosition(boolean scrollToSelected, boolean forceScroll) {
        EditorEngine engine;
        if (state != null) {
            engine = state.getEditorEngine();
        } else {
            engine = null;
        }
        if (engine == null) {
            return;
        }
        ITimeline timeline = engine.getTimeline();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int selectedIndex = TemplateManager.getInstance().getCurrentDownloadPosition();
                Debugger.debug("EditorTemplateUIController",
                        "checkPosition run: selectedIndex: " + selectedIndex + ",mSelectedIndex:"
                        + EditorTemplateUIController.this.mSelectedIndex);
                if (selectedIndex == 0) {
                    selectedIndex = EditorTemplateUIController.this.foundSelectedTemplateIndex(timeline);
                }
                if (selectedIndex == -1) {
                    return;
                }
                if (((EditorTemplateState) EditorTemplateUIController.this.state).isNeedResetPlay()) {
                    EditorTemplateUIController.this.setSelection(selectedIndex, timeline);
                    EditorTemplateUIController.this.mMenuAdapter.setCurrentIndex(selectedIndex);
                    // The expression is 0 only when a state exists and is not paused. The trim
                    // reset and the clearing of the reset flag therefore wait until the state is
                    // active.
                    if ((EditorTemplateUIController.this.state != null && !EditorTemplateUIController.this.state.isPaused() ? 0 : 1)
                            == 0 && selectedIndex < EditorTemplateUIController.this.mTemplateList.size()) {
                        EditorTemplateUIController.this.state.getEditorEngine().setTrimRange(0L, timeline.getDuration());
                        EditorTemplateUIController.this.mPlayerSeekBar.setProgress(0);
                        ((EditorTemplateState) EditorTemplateUIController.this.state).setNeedResetPlay(false);
                    }
                } else {
                    EditorTemplateUIController.this.applySelection(selectedIndex);
                }
                if (EditorTemplateUIController.this.adapter == null) {
                    Debugger.warn("EditorTemplateUIController", "checkPosition, mAdapter is null, selectedIndex:" + selectedIndex);
                    return;
                }
                if (scrollToSelected) {
                    // An item that is already visible is not scrolled unless forceScroll is set;
                    // only its tab is synced.
                    if (!forceScroll && EditorTemplateUIController.this.isIndexVisible(selectedIndex)) {
                        String s = EditorTemplateUIController.this.getTabIdOfIndex(selectedIndex);
                        EditorTemplateUIController.this.selectTab(s);
                        return;
                    }
                    Debugger.debug("EditorTemplateUIController", "checkPosition selectedIndex:" + selectedIndex);
                    // The offset puts the item near the screen centre: half the screen width minus
                    // one item width, plus half the spacing. With a 1080 px screen, 150 px items
                    // and 20 px spacing it is 540 - 150 + 10 = 400 px.
                    if (EditorTemplateUIController.this.mCheckPositionOffset == -1) {
                        EditorTemplateUIController.this.mCheckPositionOffset = (int) (ScreenUtils.getScreenWidth() / 2
                                - EditorTemplateUIController.this.context.getResources()
                                .getDimension(R.dimen.editor_ai_template_item_width))
                                + EditorTemplateUIController.this.mTemplateSpacing / 2;
                    }
                    EditorTemplateUIController.this.mLayoutManager.scrollToPositionWithOffset(selectedIndex, EditorTemplateUIController.this.mCheckPositionOffset);
                    // The tab follows the block the index falls in: the recommended head, the
                    // recent tail, or the template's own category in between.
                    if (selectedIndex < EditorTemplateUIController.this.mRecommendTemplateList.size()) {
                        EditorTemplateUIController.this.selectTab("recommend");
                    } else if (selectedIndex >= EditorTemplateUIController.this.mTemplateList.size() - EditorTemplateUIController.this.mRecentTemplateNum) {
                        EditorTemplateUIController.this.selectTab("last");
                    } else {
                        Template template = EditorTemplateUIController.this.mTemplateList.get(selectedIndex);
                        if (template != null) {
                            String s = template.getEffectiveCategory();
                            EditorTemplateUIController.this.selectTab(s);
                        }
                    }
                }
            }
        };
        // Runs immediately on the main thread. From any other thread it is posted to the list
        // view, so the views are touched on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            this.mTemplateListView.post(runnable);
        }
    }

    private void disposeMusicRequest() {
        Disposable disposable = this.mMusicDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            this.mMusicDisposable.dispose();
        }
    }

    /**
     * Shows the song for the current template: the timeline's song when there is one, else the
     * template's song. Nothing changes when the template song is null. The first call with a
     * template song also clears mIsFirstSongUpdate.
     */
    private void updateFirstSongInfo(BaseMusicEntity timelineEntity, BaseMusicEntity templateEntity) {
        if (templateEntity == null) {
            return;
        }
        if (mIsFirstSongUpdate) {
            mIsFirstSongUpdate = false;
            if (timelineEntity != null && timelineEntity.getSongId() != templateEntity.getSongId()) {
                updateSongInfo(timelineEntity);
                return;
            }
        }
        if (timelineEntity != null) {
            updateSongInfo(timelineEntity);
        } else {
            updateSongInfo(templateEntity);
        }
    }

    /**
     * Builds the song switcher list for a template, and only while that template is the
     * timeline's. The timeline's song is resolved on a worker. Built-in template songs use the
     * recommend music category. Other songs use their first music tab, taken from the cache or
     * loaded through MusicManager. The tab's songs are then loaded by loadMusicListOfTab.
     */
    private void fetchMusicListInTab(Template template) {
        if (template.getTemplateId() != getCurrentTimelineTemplateId()) {
            Debugger.debug("EditorTemplateUIController", "fetchMusicListInTab getTemplateId not match return");
            return;
        }
        TemplateEntity entity = template.getEntity();
        if (entity == null) {
            return;
        }
        EditorEngine engine = state.getEditorEngine();
        if (engine == null) {
            return;
        }
        new AsyncDbCommand() {
            @Override
            protected Object executeQuery() {
                return query();
            }

            protected BaseMusicEntity query() {
                return EditorTemplateUIController.this.checkTimeLineEntity(engine.getTimeline());
            }
        }.setCallback(new DaoResultCallback<BaseMusicEntity>() {
            @Override
            public void onResult(BaseMusicEntity timelineMusic) {
                int songId = entity.getSongId();
                MusicEntity templateMusic = MusicTableHelper.getInstance().getEntity(songId);
                // The timeline's song seeds an empty list, so the switcher has something to show
                // before the tab list arrives.
                if (timelineMusic != null && EditorTemplateUIController.this.mCurrMusicList.size() == 0) {
                    EditorTemplateUIController.this.mCurrMusicList.add(timelineMusic);
                }
                // For a built-in song the recommend category stands in for a tab. If its id is not
                // yet known it is fetched, and onRecommendMusicTabReady loads the list once the id
                // arrives.
                if (templateMusic != null && templateMusic.isBuiltIn()) {
                    if (EditorTemplateUIController.this.mRecommendMusicTab == -1) {
                        EditorTemplateUIController.this.fetchRecommendMusicTab(template.getTemplateId());
                    } else {
                        EditorTemplateUIController controller = EditorTemplateUIController.this;
                        controller.mCurrMusicTabId = controller.mRecommendMusicTab;
                        EditorTemplateUIController.this.loadMusicListOfTab(template.getTemplateId(), EditorTemplateUIController.this.mRecommendMusicTab);
                    }
                    EditorTemplateUIController.this.updateFirstSongInfo(timelineMusic, templateMusic);
                    return;
                }
                MusicEntity cachedMusic = EditorTemplateUIController.this.mTemplateMusicMap.get(songId);
                if (cachedMusic == null) {
                    // Any earlier song load is disposed, so only the latest template's result
                    // arrives.
                    EditorTemplateUIController.this.disposeMusicRequest();
                    EditorTemplateUIController.this.mMusicDisposable = MusicManager.getInstance().loadMusic(songId, false).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onMusicInfo((MusicEntity) o);
                        }

                        public void onMusicInfo(MusicEntity loadedMusic) throws Exception {
                            List tabList = loadedMusic.getTabList();
                            Debugger.debug("EditorTemplateUIController", "fetchMusicListInTab tabList:" + tabList);
                            // The template is checked against the timeline again in each callback.
                            // The load runs asynchronously, and the user may have switched
                            // templates meanwhile.
                            if (EditorTemplateUIController.this.getCurrentTimelineTemplateId() == template.getTemplateId()) {
                                EditorTemplateUIController.this.updateFirstSongInfo(timelineMusic, templateMusic);
                            }
                            if (tabList != null && tabList.size() > 0) {
                                int firstTabId = (Integer) tabList.get(0);
                                EditorTemplateUIController.this.mTemplateMusicMap.put(songId, loadedMusic);
                                loadedMusic.setTabId(firstTabId);
                                if (EditorTemplateUIController.this.getCurrentTimelineTemplateId() == template.getTemplateId()) {
                                    EditorTemplateUIController.this.mCurrMusicTabId = firstTabId;
                                }
                                EditorTemplateUIController.this.loadMusicListOfTab(template.getTemplateId(), firstTabId);
                            } else {
                                // A song without tabs is cached with tab -1, and the cached branch
                                // below then skips loading a tab list for it.
                                MusicEntity emptyMusic = new MusicEntity();
                                EditorTemplateUIController.this.mCurrMusicTabId = -1;
                                emptyMusic.setTabId(EditorTemplateUIController.this.mCurrMusicTabId);
                                EditorTemplateUIController.this.mTemplateMusicMap.put(songId, emptyMusic);
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onFetchError((Throwable) o);
                        }

                        public void onFetchError(Throwable e) throws Exception {
                            Debugger.error("EditorTemplateUIController", "fetchTemplateMusicTab error:" + e.getMessage());
                            if (template.getTemplateId() == EditorTemplateUIController.this.getCurrentTimelineTemplateId()) {
                                EditorTemplateUIController.this.updateFirstSongInfo(timelineMusic, templateMusic);
                            }
                        }
                    });
                } else {
                    // A cached entry gives the tab directly, and tab -1 loads no list.
                    int tabId = cachedMusic.getTabId();
                    EditorTemplateUIController.this.mCurrMusicTabId = tabId;
                    EditorTemplateUIController.this.updateFirstSongInfo(timelineMusic, templateMusic);
                    if (tabId != -1) {
                        EditorTemplateUIController.this.loadMusicListOfTab(template.getTemplateId(), tabId);
                    }
                }
            }
        }).execute();
    }

    /**
     * Picks the name for the current locale: getZhName for simplified Chinese, getChName for
     * traditional Chinese, getEnName otherwise. Names at least mSongNameMaxWidth pixels wide,
     * measured with the static label's paint, play once in the scrolling view. Shorter names use
     * the static label.
     */
    private void updateSongInfo(BaseMusicEntity entity) {
        if (!mIsMusicSwitchMode) {
            return;
        }
        if (entity == null) {
            Debugger.warn("EditorTemplateUIController", "updateSongInfo entity == null");
            return;
        }
        String zhName;
        if (ResourceUtils.isSimplifiedChinese()) {
            zhName = entity.getZhName();
        } else if (ResourceUtils.isTraditionalChinese()) {
            zhName = entity.getChName();
        } else {
            zhName = entity.getEnName();
        }
        mSongNameView.setText(zhName);
        mLoopSongNameView.setText(zhName);
        float measureText = mSongNameView.getPaint().measureText(zhName);
        Debugger.debug("EditorTemplateUIController", "updateSongInfo name:" + zhName + ",textWidth:" + measureText);
        // names too wide for the label scroll once, then fall back to the static label
        if (measureText >= mSongNameMaxWidth) {
            mSongNameView.setVisibility(View.GONE);
            mLoopSongNameView.setVisibility(View.VISIBLE);
            mLoopSongNameView.setOnScrollEndListener(new LoopScrollTextView.OnScrollEndListener() {
                @Override
                public void onScrollEnd() {
                    EditorTemplateUIController.this.mSongNameView.setVisibility(View.VISIBLE);
                    EditorTemplateUIController.this.mLoopSongNameView.setVisibility(View.GONE);
                }
            });
            mLoopSongNameView.startScroll();
        } else {
            mLoopSongNameView.setVisibility(View.GONE);
            mSongNameView.setVisibility(View.VISIBLE);
            mLoopSongNameView.stopScroll();
        }
    }

    /**
     * Selects the tab with the given id without scrolling the list, because mIsSelectTabByScroll
     * is set first so onTabSelected skips the scroll and report. During the offline period the
     * first tab is selected whatever the id. Unknown ids, null ids and a null tab list change
     * nothing.
     */
    public void selectTab(String s) {
        if (s == null) {
            return;
        }
        if (mTabBeanList == null) {
            return;
        }
        boolean specialTime = TimeUtil.isOfflinePeriod();
        int i = 0;
        if (!specialTime) {
            for (; i < mTabBeanList.size(); i++) {
                if (s.equals(mTabBeanList.get(i).getTabId())) {
                    mIsSelectTabByScroll = true;
                    TabLayout tabLayout = this.mTabLayout;
                    tabLayout.selectTab(tabLayout.getTabAt(i));
                    return;
                }
            }
            return;
        }
        mIsSelectTabByScroll = true;
        Debugger.debug("EditorTemplateUIController", " select tabId = " + s);
        TabLayout tabLayout = this.mTabLayout;
        tabLayout.selectTab(tabLayout.getTabAt(0));
    }

    /**
     * Retries a failed template load when connected and shows the guide tip again if it was up
     * when the views were hidden. It applies a template that finished downloading while paused,
     * but only when applyPending is true. It then re-registers as player listener and sizes the
     * seek bar to the engine duration.
     */
    @Override
    public void onResume(boolean applyPending) {
        if (mNeedReloadTemplate && NetworkUtils.isConnected(context) && SystemUtils.shouldRemind()) {
            mNeedReloadTemplate = false;
            updateTemplateData();
        }
        if (mIsGuideTipShowWhenPause) {
            Debugger.debug("EditorTemplateUIController", "resume mIsGuideTipShowWhenPause");
            mTemplateListView.post(new Runnable() {
                @Override
                public void run() {
                    EditorTemplateUIController.this.mGuideTipView.setText(EditorTemplateUIController.this.context.getResources()
                            .getString(R.string.editor_template_new_user_guide_tip));
                    EditorTemplateUIController.this.mGuideTipView.showTipView(EditorTemplateUIController.this.mTemplateListView);
                    EditorTemplateUIController.this.markUserGuideShown();
                }
            });
        }
        if (mPendingTemplate != null && applyPending) {
            Debugger.debug("EditorTemplateUIController", "resume apply downloaded template when pause");
            notifyTemplateSelected(mPendingTemplate, true);
            mPendingTemplate = null;
        }
        mIsShow = true;
        state.getEditorEngine().addVideoPlayerListener(this);
        mPlayerSeekBar.setVisibility(View.VISIBLE);
        // The engine duration is cast to int for the bar, so progress values use the same units as
        // the positions passed to seekTo and setTrimRange.
        mPlayerSeekBar.setMax((int) state.getEditorEngine().getDuration());
    }

    /**
     * Player ticks move the bar. The bar's listener ignores them because mIsSeeking is false
     * outside a drag.
     */
    @Override
    public void onPlayProgress(long stamp) {
        mPlayerSeekBar.setProgress((int) stamp);
    }

    public void onDurationChanged() {
        mPlayerSeekBar.setMax((int) state.getEditorEngine().getDuration());
    }

    @Override
    public void onPlayPause() {
        Debugger.debug("EditorTemplateUIController", "onStopped");
        stopAudioWaveAnim();
    }

    /**
     * On any play-state change in switch mode the download ring is hidden and the wave is shown.
     * The exception is while the preload sequence runs, because that sequence shows the wave
     * itself at its end.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        Debugger.debug("EditorTemplateUIController", "onStartPlay mIsShowPreLoadingAnim:" + mIsShowPreLoadingAnim);
        if (mIsMusicSwitchMode) {
            mMusicProgressView.setVisibility(View.GONE);
            if (!mIsShowPreLoadingAnim) {
                showAudioWaveAnim();
            }
        }
    }

    /**
     * Stops the wave, like the other end-of-playback callbacks.
     */
    @Override
    public void initStatistics() {
        Debugger.debug("EditorTemplateUIController", "onEOF");
        stopAudioWaveAnim();
    }

    @Override
    public void onPlayerError(int errorCode, String errorMsg) {
        Debugger.debug("EditorTemplateUIController", "onException");
        stopAudioWaveAnim();
    }

    @Override
    public void onPlayerInfo(int infoCode, String infoMsg) {
        Debugger.debug("EditorTemplateUIController", "onHardwareError");
        stopAudioWaveAnim();
    }

    /**
     * Cancels the wave and rewinds it to frame 0. Outside switch mode the wave views are not set
     * up, so nothing is done.
     */
    private void stopAudioWaveAnim() {
        if (mIsMusicSwitchMode) {
            mAudioWaveView.cancelAnimation();
            mAudioWaveView.setFrame(0);
        }
    }

    /**
     * Reports every download still below 100 percent as cancelled, with its elapsed time. The
     * position comes from the recommend map for recommend copies and from the normal map
     * otherwise.
     */
    public void tryReportTemplateDownloadStatus() {
        HashMap<Integer, TemplateManager.TemplateDownloadInfo> map = TemplateManager.getInstance().getDownloadInfos();
        if (map != null) {
            for (Integer templateId : map.keySet()) {
                TemplateManager.TemplateDownloadInfo info = map.get(templateId);
                if (info == null) {
                    continue;
                }
                Template template = info.getTemplate();
                if (template == null) {
                    Debugger.debug("EditorTemplateUIController", "tryReportTemplateDownloadStatus template null");
                    continue;
                }
                Debugger.debug("EditorTemplateUIController", "tryReportTemplateDownloadStatus getProgress:" + info.getProgress());
                if (info.getProgress() < 100) {
                    Integer position = "recommend".equals(template.getCategory()) ? mRecommendPositionMap.get(templateId.intValue()) : mTemplatePositionMap.get(templateId);
                    reportTemplateDownloadStatus(templateId.intValue(), 0, "cancel", System.currentTimeMillis() - info.getStartTime(), position.intValue());
                }
            }
        }
    }

    private int getCurrentTimelineTemplateId() {
        ITimeline timeline = state.getEditorEngine().getTimeline();
        if (timeline == null) {
            return -1;
        }
        return timeline.getTemplateId();
    }

    /**
     * Handles song download broadcasts for the song currently shown. A broadcast is ignored unless
     * the timeline has a template, state and resource id are set, the play index is valid, the
     * related template id is -1 or the timeline's, and the resource is the current song. State 1
     * updates the progress ring. State 2 hides the ring, plays the preload sequence and applies
     * the song. State 4 shows a failure toast.
     */
    public void onDownloadBroadcastReceive(Intent intent) {
        if (intent == null) {
            return;
        }
        if (TextUtils.equals(intent.getAction(), "com.coloros.videoeditor.musicDownloadState")) {
            int templateId = getCurrentTimelineTemplateId();
            if (templateId == -1) {
                return;
            }
            int downloadState = intent.getIntExtra("download_state", -1);
            int resourceId = intent.getIntExtra("download_resource_id", -1);
            int relateId = intent.getIntExtra("download_relate_id", -1);
            if (downloadState != -1 && resourceId != -1 && this.mCurrPlayIndex < mCurrMusicList.size()) {
                int currPlayIndex = this.mCurrPlayIndex;
                if (currPlayIndex >= 0) {
                    BaseMusicEntity entity = mCurrMusicList.get(currPlayIndex);
                    if (entity == null) {
                        Debugger.error("EditorTemplateUIController", "onDownloadBroadcastReceive musicEntity == null");
                        return;
                    }
                    if (relateId != -1 && relateId != templateId) {
                        Debugger.debug("EditorTemplateUIController",
                                "onDownloadBroadcastReceive templateId not match return");
                        return;
                    }
                    if (resourceId != entity.getSongId()) {
                        return;
                    }
                    if (downloadState != 1) {
                        if (downloadState != 2) {
                            if (downloadState == 4) {
                                ScreenUtils.showToast(context, R.string.editor_music_download_failed);
                                Debugger.error("EditorTemplateUIController",
                                        "onDownloadBroadcastReceive DOWNLOAD_STATE_ERROR");
                            }
                        } else {
                            mMusicProgressView.setVisibility(View.GONE);
                            showPreloadAudioAnim();
                            mTemplateState.onMusicUse(entity);
                            Debugger.debug("EditorTemplateUIController",
                                    "onDownloadBroadcastReceive DOWNLOAD_STATE_FINISH templateId:" + relateId);
                        }
                    } else {
                        int progress = MusicManager.getInstance().getProgress(resourceId);
                        if (progress >= 0) {
                            mMusicProgressView.setProgress(progress);
                        }
                        Debugger.debug("EditorTemplateUIController",
                                "onDownloadBroadcastReceive DOWNLOAD_STATE_DOWNLOADING, downloadProgress:" + progress);
                    }
                }
            }
        }
    }

    /**
     * In switch mode outside the offline period, a network change refetches the song list 400 ms
     * later. The refetch runs only if the network is connected, the list is still empty and a
     * template is selected.
     */
    public void onNetChanged(Intent intent) {
        if (mIsMusicSwitchMode && !TimeUtil.isOfflinePeriod()) {
            mNetHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isConnected(EditorTemplateUIController.this.context)) {
                        Debugger.debug("EditorTemplateUIController", "onNetChanged enter");
                        if (EditorTemplateUIController.this.mCurrMusicList.size() == 0 && EditorTemplateUIController.this.mSelectedIndex >= 0
                                && EditorTemplateUIController.this.mSelectedIndex < EditorTemplateUIController.this.mTemplateList.size()) {
                            Template template = EditorTemplateUIController.this.mTemplateList.get(EditorTemplateUIController.this.mSelectedIndex);
                            EditorTemplateUIController.this.fetchMusicListInTab(template);
                        }
                    }
                }
            }, 400L);
        }
    }

    /**
     * Adds a song picked in the music library to the switcher. A plain music song already in the
     * list replaces its entry and becomes current. Otherwise it is inserted right after the
     * current song, replacing the previous library insertion. For [A, B, C] playing B, X gives [A,
     * B, X, C] playing X. Then Y removes X, steps back to B and gives [A, B, Y, C] playing Y.
     */
    public void onMusicUseFromMusicLib(BaseMusicEntity entity, int i, String s) {
        Debugger.debug("EditorTemplateUIController", "onMusicUseFromMusicLib categoryId:" + i + ",item:" + entity);
        int songId = entity.getSongId();
        int foundIndex;
        // Template-bundled songs, video audio and song type -2 are never matched against the list,
        // so they always take the insertion path.
        if (!(entity instanceof MusicInTemplateEntity) && !(entity instanceof VideoAudioEntity)
                && entity.getSongType() != -2) {
            int size = mCurrMusicList.size();
            foundIndex = 0;
            while (true) {
                if (foundIndex >= size) {
                    foundIndex = -1;
                    break;
                }
                if (mCurrMusicList.get(foundIndex).getSongId() == songId) {
                    mCurrMusicList.set(foundIndex, entity);
                    break;
                }
                foundIndex++;
            }
            if (foundIndex == -1) {
                Debugger.warn("EditorTemplateUIController", "onMusicUseFromMusicLib used music not found");
            } else {
                Debugger.warn("EditorTemplateUIController", "onMusicUseFromMusicLib used music found in curr tab");
                this.mCurrPlayIndex = foundIndex;
                updateSongInfo(mCurrMusicList.get(foundIndex));
            }
        } else {
            foundIndex = -1;
        }
        if (foundIndex == -1) {
            Debugger.debug("EditorTemplateUIController",
                    "onMusicUseFromMusicLib tabid not same mCurrOtherTabInsertIndex:" + this.mCurrOtherTabInsertIndex + ",mCurrPlayIndex:"
                    + this.mCurrPlayIndex);
            int insertIndex = this.mCurrOtherTabInsertIndex;
            if (insertIndex != -1) {
                if (insertIndex < mCurrMusicList.size()) {
                    mCurrMusicList.remove(this.mCurrOtherTabInsertIndex);
                }
                int insertIndex1 = this.mCurrOtherTabInsertIndex;
                int currPlayIndex = this.mCurrPlayIndex;
                // Removing an entry at or before the current index shifts the current song one
                // place left, so the index is moved with it.
                if (insertIndex1 <= currPlayIndex) {
                    currPlayIndex--;
                    this.mCurrPlayIndex = currPlayIndex;
                }
                if (this.mCurrPlayIndex + 1 <= mCurrMusicList.size()) {
                    mCurrMusicList.add(this.mCurrPlayIndex + 1, entity);
                    this.mCurrPlayIndex++;
                }
            } else if (this.mCurrPlayIndex + 1 <= mCurrMusicList.size()) {
                mCurrMusicList.add(this.mCurrPlayIndex + 1, entity);
                this.mCurrPlayIndex++;
            }
            this.mCurrOtherTabInsertIndex = this.mCurrPlayIndex;
            updateSongInfo(entity);
        }
    }

    /**
     * Starts a fresh network template request for mTemplateType after disposing any earlier one.
     * The request carries the client time plus two parameters set to 0. mTemplateLoadingListener
     * is both registered as the manager's loading listener and passed with the request.
     */
    public void updateTemplateData() {
        Map map = Collections.synchronizedMap(new HashMap<>());
        map.put("client_timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("resource_type", String.valueOf(0));
        map.put("trigger", String.valueOf(0));
        Debugger.debug("EditorTemplateUIController", "updateTemplateData");
        TemplateManager.getInstance().disposeRequest();
        TemplateManager.getInstance().setLoadingListener(mTemplateLoadingListener);
        TemplateManager.getInstance().requestNetworkResourceV2(true, map, true, mTemplateType, mTemplateLoadingListener);
    }

    /**
     * Rebuilds the tab bar from a tab list. A cache result is dropped once tabs exist, so cached
     * tabs never replace tabs from the server. A list equal element by element to the current one
     * is kept as is. Otherwise a copy becomes mTabBeanList and one tab view is added per non-null
     * entry. An empty or null list hides the bar and sets mTabBeanList to null.
     */
    private void updateTabs(List<AiTabEntity> list, boolean fromCache) {
        Debugger.debug("EditorTemplateUIController", "updateTabs tabEntityList:" + list);
        if (fromCache) {
            List<AiTabEntity> tabBeanList = this.mTabBeanList;
            if (tabBeanList != null && tabBeanList.size() != 0) {
                Debugger.debug("EditorTemplateUIController", "updateTabs tab has update from server");
                return;
            }
        }
        if (list != null && list.size() != 0) {
            List<AiTabEntity> tabBeanList = this.mTabBeanList;
            int unchanged;
            // unchanged becomes 1 only when the sizes match and no index holds two non-null
            // entries that differ. The first difference breaks out and leaves it at 0.
            l1: {
                if (tabBeanList != null && tabBeanList.size() == list.size()) {
                    int index = 0;
                    while (true) {
                        if (index >= list.size()) {
                            unchanged = 1;
                            break l1;
                        }
                        AiTabEntity entity = list.get(index);
                        AiTabEntity oldTab = this.mTabBeanList.get(index);
                        if (oldTab != null && entity != null && !oldTab.equals(entity)) {
                            break;
                        }
                        index++;
                    }
                }
                unchanged = 0;
            }
            if (unchanged != 0) {
                Debugger.debug("EditorTemplateUIController", "updateTabs tabEntityList not changed:");
                return;
            }
            ArrayList tabsCopy = new ArrayList<>(list);
            List<AiTabEntity> oldTabs = this.mTabBeanList;
            if (oldTabs != null) {
                oldTabs.clear();
                if (this.mTabBeanList == list) {
                    Debugger.debug("EditorTemplateUIController", "updateTabs mTabBeanList == tabEntityList");
                }
            }
            this.mTabBeanList = tabsCopy;
            mTabLayout.removeAllTabs();
            int paddingStart = (int) context.getResources().getDimension(R.dimen.editor_ai_template_padding_start);
            if (context instanceof FragmentActivity) {
                for (int i = 0; i < list.size(); i++) {
                    AiTabEntity entity = list.get(i);
                    if (entity != null) {
                        boolean equals = "recommend".equals(entity.getTabId());
                        View view;
                        if (equals) {
                            view = LayoutInflater.from(context)
                                    .inflate(R.layout.editor_template_tab_recommend_item, mTabLayout, false);
                        } else {
                            view = LayoutInflater.from(context).inflate(R.layout.editor_template_tab_item, mTabLayout, false);
                        }
                        TextView tabTypeView = (TextView) view.findViewById(R.id.tv_tab_type);
                        TabLayout.Tab tab = mTabLayout.newTab().setCustomView(view);
                        tabTypeView.setText(ResourceUtils.isSimplifiedChinese() ? entity.getZnName()
                                : ResourceUtils.isTraditionalChinese() ? entity.getCnName() : entity.getEnName());
                        tab.view.setOnTouchListener(mTabTouchListener);
                        if (equals) {
                            // The recommend tab and the first tab get the list's start padding, so
                            // the tab row lines up with the first template. The recommend tab also
                            // gets zero end padding.
                            ViewCompat.setPaddingRelative(tab.view, paddingStart, mTabLayout.getTabPaddingTop(), 0, mTabLayout.getTabPaddingBottom());
                            tab.view.setTag(Integer.MAX_VALUE, tabTypeView);
                        } else if (i == 0) {
                            tab.view.setTag(Integer.MAX_VALUE, tabTypeView);
                            ViewCompat.setPaddingRelative(tab.view, paddingStart, mTabLayout.getTabPaddingTop(), mTabLayout.getTabPaddingEnd(),
                                    mTabLayout.getTabPaddingBottom());
                        }
                        // Tabs are added unselected, so building the bar does not fire
                        // onTabSelected.
                        mTabLayout.addTab(tab, false);
                    }
                }
            }
            mTabLayout.setVisibility(View.VISIBLE);
            Debugger.debug("EditorTemplateUIController", "updateTabs mTabBeanList after update ui:" + this.mTabBeanList);
            return;
        }
        mTabLayout.setVisibility(View.GONE);
        this.mTabBeanList = null;
    }

    /**
     * Freezes tab syncing for 360 ms while the list smooth-scrolls, then releases it.
     */
    private void scrollToTemplate(Integer position) {
        mFrozenListUI = true;
        mTemplateListView.smoothScrollToPosition(position.intValue());
        mScrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorTemplateUIController.this.mFrozenListUI = false;
            }
        }, 360L);
    }

    /**
     * Brings the item into a good spot and returns true only when a centring smooth scroll was
     * started. Near the list's start or end, where the item cannot reach the centre, it only
     * scrolls enough to show the item fully. Otherwise CenterSmoothScroller centres it. An
     * out-of-range, off-screen or already centred item returns false with no scroll. The item's
     * tab is selected in every case that gets that far.
     */
    private boolean tryScrollPositionToMiddle(Integer position) {
        int size = mTemplateList.size();
        int intValue = position;
        boolean scrolled = false;
        if (size <= intValue) {
            return false;
        }
        Template template = mTemplateList.get(position);
        View view = mLayoutManager.findViewByPosition(position.intValue());
        if (view == null) {
            return false;
        }
        int width = view.getWidth();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int center = ScreenUtils.getScreenWidth() / 2;
        int viewLeft = location[0];
        int halfWidth = width / 2;
        if (center - (viewLeft + halfWidth) == 0) {
            return false;
        }
        mFrozenListUI = true;
        // Distance from the list start to the item's centre, assuming uniform widths. With 150 px
        // items, 20 px spacing and 30 px padding, position 2 gives 2 * 170 + 30 + 75 = 445. That
        // is below a 540 px centre, so the item counts as near the start.
        int offsetFromStart = position.intValue() * (mTemplateSpacing + width);
        int paddingStart = this.mTemplatePaddingStart;
        if (offsetFromStart + paddingStart + halfWidth < center) {
            // A negative value means part of the item is cut off at the start padding; scrolling
            // by it uncovers the item.
            int dx = location[0] - paddingStart;
            if (dx <= 0) {
                Debugger.debug("EditorTemplateUIController", "tryScrollPositionToMiddle move view all visible right");
                mTemplateListView.scrollBy(dx, 0);
            } else {
                Debugger.debug("EditorTemplateUIController", "tryScrollPositionToMiddle no need to scroll right");
            }
        } else {
            int offsetFromEnd = (mTemplateList.size() - 1 - position.intValue()) * (mTemplateSpacing + width);
            int paddingStart1 = this.mTemplatePaddingStart;
            if (offsetFromEnd + paddingStart1 + halfWidth < center) {
                // A positive value is how far the item plus padding runs past the right screen
                // edge.
                int dx = location[0] + width + paddingStart1 - ScreenUtils.getScreenWidth();
                if (dx > 0) {
                    Debugger.debug("EditorTemplateUIController", "tryScrollPositionToMiddle move view all visible left");
                    mTemplateListView.scrollBy(dx, 0);
                } else {
                    Debugger.debug("EditorTemplateUIController", "tryScrollPositionToMiddle no need to scroll left");
                }
            } else {
                mSmoothScroller = new CenterSmoothScroller(context);
                mTemplateListView.stopScroll();
                scrollToTemplate(position);
                scrolled = true;
            }
        }
        selectTab(template.getEffectiveCategory());
        mScrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorTemplateUIController.this.mFrozenListUI = false;
            }
        }, 360L);
        return scrolled;
    }

    /**
     * Rebuilds mTemplateList from entities and returns how many have a download state that
     * TemplateManager.lacksFlagOne reports; that count becomes mNoIconCounter. Entities without a
     * Template are left out but still counted. The tabs gain recent, all and recommend entries,
     * and the body is sorted. Recommended copies go in front, and recent copies at the end when
     * tabs exist. The timeline's template is then selected and scrolled to unless the user
     * scrolled. A null or empty input returns 0 and changes nothing.
     */
    private int getNoIconEntityListSize(List<TemplateEntity> list, List<Template> recentList, List<AiTabEntity> tabList) {
        if (list != null && !list.isEmpty()) {
            List noIconList = new ArrayList<>();
            mTemplateList.clear();
            Map<Integer, Template> map = new HashMap<>();
            for (TemplateEntity entity : list) {
                if (TemplateManager.lacksFlagOne(entity.getDownloadState())) {
                    noIconList.add(entity);
                }
                Template template = TemplateManager.getInstance().getTemplate(entity.getTemplateId());
                if (template != null) {
                    map.put(template.getTemplateId(), template);
                    mTemplateList.add(template);
                    continue;
                }
                Debugger.error("EditorTemplateUIController", "getNoIconEntityListSize template is null, entity = " + entity);
            }
            buildRecommendTemplates(map);
            Debugger.debug("EditorTemplateUIController", "getNoIconEntityListSize, templateList.size =" + mTemplateList.size());
            int tabCountBefore = tabList.size();
            tryAddRecentTabEntity(tabList, recentList);
            int tabCountAfter = tabList.size();
            // The all tab is added only when the recent tab was the only tab added to an empty
            // list, so recent templates never stand as the sole tab.
            if (tabCountBefore == 0 && tabCountAfter != 0) {
                tabList.add(0, AiTabEntity.newAllTabEntity(context));
            }
            tryAddRecommendTab(tabList);
            updateTabs(tabList, false);
            sortTemplateList();
            List<Template> recommendList = this.mRecommendTemplateList;
            if (recommendList != null) {
                mTemplateList.addAll(0, recommendList);
            }
            if (recentList != null && recentList.size() != 0 && tabList.size() != 0) {
                mTemplateList.addAll(recentList);
            }
            updateTemplatePositionMap();
            EditorEngine engine = null;
            if (state != null) {
                engine = state.getEditorEngine();
            }
            if (engine != null) {
                int selected = foundSelectedTemplateIndex(engine.getTimeline());
                // Both adapter references get the timeline's index, which is -1 when the timeline
                // template is not in the searched block.
                mMenuAdapter.setCurrentIndex(selected);
                adapter.setSelectedPosition(selected);
            }
            Debugger.debug("EditorTemplateUIController", "getNoIconEntityListSize mListScrolledFromUser:" + mListScrolledFromUser);
            checkPosition(!mListScrolledFromUser, true);
            return noIconList.size();
        }
        Debugger.error("EditorTemplateUIController", "getNoIconEntityListSize allEntityList is null or empty.");
        return 0;
    }

    /**
     * Collects the id of the last template of each tab. Offline, one id is recorded: the template
     * at index size minus the recent count. Otherwise the body after the recommended block is
     * walked alongside the tab list. Each change of effective category records the previous
     * template and moves to the next tab, stopping before the last tab. The first change, away
     * from the leading recommend or all tab, records nothing because no template was seen yet.
     */
    private void updateTabSpacingTemplatesIdList() {
        List<AiTabEntity> tabBeanList = this.mTabBeanList;
        if (tabBeanList != null && tabBeanList.size() != 0) {
            this.mTabEndTemplatesIdList.clear();
            if (TimeUtil.isOfflinePeriod()) {
                List<Template> list = loadRecentTemplates();
                if (this.mTemplateList.size() >= list.size()) {
                    List<Integer> endIdList = this.mTabEndTemplatesIdList;
                    List<Template> templateList = this.mTemplateList;
                    endIdList.add(Integer.valueOf(templateList.get(templateList.size() - list.size()).getTemplateId()));
                }
            } else {
                int size = this.mTemplateList.size();
                int tabIndex = 0;
                String tabId = this.mTabBeanList.get(0).getTabId();
                int index = mRecommendTemplateList.size();
                int preTemplateId = -1;
                for (; index < size; index++) {
                    Template template = this.mTemplateList.get(index);
                    if (template != null && template.getEntity() != null) {
                        if (!tabId.equals(template.getEffectiveCategory())) {
                            Debugger.debug("EditorTemplateUIController",
                                    "updateTabSpacingTemplatesIdList tabId start index:" + index + ",tabIndex:" + tabIndex
                                    + " mRecommendTemplateList.size = " + mRecommendTemplateList.size() + " mTemplateList.size = "
                                    + this.mTemplateList.size());
                            // Nothing is recorded when the change happens at the last list item or
                            // before any template was seen.
                            if (index != this.mTemplateList.size() - 1 && -1 != preTemplateId) {
                                Debugger.debug("EditorTemplateUIController", " preTemplateId , add mTabEndTemplatesIdList");
                                this.mTabEndTemplatesIdList.add(Integer.valueOf(preTemplateId));
                            }
                            tabIndex++;
                            if (tabIndex >= this.mTabBeanList.size() - 1) {
                                return;
                            }
                            tabId = this.mTabBeanList.get(tabIndex).getTabId();
                        }
                        preTemplateId = template.getTemplateId();
                    }
                }
            }
            return;
        }
        this.mTabEndTemplatesIdList.clear();
    }

    /**
     * With tabs and an active network, templates are ordered by their tab's position in
     * mTabBeanList and, within a tab, by getSort. Templates whose tab id is missing or unknown
     * compare by getSort alone. Without tabs or network only getSort is used. For tabs [hot, new],
     * a new template with sort 1 comes after a hot one with sort 9.
     */
    private void sortTemplateList() {
        List<AiTabEntity> tabBeanList = this.mTabBeanList;
        if (tabBeanList != null && tabBeanList.size() != 0 && NetworkUtils.isNetworkActive(context)) {
            Map tabOrder = new HashMap<>();
            for (int i = 0; i < this.mTabBeanList.size(); i++) {
                tabOrder.put(this.mTabBeanList.get(i).getTabId(), i);
            }
            Collections.sort(mTemplateList, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareTemplate((Template) o, (Template) o1);
                }

                public int compareTemplate(Template template, Template template1) {
                    TemplateEntity entity = template.getEntity();
                    TemplateEntity entity1 = template1.getEntity();
                    if (entity != null && entity1 != null) {
                        String aiTabId = entity.getAiTabId();
                        String aiTabId1 = entity1.getAiTabId();
                        int sort;
                        int sort1;
                        // order by tab first, then by the entity's own sort value
                        if (aiTabId != null && aiTabId1 != null) {
                            Integer tabIndex = (Integer) tabOrder.get(aiTabId);
                            Integer tabIndex1 = (Integer) tabOrder.get(aiTabId1);
                            if (tabIndex != null && tabIndex1 != null) {
                                if (tabIndex.intValue() == tabIndex1.intValue()) {
                                    sort = entity.getSort();
                                    sort1 = entity1.getSort();
                                } else {
                                    sort = tabIndex;
                                    sort1 = tabIndex1;
                                }
                            } else {
                                sort = entity.getSort();
                                sort1 = entity1.getSort();
                            }
                        } else {
                            sort = entity.getSort();
                            sort1 = entity1.getSort();
                        }
                        return sort - sort1;
                    }
                    // Entries without entities compare equal, and since Collections.sort is stable
                    // their relative order stays as it was.
                    return 0;
                }
            });
        } else {
            Collections.sort(mTemplateList, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareTemplate((Template) o, (Template) o1);
                }

                public int compareTemplate(Template template, Template template1) {
                    return template.getEntity().getSort() - template1.getEntity().getSort();
                }
            });
        }
    }

    public List<Template> getTemplateList() {
        return mTemplateList;
    }

    /**
     * Writes id to index for each template that reports isNormalTemplate. A later index for the
     * same id overwrites an earlier one, and stale entries are not removed.
     */
    private void updateTemplatePositionMap() {
        for (int i = 0; i < mTemplateList.size(); i++) {
            Template template = mTemplateList.get(i);
            if (template.isNormalTemplate()) {
                int templateId = template.getTemplateId();
                mTemplatePositionMap.put(templateId, i);
            }
        }
    }

    public void setTemplateSelectListener(TemplateSelectListener listener) {
        this.mTemplateSelectListener = listener;
    }

    public void setExtractEnabled(boolean enabled) {
        ImageView view = mExtractView;
        if (view != null) {
            view.setEnabled(enabled);
        }
        TextView extractTextView = mExtractTextView;
        if (extractTextView != null) {
            extractTextView.setEnabled(enabled);
        }
    }

    /**
     * Loads cached templates and tabs for mTemplateType. The recent list and the recommended
     * copies are built in the callback's thread, then the list is rebuilt on the main thread. The
     * rebuild covers tabs, sorted body, recommended head, recent tail, position maps and tab ends.
     * It then scrolls to the timeline's template, refreshes the adapter and template states, tells
     * the activity and registers the download progress listener.
     */
    private void loadData() {
        TemplateManager.getInstance().loadTemplateData(new TemplateManager.DataCallback() {
            @Override
            public void onSuccess(List<Template> templates, List<AiTabEntity> tabs) {
                List recentList = EditorTemplateUIController.this.loadRecentTemplates();
                Debugger.debug("EditorTemplateUIController", "loadData recentTemplateList.size():" + recentList.size());
                EditorTemplateUIController.this.updateRecommendTemplateList(templates);
                EditorTemplateUIController.this.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List list = templates;
                        if (list != null && !list.isEmpty()) {
                            List tabList = tabs;
                            if (tabList == null) {
                                tabList = new ArrayList<>();
                            }
                            int tabCountBefore = tabList.size();
                            EditorTemplateUIController.this.tryAddRecentTabEntity(tabList, recentList);
                            int tabCountAfter = tabList.size();
                            if (tabCountBefore == 0 && tabCountAfter != 0) {
                                tabList.add(0, AiTabEntity.newAllTabEntity(EditorTemplateUIController.this.context));
                            }
                            EditorTemplateUIController.this.tryAddRecommendTab(tabList);
                            if (tabList.size() != 0) {
                                EditorTemplateUIController.this.updateTabs(tabList, true);
                            }
                            EditorTemplateUIController.this.mTemplateList.clear();
                            EditorTemplateUIController.this.mTemplateList.addAll(templates);
                            EditorTemplateUIController.this.sortTemplateList();
                            if (EditorTemplateUIController.this.mRecommendTemplateList != null) {
                                EditorTemplateUIController.this.mTemplateList.addAll(0, EditorTemplateUIController.this.mRecommendTemplateList);
                            }
                            // Unlike getNoIconEntityListSize, this path appends the recent copies
                            // even when there are no tabs.
                            EditorTemplateUIController.this.mTemplateList.addAll(recentList);
                            EditorTemplateUIController.this.updateTemplatePositionMap();
                            EditorTemplateUIController.this.updateTabSpacingTemplatesIdList();
                            EditorTemplateUIController.this.checkPosition(true, true);
                            EditorTemplateUIController.this.adapter.notifyDataSetChanged();
                            EditorTemplateUIController.this.refreshTemplates();
                            EditorTemplateUIController.this.notifyTemplateDataReady();
                            EditorTemplateUIController.this.getTemplateDownloadProgress();
                        } else {
                            Debugger.error("EditorTemplateUIController", "onLoadSuccess result is null or empty.");
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                Debugger.error("EditorTemplateUIController", "onLoadFailed:" + message);
            }
        }, mTemplateType);
    }

    private void updateRecommendTemplateList(List<Template> list) {
        if (list == null) {
            return;
        }
        Map<Integer, Template> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            Template template = list.get(i);
            if (template != null) {
                map.put(template.getTemplateId(), template);
            }
        }
        buildRecommendTemplates(map);
    }

    /**
     * Copies each recommended id found in map, in the order of mRecommendTemplateIds, and tags the
     * copy with category "recommend" to tell it apart from the body entry. Ids not in map are
     * skipped without using a position: for ids [7, 9, 4] with 9 missing, 7 maps to 0 and 4 to 1.
     * If any copy exists and the click type is "-1", the click type becomes "recommend".
     */
    private void buildRecommendTemplates(Map<Integer, Template> map) {
        mRecommendTemplateList.clear();
        mRecommendPositionMap.clear();
        int position = 0;
        for (int i = 0; i < mRecommendTemplateIds.size(); i++) {
            Template template = map.get(mRecommendTemplateIds.get(i));
            if (template != null) {
                Template template1 = new Template();
                template1.copyFrom(template);
                template1.setCategory("recommend");
                mRecommendTemplateList.add(template1);
                mRecommendPositionMap.put(template1.getTemplateId(), position);
                position++;
            }
        }
        String s = getLastClickType();
        if (mRecommendTemplateList.size() > 0 && "-1".equals(s)) {
            setLastClickType("recommend");
        }
    }

    private void notifyTemplateDataReady() {
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setTemplateDataLoaded(true);
        }
    }

    /**
     * Reads recent template entities from the database and returns "last" copies of those
     * TemplateManager knows. It also sets mRecentTemplateNum to the returned count as a side
     * effect.
     */
    private List<Template> loadRecentTemplates() {
        List<TemplateEntity> list = TemplateTableHelper.getInstance().getEntityListById(mTemplateType);
        List<Template> list1 = new ArrayList<>();
        int i = 0;
        if (list == null) {
            mRecentTemplateNum = 0;
            return list1;
        }
        for (; i < list.size(); i++) {
            TemplateEntity entity = list.get(i);
            Template template = TemplateManager.getInstance().getTemplate(entity.getTemplateId());
            if (template != null) {
                Template template1 = new Template();
                template1.setCategory("last");
                template1.copyFrom(template);
                list1.add(template1);
            }
        }
        mRecentTemplateNum = list1.size();
        return list1;
    }

    /**
     * Appends a recent tab when there are recent templates and the last tab is not already "last".
     * An empty tab list receives it as its only entry.
     */
    private void tryAddRecentTabEntity(List<AiTabEntity> list, List<Template> recentList) {
        if (list == null) {
            return;
        }
        if (recentList != null && recentList.size() != 0
                && !"last".equals(list.size() != 0 ? list.get(list.size() - 1).getTabId() : null)) {
            list.add(AiTabEntity.newRecentTabEntity(context));
        }
    }

    /**
     * While the submenu is in the opposite state to the one it first reported, the guide cover is
     * moved a full screen height out of view. When the submenu returns to that first state, the
     * cover moves back to 0.
     */
    @Override
    public void onSubMenuVisibilityChanged(boolean show) {
        super.onSubMenuVisibilityChanged(show);
        if (mIsFirstShowStateChange) {
            mIsFirstShowStateChange = false;
            mFirstShowState = show;
        }
        UserGuideCoverView view = mGuideCoverView;
        if (view != null) {
            if (mFirstShowState) {
                if (show) {
                    view.setTranslationY(0.0F);
                } else {
                    view.setTranslationY(ScreenUtils.getScreenHeight());
                }
            } else if (show) {
                view.setTranslationY(-ScreenUtils.getScreenHeight());
            } else {
                view.setTranslationY(0.0F);
            }
        }
    }

    /**
     * Runs only while the stored guide flag is false. It adds a dark cover over the editor with a
     * hole around the template list, and shows the guide tip once the list has children. After 2
     * seconds the cover fades out over 2 seconds and is removed. Closing the tip cancels the fade,
     * removes the cover at once, stores the flag and reports the confirmation. The context must be
     * an EditorActivity here.
     */
    private void showUserGuideIfNeeded() {
        if (!VideoUtils.getBoolean(context, "has_show_template_user_guide_tips", false)) {
            mEditorRootView = (ViewGroup) ((EditorActivity) context).findViewById(R.id.editor_root_view);
            mGuideTipView = new CommonTipView(context, 104, 4);
            mGuideTipView.setCloseVisible(true);
            mGuideTipView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EditorTemplateUIController.this.mGuideTipView != null) {
                        EditorTemplateUIController.this.mGuideTipView.dismissPopup();
                    }
                    if (EditorTemplateUIController.this.mGuideAnimator != null) {
                        EditorTemplateUIController.this.mGuideAnimator.cancel();
                    }
                    if (EditorTemplateUIController.this.mEditorRootView != null) {
                        EditorTemplateUIController.this.mEditorRootView.removeView(EditorTemplateUIController.this.mGuideCoverView);
                    }
                    EditorTemplateUIController.this.markUserGuideShown();
                    StatisticsEvent event = EditorTemplateUIController.this.getStateContext().getAiEditorStatistics().createEvent("funcKey_click");
                    event.putParam("confirm_user_guide", "true");
                    EditorTemplateUIController.this.getStateContext().getAiEditorStatistics().dispatchReport(new BaseStatistic.EventReport(event));
                }
            });
            int offset = (int) context.getResources().getDimension(com.coloros.common.R.dimen.dp_50);
            mGuideTipView.updateArrowMargin(offset, 0, true);
            int width = (int) context.getResources()
                    .getDimension(com.coloros.common.R.dimen.user_template_guide_tip_layout_width);
            mGuideTipView.setMaxWidth(width);
            mGuideCoverView = new UserGuideCoverView(context);
            // LayoutParams(-1, -1) is MATCH_PARENT in both directions, so the cover fills the root
            // view.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            mGuideCoverView.setAlpha(mGuideCoverAlpha);
            // -16777216 is 0xFF000000, opaque black, which the cover's alpha then dims.
            mGuideCoverView.setBackgroundColor(-16777216);
            mEditorRootView.addView(mGuideCoverView, params);
            mTemplateListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (EditorTemplateUIController.this.mTemplateListView.getChildCount() > 0) {
                        EditorTemplateUIController.this.mTemplateListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int[] is = new int[2];
                        EditorTemplateUIController.this.mTemplateListView.getLocationOnScreen(is);
                        int paddingTop = (int) EditorTemplateUIController.this.context.getResources()
                                .getDimension(R.dimen.user_guide_tip_template_padding_top);
                        // The hole covers the list's screen bounds as left, top, right, bottom,
                        // with the top raised by the guide padding.
                        int[] rect = {is[0], is[1] - paddingTop, is[0] + EditorTemplateUIController.this.mTemplateListView.getWidth(),
                                is[1] + EditorTemplateUIController.this.mTemplateListView.getHeight()};
                        EditorTemplateUIController.this.mGuideCoverView.setRectLocation(rect);
                        EditorTemplateUIController.this.mGuideCoverView.requestLayout();
                        EditorTemplateUIController.this.mGuideTipView.setText(EditorTemplateUIController.this.context.getResources()
                                .getString(R.string.editor_template_new_user_guide_tip));
                        EditorTemplateUIController.this.mGuideTipView.showTipView(EditorTemplateUIController.this.mTemplateListView);
                        EditorTemplateUIController.this.markUserGuideShown();
                    }
                }
            });
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (EditorTemplateUIController.this.mGuideCoverView != null) {
                        EditorTemplateUIController.this.markUserGuideShown();
                        EditorTemplateUIController controller = EditorTemplateUIController.this;
                        controller.mGuideAnimator = ObjectAnimator.ofFloat(controller.mGuideCoverView, "alpha",
                                new float[]{EditorTemplateUIController.this.mGuideCoverAlpha, 0.0F});
                        EditorTemplateUIController.this.mGuideAnimator.setDuration(EditorTemplateUIController.this.mGuideDuration);
                        EditorTemplateUIController.this.mGuideAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                EditorTemplateUIController.this.mEditorRootView.removeView(EditorTemplateUIController.this.mGuideCoverView);
                            }
                        });
                        EditorTemplateUIController.this.mGuideAnimator.start();
                    }
                }
            }, mGuideDuration);
        }
    }

    private void markUserGuideShown() {
        VideoUtils.saveBoolean(context, "has_show_template_user_guide_tips", true);
    }

    /**
     * Rewrites the position map for every item, checks each template's song file, then registers
     * the progress listener. A non-built-in song whose file has gone from disk gets its music row
     * and template row reset to download state 1 without a file, in one database transaction.
     * Selecting that template then downloads it again.
     */
    private void getTemplateDownloadProgress() {
        Debugger.debug("EditorTemplateUIController", "getTemplateDownloadProgress mTemplateList.size:" + mTemplateList.size());
        for (int i = 0; i < mTemplateList.size(); i++) {
            // Every index is written here, so for ids at more than one index the last one wins.
            // updateTemplatePositionMap below then rewrites the normal templates.
            mTemplatePositionMap.put(mTemplateList.get(i).getTemplateId(), i);
            TemplateEntity entity = TemplateManager.getInstance().getTemplateEntity(mTemplateList.get(i).getEntity().getTemplateId());
            if (entity != null && !TemplateManager.lacksFlagOne(entity.getDownloadState())) {
                Debugger.debug("EditorTemplateUIController",
                        "getTemplateDownloadProgress,add templateWithIcon, id: " + mTemplateList.get(i).getTemplateId());
            }
            MusicEntity entity1 = MusicManager.getInstance().queryMusicById(mTemplateList.get(i).getEntity().getSongId());
            if (entity1 != null) {
                String filePath = entity1.getFilePath();
                // the music file was removed from disk: reset the download state of music and template
                if (filePath != null && entity1.getIsBuiltin() == 0 && !new File(filePath).exists()) {
                    try {
                        ResourceDatabaseHelper.getInstance().beginTransaction();
                        MusicEntity entity2 = MusicTableHelper.getInstance().getEntity(entity1.getSongId());
                        if (entity2 != null) {
                            Debugger.debug("EditorTemplateUIController", "music db error,entity = " + entity2);
                            entity2.setDownloadState(1);
                            entity2.setFilePath(null);
                            MusicTableHelper.getInstance().update(entity2);
                            MusicFavoriteManager.getInstance().updateFavoriteMusic(entity2);
                        }
                        TemplateEntity entity3 = TemplateTableHelper.getInstance().getEntity(mTemplateList.get(i).getEntity().getTemplateId());
                        if (entity3 != null) {
                            entity3.updateDownloadState(1);
                            entity3.setZipFilePath(null);
                            TemplateTableHelper.getInstance().update(entity3);
                        }
                        ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                    } finally {
                        ResourceDatabaseHelper.getInstance().endTransaction();
                    }
                }
            }
        }
        updateTemplatePositionMap();
        Debugger.debug("EditorTemplateUIController", "getTemplateDownloadProgress mTemplateList size: " + mTemplateList.size());
        adapter.notifyDataSetChanged();
        TemplateManager.getInstance().addProgressListener(new TemplateManager.UpdateDownloadProgress() {
            @Override
            public void onProgress(int templateId, int progress) {
                // Non-positive progress is ignored. A positive update switches the row from
                // download icon to progress ring and also refreshes the recommend row.
                if (progress <= 0) {
                    return;
                }
                Integer templatePosition = EditorTemplateUIController.this.mTemplatePositionMap.get(templateId);
                if (templatePosition == null) {
                    Debugger.error("EditorTemplateUIController", "onUpdateProgress, position is null");
                    return;
                }
                EditorTemplateUIController.this.updateDownloadIcon(templatePosition.intValue(), true);
                EditorTemplateUIController.this.adapter.notifyItemChanged(templatePosition.intValue());
                Integer recommendPosition = EditorTemplateUIController.this.mRecommendPositionMap.get(templateId);
                Debugger.debug("EditorTemplateUIController",
                        "onUpdateProgress, progress = " + progress + ", position = " + templatePosition + ", template id" + templateId
                        + ",recommendTemplatePos:" + recommendPosition);
                if (recommendPosition != null) {
                    EditorTemplateUIController.this.adapter.notifyItemChanged(recommendPosition.intValue());
                }
            }

            @Override
            public void onTemplateReady(Template template, TemplateManager.TemplateDownloadInfo info) {
                int templateId = template.getTemplateId();
                Integer slotPosition;
                Integer otherSlotPosition;
                if (EditorTemplateUIController.this.mRecommendTemplateList != null && EditorTemplateUIController.this.mRecommendTemplateList.size() != 0
                        && "recommend".equals(template.getCategory())) {
                    Debugger.debug("EditorTemplateUIController", "onDownloadFinish  recommend download finish");
                    slotPosition = EditorTemplateUIController.this.mRecommendPositionMap.get(templateId);
                    if (slotPosition == null || slotPosition.intValue() >= EditorTemplateUIController.this.mTemplateList.size()) {
                        Debugger.error("EditorTemplateUIController",
                                "onDownloadFinish, position is invalid position : " + slotPosition);
                        return;
                    }
                    Template template1 = EditorTemplateUIController.this.mTemplateList.get(slotPosition);
                    if (template1 != null) {
                        template1.copyFrom(template);
                    }
                    otherSlotPosition = EditorTemplateUIController.this.mTemplatePositionMap.get(templateId);
                } else {
                    slotPosition = EditorTemplateUIController.this.mTemplatePositionMap.get(templateId);
                    otherSlotPosition = EditorTemplateUIController.this.mRecommendPositionMap.get(templateId);
                    if (slotPosition == null || slotPosition.intValue() >= EditorTemplateUIController.this.mTemplateList.size()) {
                        Debugger.error("EditorTemplateUIController",
                                "onDownloadFinish, position is invalid position = " + slotPosition);
                        return;
                    }
                    // The body slot takes the downloaded Template object itself; the other slot
                    // has its data copied in below, so both rows show the finished state.
                    EditorTemplateUIController.this.mTemplateList.set(slotPosition, template);
                }
                if (otherSlotPosition != null) {
                    EditorTemplateUIController.this.mTemplateList.get(otherSlotPosition).copyFrom(template);
                }
                Debugger.debug("EditorTemplateUIController",
                        "download template finished, id = " + templateId + ", position = " + slotPosition + ",mSelectedIndex = "
                        + EditorTemplateUIController.this.mSelectedIndex + ",mIsMusicLibShow:" + EditorTemplateUIController.this.mIsMusicLibShow);
                // 0 only when a state exists and is not paused.
                int paused = EditorTemplateUIController.this.state != null && !EditorTemplateUIController.this.state.isPaused() ? 0 : 1;
                if (EditorTemplateUIController.this.mSelectedIndex == slotPosition.intValue() && !EditorTemplateUIController.this.mIsMusicLibShow) {
                    if (paused == 0) {
                        Debugger.debug("EditorTemplateUIController", "onDownloadFinish " + template.getName());
                        EditorTemplateUIController.this.notifyTemplateSelected(template, true);
                    } else {
                        EditorTemplateUIController.this.mPendingTemplate = template;
                        Debugger.debug("EditorTemplateUIController", "onDownloadFinish activity paused");
                    }
                }
                EditorTemplateUIController.this.adapter.notifyItemChanged(slotPosition.intValue());
                if (otherSlotPosition != null) {
                    EditorTemplateUIController.this.adapter.notifyItemChanged(otherSlotPosition.intValue());
                }
                EditorTemplateUIController.this.reportTemplateDownloadStatus(templateId, 0, "success", System.currentTimeMillis() - info.getStartTime(),
                        slotPosition.intValue());
            }

            @Override
            public void onFinish(int templateId, int errCode, TemplateManager.TemplateDownloadInfo info) {
                Debugger.error("EditorTemplateUIController",
                        "downloadFile fail, errCode:" + errCode + ",mIsShow:" + EditorTemplateUIController.this.mIsShow);
                TemplateManager.getInstance().setDownloadProgress(templateId, -1);
                Integer slotPosition = EditorTemplateUIController.this.mTemplatePositionMap.get(templateId);
                // The body position is required even for recommend copies; without it nothing is
                // reported or reset.
                if (slotPosition == null) {
                    Debugger.error("EditorTemplateUIController", "onError, position is null");
                    return;
                }
                if (info == null) {
                    return;
                }
                Template template = info.getTemplate();
                if (template != null && "recommend".equals(template.getCategory())) {
                    slotPosition = EditorTemplateUIController.this.mRecommendPositionMap.get(templateId);
                }
                EditorTemplateUIController.this.reportTemplateDownloadStatus(templateId, errCode, "fail", System.currentTimeMillis() - info.getStartTime(),
                        slotPosition.intValue());
                EditorTemplateUIController.this.updateDownloadIcon(slotPosition.intValue(), false);
                if (EditorTemplateUIController.this.parentView != null) {
                    int position = slotPosition;
                    EditorTemplateUIController.this.parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            EditorTemplateUIController.this.applySelection(EditorTemplateUIController.this.mLastSelectedIndex);
                            EditorTemplateUIController.this.adapter.notifyItemChanged(position);
                        }
                    });
                }
                if (EditorTemplateUIController.this.mIsShow) {
                    if (errCode == 269) {
                        ScreenUtils.showToast(EditorTemplateUIController.this.context, R.string.template_operation_download_failed);
                    } else if (errCode != 138 && errCode != 267) {
                        ScreenUtils.showToast(EditorTemplateUIController.this.context, R.string.editor_template_download_failed);
                    }
                }
            }
        });
    }

    /**
     * Sends one template_status event with id, elapsed ms, position and status. The error code is
     * added only for "fail".
     */
    private void reportTemplateDownloadStatus(int templateId, int errCode, String status, long duration, int position) {
        AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
        StatisticsEvent event = statistics.createEvent("funcKey_click");
        event.putParam("item_id", "template_status");
        event.putParam("template_id", String.valueOf(templateId));
        event.putParam("load_duration", String.valueOf(duration));
        event.putParam("position", String.valueOf(position));
        if ("fail".equals(status)) {
            event.putParam("load_fail_reason", String.valueOf(errCode));
        }
        event.putParam("load_status", status);
        mTemplateState.addExperienceId(event);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Swaps a row between download icon and progress ring, posted to parentView so the change runs
     * on the main thread. Rows without a bound view holder are skipped.
     */
    private void updateDownloadIcon(int position, boolean downloading) {
        BaseRecycleViewHolder holder = (BaseRecycleViewHolder) this.mTemplateListView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        ImageView downloadIcon = (ImageView) holder.itemView.findViewById(R.id.download_icon);
        RoundProgressView progressView = (RoundProgressView) holder.itemView.findViewById(R.id.download_progress);
        parentView.post(new Runnable() {
            @Override
            public void run() {
                if (downloading) {
                    downloadIcon.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void refreshTemplates() {
        if (!mTemplateList.isEmpty()) {
            for (Template template : mTemplateList) {
                template.updateState();
            }
        }
    }

    @Override
    public void hideBottomViews(boolean isActivityPause) {
        super.hideBottomViews(isActivityPause);
        CommonTipView view = mGuideTipView;
        if (view != null && view.isTipShowing()) {
            mGuideTipView.dismissPopup();
            mIsGuideTipShowWhenPause = !VideoUtils.getBoolean(context, "has_go_to_compile_activity", false);
        }
        mIsShow = false;
    }

    @Override
    public void destroyView() {
        super.destroyView();
        TemplateManager.getInstance().setLoadingListener((OnLoadingListener) null);
        TemplateManager.getInstance().disposeRequest();
        if (adapter != null) {
            adapter.onReset();
        }
        CommonTipView view = mGuideTipView;
        if (view != null) {
            view.dismissPopup();
        }
        ObjectAnimator animator = mGuideAnimator;
        if (animator != null) {
            animator.cancel();
        }
        mMainHandler.removeCallbacksAndMessages(null);
        if (state.getEditorEngine() != null) {
            state.getEditorEngine().removeVideoPlayerListener(this);
        }
        TemplateMenuDataAdapter menuAdapter = this.mMenuAdapter;
        if (menuAdapter != null) {
            menuAdapter.onReset();
        }
        disposeMusicRequest();
        mNetHandler.removeCallbacksAndMessages(null);
        if (mIsMusicSwitchMode) {
            mTemplateMusicMap.clear();
            mMusicTabListMap.clear();
            mCurrMusicList.clear();
            releaseAnimations();
        }
    }

    private void releaseAnimations() {
        mAudioWaveView.cancelAnimation();
        mAudioWaveView.removeAllAnimatorListeners();
        mPreloadAnimView.cancelAnimation();
        mPreloadAnimView.removeAllAnimatorListeners();
    }

    @Override
    public void onItemClicked(View view, int i, Template template) {
        super.onItemClicked(view, i, template);
        if (ClickUtil.isFastClick("LlActBarBtn")) {
            return;
        }
        ViewGroup group = mEditorRootView;
        if (group != null) {
            mGuideCoverRemoved = true;
            group.removeView(mGuideCoverView);
        }
        ObjectAnimator animator = mGuideAnimator;
        if (animator != null) {
            animator.cancel();
        }
        CommonTipView guideTipView = mGuideTipView;
        if (guideTipView != null) {
            guideTipView.dismissPopup();
        }
        mMenuAdapter.setCurrentIndex(i);
    }

    @Override
    public void onItemSelected(View view, int position, Template template, boolean isInitSelected) {
        super.onItemSelected(view, position, template, isInitSelected);
        Debugger.debug("EditorTemplateUIController",
                "position = " + position + ", item = " + template + ",item.id:" + template.getTemplateId() + ",isInitSelected:" + isInitSelected);
        int selectedIndex = this.mSelectedIndex;
        if (selectedIndex == position) {
            Debugger.debug("EditorTemplateUIController", "onItemSelected, select twice, return");
            return;
        }
        if (mDefaultSelectTemplate == null && selectedIndex >= 0 && selectedIndex < mTemplateList.size()) {
            mDefaultSelectTemplate = mTemplateList.get(this.mSelectedIndex);
        }
        updateSelectedIndex(position);
        if (isInitSelected) {
            markLastSelectedIndex();
        }
        TemplateManager manager = TemplateManager.getInstance();
        int index = 0;
        // Clears any earlier pending download position before checking the new template.
        manager.setCurrentDownloadPosition(0);
        int progress = TemplateManager.getInstance().getDownloadProgress(template);
        // Progress between 0 and 99 means this template's download is running. The position is
        // recorded so checkPosition selects it, and nothing else is done.
        if (progress >= 0 && progress < 100) {
            TemplateManager.getInstance().setCurrentDownloadPosition(position);
            Debugger.error("EditorTemplateUIController", "template is downloading,return");
            return;
        }
        TemplateEntity entity = template.getEntity();
        if (entity == null) {
            Debugger.error("EditorTemplateUIController", "templateEntity is null!");
            return;
        }
        setLastClickType(template.getEffectiveCategory());
        notifyTemplateClicked();
        boolean needDownload = TemplateManager.getInstance().isNeedDownload(entity);
        Debugger.debug("EditorTemplateUIController", "onItemSelected,isNeedDownloadMusicOrZip:" + needDownload);
        if (!isInitSelected) {
            // Only user selections are recorded, so onTimelineChanged can tell them from initial
            // ones.
            mUserSelectedTemplates.put(template.getTemplateId(), true);
        }
        boolean isDownload;
        if (!needDownload) {
            boolean needDelayApplied = tryScrollPositionToMiddle(Integer.valueOf(position));
            Debugger.debug("EditorTemplateUIController", "onItemSelected needDelayApplied:" + needDelayApplied);
            // applied after the list stops scrolling, see onScrollStateChanged
            if (needDelayApplied && !isInitSelected) {
                mDelayApplyIndex = this.mSelectedIndex;
                mDelayApplyTemplateId = template.getTemplateId();
            } else {
                notifyTemplateSelected(template, !isInitSelected);
            }
            isDownload = false;
        } else {
            tryScrollPositionToMiddle(Integer.valueOf(position));
            // The download starts only when the row is bound to a view holder, because its icon
            // and progress ring are switched here.
            BaseRecycleViewHolder holder = (BaseRecycleViewHolder) this.mTemplateListView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                ImageView downloadIcon = (ImageView) holder.itemView.findViewById(R.id.download_icon);
                RoundProgressView progressView = (RoundProgressView) holder.itemView.findViewById(R.id.download_progress);
                if (!NetworkUtils.isConnected(context)) {
                    ScreenUtils.showToast(context, R.string.editor_template_download_failed);
                    applySelection(mLastSelectedIndex);
                    Debugger.error("EditorTemplateUIController", "no network connect, return");
                    return;
                }
                TemplateManager.getInstance().setCurrentDownloadPosition(position);
                MusicEntity entity1 = MusicManager.getInstance().queryMusicById(template.getEntity().getSongId());
                if (entity1 != null) {
                    // A song with no progress entry (-1) gets 0, so its download counts as
                    // started.
                    if (MusicManager.getInstance().getProgress(entity1.getSongId()) == -1) {
                        MusicManager.getInstance().setProgress(entity1.getSongId(), 0);
                    }
                } else {
                    Debugger.error("EditorTemplateUIController", "musicEntity is null");
                }
                TemplateManager.getInstance().setDownloadProgress(template.getTemplateId(), 0);
                downloadIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                Debugger.debug("EditorTemplateUIController", "download template id = " + template.getTemplateId());
                TemplateManager.getInstance().downloadResources(template.getTemplateId(), template, null);
            }
            isDownload = true;
        }
        String sizeValue;
        boolean changeSize;
        if (state != null) {
            TemplateEntity entity1 = ((EditorTemplateState) state).getTemplateEntity();
            EditorEngine engine = state.getEditorEngine();
            if (entity1 != null && engine != null) {
                // Going from a movie-state template to a normal one reports the ratio label of the
                // nearest basic ratio of the video size. Going from a normal template to a
                // movie-state one reports "original". Any other pair reports no size change.
                if (entity1.getIsMovieState() && !entity.getIsMovieState()) {
                    Size size = engine.getVideoSize();
                    Size size1 = VideoUtils.getSizeForRatioIndex(VideoUtils.getRatioIndexBasic(size.getWidth(), size.getHeight()));
                    sizeValue = VideoUtils.getRatioLabel(size1.getWidth(), size1.getHeight());
                    changeSize = true;
                } else if (entity1.getIsMovieState() || !entity.getIsMovieState()) {
                    sizeValue = "";
                    changeSize = false;
                } else {
                    sizeValue = "original";
                    changeSize = true;
                }
            } else {
                sizeValue = "";
                changeSize = false;
            }
        } else {
            sizeValue = "";
            changeSize = false;
        }
        reportTemplateClick(entity.getTemplateId(), isDownload, position, changeSize, sizeValue);
        List<Template> list = loadRecentTemplates();
        if (list != null && list.size() > 0) {
            TemplateEntity entity1 = template.getEntity();
            for (; index < list.size(); index++) {
                Template template1 = list.get(index);
                if (template1 != null && template1.getEntity() != null) {
                    String zhName = template1.getEntity().getZhName();
                    if (mBuiltInTemplateNames.contains(zhName) && zhName.equals(entity1.getZhName())) {
                        Debugger.error("EditorTemplateUIController",
                                "\u70b9\u51fb\u7684\u662f\u5185\u7f6e\u6a21\u677f\uff0c\u4e14\u6700\u8fd1\u4e2d\u5df2\u5305\u542b\uff0creturn");
                        return;
                    }
                }
            }
        }
        if (!needDownload) {
            updateRecentTemplateAfterLayout(template);
        }
    }

    /**
     * Defers the recent update to the next layout pass, so the list is not reordered while the new
     * selection is still being laid out. Templates that are already recent are skipped.
     */
    private void updateRecentTemplateAfterLayout(Template template) {
        if (template.isRecent()) {
            return;
        }
        mTemplateListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                EditorTemplateUIController.this.mTemplateListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                EditorTemplateUIController.this.updateRecentTemplateReal(template);
            }
        });
    }

    /**
     * Searches only the recent tail; gives -1 when the template is null or absent.
     */
    private int findRecentTemplateIndex(Template template) {
        int index = -1;
        if (template == null) {
            return -1;
        }
        int templateId = template.getTemplateId();
        for (int i = mTemplateList.size() - mRecentTemplateNum; i < mTemplateList.size(); i++) {
            if (templateId == mTemplateList.get(i).getTemplateId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Moves the applied template to the head of the recent tail, and on the first call the earlier
     * default too, then saves their last click time on a worker. Each entry goes in at
     * recentStart, computed once before any change. An absent template grows the tail by one until
     * it holds 6; after that the oldest entry is dropped first. With 20 items and 3 recent,
     * recentStart is 17: a new template goes in at 17 and the count becomes 4.
     */
    private void updateRecentTemplateReal(Template applyTemplate) {
        List<AiTabEntity> tabBeanList = this.mTabBeanList;
        if (tabBeanList != null && tabBeanList.size() != 0) {
            Debugger.debug("EditorTemplateUIController", "updateRecentTemplateReal start");
            // If the recent tab was added just now, the last list item is recorded as a tab end.
            if (tryAddRecentTab()) {
                List<Integer> endIdList = this.mTabEndTemplatesIdList;
                List<Template> templateList = this.mTemplateList;
                endIdList.add(Integer.valueOf(templateList.get(templateList.size() - 1).getTemplateId()));
            }
            Template template1 = null;
            Template defaultTemplate;
            int defaultIndex;
            if (!mRecentUpdated && (defaultTemplate = this.mDefaultSelectTemplate) != null && defaultTemplate.getTemplateId() != applyTemplate.getTemplateId()) {
                template1 = new Template();
                template1.copyFrom(this.mDefaultSelectTemplate);
                template1.setCategory("last");
                defaultIndex = findRecentTemplateIndex(template1);
            } else {
                defaultIndex = -1;
            }
            mRecentUpdated = true;
            Template template2 = new Template();
            template2.copyFrom(applyTemplate);
            template2.setCategory("last");
            Debugger.debug("EditorTemplateUIController", "updateRecentTemplateReal mRecentTemplateNum:" + this.mRecentTemplateNum);
            int size = this.mTemplateList.size();
            int recentNum = this.mRecentTemplateNum;
            int recentStart = size - recentNum;
            // the recent tab keeps at most 6 templates, newest first
            if (template1 != null) {
                if (defaultIndex == -1) {
                    if (recentNum >= 6) {
                        // recentNum + recentStart - 1 is the last list index, which holds the
                        // oldest recent entry.
                        this.mTemplateList.remove(recentNum + recentStart - 1);
                    } else {
                        this.mRecentTemplateNum = recentNum + 1;
                    }
                    Debugger.debug("EditorTemplateUIController",
                            "updateRecentTemplateReal defaultSelectIndex:" + defaultIndex + ",defaultSelectTemplate:"
                            + template1.getEntity().getZhName());
                    this.mTemplateList.add(recentStart, template1);
                } else {
                    // An entry that is already recent is removed from its old slot and reinserted
                    // at the head, so the tail size does not change.
                    this.mTemplateList.remove(defaultIndex);
                    this.mTemplateList.add(recentStart, template1);
                }
            }
            int applyIndex = findRecentTemplateIndex(applyTemplate);
            if (applyIndex == -1) {
                int recentNum1 = this.mRecentTemplateNum;
                if (recentNum1 >= 6) {
                    this.mTemplateList.remove(recentNum1 + recentStart - 1);
                } else {
                    this.mRecentTemplateNum = recentNum1 + 1;
                }
                Debugger.debug("EditorTemplateUIController",
                        "updateRecentTemplateReal applyIndex:" + applyIndex + ",applyTemplate:" + template2.getEntity().getZhName());
                this.mTemplateList.add(recentStart, template2);
            } else {
                this.mTemplateList.remove(applyIndex);
                this.mTemplateList.add(recentStart, template2);
            }
            updateTemplatePositionMap();
            mMenuAdapter.notifyDataSetChanged();
            Template defaultRecent = template1;
            new AsyncDbCommand() {
                @Override
                protected Object executeQuery() {
                    return query();
                }

                protected Integer query() {
                    List<TemplateEntity> list = new ArrayList<>();
                    Template template = defaultRecent;
                    if (template != null) {
                        TemplateEntity entity = template.getEntity();
                        if (entity != null) {
                            TemplateEntity entity1 = TemplateTableHelper.getInstance().getEntity(entity.getTemplateId());
                            if (entity1 != null) {
                                entity1.setLastClickTimeMills(System.currentTimeMillis());
                                list.add(entity1);
                            }
                        }
                    }
                    TemplateEntity entity = applyTemplate.getEntity();
                    if (entity != null) {
                        int templateId = entity.getTemplateId();
                        TemplateEntity entity1 = TemplateTableHelper.getInstance().getEntity(templateId);
                        if (entity1 != null) {
                            entity1.setLastClickTimeMills(System.currentTimeMillis());
                            list.add(entity1);
                        }
                    }
                    TemplateTableHelper.getInstance().updateAll(list);
                    return 0;
                }
            }.execute();
        }
    }

    /**
     * Appends a recent tab to both the data list and the bar. Nothing is added when tabs are
     * missing, the bar has no children yet, or the last tab is already "last". Returns true only
     * when a tab was added.
     */
    private boolean tryAddRecentTab() {
        List<AiTabEntity> tabBeanList = this.mTabBeanList;
        if (tabBeanList != null && tabBeanList.size() != 0) {
            TabLayout tabLayout = this.mTabLayout;
            if (tabLayout != null && tabLayout.getChildCount() != 0) {
                List<AiTabEntity> tabBeanList1 = this.mTabBeanList;
                if ("last".equals(tabBeanList1.get(tabBeanList1.size() - 1).getTabId())) {
                    return false;
                }
                AiTabEntity entity = AiTabEntity.newRecentTabEntity(context);
                this.mTabBeanList.add(entity);
                View view = LayoutInflater.from(context).inflate(R.layout.editor_template_tab_item, this.mTabLayout, false);
                TabLayout.Tab tab = this.mTabLayout.newTab().setCustomView(view);
                TextView tabTypeView = (TextView) view.findViewById(R.id.tv_tab_type);
                // Traditional Chinese also uses the getZnName text here.
                if (!ResourceUtils.isSimplifiedChinese() && !ResourceUtils.isTraditionalChinese()) {
                    tabTypeView.setText(entity.getEnName());
                } else {
                    tabTypeView.setText(entity.getZnName());
                }
                tab.view.setOnTouchListener(mTabTouchListener);
                Debugger.debug("EditorTemplateUIController", "tryAddRecentTab add recent tab");
                this.mTabLayout.addTab(tab);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the current position and the duration, each divided by 1000 with integer division,
     * under the given item id.
     */
    public void reportProgressStatistics(String itemId) {
        AiEditorStatistics statistics = getStateContext().getAiEditorStatistics();
        if (statistics != null) {
            long duration = state.getEditorEngine().getDuration() / 1000L;
            long position = state.getEditorEngine().getCurrentPosition() / 1000L;
            StatisticsEvent event = statistics.createEvent("funcKey_click");
            event.putParam("item_id", itemId).putParam("item_value", String.valueOf(position)).putParam("video_duration", String.valueOf(duration));
            mTemplateState.addExperienceId(event);
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * In the AI editor the click event is built on a worker, because the song's statistics id
     * needs a database lookup. It includes the experience id and parameter, the selected tab and
     * the aspect change. Elsewhere a shorter event with download flag, item count and position is
     * sent at once.
     */
    private void reportTemplateClick(int templateId, boolean isDownload, int position, boolean changeSize, String sizeValue) {
        if (getStateContext().isAiEditor()) {
            Template template = this.mTemplateList.get(position);
            new AsyncDbCommand() {
                @Override
                protected Object executeQuery() {
                    return query();
                }

                protected String query() {
                    AiEditorStatistics statistics = EditorTemplateUIController.this.getStateContext().getAiEditorStatistics();
                    if (statistics != null) {
                        StatisticsEvent event2 = statistics.createEvent("funcKey_click");
                        event2.putParam("item_id", "template").putParam("item_value", String.valueOf(templateId))
                                .putParam("location_value", String.valueOf(position)).putParam("template_id", String.valueOf(templateId))
                                .putParam("change_size", String.valueOf(changeSize)).putParam("change_size_value", String.valueOf(sizeValue))
                                .putParam("position", String.valueOf(position))
                                .putParam("experience_id", ((EditorActivity) EditorTemplateUIController.this.context).getExperienceId())
                                .putParam("experience_parameter", ((EditorActivity) EditorTemplateUIController.this.context).getExperienceParameter());
                        EditorTemplateUIController.this.mTemplateState.addExperienceId(event2);
                        String s = EditorTemplateUIController.this.getSelectedTabId();
                        if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(s)) {
                            event2.putParam("template_category", s);
                        }
                        TemplateEntity entity = template.getEntity();
                        int musicId = -1;
                        if (entity != null) {
                            MusicEntity entity1 = MusicManager.getInstance().queryMusicById(entity.getSongId());
                            if (entity1 != null) {
                                musicId = entity1.getStatisticSongId();
                            }
                        }
                        event2.putIntParam("music_id", musicId);
                        statistics.dispatchReport(new BaseStatistic.EventReport(event2));
                    }
                    return null;
                }
            }.execute();
        } else {
            StatisticsEvent event = getStateContext().getAiEditorStatistics().createEvent("funcKey_click");
            event.putParam("tab_id", "template").putParam("item_id", String.valueOf(templateId)).putParam("template_id", String.valueOf(templateId))
                    .putParam("is_download", isDownload ? "true" : "false").putParam("show_cnt", String.valueOf(adapter.getItemCount()))
                    .putParam("resource_location", String.valueOf(position));
            getStateContext().getAiEditorStatistics().dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    private void notifyTemplateSelected(Template template, boolean autoPlay) {
        TemplateSelectListener listener = this.mTemplateSelectListener;
        if (listener != null) {
            listener.onTemplateSelect(template, autoPlay);
        }
    }

    /**
     * If the user picked this template but the selection has since moved to another, nothing
     * happens, so a late timeline update does not pull the selection back. Otherwise the pending
     * download position is cleared and checkPosition syncs the selection without forcing a scroll.
     */
    @Override
    public void onTimelineChanged(ITimeline timeline) {
        Debugger.debug("EditorTemplateUIController", "resetStateByCurrentTimeline.");
        int templateId = timeline.getTemplateId();
        // Reading and clearing the flag together makes each user pick count for one timeline
        // change only.
        boolean userSelected = mUserSelectedTemplates.get(templateId);
        mUserSelectedTemplates.put(templateId, false);
        if (userSelected) {
            int selectedIndex = this.mSelectedIndex;
            if (selectedIndex >= 0 && selectedIndex < mTemplateList.size() && mTemplateList.get(this.mSelectedIndex).getTemplateId() != templateId) {
                Debugger.debug("EditorTemplateUIController", "resetStateByCurrentTimeline templateId changed return");
                return;
            }
        }
        mTemplateListView.post(new Runnable() {
            @Override
            public void run() {
                TemplateManager.getInstance().setCurrentDownloadPosition(0);
                EditorTemplateUIController.this.checkPosition(true, false);
            }
        });
    }

    /**
     * Searches the block that matches the last click type: the recent tail for "last", the
     * recommended head for "recommend", otherwise the body between them. An empty list or a null
     * timeline gives -1.
     */
    private int foundSelectedTemplateIndex(ITimeline timeline) {
        int index = -1;
        if (timeline != null) {
            int templateId = timeline.getTemplateId();
            String s = getLastClickType();
            Debugger.debug("EditorTemplateUIController",
                    "foundSelectedTemplateIndex: timeline template Id: " + templateId + ",lastClickType:" + s);
            if (mTemplateList.isEmpty()) {
                Debugger.error("EditorTemplateUIController", "foundSelectedTemplateIndex, mTemplateList is empty.");
                return -1;
            }
            int size = mTemplateList.size();
            index = "last".equals(s) ? foundTemplateIndex(size - mRecentTemplateNum, size, templateId)
                    : "recommend".equals(s) ? foundTemplateIndex(0, mRecommendTemplateList.size(), templateId) : foundTemplateIndex(mRecommendTemplateList.size(), size - mRecentTemplateNum, templateId);
        }
        return index;
    }

    /**
     * Searches [start, end) for templateId and returns the first matching index, or -1. Four
     * specific ids are replaced by other ids before the search, so a timeline carrying one of them
     * selects the replacement template. Null entries are logged and skipped.
     */
    private int foundTemplateIndex(int start, int end, int templateId) {
        if (templateId == 162) {
            templateId = 3;
            Debugger.error("EditorTemplateUIController",
                    "\u4e4b\u524d\u9009\u4e2d\u7684\u662f \uff0c\u66ff\u6362\u4e3a\u5185\u7f6e\u6a21\u677f");
        } else if (templateId == 154) {
            templateId = 4;
            Debugger.error("EditorTemplateUIController",
                    "\u4e4b\u524d\u9009\u4e2d\u7684\u662f \uff0c\u66ff\u6362\u4e3a\u5185\u7f6e\u6a21\u677f");
        } else if (templateId == 163) {
            templateId = 5;
            Debugger.error("EditorTemplateUIController",
                    "\u4e4b\u524d\u9009\u4e2d\u7684\u662f \uff0c\u66ff\u6362\u4e3a\u5185\u7f6e\u6a21\u677f");
        } else if (templateId == 165) {
            templateId = 6;
            Debugger.error("EditorTemplateUIController",
                    "\u4e4b\u524d\u9009\u4e2d\u7684\u662f \uff0c\u66ff\u6362\u4e3a\u5185\u7f6e\u6a21\u677f");
        }
        for (; start < end; start++) {
            Template template = mTemplateList.get(start);
            if (template == null) {
                Debugger.error("EditorTemplateUIController",
                        "foundTemplateIndex current template is null, index = " + start + ", mTemplateList size = "
                        + mTemplateList.size());
            } else if (template.getTemplateId() == templateId) {
                Debugger.debug("EditorTemplateUIController", "foundTemplateIndex: timeline template index: " + start);
                return start;
            }
        }
        start = -1;
        return start;
    }

    /**
     * Selection without a timeline, used when reverting to mLastSelectedIndex or applying a found
     * index.
     */
    private void applySelection(int i) {
        setSelection(i, (ITimeline) null);
    }

    /**
     * Moves the adapter's selection, updates mSelectedIndex and records it as the fallback for
     * failed downloads.
     */
    private void setSelection(int i, ITimeline timeline) {
        if (adapter != null) {
            adapter.setSelectedPosition(i);
            Debugger.debug("EditorTemplateUIController", "setSelection,selection:" + i);
        }
        updateSelectedIndex(i, timeline);
        markLastSelectedIndex();
    }

    private void updateSelectedIndex(int i) {
        updateSelectedIndex(i, (ITimeline) null);
    }

    /**
     * In switch mode the first selection also fetches the song list for the selected template. The
     * flag is set even when that fetch returns early.
     */
    private void updateSelectedIndex(int selectedIndex, ITimeline timeline) {
        Debugger.debug("EditorTemplateUIController", "setSelection:" + selectedIndex);
        this.mSelectedIndex = selectedIndex;
        if (mIsMusicSwitchMode) {
            if (!mMusicListFetched) {
                fetchMusicListInTab(mTemplateList.get(this.mSelectedIndex));
            }
            mMusicListFetched = true;
        }
        onSelectionChanged(selectedIndex, timeline);
    }

    /**
     * Looks up the library song whose file backs the timeline's first audio clip; null when there
     * is none.
     */
    public static MusicEntity getTimelineMusicEntity(ITimeline timeline) {
        String s = getAudioClipPath(timeline);
        MusicEntity entity = MusicManager.getInstance().findMusic(s);
        if (entity == null) {
            Debugger.error("EditorTemplateUIController", "musicEntity is null");
            entity = null;
        }
        return entity;
    }

    /**
     * Returns the file path of the clip at index 0 of the first audio track that has one, in track
     * order. Returns null for a null timeline or when no track has such a clip.
     */
    public static String getAudioClipPath(ITimeline timeline) {
        if (timeline == null) {
            Debugger.error("EditorTemplateUIController", "getAudioClipPath timeline is null");
            return null;
        }
        int audioTrackCount = timeline.getAudioTrackCount();
        Debugger.debug("EditorTemplateUIController", "getAudioClipPath audioTrackCount :" + audioTrackCount);
        for (int i = 0; i < audioTrackCount; i++) {
            IAudioTrack audioTrack = timeline.getAudioTrack(i);
            if (audioTrack == null) {
                Debugger.warn("EditorTemplateUIController", "getAudioClipPath audioTrack is null");
            } else {
                IAudioClip clip = (IAudioClip) audioTrack.getClip(0);
                if (clip != null) {
                    return clip.getFilePath();
                }
                Debugger.warn("EditorTemplateUIController",
                        "getAudioClipPath audioClip is null curr ClipList: " + audioTrack.getClipList());
            }
        }
        return null;
    }

    /**
     * Creates the adapter over mTemplateList and keeps it in both adapter and mMenuAdapter. It
     * then hooks scroll state, scrolling, first layout and touch, which drive user-scroll
     * tracking, tab sync, exposure reports and deferred applies.
     */
    private void initTemplateList() {
        TemplateMenuDataAdapter adapter = new TemplateMenuDataAdapter(context, mTemplateList, R.layout.editor_template_menu_item);
        adapter.setItemClickListener(this);
        adapter.setSelectOnClick(true);
        this.adapter = adapter;
        mMenuAdapter = adapter;
        mTemplateListView.setAdapter(adapter);
        mTemplateListView.setItemAnimator(null);
        mTemplateListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Dragging and settling mark the scroll as user-driven and cancel the pending
                // exposure report. Idle reschedules the report and applies a deferred template.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        EditorTemplateUIController.this.mListScrolledFromUser = true;
                        EditorTemplateUIController.this.mExposureHandler.removeCallbacksAndMessages(null);
                    }
                } else {
                    EditorTemplateUIController.this.scheduleExposureReport();
                    EditorTemplateUIController.this.mIsSelectTabByScroll = false;
                    Debugger.debug("EditorTemplateUIController",
                            new StringBuilder().append("onScrollStateChanged, scroll_state_idle selectedIndex flag:")
                            .append(EditorTemplateUIController.this.mSelectedIndex == EditorTemplateUIController.this.mDelayApplyIndex).toString());
                    // The deferred apply runs only if the item at the stored index still has the
                    // stored id. Both values are then cleared, so it runs once.
                    if (EditorTemplateUIController.this.mDelayApplyIndex < EditorTemplateUIController.this.mTemplateList.size()
                            && EditorTemplateUIController.this.mDelayApplyIndex != -1) {
                        Template template = EditorTemplateUIController.this.mTemplateList.get(EditorTemplateUIController.this.mDelayApplyIndex);
                        if (template.getTemplateId() == EditorTemplateUIController.this.mDelayApplyTemplateId) {
                            EditorTemplateUIController.this.notifyTemplateSelected(template, true);
                        }
                    }
                    EditorTemplateUIController.this.mDelayApplyIndex = -1;
                    EditorTemplateUIController.this.mDelayApplyTemplateId = -1;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Scroll-driven tab changes must not scroll the list back, so the flag is set
                // before onScrollChanged may select a tab.
                EditorTemplateUIController.this.mIsSelectTabByScroll = true;
                EditorTemplateUIController.this.onScrollChanged(dx);
            }
        });
        // The first exposure report waits until the list has children.
        mTemplateListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (EditorTemplateUIController.this.mTemplateListView.getChildCount() > 0) {
                    EditorTemplateUIController.this.mTemplateListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    EditorTemplateUIController.this.scheduleExposureReport();
                }
            }
        });
        mTemplateListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_MOVE on the list counts as a user scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    EditorTemplateUIController.this.mListScrolledFromUser = true;
                }
                return false;
            }
        });
    }

    /**
     * Keeps the selected tab in step with what the list shows while it scrolls. Direction comes
     * from dx, flipped for RTL. At either end, the end item's tab is used. Otherwise the tab comes
     * from the first fully visible item whose span, widened by half the tab spacing, reaches the
     * screen centre. Offline, only the first two tabs are toggled. Otherwise the matching tab is
     * selected, except that moving forward never selects a tab left of the current one.
     */
    private void onScrollChanged(int dx) {
        if (mFrozenListUI) {
            Debugger.debug("EditorTemplateUIController", "onScrollChanged mFrozenListUI:" + mFrozenListUI);
            return;
        }
        if (dx == 0) {
            return;
        }
        List<AiTabEntity> tabBeanList = this.mTabBeanList;
        if (tabBeanList != null && tabBeanList.size() != 0) {
            int last = mLayoutManager.findLastCompletelyVisibleItemPosition();
            int first = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (first != -1 && last != -1) {
                String tabId = null;
                int tabIndex = 0;
                int forward;
                if (dx > 0) {
                    forward = 1;
                } else {
                    forward = 0;
                }
                if (mIsRtl) {
                    forward ^= 1;
                }
                // Reaching the last item while moving forward, or the first while moving back,
                // selects the end tab directly, since no item may cross the centre there.
                if (last == mTemplateList.size() - 1 && forward != 0) {
                    tabId = getTabIdOfIndex(mTemplateList.size() - 1);
                } else if (first == 0 && forward == 0) {
                    tabId = getTabIdOfIndex(0);
                } else {
                    int[] location = new int[2];
                    int halfTabSpacing = mTabSpacing / 2;
                    // find the item crossing the screen center
                    for (; first <= last; first++) {
                        View view = mLayoutManager.findViewByPosition(first);
                        if (view != null) {
                            view.getLocationOnScreen(location);
                            if (mIsRtl) {
                                if (forward != 0) {
                                    if (location[0] < this.mScreenCenterX && location[0] + view.getWidth() + halfTabSpacing > this.mScreenCenterX) {
                                        tabId = getTabIdOfIndex(first);
                                        break;
                                    }
                                } else {
                                    int left = location[0];
                                    int centerX = this.mScreenCenterX;
                                    if (left >= centerX && location[0] - halfTabSpacing < centerX) {
                                        tabId = getTabIdOfIndex(first);
                                        break;
                                    }
                                }
                            } else if (forward != 0) {
                                if (location[0] + view.getWidth() + halfTabSpacing >= this.mScreenCenterX) {
                                    tabId = getTabIdOfIndex(first);
                                    break;
                                }
                            } else if (location[0] < this.mScreenCenterX && location[0] + view.getWidth() + halfTabSpacing >= this.mScreenCenterX) {
                                tabId = getTabIdOfIndex(first);
                                break;
                            }
                        }
                    }
                }
                if (TimeUtil.isOfflinePeriod()) {
                    int selectedTabPosition = this.mTabLayout.getSelectedTabPosition();
                    Debugger.debug("EditorTemplateUIController",
                            " tabId = " + tabId + " mCurrTabId = " + mCurrTabId + " selectedTabPosition = " + selectedTabPosition);
                    TabLayout tabLayout = this.mTabLayout;
                    if (tabLayout != null && tabLayout.getTabCount() >= 2) {
                        // Offline there are only the all and recent tabs: leaving the recent range
                        // selects tab 0, and entering it from all selects tab 1.
                        if (!"last".equals(tabId) && "last".equals(mCurrTabId) && selectedTabPosition != 0) {
                            TabLayout.Tab tab = this.mTabLayout.getTabAt(0);
                            this.mTabLayout.selectTab(tab);
                            Debugger.debug("EditorTemplateUIController", "select all tab");
                        } else if ("last".equals(tabId) && "all".equals(mCurrTabId) && selectedTabPosition != 1) {
                            TabLayout.Tab tab = this.mTabLayout.getTabAt(1);
                            this.mTabLayout.selectTab(tab);
                            Debugger.debug("EditorTemplateUIController", "select recent tab");
                        }
                        mIsSelectTabByScroll = true;
                    }
                } else if (tabId != null && !tabId.equals(mCurrTabId)) {
                    for (; tabIndex < this.mTabBeanList.size(); tabIndex++) {
                        if (tabId.equals(this.mTabBeanList.get(tabIndex).getTabId())) {
                            if ((mIsRtl ? -dx : dx) > 0 && tabIndex < mSelectedTabPosition) {
                                Debugger.debug("EditorTemplateUIController", "onScrollChanged, no do select tab");
                                return;
                            }
                            TabLayout.Tab tab = this.mTabLayout.getTabAt(tabIndex);
                            mIsSelectTabByScroll = true;
                            Debugger.debug("EditorTemplateUIController", "onScrollChanged, tabid execute:" + tabId);
                            this.mTabLayout.selectTab(tab);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Effective category of the item at i. Returns null for an out-of-range index, a null item, or
     * when there are no tabs.
     */
    private String getTabIdOfIndex(int i) {
        if (i < mTemplateList.size() && i >= 0) {
            List<AiTabEntity> tabBeanList = this.mTabBeanList;
            if (tabBeanList != null && tabBeanList.size() != 0) {
                Template template = mTemplateList.get(i);
                if (template == null) {
                    return null;
                }
                return template.getEffectiveCategory();
            }
        }
        return null;
    }

    public void markLastSelectedIndex() {
        mLastSelectedIndex = mSelectedIndex;
    }

    /**
     * Unless a built-in template with the same name is already recent, a non-recent template moves
     * to the head of the recent tail at once and the song list is fetched for it. The built-in
     * name match returns before both steps.
     */
    public void onApplyTemplateSuccess(Template template) {
        Debugger.debug("EditorTemplateUIController", "onApplyTemplateSuccess isRecent:" + template.isRecent());
        List<Template> list = loadRecentTemplates();
        if (list != null && list.size() > 0) {
            TemplateEntity entity = template.getEntity();
            for (int i = 0; i < list.size(); i++) {
                Template template1 = list.get(i);
                if (template1 != null && template1.getEntity() != null) {
                    String zhName = template1.getEntity().getZhName();
                    if (mBuiltInTemplateNames.contains(zhName) && zhName.equals(entity.getZhName())) {
                        Debugger.error("EditorTemplateUIController",
                                "\u70b9\u51fb\u7684\u662f\u5185\u7f6e\u6a21\u677f\uff0c\u4e14\u6700\u8fd1\u4e2d\u5df2\u5305\u542b\uff0creturn");
                        return;
                    }
                }
            }
        }
        if (!template.isRecent()) {
            updateRecentTemplateReal(template);
        }
        fetchMusicListInTab(template);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * Drops pending exposure reports and pending tab-freeze releases.
     */
    public void removeScrollCallbacks() {
        mExposureHandler.removeCallbacksAndMessages(null);
        mScrollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports exposure after 1 second. A new drag or settle clears the pending report, so only a
     * list that has rested for a second is reported.
     */
    private void scheduleExposureReport() {
        mExposureHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorTemplateUIController.this.reportExposure();
            }
        }, 1000L);
    }

    /**
     * Sends the templates on screen to the activity as a JSON array. Each entry has id, position
     * and an item_ext object with experience data, tab id and, for the recommend tab, the
     * recommend strategy. The first item is skipped when its centre is left of the screen. The
     * last is dropped when its left edge lies more than half its width past the right screen edge.
     * Any exception is printed and the report dropped.
     */
    private void reportExposure() {
        if (mLayoutManager == null) {
            return;
        }
        if (mTemplateListView.getChildCount() <= 0) {
            return;
        }
        int start = mLayoutManager.findFirstVisibleItemPosition();
        int end = mLayoutManager.findLastVisibleItemPosition();
        if (start >= 0 && end >= 0 && start < mTemplateList.size() && end < mTemplateList.size()) {
            try {
                int[] is = new int[2];
                View view = mLayoutManager.findViewByPosition(start);
                if (view == null) {
                    return;
                }
                view.getLocationOnScreen(is);
                // items less than half visible are not counted
                if (view.getWidth() / 2 + is[0] < 0) {
                    start++;
                }
                if (start < end) {
                    View endItemView = mLayoutManager.findViewByPosition(end);
                    if (endItemView == null) {
                        return;
                    }
                    endItemView.getLocationOnScreen(is);
                    if (is[0] - ScreenUtils.getScreenWidth() > endItemView.getWidth() / 2) {
                        end--;
                    }
                }
                Debugger.debug("EditorTemplateUIController", "startIndex:" + start + "\uff0cendindex\uff1a" + end);
                JsonArray array = new JsonArray();
                EditorActivity activity = (EditorActivity) this.context;
                Object strategy = StatisticDataHelper.getInstance().get("recommend_strategy");
                String recommendStrategy = null;
                if (strategy instanceof String) {
                    recommendStrategy = (String) strategy;
                }
                String experienceId = TemplateManager.getInstance().getExperienceId(this.context);
                if (isEmptyValue(experienceId)) {
                    experienceId = "";
                }
                for (; start <= end; start++) {
                    Template template = mTemplateList.get(start);
                    JsonObject object = new JsonObject();
                    object.addProperty("item_type", "ai_templete");
                    object.addProperty("item_id", Integer.valueOf(template.getTemplateId()));
                    object.addProperty("position", Integer.valueOf(start));
                    JsonObject object1 = new JsonObject();
                    object1.addProperty("experience_id", experienceId);
                    object1.addProperty("experience_parameter", isEmptyValue(activity.getExperienceParameter()) ? "" : activity.getExperienceParameter());
                    String tabId = getTabIdOfIndex(start);
                    if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(tabId)) {
                        object1.addProperty("tab_id", getTabIdOfIndex(start));
                        if ("recommend".equals(tabId) && recommendStrategy != null) {
                            object1.addProperty("recommend_strategy", recommendStrategy);
                        }
                    }
                    object.add("item_ext", object1);
                    array.add(object);
                }
                if (this.context instanceof EditorActivity) {
                    ((EditorActivity) this.context).reportExpose(array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The adapter's current item, or null when it has no items or its index is out of range.
     */
    public Template getCurrentTemplate() {
        TemplateMenuDataAdapter menuAdapter = this.mMenuAdapter;
        if (menuAdapter != null && menuAdapter.getItems() != null && this.mMenuAdapter.getItems().size() != 0) {
            if (this.mMenuAdapter.getCurrentIndex() >= 0 && this.mMenuAdapter.getCurrentIndex() < this.mMenuAdapter.getItems().size()) {
                return this.mMenuAdapter.getItems().get(this.mMenuAdapter.getCurrentIndex());
            }
            Debugger.debug("EditorTemplateUIController", "the current template index is -1");
        }
        return null;
    }

    /**
     * The literal text "null" counts as empty, as do null and empty strings.
     */
    private boolean isEmptyValue(String s) {
        return com.alibaba.android.arouter.utils.TextUtils.isEmpty(s) || "null".equals(s);
    }

    /**
     * Uses partly visible positions, so an item with only a sliver on screen counts as visible.
     */
    private boolean isIndexVisible(int i) {
        return i >= mLayoutManager.findFirstVisibleItemPosition() && i <= mLayoutManager.findLastVisibleItemPosition();
    }

    /**
     * The listener holds the controller weakly, so a category result that arrives after the
     * controller is gone is dropped.
     */
    private void fetchRecommendMusicTab(int templateId) {
        MusicCategoryStrategy.getInstance().loadCategories(new WeakOnCategoryLoadingListener(new WeakReference<>(this), templateId));
    }

    /**
     * Stores the category id for later built-in songs and loads its list for the template.
     * mCurrMusicTabId moves only if the template is still the timeline's.
     */
    private void onRecommendMusicTabReady(int templateId, int recommendMusicTab) {
        this.mRecommendMusicTab = recommendMusicTab;
        loadMusicListOfTab(templateId, this.mRecommendMusicTab);
        if (getCurrentTimelineTemplateId() == templateId) {
            mCurrMusicTabId = this.mRecommendMusicTab;
        }
        Debugger.debug("EditorTemplateUIController", "onRecommendMusicTabReady mRecommendMusicTab:" + this.mRecommendMusicTab);
    }

    /**
     * Resolves the timeline's song from its first audio clip path. It tries the music table, the
     * template song table, the video audio table, and finally the state's parse of a local audio
     * file, returning null when all fail. It is called from database workers.
     */
    private BaseMusicEntity checkTimeLineEntity(ITimeline timeline) {
        String s = getAudioClipPath(timeline);
        Debugger.debug("EditorTemplateUIController", "checkTimeLineEntity audioClipPath:" + s);
        BaseMusicEntity entity = MusicManager.getInstance().findMusic(s);
        if (entity == null) {
            Debugger.debug("EditorTemplateUIController", "checkTimeLineEntity audioClipPath not int music db");
            entity = MusicInTemplateTableHelper.getInstance().getEntityByFilePath(s);
        }
        if (entity == null) {
            Debugger.debug("EditorTemplateUIController", "checkTimeLineEntity audioClipPath not int MusicInTemplateTable");
            entity = VideoAudioTableHelper.getInstance().getEntityByFilePath(s);
        }
        if (entity == null) {
            Debugger.debug("EditorTemplateUIController", "checkTimeLineEntity audioClipPath not int VideoAudioTable");
            entity = mTemplateState.parseLocalAudioEntity(timeline);
        }
        if (entity == null) {
            Debugger.warn("EditorTemplateUIController", "timeLineMusicEntity == null");
        }
        return entity;
    }

    /**
     * Serves a cached tab list directly. Otherwise it requests up to 100 songs of the tab, and the
     * listener caches and forwards a non-empty result.
     */
    private void loadMusicListOfTab(int templateId, int musicTabId) {
        List<MusicEntity> list = mMusicTabListMap.get(musicTabId);
        if (list != null) {
            onMusicTabListReady(templateId, musicTabId, list);
            return;
        }
        MusicCategoryStrategyInfo info = new MusicCategoryStrategyInfo();
        info.setCategoryId(musicTabId);
        info.setNumber(100);
        MusicCategoryStrategy.getInstance().requestMusic(info, new WeakOnMusicLoadingListener(new WeakReference<>(this), musicTabId, templateId));
    }

    /**
     * Rebuilds mCurrMusicList from the tab's songs, for a template still on the timeline, so that
     * the timeline's song is in it and current. If the timeline and template songs match, that
     * song becomes current where found, or it is put at the front. If they differ, the template
     * song goes to the front when the tab lacks it. The timeline song then becomes current where
     * found, or is inserted at the template song's index. Empty lists are ignored.
     */
    private void onMusicTabListReady(int templateId, int musicTabId, List<MusicEntity> musicList) {
        if (musicList != null && musicList.size() != 0) {
            Debugger.debug("EditorTemplateUIController", "onMusicTabListReady musicTabId:" + musicTabId + ",size:" + musicList.size());
            ITimeline currentTimeline = state.getEditorEngine().getTimeline();
            if (currentTimeline == null) {
                return;
            }
            new AsyncDbCommand() {
                @Override
                protected Object executeQuery() {
                    return query();
                }

                protected BaseMusicEntity query() {
                    return EditorTemplateUIController.this.checkTimeLineEntity(currentTimeline);
                }
            }.setCallback(new DaoResultCallback<BaseMusicEntity>() {
                @Override
                public void onResult(BaseMusicEntity entity) {
                    ITimeline timeline = EditorTemplateUIController.this.state.getEditorEngine().getTimeline();
                    if (timeline.getTemplateId() != templateId) {
                        Debugger.debug("EditorTemplateUIController", "onMusicTabListReady templateId not match return");
                        return;
                    }
                    int selected = EditorTemplateUIController.this.foundSelectedTemplateIndex(timeline);
                    if (selected == -1) {
                        return;
                    }
                    TemplateEntity entity1 = EditorTemplateUIController.this.mTemplateList.get(selected).getEntity();
                    if (entity1 == null) {
                        return;
                    }
                    int songId = entity1.getSongId();
                    int timelineSongIndex = 0;
                    // Without a resolved timeline song, the list is rebuilt only when the first
                    // audio track is gone, as the template song plus the tab songs, with the play
                    // index left unchanged. Otherwise the current list is kept.
                    if (entity == null) {
                        Debugger.warn("EditorTemplateUIController", "onMusicTabListReady timeLineEntity null");
                        if (currentTimeline.getAudioTrack(0) == null) {
                            Debugger.warn("EditorTemplateUIController",
                                    "onMusicTabListReady audioTrack is null, audio clip maybe deleted");
                            MusicEntity entity2 = MusicTableHelper.getInstance().getEntity(songId);
                            EditorTemplateUIController.this.mCurrMusicList.clear();
                            if (entity2 != null) {
                                EditorTemplateUIController.this.mCurrMusicList.add(entity2);
                            }
                            EditorTemplateUIController.this.mCurrMusicList.addAll(musicList);
                        }
                        return;
                    }
                    int timelineSongId = entity.getSongId();
                    int templateSongIndex = 0;
                    while (true) {
                        if (templateSongIndex >= musicList.size()) {
                            templateSongIndex = -1;
                            break;
                        }
                        if (songId == ((BaseMusicEntity) musicList.get(templateSongIndex)).getSongId()) {
                            break;
                        }
                        templateSongIndex++;
                    }
                    EditorTemplateUIController.this.mCurrMusicList.clear();
                    EditorTemplateUIController.this.mCurrOtherTabInsertIndex = -1;
                    // Example: tab songs [A, B, C], template song T not among them, timeline song
                    // B. The list becomes [T, A, B, C] with B at index 2 current. With timeline
                    // song X instead, X goes in at index 0, giving [X, T, A, B, C] with X current.
                    if (songId != timelineSongId) {
                        Debugger.debug("EditorTemplateUIController", "onMusicTabListReady templateSongId != timeLineSongId");
                        MusicEntity entity2 = MusicTableHelper.getInstance().getEntity(songId);
                        if (templateSongIndex == -1) {
                            Debugger.debug("EditorTemplateUIController", "onMusicTabListReady templateSongIndex == -1");
                            if (entity2 != null) {
                                EditorTemplateUIController.this.mCurrMusicList.add(0, entity2);
                            }
                            templateSongIndex = 0;
                        }
                        EditorTemplateUIController.this.mCurrMusicList.addAll(musicList);
                        while (true) {
                            if (timelineSongIndex >= EditorTemplateUIController.this.mCurrMusicList.size()) {
                                timelineSongIndex = -1;
                                break;
                            }
                            if (timelineSongId == EditorTemplateUIController.this.mCurrMusicList.get(timelineSongIndex).getSongId()) {
                                break;
                            }
                            timelineSongIndex++;
                        }
                        if (timelineSongIndex == -1) {
                            EditorTemplateUIController.this.mCurrPlayIndex = templateSongIndex;
                            EditorTemplateUIController.this.mCurrMusicList.add(templateSongIndex, entity);
                            return;
                        }
                        EditorTemplateUIController.this.mCurrPlayIndex = timelineSongIndex;
                        return;
                    }
                    if (templateSongIndex == -1) {
                        Debugger.debug("EditorTemplateUIController", "onMusicTabListReady templateSongIndex == -1");
                        EditorTemplateUIController.this.mCurrPlayIndex = 0;
                        EditorTemplateUIController.this.mCurrMusicList.add(0, entity);
                        EditorTemplateUIController.this.mCurrMusicList.addAll(musicList);
                    } else {
                        EditorTemplateUIController.this.mCurrPlayIndex = templateSongIndex;
                        EditorTemplateUIController.this.mCurrMusicList.addAll(musicList);
                    }
                }
            }).execute();
        }
    }

    private void onSelectionChanged(int i, ITimeline timeline) {}

    @Override
    public void onPlayPositionChanged(long progress, boolean isFromBar) {}

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    /**
     * Caches the tab's songs and rebuilds the switcher list when the controller still exists.
     * Empty or null results and errors are only logged.
     */
    static class WeakOnMusicLoadingListener implements OnMusicLoadingListener<MusicCategoryStrategyInfo, MusicEntity> {
        WeakReference<EditorTemplateUIController> mControllerRef;
        int mMusicTabId;
        int mTemplateId;

        public WeakOnMusicLoadingListener(WeakReference<EditorTemplateUIController> controllerRef, int musicTabId, int templateId) {
            this.mControllerRef = controllerRef;
            this.mMusicTabId = musicTabId;
            this.mTemplateId = templateId;
        }

        @Override
        public void onLoadingFinish(int result, MusicCategoryStrategyInfo info, List<MusicEntity> list) {
            Debugger.debug("EditorTemplateUIController", "WeakOnMusicLoadingListener onFinish, musicEntities" + list);
            if (list != null && list.size() != 0) {
                EditorTemplateUIController controller = mControllerRef.get();
                if (controller == null) {
                    return;
                }
                controller.mMusicTabListMap.put(mMusicTabId, list);
                controller.onMusicTabListReady(mTemplateId, mMusicTabId, list);
            }
        }

        @Override
        public void onLoadingError(int result) {
            Debugger.error("EditorTemplateUIController", "WeakOnMusicLoadingListener onError, code : " + result);
        }
    }

    /**
     * Finds the category whose name equals the localized recommend key and passes its id on. The
     * first match wins, and nothing happens when none matches.
     */
    static class WeakOnCategoryLoadingListener implements OnCategoryLoadingListener<BaseCategoryInfo> {
        final WeakReference<EditorTemplateUIController> mControllerRef;
        int mTemplateId;

        public WeakOnCategoryLoadingListener(WeakReference<EditorTemplateUIController> controllerRef, int templateId) {
            this.mControllerRef = controllerRef;
            this.mTemplateId = templateId;
        }

        @Override
        public void onLoadingFinish(int result, List<BaseCategoryInfo> list) {
            Debugger.debug("EditorTemplateUIController", "onFinish categoryInfoList:" + list);
            EditorTemplateUIController controller = mControllerRef.get();
            if (controller == null) {
                return;
            }
            if (list == null) {
                return;
            }
            String recommendKey = controller.context.getResources().getString(R.string.editor_more_music_category_recommend_key);
            for (int i = 0; i < list.size(); i++) {
                BaseCategoryInfo info = list.get(i);
                if (info instanceof MusicCategoryInfo) {
                    MusicCategoryInfo info1 = (MusicCategoryInfo) info;
                    if (recommendKey.equals(info1.getCategoryName())) {
                        controller.onRecommendMusicTabReady(mTemplateId, info1.getCategoryId());
                        return;
                    }
                }
            }
        }

        @Override
        public void onLoadingError(int result) {
            Debugger.debug("EditorTemplateUIController", "onError errCode=" + result);
        }
    }

    /**
     * Draws tab separators in the template list. Paint flags 5 combine ANTI_ALIAS_FLAG and
     * DITHER_FLAG.
     */
    class SplitDecoration extends RecyclerView.ItemDecoration {
        Paint mPaint = new Paint(5);
        int mCoverSize;
        int mSplitWidth;
        int mCoverPadding;

        public SplitDecoration() {
            Resources resources = EditorTemplateUIController.this.context.getResources();
            mPaint.setColor(resources.getColor(R.color.template_tab_spacing_color));
            mCoverSize = (int) resources.getDimension(R.dimen.editor_item_image_cover_size);
            mSplitWidth = (int) resources.getDimension(R.dimen.editor_item_tab_split_spacing);
            mCoverPadding = (int) resources.getDimension(R.dimen.editor_template_cover_padding);
        }

        /**
         * Adds spacing on each item's end side: the right, or the left in RTL. Tab spacing follows
         * the last recommended copy and each tab-end template outside the recent tail. Outside RTL
         * during the offline period, it follows the last item before the recent tail instead. All
         * other items, recent ones included, get template spacing.
         */
        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(rect, view, parent, state);
            int position = parent.getChildViewHolder(view).getAdapterPosition();
            Template template = EditorTemplateUIController.this.mTemplateList.get(position);
            // the last item of a tab gets the wider tab spacing
            if (position < EditorTemplateUIController.this.mRecommendTemplateList.size()) {
                if (EditorTemplateUIController.this.mIsRtl) {
                    if (position == EditorTemplateUIController.this.mRecommendTemplateList.size() - 1) {
                        rect.set(EditorTemplateUIController.this.mTabSpacing, 0, 0, 0);
                    } else {
                        rect.set(EditorTemplateUIController.this.mTemplateSpacing, 0, 0, 0);
                    }
                } else if (position == EditorTemplateUIController.this.mRecommendTemplateList.size() - 1) {
                    rect.set(0, 0, EditorTemplateUIController.this.mTabSpacing, 0);
                } else {
                    rect.set(0, 0, EditorTemplateUIController.this.mTemplateSpacing, 0);
                }
            } else {
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    if (EditorTemplateUIController.this.mIsRtl) {
                        if (position < adapter.getItemCount() - EditorTemplateUIController.this.mRecentTemplateNum) {
                            if (EditorTemplateUIController.this.mTabEndTemplatesIdList.contains(template.getTemplateId())) {
                                rect.set(EditorTemplateUIController.this.mTabSpacing, 0, 0, 0);
                            } else {
                                rect.set(EditorTemplateUIController.this.mTemplateSpacing, 0, 0, 0);
                            }
                        } else {
                            rect.set(EditorTemplateUIController.this.mTemplateSpacing, 0, 0, 0);
                        }
                    } else if (TimeUtil.isOfflinePeriod()) {
                        int itemCount = adapter.getItemCount();
                        if (itemCount - EditorTemplateUIController.this.mRecentTemplateNum >= 1
                                && position == itemCount - EditorTemplateUIController.this.mRecentTemplateNum - 1) {
                            rect.set(0, 0, EditorTemplateUIController.this.mTabSpacing, 0);
                        } else {
                            rect.set(0, 0, EditorTemplateUIController.this.mTemplateSpacing, 0);
                        }
                    } else if (position < adapter.getItemCount() - EditorTemplateUIController.this.mRecentTemplateNum) {
                        if (EditorTemplateUIController.this.mTabEndTemplatesIdList.contains(template.getTemplateId())) {
                            rect.set(0, 0, EditorTemplateUIController.this.mTabSpacing, 0);
                        } else {
                            rect.set(0, 0, EditorTemplateUIController.this.mTemplateSpacing, 0);
                        }
                    } else {
                        rect.set(0, 0, EditorTemplateUIController.this.mTemplateSpacing, 0);
                    }
                }
            }
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView view, RecyclerView.State state) {
            // Draws an mSplitWidth divider beside each tab-end item, by the same rules as
            // getItemOffsets, spanning the cover height from mCoverPadding below the item top. The
            // divider starts (mTabSpacing + mSplitWidth) / 2 from the item edge. With 24 px
            // spacing and a 2 px width it runs from 13 to 15 px past the right edge, or from 13 to
            // 11 px before the left edge in RTL.
            int childCount = view.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = view.getChildAt(i);
                RecyclerView.ViewHolder holder = view.getChildViewHolder(childAt);
                if (holder != null) {
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && position < EditorTemplateUIController.this.mTemplateList.size()) {
                        Template template = EditorTemplateUIController.this.mTemplateList.get(position);
                        int top = childAt.getTop() + mCoverPadding;
                        int bottom = this.mCoverSize + top;
                        int offset = (EditorTemplateUIController.this.mTabSpacing + mSplitWidth) / 2;
                        if (EditorTemplateUIController.this.mIsRtl) {
                            if (position < EditorTemplateUIController.this.mRecommendTemplateList.size()) {
                                if (position == EditorTemplateUIController.this.mRecommendTemplateList.size() - 1) {
                                    int left = childAt.getLeft() - offset;
                                    canvas.drawRect(left, top, left + mSplitWidth, bottom, mPaint);
                                }
                            } else {
                                RecyclerView.Adapter adapter = view.getAdapter();
                                if (adapter != null && position < adapter.getItemCount() - EditorTemplateUIController.this.mRecentTemplateNum
                                        && EditorTemplateUIController.this.mTabEndTemplatesIdList.contains(template.getTemplateId())) {
                                    int left = childAt.getLeft() - offset;
                                    canvas.drawRect(left, top, left + mSplitWidth, bottom, mPaint);
                                }
                            }
                        } else if (position < EditorTemplateUIController.this.mRecommendTemplateList.size()) {
                            if (position == EditorTemplateUIController.this.mRecommendTemplateList.size() - 1) {
                                int left = childAt.getRight() + offset;
                                canvas.drawRect(left, top, left + mSplitWidth, bottom, mPaint);
                            }
                        } else {
                            RecyclerView.Adapter adapter = view.getAdapter();
                            if (adapter != null) {
                                if (TimeUtil.isOfflinePeriod()) {
                                    int itemCount = adapter.getItemCount();
                                    if (itemCount - EditorTemplateUIController.this.mRecentTemplateNum >= 1
                                            && position == itemCount - EditorTemplateUIController.this.mRecentTemplateNum - 1) {
                                        int left = childAt.getRight() + offset;
                                        canvas.drawRect(left, top, left + mSplitWidth, bottom, mPaint);
                                    }
                                } else if (position < adapter.getItemCount() - EditorTemplateUIController.this.mRecentTemplateNum
                                        && EditorTemplateUIController.this.mTabEndTemplatesIdList.contains(template.getTemplateId())) {
                                    int left = childAt.getRight() + offset;
                                    canvas.drawRect(left, top, left + mSplitWidth, bottom, mPaint);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Smooth scroller that aligns the target with the list's start edge: the right edge in RTL,
     * the left otherwise. Here -1 is SNAP_TO_START and 1 is SNAP_TO_END. For every target except
     * 0, it stops editor_item_offset short of the edge, leaving that gap before the target.
     */
    class BetterLinearSmoothScroller extends LinearSmoothScroller {
        public BetterLinearSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return EditorTemplateUIController.this.mIsRtl ? 1 : -1;
        }

        /**
         * Start snapping returns boxStart - viewStart minus the offset, and end snapping returns
         * boxEnd - viewEnd plus the offset. SNAP_TO_ANY moves only as far as needed to fit the
         * view, and returns 0 if it already fits.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            if (snapPreference != -1) {
                if (snapPreference != 0) {
                    if (snapPreference == 1) {
                        int dt = boxEnd - viewEnd;
                        return EditorTemplateUIController.this.mScrollTargetPosition != 0
                                ? dt + (int) EditorTemplateUIController.this.context.getResources()
                                .getDimension(R.dimen.editor_item_offset) : dt;
                    }
                } else {
                    int dtStart = boxStart - viewStart;
                    if (dtStart > 0) {
                        return dtStart;
                    }
                    int dtEnd = boxEnd - viewEnd;
                    if (dtEnd < 0) {
                        return dtEnd;
                    }
                }
                return 0;
            }
            int dt = boxStart - viewStart;
            if (EditorTemplateUIController.this.mScrollTargetPosition != 0) {
                return (int) (dt
                        - EditorTemplateUIController.this.context.getResources().getDimension(R.dimen.editor_item_offset));
            }
            return dt;
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view);
    }

    public interface TemplateSelectListener {
        void onTemplateSelect(Template template, boolean autoPlay);
    }

    /**
     * Smooth scroller that centres the target and finishes with a 300 ms eased move.
     */
    class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The box centre minus the view centre, plus half the spacing that follows the
            // selected item: tab spacing at tab ends, template spacing otherwise. With a 1080 px
            // box, a view spanning 900 to 1050 and 20 px spacing, the result is 540 - 975 + 10 =
            // -425.
            int dt = (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart);
            if (EditorTemplateUIController.this.mSelectedIndex >= 0
                    && EditorTemplateUIController.this.mSelectedIndex < EditorTemplateUIController.this.mTemplateList.size()) {
                int spacing = EditorTemplateUIController.this.mTabSpacing;
                if (EditorTemplateUIController.this.mSelectedIndex != EditorTemplateUIController.this.mRecommendTemplateList.size() - 1
                        && EditorTemplateUIController.this.mSelectedIndex
                        != EditorTemplateUIController.this.mTemplateList.size() - 1 - EditorTemplateUIController.this.mRecentTemplateNum) {
                    Template template = EditorTemplateUIController.this.mTemplateList.get(EditorTemplateUIController.this.mSelectedIndex);
                    if (!EditorTemplateUIController.this.mTabEndTemplatesIdList.contains(template.getTemplateId())) {
                        spacing = EditorTemplateUIController.this.mTemplateSpacing;
                    }
                }
                Debugger.debug("EditorTemplateUIController",
                        "boxStart:" + boxStart + ",boxEnd:" + boxEnd + ",viewStart:" + viewStart + ",viewEnd:" + viewEnd);
                dt += spacing / 2;
            }
            return dt;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
            // 92 ms per inch, which at 440 dpi is about 0.21 ms per pixel.
            return 92.0F / metrics.densityDpi;
        }

        @Override
        protected void onTargetFound(View view, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
            Debugger.debug("EditorTemplateUIController", "onTargetFound");
            action.update(-calculateDxToMakeVisible(view, getHorizontalSnapPreference()), -calculateDyToMakeVisible(view, getVerticalSnapPreference()), 300, EditorTemplateUIController.this.mScrollInterpolator);
        }
    }

    /**
     * Carries query results from a database worker to the main-thread callback: recent copies,
     * template entities and tabs.
     */
    public static class DataWrapper {
        List<Template> templateList;
        List<TemplateEntity> entityList;
        List<AiTabEntity> tabList;
    }
}
