/*
 * Loads the overseas template feed through a router-provided ITemplateProvider and posts a loading
 * state, then success, empty or error, into resultLiveData.
 */
package com.coloros.videoeditor.template.viewmodel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.VideoFeed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class OverseaTemplateMaterialViewModel extends BaseViewModel<VideoFeed> {

    /**
     * Package-private so the router injector can assign it; it is null until the constructor's
     * injection runs.
     */
    ITemplateProvider mTemplateProvider;

    public OverseaTemplateMaterialViewModel() {
        // Injection runs in the constructor, so mTemplateProvider is set before any load call.
        ARouter.getInstance().inject(this);
    }

    @Override
    public void load() {
        resultLiveData.postValue(Resource.loadingEmpty());

        // With no provider, only the loading state is posted and no final result follows.
        if (null != mTemplateProvider) {
            mTemplateProvider.getVideoFeed(10)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<VideoFeed>() {
                        @Override
                        public void accept(VideoFeed data) throws Exception {
                            Resource result;
                            // Emptiness is judged by the tab list, not the feed list; a null
                            // response also counts as empty.
                            if (null == data || null == data.getTabList() || 0 == data.getTabList().size()) {
                                result = Resource.empty();
                            } else {
                                result = Resource.success(data);
                            }

                            resultLiveData.postValue(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        }
                    });
        }
    }
}
