/*
 * Drives the Meicam timeline layer through real track edits under Robolectric. `setUp` writes a
 * one-byte `clip.mp4` whose shadowed metadata reports a 20000 ms video, installs a proxy
 * `IAppGlobal` that supplies the application, and then initialises the global engine context. That
 * order matters because the context is set up after the global exists. Each test builds its own
 * engine, timeline and main track through `newMainTrack` and appends clips of that file with
 * `append`, all times in microseconds. `tearDown` clears the global again.
 */
package com.coloros.videoeditor.engine.meicam.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;

import com.coloros.common.callbacks.IAppGlobal;
import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Timeline edits (add, split, speed, remove) through the app's engine layer over the video engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class MeicamTimelineEditTest {

    private static final long SECOND = 1_000_000L; // the engine counts microseconds

    /**
     * Set in `setUp`; every clip a test appends refers to this file.
     */
    private String videoPath;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The file must exist on disk: appending a missing path is refused, as
        // `invalidClipsAreRefused` shows.
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0});
        }
        videoPath = video.getAbsolutePath();
        DataSource source = DataSource.toDataSource(videoPath);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // 20000 ms is 20 * `SECOND`, the file end that a trim out is clamped to in
        // `trimSpeedAndRemoveMoveTheClipsAfter`.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        // AppImpl hands the app's globals to common at start; here only the context is asked for
        AppUtil.getInstance().setAppGlobal((IAppGlobal) Proxy.newProxyInstance(IAppGlobal.class.getClassLoader(),
                new Class<?>[] {IAppGlobal.class}, (proxy, method, args) -> {
                    // Any method whose return type the application fits, such as a context getter,
                    // gets the app. Boolean methods get false and everything else gets null. A
                    // primitive other than boolean would fail on null, so the context is the only
                    // value callers can rely on here.
                    Class<?> type = method.getReturnType();
                    if (type.isInstance(app)) {
                        return app;
                    }
                    return type == boolean.class ? Boolean.FALSE : null;
                }));
        EditorEngineGlobalContext.getInstance().init(app);
    }

    @After
    public void tearDown() {
        AppUtil.getInstance().setAppGlobal(null); // the holder outlives the test in Robolectric's class loader
    }

    /**
     * A new engine and timeline per call keep tracks from sharing clips or durations between
     * tests.
     */
    private IVideoTrack newMainTrack() {
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(RuntimeEnvironment.getApplication());
        ITimeline timeline = ((MeicamEditorEngine) engine).createTimeline(true);
        assertNotNull(timeline);
        return timeline.appendVideoTrack();
    }

    /**
     * Only `trimIn` and `trimOut` vary; both are in microseconds within the 20 s file.
     */
    private IVideoClip append(IVideoTrack track, long trimIn, long trimOut) {
        return ((MeicamVideoTrack) track).appendVideoClip(videoPath, videoPath, 0, false, trimIn, trimOut, 0, 0, "video");
    }

    /** Clips line up one after the other; a split keeps the length and cuts the clip where asked. */
    @Test
    public void clipsAppendAndSplitAtThePosition() {
        IVideoTrack track = newMainTrack();
        // The first clip fills 0–10 s of the track. The second, trimmed 2–6 s, lasts 4 s and
        // starts at 10 s, giving 14 s in all.
        append(track, 0, 10 * SECOND);
        IVideoClip second = append(track, 2 * SECOND, 6 * SECOND);
        assertEquals(10 * SECOND, second.getInPoint());
        assertEquals(14 * SECOND, track.getDuration());

        // Splitting clip 0 at 3 s leaves a head with trim 0–3 s and a tail with trim 3–10 s that
        // starts at 3 s. The count rises to 3 while the track stays 14 s long.
        assertTrue(track.splitClip(0, 3 * SECOND, false));
        assertEquals(3, track.getClipCount());
        IVideoClip head = (IVideoClip) track.getClip(0);
        IVideoClip tail = (IVideoClip) track.getClip(1);
        assertEquals(3 * SECOND, head.getTrimOut());
        assertEquals(3 * SECOND, tail.getTrimIn());
        assertEquals(10 * SECOND, tail.getTrimOut());
        assertEquals(3 * SECOND, tail.getInPoint());
        assertEquals(14 * SECOND, track.getDuration());

        // Valid indices are 0–2 now, so index 3 and index -1 both return false and leave the three
        // clips alone.
        assertFalse(track.splitClip(3, SECOND, false));
        assertFalse(track.splitClip(-1, SECOND, false));
        assertEquals(3, track.getClipCount());
    }

    /** Trim and speed change a clip's length and move the clips after it; removing a clip closes the gap. */
    @Test
    public void trimSpeedAndRemoveMoveTheClipsAfter() {
        IVideoTrack track = newMainTrack();
        IVideoClip first = append(track, 0, 8 * SECOND);
        IVideoClip second = append(track, 0, 4 * SECOND);

        // The call returns the trim point actually applied. Cutting 2 s off the front leaves 8 − 2
        // = 6 s, and the second clip moves up to 6 s.
        assertEquals(2 * SECOND, first.setTrimInPoint(2 * SECOND, true));
        assertEquals(6 * SECOND, first.getDuration());
        assertEquals(6 * SECOND, second.getInPoint());
        // Asking for 30 s clamps to the file's 20 s, making the first clip 2–20 s (18 s long). The
        // second clip then starts at 18 s.
        assertEquals(20 * SECOND, first.setTrimOutPoint(30 * SECOND, true)); // not past the file's end
        // 25 s lies past the 20 s trim out, so the trim in stays at 2 s.
        assertEquals(2 * SECOND, first.setTrimInPoint(25 * SECOND, true)); // not past its trim out
        assertEquals(18 * SECOND, second.getInPoint());

        // At speed 2 the 18 s of source play in 9 s.
        first.setSpeed(2.0);
        assertEquals(9 * SECOND, first.getDuration());
        // A speed of 0 is ignored and the clip keeps 2.0.
        first.setSpeed(0);
        assertEquals(2.0, first.getSpeed(), 0.0);
        // The second clip follows at 9 s, so the track is 9 + 4 = 13 s.
        assertEquals(9 * SECOND, second.getInPoint());
        assertEquals(13 * SECOND, track.getDuration());

        // With clip 0 gone the second clip slides to 0 and the track shrinks to its 4 s. Index 1
        // is then out of range and removal returns false.
        assertTrue(track.removeClip(0, false));
        assertEquals(1, track.getClipCount());
        assertEquals(0, second.getInPoint());
        assertEquals(4 * SECOND, track.getDuration());
        assertFalse(track.removeClip(1, false));
    }

    /** A clip with no file or an empty range is refused and leaves the track as it was. */
    @Test
    public void invalidClipsAreRefused() {
        IVideoTrack track = newMainTrack();
        // `trimIn` equal to `trimOut` is an empty range and returns null.
        assertNull(append(track, 5 * SECOND, 5 * SECOND));
        // An empty path and a path to a file that does not exist are refused the same way. The
        // track keeps no clip and no duration.
        assertNull(((MeicamVideoTrack) track).appendVideoClip("", "", 0, false, 0, SECOND, 0, 0, "video"));
        assertNull(((MeicamVideoTrack) track).appendVideoClip(videoPath + ".missing", "", 0, false, 0, SECOND, 0, 0, "video"));
        assertEquals(0, track.getClipCount());
        assertEquals(0, track.getDuration());
    }

    /** Music the engine cannot open is refused and leaves no clip on its track. */
    @Test
    public void refusedMusicLeavesNoClipOnTheTrack() {
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(RuntimeEnvironment.getApplication());
        IAudioTrack audioTrack = ((MeicamEditorEngine) engine).createTimeline(true).appendAudioTrack();
        // The file does not exist, so the append returns null and the audio track stays empty.
        assertNull(audioTrack.appendAudioClip(new AudioClipParams(0, SECOND).setFilePath(videoPath + ".missing")));
        assertEquals(0, audioTrack.getClipCount());
    }
}
