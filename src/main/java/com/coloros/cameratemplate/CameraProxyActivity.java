/*
 * Relays a launch to the camera route: it copies the template camera id and mode from its own
 * intent into a bundle, navigates there and finishes. If reading the extras or navigating throws,
 * the error is only logged and this activity stays open.
 */
package com.coloros.cameratemplate;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.utils.Debugger;

public class CameraProxyActivity extends BaseCommonActivity {
    private static final String TAG = "CameraProxyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forwards the template camera extras to the camera page and closes itself
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = new Bundle();
            // A missing id becomes 0, and a missing mode is passed on as null.
            bundle.putInt("template_camera_id", getIntent().getIntExtra("template_camera_id", 0));
            bundle.putString("template_camera_mode", getIntent().getStringExtra("template_camera_mode"));
            ARouter.getInstance().build("/Camera/activity")
                    .with(bundle).navigation(this);
            finish();
        } catch (Exception e) {
            Debugger.logError(TAG, " getIntent param error");
        }
    }
}
