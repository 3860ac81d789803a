/*
 * Serves the red-dot count by returning the Single from the OverseaRepository singleton unchanged;
 * init needs no setup.
 */
package com.coloros.videoeditor.editor.provider;

import android.content.Context;

import com.coloros.oversea.main.repository.OverseaRepository;
import com.coloros.videoeditor.editor._api.IPublicInterfaceProvider;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;

import io.reactivex.Single;

public class PublicInterfaceProvider implements IPublicInterfaceProvider {

    @Override
    public Single<RedDotNumberBean> getRedDotNumber() {
        return OverseaRepository.getInstance().loadRedDotNumber();
    }

    @Override
    public void init(Context context) {
    }
}
