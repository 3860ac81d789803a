/*
 * Drives the editor's PiP tab end to end. Each test opens the editor with one 10 s clip, taps the
 * tab at adapter position 5 and taps Add, which starts the material picker for a result. It then
 * feeds a pick back through returnPick. Assertions read the engine timeline, where track 0 holds
 * the main clip and track 1 the PiP clips, and the panel views that swap Add for the selected
 * clip's buttons. returnPick refills the shared picked list that EditorOpener also uses, so each
 * call replaces the previous pick.
 */
package com.coloros.videoeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.util.PickerUtils;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The PiP tab's Add puts the video picked in the material picker on a PiP track. */
@RunWith(RobolectricTestRunner.class)
public class EditorPipTest {

    @Test
    public void addOnThePipPanelPutsThePickedVideoOnAPipTrack() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        RecyclerView tabs = editor.findViewById(R.id.editor_preview_tab);
        EditorOpener.tap(tabs.findViewHolderForAdapterPosition(5).itemView);
        // Position 5 counts as the PiP tab only because this assertion proves its tap pushes
        // EditorPipState; a reordered tab strip fails here first.
        assertTrue(editor.editorControlView.getEditorStateManager().getTopState() instanceof EditorPipState);

        // with no PiP clip selected the panel offers Add alone
        assertTrue(editor.findViewById(R.id.pip_add_layout_out).isShown());
        assertFalse(editor.findViewById(R.id.pip_cutting_layout).isShown());
        EditorOpener.tap(editor.findViewById(R.id.pip_add_layout_out));
        // Add must start the picker with startActivityForResult; if nothing was started this
        // returns null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MaterialPickerActivity.class.getName(), started.intent.getComponent().getClassName());

        // the picker returns its pick as MaterialFragment.returnResultToCaller does
        ArrayList<PickerUtils.PickerItemInfo> picked = returnPick(editor, started, "pip.mp4", 4000,
                started.intent.getLongExtra("Import Position", -1));

        ITimeline timeline = editor.editorEngine.getTimeline();
        assertEquals(1, timeline.getVideoTrack(0).getClipCount());
        assertEquals(2, timeline.getVideoTrackCount());
        IVideoTrack pipTrack = timeline.getVideoTrack(1);
        assertEquals(1, pipTrack.getClipCount());
        assertEquals(picked.get(0).path, pipTrack.getClip(0).getFilePath());
        // In and out points are microseconds: the 4000 ms pick keeps its whole length, 4_000_000,
        // and is not cut to the main clip.
        assertEquals(4_000_000L, pipTrack.getClip(0).getOutPoint() - pipTrack.getClip(0).getInPoint());

        // the new clip is selected: the panel shows its buttons in Add's place
        assertTrue(editor.findViewById(R.id.pip_cutting_layout).isShown());
        assertFalse(editor.findViewById(R.id.pip_add_layout_out).isShown());
    }

    @Test
    public void shorteningTheMainClipDropsEveryPipClipPastItsEnd() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        RecyclerView tabs = editor.findViewById(R.id.editor_preview_tab);
        EditorOpener.tap(tabs.findViewHolderForAdapterPosition(5).itemView);
        EditorOpener.tap(editor.findViewById(R.id.pip_add_layout_out));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();

        // two one-second videos picked at 6 s and at 8 s share the first PiP track
        for (long position : new long[] {6_000_000L, 8_000_000L}) {
            returnPick(editor, started, "pip" + position + ".mp4", 1000, position);
        }
        ITimeline timeline = editor.editorEngine.getTimeline();
        IVideoTrack pipTrack = timeline.getVideoTrack(1);
        assertEquals(2, pipTrack.getClipCount());

        // the main clip's end dragged back to 5 s, as the PiP panel's timeline reports it
        EditorPipState pip = (EditorPipState) editor.editorControlView.getEditorStateManager().getTopState();
        // Calls the preview state's handler directly with clip 0 and a new end of 5_000_000 µs,
        // the value a drag on the panel's timeline would report, instead of simulating the drag.
        pip.getPreviewState().onMainTrackClipChange(0, false, 5_000_000L, null);

        // both start past the new end, so neither stays
        assertEquals(5_000_000L, timeline.getVideoTrack(0).getDuration());
        // Both clips start after 5 s, so both are dropped; a clip that started before the new end
        // is not covered by this check.
        assertEquals(0, pipTrack.getClipCount());
    }

    @Test
    public void backOnTheBlendPanelRestoresTheClipsMode() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        RecyclerView tabs = editor.findViewById(R.id.editor_preview_tab);
        EditorOpener.tap(tabs.findViewHolderForAdapterPosition(5).itemView);
        EditorOpener.tap(editor.findViewById(R.id.pip_add_layout_out));
        returnPick(editor, shadowOf(editor).getNextStartedActivityForResult(), "pip.mp4", 4000, 0L);
        IVideoClip clip = (IVideoClip) editor.editorEngine.getTimeline().getVideoTrack(1).getClip(0);
        // Captured before the blend panel opens, so the back press can be checked against the mode
        // the clip had.
        int mode = clip.getBlendingMode();

        EditorOpener.tap(editor.findViewById(R.id.pip_blend_layout));
        Dialog blend = ShadowDialog.getLatestDialog();
        assertTrue(blend.isShowing());
        RecyclerView modes = blend.findViewById(R.id.blend_list);
        // Item 1 is used only because it differs from the current mode, as the next assert checks;
        // the tap changes the clip at once, before any confirm.
        EditorOpener.tap(modes.findViewHolderForAdapterPosition(1).itemView);
        assertNotEquals(mode, clip.getBlendingMode());

        // Only ACTION_DOWN is sent; the asserts below require the down event alone to close the
        // dialog and put the captured mode back.
        blend.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs what the dismiss posted before the dialog state and the clip are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blend.isShowing());
        assertEquals(mode, clip.getBlendingMode());
    }

    /** The picker returns one video of the given length, as MaterialFragment.returnResultToCaller does. */
    private static ArrayList<PickerUtils.PickerItemInfo> returnPick(EditorActivity editor,
            ShadowActivity.IntentForResult started, String name, long lengthMs, long importPosition) throws Exception {
        ArrayList<PickerUtils.PickerItemInfo> picked = PickerUtils.getPickedItems();
        picked.clear();
        picked.add(EditorOpener.video(name, lengthMs));
        // These extras stand in for the picker's result; "from_where_to_pickmaterials" is copied
        // from the request, or -1 if the request carried none.
        Intent data = new Intent();
        data.putExtra("Import Position", importPosition);
        data.putExtra("import_add_is_normal_compile", true);
        data.putExtra("editor_is_from_import_clip", true);
        data.putExtra("from_where_to_pickmaterials", started.intent.getIntExtra("from_where_to_pickmaterials", -1));
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, data);
        // idleFor moves the main looper's clock 100 ms ahead, so posts delayed within that window
        // run too, not only immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Returns the shared list itself, so its contents last only until the next call clears it.
        return picked;
    }
}
