/*
 * Loads pages of special-topic items from TemplateRepository and publishes each outcome on the
 * inherited resultLiveData as a loading, success, empty or error Resource. loadData is the entry
 * point for fetching, and the mLoading flag turns overlapping calls into no-ops until the current
 * request's success or error callback clears it. A non-empty response also records an experiment
 * id and parameter, which the getters hand to callers afterwards. The nested factory lets a
 * ViewModelProvider build the model with a chosen starting page.
 */
package com.coloros.videoeditor.template.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.pojo.SpecialTopicResponseData;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.repository.TemplateRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

/**
 * 模板专题ViewModel
 */
public class SpecialTopicViewModel extends BaseViewModel<List<SpecialTopicVO>> {
    private static final String TAG = "SpecialTopicViewModel";

    /**
     * Set before a request starts and cleared in both callbacks of loadData; while it is true,
     * further loadData calls return at once.
     */
    private boolean mLoading;
    /**
     * Both stay null until the first non-empty response, and empty or failed loads leave them at
     * their previous values.
     */
    private String mExpId;
    private String mExpParam;

    /**
     * Hands the starting page to BaseViewModel.
     */
    public SpecialTopicViewModel(int mCurrentPage) {
        super(mCurrentPage);
    }

    /**
     * Left empty; fetching happens through loadData.
     */
    @Override
    public void load() {
    }

    public String getExpId() {
        return mExpId;
    }

    public String getExpParam() {
        return mExpParam;
    }

    /**
     * With refresh true, pageSize is reset to 0 before the request; otherwise the current pageSize
     * is reused. A loading Resource is posted before the fetch begins.
     */
    public void loadData(boolean refresh) {
        if (mLoading) {
            Debugger.logDebug(TAG, "loading...");
            return;
        }
        mLoading = true;
        if (refresh) {
            pageSize = 0;
        }
        Debugger.logDebug(TAG, "mCurrentPage: " + pageSize);
        resultLiveData.postValue(Resource.loadingEmpty());
        // Passes the current pageSize and a fixed 10 as the second argument; pageSize itself is
        // not changed by this method apart from the refresh reset.
        TemplateRepository.getInstance().fetchSpecialTopics(pageSize, 10)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SpecialTopicResponseData>() {
                    @Override
                    public void accept(SpecialTopicResponseData specialTopicResponseData) throws Exception {
                        Resource<List<SpecialTopicVO>> resource;
                        if (specialTopicResponseData != null && specialTopicResponseData.getSpecialTopicVOList() != null
                                && !specialTopicResponseData.getSpecialTopicVOList().isEmpty()) {
                            List<SpecialTopicVO> specialTopicVOList = specialTopicResponseData.getSpecialTopicVOList();
                            // Strips every null element from the response list in place. The
                            // emptiness check ran before this removal, so a list holding only
                            // nulls is posted as a success carrying an empty list.
                            specialTopicVOList.removeAll(Collections.singleton(null));
                            resource = Resource.success(specialTopicVOList);
                            mExpId = specialTopicResponseData.getExpId();
                            mExpParam = specialTopicResponseData.getExpParam();
                        } else {
                            // A null response, a null list or an empty list all become an empty
                            // Resource.
                            resource = Resource.empty();
                        }
                        resultLiveData.postValue(resource);
                        mLoading = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only the throwable's message is forwarded; the Resource carries no data.
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        mLoading = false;
                    }
                });
    }

    /**
     * The modelClass argument is not consulted: create always returns a new SpecialTopicViewModel,
     * cast to T, built with the page given to the factory (0 by default).
     */
    public static class SpecialTopicModelFactory implements ViewModelProvider.Factory {
        int mCurrentPage = 0;

        public SpecialTopicModelFactory() {
            this(0);
        }

        public SpecialTopicModelFactory(int currentPage) {
            mCurrentPage = currentPage;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new SpecialTopicViewModel(mCurrentPage);
        }
    }
}
