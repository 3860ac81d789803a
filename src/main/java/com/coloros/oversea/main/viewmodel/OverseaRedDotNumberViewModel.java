/*
 * Loads the red-dot count for the oversea main page and publishes it as a Resource through the
 * base class's resultLiveData. The constructor has ARouter inject the provider first, and load()
 * then subscribes to the provider's red-dot stream. A null bean becomes an EMPTY resource holding
 * a fresh default bean, and a non-null bean becomes a success. Any error becomes an error resource
 * carrying the throwable's message and an empty bean, so posted data is never null.
 */
package com.coloros.oversea.main.viewmodel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor._api.IPublicInterfaceProvider;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class OverseaRedDotNumberViewModel extends BaseViewModel<RedDotNumberBean> {

    // Filled in by OverseaRedDotNumberViewModel$$ARouter$$Autowired
    IPublicInterfaceProvider mRedDotProvider;

    public OverseaRedDotNumberViewModel() {
        super();
        // Injection has to run here so mRedDotProvider is set before load() reads it; without it
        // the field stays null and nothing is loaded.
        ARouter.getInstance().inject(this);
    }

    @Override
    public void load() {
        loadRedDotNumber();
    }

    private void loadRedDotNumber() {
        // With no injected provider, nothing is ever posted, so observers of resultLiveData
        // receive no value at all.
        if (mRedDotProvider != null) {
            // subscribeOn puts the subscription on the Android main thread; the callbacks below
            // use postValue, which hands the value to LiveData from whichever thread they run on.
            mRedDotProvider.getRedDotNumber().subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RedDotNumberBean>() {
                @Override
                public void accept(RedDotNumberBean redDotNumberBean) throws Exception {
                    Resource<RedDotNumberBean> resource;
                    if (redDotNumberBean == null) {
                        RedDotNumberBean defaultData = new RedDotNumberBean();
                        // A null bean is mapped to EMPTY with a new default bean rather than null
                        // data, so observers can read the bean without a null check.
                        resource = new Resource<>(Status.EMPTY, defaultData, null);
                    } else {
                        resource = Resource.success(redDotNumberBean);
                    }
                    Debugger.logDebug("OverseaRedDotNumberViewModel", "requestNet accept");
                    resultLiveData.postValue(resource);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Debugger.logErrorWithThrowable("OverseaRedDotNumberViewModel", "oversea mainpage data error", throwable);
                    Resource<RedDotNumberBean> error = Resource.error(throwable.getMessage(), new RedDotNumberBean());
                    resultLiveData.postValue(error);
                }
            });
        }
    }
}
