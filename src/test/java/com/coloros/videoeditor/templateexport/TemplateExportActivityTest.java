/*
 * Sets up the template export screen the way CompileActivity does for the UGC flow. A timeline
 * over a one-byte file whose metadata the shadow retriever supplies is stored in the
 * IntentDataHolder under "template_release_timeline". The activity is then built with the
 * saved-video and flag extras. The test checks that the clip-choice fragment fills the container
 * under the replace-selection title. Pressing back must finish the activity and leave the very
 * same timeline object under the key it was read from.
 */
package com.coloros.videoeditor.templateexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateexport.fragment.TemplateClipListFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Exporting a finished project as a template, opened as CompileActivity opens it for the UGC
 * flow: the timeline handed over opens the clip-choice page, and leaving it hands the timeline
 * back under the same key.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateExportActivityTest {

    @Test
    public void clipPageOpensOnTheHandedTimelineAndExitHandsItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "made.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // 12000 ms reported for the file, which covers the clip appended below.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(app);
        // The clip runs from 0 to 10_000_000, that is 10 s if times are in microseconds, inside
        // the 12 s the metadata reports.
        ITimeline timeline = ((MeicamEditorEngine) engine).createTimeline(false);
        ((MeicamVideoTrack) timeline.appendVideoTrack()).appendVideoClip(video.getAbsolutePath(),
                video.getAbsolutePath(), 0, false, 0, 10_000_000L, 0, 0, "video");
        // The activity reads the timeline from this key, and the final assertion expects it back
        // here after exit.
        IntentDataHolder.getInstance().putExtra("template_release_timeline", timeline);

        Intent intent = new Intent(app, TemplateExportActivity.class);
        intent.putExtra("video_path", "content://media/external/video/media/5"); // the saved video, as CompileActivity passes it
        intent.putExtra("is_template", true);
        intent.putExtra("is_ugc_from", true);
        // A label string, not a pixel count, is what this extra carries.
        intent.putExtra("video_height", "1080P");
        TemplateExportActivity activity = Robolectric.buildActivity(TemplateExportActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TemplateClipListFragment);
        assertEquals(activity.getString(R.string.make_same_video_media_replace_select),
                ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());

        // The back click alone must finish the activity and return the timeline to the holder; no
        // looper idle is needed before the checks.
        activity.findViewById(R.id.action_bar_back).performClick();
        assertTrue(activity.isFinishing());
        // assertSame requires the original instance rather than an equal copy, and popExtra
        // removes it so later tests start with an empty key.
        assertSame(timeline, IntentDataHolder.getInstance().popExtra("template_release_timeline", ITimeline.class));
    }
}
