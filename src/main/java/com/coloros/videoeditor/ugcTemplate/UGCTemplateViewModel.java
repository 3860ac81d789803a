/*
 * Holds the data for the UGC template screen: a LiveData of topic feed results, a statistic helper
 * and a user-info provider resolved through the router. loadFeedVideoTopic runs the repository
 * request on an IO thread and posts a SUCCESS or ERROR resource, which the activity observes.
 * checkUGCUser sends a check-or-join request whose result is only logged. isLogin returns the
 * guest flag from the provider, resolving the provider first if it is null.
 */
package com.coloros.videoeditor.ugcTemplate;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.repository.UGCTemplateRepository;
import com.coloros.videoeditor.ugcTemplate.data.FeedVideoTopicResponse;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.pribelio.statistic.impl.UGCTemplateStatistic;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UGCTemplateViewModel extends ViewModel {
    public final MutableLiveData<Resource<Object>> checkUGCUserLiveData;
    public final MutableLiveData<Resource<FeedVideoTopicResponse>> feedVideoTopicLiveData;
    public IUserInfoProvider userInfoProvider = null;
    public UGCTemplateStatistic statistic;

    public UGCTemplateViewModel() {
        checkUGCUserLiveData = new MutableLiveData<>();
        feedVideoTopicLiveData = new MutableLiveData<>();
        statistic = UGCTemplateStatistic.getInstance();
        // The provider is resolved by route path, and the cast requires the service at that path
        // to implement IUserInfoProvider.
        userInfoProvider = (IUserInfoProvider) ARouter.getInstance()
                .build("/mine/api")
                .navigation();
        // Initialised with the application-wide context rather than an activity's.
        statistic.initWithContext(AppUtil.getInstance().getAppGlobal().getContext());
    }

    public UGCTemplateStatistic getStatistic() {
        return statistic;
    }

    public final MutableLiveData<Resource<FeedVideoTopicResponse>> getFeedVideoTopicLiveData() {
        return feedVideoTopicLiveData;
    }

    /**
     * The arguments 0 and 1 are passed as they stand; success and failure are only logged and
     * nothing is posted to checkUGCUserLiveData.
     */
    public void checkUGCUser() {
        UGCTemplateRepository
                .getInstance()
                .checkOrJoinActivity(0, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> onCheckUGCUserSuccess(integer), e -> onCheckUGCUserError(e));

    }

    private static void onCheckUGCUserSuccess(Integer data) throws Exception {
        Debugger.logDebug("UGCTemplateViewModel", "loadData, get checkUGCUser success. data :" + data);
    }

    private static void onCheckUGCUserError(Throwable e) throws Exception {
        Debugger.logError("UGCTemplateViewModel", "loadData, get checkUGCUser  error：" + e);
    }

    public void loadFeedVideoTopic() {
        UGCTemplateRepository
                .getInstance()
                .getFeedVideoTopic()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> onFeedVideoTopicSuccess(data), error -> onFeedVideoTopicError(error));

    }

    private void onFeedVideoTopicSuccess(FeedVideoTopicResponse data) throws Exception {
        Debugger.logDebug("UGCTemplateViewModel", "loadData,  getFeedVideoTopic success.");
        // The message is empty for both outcomes, so observers tell them apart by status alone.
        Resource resource = new Resource<>(Status.SUCCESS, data, "");
        getFeedVideoTopicLiveData().postValue(resource);
    }

    private void onFeedVideoTopicError(Throwable e) throws Exception {
        Debugger.logError("UGCTemplateViewModel", "loadData,  getFeedVideoTopic  error：" + e);
        // ERROR carries null data, so observers must check status before casting data.
        Resource resource = new Resource<>(Status.ERROR, null, "");
        getFeedVideoTopicLiveData().postValue(resource);
    }

    public boolean isLogin() {
        // With a provider already held, its current user's guest flag is returned; otherwise the
        // provider is resolved by route again first and kept for later calls.
        if (userInfoProvider != null) {
            return userInfoProvider.getUserInfo().isGuest();
        }
        userInfoProvider = (IUserInfoProvider) ARouter.getInstance()
                .build("/mine/api")
                .navigation();
        return userInfoProvider.getUserInfo().isGuest();
    }
}
