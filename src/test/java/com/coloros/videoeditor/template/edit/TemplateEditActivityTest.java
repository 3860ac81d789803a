/*
 * Drives the template edit screen under Robolectric. filledTemplate builds an engine timeline
 * holding one short video clip. Each test puts that timeline into the shared IntentDataHolder
 * singleton under both keys the screen reads, then builds the activity from an intent carrying a
 * TemplateFeedInfo and a clip-info JSON list, and idles the main looper. One test checks the
 * preview fragment and the hand-off to CompileActivity. The others check the clip strip's single
 * selected item, its tip text and layout, and that a long press on the thumbnail is consumed. The
 * holder outlives each activity, so every test fills it again before building its own.
 */
package com.coloros.videoeditor.template.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.editor.CompileActivity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoTrack;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.fragment.TemplatePreviewFragment;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The template edit screen as the picker opens it (the filled template's timeline in the
 * intent holder, the feed info in the intent) shows the preview page, and "generate" hands the
 * timeline to the export screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditActivityTest {

    /**
     * One second if clip times are counted in microseconds. 5 * SECOND is 5,000,000, which falls
     * inside the 8000 ms that the shadow reports for the picked file.
     */
    private static final long SECOND = 1_000_000L;

    /**
     * Builds a timeline with one track and one clip backed by a file that exists on disk. The
     * file's real content is never decoded, because the shadow retriever answers metadata queries
     * for its path.
     */
    private static ITimeline filledTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A single byte is enough: only the path has to exist, and the registered metadata
            // stands in for the content.
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // Registered per data source, so only a lookup on this exact absolute path reports a video
        // of 8000 ms.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(app);
        // The cast assumes the global context hands out this concrete engine type, and fails with
        // ClassCastException otherwise. The clip appended next takes the file from 0 to 5 *
        // SECOND, so it lands at track 0, clip 0.
        ITimeline timeline = ((MeicamEditorEngine) engine).createTimeline(false);
        ((MeicamVideoTrack) timeline.appendVideoTrack()).appendVideoClip(video.getAbsolutePath(),
                video.getAbsolutePath(), 0, false, 0, 5 * SECOND, 0, 0, "video");
        return timeline;
    }

    @Test
    public void previewShowsAndGenerateOpensExport() throws Exception {
        // Both holder keys get the same timeline object. They are filled before the activity is
        // built, so the values are present while its lifecycle runs.
        ITimeline timeline = filledTemplate();
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        IntentDataHolder.getInstance().putExtra("key_template_timeline", timeline);
        // The "[]" argument and the "[]" clip list below give the screen no clips to list. This
        // test only follows the preview-and-generate path.
        TemplateFeedInfo feedInfo = new TemplateFeedInfo("tpl-9", "[]", null);
        feedInfo.videoId = "v1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class);
        intent.putExtra("key_template_info", feedInfo);
        intent.putExtra("template_video_clip_info_list", "[]");
        // The export intent checked below carries compile_source 2, not this 1, so the screen sets
        // its own value rather than copying this one.
        intent.putExtra("key_template_source", 1);
        // setup() runs the activity through create, start, resume and visible. Idling the looper
        // then runs posted work, such as a pending fragment commit, before the container is
        // inspected.
        TemplateEditActivity activity = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.template_edit_container);
        assertTrue(page instanceof TemplatePreviewFragment);
        // The click is followed by another idle, so posted work that starts the next activity has
        // run before the started-intent queue is read.
        page.getView().findViewById(R.id.template_edit_generate).performClick();
        ShadowLooper.idleMainLooper();

        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompileActivity.class.getName(), export.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is missing, so a missing value fails here
        // instead of passing.
        assertEquals(2, export.getIntExtra("compile_source", 0));
        // popExtra also removes the entry, so this test leaves no draft info in the shared holder.
        assertNotNull(IntentDataHolder.getInstance().popExtra("data_extra_draft_info", Object.class));
    }

    /** The picker's clip info (the template's one slot) shows as the selected clip of the strip, its tip readable. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void clipStripShowsThePickedClip() throws Exception {
        ITimeline timeline = filledTemplate();
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        IntentDataHolder.getInstance().putExtra("key_template_timeline", timeline);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class);
        intent.putExtra("key_template_info", new TemplateFeedInfo("tpl-9", "[]", null));
        // trackIndex 0 and clipIndex 0 point at the only clip filledTemplate appends, giving the
        // strip exactly one entry.
        intent.putExtra("template_video_clip_info_list", "[{\"trackIndex\":0,\"clipIndex\":0}]");
        // The fixed 411dp by 891dp screen gives the strip a real size. The tip's width and bottom
        // checked below are therefore laid-out values rather than zero.
        TemplateEditActivity activity = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView strip = activity.findViewById(R.id.template_clip_list);
        // One JSON entry gives one laid-out child.
        assertEquals(1, strip.getChildCount());
        assertTrue(strip.getChildAt(0).isSelected());
        TextView tip = strip.getChildAt(0).findViewById(R.id.tv_edit_tip);
        assertEquals(activity.getString(R.string.template_click_editor), tip.getText().toString());
        // getDimension returns pixels as a float. A 0.5 tolerance absorbs rounding between the
        // resource value and the size the TextView reports.
        assertEquals(activity.getResources().getDimension(R.dimen.template_clip_edit_text_size), tip.getTextSize(), 0.5f);
        // The tip must have been measured (width above 0) and must end within its item (bottom no
        // lower than the item's height).
        assertTrue(tip.getWidth() > 0 && tip.getBottom() <= strip.getChildAt(0).getHeight());
    }

    /** A long press on the picked clip is consumed, so lifting the finger does not click the clip as well. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void longPressOnClipIsConsumed() throws Exception {
        ITimeline timeline = filledTemplate();
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        IntentDataHolder.getInstance().putExtra("key_template_timeline", timeline);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class);
        intent.putExtra("key_template_info", new TemplateFeedInfo("tpl-9", "[]", null));
        intent.putExtra("template_video_clip_info_list", "[{\"trackIndex\":0,\"clipIndex\":0}]");
        TemplateEditActivity activity = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView strip = activity.findViewById(R.id.template_clip_list);
        // performLongClick returns true only when a listener consumed the event, which is what
        // keeps the following click from firing.
        assertTrue(strip.getChildAt(0).findViewById(R.id.edit_thumbnailView).performLongClick());
    }
}
