package com.pribelio.requestconverter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.coloros.videoeditor.editor.convert.typeadapter.VideoClipAdapter;
import com.coloros.videoeditor.editor.convert.typeadapter.VideoTrackAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.TimeLine;
import com.pribelio.requestconverter.data.VideoTransform;
import com.pribelio.requestconverter.data.Volume;
import com.pribelio.requestconverter.data.clip.MainVideoClip;
import com.pribelio.requestconverter.data.clip.VideoClip;
import com.pribelio.requestconverter.data.track.MainVideoTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The request another app sends to have a timeline edited: built with the request model,
 * carried in the intent, and read back as the guest editor's converter reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class TimelineRequestTest {

    /** The converter's reading of the intent extra: every track and clip as the main kind. */
    private static final Gson RECEIVER = new GsonBuilder()
            .registerTypeAdapter(com.pribelio.requestconverter.data.track.VideoTrack.class, new VideoTrackAdapter<>())
            .registerTypeAdapter(VideoClip.class, new VideoClipAdapter<>())
            .create();

    private static Resource<Object> video(String path) {
        return new Resource<>(Resource.ResourceType.VIDEO, Resource.AccessType.FILE_PROVIDER, path);
    }

    /** A caller's timeline survives the trip through the intent to the editor. */
    @Test
    public void callerTimelineArrivesInTheEditorIntent() {
        Builder builder = new Builder();
        builder.setDebug(false);
        builder.appendVideo(video("content://caller/a.mp4"), 1000, 4000, 0, 10_000, 1920, 1080, 90f)
                .appendVideo(video("content://caller/b.mp4"), 0, 2000, 3000, 2000, 1280, 720, 0f)
                .appendVideo(true, video("content://caller/c.mp4"), 500, 1500, 0, 5000, 640, 480, 0f,
                        new VideoTransform(), new Volume(0.5f, 0.25f))
                .setSpeed(2.0)
                .setResolution(1080, 1920, null)
                .setOutputPath("/sdcard/Movies/out.mp4");

        Intent intent = builder.getRequireIntent(true);
        assertEquals("coloros.intent.action.SOLOOP_VIDEO_EDITOR", intent.getAction());
        assertTrue(intent.getBooleanExtra("editor_is_ai_editor", false));

        TimeLine timeLine = RECEIVER.fromJson(intent.getStringExtra("third_app_ai_edit_data_timeline"), TimeLine.class);
        assertEquals(2, timeLine.getVideoTrackList().size());
        assertTrue(timeLine.getVideoTrackList().get(0) instanceof MainVideoTrack);
        assertEquals(2, timeLine.getVideoTrack(0).getVideoClipList().size());

        MainVideoClip main = (MainVideoClip) timeLine.getVideoClip(0, 0);
        assertEquals(2.0, main.getSpeed(), 0);
        assertEquals(1000, main.getStartTimeInFile());
        assertEquals(4000, main.getEndTimeInFile());
        assertEquals(90f, main.getRecordVideoRotation(), 0);
        assertEquals("content://caller/a.mp4", main.getResource().getTargetFilePath());

        VideoClip second = timeLine.getVideoClip(0, 1);
        assertEquals(0, second.getTrackIndex());
        assertEquals(1, second.getClipIndexInTrack());
        assertEquals(5000, second.getEndTimeInTimeLine());

        VideoClip other = timeLine.getVideoClip(1, 0);
        assertEquals(1, other.getTrackIndex());
        assertEquals(0.5f, other.getLeftVolume(), 0);
        assertEquals(640, other.getWidth());

        assertEquals(3000 + 2000 + 1000, timeLine.getDuration());
        assertEquals(1080, timeLine.getWidth());
        assertEquals("/sdcard/Movies/out.mp4", timeLine.getOutputPath());
    }

    /** Where clips go and which calls reach which clip; lookups out of range give null. */
    @Test
    public void trackAndClipAddressing() {
        Builder builder = new Builder();
        builder.setDebug(false);
        builder.setSpeed(3.0); // no clip yet: nothing to change
        builder.appendVideo(video("content://caller/a.mp4"), 1000, 1000, 0, 0, 0f)
                .appendVideo(video("content://caller/b.mp4"), 1000, 1000, 0, 0, 0f)
                .setSpeed(1, 4.0); // a plain clip has no speed of its own
        TimeLine timeLine = builder.build();

        assertEquals(1, timeLine.getVideoTrackList().size());
        assertEquals(1.0, ((MainVideoClip) timeLine.getVideoClip(0, 0)).getSpeed(), 0);
        assertFalse(timeLine.getVideoClip(0, 1) instanceof MainVideoClip);
        assertNull(timeLine.getVideoClip(0, 2));
        assertNull(timeLine.getVideoClip(1, 0));
        assertNull(new TimeLine().getVideoClip(0, 0));
        assertEquals(0, new TimeLine().getDuration());
    }

    /** A resource is usable only with a known type and, for stored media, a URI. */
    @Test
    public void resourceValidity() {
        assertTrue(video("content://caller/a.mp4").isValid());
        assertFalse(video("").isValid());
        assertTrue(new Resource<>(Resource.ResourceType.FILTER, Resource.AccessType.BUILT_IN, null).isValid());
        assertFalse(new Resource<>(Resource.ResourceType.UNKNOWN, Resource.AccessType.URL, "https://x/y").isValid());
        assertFalse(new Resource<>(null, Resource.AccessType.URL, "https://x/y").isValid());
    }
}
