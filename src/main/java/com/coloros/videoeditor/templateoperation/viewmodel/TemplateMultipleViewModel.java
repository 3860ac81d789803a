/*
 * Decides whether the landing page uses the new UI by resolving an A/B test result and publishing
 * it as LiveData. requestAbTest subscribes to fetchAbTestValue on an IO thread, wraps the response
 * in a TemplateMultipleABTestBean, keeps it in abTestBean and posts it to abTestResult; on error
 * it posts a disabled bean instead. fetchAbTestValue reads a cached hit flag from the default
 * SharedPreferences. With no cache it waits for the network result and stores it; otherwise it
 * answers from the cache at once and refreshes the cache in the background. isNewUi, getExpId and
 * getAbTestParam read abTestBean, so they return defaults until a result has arrived.
 */
package com.coloros.videoeditor.templateoperation.viewmodel;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.templateoperation.data.TemplateMultipleABTestBean;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

public class TemplateMultipleViewModel extends ViewModel {
    private final static  String TAG = "TemplateMultipleViewModel";

    /**
     * Latest result, written from the IO-thread callbacks of requestAbTest and read by the
     * getters; null until the first result or error arrives.
     */
    private TemplateMultipleABTestBean abTestBean;
    private MutableLiveData<TemplateMultipleABTestBean> abTestResult = new MutableLiveData<>();
    /**
     * Handle for the latest requestAbTest subscription; a second call overwrites it, so
     * cancelRequest can only dispose the most recent one.
     */
    private Disposable requestDisposable;

    public MutableLiveData<TemplateMultipleABTestBean> getAbTestResult() {
        return abTestResult;
    }

    /**
     * landPageId is only logged. Both callbacks use postValue because they run on an IO thread,
     * and LiveData delivers the posted value to observers on the main thread.
     */
    public void requestAbTest(int landPageId) {
        requestDisposable = fetchAbTestValue().subscribeOn(Schedulers.io()).subscribe(new Consumer<AbTestResponseBean>() {
            @Override
            public void accept(AbTestResponseBean abTestResponseBean) throws Exception {
                Debugger.logDebug(TAG, "requestAbTestResult apply ,landPageId:" + landPageId
                        + ",abTestResponseBean:" + abTestResponseBean);
                TemplateMultipleABTestBean abTestBean = new TemplateMultipleABTestBean();
                abTestBean.setAbTestResponse(abTestResponseBean);
                // Only an isHit of exactly 1 enables the new UI; a cached value of 2, which is
                // stored for a miss, yields false.
                abTestBean.setEnabled(abTestResponseBean.getIsHit() == 1);
                TemplateMultipleViewModel.this.abTestBean = abTestBean;
                abTestResult.postValue(abTestBean);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Debugger.logError(TAG, "requestAbTestResult error:" + throwable.getMessage());
                throwable.printStackTrace();
                // On failure observers still receive a bean, disabled and with no response set, so
                // isNewUi reports false.
                TemplateMultipleABTestBean abTestBean = new TemplateMultipleABTestBean();
                abTestBean.setEnabled(false);
                TemplateMultipleViewModel.this.abTestBean = abTestBean;
                abTestResult.postValue(abTestBean);
            }
        });
    }

    /**
     * The cache key holds -1 when absent, 1 for a hit and 2 for a miss, and that value decides
     * which branch builds the returned Flowable.
     */
    private Flowable<AbTestResponseBean> fetchAbTestValue() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext().getApplicationContext());
        int hitValue = sharedPreferences.getInt("key_land_page_use_new_ui", -1);
        Debugger.logDebug(TAG, "getABTestValue hitValue:" + hitValue);
        Flowable<AbTestResponseBean> abTestFlowable;
        // No cached decision: the returned Flowable performs the network call and, inside map,
        // stores the experiment id and hit flag before passing the response on unchanged.
        if (hitValue == -1) {
            abTestFlowable = CommonRepository.getInstance().getAbTest("Recommendation.getLandingPage").
                    map(new Function<AbTestResponseBean, AbTestResponseBean>() {
                        @Override
                        public AbTestResponseBean apply(AbTestResponseBean abTestResponseBean) throws Exception {
                            Debugger.logDebug(TAG, "getABTestValue abTestResponseBean:" + abTestResponseBean);
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext().getApplicationContext());
                            if (abTestResponseBean != null) {
                                String expId = abTestResponseBean.getExpItemId();
                                // Nothing is cached when the response has no experiment id, so the
                                // next call goes to the network again.
                                if (!TextUtils.isEmpty(expId)) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("key_land_page_ab_test_expid", expId);
                                    if (abTestResponseBean.getIsHit() == 1) {
                                        editor.putInt("key_land_page_use_new_ui", 1);
                                    } else {
                                        editor.putInt("key_land_page_use_new_ui", 2);
                                    }
                                    // commit writes synchronously on the subscribing thread, which
                                    // requestAbTest sets to IO.
                                    editor.commit();
                                }
                            }
                            return abTestResponseBean;
                        }
                    });
        } else {
            // Cached decision present: a separate background request refreshes the cache for later
            // calls, while this call answers from the cache. That request's result is only logged.
            CommonRepository.getInstance().getAbTest("Recommendation.getLandingPage").
                    subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).
                    map(new Function<AbTestResponseBean, AbTestResponseBean>() {
                        @Override
                        public AbTestResponseBean apply(AbTestResponseBean abTestResponseBean) throws Exception {
                            Debugger.logDebug(TAG, "getABTestValue abTestResponseBean:" + abTestResponseBean);
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext().getApplicationContext());
                            if (abTestResponseBean != null) {
                                String expId = abTestResponseBean.getExpItemId();
                                if (!TextUtils.isEmpty(expId)) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("key_land_page_ab_test_expid", expId);
                                    if (abTestResponseBean.getIsHit() == 1) {
                                        editor.putInt("key_land_page_use_new_ui", 1);
                                    } else {
                                        editor.putInt("key_land_page_use_new_ui", 2);
                                    }
                                    editor.commit();
                                }
                            }
                            return abTestResponseBean;
                        }
                    }).subscribe(new FlowableSubscriber<AbTestResponseBean>() {
                @Override
                public void onSubscribe(Subscription s) {
                    // Requests without limit so every emission reaches onNext.
                    s.request(Long.MAX_VALUE);

                }

                @Override
                public void onNext(AbTestResponseBean abTestResponseBean) {
                    onAbTestSuccess(abTestResponseBean);
                }

                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onComplete() {

                }

                public void onAbTestSuccess(AbTestResponseBean abTestResponseBean) {
                    Debugger.logDebug(TAG, "getABTestValue onSuccess:" + abTestResponseBean);
                }
            });
            // Rebuilds a response from the cache; for example, hitValue 2 gives isHit 2 and
            // therefore a disabled bean. The expid falls back to an empty string if it was never
            // stored.
            AbTestResponseBean abTestResponseBean = new AbTestResponseBean();
            abTestResponseBean.setIsHit(hitValue);
            abTestResponseBean.setExpItemId(sharedPreferences.getString("key_land_page_ab_test_expid", ""));
            abTestFlowable = Flowable.just(abTestResponseBean);
        }
        return abTestFlowable;
    }

    /**
     * Disposing drops the pending callbacks so no later value is posted; a result that was already
     * posted stays in abTestBean.
     */
    public void cancelRequest() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    public boolean isNewUi() {
        return abTestBean != null && abTestBean.getEnabled();
    }

    /**
     * Returns an empty string before any result arrives, and also after an error, since the error
     * bean has no response.
     */
    public String getExpId() {
        String expId = "";
        if(abTestBean != null) {
            AbTestResponseBean abTestResponseBean = abTestBean.getAbTestResponse();
            if(abTestResponseBean != null) {
                expId = abTestResponseBean.getExpItemId();
            }
        }
        return expId;
    }

    public String getAbTestParam() {
        String abTestParam = "";
        if(abTestBean != null) {
            AbTestResponseBean abTestResponseBean = abTestBean.getAbTestResponse();
            if(abTestResponseBean != null) {
                abTestParam = abTestResponseBean.getExpParam();
            }
        }
        return abTestParam;
    }
}
