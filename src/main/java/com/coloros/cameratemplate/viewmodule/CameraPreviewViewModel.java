/*
 * Backs the sliding template preview. load asks the injected ITemplateProvider for a feed list and
 * publishes an empty, success or error Resource through resultLiveData. The report methods send
 * click and exposure events through two statistics helpers built in the constructor. The
 * constructor injects first, so mTemplateProvider is set before load can run. The loading flag
 * keeps one feed request in flight at a time.
 */
package com.coloros.cameratemplate.viewmodule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.cameratemplate.statistic.TemplateCaptureStatistic;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.ExposureStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 预览滑动的viewModel
 *
 */
public class CameraPreviewViewModel extends BaseViewModel<List<VideoFeedVO>> {
    /**
     * 滑动请求接口
     */
    ITemplateProvider mTemplateProvider;
    /**
     * True from the moment a feed request is subscribed until either callback finishes; load
     * returns early while it is set, so repeated calls do not start overlapping requests.
     */
    private boolean loading = false;
    public TemplateCaptureStatistic captureStatistic;
    public ExposureStatistics exposureStatistics;

    public CameraPreviewViewModel() {
        // Fills mTemplateProvider from route "/template/api" through the matching Autowired class;
        // if it stays null, load does nothing and posts no value.
        ARouter.getInstance().inject(this);
        captureStatistic = new TemplateCaptureStatistic();
        // Tags the capture statistics with the template id held in the app globals at construction
        // time.
        captureStatistic.setTemplateId(AppUtil.getInstance().getAppGlobal().getTemplateId());
        exposureStatistics = new ExposureStatistics();
    }

    public void reportEnterTemplate(String currentPosition, String fromPosition) {
        // currentPosition serves both as the capture statistics page id and as the exposure page's
        // current page, with fromPosition as the referrer and the app launch timestamp attached.
        captureStatistic.setPageId(currentPosition);
        Long startTimestamp = AppLaunchStatistics.getInstance().getStartTimestamp();
        exposureStatistics.setPageInfo("116", currentPosition, fromPosition, startTimestamp);
    }

    /**
     * 加载滑动数据
     */
    @Override
    public void load() {
        if(loading){
            return;
        }
        if(mTemplateProvider != null){
            loading = true;
            // Results are observed on the main thread; each callback posts to resultLiveData and
            // clears loading, so a failed request still allows the next load.
            mTemplateProvider.getVideoFeeds().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<VideoFeedVO>>(){
                @Override
                public void accept(List<VideoFeedVO> templateFeedPage) throws Exception {
                    handleResult(templateFeedPage);
                }

                public void handleResult(List<VideoFeedVO> templateFeedPage) throws Exception {
                    // A null or zero-size list maps to Resource.empty(); a list of 3 feeds maps to
                    // a success carrying that same list.
                    Resource response = (templateFeedPage == null || templateFeedPage.size() == 0) ? Resource.empty() : Resource
                            .success(templateFeedPage);
                    resultLiveData.postValue(response);
                    loading = false;
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) throws Exception {
                    // Only the throwable's message is kept; the data part of the error Resource is
                    // null.
                    Resource response = Resource.error(throwable.getMessage(), null);
                    resultLiveData.postValue(response);
                    loading = false;
                }
            });
        }
    }

    /**
     * 点击滑动模板子项
     *
     * @param currentId 当前子项id
     */
    public void reportItemClick(String currentId) {
        // Apart from item_id, which comes from the argument, the click event carries fixed values:
        // camera_mode photo_mode, rear_front front and is_from_slide "true".
        StatisticsEvent clickEvent = captureStatistic.createEvent("click");
        clickEvent.putParam("item_id", currentId);
        clickEvent.putParam("camera_mode", "photo_mode");
        clickEvent.putParam("rear_front", "front");
        clickEvent.putParam("is_from_slide", String.valueOf(true));
        captureStatistic.report(clickEvent);
    }

    public void reportItemExposure(String position){
        // The position is sent as the item param, with item_type fixed to slide_template.
        StatisticsEvent exposeEvent = exposureStatistics.createEvent("expose");
        exposeEvent.putParam("item_type", "slide_template");
        exposeEvent.putParam("item", position);
        exposureStatistics.report(exposeEvent);
    }
}
