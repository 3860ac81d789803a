/*
 * Exposes the main-page cover info load through IOverseaProvider by handing it to the shared
 * OverseaRepository singleton with needToken set to 1; init needs no setup and does nothing.
 */
package com.coloros.oversea.main.provider;

import android.content.Context;

import com.coloros.oversea.main._api.IOverseaProvider;
import com.coloros.oversea.main.pojo.MainPageCoverInfoBean;
import com.coloros.oversea.main.repository.OverseaRepository;

import io.reactivex.Single;

public class MainPageProvider implements IOverseaProvider {

    @Override
    public Single<MainPageCoverInfoBean> loadMainPageCoverInfo() {
        return OverseaRepository.getInstance().loadMainPageCoverInfo(1);
    }

    @Override
    public void init(Context context) {

    }
}
