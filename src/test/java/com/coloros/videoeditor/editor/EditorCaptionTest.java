/*
 * Checks where the editor places typed captions and how it snaps rotations, on an editor opened
 * with one 10_000 video whose timeline runs to 10_000_000. addCaptionAtCurrentTime is called
 * directly with the arguments the caption state passes, and the timeline's caption list is read
 * back in the order the captions were added.
 */
package com.coloros.videoeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.util.PointFUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A caption typed in the caption state lands on the editor's timeline at the playhead, for
 * three seconds or up to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCaptionTest {

    @Test
    public void typedCaptionIsAddedForThreeSecondsAtThePlayhead() throws Exception {
        // The playhead starts at 0 on the new editor.
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        // as EditorCaptionState commits the input dialog's text
        BaseCaption caption = editor.editorControlView.addCaptionAtCurrentTime("Hello", "", false,
                System.currentTimeMillis(), "", 0.0F, null, null, null, 0, null, 0);
        assertNotNull(caption);
        ITimeline timeline = editor.editorEngine.getTimeline();
        List<BaseCaption> captions = timeline.getCaptionList();
        assertEquals(1, captions.size());
        assertEquals("Hello", captions.get(0).getText());
        // From playhead 0 the caption covers 0 to 3_000_000.
        assertEquals(0L, captions.get(0).getInTime());
        assertEquals(3_000_000L, captions.get(0).getOutTime());

        editor.editorEngine.seekTo(9_800_000L, 0); // near the end: the last half second is taken
        // From 9_800_000 a three-second caption would run past 10_000_000, so it ends at the
        // timeline's end and starts 500_000 before it, at 9_500_000.
        editor.editorControlView.addCaptionAtCurrentTime("Bye", "", false,
                System.currentTimeMillis(), "", 0.0F, null, null, null, 0, null, 0);
        captions = timeline.getCaptionList();
        assertEquals(2, captions.size());
        assertEquals("Bye", captions.get(1).getText());
        assertEquals(9_500_000L, captions.get(1).getInTime());
        assertEquals(10_000_000L, captions.get(1).getOutTime());
    }

    /** A caption turned to 350 degrees snaps to the nearest quarter turn, the full turn 360, not 270. */
    @Test
    public void captionTurnedNearAFullTurnSnapsToIt() throws Exception {
        // 350 lies 10 from 360 but 80 from 270, so both the static helper and the editor's own
        // method must give 360 rather than 270 or 0.
        assertEquals(360f, PointFUtils.getNearestAutoAlignRotateDegree(350f), 0f); // caption templates
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        assertEquals(360f, editor.getNearestAutoAlignRotateDegree(350f), 0f); // captions and stickers
    }
}
