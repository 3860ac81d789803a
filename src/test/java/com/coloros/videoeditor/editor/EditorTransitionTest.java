package com.coloros.videoeditor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.utils.ClickUtil;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorTransitionState;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorTransitionUIController;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;
import com.coloros.videoeditor.resource.room.helper.TransitionTableHelper;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The built-in transitions that the app imports at its start are listed in the editor's
 * transition panel, and the one picked there goes between the two clips.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTransitionTest {

    @Test
    public void builtinTransitionPickedInThePanelGoesBetweenTheClips() throws Exception {
        awaitBuiltinTransitions();
        assertEquals(3, TransitionTableHelper.getInstance().getAllBuiltinSize());

        EditorActivity editor = EditorOpener.open(EditorOpener.video("a.mp4", 5000), EditorOpener.video("b.mp4", 3000));

        // the transition mark between clip 0 and clip 1 opens the transition panel
        RecyclerView list = openTransitionList(editor);
        assertNotNull(list);
        assertEquals(3, list.getAdapter().getItemCount());
        View fade = fadeIn(list);
        assertNotNull(fade);
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        fade.performClick();
        ShadowLooper.idleMainLooper();

        IVideoTrack track = editor.editorEngine.getTimeline().getVideoTrack(0);
        assertEquals("Fade", track.getTransition(0).getName());
        NvsVideoTrack engineTrack = ReflectionHelpers.getField(track, "mNvsVideoTrack");
        assertEquals("Fade", engineTrack.getTransitionBySourceClipIndex(0).getBuiltinVideoTransitionName());

        // the panel's done closes it and keeps the pick
        EditorBaseState panel = editor.editorControlView.getEditorStateManager().getTopState();
        EditorOpener.tap(panel.getUiController().getBottomActionBar().findViewById(R.id.editor_id_action_done));
        assertFalse(editor.editorControlView.getEditorStateManager().getTopState() instanceof EditorTransitionState);
        assertEquals("Fade", track.getTransition(0).getName());
    }

    /** A touch on a transition that is cancelled (a parent takes the gesture) picks nothing. */
    @Test
    public void cancelledTouchOnATransitionPicksNothing() throws Exception {
        awaitBuiltinTransitions();
        EditorActivity editor = EditorOpener.open(EditorOpener.video("a.mp4", 5000), EditorOpener.video("b.mp4", 3000));
        RecyclerView list = openTransitionList(editor);
        View fade = fadeIn(list);
        assertNotNull(fade);
        float x = (fade.getLeft() + fade.getRight()) / 2f;
        float y = (fade.getTop() + fade.getBottom()) / 2f;
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, x, y, 0));
        ShadowLooper.idleMainLooper();

        BaseTransition transition = editor.editorEngine.getTimeline().getVideoTrack(0).getTransition(0);
        assertFalse(transition != null && "Fade".equals(transition.getName()));
    }

    /**
     * Before the closing tail clip the panel keeps only the built-in transitions it names by their
     * shown names: here "None".
     */
    @Test
    public void transitionIntoTheTailOffersOnlyNone() throws Exception {
        awaitBuiltinTransitions();
        EditorActivity editor = EditorOpener.open(EditorOpener.video("a.mp4", 5000), EditorOpener.video("b.mp4", 3000));
        RecyclerView list = openTransitionList(editor);
        EditorBaseState panel = editor.editorControlView.getEditorStateManager().getTopState();

        // as EditorTransitionState does for the transition before a tail clip
        ((EditorTransitionUIController) panel.getUiController()).filterUnlisted(true);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("None", ((TransitionEntity) ((BaseRecycleAdapter<?>) list.getAdapter()).getItem(0)).getEnName());
    }

    /** The app's start imports the built-in catalogue on its thread pool. */
    private static void awaitBuiltinTransitions() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (TransitionTableHelper.getInstance().getAllBuiltinSize() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    /** The transition mark between clip 0 and clip 1 opens the panel; its list, laid out 1080x300. */
    private static RecyclerView openTransitionList(EditorActivity editor) {
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        editor.editorControlView.getEditorStateManager().getTopState().onTransitionClick(0);
        ShadowLooper.idleMainLooper();
        RecyclerView list = editor.findViewById(R.id.video_transition_list);
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 300);
        }
        return list;
    }

    /** The list's item that shows "Fade", or null. */
    private static View fadeIn(RecyclerView list) {
        View fade = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, "Fade", View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                fade = list.getChildAt(i);
            }
        }
        return fade;
    }
}
