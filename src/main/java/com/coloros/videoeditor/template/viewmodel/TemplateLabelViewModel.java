/*
 * Fetches a single string for a given source and tab from TemplateRepository and posts it on the
 * inherited resultLiveData as a success Resource, or posts the failure message as an error
 * Resource.
 */
package com.coloros.videoeditor.template.viewmodel;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.videoeditor.template.repository.TemplateRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 模板标签ViewModel
 */
public class TemplateLabelViewModel extends BaseViewModel<String> {

    /**
     * Left empty; requests go through loadLabel.
     */
    @Override
    public void load() {
        // nothing to do
    }

    /**
     * The request runs on the io scheduler and its result is observed on the main thread. There is
     * no in-flight guard, so each call posts its own result, in completion order.
     */
    public void loadLabel(String from, String tabId) {
        TemplateRepository.getInstance().requestTemplateAction(from, tabId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        resultLiveData.postValue(Resource.success(s));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                    }
                });
    }

}
