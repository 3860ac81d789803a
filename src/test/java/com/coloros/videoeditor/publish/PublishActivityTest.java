/*
 * Tests PublishActivity started with the extras the export screen passes. The first test checks
 * that the tag is shown with a leading # and the description counter against a limit of 40. It
 * then checks that, with the default network inactive, a publish tap only shows the no-network
 * toast, and the page stays open with the button clickable. The second test taps Publish with a
 * cover image at TOPIC_IMAGE_PATH in place and waits for the upload to fail. It then expects the
 * failure toast, a clickable Publish button and a hidden uploading dialog.
 */
package com.coloros.videoeditor.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.coloros.common.utils.ClickUtil;
import com.coloros.videoeditor.main.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The publish page as the export screen opens it: the campaign tag with its '#', the
 * description counter, and a publish tap without network that keeps the page and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @Test
    public void publishPageShowsTagAndCountAndRefusesToPublishOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "out.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 64 zero bytes: the page only needs a file at the path, and it is never played here.
            out.write(new byte[64]);
        }
        Intent intent = new Intent(app, PublishActivity.class);
        intent.putExtra("output_video_path", video.getAbsolutePath());
        intent.putExtra("output_video_path_absolute", video.getAbsolutePath());
        intent.putExtra("publish_tag", "Summer");
        // The duration and both ids are passed as strings.
        intent.putExtra("publish_play_duration", "15000");
        intent.putExtra("publish_activity_id", "12");
        intent.putExtra("publish_task_id", "34");
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("#Summer", ((TextView) activity.findViewById(R.id.publish_tag_text_view)).getText().toString());
        ((EditText) activity.findViewById(R.id.publish_edit_text)).setText("hello");
        // The count is the text length over the limit: "hello" has 5 characters, so "5/40".
        assertEquals("5/40", ((TextView) activity.findViewById(R.id.publish_word_count)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow reports the default network as inactive, which is what
        // the page checks before publishing.
        shadowOf(cm).setDefaultNetworkActive(false);
        activity.findViewById(R.id.publish_button).performClick();
        ShadowLooper.idleMainLooper();
        // The toast is the only feedback for the refused tap, so its text is read from the latest
        // toast's view.
        assertEquals(activity.getString(R.string.has_no_network),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Still clickable, so the user can retry once the network is back.
        assertTrue(activity.findViewById(R.id.publish_button).isClickable());
        assertFalse(activity.isFinishing());
    }

    /** A publish tap online: the upload fails (the server is offline here); the page re-enables Publish and says so. */
    @Test
    public void failedUploadReEnablesPublishAndSaysSo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "out.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // The cover has to exist at the activity's fixed path before the tap, and its folder may
        // not exist yet, hence mkdirs.
        File cover = new File(PublishActivity.TOPIC_IMAGE_PATH);
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, PublishActivity.class);
        intent.putExtra("output_video_path", video.getAbsolutePath());
        // Only the video path is passed, unlike the first test; the tag and ids are left unset.
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Without the reset, the tap could fall inside the click window started by an earlier
        // click and be ignored.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L); // taps within 500 ms are dropped
        activity.findViewById(R.id.publish_button).performClick();
        // The upload fails off the main thread, so this polls up to 200 × 25 ms (5 s) for a toast,
        // draining the looper each time.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.topic_publish_fail),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(activity.findViewById(R.id.publish_button).isClickable());
        // Reads the private uploadingDialog field by reflection, so renaming that field breaks
        // this assertion.
        assertFalse(((Dialog) ReflectionHelpers.getField(activity, "uploadingDialog")).isShowing());
    }
}
