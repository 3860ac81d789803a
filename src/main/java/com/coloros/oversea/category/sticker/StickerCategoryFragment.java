/*
 * Shows the sticker category list by plugging a StickerCategoryAdapter and an activity-scoped
 * StickerCategoryViewModel into the base category fragment. onCreateView reads the red-dot setting
 * and sets up statistics first. onViewCreated observes the task live data, asks the view model to
 * load tasks, and loads the categories. Each category sync reruns the new-mark check and pushes
 * the cached task list into the adapter, which filters task items. A click opens the limit-task
 * landing page when the repository holds a task for the item, and the material preview otherwise.
 * Mark state is kept as JSON maps in preferences and announced to the tab through LiveDataBus.
 */
package com.coloros.oversea.category.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.oversea.category.base.data.EffectCategoryBean;
import com.coloros.oversea.category.base.ui.EffectCategoryListFragment;
import com.coloros.oversea.category.base.ui.adapter.EffectCategoryAdapter;
import com.coloros.oversea.category.base.viewmodel.EffectCategoryViewModel;
import com.coloros.oversea.preview.PreviewMaterialActivity;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.limitTask.LimitTaskInfo;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.template.pojo.RedDotClickMapBean;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sticker Category显示Fragment
 */
public class StickerCategoryFragment extends EffectCategoryListFragment {
    private Context context;
    protected StickerCategoryViewModel stickerViewModel;
    protected StickerCategoryAdapter stickerAdapter;
    private OverseaMaterialLibraryStatistics stickerStatistics;

    private boolean redDotEnabled;
    private boolean showNewMark = true;

    @Override
    public void onItemClick(View view, int position, EffectCategoryBean item) {
        // Every bridge overload casts to StickerCategoryBean, so the list must hold only that
        // type, or the cast throws ClassCastException.
        onItemClick(view, position, (StickerCategoryBean) item);
    }

    @Override
    public void onItemSelected(View view, int position, EffectCategoryBean item, boolean b) {
        onItemSelected(view, position, (StickerCategoryBean) item, b);
    }

    @Override
    public void onItemSelected(View view, int position, Object item, boolean b) {
        onItemSelected(view, position, (StickerCategoryBean) item, b);
    }

    @Override
    protected boolean isCategoryLocked(EffectCategoryBean category) {
        // A category counts as locked while its limit task is unfinished, the same rule that shows
        // taskIcon2 in the adapter.
        return isLimitTaskItem((StickerCategoryBean) category);
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        onItemClick(view, position, (StickerCategoryBean) item);
    }

    @Override
    protected EffectCategoryAdapter createAdapter() {
        // The adapter receives the categoryList object itself rather than a copy.
        stickerAdapter = new StickerCategoryAdapter(getContext(), categoryList);
        return stickerAdapter;
    }

    @Override
    protected EffectCategoryViewModel<StickerCategoryBean> createViewModel() {
        // Scoped to the activity, so other fragments of the same activity get the same view model
        // and task list.
        stickerViewModel = ViewModelProviders.of(getActivity()).get(StickerCategoryViewModel.class);
        return stickerViewModel;
    }

    protected boolean isLimitTaskItem(StickerCategoryBean item) {
        // Null items, items without a task and items already marked finished by the adapter's
        // filter are not locked.
        return item != null && item.getTaskId() > 0 && item.getShowTaskIcon() == 0;
    }

    @Override
    protected void initStatistics(Activity activity) {
        super.initStatistics(activity);
        // Set after the base call, so this value replaces whatever the base assigned.
        this.functionName = "sticker";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before the base view is created, so redDotEnabled and stickerStatistics are ready
        // first.
        initSettings();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // navigateToLimitTask routes with this context, so clicks rely on this view having been
        // created.
        this.context = getActivity();
        dataLoadView.setVisibility(View.GONE);
        // The view lifecycle owner is the lifecycle owner, so this observer lives as long as the
        // fragment's view.
        stickerViewModel.getTaskLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                onTaskListChanged((List<TaskEntity>) o);
            }

            public void onTaskListChanged(List<TaskEntity> taskEntities) {
                Debugger.logDebug(TAG, "onViewCreated onChanged");
                // updateTaskEntities starts the asynchronous filter, which notifies later; the
                // immediate notify rebinds at once so the countdown views reflect the new task
                // map.
                stickerAdapter.updateTaskEntities(taskEntities);
                List<StickerCategoryBean> list = stickerAdapter.getItems();
                if (list != null && list.size() > 0) {
                    stickerAdapter.notifyDataSetChanged();
                }
            }
        });
        // Tasks and categories load independently. syncCategoryList also pushes the view model's
        // task list in, so the adapter is updated from either path.
        stickerViewModel.loadTaskList();
        loadData();
    }

    /**
     * 贴纸分类列表Item点击事件处理
     *
     * @param view     Item View对象
     * @param position 被点击的Item位置
     * @param item     Item数据对象
     */
    public void onItemClick(View view, final int position, final StickerCategoryBean item) {
        // A fast repeat click is dropped, and so is any item without a preview URL, whether or not
        // it is task-linked.
        boolean fastDoubleClick = ClickUtil.isFastClick();
        if (fastDoubleClick) {
            Debugger.logDebug(TAG, "onItemClick");
            return;
        }
        if (TextUtils.isEmpty(item.getPreviewUrl())) {
            Debugger.logDebug(TAG, "onItemClick previewPictureUrl empty");
            return;
        }
        // For task-linked items the repository lookup decides the route. An existing task opens
        // the limit-task landing page with this category id, and a missing one falls back to the
        // preview.
        if (item.getTaskId() > 0) {
            new AsyncDbCommand() {
                @Override
                protected Object executeQuery() {
                    return queryTask();
                }

                protected TaskEntity queryTask() {
                    return LimitTaskRepository
                            .getInstance()
                            .getTaskById(item.getTaskId());
                }
            }.setCallback(new DaoResultCallback<TaskEntity>() {
                @Override
                public void onResult(TaskEntity taskEntity) {
                    if (taskEntity != null) {
                        Debugger.logDebug(TAG, "onItemClicked goToLimitTaskLandActivity");
                        navigateToLimitTask(taskEntity, item.getId());
                    } else {
                        openPreview(item, position);
                    }
                }
            }).execute();
        } else {
            openPreview(item, position);
        }
    }

    private void navigateToLimitTask(TaskEntity taskEntity, int categoryId) {
        // The task entity travels as JSON of its LimitTaskInfo form, tagged with the home page as
        // its source.
        ARouter.getInstance().build("/limit_task_land/activity")
                .withString("limit_task_info", JsonUtil.toJson(LimitTaskInfo.transformTaskEntity(taskEntity)))
                .withString("source", "home_page")
                .withInt("categoryId", categoryId)
                .navigation(context);
    }

    private void openPreview(StickerCategoryBean item, int position) {
        // The preview gets the category id, both task ids, the category name, the preview URL and
        // the list position.
        Intent intent = new Intent(getActivity(), PreviewMaterialActivity.class);
        intent.putExtra("category", item.getId());
        intent.putExtra("taskId", item.getTaskId());
        intent.putExtra("key_material_source", 1);
        intent.putExtra("key_category_name", item.getCategoryName());
        intent.putExtra("key_preview_url", item.getPreviewUrl());
        intent.putExtra("key_material_task_id", item.getOverseasTaskId());
        intent.putExtra("source_function_category_position", position);
        startActivity(intent);
    }

    public void onItemSelected(View view, int position, StickerCategoryBean item, boolean isSelected) {
    }

    private void initSettings() {
        this.redDotEnabled = VideoUtils.getBoolean(getContext(),"pref_open_message_remind", true);
        initMaterialLibraryStatistics(getContext());
    }

    @Override
    public void syncCategoryList(List items) {
        // An empty sync stops after the base call and leaves the marks and the task map as they
        // were.
        super.syncCategoryList(items);
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        // Marks are recomputed before the task list is pushed, and the adapter's filter then runs
        // on the synced items.
        selectCategoryByParams();
        List<TaskEntity> tasks = stickerViewModel.getTaskList();
        if (tasks != null) {
            stickerAdapter.updateTaskEntities(tasks);
        }
    }

    private void initMaterialLibraryStatistics(Context context) {
        stickerStatistics = new OverseaMaterialLibraryStatistics(context);
        // Statistics take the app launch start time and a previous page id derived from the
        // hosting activity's class name, so getActivity must not be null here.
        stickerStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        stickerStatistics.setPageId(StatisticsHelper.getPrePageIdOf(getActivity().getClass().getSimpleName()));
    }

    /**
     * Works out, for each category, whether its corner mark should show, and whether the sticker
     * tab needs a new mark. It reads two preference JSON maps keyed by category id, may drop stale
     * click records from one of them, and posts the tab version map only when the tab mark is
     * needed.
     */
    protected void selectCategoryByParams() {
        Debugger.logDebug(TAG, "setStickerNewMarkShow mRedDotSwitch:" + this.redDotEnabled);
        if (!this.redDotEnabled) {
            return;
        }

        // 解析获取本地点击过的spliceMark存储的信息值
        String clickedMarkInfo = PrefUtils.getStickerMarkInfo(activity);
        Map<String, String> hashMap = new HashMap<>();
        // 是否存在带角标的分类，不存在则无需处理标记
        boolean hasSubscriptMark = false;
        for (int i = 0; i < categoryList.size(); i++) {
            StickerCategoryBean beanMD = (StickerCategoryBean) categoryList.get(i);

            // Every category starts at -1 in the tab version map, and that is what gets posted
            // when no tab record has been saved yet.
            hashMap.put(String.valueOf(beanMD.getId()), "-1");
            if (beanMD.getSubscriptType() != 1) {
                continue;
            }

            hasSubscriptMark = true;
            // 本地不存在spliceMarkInfo数据为没点击过，需要显示
            if (TextUtil.isEmpty(clickedMarkInfo)) {
                // setHidden receives the need-to-show result, so true here means the mark is
                // wanted.
                beanMD.setHidden(true);
                Debugger.logDebug(TAG,"setStickerNewMarkShow show pos:" + i);
                continue;
            }

            boolean isNeedShow = true;
            // The click map is parsed again for every marked category; when parsing gives null,
            // the mark keeps showing.
            Map<String, String> clickedMarkMap = JsonUtil.fromJsonType(clickedMarkInfo, new TypeToken<Map<String, String>>() {});
            String redDotFlag = String.valueOf(beanMD.getId());
            if (clickedMarkMap != null) {
                // 存储信息中存在spliceMark数据，需要判断是否更新过
                if (!TextUtil.isEmpty(clickedMarkMap.get(redDotFlag))) {
                    RedDotClickMapBean redDotClickMapBean = JsonUtil.fromJsonType(clickedMarkMap.get(redDotFlag), new TypeToken<RedDotClickMapBean>() {});
                    String versionFlag = beanMD.getDecalIds();
                    // The mark is hidden only when a click record parses, its click state is 1,
                    // and the current decal ids add none beyond the recorded ones.
                    if (!(redDotClickMapBean == null || hasNewVersion(versionFlag, redDotClickMapBean.getTabVersionFalg())) && redDotClickMapBean.getTabClickState() == 1) {
                        isNeedShow = false;
                    }
                }
            }
            Debugger.logDebug(TAG, "setStickerNewMarkShow isNeedShow:" + isNeedShow + "pos:" + i);
            beanMD.setHidden(isNeedShow);
        }

        // Without any category of subscript type 1, the tab mark is left alone.
        if (!hasSubscriptMark) {
            return;
        }

        // 是否需要显示title_mark
        int isNeed2ShowTitleMark = 0;
        String hasClickedTabMarkInfo = PrefUtils.getStickerTabMarkVersion(activity);
        // The map holds one entry per category, so this is true whenever the list is not empty.
        if (hashMap.size() > 0) {
            if (TextUtil.isEmpty(hasClickedTabMarkInfo)) {
                // 判断是否有new红点
                isNeed2ShowTitleMark = 1;
            } else {

                // From here the map is the saved tab record. A category missing from it is added
                // with its decal ids, or -1 when it has none. A category whose decal ids gained a
                // new id gets the new ids and loses its click record, so its corner mark shows
                // next time. Either case asks for the tab mark.
                hashMap = JsonUtil.fromJsonType(hasClickedTabMarkInfo, new TypeToken<Map<String, String>>() {});
                if (hashMap != null) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        StickerCategoryBean stickerCategoryBean = (StickerCategoryBean) categoryList.get(i);
                        String redDotFlag = hashMap.get(String.valueOf(stickerCategoryBean.getId()));
                        if (TextUtil.isEmpty(redDotFlag)) {
                            String tabMarkVersion = TextUtil.isEmpty(stickerCategoryBean.getDecalIds()) ? "-1" : stickerCategoryBean.getDecalIds();
                            hashMap.put(String.valueOf(stickerCategoryBean.getId()), tabMarkVersion);
                            isNeed2ShowTitleMark = 1;
                        } else if (hasNewVersion(stickerCategoryBean.getDecalIds(), redDotFlag)) {
                            hashMap.replace(String.valueOf(stickerCategoryBean.getId()), stickerCategoryBean.getDecalIds());
                            if (!TextUtil.isEmpty(clickedMarkInfo)) {
                                Map<String, String> clickedMarkMap = JsonUtil.fromJsonType(clickedMarkInfo, new TypeToken<Map<String, String>>() {});
                                if (clickedMarkMap != null) {
                                    String key = String.valueOf(stickerCategoryBean.getId());
                                    if (clickedMarkMap.containsKey(key)) {
                                        clickedMarkMap.remove(key);
                                        PrefUtils.setStickerMarkInfo(context,JsonUtil.toJson(clickedMarkMap));
                                    }
                                }
                            }
                            isNeed2ShowTitleMark = 1;
                        }
                    }
                }
            }
        }

        // A last pass over the click records can change the tab mark. It stops at the first
        // subscript category with no record and keeps the flag. It sets the flag at the first
        // record whose ids gained a new one. Reaching the last category otherwise clears the flag.
        // For example, with category A (subscript, ids 1,2, record 1,2) followed by plain category
        // B, the pass reaches B and clears the flag.
        String getLocalTabMarkInfo = PrefUtils.getStickerMarkInfo(context);
        if (!TextUtil.isEmpty(getLocalTabMarkInfo)) {
            Map<String, String> localMarkMap = JsonUtil.fromJsonType(getLocalTabMarkInfo, new TypeToken<Map<String, String>>() {});
            if (localMarkMap != null) {
                for (int i = 0; i < categoryList.size(); i++) {
                    StickerCategoryBean stickerCategoryBean = (StickerCategoryBean) categoryList.get(i);
                    if (stickerCategoryBean.getSubscriptType() > 0) {
                        if (!localMarkMap.containsKey(String.valueOf(stickerCategoryBean.getId()))) {
                            break;
                        }
                        RedDotClickMapBean redDotClickMapBean = JsonUtil.fromJsonType(localMarkMap.get(String.valueOf(stickerCategoryBean.getId())), new TypeToken<RedDotClickMapBean>() {});
                        if (redDotClickMapBean != null && hasNewVersion(stickerCategoryBean.getDecalIds(), redDotClickMapBean.getTabVersionFalg())) {
                            isNeed2ShowTitleMark = 1;
                            break;
                        }
                    }
                    if (i == categoryList.size() - 1) {
                        isNeed2ShowTitleMark = 0;
                        break;
                    }
                }
            }
        }

        if (isNeed2ShowTitleMark == 1) {
            Bundle bundle = new Bundle();
            // Only the bundle carries the tab version map; this method does not save it to
            // preferences.
            bundle.putString("sticker_mark_version_json", JsonUtil.toJson(hashMap));
            LiveDataBus.get().with("notify_tab_show_mark").setValue(bundle);
        }
    }

    /**
     * Returns true when any comma-separated id in the first string is missing from the second, and
     * false when either string is empty. For example "3,4,5" against "3,4" is true because 5 is
     * missing, while "3" against "3,4" is false, so removed ids never count. Ids are compared as
     * exact strings, with no trimming.
     */
    private boolean hasNewVersion(String newSpliceFlag, String markedCategoryIds) {
        if (TextUtil.isEmpty(newSpliceFlag) || TextUtil.isEmpty(markedCategoryIds)) {
            return false;
        }
        String[] newSpliceFlags = newSpliceFlag.split(",");
        String[] versionMark = markedCategoryIds.split(",");
        boolean isNew = false;
        for (int i = 0; i < newSpliceFlags.length; i++) {
            if (isNew) {
                break;
            }
            for (int j = 0; j < versionMark.length; j++) {
                if (newSpliceFlags[i].equals(versionMark[j])) {
                    break;
                }
                if (j == versionMark.length - 1) {
                    isNew = true;
                }
            }
        }
        return isNew;
    }
}
