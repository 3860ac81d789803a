/*
 * Drives the editor activity under Robolectric from the outside: each test builds or opens a
 * timeline of picked videos, taps the editor's buttons and tabs, and reads the result back from
 * editorEngine's timeline or from the state manager's top state. Views are reached by id, and the
 * main looper is idled after every tap so that work the editor posted finishes before the
 * assertions run. ClickUtil keeps the time of the last accepted tap in a static field, so the
 * tests either zero that field or sleep past its window before tapping. Some tests open a fresh
 * editor for each button because the screen a button opens takes the clip panel's place.
 */
package com.coloros.videoeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.editor.cutting.FrameCuttingActivity;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorFxState;
import com.coloros.videoeditor.editor.state.EditorMusicTrackState;
import com.coloros.videoeditor.editor.state.EditorPipFilterState;
import com.coloros.videoeditor.editor.state.EditorSortState;
import com.coloros.videoeditor.editor.state.EditorStickerLibraryState;
import com.coloros.videoeditor.editor.state.EditorStickerState;
import com.coloros.videoeditor.editor.ui.PlayAndPauseButton;
import com.coloros.videoeditor.editor.ui.adapter.AspectRatioAdjustMenuAdapter;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The editor opened as the picker opens it, with the picked media on its timeline. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Before
    public void forgetEarlierTaps() {
        // ClickUtil drops a tap within 500 ms of the last one; that time outlives earlier tests
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
    }

    @Test
    public void pickedVideosOpenOnTheTimeline() throws Exception {
        ArrayList<PickerUtils.PickerItemInfo> picked = PickerUtils.getPickedItems();
        // Emptied first so that only the two videos added below feed buildTimeline.
        picked.clear();
        picked.add(EditorOpener.video("a.mp4", 5000));
        picked.add(EditorOpener.video("b.mp4", 3000));
        // The timeline is built the way the picker builds it, and it must be non-null before the
        // editor is started on it.
        ITimeline timeline = PickerUtils.buildTimeline(picked, false, false);
        assertNotNull(timeline);
        // The timeline travels beside the intent, in the holder under "data_timeline", not as an
        // intent extra; the intent carries only the launch flags.
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        // These five extras are the launch flags the editor is given; the tests that build their
        // own intent further down pass only editor_has_convert_file and editor_music_id.
        intent.putExtra("from_where_to_pickmaterials", 0);
        intent.putExtra("editor_is_from_import_clip", false);
        intent.putExtra("editor_has_convert_file", true);
        intent.putExtra("editor_is_ai_editor", false);
        intent.putExtra("editor_music_id", -1);
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs what the editor posted while starting, so the engine's timeline is in
        // place.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ITimeline shown = editor.editorEngine.getTimeline();
        assertEquals(2, shown.getVideoTrack(0).getClipList().size());
        // Clips of 5000 and 3000 add up to 8000 in the unit passed to video(); the timeline counts
        // a thousand times finer, hence 8_000_000.
        assertEquals(8_000_000L, shown.getDuration());
        // The frame starts out not square, so the equality checked after the 1:1 pick proves that
        // the pick changed it.
        assertTrue(editor.editorEngine.getWidth() != editor.editorEngine.getHeight());

        // the canvas: the ratio button opens the ratio list, 1:1 makes the frame square
        editor.findViewById(R.id.ll_action_bar_adjust).performClick();
        // Idled so the ratio panel opened by the tap is shown before its list is searched.
        ShadowLooper.idleMainLooper();
        RecyclerView ratios = editor.findViewById(R.id.aspect_ratio_adjust_view).findViewById(R.id.editor_video_adjust_list);
        // RecyclerView creates its item views only during layout, so without this measure and
        // layout at 1080 by 200 the list would have no children to search.
        ratios.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        ratios.layout(0, 0, 1080, 200);
        String square = editor.getString(R.string.editor_text_aspect_ratio_adjust_1v1);
        View squareItem = null;
        // Each laid-out row is searched for the 1:1 label; if several rows match, the last one is
        // kept.
        for (int i = 0; i < ratios.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            ratios.getChildAt(i).findViewsWithText(found, square, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                squareItem = ratios.getChildAt(i);
            }
        }
        assertNotNull(squareItem);
        Thread.sleep(600); // the app drops a tap within 500 ms of the one before
        squareItem.performClick();
        ShadowLooper.idleMainLooper();
        // After the pick the engine's width equals its height, and the action bar's ratio button
        // shows the 1:1 label.
        assertEquals(editor.editorEngine.getWidth(), editor.editorEngine.getHeight());
        assertEquals(square, ((TextView) editor.findViewById(R.id.action_bar_adjust)).getText().toString());

        // back leaves the editor, keeping the edit as a draft
        Thread.sleep(600);
        editor.findViewById(R.id.action_bar_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        // The editor finishes with REQUEST_CODE_GALLERY_FOR_DRAFTS as its result code.
        assertEquals(EditorActivity.REQUEST_CODE_GALLERY_FOR_DRAFTS, shadowOf(editor).getResultCode());
    }

    /**
     * Looks the view up by id and hands it to EditorOpener.tap, the single-tap helper the other
     * tests use as well.
     */
    private static void tap(EditorActivity editor, int id) {
        EditorOpener.tap(editor.findViewById(id));
    }

    /** The play button plays the edit and pauses it, and the timeline keeps its clips. */
    @Test
    public void playButtonPlaysAndPausesTheTimeline() throws Exception {
        EditorActivity editor = EditorOpener.open(EditorOpener.video("first.mp4", 4_000),
                EditorOpener.video("second.mp4", 6_000));
        PlayAndPauseButton button = editor.findViewById(R.id.btn_play_and_pause);

        // The first tap starts playback and the second pauses it; the button's type is pinned at 2
        // while playing and at 1 once paused.
        tap(editor, R.id.btn_play_and_pause);
        assertTrue(editor.editorEngine.isPlaying());
        assertEquals(2, button.getPlayAndPauseType());
        tap(editor, R.id.btn_play_and_pause);
        assertFalse(editor.editorEngine.isPlaying());
        assertEquals(1, button.getPlayAndPauseType());

        IVideoTrack track = editor.editorEngine.getTimeline().getVideoTrack(0);
        assertEquals(2, track.getClipCount());
        // The lengths 4_000 and 6_000 become 4_000_000 and 10_000_000 on the timeline: the second
        // clip starts where the first ends.
        assertEquals(4_000_000L, track.getClip(1).getInPoint());
        assertEquals(10_000_000L, track.getClip(1).getOutPoint());
        // The seek to 2_000_000 lands inside the first clip, so cutting splits that clip and the
        // track grows from two clips to three; the timeline's clip list is read live, not copied.
        editor.editorControlView.seekTo(2_000_000L, 0, true);
        ShadowLooper.idleMainLooper();
        tap(editor, R.id.montage_cutting_layout);
        assertEquals(3, track.getClipCount());
    }

    /** The clip panel: split at the playhead, rotate the clip there, delete it. */
    @Test
    public void clipButtonsSplitRotateAndDeleteAtThePlayhead() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        // The playhead is put 4_000_000 into the single 10_000_000 clip.
        editor.editorControlView.seekTo(4_000_000L, 0, true);
        ShadowLooper.idleMainLooper();

        tap(editor, R.id.montage_cutting_layout);
        IVideoTrack track = editor.editorEngine.getTimeline().getVideoTrack(0);
        assertEquals(2, track.getClipCount());
        long cut = track.getClip(0).getOutPoint();
        // The cut may land on a nearby frame, so it is allowed up to 100_000 away from 4_000_000.
        assertEquals(4_000_000L, cut, 100_000L);
        assertEquals(cut, track.getClip(1).getInPoint());
        // A split only divides the clip, so the total stays 10_000_000.
        assertEquals(10_000_000L, editor.editorEngine.getTimeline().getDuration());

        // Rotation acts on the clip at the playhead; the playhead sits at cut, the start of clip
        // 1, so clip 1 gets extra rotation 1 and clip 0 keeps 0.
        tap(editor, R.id.montage_rotation_layout);
        assertEquals(0, ((IVideoClip) track.getClip(0)).getExtraVideoRotation());
        assertEquals(1, ((IVideoClip) track.getClip(1)).getExtraVideoRotation());

        // Delete removes that same clip 1, leaving clip 0, so the timeline's duration shrinks to
        // cut.
        tap(editor, R.id.montage_delete_layout);
        assertEquals(1, track.getClipCount());
        assertEquals(cut, editor.editorEngine.getTimeline().getDuration());
    }

    /** The clip panel hands sort, filter and trim/crop on to their screens. */
    @Test
    public void clipButtonsOpenSortFilterAndTrimScreens() throws Exception {
        // each screen takes the clip panel's place, so each button is tapped in a fresh editor
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        tap(editor, R.id.montage_sort_layout);
        assertTrue(editor.editorControlView.getEditorStateManager().getTopState() instanceof EditorSortState);

        editor = EditorOpener.openWithVideo(10_000);
        tap(editor, R.id.montage_filter);
        assertTrue(editor.editorControlView.getEditorStateManager().getTopState() instanceof EditorPipFilterState);

        editor = EditorOpener.openWithVideo(10_000);
        tap(editor, R.id.montage_tailor_layout);
        // Trim and crop leave for another activity instead of pushing a state; Robolectric records
        // the started intent, whose component must name FrameCuttingActivity.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(FrameCuttingActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The clip panel opens the animation panel with its three tabs, and the voice enhancement panel. */
    @Test
    public void clipButtonsOpenAnimationAndVoiceEnhancementPanels() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        tap(editor, R.id.montage_cartoon_layout);
        View panel = editor.findViewById(R.id.fb_editor_opt_layout);
        View tabs = panel.findViewById(R.id.viewpager_cartoon_list);
        assertNotNull(tabs);
        assertTrue(tabs.isShown());
        // The third included tab of the animation panel must carry the out_cartoon label.
        assertEquals(editor.getString(R.string.out_cartoon),
                ((TextView) panel.findViewById(R.id.include_3).findViewById(R.id.tv_text)).getText().toString());
        // the panel works on the clip selected on the clip panel
        assertNotNull(ReflectionHelpers.getField(editor.getSupportFragmentManager()
                .findFragmentById(R.id.fb_editor_opt_layout), "selectedClip"));

        editor = EditorOpener.openWithVideo(10_000);
        // A fresh editor is opened because the animation panel above has taken the clip panel's
        // place.
        tap(editor, R.id.montage_voice_enhancement_layout);
        View voiceSwitch = editor.findViewById(R.id.fb_editor_opt_layout).findViewById(R.id.cb_voice_enhance_switch);
        assertNotNull(voiceSwitch);
        assertTrue(voiceSwitch.isShown());
        // the panel takes the clip selected on the clip panel: its own sound is muted
        assertTrue(((IVideoClip) editor.editorEngine.getTimeline().getVideoTrack(0).getClip(0)).isMuted());
    }

    /** Voice enhancement copies the sound of the clips to an audio track, so each copied clip is muted, not only the selected one. */
    @Test
    public void voiceEnhancementMutesEveryClipWhoseSoundItCopies() throws Exception {
        EditorActivity editor = EditorOpener.open(EditorOpener.video("v1.mp4", 4_000),
                EditorOpener.video("v2.mp4", 4_000), EditorOpener.video("v3.mp4", 4_000));
        tap(editor, R.id.montage_voice_enhancement_layout);
        ITimeline timeline = editor.editorEngine.getTimeline();
        // One tap with the first of three clips selected must leave two clips on audio track 0 and
        // the middle video clip muted, so more than the selected clip is affected.
        assertEquals(2, timeline.getAudioTrack(0).getClipList().size());
        assertTrue(((IVideoClip) timeline.getVideoTrack(0).getClip(1)).isMuted());
    }

    /** Taps the editor's tab at the given position and returns the state it opened. */
    private static EditorBaseState openTab(EditorActivity editor, int position) {
        RecyclerView tabs = editor.findViewById(R.id.editor_preview_tab);
        // Zeroed so this tab tap is never dropped for following the taps made while the editor
        // opened.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        // Positions are adapter positions in the editor's tab row; the row must already be laid
        // out for its view holder to be found.
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Whatever state the tap pushed onto the state manager is handed back for the caller's
        // instanceof check.
        return editor.editorControlView.getEditorStateManager().getTopState();
    }

    /** The music, sticker, caption and effects tabs each open their panel. */
    @Test
    public void musicStickerCaptionAndEffectsTabsOpen() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        // Position 1 opens the music state, 2 the sticker library, 3 the sticker state that shows
        // the manual caption button, and 6 the effects state.
        assertTrue(openTab(editor, 1) instanceof EditorMusicTrackState);
        assertTrue(editor.findViewById(R.id.editor_musiclib_layout).isShown());

        editor = EditorOpener.openWithVideo(10_000);
        assertTrue(openTab(editor, 2) instanceof EditorStickerLibraryState);

        editor = EditorOpener.openWithVideo(10_000);
        assertTrue(openTab(editor, 3) instanceof EditorStickerState);
        assertTrue(editor.findViewById(R.id.btn_manual_caption).isShown());

        editor = EditorOpener.openWithVideo(10_000);
        assertTrue(openTab(editor, 6) instanceof EditorFxState);
        assertTrue(editor.findViewById(R.id.fx_sub_menu_add_layout).isShown());
    }

    /** On the music tab's timeline both picked videos are drawn as main-track clips, equally tall. */
    @Test
    public void musicTabDrawsEveryMainClipAtMainTrackHeight() throws Exception {
        // The same launch as in the first test, with two 1000-long videos and only the two extras
        // this test needs.
        ArrayList<PickerUtils.PickerItemInfo> picked = PickerUtils.getPickedItems();
        picked.clear();
        picked.add(EditorOpener.video("d.mp4", 1000));
        picked.add(EditorOpener.video("e.mp4", 1000));
        IntentDataHolder.getInstance().putExtra("data_timeline", PickerUtils.buildTimeline(picked, false, false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("editor_has_convert_file", true);
        intent.putExtra("editor_music_id", -1);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(openTab(editor, 1) instanceof EditorMusicTrackState);
        ArrayList<ClipViewWrapper> mainClips = new ArrayList<>();
        // The whole window is walked because the music tab's timeline is not looked up by id.
        collectMainClips(editor.getWindow().getDecorView(), mainClips);
        assertEquals(2, mainClips.size());
        // Both main-track wrappers must share one layout height.
        assertEquals(mainClips.get(0).getLayoutParams().height, mainClips.get(1).getLayoutParams().height);
    }

    /**
     * Collects, depth-first, every ClipViewWrapper whose track index is 0; a matched wrapper is
     * not searched further, while other view groups are searched child by child.
     */
    private static void collectMainClips(View view, ArrayList<ClipViewWrapper> found) {
        if (view instanceof ClipViewWrapper && ((ClipViewWrapper) view).getTrackIndex() == 0) {
            found.add((ClipViewWrapper) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMainClips(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** A ratio the server lists but the app does not know leaves the other ratios in the list, Original first. */
    @Test
    public void ratioListKeepsOriginalWhenTheServerListsAnUnknownRatio() throws Exception {
        // The server's answer is written by hand as JSON: six frames named below, each with one
        // appList entry.
        StringBuilder frames = new StringBuilder("{\"proportionFrames\":[");
        for (String name : new String[] {"9:16", "16:9", "1:1", "3:4", "4:3", "21:9"}) {
            frames.append("{\"name\":\"").append(name).append("\",\"appList\":[{\"appName\":\"app\",\"sort\":0}]},");
        }
        // The loop leaves a trailing comma; it is replaced by ']' to close the array, and the '}'
        // appended below closes the object.
        frames.setCharAt(frames.length() - 1, ']');
        // Stored in the get_proposedata preferences under proposed_data; commit() writes it before
        // the editor is opened and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("get_proposedata", Context.MODE_PRIVATE).edit()
                .putString("proposed_data", frames.append('}').toString()).commit();
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        tap(editor, R.id.ll_action_bar_adjust);
        RecyclerView ratios = editor.findViewById(R.id.aspect_ratio_adjust_view).findViewById(R.id.editor_video_adjust_list);
        // Six names go in and six rows come out, with the Original label in the first row.
        assertEquals(6, ratios.getAdapter().getItemCount());
        assertEquals(editor.getString(R.string.editor_text_aspect_ratio_adjust_original),
                ((AspectRatioAdjustMenuAdapter) ratios.getAdapter()).getItems().get(0).getText());
    }

    /** Recreated by the system (e.g. after a configuration change), the editor keeps the same timeline. */
    @Test
    public void recreatedEditorKeepsItsTimeline() throws Exception {
        ArrayList<PickerUtils.PickerItemInfo> picked = PickerUtils.getPickedItems();
        picked.clear();
        picked.add(EditorOpener.video("c.mp4", 4000));
        IntentDataHolder.getInstance().putExtra("data_timeline", PickerUtils.buildTimeline(picked, false, false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("editor_has_convert_file", true);
        intent.putExtra("editor_music_id", -1);
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        picked.clear(); // the picker's selection is gone by then
        // recreate() tears the activity down and builds a new one from its saved state; as the
        // picked list is empty by now, the restored timeline cannot come from the picker's
        // selection.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // controller.get() now returns the new activity, not the one built by setup().
        ITimeline restored = controller.get().editorEngine.getTimeline();
        assertEquals(1, restored.getVideoTrack(0).getClipCount());
        // The single 4000 video gives a duration of 4_000_000.
        assertEquals(4_000_000L, restored.getDuration());
    }
}
