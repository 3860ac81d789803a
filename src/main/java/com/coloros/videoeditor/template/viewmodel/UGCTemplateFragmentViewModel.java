/*
 * Loads pages of user-generated template videos from the repository and posts them on the
 * inherited resultLiveData as loading, empty, success or error. The page index lives in the
 * inherited pageSize field and is changed only through nextPage and setCurrentPage.
 */
package com.coloros.videoeditor.template.viewmodel;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.pojo.UGCFeedVideoResponse;
import com.coloros.videoeditor.template.repository.TemplateRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class UGCTemplateFragmentViewModel extends BaseViewModel<UGCFeedVideoResponse> {
    private static final String TAG = "UGCTemplateFragmentViewModel";

    /**
     * Each call posts a loading placeholder and requests 10 items for the current page index. No
     * dedup is done across pages.
     */
    @Override
    public void load() {
        resultLiveData.postValue(Resource.loadingEmpty());
        TemplateRepository.getInstance().fetchUgcFeedVideos(
                        pageSize, 10).subscribeOn(AndroidSchedulers
                .mainThread()).subscribe((new Consumer<UGCFeedVideoResponse>() {
            @Override
            public void accept(UGCFeedVideoResponse ugcFeedVideoResponse) throws Exception {
                Resource<UGCFeedVideoResponse> result;
                // A null response, or one whose video list is missing or empty, is posted as empty
                // rather than success.
                if (ugcFeedVideoResponse == null || ugcFeedVideoResponse.getVideoFeedVOList() == null
                        || ugcFeedVideoResponse.getVideoFeedVOList().size() == 0) {
                    result = Resource.empty();
                } else {
                    result = Resource.success(ugcFeedVideoResponse);
                }
                resultLiveData.postValue(result);
            }
        }), (new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Debugger.logDebug(TAG, "loadData, error:" + throwable.getMessage());
                resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
            }
        }));
    }

    /**
     * pageSize is the zero-based page index, so page 0 is the first page.
     */
    public boolean isFirstPage() {
        return pageSize == 0;
    }

    public void nextPage() {
        pageSize ++;
    }

    public void setCurrentPage(int currentPage) {
        pageSize = currentPage;
    }

}
