/*
 * Home creation tab that loads cover data and music categories through view models and shows them
 * as sections in a vertical RecyclerView inside a NestedScrollView. Each section click is routed
 * to a picker, preview, theme player, music list or routed page. Observers registered in
 * observeViewModels turn each LiveData resource status (SUCCESS, EMPTY, LOADING, ERROR) into a
 * view state. Fields such as showAllLocalData, retryPending, taskMap, categoryList and
 * stickerCategoryList carry state from those observers to the click and report handlers. Scrolling
 * schedules a delayed exposure report, sticker category loads decide red dots kept in preferences,
 * and a connectivity receiver posts onto the event bus, which triggers reloads.
 */
package com.coloros.oversea.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.IFragment;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.LoadingIndicatorView;
import com.coloros.common.ui.NetTipLayout;
import com.coloros.common.ui.recycleview.HorizontalPullToloadLoadRecyclerView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.TripartiteJumpUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.oversea.category.sticker.StickerCategoryViewModel;
import com.coloros.oversea.main.adapter.MainPageMaterialAdapter;
import com.coloros.oversea.main.adapter.MainPageMaterialImageAdapter;
import com.coloros.oversea.main.adapter.MaterialItemClickListener;
import com.coloros.oversea.main.pojo.DecalBean;
import com.coloros.oversea.main.pojo.DecalListBean;
import com.coloros.oversea.main.pojo.Exparameter;
import com.coloros.oversea.main.pojo.MainPageCoverInfoBean;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.pojo.OverseaMusicItem;
import com.coloros.oversea.main.pojo.SpecialEffectBean;
import com.coloros.oversea.main.pojo.SpecialEffectVO;
import com.coloros.oversea.main.pojo.SubtitleBean;
import com.coloros.oversea.main.pojo.SubtitleVO;
import com.coloros.oversea.main.pojo.TemplateBean;
import com.coloros.oversea.main.pojo.TemplateMusicBean;
import com.coloros.oversea.main.pojo.ThemeVideoBean;
import com.coloros.oversea.main.pojo.VideoInfo;
import com.coloros.oversea.main.view.OverSeaCreateFragmentHeadView;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.oversea.main.viewmodel.OverseaMainPageViewModel;
import com.coloros.oversea.preview.PreviewMaterialActivity;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicMapCategory;
import com.coloros.videoeditor.limitTask.LimitTaskInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.data.base.SongListBean;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;
import com.coloros.videoeditor.music.ui.OverseaMusicListActivity;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.resource.room.helper.StickerCategoryTableHelper;
import com.coloros.videoeditor.resource.room.helper.TaskTableHelper;
import com.coloros.videoeditor.sticker.IStickerContract;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.coloros.videoeditor.template.pojo.RedDotClickMapBean;
import com.coloros.videoeditor.templateoperation.TemplateOperationActivity;
import com.coloros.videoeditor.theme.ThemePlayActivity;
import com.coloros.videoeditor.ugcTemplate.UGCTemplateActivity;
import com.coloros.videoeditor.ui.OverseaMainBannerView;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.coloros.videoeditor.viewmodel.OverseaTabMusicViewModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMainPageStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Acts as the item-click, slide and "more" listener for MainPageMaterialAdapter and as the click
 * listener for the head view's create buttons. It also implements the sticker view contract, but
 * only onCategoriesLoaded carries work; it is reached through the sticker category LiveData
 * observer.
 */
public class OverSeaMainCreateFragment extends Fragment implements IFragment,
        HorizontalPullToloadLoadRecyclerView.OnSlideListener,
        MaterialItemClickListener,
        IStickerContract.View, IStatistics {

    private static final String TAG = "OverSeaMainCreateFragment";

    /**
     * Set to the host activity in initViews. goToLimitTaskLand, the network checks in the report
     * methods and the PrefUtils reads in onCategoriesLoaded use it, so it is null until the view
     * has been created.
     */
    private Context context;
    private OverseaMainPageViewModel mainPageViewModel;
    private OverseaTabMusicViewModel tabMusicViewModel;
    private StickerCategoryViewModel stickerCategoryViewModel;
    private RecyclerView recyclerView;
    private ImageView backToTopImage;
    private OverSeaCreateFragmentHeadView headView;

    private CommonTipView tipView;
    private LinearLayout manualCreateLayout;
    private DataLoadView dataLoadView;
    private NestedScrollView scrollView;

    private TextView noMoreText;
    private LoadingIndicatorView loadingIndicator;
    /**
     * Single handler for the delayed exposure report. Every removeCallbacksAndMessages(null) call
     * on it drops all pending posts, not just the latest, which is how dragging, onStop, onDestroy
     * and initView cancel a scheduled report.
     */
    private Handler handler = new Handler();
    /**
     * Task id to task, rebuilt from scratch on every successful cover load. Because put
     * overwrites, a task id that appears twice keeps the last entry.
     */
    private TreeMap<Long, TaskEntity> taskMap = new TreeMap<>();
    /**
     * Written on a thread-pool thread in the sticker click path and read on the UI thread in the
     * posted runnable and in reportModuleClick. It keeps its value between clicks until the next
     * lookup replaces it.
     */
    private TaskEntity materialTask = null;
    /**
     * True only until the first loadPageData call, so only that first load asks the view model to
     * use its cache.
     */
    private boolean firstLoad = true;
    private MainPageMaterialAdapter materialAdapter;
    /**
     * Stays null until the first successful cover load. While it is null, goToEffectCategory
     * returns without opening anything.
     */
    private List<FxCategoryBean> specialCategoryList;
    /**
     * Music categories from the last successful library load with a non-empty list. Music clicks
     * search it for the category to open.
     */
    private List<CategoryVO> categoryList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Vertical margin of the head view in pixels, read before the scroll listener can run. The
     * back-to-top thresholds in scrollChangeListener are built from it.
     */
    private int headMarginVertical;
    private StickerEntity pendingSticker;
    private FxEntity pendingFx;
    /**
     * Chooses what a tap on the network tip does: 0 opens Wi-Fi settings, 1 reloads the page.
     * showNetError sets it together with the tip texts.
     */
    private int networkErrorAction = 0;
    private NetTipLayout netTipLayout;
    /**
     * True after an ERROR while offline when the page was empty or showed only placeholders, and
     * cleared on the next SUCCESS. While set, most item clicks only show a toast, the first
     * sticker or effect item opens the picker with a pending secondary item, and reports use
     * load_status "internal".
     */
    private boolean showAllLocalData;
    private int currentPosition;
    private int currentType;

    /**
     * Sticker categories from the last non-empty load. When it is empty, findStickerCategoryBean
     * reads the category from the database instead of this list.
     */
    private List<StickerCategoryBean> stickerCategoryList = new ArrayList<>();
    private LiveData<Resource<MainPageCoverInfoBean>> mainPageLiveData;
    private LiveData<Resource<MusicLibraryResponseData>> musicLibraryLiveData;
    private CustomAlertDialog confirmDialog;
    private NetWorkStateReceiver netStateReceiver;
    /**
     * Set by the ERROR branch when the device is connected but no sections exist, and cleared at
     * the start of every main page emission. A tap on dataLoadView reloads only while it is true.
     */
    private boolean retryPending;
    private RelativeLayout iconImageLayout;
    /**
     * One-shot flag so the sticker "more_info" event is sent at most once per fragment instance,
     * however often the categories reload.
     */
    private boolean statisticsPending = true;
    private OverseaMainPageStatistics pageStatistics;

    private TemplateStatistics templateStatistics;
    private TimeConsumingStatistics timeConsumingStatistics;

    /**
     * pageStatistics is taken only when the host is OverSeaMainActivity. Every click, exposure and
     * more_info report in this class goes through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverSeaMainActivity) {
            OverSeaMainActivity activity = (OverSeaMainActivity) context;
            pageStatistics = activity.getPageStatistics();
        }
    }

    /**
     * Handles the head view's create buttons. The fast-click check drops a second tap before any
     * picker opens. Type 0 opens the manual picker and type 1 the AI picker, both followed by
     * closing the guide tip. Any other type does nothing.
     */
    private OverSeaCreateFragmentHeadView.OnMainPageClickEventListener mainPageClickListener =
            new OverSeaCreateFragmentHeadView.OnMainPageClickEventListener() {
                @Override
                public void onMainPageClick(int clickType, View v, Map<String, Object> result) {
                    boolean isDoubleClick = ClickUtil.isFastClick();
                    if (isDoubleClick) {
                        Debugger.logWarn(TAG, "onClick() isDoubleClick view = " + v);
                        return;
                    }

                    switch (clickType) {
                        case 0:
                            openPicker(false);
                            dismissTip();
                            break;
                        case 1:
                            openPicker(true);
                            dismissTip();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Only jumpType 0 with a non-empty link does anything. A network connection is required before
     * any page opens. Two fixed link strings open local activities directly, and any other link
     * goes to the deeplink helper with an inner-app flag. A click report then records the banner
     * id, position and link.
     */
    private OverseaMainBannerView.OnBannerClickListener bannerClickListener =
            new OverseaMainBannerView.OnBannerClickListener() {
                @Override
                public void onBannerClick(int jumpType, String link, int bannerId, String title, int position,
                        String imageUrl) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    if (jumpType == 0 && !TextUtils.isEmpty(link)) {
                        if (!NetworkUtils.isConnected(getContext())) {
                            ScreenUtils.showToast(getContext(), R.string.template_operation_no_network);
                            return;
                        }
                        if (link.equals("enter_template_operation_activity")) {
                            Intent intent = new Intent(getContext(), TemplateOperationActivity.class);
                            startActivity(intent);
                        } else if (link.equals("enter_ugc_activity")) {
                            Intent intent = new Intent(getContext(), UGCTemplateActivity.class);
                            startActivity(intent);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("inner_app_jump", true);
                            Debugger.logDebug(TAG, "onClick, result:"
                                    + BridgeDeeplinkUtil.jumpUrl(link, getContext(), bundle));
                        }
                        // The tip is dismissed and the click reported only after a page was opened
                        // or the deeplink was tried. Early returns for no network or a fast click
                        // skip both.
                        dismissTip();
                        StatisticsEvent event = pageStatistics.createEvent("click");
                        event.putParam("act_id", null);
                        event.putParam("item_id", "banner");
                        event.putParam("function_id", String.valueOf(bannerId));
                        event.putParam("position", String.valueOf(position));
                        event.putParam("banner_hop_url", link);
                        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }
            };

    /**
     * Reports which create mode was chosen and then opens MaterialPickerActivity. It returns
     * without reporting when no activity is attached.
     */
    private void openPicker(boolean isAiEdit) {
        if (getOverSeaActivity() == null) {
            return;
        }
        StatisticsEvent event = pageStatistics.createEvent("click");
        if (isAiEdit) {
            event.putParam("item_id", "ai_create");
        } else {
            event.putParam("item_id", "manual_create");
        }
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));

        Intent intent = new Intent();
        intent.setClass(getOverSeaActivity(), MaterialPickerActivity.class);
        // The two flags always carry opposite values, so the picker sees exactly one entry mode
        // set.
        intent.putExtra("From AI Editor Choose", isAiEdit);
        intent.putExtra("From Editor Choose", !isAiEdit);
        startActivity(intent);
    }

    /**
     * 首页播放视频和分类Item点击事件
     *
     * @param position position of index.
     * @param type     material type.
     * @param item     value type depends on parameter type.
     */
    @Override
    public void onItemClick(int position, int type, Object item, View view, boolean isLocked, boolean picLoaded) {
        // A fast repeat tap returns here, before the position and type are recorded and before any
        // click report, so ignored taps are never reported.
        if (ClickUtil.isFastClick()) {
            Debugger.logDebug(TAG, "onItemClicked isDoubleClick return");
            return;
        }
        FragmentActivity activity = getActivity();
        // The last clicked position and type are kept in fields.
        currentPosition = position;
        currentType = type;
        Debugger.logDebug(TAG, "onItemClicked pos:" + position + ",type:" + type + ",data:" + item);
        // Becomes true only when a sticker click starts the background task lookup.
        // reportModuleClick receives it as loadFromCache and writes it as "is_locked".
        boolean loaded = false;

        switch (type) {
            // Types 2 and 5 return early in local-only mode, so those clicks are neither opened
            // nor reported. Otherwise they go to the material picker.
            case 2:
            case 5:
                if (showAllLocalData) {
                    ScreenUtils.showToast(getContext(), R.string.no_network_please_Setting);
                    return;
                }
                goToMaterialPicker(position, type, item);
                break;
            case 4:
                goToEffectCategory(position, item);
                break;
            // Sticker sections hand over DecalListBean items. Any other item class falls through
            // to the report without opening a page.
            case 3:
                if (item instanceof DecalListBean) {
                    final DecalListBean decalListBean = (DecalListBean) item;
                    Debugger.logDebug(TAG, "onItemClicked STICKER mShowAllLocalData:" + showAllLocalData + " decalListBean:" + decalListBean);
                    if (showAllLocalData) {
                        // In local-only mode only the first sticker opens the picker, with the
                        // pending sticker set as the helper's secondary item. Every other position
                        // shows the no-network toast, and the click is still reported.
                        if (position == 0) {
                            OverseaMaterialLibraryHelper.getInstance().setSecondaryItem(pendingSticker);
                            Intent intent = new Intent(getContext(), MaterialPickerActivity.class);
                            intent.putExtra("key_material_is_oversea_enter", true);
                            intent.putExtra("key_material_id", String.valueOf(decalListBean.getIntId()));
                            intent.putExtra("key_multiple_type", 4);
                            startActivity(intent);
                        } else {
                            ScreenUtils.showToast(getContext(), R.string.no_network_please_Setting);
                        }
                    } else {
                        // A positive task id means the sticker may belong to a limited task. The
                        // repository is queried on a pool thread and the result is handed back to
                        // the UI thread. If a task is found, the landing page opens; if not, the
                        // sticker preview opens.
                        if (decalListBean.getTaskId() > 0) {
                            BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {

                                @Override
                                public Object run(ThreadPool.JobContext jc) {
                                    materialTask = LimitTaskRepository.getInstance().getTaskById(decalListBean.getTaskId());
                                    // The activity is fetched again on the worker thread. When the
                                    // fragment has detached meanwhile, the runnable is never
                                    // posted and nothing opens.
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (materialTask != null) {
                                                    Debugger.logDebug(TAG, "onItemClicked goToLimitTaskLandActivity");
                                                    goToLimitTaskLand(materialTask, decalListBean.getIntId());
                                                } else {
                                                    goToStickerPreview(decalListBean.getIntId(), decalListBean.getMaterialTaskId());
                                                }
                                            }
                                        });
                                    }
                                    return null;
                                }
                            });
                            // reportModuleClick runs right after submit, not after the job
                            // finishes, so it reads whatever materialTask held at that moment.
                            loaded = true;
                        } else {
                            goToStickerPreview(decalListBean.getIntId(), decalListBean.getMaterialTaskId());
                        }
                    }
                }
                break;
            // Theme items open the theme player unless local-only mode is on. In that mode a toast
            // is shown and the click is still reported.
            case 6:
                if (showAllLocalData) {
                    ScreenUtils.showToast(getContext(), R.string.no_network_please_Setting);
                } else {
                    goToThemePlay(position, (ThemeEntity) item);
                }
                break;
            // In local-only mode music clicks open nothing, but break only leaves the switch, so
            // the click is still reported.
            case 7:
                if (showAllLocalData) {
                    break;
                }
                if (item instanceof SongListBean) {
                    SongListBean songListBean = (SongListBean) item;
                    List<Integer> tabList = songListBean.getTabList();
                    // Only the first tab id is used. categoryList is searched linearly by music
                    // menu id; for tabList [12, 30] only a category with id 12 can match. With no
                    // match an error is logged and nothing opens.
                    if (tabList != null && tabList.size() != 0) {
                        //目前只是选择tablist中的第一个
                        int categoryId = tabList.get(0);
                        CategoryVO currentCategoryVO = null;
                        for (int i = 0; i < categoryList.size(); i++) {
                            CategoryVO categoryVO = categoryList.get(i);
                            if (categoryVO.getMusicMenuId() == categoryId) {
                                currentCategoryVO = categoryVO;
                                break;
                            }
                        }
                        if (currentCategoryVO != null) {
                            Intent intent = new Intent(activity, OverseaMusicListActivity.class);
                            intent.putExtra("key_music_category", currentCategoryVO);
                            intent.putExtra("key_song_id", songListBean.getSongId());
                            intent.putExtra("source_page", activity.getClass().getSimpleName());
                            startActivity(intent);
                        } else {
                            Debugger.logError(TAG, "onItemClicked category not found ,categoryId:" + categoryId + ",mCategoryList:" + categoryList);
                        }
                    }
                } else if (item instanceof TemplateMusicBean) {
                    // Template music opens the first category flagged as a template music
                    // category. Nothing opens if categoryList has none, for example before the
                    // music library has loaded.
                    TemplateMusicBean templateMusicBean = (TemplateMusicBean) item;
                    CategoryVO templateCategoryVO = null;
                    for (int i = 0; i < categoryList.size(); i++) {
                        CategoryVO categoryVO = categoryList.get(i);
                        if (categoryVO.isTemplateMusicCategory()) {
                            templateCategoryVO = categoryVO;
                            break;
                        }
                    }
                    Debugger.logDebug(TAG, "onItemClicked templateCategoryVO:" + templateCategoryVO);
                    if (templateCategoryVO != null) {
                        Intent intent = new Intent(activity, OverseaMusicListActivity.class);
                        intent.putExtra("key_music_category", templateCategoryVO);
                        intent.putExtra("key_material_id", templateMusicBean.getFeedId());
                        intent.putExtra("key_material_id", templateMusicBean.getFeedId());
                        intent.putExtra("source_page", activity.getClass().getSimpleName());
                        startActivity(intent);
                    }
                }

                break;
            case 1:
                handleVideoItem((VideoInfo) item, position, type);
                break;
            default:
                break;
        }
        // Runs for every click that reaches the end of the switch, including the toast-only
        // local-mode paths for stickers, themes and music.
        reportModuleClick(type, position, item, loaded, isLocked, picLoaded);
    }


    /**
     * Returns the cached category with the given id, or null. When the cache is empty, it reads
     * the entity through the table helper on the calling thread and converts it with
     * StickerCategoryViewModel.toBean.
     */
    private StickerCategoryBean findStickerCategoryBean(int intId) {
        StickerCategoryBean categoryBean = null;
        if (stickerCategoryList.size() == 0) {
            Debugger.logDebug(TAG, "findStickerCategoryBeanInList mStickerCategoryList empty"
                    + " stickerId:" + intId);
            categoryBean = StickerCategoryViewModel.toBean(StickerCategoryTableHelper.getInstance().getEntity(intId));
            Debugger.logDebug(TAG, "findStickerCategoryBeanInList stickerCategoryBean:" + categoryBean);
        } else {
            // Linear search by id; the first match wins.
            for (StickerCategoryBean bean : stickerCategoryList) {
                if (bean.getId() == intId) {
                    categoryBean = bean;
                    break;
                }
            }

            if (categoryBean == null) {
                Debugger.logError(TAG, "findStickerCategoryBeanInList categoryBean == null");
                return null;
            }
        }
        return categoryBean;
    }

    /**
     * Opens the effect category preview for the clicked effect's category. The index of the
     * matched category in specialCategoryList is sent along.
     */
    private void goToEffectCategory(int position, Object item) {
        Debugger.logDebug(TAG, "goToEffectCategory pos" + position + "data" + item);
        if (specialCategoryList == null) {
            Debugger.logError(TAG, "goToEffectCategory null");
            return;
        }
        if (item instanceof SpecialEffectVO) {
            SpecialEffectVO specialEffectVO = (SpecialEffectVO) item;
            FxCategoryBean fxCategoryBean = null;
            // count equals the matched category's index: for category ids [7, 9, 11] and an effect
            // in category 11, the loop stops with count 2. When no category matches, nothing
            // opens.
            int count = 0;
            for (FxCategoryBean categoryBean : specialCategoryList) {
                Debugger.logError(TAG, "getCategoryId" + specialEffectVO.getCategoryId());
                if (categoryBean.getId() == specialEffectVO.getCategoryId()) {
                    fxCategoryBean = categoryBean;
                    break;
                }
                count++;
            }

            if (fxCategoryBean != null) {
                Debugger.logDebug(TAG, "goToEffectCategory Intent");
                Intent intent = new Intent(getContext(), PreviewMaterialActivity.class);
                intent.putExtra("key_material_source", 2);
                intent.putExtra("category_bean", fxCategoryBean);
                intent.putExtra("category_position", count);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the sticker preview only when findStickerCategoryBean finds the category. Otherwise
     * the click opens nothing.
     */
    private void goToStickerPreview(int intId, int materialTaskId) {
        StickerCategoryBean categoryBean = findStickerCategoryBean(intId);
        if (categoryBean != null) {
            Intent intent = new Intent(getActivity(), PreviewMaterialActivity.class);
            intent.putExtra("category", categoryBean.getId());
            intent.putExtra("taskId", categoryBean.getTaskId());
            intent.putExtra("key_material_source", 1);
            intent.putExtra("key_category_name", categoryBean.getCategoryName());
            intent.putExtra("key_preview_url", categoryBean.getPreviewUrl());
            intent.putExtra("oversea_sticker_category_id", intId);
            intent.putExtra("key_material_task_id", materialTaskId);
            startActivity(intent);
        }
    }

    /**
     * Builds the picker intent for effect or subtitle items. The local-only branch returns on its
     * own, so the shared extras at the end are only reached online.
     */
    private void goToMaterialPicker(int position, int type, Object item) {
        Intent intent = new Intent();
        intent.setClass(getOverSeaActivity(), MaterialPickerActivity.class);
        String materialId;
        int materialType;
        // The local-only branch applies only to effect items. Position 0 opens the picker with the
        // pending effect as the secondary item, and any other position shows the no-network toast.
        if (item instanceof SpecialEffectVO && showAllLocalData) {
            if (position == 0) {
                OverseaMaterialLibraryHelper.getInstance().setSecondaryItem(pendingFx);
                SpecialEffectVO specialEffectVO = (SpecialEffectVO) item;
                putEffectSourceExtras(intent, specialEffectVO, position);
                intent.putExtra("key_fx_category_id", specialEffectVO.getCategoryId());
                materialId = String.valueOf(specialEffectVO.getId());
                materialType = 5;
                intent.putExtra("key_material_is_oversea_enter", true);
                intent.putExtra("key_multiple_data", (Serializable) item);
                intent.putExtra("key_material_id", materialId);
                intent.putExtra("key_multiple_type", materialType);
                intent.putExtra("source_page", OverSeaMainActivity.class.getSimpleName());
                startActivity(intent);
            } else {
                ScreenUtils.showToast(getContext(), R.string.no_network_please_Setting);
            }
            return;
        }

        // Type 4 carries an effect and is sent as material type 9's counterpart 5. Any other type
        // is treated as a subtitle and sent as material type 9. The cast throws if item is not of
        // that class.
        if (type == 4) {
            SpecialEffectVO specialEffectVO = (SpecialEffectVO) item;
            putEffectSourceExtras(intent, specialEffectVO, position);
            intent.putExtra("key_fx_category_id", specialEffectVO.getCategoryId());
            materialId = String.valueOf(specialEffectVO.getId());
            materialType = 5;
        } else {
            SubtitleVO subtitle = (SubtitleVO) item;
            putSubtitleSourceExtras(intent, subtitle, position);
            materialId = subtitle.getSubtitleId();
            materialType = 9;
        }
        intent.putExtra("key_material_is_oversea_enter", true);
        intent.putExtra("key_multiple_data", (Serializable) item);
        intent.putExtra("key_material_id", materialId);
        intent.putExtra("key_multiple_type", materialType);
        intent.putExtra("source_page", OverSeaMainActivity.class.getSimpleName());
        startActivity(intent);
    }

    private void handleVideoItem(VideoInfo videoInfo, int position, int type) {
    }

    /**
     * Opens the theme player with the theme entity and the source extras for statistics.
     */
    private void goToThemePlay(int position, ThemeEntity themeEntity) {
        Intent intent = new Intent(getContext(), ThemePlayActivity.class);
        intent.putExtra("key_theme_entity", themeEntity);
        putThemeSourceExtras(intent, position, themeEntity);
        startActivity(intent);
    }

    /**
     * Records where the theme was opened from. pre_page_id is added only when an activity is
     * attached, so the other extras are always present and this one may be missing.
     */
    private void putThemeSourceExtras(Intent intent, int position, ThemeEntity themeEntity) {
        intent.putExtra("source_page", OverSeaMainActivity.class.getSimpleName());
        intent.putExtra("source_function", "ai_template");
        intent.putExtra("source_function_id", String.valueOf(themeEntity.getThemeId()));
        intent.putExtra("source_function_position", String.valueOf(position));
        // Returning early skips only pre_page_id; the extras put above are already on the intent.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        intent.putExtra("pre_page_id", activity.getClass().getSimpleName());
    }

    /**
     * 首页更多点击事件
     */
    @Override
    public void onSelected(int type, int position) {
        // Type 1 does not open a page. It posts tab 0 and an enter flag of 0 on the event bus so
        // that the host can switch to the template tab. Every other type opens the template main
        // page marked as entered through "more", and then the click is reported with its position.
        Debugger.logDebug(TAG, "onMoreClicked,type :" + type);
        if (type == 1) {
            LiveDataBus.getInstance().with("select_template_page_tab", Integer.class)
                    .setValue(0);
            LiveDataBus.getInstance().with("oversea_enter_template", Integer.class)
                    .setValue(0);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("oversea_enter_type", "more");
            openTemplateMain(type, bundle);
        }
        reportMoreClick(type, position);
    }

    /**
     * 首页横滑点击事件
     */
    @Override
    public void onSlide(int type) {
        // Same routing as onSelected, except that the template case posts an enter flag of 1 and
        // other types are marked "swip". The report is a slide hop without a position.
        Debugger.logDebug(TAG, "onMoreClicked,type :" + type);
        if (type == 1) {
            LiveDataBus.getInstance().with("select_template_page_tab", Integer.class)
                    .setValue(0);
            LiveDataBus.getInstance().with("oversea_enter_template", Integer.class)
                    .setValue(1);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("oversea_enter_type", "swip");
            openTemplateMain(type, bundle);
        }
        reportSlideHop(type);
    }

    /**
     * Callers pass the section type as position, and it is sent as the "more" click value. The
     * type list is built in adapter order. The last type-5 entry is removed when a type-2 section
     * exists and relabelled 2 otherwise; for [1, 2, 4, 5] the result is [1, 2, 4], and for [1, 5,
     * 3] it is [1, 2, 3].
     */
    private void openTemplateMain(int position, Bundle bundle) {
        List<MainPageMaterialAdapter.MaterialBean> materials = materialAdapter.getMaterials();
        ArrayList<Integer> types = new ArrayList<>();
        int tagPos = -1;
        for (int i = 0; i < materials.size(); i++) {
            int type = materials.get(i).getType();
            types.add(type);
            if (type == 2) {
                tagPos = i;
            }
        }
        // The scan runs backward and stops at the first type-5 entry found, so only one entry is
        // changed. Earlier type-5 entries stay as they are.
        for (int i = materials.size() - 1; i >= 0; i--) {
            if (materials.get(i).getType() == 5) {
                if (tagPos != -1) {
                    types.remove(i);
                } else {
                    types.set(i, 2);
                }
                break;
            }
        }

        bundle.putIntegerArrayList("oversea_homepage_title_list", types);
        bundle.putInt("oversea_homepage_more_click", position);
        // The page id is the class name of the attached context, and it is left out when the
        // fragment is detached.
        if (getContext() != null) {
            bundle.putString("oversea_page_id", getContext().getClass().getSimpleName());
        }
        // Navigates through ARouter to the routed template main page with the bundle as extras.
        ARouter.getInstance()
                .build("/template/main")
                .with(bundle)
                .navigation();
    }

    /**
     * Turns the task entity into a LimitTaskInfo, serializes it to JSON and opens the routed
     * landing page with a home-page source and the sticker id as category. It uses the context
     * field set in initViews.
     */
    private void goToLimitTaskLand(TaskEntity entity, int stickerId) {
        ARouter.getInstance()
                .build("/limit_task_land/activity")
                .withString("limit_task_info", JsonUtil.toJson(LimitTaskInfo.transformTaskEntity(entity)))
                .withString("source", "home_page")
                .withInt("categoryId", stickerId)
                .navigation(context);
    }

    public static OverSeaMainCreateFragment newInstance(boolean showHotPlayTip, String from, Uri uri) {
        return new OverSeaMainCreateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is inflated without a parent on every call, so each view creation builds fresh
     * views and fresh layout params.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.oversea_main_create_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. headMarginVertical is read before the scroll listener can fire. Views
        // exist before the observers that update them. observeViewModels creates the view models
        // before loadPageData calls them. initTipView needs headView from initViews.
        readHeadMargin();
        initViews(view);
        observeViewModels();
        loadPageData();
        initTipView(view);
        registerNetReceiver();
    }

    /**
     * The dimension is converted to pixels and truncated to an int.
     */
    private void readHeadMargin() {
        headMarginVertical = (int) getResources().getDimension(R.dimen.main_create_fragment_head_view_margin_vertical);
    }

    /**
     * Called from view creation, the cold-start bus event, connectivity recovery, both retry
     * paths, onResume and the public reload methods. setUseCache must come before load so that
     * only the first call uses the cache; firstLoad is cleared afterwards.
     */
    private void loadPageData() {
        mainPageViewModel.setUseCache(firstLoad);
        mainPageViewModel.load();
        tabMusicViewModel.load();
        firstLoad = false;
    }

    /**
     * Reused for an empty result. It hides back-to-top and shows dataLoadView with the "content
     * upping" no-data text.
     */
    private void showLoadingState() {
        hideBackToTop();
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoData(getString(R.string.oversea_main_content_upping));
    }

    private void hideBackToTop() {
        backToTopImage.setVisibility(View.GONE);
    }

    /**
     * Shows real content from a resource with titles visible. If the adapter still has no sections
     * after the update, it falls back to the loading state and hides the "no more" text.
     */
    private void showCoverResource(Resource<MainPageCoverInfoBean> listResource) {
        Debugger.logDebug(TAG, "showContent with resource");
        scrollView.setVisibility(View.VISIBLE);
        dataLoadView.setVisibility(View.GONE);
        MainPageCoverInfoBean data = listResource.data;
        materialAdapter.updateCoverInfo(data);
        materialAdapter.setHideTitle(false);
        List<MainPageMaterialAdapter.MaterialBean> materials = materialAdapter.getMaterials();
        if (materials == null || materials.size() == 0) {
            showLoadingState();
            noMoreText.setVisibility(View.GONE);
        } else {
            dataLoadView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showCoverResource, but titles are hidden while isLoading is true. The ERROR branch
     * later reads that hidden-title flag to tell placeholders apart from real content.
     */
    private void showCoverContent(MainPageCoverInfoBean infoBean, boolean isLoading) {
        Debugger.logDebug(TAG, "showContent with infoBean isLoading:" + isLoading);
        scrollView.setVisibility(View.VISIBLE);
        dataLoadView.setVisibility(View.GONE);
        materialAdapter.updateCoverInfo(infoBean);
        materialAdapter.setHideTitle(isLoading);
        List<MainPageMaterialAdapter.MaterialBean> materials = materialAdapter.getMaterials();
        if (materials == null || materials.size() == 0) {
            showLoadingState();
            noMoreText.setVisibility(View.GONE);
        } else {
            dataLoadView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers every observer with the fragment as lifecycle owner. The string event
     * "cold_start_30" causes a full reload whatever its value.
     */
    private void observeViewModels() {
        LiveDataBus.getInstance().with("cold_start_30", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                loadPageData();
            }
        });

        // The view models are scoped to this fragment, so they outlive configuration changes of
        // the view but not the fragment itself.
        mainPageViewModel = ViewModelProviders.of(this).get(OverseaMainPageViewModel.class);
        tabMusicViewModel = ViewModelProviders.of(this).get(OverseaTabMusicViewModel.class);
        stickerCategoryViewModel = ViewModelProviders.of(this).get(StickerCategoryViewModel.class);
        // Only a non-null SUCCESS resource is passed on. Loading and error states of the sticker
        // categories are logged and ignored.
        stickerCategoryViewModel.getLiveData().observe(this, new Observer<Resource<List<StickerCategoryBean>>>() {
            @Override
            public void onChanged(Resource<List<StickerCategoryBean>> listResource) {
                if (listResource == null || listResource.status != Status.SUCCESS) {
                    Debugger.logError(TAG, "onChanged(StickerCategoryViewModel) listResource == null or status is not SUCCESS");
                    return;
                }
                onCategoriesLoaded(listResource.data);
            }
        });
        musicLibraryLiveData = tabMusicViewModel.getLiveData();
        mainPageLiveData = mainPageViewModel.getLiveData();
        // Maps each cover resource status to a view state. The status is read before any null
        // check, so every emission must carry a non-null Resource.
        mainPageLiveData.observe(this, new Observer<Resource<MainPageCoverInfoBean>>() {
            @Override
            public void onChanged(Resource<MainPageCoverInfoBean> coverInfoBeanResource) {
                final Status status = coverInfoBeanResource.status;
                // Cleared for every status; only the ERROR branch can set it again, so a retry
                // stays armed only until the next emission.
                retryPending = false;
                MainPageCoverInfoBean infoBean = coverInfoBeanResource.data;
                // Every emission first resets the secondary-set flag and hides the net tip.
                // onResume sets the flag again while local-only mode is on.
                OverseaMaterialLibraryHelper.getInstance().setSecondarySet(false);
                netTipLayout.setVisibility(View.GONE);
                // On SUCCESS the data is assumed non-null. Sticker categories are reloaded so that
                // red dots follow the new cover, the effect category list is stored and the
                // content is shown. The ended-task dialog is then checked, taskMap is rebuilt, the
                // load time is reported, the indicator is hidden and local-only mode ends.
                if (status == Status.SUCCESS) {
                    stickerCategoryViewModel.load(); // 封面更新的时候，更新物料贴纸的红点
                    Debugger.logDebug(TAG, "onChanged to showContent");
                    specialCategoryList = infoBean.getSpecialCategoryList();
                    showCoverResource(coverInfoBeanResource);

                    //处理完成任务解锁
                    if (infoBean.getEndTasks() != null && infoBean.getEndTasks().size() > 0) {
                        // One ended task still marked received (status 1) with progress below its
                        // total is enough. For total 5 and progress 3 the dialog is shown; for
                        // total 5 and progress 5 it is not.
                        boolean needShowDialog = false;
                        for (TaskEntity taskEntity : infoBean.getEndTasks()) {
                            if (taskEntity.getReceiveStatus() == 1
                                    && taskEntity.getTotalTrans() > taskEntity.getProgress()) {
                                needShowDialog = true;
                                break;
                            }
                        }
                        if (needShowDialog) {
                            showLimitedStickerDialog();
                        }
                    }

                    // Cleared before refilling so that tasks missing from the new response do not
                    // linger.
                    taskMap.clear();
                    if (infoBean.getAllTasks() != null && infoBean.getAllTasks().size() > 0) {
                        for (TaskEntity taskEntity : infoBean.getAllTasks()) {
                            taskMap.put(taskEntity.getTaskId(), taskEntity);
                        }
                    }

                    reportLoadDuration(true, infoBean);
                    loadingIndicator.setVisibility(View.GONE);
                    showAllLocalData = false;
                } else if (status == Status.EMPTY) {
                    showLoadingState();
                    reportLoadDuration(false, infoBean);
                    loadingIndicator.setVisibility(View.GONE);
                } else if (status == Status.LOADING) {
                    List<MainPageMaterialAdapter.MaterialBean> materials = materialAdapter.getMaterials();
                    if (materials == null || materials.size() == 0 || retryPending) {
                        netTipLayout.setVisibility(View.GONE);
                        showLoadingPlaceholders();
                    }
                } else if (status == Status.ERROR) {
                    if (TimeUtil.isOfflinePeriod()) {
                        netTipLayout.setVisibility(View.GONE);
                    } else {
                        showNetError();
                        netTipLayout.setVisibility(View.VISIBLE);
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    reportLoadDuration(false, infoBean);
                    loadingIndicator.setVisibility(View.GONE);
                    //线上数据加载失败时，先看本地缓存
                    List<MainPageMaterialAdapter.MaterialBean> materials = materialAdapter.getMaterials();
                    // Offline, the page switches to local-only mode when it is empty or shows
                    // placeholders (titles hidden). Online with no sections, the failure view is
                    // shown and a retry is armed for a tap on it.
                    if (!NetworkUtils.isConnected(activity)) {
                        if (materials == null || materials.size() == 0 || materialAdapter.getHideTitle()) {
                            materialAdapter.setHideTitle(false); // 需要显示，不再隐藏
                            showAllLocalData = true;
                        }
                    } else if (materials == null || materials.size() == 0) {
                        showEmptyState();
                        retryPending = true;
                    }
                }
            }
        });

        // Only a SUCCESS carrying a non-empty category list replaces categoryList. Other statuses
        // and empty responses leave the previous categories in place.
        musicLibraryLiveData.observe(this, new Observer<Resource<MusicLibraryResponseData>>() {
            @Override
            public void onChanged(Resource<MusicLibraryResponseData> libraryResponseDataResource) {
                Status status = libraryResponseDataResource.status;
                MusicLibraryResponseData bean = libraryResponseDataResource.data;
                if (status == Status.SUCCESS) {
                    if (bean == null) {
                        Debugger.logDebug(TAG, "onChanged bean null");
                        return;
                    }
                    MusicMapCategory musicMapCategory = bean.getCategory();
                    if (musicMapCategory == null) {
                        Debugger.logDebug(TAG, "onChanged musicMapCategory null");
                        return;
                    }
                    List<CategoryVO> categoryVOList = musicMapCategory.getCategoryVOList();
                    if (categoryVOList == null || categoryVOList.size() == 0) {
                        Debugger.logDebug(TAG, "onChanged categoryVOList null");
                        return;
                    }
                    // Cleared and refilled in place, so the list object stays the same.
                    categoryList.clear();
                    categoryList.addAll(categoryVOList);
                }
            }
        });

        // Connectivity events from NetWorkStateReceiver: true hides the net tip and reloads, false
        // shows the tip.
        LiveDataBus.getInstance().with("notice_net_change", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isConnected) {
                if (isConnected) {
                    netTipLayout.setVisibility(View.GONE);
                    loadPageData();
                } else {
                    netTipLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mainPageViewModel.checkThreeDCartoon(getContext());
    }

    /**
     * Returns true when some comma-separated id in versionInfo is absent from cachedVersionInfo,
     * and false when either string is empty. "3,5,8" against "3,5" gives true because 8 is
     * missing, while "3,5" against "3,5,8" gives false. Ids are compared by exact string equality,
     * so " 5" and "5" differ.
     */
    private boolean hasMissingId(String versionInfo, String cachedVersionInfo) {
        if (TextUtil.isEmpty(versionInfo) || TextUtil.isEmpty(cachedVersionInfo)) {
            return false;
        }
        // The outer loop stops at the iteration after the first missing id is found.
        String[] versionFlagArr = versionInfo.split(",");
        String[] versionFlagCacheArr = cachedVersionInfo.split(",");
        boolean isMissing = false;
        for (int i = 0; i < versionFlagArr.length; i++) {
            String id = versionFlagArr[i];
            if (isMissing) {
                break;
            }
            for (int j = 0; j < versionFlagCacheArr.length; j++) {
                String cachedId = versionFlagCacheArr[j];
                if (id.equals(cachedId)) {
                    break;
                }
                // Reaching the last cached id without a match means id is missing.
                if (j == versionFlagCacheArr.length - 1) {
                    isMissing = true;
                }
            }
        }
        return isMissing;
    }

    /**
     * Looks up and configures the views, sets up both statistics objects with the app launch
     * timestamp, and attaches every click and scroll listener. requireNonNull throws if the
     * fragment has no context.
     */
    private void initViews(View view) {
        context = getActivity();
        noMoreText = view.findViewById(R.id.oversea_tv_no_more);
        noMoreText.setVisibility(View.GONE);

        iconImageLayout = view.findViewById(R.id.ll_main_page_icon_image);
        // The status bar height is added to the margin from the freshly inflated layout, so the
        // icon row sits below the status bar. Each new view starts from the XML margin, so the
        // additions do not pile up.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconImageLayout.getLayoutParams();
        params.topMargin = params.topMargin + WindowUtils.getStatusBarHeight(Objects.requireNonNull(getContext()));
        iconImageLayout.setLayoutParams(params);

        templateStatistics = new TemplateStatistics(getPageId());
        templateStatistics.initWithStartTime(getActivity(), AppLaunchStatistics.getInstance().getStartTimestamp());

        timeConsumingStatistics = new TimeConsumingStatistics();
        timeConsumingStatistics.initWithStartTime(getActivity(), AppLaunchStatistics.getInstance().getStartTimestamp());
        timeConsumingStatistics.setPageId(getPageId());
        // The RecyclerView must be looked up before initRecyclerView, which configures it and
        // creates the adapter that most other methods read.
        recyclerView = view.findViewById(R.id.oversea_rv_materials);
        initRecyclerView();
        headView = view.findViewById(R.id.main_page_head_view);
        headView.setOnMainPageClickEventListener(mainPageClickListener);
        backToTopImage = view.findViewById(R.id.oversea_back_to_top_image);
        backToTopImage.setVisibility(View.GONE);
        // Back-to-top smooth-scrolls the outer scroll view to the top, keeping its horizontal
        // offset, and reports a "toptab" click.
        backToTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(scrollView.getScrollX(), 0);
                StatisticsEvent event = pageStatistics.createEvent("click");
                event.putParam("item_id", "toptab");
                pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        });
        scrollView = view.findViewById(R.id.oversea_main_scrollview);
        scrollView.setOnScrollChangeListener(scrollChangeListener);
        dataLoadView = view.findViewById(R.id.data_load_view);
        dataLoadView.setVisibility(View.GONE);
        // A tap on the load view reloads only after an online load failure with nothing shown; in
        // other states the tap does nothing.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryPending) {
                    loadPageData();
                    StatisticsEvent event = pageStatistics.createEvent("click");
                    event.putParam("item_id", "reload");
                    pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                }
            }
        });
        // The settings action of the load view only reports a "reload" click here.
        dataLoadView.setSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsEvent event = pageStatistics.createEvent("click");
                event.putParam("item_id", "reload");
                pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        });

        loadingIndicator = view.findViewById(R.id.oversea_main_indicator);
        netTipLayout = view.findViewById(R.id.net_tip_layout);
        // networkErrorAction chooses the action: 0 opens Wi-Fi settings through the platform
        // action string, and any other value reloads.
        netTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkErrorAction == 0) {
                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                    v.getContext().startActivity(intent);
                } else {
                    loadPageData();
                }
            }
        });
    }

    /**
     * An active network means the server failed, so the tip offers a retry. Without a network the
     * tip points to settings. The chosen action is stored for the tip's click handler.
     */
    public void showNetError() {
        if (NetworkUtils.isNetworkActive(getContext())) {
            netTipLayout.setTipTexts(R.string.data_load_fail_for_retry, R.string.retry);
            networkErrorAction = 1;
        } else {
            netTipLayout.setTipTexts(R.string.no_network_please_Setting, R.string.setting);
            networkErrorAction = 0;
        }
    }

    /**
     * Disables the third-party jump helper while this page is resumed. A reload runs whenever
     * dataLoadView is visible, which covers the empty, loading and failure views.
     */
    @Override
    public void onResume() {
        super.onResume();
        TripartiteJumpUtils.setJumpEnabled(false);
        if (dataLoadView.getVisibility() == View.VISIBLE) {
            loadPageData();
        }
        // Restores the secondary-set flag that every main page emission clears, for as long as
        // local-only mode lasts.
        if (showAllLocalData) {
            OverseaMaterialLibraryHelper.getInstance().setSecondarySet(true);
        }
    }

    /**
     * Drops any pending exposure report so that none fires while the page is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unregisters the connectivity receiver registered in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        unregisterNetReceiver();
    }

    /**
     * Casts the host to OverSeaMainActivity; it returns null when no activity is attached.
     */
    private OverSeaMainActivity getOverSeaActivity() {
        return ((OverSeaMainActivity) getActivity());
    }

    @Override
    public void initView() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Vertical list whose nested scrolling is disabled, so the outer NestedScrollView does all
     * vertical scrolling. Horizontal scroll states from the adapter schedule the exposure report
     * when idle and cancel it while dragging or settling. This fragment receives item, slide and
     * "more" callbacks.
     */
    private void initRecyclerView() {
        FragmentActivity activity = getActivity();

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        materialAdapter = new MainPageMaterialAdapter(activity, layoutManager, recyclerView);
        materialAdapter.setScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scheduleExposeReport();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        handler.removeCallbacksAndMessages(null);
                        break;
                    default:
                        break;
                }
            }
        });
        materialAdapter.setItemClickListener(this);
        materialAdapter.setSlideListener(this);
        recyclerView.setAdapter(materialAdapter);
    }

    /**
     * Source extras for an effect: page, function "effect", effect id and position, all as
     * strings.
     */
    private void putEffectSourceExtras(Intent intent, SpecialEffectVO specialEffectVO, int position) {
        intent.putExtra("source_page", OverSeaMainActivity.class.getSimpleName());
        intent.putExtra("source_function", "effect");
        intent.putExtra("source_function_id", String.valueOf(specialEffectVO.getId()));
        intent.putExtra("source_function_position", String.valueOf(position));
    }

    /**
     * Subtitle type 2 is reported as "art" and every other type as "font".
     */
    private void putSubtitleSourceExtras(Intent intent, SubtitleVO subtitle, int position) {
        intent.putExtra("source_page", OverSeaMainActivity.class.getSimpleName());
        intent.putExtra("source_function",
                subtitle.getSubtitleType() == 2 ?
                        "art" : "font");
        intent.putExtra("source_function_id", subtitle.getSubtitleId());
        intent.putExtra("source_function_position", String.valueOf(position));
    }

    /**
     * Shows the load view with the no-content text during the offline period, and the load-failed
     * view otherwise.
     */
    private void showEmptyState() {
        dataLoadView.setVisibility(View.VISIBLE);
        if (TimeUtil.isOfflinePeriod()) {
            dataLoadView.showNoData(getString(R.string.editor_text_read_no_content));
        } else {
            dataLoadView.showLoadFailed();
        }
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onStickerListLoaded(List list, HttpResponseData<StickerResponseData> responseData) {

    }

    @Override
    public void onListError(int requestType, HttpResponseData<StickerResponseData> responseData) {

    }

    @Override
    public void setPresenter(IStickerContract.Presenter presenter) {

    }

    public void onSelectionChanged(boolean isSelected) {

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onTabUnselected(int position) {

    }

    /**
     * Both public reload entry points do the same reload; the cache is not used because firstLoad
     * is already false after view creation.
     */
    public void reloadFromTop() {
        loadPageData();
    }

    public void reloadFromList() {
        loadPageData();
    }

    /**
     * Reports a slide hop tagged with the function name of the section type.
     */
    private void reportSlideHop(int type) {
        StatisticsEvent event = pageStatistics.createEvent("click");
        event.putParam("function", getStatisticFunctionName(type));
        event.putParam("item_id", "slide_hop");
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The section type becomes the function name, and the position is sent in the "is_mark" field.
     */
    private void reportMoreClick(int type, int position) {
        StatisticsEvent event = pageStatistics.createEvent("click");
        event.putParam("function", getStatisticFunctionName(type));
        event.putParam("item_id", "more");
        event.putParam("is_mark", String.valueOf(position));
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Builds one click event per handled item. The function id comes from getFunctionInfo, except
     * that stickers whose last looked-up task has type 1 report that task's resource id.
     * load_status is "internal" in local-only mode, otherwise "net", "cache" or "none" depending
     * on the loaded picture and the connection, and is also stored in CommonStatisticsKey.
     */
    private void reportModuleClick(int type, int position, Object item, boolean loadFromCache, boolean isLocal, boolean picLoaded) {
        StatisticsEvent event = pageStatistics.createEvent("click");
        String functionName = getStatisticFunctionName(type);
        event.putParam("function", functionName);
        FunctionInfo functionInfo = getFunctionInfo(type, item);
        String functionId = functionInfo.functionId;
        // The third and fourth arguments are written under these keys as given: loadFromCache goes
        // to "is_locked" and isLocal to "pic_load_status". onItemClick passes its loaded flag and
        // isLocked.
        event.putParam("is_locked", String.valueOf(loadFromCache));
        event.putParam("pic_load_status", String.valueOf(isLocal));
        // For stickers, "is_mark" is "3" when the subscript is set and "0" otherwise.
        if (type == 3) {
            boolean isMark = ((DecalListBean) item).isSetSubscript();
            event.putParam("is_mark", isMark ? "3" : "0");
            // materialTask holds the most recent lookup from a sticker click, not necessarily this
            // sticker's task.
            if (materialTask != null) {
                if (materialTask.getTaskType() == 1) {
                    functionId = String.valueOf(materialTask.getResourceId());
                }
            }
        }
        event.putParam("function_id", functionId);
        if (functionInfo.functionType != null) {
            event.putParam("function_type", functionInfo.functionType);
        }
        event.putParam("item_id", "modulet_click");
        event.putIntParam("position", position);
        event.putParam("is_dynamic", isDynamicType(type) ? "true" : "false");
        // For example, with local-only mode off, a loaded picture and no connection, the status is
        // "cache".
        String loadStatus;
        if (showAllLocalData) {
            loadStatus = "internal";
        } else {
            if (picLoaded) {
                if (NetworkUtils.isConnected(context)) {
                    loadStatus = "net";
                } else {
                    loadStatus = "cache";
                }
            } else {
                loadStatus = "none";
            }
        }
        event.putParam("load_status", loadStatus);
        CommonStatisticsKey.getInstance().setLoadStatus(loadStatus);
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Holder for a reported id and an optional type. Both are null until set, and only music items
     * fill functionType.
     */
    static final class FunctionInfo {
        String functionId;
        String functionType;
    }

    /**
     * Casts item by section type, so item must match that type. Unknown types give an empty id.
     */
    private FunctionInfo getFunctionInfo(int type, Object item) {
        FunctionInfo info = new FunctionInfo();
        String functionId;
        switch (type) {
            case 5:
            case 2:
                functionId = ((SubtitleVO) item).getSubtitleId();
                break;
            case 4:
                functionId = String.valueOf(((SpecialEffectVO) item).getId());
                break;
            case 3:
                functionId = String.valueOf(((DecalListBean) item).getIntId());
                break;
            case 6:
                functionId = String.valueOf(((ThemeEntity) item).getThemeId());
                break;
            // Music ids and types come from getMusicFunctionInfo, which leaves both null for items
            // of any other class.
            case 7:
                FunctionInfo musicFunctionInfo = getMusicFunctionInfo(item);
                functionId = musicFunctionInfo.functionId;
                info.functionType = musicFunctionInfo.functionType;
                break;
            case 1:
                functionId = ((VideoInfo) item).getmFeedId();
                break;
            default:
                functionId = "";
        }
        info.functionId = functionId;
        return info;
    }

    /**
     * Song items report their song id with type "1", and template music reports its feed id with
     * type "2". Any other object, including null, leaves both fields null.
     */
    private FunctionInfo getMusicFunctionInfo(Object item) {
        FunctionInfo info = new FunctionInfo();
        if (item instanceof SongListBean) {
            info.functionId = String.valueOf(((SongListBean) item).getSongId());
            info.functionType = "1";
        } else if (item instanceof TemplateMusicBean) {
            info.functionId = ((TemplateMusicBean) item).getFeedId();
            info.functionType = "2";
        }
        return info;
    }

    /**
     * Section type to statistics name. Type 2 and every unknown type are reported as "font".
     */
    public static String getStatisticFunctionName(int type) {
        String function = "font";
        switch (type) {
            case 5:
                function = "art";
                break;
            case 4:
                function = "effect";
                break;
            case 3:
                function = "sticker";
                break;
            case 1:
                function = "template";
                break;
            case 6:
                function = "ai_template";
                break;
            case 7:
                function = "music";
                break;
            case 2:
            default:
                break;
        }
        return function;
    }

    /**
     * Only type 4 is reported as dynamic.
     */
    private boolean isDynamicType(int type) {
        return type == 4;
    }

    /**
     * Debounces exposure reports: each call cancels everything pending and posts a new report one
     * second later. Scroll events at 0, 300 and 600 ms give a single report at about 1600 ms.
     */
    private void scheduleExposeReport() {
        // 延迟上报曝光数据
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure();
            }
        }, 1000);
    }

    /**
     * Collects exposure entries for sections whose vertical midpoint lies between the head bottom
     * and the tab top, and for the horizontally visible items of each such section. It sends them
     * as one "expose" event, plus an image-status event with counts of exposed and loaded images.
     */
    private void reportExposure() {
        FragmentActivity activity = getActivity();
        // The tab top comes from OverSeaMainActivity, so no report is made under any other host.
        if (!(activity instanceof OverSeaMainActivity)) {
            return;
        }
        // Both bounds are child indexes of the layout manager; -1 from either search means no
        // section is visible and nothing is reported.
        int lastPos = findLastVisiblePosition(activity);
        if (lastPos == -1) {
            return;
        }
        int firstPos = findFirstVisiblePosition();
        if (firstPos == -1) {
            return;
        }

        JsonArray jsonArray = new JsonArray();
        final List<MainPageMaterialAdapter.MaterialBean> materials = materialAdapter.getMaterials();
        if (materials == null) {
            return;
        }
        Debugger.logDebug(TAG, "lastPos:" + lastPos + ",firstPos:" + firstPos);
        // The report is skipped when the last visible index lies beyond the adapter's section
        // list, for example right after the data changed.
        if (materials.size() <= lastPos) {
            return;
        }
        int exposeCnt = 0;
        int successCnt = 0;
        for (int i = firstPos; i <= lastPos; i++) {
            int startOffset = materialAdapter.getSlideStartOffset(i);
            int endOffset = materialAdapter.getSlideEndOffset(i);
            // The adapter gives -1 offsets for sections with no visible horizontal range, and
            // those sections add no entries.
            if (startOffset != -1 && endOffset != -1) {
                MainPageMaterialAdapter.MaterialBean material = materials.get(i);
                int type = materials.get(i).getType();
                List items = material.getItems();
                List<MainPageMaterialImageAdapter.ItemBean> imageItems = material.getImageItems();
                Debugger.logDebug(TAG, "startIndex:" + startOffset + ",endIndex:" + endOffset);
                // Offsets index both the item list and the image-item list, so the two must be
                // parallel and at least endOffset + 1 long.
                for (int offset = startOffset; offset <= endOffset; offset++) {
                    MainPageMaterialImageAdapter.ItemBean imageItem = imageItems.get(offset);
                    Object item = items.get(offset);

                    JsonObject jsonItem = new JsonObject();
                    switch (type) {
                        case 1:
                            VideoInfo videoInfo = (VideoInfo) item;
                            jsonItem.addProperty("item_type", "template");
                            jsonItem.addProperty("item_id", videoInfo.getmFeedId());
                            JsonObject jsonObject = new JsonObject();
                            Exparameter expParam = videoInfo.getExpParam();
                            if (expParam != null) {
                                jsonObject.addProperty("experience_id", expParam.getExpItemId());
                                jsonObject.addProperty("experience_parameter", expParam.getExpParam());
                                jsonItem.add("item_ext", jsonObject);
                            }
                            break;
                        case 2:
                            SubtitleVO subtitleVO = (SubtitleVO) item;
                            jsonItem.addProperty("item_type", "font");
                            jsonItem.addProperty("item_id", subtitleVO.getId());
                            break;
                        case 5:
                            SubtitleVO art = (SubtitleVO) item;
                            jsonItem.addProperty("item_type", "art");
                            jsonItem.addProperty("item_id", art.getId());
                            break;
                        case 4:
                            SpecialEffectVO effect = (SpecialEffectVO) item;
                            jsonItem.addProperty("item_type", "effect");
                            jsonItem.addProperty("item_id", effect.getId());
                            // 处理效果
                            if (effect.getMaterialTaskId() > 0) {
                                JsonObject ext = new JsonObject();
                                putTaskStatus(ext, effect.getMaterialTaskId(), effect.getCategoryId());
                                jsonItem.add("item_ext", ext);
                            }
                            break;
                        case 3:
                            DecalListBean decalListBean = (DecalListBean) item;
                            jsonItem.addProperty("item_type", "sticker");
                            jsonItem.addProperty("item_id", decalListBean.getIntId());
                            // A sticker counts as locked when it has a task id and its task icon
                            // flag is 0.
                            jsonItem.addProperty("is_locked", decalListBean.getTaskId() > 0 && decalListBean.getIsShowTaskIcon() == 0);
                            jsonItem.addProperty("is_mark", decalListBean.isSetSubscript() ? 3 : 0);
                            jsonItem.addProperty("mark_module", "sticker");
                            if (decalListBean.getMaterialTaskId() > 0) {
                                JsonObject ext = new JsonObject();
                                putTaskStatus(ext, decalListBean.getMaterialTaskId(), decalListBean.getIntId());
                                jsonItem.add("item_ext", ext);
                            }
                            break;
                        case 6:
                            ThemeEntity themeEntity = (ThemeEntity) item;
                            jsonItem.addProperty("item_type", "ai_template_sample");
                            jsonItem.addProperty("item_id", themeEntity.getThemeId());
                            break;
                        case 7:
                            // A music cell prefers its song bean and falls back to its template
                            // music bean. Only songs supply a category id, so template music
                            // reports tab_id 0.
                            if (item instanceof OverseaMusicItem) {
                                OverseaMusicItem musicItem = (OverseaMusicItem) item;
                                Object musicInfo = musicItem.getSongListBean();
                                if (musicInfo == null) {
                                    musicInfo = musicItem.getTemplateMusicBean();
                                }
                                FunctionInfo functionInfo = getMusicFunctionInfo(musicInfo);
                                jsonItem.addProperty("item_id", functionInfo.functionId);
                                jsonItem.addProperty("function_type", functionInfo.functionType);
                                long taskId = 0;
                                long categoryId = 0;
                                if (musicItem.getSongListBean() != null) {
                                    taskId = musicItem.getSongListBean().getMaterialTaskId();
                                    categoryId = musicItem.getSongListBean().getCategoryId();
                                } else if (musicItem.getTemplateMusicBean() != null) {
                                    taskId = musicItem.getTemplateMusicBean().getMaterialTaskId();
                                }

                                if (taskId > 0) {
                                    JsonObject ext = new JsonObject();
                                    putTaskStatus(ext, taskId, categoryId);
                                    jsonItem.add("item_ext", ext);
                                }
                            }
                            // Set for every music-section entry, including items of other classes,
                            // which carry no id.
                            jsonItem.addProperty("item_type", "music");
                            break;
                        default:
                            break;
                    }
                    // Per image: "internal" in local-only mode, otherwise "net" or "cache" for a
                    // loaded image depending on the connection, and "none" when the image has not
                    // loaded.
                    String loadStatus;
                    if (showAllLocalData) {
                        loadStatus = "internal";
                    } else {
                        if (imageItem.isLoaded()) {
                            if (NetworkUtils.isConnected(context)) {
                                loadStatus = "net";
                            } else {
                                loadStatus = "cache";
                            }
                        } else {
                            loadStatus = "none";
                        }
                    }
                    jsonItem.addProperty("load_status", loadStatus);
                    // Every visited item counts as exposed, while only loaded images count as
                    // successes; 5 visible items with 3 loaded give expose_cnt 5 and success_cnt
                    // 3.
                    exposeCnt++;
                    if (imageItem.isLoaded()) {
                        successCnt++;
                    }
                    jsonItem.addProperty("position", offset);
                    jsonArray.add(jsonItem);
                }
            }
        }

        // 上报曝光数据
        StatisticsEvent event = templateStatistics.createEvent("expose");
        // The event is created by templateStatistics but dispatched through pageStatistics.
        event.putParam("item", jsonArray.toString());
        event.putParam("page_id", OverSeaMainActivity.class.getSimpleName());
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));

        // 上报图片加载状态
        StatisticsEvent statusEvent = timeConsumingStatistics.createEvent("image_status");
        // The image status event is created and dispatched by timeConsumingStatistics, separately
        // from the exposure event.
        statusEvent.putIntParam("expose_cnt", exposeCnt);
        statusEvent.putIntParam("success_cnt", successCnt);
        timeConsumingStatistics.dispatchReport(new BaseStatistic.EventReport(statusEvent));
    }

    /**
     * Adds the task status and tab id to ext when MaterialTaskManage knows the task. Task status 1
     * with countdown left maps to 2, task status 1 without countdown to 3, task status 3 to 1, and
     * any other status to 0. Nothing is written for an unknown task or a null ext.
     */
    private void putTaskStatus(JsonObject ext, long taskId, long categoryId) {
        if (taskId > 0) {
            MaterialTaskBean materialTaskBean = MaterialTaskManage.getInstance().getTask(taskId);
            if (materialTaskBean != null) {
                int status = 0;
                if (1 == materialTaskBean.getTaskStatus()) {
                    if (materialTaskBean.getCountDownTime() > 0) {
                        status = 2;
                    } else {
                        status = 3;
                    }
                } else if (3 == materialTaskBean.getTaskStatus()) {
                    status = 1;
                }
                if (ext != null) {
                    ext.addProperty("task_status", status);
                    ext.addProperty("tab_id", categoryId);
                }
            }
        }
    }

    /**
     * Builds a fake cover with six entries in each section (templates, stickers, effects, themes
     * and subtitles) and shows it with titles hidden. Each list holds one empty instance repeated
     * six times.
     */
    private void showLoadingPlaceholders() {
        Debugger.logDebug(TAG, "showLoadingData");
        MainPageCoverInfoBean infoBean = new MainPageCoverInfoBean();
        TemplateBean templateBean = new TemplateBean();
        List<VideoInfo> videos = new ArrayList<>();
        VideoInfo videoInfo = new VideoInfo();
        int size = 6;
        for (int i = 0; i < size; i++) {
            videos.add(videoInfo);
        }
        templateBean.setmVideoFeedList(videos);
        infoBean.setTemplate(templateBean);
        DecalBean decalBean = new DecalBean();
        List<DecalListBean> decals = new ArrayList<>();
        DecalListBean decalListBean = new DecalListBean();
        for (int i = 0; i < size; i++) {
            decals.add(decalListBean);
        }
        decalBean.setDecalList(decals);
        infoBean.setDecal(decalBean);

        SpecialEffectBean effectBean = new SpecialEffectBean();
        List<SpecialEffectVO> effects = new ArrayList<>();
        SpecialEffectVO effectVO = new SpecialEffectVO();
        for (int i = 0; i < size; i++) {
            effects.add(effectVO);
        }
        effectBean.setSpecialEffectList(effects);
        infoBean.setSpecialEffect(effectBean);

        ThemeVideoBean themeVideoBean = new ThemeVideoBean();
        List<ThemeEntity> themes = new ArrayList<>();
        ThemeEntity themeEntity = new ThemeEntity();
        for (int i = 0; i < size; i++) {
            themes.add(themeEntity);
        }
        themeVideoBean.setThemeVideoList(themes);
        infoBean.setThemeVideoBean(themeVideoBean);

        SubtitleBean subtitleBean = new SubtitleBean();
        List<SubtitleVO> subtitleVOList = new ArrayList<>();
        SubtitleVO subtitleVO = new SubtitleVO();
        for (int i = 0; i < size; i++) {
            subtitleVOList.add(subtitleVO);
        }
        subtitleBean.setSubtitleList(subtitleVOList);
        infoBean.setSubtitle(subtitleBean);

        // isLoading true hides the titles, which the ERROR branch reads as "only placeholders are
        // shown".
        showCoverContent(infoBean, true);
    }

    /**
     * Returns the index of the first attached child whose vertical midpoint lies below the head
     * bottom, or -1. With head bottom 400, a child at y 300 with height 300 has midpoint 450, so
     * it counts.
     */
    private int findFirstVisiblePosition() {
        int firstPosition = -1;
        int headBottom = getHeadBottomY();
        int itemCount = layoutManager.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View listItem = layoutManager.getChildAt(i);
            int[] location = new int[2];
            if (listItem != null) {
                listItem.getLocationOnScreen(location);
                // Integer division halves the height; an odd height of 301 gives 150.
                if (location[1] + listItem.getHeight() / 2 > headBottom) {
                    firstPosition = i;
                    break;
                }
            }
        }
        return firstPosition;
    }

    /**
     * Scans from the bottom for the last attached child whose midpoint is at or above the
     * activity's tab top, or returns -1. The cast requires OverSeaMainActivity, which
     * reportExposure checks first.
     */
    private int findLastVisiblePosition(Activity activity) {
        int tabTop = ((OverSeaMainActivity) activity).getTabTopOnScreen();
        int lastPosition = -1;
        for (int i = layoutManager.getChildCount() - 1; i >= 0; i--) {
            View listItem = layoutManager.getChildAt(i);
            int[] location = new int[2];
            if (listItem != null) {
                listItem.getLocationOnScreen(location);
                if (location[1] + listItem.getHeight() / 2 <= tabTop) {
                    lastPosition = i;
                    break;
                }
            }
        }
        return lastPosition;
    }

    /**
     * Screen y of the bottom edge of the icon row, the upper bound for counting a section as
     * visible.
     */
    public int getHeadBottomY() {
        int[] location = new int[2];
        iconImageLayout.getLocationOnScreen(location);
        return location[1] + iconImageLayout.getHeight();
    }

    /**
     * Shows back-to-top and closes the tip once the page has scrolled past the head. It hides
     * back-to-top only near the top, so between the two thresholds the button keeps its state.
     * With margin 24 and head height 600, scrollY 10 hides it, 700 shows it and 300 leaves it as
     * it was.
     */
    private View.OnScrollChangeListener scrollChangeListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (scrollY < headMarginVertical) {
                backToTopImage.setVisibility(View.GONE);
            } else if (scrollY > headView.getHeight() + headMarginVertical) {
                backToTopImage.setVisibility(View.VISIBLE);
                dismissTip();
            }
            // Any vertical scroll restarts the one-second exposure countdown.
            scheduleExposeReport();
        }
    };

    /**
     * Reports the network load time to the host activity. Cached results and null data are
     * skipped, so only real network loads are measured.
     */
    private void reportLoadDuration(boolean success, MainPageCoverInfoBean infoBean) {
        if (infoBean == null) {
            return;
        }
        // Loads served from cache are left out of the timing.
        if (infoBean.isFromCache()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof OverSeaMainActivity) {
            long duration = System.currentTimeMillis() - infoBean.getLoadStartTime();
            Debugger.logDebug(TAG, "loadDuration:" + duration);
            ((OverSeaMainActivity) activity).reportLoadEvent(success, duration);
        }
    }

    /**
     * Shows a tip dialog about limited stickers after an offline unlock. The "know" button marks
     * every unexpired task with receive status 2 on the thread pool and dismisses the dialog at
     * once, without waiting for the update.
     */
    private void showLimitedStickerDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null && (activity.isDestroyed() || activity.isFinishing())) {
            return;
        }
        // The dialog is built once and reused; later calls only reset the title and show it again.
        if (confirmDialog == null) {
            confirmDialog = CustomAlertDialog.createTaskTipDialog(activity)
                    .setNegativeButton(R.string.limited_sticker_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the thread pool is missing, the update is skipped but the
                            // dialog still closes.
                            ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
                            if (threadPool != null) {
                                threadPool.submit(new ThreadPool.Job<Boolean>() {
                                    @Override
                                    public Boolean run(ThreadPool.JobContext jc) {
                                        List<TaskEntity> taskEntities = TaskTableHelper.getInstance().getUnexpiredTaskList();
                                        if (taskEntities == null) {
                                            return false;
                                        }
                                        for (TaskEntity taskEntity : taskEntities) {
                                            taskEntity.setReceiveStatus(2);
                                        }
                                        TaskTableHelper.getInstance().updateAll(taskEntities);
                                        return true;
                                    }
                                });
                            }
                            dialog.dismiss();
                        }
                    }).setMessage(R.string.limited_sticker_offline_unlock_fail_content);
        }
        confirmDialog.setTitle(R.string.limited_sticker);
        confirmDialog.show();
    }

    /**
     * Class simple name, used as the page id for the statistics objects.
     */
    @Override
    public String getPageId() {
        return this.getClass().getSimpleName();
    }

    /**
     * Adding the hash code keeps the key distinct between instances of the same page.
     */
    @Override
    public String getPageKey() {
        return getPageId() + "-" + hashCode();
    }

    /**
     * Caches the sticker categories and decides two red dots. The decal dot is sent to the adapter
     * with the updated version map, and the sticker tab dot is published on the event bus as JSON
     * or an empty string. Saved id lists per category are compared with current ones through
     * hasMissingId, then click records can cancel or confirm the dots. Finally the one-shot
     * more_info report is sent.
     */
    @Override
    public void onCategoriesLoaded(List<StickerCategoryBean> list) {
        // An empty or null list leaves the previous cache and all dot state unchanged.
        if (list == null || list.size() == 0) {
            return;
        }
        stickerCategoryList = list; //缓存该数据源
        // With message reminders off (default on), the list is cached but no dots are computed or
        // published.
        if (!VideoUtils.getBoolean(getContext(), "pref_open_message_remind", true)) {
            return;
        }
        // Starts as category id to "-1" for every category; this map is stored as-is when no saved
        // map exists.
        Map<String, String> versionMap = new HashMap<>();
        boolean allSubscript = true;
        // Dots are considered only if some category has subscript type 1; otherwise the method
        // returns before any dot is published.
        for (int i = 0; i < list.size(); i++) {
            StickerCategoryBean bean = list.get(i);
            if (bean.getSubscriptType() == 1) {
                allSubscript = false;
            }
            versionMap.put(String.valueOf(bean.getId()), "-1");
        }
        if (allSubscript) {
            return;
        }
        // 对比各分类的贴纸id，有新增时显示红点
        boolean showDecalRedDot = false;
        boolean showStickerRedDot = false;
        String tabVersionInfo = PrefUtils.getStickerTabMarkVersion(context);
        Map<String, String> itemMap = new HashMap<>();
        String bottomTabVersionInfo = PrefUtils.getStickerBottomTabMarkVersion(context);
        String stickerMarkInfo = PrefUtils.getStickerMarkInfo(context);
        if (versionMap.size() > 0) {
            if (TextUtil.isEmpty(tabVersionInfo)) {
                showDecalRedDot = true;
            } else {
                // The saved map replaces the default one, so entries for categories no longer
                // listed are kept in what the adapter receives.
                versionMap = JsonUtil.fromJsonType(tabVersionInfo, new TypeToken<Map<String, String>>() {
                });
                if (versionMap != null) {
                    for (int i = 0; i < list.size(); i++) {
                        StickerCategoryBean bean = list.get(i);
                        String savedIds = versionMap.get(String.valueOf(bean.getId()));
                        if (!TextUtil.isEmpty(savedIds)) {
                            if (hasMissingId(bean.getDecalIds(), savedIds)) {
                                showDecalRedDot = true;
                                // A category with new ids gets its saved list replaced by the
                                // current ids, and its entry in the sticker mark record is removed
                                // and saved back.
                                versionMap.replace(String.valueOf(bean.getId()), bean.getDecalIds());
                                if (!TextUtil.isEmpty(stickerMarkInfo)) {
                                    Map<String, String> mark = JsonUtil.fromJsonType(stickerMarkInfo, new TypeToken<Map<String, String>>() {
                                    });
                                    if (mark != null && mark.containsKey(String.valueOf(bean.getId()))) {
                                        mark.remove(String.valueOf(bean.getId()));
                                        PrefUtils.setStickerMarkInfo(context, JsonUtil.toJson(mark));
                                    }
                                }
                            }
                        } else {
                            // A category missing from the saved map also shows the dot and is
                            // added with its ids, or "-1" when it has none.
                            showDecalRedDot = true;
                            versionMap.put(String.valueOf(bean.getId()), TextUtil.isEmpty(bean.getDecalIds()) ?
                                    "-1" : String.valueOf(bean.getDecalIds()));
                        }
                    }
                }
            }


            // The bottom tab uses its own saved map. When none exists, it copies the decal map as
            // it stands at this point and shows the dot.
            if (TextUtil.isEmpty(bottomTabVersionInfo)) {
                showStickerRedDot = true;
                itemMap.putAll(versionMap);
            } else {
                itemMap = JsonUtil.fromJsonType(bottomTabVersionInfo, new TypeToken<Map<String, String>>() {
                });
                if (itemMap != null) {
                    for (int i = 0; i < list.size(); i++) {
                        StickerCategoryBean bean = list.get(i);
                        String savedIds = itemMap.get(String.valueOf(bean.getId()));
                        if (!TextUtil.isEmpty(savedIds)) {
                            if (hasMissingId(bean.getDecalIds(), savedIds)) {
                                showStickerRedDot = true;
                                itemMap.replace(String.valueOf(bean.getId()), bean.getDecalIds());
                            }
                        } else {
                            showStickerRedDot = true;
                            itemMap.put(String.valueOf(bean.getId()), TextUtil.isEmpty(bean.getDecalIds()) ?
                                    "-1" : String.valueOf(bean.getDecalIds()));
                        }
                    }
                }
            }
        }

        // 根据红点点击记录判断是否仍需显示红点
        String stickerMarkClickInfo = PrefUtils.getStickerMarkInfo(context);
        // The mark record is read again here, after any entries removed above. When it is present,
        // it has the last word on both dots.
        if (!TextUtil.isEmpty(stickerMarkClickInfo)) {
            Map<String, String> clickListMap = JsonUtil.fromJsonType(stickerMarkClickInfo, new TypeToken<Map<String, String>>() {
            });
            if (clickListMap != null) {
                for (int i = 0; i < list.size(); i++) {
                    StickerCategoryBean bean = list.get(i);
                    // Only categories with a positive subscript type are checked against their
                    // click records.
                    if (bean.getSubscriptType() > 0) {
                        // The first such category without a click record stops the loop, so the
                        // dot decisions made above stay as they are.
                        if (!clickListMap.containsKey(String.valueOf(bean.getId()))) {
                            break;
                        }
                        RedDotClickMapBean clickRecord = JsonUtil.fromJsonType(clickListMap.get(String.valueOf(bean.getId())), new TypeToken<RedDotClickMapBean>() {
                        });
                        // A click record whose saved ids lack a current id turns both dots on and
                        // ends the loop.
                        if (clickRecord != null && hasMissingId(bean.getDecalIds(), clickRecord.getTabVersionFalg())) {
                            showStickerRedDot = true;
                            showDecalRedDot = true;
                            break;
                        }
                    }
                    // Reached at the last index only when no earlier iteration broke out, so both
                    // dots go off when every category passed. For three categories with complete
                    // click records, i reaches 2 and both are set to false.
                    if (i == list.size() - 1) {
                        showStickerRedDot = false;
                        showDecalRedDot = false;
                    }
                }
            }
        }


        // The adapter receives the decal dot and the version map as JSON for later saving.
        materialAdapter.setDecalRedDot(showDecalRedDot, JsonUtil.toJson(versionMap));
        // Subscribers get the bottom tab map as JSON when its dot is on, and an empty string when
        // it is off.
        if (showStickerRedDot) {
            LiveDataBus.getInstance().with("oversea_red_sticker", String.class).setValue(JsonUtil.toJson(itemMap));
        } else {
            LiveDataBus.getInstance().with("oversea_red_sticker", String.class).setValue("");
        }

        reportStickerMoreInfo(showDecalRedDot);
    }

    /**
     * Sends the first sticker more_info event with is_mark 1 or 0 and then clears the flag. It
     * uses report directly rather than dispatchReport.
     */
    private void reportStickerMoreInfo(boolean isMark) {
        if (statisticsPending) {
            statisticsPending = false;
            StatisticsEvent event = pageStatistics.createEvent("more_info");
            event.putParam("function", "sticker");
            event.putParam("is_mark", String.valueOf(isMark ? 1 : 0));
            pageStatistics.report(event);
        }
    }

    /**
     * Does nothing before initTipView has found the manual create button. The post defers showing
     * until the button has been laid out, so the tip can anchor to it.
     */
    public void showGuideTip() {
        if (manualCreateLayout != null) {
            manualCreateLayout.post(new Runnable() {
                @Override
                public void run() {
                    tipView.setText(getResources().getString(R.string.tip_click_here_to_make_videos));
                    tipView.showTipView(manualCreateLayout);
                }
            });
        }
    }

    /**
     * The tip is anchored to the manual create button inside the head view, and its close button
     * releases it.
     */
    private void initTipView(View view) {
        manualCreateLayout = headView.findViewById(R.id.oversea_main_page_button_manual_create);
        headView = view.findViewById(R.id.main_page_head_view);
        // The tip is created once per view creation and reused by showGuideTip and dismissTip.
        tipView = new CommonTipView(getContext(), 102,
                manualCreateLayout, 1);
        tipView.setCloseVisible(true);
        tipView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.dismissAndRelease();
            }
        });
    }

    /**
     * Dismisses and releases the tip only while it is showing; before initTipView it does nothing.
     */
    public void dismissTip() {
        if (tipView != null && tipView.isTipShowing()) {
            tipView.dismissAndRelease();
        }
    }

    /**
     * Hiding the fragment closes the guide tip; showing it again does not bring the tip back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            dismissTip();
        }
    }

    /**
     * The receiver object is created once and reused, but each call registers it again on the
     * fragment's context for the connectivity action string.
     */
    public void registerNetReceiver() {
        if (netStateReceiver == null) {
            netStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(netStateReceiver, filter);
    }

    /**
     * Unregisters only when a receiver was ever created.
     */
    public void unregisterNetReceiver() {
        if (netStateReceiver != null) {
            getContext().unregisterReceiver(netStateReceiver);
        }
    }

    /**
     * Converts connectivity broadcasts into the "notice_net_change" bus event that the observer in
     * observeViewModels handles. It checks the fragment's context rather than the broadcast's, and
     * postValue delivers the value on the main thread.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkUtils.isNetworkActive(getContext());
            LiveDataBus.getInstance().with("notice_net_change").postValue(connected);
        }
    }
}
