/*
 * ARouter provider contract whose one method returns the red-dot count bean as an RxJava Single
 * for callers to subscribe to.
 */
package com.coloros.videoeditor.editor._api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;

import io.reactivex.Single;

public interface IPublicInterfaceProvider extends IProvider {
    /**
     * 获取红点数量
     *
     * @return RedDotNumberBean
     */
    Single<RedDotNumberBean> getRedDotNumber();
}
