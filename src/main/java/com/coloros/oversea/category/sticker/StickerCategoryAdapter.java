/*
 * Adapts sticker category beans to list items and decides, per item, which task badges and
 * countdowns to show. The fragment feeds it task entities through updateTaskEntities, which
 * rebuilds the id-keyed map and starts filterData. filterData checks each task-linked bean against
 * the limit-task repository on a background scheduler, then swaps the pruned list into place on
 * the main thread. bindItem reads the bean flags set by that filter, the overseas task state from
 * MaterialTaskManage and the task map, and sets the visibility of each view in the
 * StickerCategoryViewHolder that createCategoryViewHolder inflates.
 */
package com.coloros.oversea.category.sticker;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.oversea.category.base.ui.adapter.EffectCategoryAdapter;
import com.coloros.oversea.category.base.ui.viewholder.EffectCategoryViewHolder;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.repository.LimitTaskRepository;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker Category recycleview Adapter
 *
 */
public class StickerCategoryAdapter extends EffectCategoryAdapter<StickerCategoryBean> {
    /**
     * Keyed by task id and rebuilt on every updateTaskEntities call. bindItem looks up each bean's
     * task id here, and only a match shows the countdown view.
     */
    private ArrayMap<Long, TaskEntity> taskEntities = new ArrayMap<>();

    /**
     * Holds the running filter; cancelSubscription disposes it before a new filter starts, so only
     * the latest result reaches the list.
     */
    private Disposable subscription;

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup viewGroup, int viewType) {
        // View holders come from createCategoryViewHolder, so bindItem can expect a
        // StickerCategoryViewHolder unless a subclass overrides that method.
        return this.createCategoryViewHolder(viewGroup, viewType);
    }

    public StickerCategoryAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * A null list is ignored and keeps the old map. Otherwise null entries are skipped, and a
     * repeated task id keeps the last entity. The filter reruns on the current items each time, so
     * completion and expiry are checked again.
     */
    public void updateTaskEntities(List<TaskEntity> entityList) {
        if (entityList == null) {
            return;
        }
        this.taskEntities.clear();
        for (int i = 0; i < entityList.size(); i++) {
            TaskEntity task = entityList.get(i);
            if (task != null) {
                this.taskEntities.put(task.getTaskId(), task);
            }
        }
        filterData(items);
    }

    private void cancelSubscription() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * 过滤过期的任务类型的数据, 在异步线程中完成
     */
    private void filterData(final List<StickerCategoryBean> list) {
        if (list == null) {
            return;
        }
        // Disposing the previous subscription keeps an older, slower filter from overwriting a
        // newer result.
        cancelSubscription();
        // The filter runs on a copy, so the shown list changes only on the main thread.
        final List<StickerCategoryBean> filtered = new ArrayList<>(list);
        subscription = Single.create(new SingleOnSubscribe<List<StickerCategoryBean>>() {
            @Override
            public void subscribe(SingleEmitter<List<StickerCategoryBean>> emitter) throws Exception {
                // Walking from the end lets remove(i) drop an item without shifting the ones not
                // yet visited.
                for (int i = filtered.size() - 1; i >= 0; i--) {
                    StickerCategoryBean bean = filtered.get(i);
                    // Beans with no task id (zero or less) always stay. A task-linked bean is
                    // removed when the repository has no task for it, or when its task is
                    // unfinished and the end time has passed. A finished task stays even after its
                    // end time.
                    if (bean.getTaskId() > 0) {
                        TaskEntity task = LimitTaskRepository.getInstance().getTaskById(bean.getTaskId());
                        if (task != null) {
                            long time = System.currentTimeMillis();
                            // For example, progress 3 of total 3 marks the bean finished, while
                            // progress 1 of 3 with the current time past the end time drops it.
                            // The flag is set on the bean object itself, which the copy shares
                            // with the original list.
                            if (task.getProgress() >= task.getTotalTrans()) {
                                bean.setShowTaskIcon(1);
                            } else if (time > task.getTaskEndTime()) {
                                filtered.remove(i);
                            }
                        } else {
                            filtered.remove(i);
                        }
                    }
                }
                emitter.onSuccess(filtered);
            }
        }).subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    applyFilteredList((List<StickerCategoryBean>) o);
                }

                public void applyFilteredList(List<StickerCategoryBean> filteredList) throws Exception {
                    // The passed-in list is updated in place, so holders of it see the filtered
                    // contents.
                    list.clear();
                    list.addAll(filteredList);
                    // Pointing items at the passed list keeps the adapter and the caller on one
                    // list object.
                    StickerCategoryAdapter.this.items = list;
                    notifyDataSetChanged();
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    // On error the failure is only logged, and the shown list is left as it was.
                    reportFilterError((Throwable)o);
                }

                public void reportFilterError(Throwable throwable) throws Exception {
                    Debugger.logError("StickerCategoryAdapter", "filterData error:" + throwable);
                }
            });
    }

    @Override
    public void bindItem(BaseRecycleViewHolder baseRecycleViewHolder, int position, StickerCategoryBean bean) {
        super.bindItem(baseRecycleViewHolder, position, bean);
        // Holders of any other type get only the base binding.
        if (!(baseRecycleViewHolder instanceof StickerCategoryViewHolder)) {
            return;
        }
        final StickerCategoryViewHolder holder = (StickerCategoryViewHolder) baseRecycleViewHolder;
        Debugger.logDebug("StickerCategoryAdapter", "bindData,position:" + position + ",getSubscriptType:" + bean.getSubscriptType());
        // The corner mark shows only for subscript type 1.
        holder.taskMarkView.setVisibility(bean.getSubscriptType() == 1 ? View.VISIBLE : View.GONE);
        // The task icon shows for task-linked beans the filter has not marked finished; a finished
        // bean has showTaskIcon 1 and hides it.
        if (bean.getTaskId() > 0 && bean.getShowTaskIcon() == 0) {
            holder.taskIcon2.setVisibility(View.VISIBLE);
        } else {
            holder.taskIcon2.setVisibility(View.GONE);
        }
        // The overseas task state drives taskIcon and countdownText. No task hides both, status 1
        // shows the remaining days, status 3 hides both, and any other status shows the lock icon.
        if (bean.getOverseasTaskId() > 0) {
            MaterialTaskBean task = MaterialTaskManage.getInstance().getTask(bean.getOverseasTaskId());
            if (task == null) {
                holder.taskIcon.setVisibility(View.GONE);
                holder.countdownText.setVisibility(View.GONE);
            } else {
                if (1 == task.getTaskStatus()) {
                    holder.taskIcon.setVisibility(View.GONE);
                    holder.countdownText.setVisibility(View.VISIBLE);
                    int countDownTime = task.getCountDownTime();
                    // A count of zero or less shows the expired text. A count of 5 picks the
                    // plural form for 5 and fills in 5.
                    if (countDownTime <= 0) {
                        holder.countdownText.setText(R.string.expired_again);
                    } else {
                        holder.countdownText.setText(String.format(context.getResources().getQuantityString(R.plurals.remaining_days, countDownTime, countDownTime)));
                    }
                } else if (3 == task.getTaskStatus()) {
                    holder.taskIcon.setVisibility(View.GONE);
                    holder.countdownText.setVisibility(View.GONE);
                } else {
                    holder.countdownText.setVisibility(View.GONE);
                    holder.taskIcon.setVisibility(View.VISIBLE);
                    holder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                }
            }
        } else {
            holder.taskIcon.setVisibility(View.GONE);
            holder.countdownText.setVisibility(View.GONE);
        }
        // Beans without a task in the map hide the countdown view, so a recycled holder does not
        // keep showing a previous item's countdown.
        TaskEntity taskEntity = this.taskEntities.get(bean.getTaskId());
        if (taskEntity != null) {
            holder.countdownView.setVisibility(View.VISIBLE);
            holder.countdownView.start(taskEntity.getTaskEndTime());
        } else {
            holder.countdownView.setVisibility(View.GONE);
        }

    }

    /**
     * Every item uses the same layout, whatever the view type.
     */
    protected EffectCategoryViewHolder createCategoryViewHolder(ViewGroup viewGroup, int viewType) {
        return new StickerCategoryViewHolder(
                inflater.inflate(R.layout.effect_category_item, viewGroup, false));
    }
}
