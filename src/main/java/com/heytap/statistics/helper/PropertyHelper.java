/*
 * Decides whether the device is in a danger state, as a lazily created singleton. A registered
 * callback's answer always wins. Without one, the state counts as danger when the last temperature
 * from TemperatureBroadcastReceiver is at least 37.
 */
package com.heytap.statistics.helper;

import com.heytap.statistics.IPropertyCallback;
import com.heytap.statistics.util.LogUtil;

public class PropertyHelper {
    private final String TAG = "PropertyHelper";
    private IPropertyCallback callback = null;
    /**
     * Threshold used only when no callback is set.
     */
    private final int dangerThreshold = 37;

    private PropertyHelper() {
    }

    private static class SingleInstance {
        static PropertyHelper instance = new PropertyHelper();

        private SingleInstance() {
        }
    }

    public static PropertyHelper getInstance() {
        return SingleInstance.instance;
    }

    public void setCallback(IPropertyCallback callback) {
        this.callback = callback;
    }

    public boolean isPropertyDanger() {
        boolean danger = true;
        if (this.callback != null) {
            danger = this.callback.isDanger();
        } else if (TemperatureBroadcastReceiver.getTemperature() < dangerThreshold) {
            danger = false;
        }
        LogUtil.logDebug("PropertyHelper", "isPropertyDanger  is " + danger);
        return danger;
    }
}
