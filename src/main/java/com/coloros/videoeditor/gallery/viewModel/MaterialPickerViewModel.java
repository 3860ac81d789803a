/*
 * Backs a material picker screen: it runs label, category and media-list loads on the app thread
 * pool and posts their results to LiveData that the UI observes. As a lifecycle observer it starts
 * a background media-set load on resume, and the first non-empty result produces one "enter"
 * statistics event. The label loaders share one label manager, which must exist (through
 * initLabelManager or prepareUpdate) before loadCategoryLabelData, loadCategoryListData or
 * loadMediaListData run. destroy tears down the handler thread, loader and pending future. The
 * nested factory passes the statistics object and page id into new instances.
 */
package com.coloros.videoeditor.gallery.viewModel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.MediaLableManage;
import com.coloros.videoeditor.gallery.data.MediaSet;
import com.coloros.videoeditor.gallery.dataloader.BaseDataLoader;
import com.coloros.videoeditor.gallery.dataloader.DataLoaderFactory;
import com.coloros.videoeditor.gallery.dataloader.impl.MediaTypeDataLoader;
import com.coloros.videoeditor.gallery.dataloader.param.MediaTypeLoadParam;
import com.coloros.videoeditor.gallery.fragment.BaseMaterialListFragment;
import com.coloros.videoeditor.gallery.model.CategoryInfo;
import com.coloros.videoeditor.mediatype.bean.MediaTypeBean;
import com.coloros.videoeditor.picker.IMaterialPicker;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import java.util.ArrayList;
import java.util.List;

public class MaterialPickerViewModel extends ViewModel implements LifecycleObserver, IMaterialPicker {
    private static final String TAG = "MaterialPickerViewModel";

    private HandlerThread handlerThread = null;
    private Handler handler = null;

    private MutableLiveData<List<MediaItem>> mediaListLiveData = new MutableLiveData<>();
    private MutableLiveData<List<CategoryInfo>> categoryListLiveData = new MutableLiveData<>();
    private MutableLiveData<BaseMaterialListFragment.MaterialFragmentStateMsg> stateLiveData = new MutableLiveData<>();

    private MediaLableManage labelManager;
    private String enterPageId;
    private MediaTypeDataLoader dataLoader;
    private Future loadFuture;

    /**
     * Stays true until a non-empty media load has been reported; after that, every doLoad returns
     * at once.
     */
    private boolean isFirstStatistics = true;

    private MaterialPickStatistics statistics;

    public MaterialPickerViewModel(MaterialPickStatistics statistics, String enterID) {
        enterPageId = enterID;
        this.statistics = statistics;
    }

    public void setEnterSource(String enterSource) {
        statistics.setPageId(enterSource);
    }

    public void setPageSource(String pageSource) {
        statistics.setExperienceId(pageSource);
    }

    public MutableLiveData<BaseMaterialListFragment.MaterialFragmentStateMsg> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * Each call replaces any earlier manager with a new one, and the label load runs in the
     * background, so labels may not be ready when this returns.
     */
    public void initLabelManager() {
        labelManager = new MediaLableManage();
        loadCategoryLabelData();
    }

    /**
     * Makes sure the labels are loaded before an item's labels are read.
     */
    public void prepareUpdate() {
        if (labelManager == null) {
            initLabelManager();
        }
    }

    /**
     * The job reads labelManager when it runs, so the manager must already have been created.
     */
    public void loadCategoryLabelData() {
        Debugger.logDebug(TAG, "loadCategoryLableData");
        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                labelManager.loadCategoryLabels();
                return null;
            }
        });
    }

    /**
     * postValue is needed because the job runs off the main thread; observers get the value on the
     * main thread, and LiveData may merge rapid posts so only the latest is delivered.
     */
    public void loadCategoryListData() {
        Debugger.logDebug(TAG, "loadCategoryListData");
        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                categoryListLiveData.postValue(labelManager.loadCategoryList());
                return null;
            }
        });
    }


    /**
     * The label is captured by the job, so each call posts the media list for its own label; if
     * calls overlap, the one that finishes last wins.
     */
    public void loadMediaListData(String label) {
        Debugger.logDebug(TAG, "loadMediaListData:" + label);
        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                mediaListLiveData.postValue(labelManager.loadMediaList(label));
                return null;
            }
        });
    }

    public MediaLableManage getLabelManager() {
        return labelManager;
    }

    /**
     * The handler thread is quit with quitSafely, so messages already due still run. The loader is
     * released but its field is kept, while the future is cancelled and cleared.
     */
    public void destroy() {
        Debugger.logDebug(TAG, "destroy");
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }

        if (labelManager != null) {
            labelManager.checkLabels();
        }

        if (dataLoader != null) {
            dataLoader.release();
        }

        if (loadFuture != null) {
            loadFuture.cancel();
            loadFuture = null;
        }
    }

    public MutableLiveData<List<MediaItem>> getMediaListLiveData() {
        return mediaListLiveData;
    }

    public MutableLiveData<List<CategoryInfo>> getCategoryListLiveData() {
        return categoryListLiveData;
    }


    @Override
    public MaterialPickStatistics getStatistics() {
        return statistics;
    }

    @Override
    public String getPickerName() {
        return enterPageId;
    }

    /**
     * Runs on every resume of the observed lifecycle. Example: the first resume creates the loader
     * and future; a second resume before the callback finds both set and does nothing; once the
     * report clears them and the flag is false, later resumes stop at the first check.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void doLoad() {
        Debugger.logDebug(TAG, "doLoad mIsFirstStatistics:" + isFirstStatistics);
        if (!isFirstStatistics) {
            return;
        }

        if (dataLoader == null || loadFuture == null) {
            //load data
            MediaTypeLoadParam loadParam = new MediaTypeLoadParam();

            dataLoader = (MediaTypeDataLoader) DataLoaderFactory.create(1);
            loadFuture = dataLoader.loadAsync(BaseApplication.getInstance().getThreadPool(), loadParam, new BaseDataLoader.IDataLoadCallback<List<MediaSet>>() {
                @Override
                public void onDataLoaded(List<MediaSet> data, boolean hasChanged) {

                    // Beans are built in the same order as the loaded sets, which matters because
                    // the report reads them by index.
                    List<MediaTypeBean> mediaTypeBeans = new ArrayList<>();

                    for (int i = 0; i < data.size(); i++) {
                        mediaTypeBeans.add(MediaTypeBean.fromMediaSet(data.get(i)));
                    }

                    Debugger.logDebug(TAG, "IDataLoadCallback:" + mediaTypeBeans.size());
                    // An empty result leaves the flag set, so a later callback that carries data
                    // can still send the report.
                    if (isFirstStatistics && !mediaTypeBeans.isEmpty()) {
                        isFirstStatistics = false;
                        reportEnterEvent(BaseApplication.getAppContext(), mediaTypeBeans);
                    }

                }
            }, false);
        }
    }

    /**
     * Sets the statistics start time from the app launch timestamp, then builds an "enter" event
     * with the enter page and two counts read from the entries at indexes 2 and 1, so the list
     * must hold at least three beans. Afterwards the loader and future are dropped without
     * release, and the cleared flag keeps doLoad from starting again.
     */
    private void reportEnterEvent(Context context, List<MediaTypeBean> mediaTypes) {
        MaterialPickStatistics statistics = getStatistics();
        statistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        StatisticsEvent event = statistics.createEvent("enter");
        event.putParam("enter_page", statistics.getEnterPage());
        event.putParam("video_cnt", String.valueOf(mediaTypes.get(2).getMediaType())).putParam("image_cnt", String.valueOf(mediaTypes.get(1).getMediaType()));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));

        dataLoader = null;
        loadFuture = null;
    }

    /**
     * Whatever class is asked for, create always builds this view model, cast without a check,
     * using the statistics and page id given here.
     */
    public static class MaterialViewModelProvider implements ViewModelProvider.Factory {
        private MaterialPickStatistics statistics;
        private String enterPageId;

        public MaterialViewModelProvider(MaterialPickStatistics statistics, String enterPageId) {
            this.statistics = statistics;
            this.enterPageId = enterPageId;
            Debugger.logDebug(TAG, "MaterialViewModelProvider mEnterPageId:" + this.enterPageId);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> aClass) {
            return (T) new MaterialPickerViewModel(statistics, enterPageId);
        }
    }
}
