/*
 * Forwards each progress update to a wrapped listener by posting it through MainSwitchHandler, so
 * the listener is called by that handler rather than inside onProgress(); a null listener ignores
 * updates.
 */
package com.coloros.common.networklib.callback;

import com.coloros.common.networklib.utils.MainSwitchHandler;

public class ProgressListenerProxy implements ProgressListener {

    private ProgressListener listener;

    public ProgressListenerProxy(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(final long progress, final long total, final boolean done) {
        if(listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress, total, done);
                }
            });
        }
    }
}
