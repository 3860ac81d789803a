/*
 * Robolectric tests of the template camera's entry path. Setup grants the camera, audio and
 * storage permissions, stores a false privacy-alert flag, marks the package migration as done, and
 * registers one camera with id 0 in the shadow camera manager. The first test follows the intent
 * the proxy activity starts into CameraActivity and reads the CameraInfo its fragment received.
 * The second opens CameraActivity with a template and checks the fragment type, its views, and the
 * dialog whose dismissal finishes the page.
 */
package com.coloros.cameratemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.fragment.app.Fragment;

import com.coloros.common.data.CameraInfo;
import com.coloros.common.utils.PrefUtils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The template camera opens from its proxy and shows the camera page for a template. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the activities find these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes false under the preference file and key the privacy alert check uses.
        app.getSharedPreferences("privacy_policy_alert", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_alert_should_show", false).commit();
        PrefUtils.setBoolean(app, "package_change_update", true); // the package migration ran on an earlier start
        // Gives the shadow camera manager one camera, id 0, with empty characteristics.
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", rear);
    }

    /**
     * The proxy hands the camera id and mode on under the keys the camera page reads, and closes;
     * the camera page, with no template, opens the template camera on that lens and mode.
     */
    @Test
    public void proxyForwardsCameraIdAndModeToCameraPage() {
        // Id 1 differs from getIntExtra's default of 0 used below, so the assertions can only pass
        // if the value really was passed on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraProxyActivity.class)
                .putExtra("template_camera_id", 1).putExtra("template_camera_mode", "video");
        // setup() runs the activity through create, start and resume, and the proxy starts the
        // camera page during that.
        CameraProxyActivity proxy = Robolectric.buildActivity(CameraProxyActivity.class, intent).setup().get();
        // Returns the intent the proxy started, or null if it started none.
        Intent next = shadowOf(proxy).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("template_camera_id", 0));
        assertEquals("video", next.getStringExtra("template_camera_mode"));
        assertTrue(proxy.isFinishing());

        // Builds CameraActivity from the very intent the proxy sent, so the page sees exactly what
        // was forwarded.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        // Runs posted work, including any pending fragment transaction, before the container is
        // searched.
        ShadowLooper.idleMainLooper();
        Fragment fragment = camera.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment's arguments carry a serialized CameraInfo under the same key as the intent
        // extra.
        CameraInfo info = (CameraInfo) fragment.getArguments().getSerializable("template_camera_info");
        // The forwarded camera id 1 arrives as cameraType, and the mode "video" as cameraMode.
        assertEquals(1, info.cameraType);
        assertEquals("video", info.cameraMode);
    }

    /**
     * With a template, the camera page shows the template camera with its preview and controls, and
     * over it the notice that this version takes no more template shots; closing the notice closes
     * the page.
     */
    @Test
    public void cameraPageShowsTemplateCamera() {
        TemplateFeedInfo template = new TemplateFeedInfo("t1", "[]", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("template_camera_info", new CameraInfo(0, "video"))
                .putExtra("key_template_info", template);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // With a template present, the container holds a CameraTemplateFragment.
        assertTrue(fragment instanceof CameraTemplateFragment);
        assertNotNull(fragment.getView().findViewById(R.id.preview_view));
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue(fragment.getView().findViewById(R.id.camera_control).isShown());

        // The notice is the most recently shown dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Dismissing the notice starts the page's finish. The looper is idled so that any posted
        // part of that runs before the check.
        notice.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
