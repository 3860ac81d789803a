/*
 * Holds the capture statistics for the camera page, created in the constructor and tagged with the
 * template id from the app globals; getCaptureStatistic returns that same instance, which the
 * public field also exposes.
 */
package com.coloros.cameratemplate.viewmodule;

import androidx.lifecycle.ViewModel;

import com.coloros.cameratemplate.statistic.TemplateCaptureStatistic;
import com.coloros.common.utils.AppUtil;

/**
 * 相机页面的module
 */
public class TemplateCameraModule extends ViewModel {
    public TemplateCaptureStatistic captureStatistic;

    public TemplateCameraModule(){
        captureStatistic = new TemplateCaptureStatistic();
        captureStatistic.setTemplateId(AppUtil.getInstance().getAppGlobal().getTemplateId());
    }

    public TemplateCaptureStatistic getCaptureStatistic(){
        return captureStatistic;
    }
}
