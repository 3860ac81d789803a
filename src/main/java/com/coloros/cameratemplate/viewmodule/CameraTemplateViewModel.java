/*
 * Drives the camera template page. load requests a feed page of 10 items for the current camera
 * type and posts a loading Resource, then an empty, success or error one. After a response it
 * reports how long the request took. startStatistics must run before load completes and before any
 * report method is called, since all of them use the cameraStatistics it creates.
 */
package com.coloros.cameratemplate.viewmodule;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.mvvm.Resource;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateCameraStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * 相机模板viewModel
 */
public class CameraTemplateViewModel extends BaseViewModel<VideoFeed> {
    /**
     * 模板请求接口
     */
    ITemplateProvider mTemplateProvider;
    public CameraInfo cameraInfo;
    public TemplateCameraStatistics cameraStatistics;
    /**
     * Set at the start of load and read by reportLoadDuration to measure the request time in
     * milliseconds.
     */
    public Long startTime;

    public CameraTemplateViewModel() {
        ARouter.getInstance().inject(this);
        // cameraInfo starts as a fresh CameraInfo; its cameraType is sent with each page request.
        cameraInfo = new CameraInfo();
    }

    public void startStatistics(Context context, String currentId){
        cameraStatistics = new TemplateCameraStatistics(currentId);
        // Passes the app launch timestamp as the start time for these camera statistics.
        cameraStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
    }
    /**
     * 加载模板数据
     */
    @Override
    public void load() {
       startTime = System.currentTimeMillis();
       // Loading is posted before the provider check, so when there is no provider the observers
       // stay in the loading state.
       resultLiveData.postValue(Resource.loadingEmpty());
        if( mTemplateProvider != null){
            // Requests a page size of 10 for cameraInfo.cameraType, with results delivered on the
            // main thread.
            mTemplateProvider.getVideoFeedPage(10, cameraInfo.cameraType).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VideoFeed>(){
                @Override
                public void accept(VideoFeed videoFeed) throws Exception {
                    handleResult(videoFeed);
                }

                public void handleResult(VideoFeed videoFeed) throws Exception {
                    // The result is empty when the feed or its tab list is null or has no tabs; a
                    // feed with 4 tabs yields a success.
                    Resource response = (videoFeed == null || videoFeed.getTabList() == null || videoFeed.getTabList().size() == 0) ?
                            Resource.empty() : Resource.success(videoFeed);
                    resultLiveData.postValue(response);
                    // Success and error both report the load duration, so every finished request
                    // is timed.
                    reportLoadDuration();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) throws Exception {
                    Resource response = Resource.error(throwable.getMessage(), null);
                    resultLiveData.postValue(response);
                    reportLoadDuration();
                }
            });
        }
    }

    /**
     * 点击模板tab
     *
     * @param groupList 父类型list
     * @param index 当前index
     * @param currentType 当前子类型
     */
    public void reportItemClick(ArrayList<String> groupList, int index,String currentType) {
        // Nothing is reported for a null or empty groupList; otherwise index must be a valid
        // position in it.
        if(groupList != null && !groupList.isEmpty()) {
            String groupType = groupList.get(index);
            cameraStatistics.reportTabSelect(groupType, currentType);
        }
    }

    /**
     * 上报模板打开数据
     *
     * @param startLoadTime 开始加载时间
     * @param index 模板位置
     * @param flag 模板打开的启动标志 (启动点标志)
     */
    public void reportLoadTime(long startLoadTime, int index,boolean flag) {
        long diff = System.currentTimeMillis() - startLoadTime;
        // Durations of 50 ms or less are dropped; a load started 120 ms ago with index 2 reports
        // 120 and "2" together with the flag.
        if(diff > 50) {
            cameraStatistics.reportPageDuration(diff, String.valueOf(index), flag);
        }
    }

    /**
     * 点击模板点位
     *
     * @param itemType 子项类型
     * @param fromSlide 是否来自slide页面
     */
    public void reportEvent(String itemType, boolean fromSlide) {
        cameraStatistics.reportItemClick(itemType, fromSlide);
    }

    /**
     * 上报load耗时
     */
    public void reportLoadDuration(){
        // The elapsed time is sent as a string, so a startTime 1000 ms before the callback yields
        // "1000", with the trailing flag false.
        long diff = System.currentTimeMillis() - startTime;
        cameraStatistics.reportLoad(String.valueOf(diff),pageSize,false);
    }
}
