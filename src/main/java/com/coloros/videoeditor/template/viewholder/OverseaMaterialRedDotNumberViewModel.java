/*
 * Loads the red dot number through a provider that ARouter injects into mRedDotProvider in the
 * constructor, and publishes the outcome to resultLiveData as a Resource. load subscribes to the
 * request on an I/O thread and handles the result on the main thread. A null bean becomes an EMPTY
 * resource with a new empty bean, a bean becomes a success, and an error becomes an error resource
 * with the throwable's message and an empty bean. Without a provider, load does nothing and
 * nothing is posted.
 */
package com.coloros.videoeditor.template.viewholder;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor._api.IPublicInterfaceProvider;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OverseaMaterialRedDotNumberViewModel extends BaseViewModel<RedDotNumberBean> {
    private static final String TAG = "OverseaMaterialRedDotNumberViewModel";

    @Autowired(name = "/home/public_interface")
    IPublicInterfaceProvider mRedDotProvider;

    public OverseaMaterialRedDotNumberViewModel() {
        // Injection must run here before any load call, because requestRedDotNumber returns early
        // while the provider is null.
        ARouter.getInstance().inject(this);
    }

    @Override
    public void load() {
        requestRedDotNumber();
    }

    private void requestRedDotNumber() {
        if (mRedDotProvider == null) {
            return;
        }

        mRedDotProvider.getRedDotNumber()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RedDotNumberBean>() {
                                @Override
                                public void accept(RedDotNumberBean bean) throws Exception {
                                    Resource resource;
                                    // Observers always receive a non-null bean, even for an empty
                                    // result.
                                    if (bean == null) {
                                        RedDotNumberBean fb = new RedDotNumberBean();
                                        resource = new Resource(Status.EMPTY, fb, null);
                                    } else {
                                        resource = Resource.success(bean);
                                    }
                                    Debugger.logDebug(TAG, "requestNet accept");
                                    // postValue hands the value to the main thread for delivery to
                                    // observers on a later pass, not immediately.
                                    resultLiveData.postValue(resource);
                                }
                            },
                        new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Debugger.logErrorWithThrowable(TAG, "requestNet : oversea mainpage data error",
                                        throwable);
                                    RedDotNumberBean fb = new RedDotNumberBean();
                                    // The message can be null for a throwable that carries none.
                                    Resource resource = Resource.error(throwable.getMessage(), fb);
                                    resultLiveData.postValue(resource);
                                }
                            }
                        );
    }
}
