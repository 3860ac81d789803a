/*
 * Exposes template lookups and favorite changes from TemplateRepository to the play screen. Most
 * lookups wrap a repository observable in LiveData through LiveRxStreams.toLiveData; the favorite
 * check subscribes itself and posts into its own MutableLiveData. The two VideoFeedVO methods fire
 * repository writes whose results and errors are received but not passed on to any caller.
 */
package com.coloros.videoeditor.template.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.common.mvvm.LiveRxStreams;
import com.coloros.common.mvvm.Resource;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.repository.TemplateRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 模板播放ViewModel
 */
public class TemplatePlayViewModel extends ViewModel {

    /**
     * Each call starts from a new repository observable and returns the LiveData made from it.
     */
    public LiveData<Resource<String>> loadTemplateUrl(String templateId) {
        return LiveRxStreams.toLiveData(TemplateRepository.getInstance().fetchTemplateInfo(templateId));
    }

    public LiveData<Resource<Boolean>> loadLikeStatus(String tabId, String feedId) {
        return LiveRxStreams.toLiveData(TemplateRepository.getInstance().deleteRemoteTemplate(tabId, feedId));
    }

    /**
     * An empty or null templateId returns a LiveData that never receives a value; otherwise the
     * check runs on io and its Boolean is posted as a success.
     */
    public LiveData<Resource<Boolean>> loadFavoriteStatus(String templateId) {
        final MutableLiveData<Resource<Boolean>> liveData = new MutableLiveData<>();
        if (TextUtils.isEmpty(templateId)) {
            return liveData;
        }
        TemplateRepository.getInstance().isFavorite(templateId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        liveData.postValue(Resource.success(aBoolean));
                    }
                });
        return liveData;
    }

    public LiveData<Resource<String>> loadTemplateCover(String templateId) {
        return LiveRxStreams.toLiveData(TemplateRepository.getInstance().fetchTemplateStatus(templateId));
    }

    public LiveData<Resource<String>> loadTemplateTitle(String templateId) {
        return LiveRxStreams.toLiveData(TemplateRepository.getInstance().fetchTemplateExtra(templateId));
    }

    /**
     * Sends the feed to the repository's addFavorite on io. The returned id reaches handleResult,
     * which does nothing, and the error consumer absorbs failures, which keeps RxJava from routing
     * them to its global error handler.
     */
    public void submitVideoFeed(VideoFeedVO vo) {
        TemplateRepository.getInstance().addFavorite(vo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    public void handleResult(String id) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Works like submitVideoFeed but calls removeFavorite, with results and errors handled the
     * same way.
     */
    public void updateVideoFeed(VideoFeedVO vo) {
        TemplateRepository.getInstance().removeFavorite(vo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        handleResult(s);
                    }

                    public void handleResult(String id) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
