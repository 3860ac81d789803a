/*
 * Wraps a caption style listener for CaptionStyleEntity to CaptionStyleBean and posts the finish
 * and error callbacks through MainSwitchHandler. convert is the exception: it is forwarded
 * directly on the caller's thread because its result must be returned at once.
 */
package com.coloros.videoeditor.resource.listener;

import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;

import java.util.List;

public class OnCaptionStyleLoadingListenerProxy implements OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean> {
    private OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean> listener;

    public OnCaptionStyleLoadingListenerProxy(OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean> listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadingFinish(final int result, final List<CaptionStyleBean> entities) {
        // The list reference is passed as is, so later changes to it are visible when the posted
        // callback runs.
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingFinish(result, entities);
                }
            });
        }
    }

    @Override
    public void onLoadingError(final int result) {
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingError(result);
                }
            });
        }
    }

    @Override
    public CaptionStyleBean convert(CaptionStyleEntity entity) {
        // Without a listener there is no converter, so every entity converts to null; callers must
        // skip or handle null beans.
        if (listener != null) {
            return listener.convert(entity);
        }

        return null;
    }
}
