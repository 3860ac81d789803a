/*
 * Loads the filter options for the template feed page (tabs, clip ranges and duration ranges) from
 * TemplateRepository and publishes them through resultLiveData as a Resource. Each call to load
 * first posts a loading state, then posts a success, empty or error state when the repository
 * stream delivers.
 */
package com.coloros.videoeditor.template.templatefilter;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.coloros.videoeditor.template.templatefilter.feedquery.FeedListQueryVo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class TemplateFilterClassViewModel extends BaseViewModel<FeedListQueryVo> {

    //获取feed页的tab list,clip list，duration list
    @Override
    public void load() {
        Debugger.logDebug("TemplateFilterViewModel", "loadData" );
        resultLiveData.postValue(Resource.loadingEmpty());
        TemplateRepository.getInstance().fetchFeedListQuery().subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<FeedListQueryVo>() {
                    @Override
                    public void accept(FeedListQueryVo feedListQueryVo) throws Exception {
                        Resource<FeedListQueryVo> result = null;
                        // Only the tab list decides success: a null object, null tabs or an empty
                        // tab list gives an empty result, even when clip or duration lists are
                        // present.
                        if (feedListQueryVo != null
                                && feedListQueryVo.getTabs() != null
                                && feedListQueryVo.getTabs().size() != 0) {
                            result = Resource.success(feedListQueryVo);
                        } else {
                            result = Resource.empty();
                        }
                        resultLiveData.postValue(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError("TemplateFilterViewModel", "loadData=" + throwable.getMessage() );
                        // Errors post the message with null data, which replaces whatever options
                        // observers held before.
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                    }
                }
        );
    }
}
