/*
 * Drives the music tab of an editor opened on one 10_000 video, with
 * ImportMusicListPresenterTest.MediaStoreProvider registered under the media store authority.
 * localSongRow opens the library dialog, switches it to its local page and waits for the song
 * Morning; the tests then try and use that song, drag the tab's timeline, or drag the tried song's
 * wave. findView walks the window's views depth-first to reach views that are not looked up by id.
 * List reads, wave reads and waveform drawing finish off the main thread, so each is awaited by
 * polling up to 200 times with 20 ms sleeps and main looper idles; native graphics mode lets drawn
 * pixels be read back.
 */
package com.coloros.videoeditor.editor;

import static com.coloros.videoeditor.editor.EditorOpener.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.ui.ClipViewWrapper;
import com.coloros.videoeditor.engine.ui.MusicClipView;
import com.coloros.videoeditor.engine.ui.ZoomInOutHorizontalScrollView;
import com.coloros.videoeditor.engine.ui.ZoomUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.ImportMusicListPresenterTest;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The music tab opens the music library; a song of the device's media store, tried on its
 * "Local music" page and used, lands on the editor's timeline and its track draws its waveform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMusicTest {

    /**
     * Checks the view itself first, then its children in order, and returns the first match found
     * depth-first, or null when nothing matches.
     */
    private static View findView(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the music tab, which with no sound track yet opens the library, selects its "Local
     * music" page and returns the row of the store's song "Morning".
     */
    private static View localSongRow(EditorActivity editor) throws InterruptedException {
        RecyclerView editorTabs = editor.findViewById(R.id.editor_preview_tab);
        // Position 1 is the music tab; with no sound track yet it opens the library dialog under
        // the tag "Library".
        tap(editorTabs.findViewHolderForAdapterPosition(1).itemView);
        DialogFragment library = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("Library");
        assertNotNull(library);
        // The library is a dialog, so its views live in the dialog window's decor view, not in the
        // activity's.
        View page = library.getDialog().getWindow().getDecorView();
        TabLayout tabs = page.findViewById(R.id.recommend_music_tab);
        String local = editor.getString(R.string.editor_text_music_local);
        // Selects the tab whose custom TextView reads the local music label; every tab's custom
        // view is cast to TextView.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (local.contentEquals(((TextView) tabs.getTabAt(i).getCustomView()).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        ArrayList<View> found = new ArrayList<>();
        // Up to 200 rounds of 20 ms until some view in the dialog shows "Morning".
        for (int i = 0; i < 200 && found.isEmpty(); i++) { // the list is read on the app's db thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            page.findViewsWithText(found, "Morning", View.FIND_VIEWS_WITH_TEXT);
        }
        assertTrue("no song listed", !found.isEmpty());
        View row = found.get(0);
        // Climbs from the matched text view to the row, the ancestor whose parent is the
        // RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void songFromTheDeviceLandsOnTheTimelineAndIsDrawn() throws Exception {
        // Registered before the editor opens so that the local page lists this provider's songs.
        Robolectric.buildContentProvider(ImportMusicListPresenterTest.MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        View row = localSongRow(editor);

        // a tap on the song tries it: its wave panel opens under the row
        tap(row.findViewById(R.id.music_info));
        // Trying the song shows the try panel inside the same row.
        assertTrue(row.findViewById(R.id.layout_try_music).isShown());

        // Using the song puts it on the timeline as the only clip of audio track 0.
        tap(row.findViewById(R.id.music_use_btn));
        ITimeline timeline = editor.editorEngine.getTimeline();
        assertEquals(1, timeline.getAudioTrackCount());
        IAudioClip song = timeline.getAudioTrack(0).getClipList().get(0);
        assertEquals("content://media/external/audio/media/7", song.getFilePath()); // the store row of "Morning"

        // Finds the clip view whose relative data holds the very audio clip object read from the
        // timeline.
        ClipViewWrapper clipView = (ClipViewWrapper) findView(editor.getWindow().getDecorView(),
                v -> v instanceof ClipViewWrapper && ((ClipViewWrapper) v).getRelativeData() != null
                        && ((ClipViewWrapper) v).getRelativeData().getClip() == song);
        assertNotNull(clipView);
        assertTrue(clipView.getClipViewDraw() instanceof MusicClipView);
        // its WAV's waveform is drawn once the engine has read it
        Bitmap bitmap = Bitmap.createBitmap(clipView.getWidth(), clipView.getHeight(), Bitmap.Config.ARGB_8888);
        int wave = editor.getColor(R.color.edit_waveform_color);
        boolean drawn = false;
        // Redraws the view each round and scans its middle pixel row for a pixel of exactly
        // edit_waveform_color, stopping at the first hit.
        for (int i = 0; i < 200 && !drawn; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            clipView.draw(new Canvas(bitmap));
            for (int x = 0; x < bitmap.getWidth() && !drawn; x++) {
                drawn = bitmap.getPixel(x, bitmap.getHeight() / 2) == wave;
            }
        }
        assertTrue("no waveform drawn", drawn);
    }

    /** Dragging the music tab's timeline to 4 s moves the preview to 4 s. */
    @Test
    public void draggingTheMusicTimelineSeeksThePreviewThere() throws Exception {
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        RecyclerView editorTabs = editor.findViewById(R.id.editor_preview_tab);
        tap(editorTabs.findViewHolderForAdapterPosition(1).itemView);

        // The visible zoom scroll view is the music tab's timeline.
        View timeline = findView(editor.getWindow().getDecorView(),
                v -> v instanceof ZoomInOutHorizontalScrollView && v.isShown());
        assertNotNull(timeline);
        // A down event comes first, as a finger would start a drag, then the view is scrolled to
        // the pixel offset of 4_000_000 at the current zoom.
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timeline.scrollTo((int) ZoomUtil.getInstance().timeToScaledPixels(4_000_000L), 0);
        ShadowLooper.idleMainLooper();

        // The preview may be off by the time one pixel stands for.
        assertEquals(4_000_000L, editor.editorEngine.getCurrentPosition(),
                ZoomUtil.getInstance().pixelsToScaledTime(1L));
    }

    /** After a tap on a tried song's wave, a short drag on it moves the wave by the drag, not from the tap. */
    @Test
    public void tappedWaveThenDraggedMovesOnlyByTheDrag() throws Exception {
        Robolectric.buildContentProvider(ImportMusicListPresenterTest.MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        EditorActivity editor = EditorOpener.openWithVideo(10_000);
        View row = localSongRow(editor);
        tap(row.findViewById(R.id.music_info));
        // Waits until layout_loading turns INVISIBLE, which the wave read leaves behind when it
        // finishes.
        for (int i = 0; i < 200 && row.findViewById(R.id.layout_loading).getVisibility() != View.INVISIBLE; i++) {
            Thread.sleep(20); // the wave is read off the main thread; the loading text then hides
            ShadowLooper.idleMainLooper();
        }
        View wave = row.findViewById(R.id.wave_view);
        // The wave's scroll before any touch, the baseline for the final check.
        int start = wave.getScrollX();

        // A tap at x 400, down and up at one spot.
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 10, 0));
        // The drag then runs from 300 to 270, 30 pixels in steps of 10.
        float[] drag = {300, 290, 280, 270};
        wave.dispatchTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, drag[0], 10, 0));
        for (int i = 1; i < drag.length; i++) {
            wave.dispatchTouchEvent(MotionEvent.obtain(100, 100 + 20 * i, MotionEvent.ACTION_MOVE, drag[i], 10, 0));
        }
        wave.dispatchTouchEvent(MotionEvent.obtain(100, 200, MotionEvent.ACTION_UP, 270, 10, 0));

        // Moving by the drag alone gives at most 30; measured from the tap at 400, the end point
        // 270 would be 130 away.
        assertTrue("the wave jumped from the tap", wave.getScrollX() - start <= 30);
    }
}
