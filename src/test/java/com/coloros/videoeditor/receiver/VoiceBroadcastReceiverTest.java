/*
 * Tests VoiceBroadcastReceiver and the template preview it opens. A broadcast with no materials
 * extra must start nothing. One with materials must start VoiceTemplatePreviewActivity, passing
 * the materials and sessionId through unchanged and adding source "soloop". The second test builds
 * the preview from that started intent, after storage is granted and user mode is left. It then
 * expects the originContent of the materials JSON to be shown in curly quotes.
 */
package com.coloros.videoeditor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.voice.VoiceTemplatePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The voice assistant's request opens the template preview with the spoken request. */
@RunWith(RobolectricTestRunner.class)
public class VoiceBroadcastReceiverTest {
    /**
     * The receiver is called directly through onReceive, so this action only has to match what the
     * receiver expects, not a registered filter.
     */
    private static final String ACTION = "soloop.intent.action.EDIT_VIDEO_FROM_BREENO";
    /**
     * A result with code 200, one material URI and originContent "beach trip", which the preview
     * is expected to show.
     */
    private static final String MATERIALS = "{\"originContent\":\"beach trip\",\"result\":{\"code\":200},"
            + "\"materials\":[{\"material\":[{\"uri\":\"content://media/external/images/media/1\"}]}]}";

    /** The broadcast starts the preview with the request's extras; one without materials starts nothing. */
    @Test
    public void broadcastOpensPreviewWithMaterialsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // With only a session id the receiver must start nothing, so no activity is queued on the
        // application.
        new VoiceBroadcastReceiver().onReceive(app, new Intent(ACTION).putExtra("sessionId", "s1"));
        assertNull(shadowOf(app).getNextStartedActivity());

        new VoiceBroadcastReceiver().onReceive(app,
                new Intent(ACTION).putExtra("materials", MATERIALS).putExtra("sessionId", "s1"));
        // Read from the application's shadow, because the receiver starts the activity from the
        // context it was given, here the application.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceTemplatePreviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MATERIALS, started.getStringExtra("materials"));
        assertEquals("s1", started.getStringExtra("sessionId"));
        assertEquals("soloop", started.getStringExtra("source"));
    }

    /** With the statement agreed and storage granted, the preview shows the spoken request while it matches templates. */
    @Test
    public void previewShowsSpokenRequest() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        // Leaving user mode stands for the agreed privacy statement, without which the preview
        // would show something else.
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the privacy statement agreed
        new VoiceBroadcastReceiver().onReceive(app,
                new Intent(ACTION).putExtra("materials", MATERIALS).putExtra("sessionId", "s1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        VoiceTemplatePreviewActivity activity =
                Robolectric.buildActivity(VoiceTemplatePreviewActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        // The spoken text from originContent is wrapped in left and right double quotation marks.
        assertEquals("\u201cbeach trip\u201d",
                ((TextView) activity.findViewById(R.id.voice_material_original_text)).getText().toString());
    }
}
