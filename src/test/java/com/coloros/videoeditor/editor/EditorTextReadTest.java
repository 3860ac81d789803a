/*
 * Adds a manual caption "Hi" through the tab at position 3 and its caption dialog, then opens Read
 * aloud and waits for the voice request to fail. The request fails off the main thread, so the
 * test alternates a real sleep, which lets that thread finish, with idling the main looper, which
 * delivers its posted result. The loop allows up to 250 rounds of 20 ms, about 5 s. The test then
 * checks that the failure view replaced the content, and that Cancel pops EditorTextReadState.
 */
package com.coloros.videoeditor.editor;

import static com.coloros.videoeditor.editor.EditorOpener.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.DataLoadView;
import com.coloros.videoeditor.editor.state.EditorTextReadState;
import com.coloros.videoeditor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A caption's "Read aloud" opens the voice panel. The voices come from the app's server,
 * whose service period is over, so the panel shows "load failed" (tap to retry); Cancel leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTextReadTest {

    @Test
    public void readAloudReachesItsLoadFailedViewWithoutTheServer() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        RecyclerView editorTabs = editor.findViewById(R.id.editor_preview_tab);
        tap(editorTabs.findViewHolderForAdapterPosition(3).itemView);
        tap(editor.findViewById(R.id.btn_manual_caption));
        // The caption input is a DialogFragment found by its "caption" tag; its views live in the
        // dialog's own window, so they are looked up from that window's decor view, not the
        // activity's.
        View input = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("caption"))
                .getDialog().getWindow().getDecorView();
        ((EditText) input.findViewById(R.id.input_edit_text)).setText("Hi");
        // Lets anything the text change posted run before Done is tapped.
        ShadowLooper.idleMainLooper();
        tap(input.findViewById(R.id.input_done_button));

        tap(editor.findViewById(R.id.text_read_sub_menu_layout));
        assertTrue(editor.editorControlView.getEditorStateManager().getTopState() instanceof EditorTextReadState);
        DataLoadView failed = editor.findViewById(R.id.text_read_unavailable_layout);
        for (int i = 0; i < 250 && failed.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20); // the request fails on a network thread
            ShadowLooper.idleMainLooper();
        }
        // If the loop ran out without the view appearing, it is still hidden and this assert
        // fails.
        assertTrue(failed.isShown());
        assertEquals(3, failed.getState()); // load failed
        // The content area and the failure view are expected to be shown one at a time, never
        // both.
        assertFalse(editor.findViewById(R.id.rl_text_read_content).isShown());

        tap(editor.findViewById(R.id.icon_text_read_cancel));
        assertFalse(editor.editorControlView.getEditorStateManager().getTopState() instanceof EditorTextReadState);
    }
}
