/*
 * Exercises the cutting screen end to end: wideClip fakes a 1920x1080 six-second file and appends
 * it to a new timeline, the clip reaches the activity through IntentDataHolder, a ratio item is
 * found by its text and tapped, then mirror and finish, and CuttingTailorUtil applies the result
 * to the same clip object. The second test checks that a recreated screen keeps its clip. Each
 * test relies on the ClickUtil reset that runs before it.
 */
package com.coloros.videoeditor.editor.cutting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.util.Size;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The crop rectangle of a clip (ratio, mirrored region), chosen on the cutting screen and applied to the clip. */
@RunWith(RobolectricTestRunner.class)
public class FrameCuttingActivityTest {

    @Before
    public void forgetEarlierTaps() {
        // ClickUtil drops a tap within 500 ms of the last one; that time outlives earlier tests
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
    }

    /**
     * The metadata is keyed by a DataSource built from the same absolute path that is passed to
     * appendVideoClip, so the shadow retriever only answers for that file; the 6_000_000 end
     * equals the 6000 ms duration in microseconds.
     */
    private static IVideoClip wideClip() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.mp4");
        // One byte is enough for the file to exist on disk; its contents are never read as video.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ITimeline timeline = EditorEngineGlobalContext.getInstance().createTimeline(1920, 1080, 30);
        String path = file.getAbsolutePath();
        return timeline.appendVideoTrack().appendVideoClip(path, path, 0, false, 0, 6_000_000L, 1920, 1080, path);
    }

    /**
     * Measuring and laying out at 1080x200 first makes the RecyclerView create its children; the
     * first child whose subtree holds a view showing the text is returned, or null if no laid-out
     * child shows it.
     */
    private static View itemWithText(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void squareCropIsReturnedAndAppliedToTheClip() throws Exception {
        IVideoClip clip = wideClip();
        assertNotNull(clip);
        // as the picture-in-picture state hands the clip over
        IntentDataHolder.getInstance().putExtra("data_extra_videoclip", clip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameCuttingActivity.class);
        intent.putExtra("editor_video_id", 7L);
        intent.putExtra("timeline_extra_position", 1_000_000L);
        FrameCuttingActivity cutting = Robolectric.buildActivity(FrameCuttingActivity.class, intent).setup().get();
        // Lets work posted during setup finish before the list is searched.
        ShadowLooper.idleMainLooper();

        View square = itemWithText(cutting.findViewById(R.id.editor_video_adjust_list),
                cutting.getString(R.string.editor_text_aspect_ratio_adjust_1v1));
        assertNotNull(square);
        square.performClick();
        ShadowLooper.idleMainLooper();
        // This tap comes after the ratio pick, so the mirror applies to the square that was just
        // chosen.
        cutting.findViewById(R.id.tv_mirror).performClick(); // keep the outside of the rectangle instead
        ShadowLooper.idleMainLooper();
        cutting.findViewById(R.id.iv_finish).performClick();
        ShadowLooper.idleMainLooper();
        // Finish must both set RESULT_OK and close the screen; the caller reads the rectangle only
        // on that result.
        assertEquals(Activity.RESULT_OK, shadowOf(cutting).getResultCode());
        assertTrue(cutting.isFinishing());

        // the caller applies the returned rectangle (EditorPipState.onActivityResult)
        CuttingTailorUtil.applyCuttingTailor(clip, EditorEngineGlobalContext.getInstance().createEditorEngine());
        Size cut = clip.getCuttedTailorSize();
        assertNotNull(cut);
        // A tolerance of 0.01 allows rounding by a pixel: 1080x1079 gives about 1.0009 and still
        // passes.
        assertEquals(1.0, cut.getWidth() / (double) cut.getHeight(), 0.01); // square, to a pixel
        // The clip's raw effect of type 8 must carry play type 0 and the inverse-region flag set
        // by the mirror tap.
        assertEquals(0, clip.getRawEffectByType(8).getEffectPlayType());
        assertTrue(clip.getRawEffectByType(8).isInverseRegion());
    }

    /** A theme switch or rotation recreates the screen: it stays open on the same clip. */
    @Test
    public void recreatedScreenKeepsItsClip() throws Exception {
        // No extras are given here, so only the clip in IntentDataHolder is needed to open the
        // screen.
        IntentDataHolder.getInstance().putExtra("data_extra_videoclip", wideClip());
        ActivityController<FrameCuttingActivity> controller = Robolectric.buildActivity(FrameCuttingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrameCuttingActivity.class)).setup();
        // recreate tears the activity down and builds a new one through the same controller, so
        // controller.get() below returns the new instance.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        FrameCuttingActivity cutting = controller.get();
        // The new instance must not close itself, and it must rebuild the ratio list with its
        // square item.
        assertFalse(cutting.isFinishing());
        assertNotNull(itemWithText(cutting.findViewById(R.id.editor_video_adjust_list),
                cutting.getString(R.string.editor_text_aspect_ratio_adjust_1v1)));
    }
}
