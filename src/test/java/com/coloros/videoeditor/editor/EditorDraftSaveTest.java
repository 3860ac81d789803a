/*
 * Runs a draft through two activities: the editor makes one split and is left with back, then
 * MainActivity opens its Me tab, where the draft list is found in DraftListFragment under
 * MainMineFragment. Saving, loading the list and deleting finish on worker threads, so each stage
 * polls up to 200 times, sleeping 25 ms and idling the main looper, before it asserts. Every tap
 * first zeroes ClickUtil's last tap time, so taps made in quick succession are never dropped.
 */
package com.coloros.videoeditor.editor;

import android.view.MenuItem;

import com.heytap.nearx.uikit.widget.NearBottomNavigationView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.ClickUtil;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.drafts.ui.fragment.DraftListFragment;
import com.coloros.videoeditor.drafts.ui.fragment.MainMineFragment;
import com.coloros.videoeditor.main.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * An edit kept as a draft when the user leaves the editor is listed under the Me tab's drafts, and
 * deleted from there with the select bar's Delete.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorDraftSaveTest {

    /**
     * Zeroes the tap time, clicks the view by id, then idles the main looper so the click's posted
     * work runs.
     */
    private static void tap(FragmentActivity activity, int id) {
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void draftSavedByLeavingTheEditorIsListedInTheMeTab() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        editor.editorControlView.seekTo(4_000_000L, 0, true);
        ShadowLooper.idleMainLooper();
        tap(editor, R.id.montage_cutting_layout); // an edit to keep
        tap(editor, R.id.action_bar_back);
        assertTrue(editor.isFinishing());
        // Loops while the editor's private isSaveDirty flag is still true, at most 200 rounds of
        // 25 ms, about 5 s; the sleep lets the worker run and the idle runs what it posts to the
        // main thread.
        for (int i = 0; i < 200 && (boolean) ReflectionHelpers.getField(editor, "isSaveDirty"); i++) {
            Thread.sleep(25); // the draft is saved on a worker thread, its cover grabbed on the main one
            ShadowLooper.idleMainLooper();
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("StartMainType", "splash")
                .putExtra("is_click_button_is_statement", true);
        // A new MainActivity reads the drafts that the editor above saved.
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        tap(home, R.id.mine_layout);
        RecyclerView list = null;
        // The draft list sits two fragment levels down: MainMineFragment among the activity's
        // fragments, DraftListFragment among its children.
        for (Fragment mine : home.getSupportFragmentManager().getFragments()) {
            if (mine instanceof MainMineFragment) {
                for (Fragment tab : mine.getChildFragmentManager().getFragments()) {
                    if (tab instanceof DraftListFragment) {
                        list = tab.getView().findViewById(R.id.draft_list_rv);
                    }
                }
            }
        }
        // Waits until the list has an adapter and that adapter holds at least one row.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(25); // the list is read on a worker thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(list.isShown());
        View row = list.getChildAt(0);
        // The row shows the 10_000 video's length as 00:10; the split left the total length
        // unchanged.
        assertEquals("00:10", ((TextView) row.findViewById(R.id.tv_draft_duration)).getText().toString());
        assertEquals(home.getString(R.string.main_page_manual_edit),
                ((TextView) row.findViewById(R.id.tv_draft_type)).getText().toString());

        tap(home, R.id.edit_textView);
        tap(home, R.id.check_layout); // select all
        NearBottomNavigationView bar = home.findViewById(R.id.nv_draft);
        assertTrue(bar.isShown());
        // With every draft selected, the bar's Delete item must be enabled.
        MenuItem delete = bar.getMenu().findItem(R.id.draft_delete);
        assertTrue(delete.isEnabled());
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        // performIdentifierAction runs the item as a tap on the bar would; the confirm dialog it
        // opens is read back through ShadowDialog.
        bar.getMenu().performIdentifierAction(R.id.draft_delete, 0);
        ShadowLooper.idleMainLooper();
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_postive).performClick(); // the dialog's Delete
        // Polls until the adapter is empty, since the delete finishes on a worker thread.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() > 0; i++) {
            Thread.sleep(25); // deleted on a worker thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
