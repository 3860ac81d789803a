/*
 * Extends the locking proxy with a template-specific finish call that carries the tab list as well
 * as the templates, posted through MainSwitchHandler like the other callbacks.
 */
package com.coloros.videoeditor.resource.listener;

import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;

import java.util.List;

public class TemplateOnLoadingListenerProxy extends OnLoadingListenerProxy<TemplateEntity> {

    public TemplateOnLoadingListenerProxy(
            OnLoadingListener<TemplateEntity> listener) {
        super(listener);
    }

    /**
     * Not an interface override, so callers must hold a reference of this concrete type to reach
     * it.
     */
    public void onTemplateLoadingFinish(final int result, final List<TemplateEntity> templates,
            final List<AiTabEntity> tabs) {
        Debugger.logDebug("TemplateOnLoadingListenerProxy", "onLoadingFinish onLoadingFinish");
        synchronized (lock) {
            if (listener != null) {
                MainSwitchHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // The listener type is decided when the task runs: a
                            // TemplateOnLoadingListener gets templates and tabs, any other
                            // listener gets onLoadingFinish with the tabs dropped, and null gets
                            // nothing because instanceof is false for null.
                            if (listener instanceof TemplateOnLoadingListener) {
                                ((TemplateOnLoadingListener<TemplateEntity>) listener).onTemplateLoadingFinish(
                                        result, templates, tabs);
                            } else if (listener != null) {
                                listener.onLoadingFinish(result, templates);
                            }
                        }
                    }
                });
            }
        }
    }
}
