/*
 * Tracks the most recent temperature reported by broadcasts, for PropertyHelper's danger check.
 * register creates one receiver per process and listens for two actions whose names are decoded
 * from Base64 strings. onReceive stores the broadcast's integer extra in a static volatile field.
 */
package com.heytap.statistics.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.heytap.statistics.util.Base64Util;
import com.heytap.statistics.util.LogUtil;

public class TemperatureBroadcastReceiver extends BroadcastReceiver {
    private static String encodedActionPrimary = "b3Bwby5pbnRlbnQuYWN0aW9uLlRIRVJNQUxfTEVWRUxfQ0hBTkdF";
    private static String encodedActionSecondary = "b3BsdXMuaW50ZW50LmFjdGlvbi5USEVSTUFMX0xFVkVMX0NIQU5HRQ==";
    /**
     * Stays at 24 until the first broadcast arrives.
     */
    private static volatile int temperature = 24;
    private static TemperatureBroadcastReceiver instance = null;
    private final String temperatureExtraKey = "currenttemperature";

    public static int getTemperature() {
        return temperature;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the extra is absent, the stored temperature becomes 0.
            temperature = intent.getIntExtra(this.temperatureExtraKey, 0);
            LogUtil.logDebug("TemperatureBroadcastReceiver", "Temperature  is " + temperature);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }

    public static void register(Context context) {
        LogUtil.logDebug("TemperatureBroadcastReceiver", "init   TemperatureBroadcastReceiver  ");
        // The instance is assigned before registering, so a later call does nothing even if the
        // first registration threw.
        if (instance == null) {
            instance = new TemperatureBroadcastReceiver();
            IntentFilter temperatureIntentFilter = new IntentFilter();
            temperatureIntentFilter.addAction(Base64Util.decodeBase64(encodedActionSecondary));
            temperatureIntentFilter.addAction(Base64Util.decodeBase64(encodedActionPrimary));
            try {
                // Registers on the application context, so the receiver is not tied to the
                // caller's lifetime.
                context.getApplicationContext().registerReceiver(instance, temperatureIntentFilter);
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }
    }
}
