package com.coloros.oversea.main._api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.coloros.oversea.main.pojo.MainPageCoverInfoBean;

import io.reactivex.Single;

/**
 * 首页海外服务
 */
public interface IOverseaProvider extends IProvider {

    /**
     * 获取首页封面数据接口
     * @return Single<MainPageCoverInfoBean>
     */
    public Single<MainPageCoverInfoBean> loadMainPageCoverInfo();
}
