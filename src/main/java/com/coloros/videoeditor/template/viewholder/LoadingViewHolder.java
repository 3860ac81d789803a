/*
 * Holder for a loading placeholder row whose LightningView animation is started and stopped
 * through start and stop; both do nothing if the layout has no lightning_view.
 */
package com.coloros.videoeditor.template.viewholder;

import android.view.View;

import com.coloros.common.ui.LightningView;
import com.coloros.videoeditor.template.R;

public class LoadingViewHolder extends BaseTypeViewHolder {
    LightningView lightningView;
    public LoadingViewHolder(View view) {
        super(view);
        lightningView = view.findViewById(R.id.lightning_view);
    }

    public void start() {
        if (lightningView == null) {
            return;
        }

        lightningView.startAnimation();
    }

    public void stop() {
        if (lightningView == null) {
            return;
        }

        lightningView.stopAnimation();
    }
}
