/*
 * When NearManager reports theme type one, builds a SauSelfUpdateAgent for the given activity with
 * an alert-dialog theme and starts a self-update check; otherwise it does nothing.
 */
package com.coloros.videoeditor.util.sau;

import android.app.Activity;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.NearManager;
import com.oplus.sauaar.client.SauSelfUpdateAgent;

/**
 * sau更新检查辅助类
 */
public final class SauCheckHelper {
    public static void checkSauUpdate(Activity activity) {
        if (NearManager.isThemeTypeOne()) {
            Debugger.logDebug("SauCheckHelper", "checkSauUpdate");
            SauSelfUpdateAgent sauSelfUpdateAgent = new SauSelfUpdateAgent
                    .SauSelfUpdateBuilder(activity, R.style.NXTheme_ColorSupport_Dialog_Alert)
                    .build();
            sauSelfUpdateAgent.sauCheckSelfUpdate();
        }
    }
}
