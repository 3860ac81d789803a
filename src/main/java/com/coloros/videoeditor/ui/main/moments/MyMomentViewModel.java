/*
 * Backs the moments screen. It asks the shared MyMomentModel to fill LiveData fields that the
 * screen observes, and it reports expose, click and moment-info statistics built from StoryMemory
 * detail strings. Opening a memory runs openMemory or openTimeline, then startEditor and
 * prepareEditor, which shows a loading dialog and loads media, then goEditor, which asks an
 * AIEditorTemplateRecommender for a template. The recommender and dialog fields are shared by
 * these steps and by the dialog callbacks. Whichever of result, no-result, cancel or onCleared
 * comes first releases the recommender and nulls it, so later steps skip it.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.MediaLableManage;
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.AIEditorTemplateRecommender;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MyMomentStatistics;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyMomentViewModel extends BaseViewModel {

    static {
        // Runs once, when the class is first loaded. The label load goes to the app thread pool so
        // that class loading does not wait for it. The job returns null because no result is read.
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                MediaLableManage mediaLableManage = new MediaLableManage();
                mediaLableManage.loadCategoryLabels();
                return null;
            }
        });
    }

    /**
     * Each new list only triggers a moment_info report.
     */
    public void onItemsChanged(List<BaseItemData> list) {
        reportMomentInfo(list);
    }

    /**
     * Sets an empty string on the red-dot bus key as soon as one timeline item holds a memory
     * created today, then stops, so there is at most one post per call. Null items and items
     * without data are logged and skipped. Only ItemDataMomentTimeline items are checked.
     */
    public void notifyRedDot(List<BaseItemData> list) {
        String todayText = ContextUtil.getAppContext().getResources().getString(R.string.timeline_today_text);
        for (BaseItemData itemData : list) {
            if (itemData == null) {
                Debugger.logError(TAG, "baseItemData == null ");
                continue;
            }
            if (itemData.data == null) {
                Debugger.logError(TAG, "baseItemData.mData == null ");
                continue;
            }
            if (itemData instanceof ItemDataMomentTimeline) {
                ItemDataMomentTimeline timeline = (ItemDataMomentTimeline) itemData;
                StoryMemory memory = timeline.data.getMemory();
                // isSameDay compares the memory's creation time with the current clock, so a
                // memory made late yesterday no longer matches after midnight.
                if (memory != null && TimeUtil.isSameDay(memory.createTime, System.currentTimeMillis())) {
                    LiveDataBus.get().with(KEY_MY_MOMENT_RED_DOT, String.class).setValue("");
                    break;
                }
            }
        }
    }

    public void onViewShown() {
    }

    /**
     * Called from the fragment's onCreate. The category labels this screen needs are loaded once per
     * process by the static initializer above, which has run by the time the model exists.
     */
    public void init() {
    }

    /**
     * The list's scroll state: true while it is dragged or settling, false once idle.
     */
    void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    boolean isScrolling() {
        return scrolling;
    }

    void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * Builds one expose event from the visible items, keyed by adapter position. An opt item adds
     * one entry per memory it holds; all of them share the opt item's position and tab_id 0. A
     * timeline item adds one entry, with tab_id 1 when its title equals the localized today text
     * and 2 otherwise. Example: {3: timeline titled today, 4: opt with two memories} gives three
     * entries, at positions 3, 4 and 4 with tab_ids 1, 0 and 0. A null or empty array sends
     * nothing, but an array whose items are all skipped still sends an empty list.
     */
    void reportExpose(MyMomentStatistics statistics, SparseArray<BaseItemData> visibleItems) {
        if (visibleItems == null || visibleItems.size() <= 0) {
            return;
        }
        StatisticsEvent event = statistics.createCustomEvent(
                "116", "expose");
        JsonArray itemArray = new JsonArray();
        int length = visibleItems.size();
        String todayText = ContextUtil.getAppContext().getResources().getString(R.string.timeline_today_text);
        for (int i = 0; i < length; i++) {
            // keyAt returns the position key rather than the slot, so gaps between visible
            // positions are kept in the report.
            int index = visibleItems.keyAt(i);
            BaseItemData item = visibleItems.get(index);
            if (item == null || item.data == null) {
                continue;
            }
            if (item instanceof ItemDataMomentOpt) {
                ItemDataMomentOpt opt = (ItemDataMomentOpt) item;
                if (opt.data != null) {
                    // The cast through raw List treats opt.data as StoryMemory elements. Any other
                    // element type throws ClassCastException in the loop.
                    List<StoryMemory> memories = (List<StoryMemory>) (List) opt.data;
                    for (StoryMemory memory : memories) {
                        JsonObject object = new JsonObject();
                        object.addProperty("item_type", MOMENT);
                        object.addProperty(POSITION, index);
                        object.addProperty("item_id", memory.getTitle());
                        JsonObject itemExt = new JsonObject();
                        itemExt.addProperty("tab_id", 0);
                        itemExt.addProperty("moment_detail", buildMemoryDetail(memory));
                        object.add("item_ext", itemExt);

                        itemArray.add(object);
                    }
                }
            } else if (item instanceof ItemDataMomentTimeline
                    && ((ItemDataMomentTimeline) item).data.getMemory() != null) {
                JsonObject object = new JsonObject();
                object.addProperty("item_type", MOMENT);
                object.addProperty(POSITION, index);
                ItemDataMomentTimeline timeline = (ItemDataMomentTimeline) item;
                JsonObject itemExt = new JsonObject();
                if (TextUtils.equals(todayText, timeline.data.getMemory().getTitle())) {
                    itemExt.addProperty("tab_id", 1);
                } else {
                    itemExt.addProperty("tab_id", 2);
                }
                itemExt.addProperty("moment_detail", buildMemoryDetail(timeline.data.getMemory()));
                object.add("item_ext", itemExt);

                itemArray.add(object);
            }
        }
        event.putParam(ITEM, itemArray.toString());
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * tab_id is 0 for a memory with a type. For a memory with no type, it is 1 when the title
     * equals today's text and 2 otherwise. This is the same 1/2 split as reportExpose, but chosen
     * by isNoType instead of by item class.
     */
    void reportClick(MyMomentStatistics statistics, StoryMemory storyMemory) {
        if (statistics == null || storyMemory == null) {
            return;
        }
        StatisticsEvent event = statistics.createCustomEvent(
                "116", "click");
        event.putParam("moment_name", storyMemory.getTitle());
        if (storyMemory.isNoType()) {
            String todayText = ContextUtil.getAppContext().getResources()
                    .getString(R.string.timeline_today_text);
            if (TextUtils.equals(todayText, storyMemory.getTitle())) {
                event.putIntParam("tab_id", 1);
            } else {
                event.putIntParam("tab_id", 2);
            }
        } else {
            event.putIntParam("tab_id", 0);
        }
        event.putParam("moment_detail", buildMemoryDetail(storyMemory));

        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Unlike reportExpose, each entry is a bare detail string with no position or tab. The method
     * returns early on an empty list or a null statistics field.
     */
    private void reportMomentInfo(List<BaseItemData> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        if (statistics == null) {
            return;
        }

        StatisticsEvent event = statistics.createCustomEvent(
                "108", "moment_info");
        JsonArray itemArray = new JsonArray();
        int length = list.size();
        for (int i = 0; i < length; i++) {
            BaseItemData item = list.get(i);
            if (item == null || item.data == null) {
                continue;
            }
            if (item instanceof ItemDataMomentOpt) {
                ItemDataMomentOpt opt = (ItemDataMomentOpt) item;
                List<StoryMemory> memories = (List<StoryMemory>) (List) opt.data;
                for (StoryMemory memory : memories) {
                    itemArray.add(buildMemoryDetail(memory));
                }
            } else if (item instanceof ItemDataMomentTimeline) {
                ItemDataMomentTimeline timeline = (ItemDataMomentTimeline) item;
                if (timeline.data.getMemory() != null) {
                    itemArray.add(buildMemoryDetail(timeline.data.getMemory()));
                }
            }
        }
        event.putParam("moment_info", itemArray.toString());
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Joins name, type, album key and media count with "*". For location memories, the name and
     * the album key are both replaced by one fixed label. Type is subType when positive, else
     * type. The last += adds the two counts before appending. Example: title "Beach", type 5,
     * subType 0, albumKey "k1", 3 videos and 4 images gives "Beach*5*k1*7". A null memory throws
     * NullPointerException.
     */
    public static String buildMemoryDetail(StoryMemory memory) {
        String detail = "";

        // moment name
        detail += memory.isLocation() ? "地点" : memory.getTitle();
        detail += "*";

        // moment type
        detail += memory.subType > 0 ? memory.subType : memory.type;
        detail += "*";
        // album key
        detail += memory.isLocation() ? "地点" : memory.albumKey;
        detail += "*";
        // media count
        detail += memory.videoCount + memory.imageCount;

        return detail;
    }

    private static final String TAG = "MyMomentViewModel";

    private static final String KEY_MY_MOMENT_RED_DOT = "my_moment_red";

    private static final String ITEM = "item";
    private static final String POSITION = "position";

    private static final String MOMENT = "moment";

    /**
     * timelineItems and selectedItem are filled by loadMoments in load(). optItems gets pages from
     * loadNextPage, or null once everything is loaded. updatedPositions is posted by prepareEditor
     * when a memory has too few items.
     */
    private MutableLiveData<List<BaseItemData>> timelineItems = new MutableLiveData<>();
    private MutableLiveData<List<BaseItemData>> optItems = new MutableLiveData<>();
    private MutableLiveData<SparseIntArray> updatedPositions = new MutableLiveData<>();
    private MutableLiveData<BaseItemData> selectedItem = new MutableLiveData<>();

    /**
     * Created lazily in goEditor and kept until a result, a no-result, the dialog callbacks or
     * onCleared releases it.
     */
    private AIEditorTemplateRecommender recommender = null;
    /**
     * Holds the latest loading dialog; each showLoadingDialog call replaces it.
     */
    private CustomAlertDialog dialog;
    /**
     * Package-private and assigned from outside this class. The dialog's cancel callback uses it
     * without a null check, so it must be set before a dialog is shown.
     */
    MyMomentStatistics statistics;
    private boolean scrolling;

    /**
     * Nothing happens when the model has no items for the memory or the context is not an
     * Activity. Passing true later caps the list at 20 items and runs preferChoices.
     */
    public void openMemory(Context context, StoryMemory memory, int position) {
        List<MediaItem> items = MyMomentModel.getInstance().getMediaItems(memory);
        if (items != null && context instanceof Activity) {
            reportClick(statistics, memory);
            startEditor(context, items, true, memory, position);
        }
    }

    /**
     * Uses the media already held by the item and passes false, so goEditor goes straight to the
     * recommender.
     */
    public void openTimeline(Context context, ItemDataMomentTimeline item, int position) {
        if (item == null) {
            return;
        }
        if (item.data != null && item.data.getMemory() != null) {
            StoryMemory memory = item.data.getMemory();
            List<MediaItem> items = item.data.getItems();
            if (items != null && context instanceof Activity) {
                reportClick(statistics, memory);
                startEditor(context, items, false, memory, position);
            }
        }

    }

    /**
     * Opens with a null title, which goEditor passes to setExtraInfo.
     */
    public void startEditor(Context context, List<MediaItem> list,
                            boolean isShowLoadingAnimation, StoryMemory item, int position) {
        prepareEditor(context, list, isShowLoadingAnimation, item, position, null);
    }

    /**
     * Shows the loading dialog first, then waits on loadMediaItems. With 3 or more items, it sets
     * the is_from_my_moment flag and goes to the editor; with the animation flag and over 20
     * items, only a 20-item subList view is passed. Example: 25 items with the animation gives 20,
     * without it gives 25, and 2 items gives the toast. With fewer than 3 items or null, it shows
     * a toast, asks the model to update the memory, posts {type → position} and dismisses the
     * dialog. On error, it opens the editor with the list it was given.
     */
    public void prepareEditor(Context context, List<MediaItem> list,
                              boolean isShowLoadingAnimation, StoryMemory item, int position,
                              String title) {
        showLoadingDialog(context, context.getResources()
                .getString(R.string.moment_prefer_opting));
        MyMomentModel.getInstance().loadMediaItems(item, list)
                .subscribe(new Consumer<List<MediaItem>>() {
                    @Override
                    public void accept(List<MediaItem> items) throws Exception {
                        if (items != null && items.size() >= 3) {
                            StatisticDataHelper.getInstance()
                                    .put("is_from_my_moment", true);
                            List<MediaItem> dataList = list;
                            if (isShowLoadingAnimation && items.size() > 20) {
                                dataList = items.subList(0, 20);
                            } else {
                                dataList = items;
                            }
                            goEditor(context, dataList, isShowLoadingAnimation, item, title);
                        } else {
                            ScreenUtils.showToast(context, R.string.editor_text_source_clip_not_exist);
                            MyMomentModel.getInstance().updateMemory(item);
                            SparseIntArray sparseIntArray = new SparseIntArray();
                            // One entry, keyed by memory.type, mapping to the adapter position.
                            sparseIntArray.put(item.type, position);
                            updatedPositions.postValue(sparseIntArray);

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StatisticDataHelper.getInstance()
                                .put("is_from_my_moment", true);
                        goEditor(context, list, isShowLoadingAnimation, item, title);
                    }
                });
    }

    /**
     * Both paths create the recommender only when the field is null. A recommender left from an
     * earlier call is reused with the title and extra params it was first given. The animation
     * path first runs preferChoices on the one memory; the other path recommends on the list as
     * given.
     */
    public void goEditor(Context context, List<MediaItem> list,
                         boolean isShowLoadingAnimation, StoryMemory memory, String title) {
        Debugger.logDebug(TAG, " goEditor--list: " + list.size());
        if (isShowLoadingAnimation) {
            if (recommender == null) {
                recommender = new AIEditorTemplateRecommender(context);
                recommender.setExtraInfo(title);
                if (memory.type == 23333) {
                    recommender.putExtraParam("recommendationMode", 1);
                }
            }

            // Wraps the single memory so it fits preferChoices' list input. singletonList is
            // immutable.
            MemoryData data = new MemoryData(memory);
            data.setItems(list);
            List<ItemDataMomentTimeline> wrappedMemories = Collections.singletonList(new ItemDataMomentTimeline(data));

            Debugger.logDebug(TAG, " goEditor--datas: " + wrappedMemories.size());

            MyMomentModel.preferChoices(wrappedMemories, new MyMomentModel.OnPreferListener() {
                @Override
                public void onPreferred(List<ItemDataMomentTimeline> datas) {
                    // Falls back to the given list when preferChoices returns null, an empty list
                    // or an item without data.
                    List<MediaItem> itemList = list;
                    if (datas != null && !datas.isEmpty()) {
                        ItemDataMomentTimeline data = datas.get(0);
                        if (data != null && data.data != null) {
                            itemList = data.data.getItems();
                        }
                    }
                    // The recommender can be released by a dialog callback while preferChoices
                    // runs. In that case no recommendation is started.
                    if (recommender == null) {
                        return;
                    }
                    Debugger.logDebug(TAG, " goEditor--itemList: " + itemList.size());
                    recommender.recommend(itemList, new AIEditorTemplateRecommender.OnResult() {
                        @Override
                        public void onResult(ITimeline timeline, UserSegmentSelector selector) {
                            // Both outcomes release and null the recommender, so the next open
                            // builds a new one. Both also dismiss the loading dialog. Only a
                            // result records the moment id from the detail string.
                            if (recommender != null) {
                                recommender.release();
                                recommender = null;
                            }

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            MyMomentStatistics.setMomentId(buildMemoryDetail(memory));
                        }

                        @Override
                        public void onNoResult() {
                            if (recommender != null) {
                                recommender.release();
                                recommender = null;
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ScreenUtils.showToast(ContextUtil.getAppContext(), R.string.text_ai_captions_generate_failed);
                        }
                    });
                }
            }, 0, new ArrayList<>(), isShowLoadingAnimation);
        } else {

            if (recommender == null) {
                recommender = new AIEditorTemplateRecommender(context);
                recommender.setExtraInfo(title);
                if (memory.type == 23333) {
                    recommender.putExtraParam("recommendationMode", 1);
                }
            }

            // Same result handling as the animation path, applied to the unfiltered list.
            recommender.recommend(list, new AIEditorTemplateRecommender.OnResult() {
                @Override
                public void onResult(ITimeline timeline, UserSegmentSelector selector) {
                    if (recommender != null) {
                        recommender.release();
                        recommender = null;
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    MyMomentStatistics.setMomentId(buildMemoryDetail(memory));
                }

                @Override
                public void onNoResult() {
                    if (recommender != null) {
                        recommender.release();
                        recommender = null;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ScreenUtils.showToast(ContextUtil.getAppContext(), R.string.text_ai_captions_generate_failed);
                }
            });
        }
    }

    /**
     * The dialog is stored in the field so that recommender callbacks and prepareEditor can
     * dismiss it. The cancel listener releases the recommender and reports a 116 click with
     * item_id "cancel". The negative button only releases it. Since releasing nulls the field, a
     * recommender callback arriving later skips the release.
     */
    private void showLoadingDialog(Context context, String title) {
        dialog = CustomDialogHelper.createLoadingDialog(context, title, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (recommender != null) {
                            recommender.release();
                            recommender = null;
                        }

                        // Inside this callback, dialog is the parameter, which shadows the field.
                        StatisticsEvent event = statistics
                                .createCustomEvent("116", "click");
                        event.putParam("item_id", "cancel");
                        statistics.dispatchReport(new BaseStatistic.EventReport(event));
                        dialog.dismiss();

                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (recommender != null) {
                            recommender.release();
                            recommender = null;
                        }
                    }
                });
        // setCancelable(false) turns off back-key and outside-touch cancel.
        dialog.setCancelable(false);
        dialog.setTitleText(title);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * When the model reports that everything is loaded, it posts null instead of requesting
     * another page.
     */
    public void refreshOptList() {
        if (hasCachedData()) {
            optItems.postValue(null);
            return;
        }
        MyMomentModel.getInstance().loadNextPage(optItems);
    }

    /**
     * Reads MyMomentModel.isAllLoaded; the result does not depend on what this view model holds.
     */
    boolean hasCachedData() {
        return MyMomentModel.getInstance().isAllLoaded();
    }

    @Override
    public void load() {
        if (!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked()) {
            return;
        }
        if (!Utils.checkStoragePermission(AppUtil.getInstance().getAppGlobal().getContext())) {
            return;
        }
        MyMomentModel.getInstance().loadMoments(timelineItems, selectedItem);
    }

    public MutableLiveData<List<BaseItemData>> getTimelineItems() {
        return timelineItems;
    }

    public MutableLiveData<List<BaseItemData>> getOptItems() {
        return optItems;
    }

    public MutableLiveData<SparseIntArray> getUpdatedPositions() {
        return updatedPositions;
    }

    public MutableLiveData<BaseItemData> getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (recommender != null) {
            recommender.release();
        }
        recommender = null;

        MyMomentModel.getInstance().reset();
    }
}
