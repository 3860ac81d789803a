/*
 * Robolectric tests of FixedDurationSegmentSelectStrategy, driven through dynamic proxies instead
 * of engine objects. Each Cut records what the strategy wrote to one clip. track wraps the cuts in
 * IVideoClip and IVideoTrack proxies that answer only the calls the strategy makes, and select
 * runs selectClips for one template length and one list of music points. The tests assert the
 * returned result code and the trim range and speed left on each cut.
 */
package com.coloros.videoeditor.template.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.template.clip.FixedDurationSegmentSelectStrategy.FixDurationSegmentsStatistic;
import com.coloros.videoeditor.template.data.Template;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Fitting the picked clips of a fixed-length template to its music points: each clip is
 * cut from its start to a music point, a video never past its own end, and the cuts add up to the
 * template's length where the material allows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class FixedDurationSegmentSelectStrategyTest {

    /**
     * All times in the tests are written in seconds and multiplied by this constant.
     */
    private static final long S = 1_000_000L; // the engine's time unit is the microsecond

    /** What the strategy did to one clip on the track. */
    private static final class Cut {
        final boolean image;
        final long fileDuration;
        /**
         * The trim points start at -1 so that an untouched clip can be told apart from one cut at
         * 0.
         */
        long trimIn = -1;
        long trimOut = -1;
        /**
         * The speed starts at the clip's own value and is overwritten through setSpeed. The tests
         * expect 1.0 after selection, even for a clip passed in at 2.0.
         */
        double speed;

        Cut(boolean image, long fileDuration, double speed) {
            this.image = image;
            this.fileDuration = fileDuration;
            this.speed = speed;
        }

        @Override
        public String toString() {
            return trimIn / S + "-" + trimOut / S + "@" + speed;
        }
    }

    private static IVideoTrack track(List<Cut> cuts) {
        List<IVideoClip> clips = new ArrayList<>();
        for (Cut cut : cuts) {
            // Each clip proxy reads and writes the fields of its own Cut. Any method not listed
            // throws, so a test fails if the strategy calls something the proxy does not model.
            clips.add((IVideoClip) Proxy.newProxyInstance(IVideoClip.class.getClassLoader(), new Class<?>[] {IVideoClip.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "isImage":
                                return cut.image;
                            case "getFileDuration":
                                return cut.fileDuration;
                            case "getSpeed":
                                return cut.speed;
                            case "setSpeed":
                                cut.speed = (Double) args[0];
                                return null;
                            case "setTrimInPoint":
                                cut.trimIn = (Long) args[0];
                                return cut.trimIn;
                            case "setTrimOutPoint":
                                cut.trimOut = (Long) args[0];
                                return cut.trimOut;
                            case "getSrcFilePath":
                                return "/sdcard/DCIM/clip.mp4";
                            default:
                                throw new UnsupportedOperationException(method.getName());
                        }
                    }));
        }
        // The track proxy answers the clip count and clips by index; an index out of range gives
        // null rather than an exception.
        return (IVideoTrack) Proxy.newProxyInstance(IVideoTrack.class.getClassLoader(), new Class<?>[] {IVideoTrack.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getUserClipCount":
                            return clips.size();
                        case "getClip":
                            int i = (Integer) args[0];
                            return i >= 0 && i < clips.size() ? clips.get(i) : null;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * Turns music points given in seconds into microseconds; for example, 5 becomes 5,000,000.
     */
    private static List<Long> seconds(long... points) {
        List<Long> list = new ArrayList<>();
        for (long p : points) {
            list.add(p * S);
        }
        return list;
    }

    /**
     * Builds the strategy for one template length and runs it on a fresh Template, always passing
     * true as the last argument. The result is cast to read its code: 0 on success and -1 on
     * failure in these tests.
     */
    private static FixDurationSegmentsStatistic select(long duration, List<Cut> cuts, List<Long> points) {
        return (FixDurationSegmentsStatistic) new FixedDurationSegmentSelectStrategy(duration)
                .selectClips(track(cuts), new Template(), points, true);
    }

    /**
     * A 30 s template split over three clips: a short video ends on its own length, the
     * photo stretches to the next music point, and the last video fills up to 30 s, all at speed 1.
     */
    @Test
    public void clipsAreCutOnMusicPointsToTheTemplateLength() {
        Cut shortVideo = new Cut(false, 8 * S, 2.0);
        Cut photo = new Cut(true, 0, 1.0);
        Cut longVideo = new Cut(false, 20 * S, 1.0);
        FixDurationSegmentsStatistic result = select(30 * S, Arrays.asList(shortVideo, photo, longVideo),
                seconds(5, 10, 15, 20, 25, 30));

        // Trace: the 8 s video is capped at its own end and its speed is reset to 1. The photo has
        // no end, so it runs to 20, the next music point, and lasts 12 s. The last video gets the
        // remaining 30 - 8 - 12 = 10 s.
        assertEquals(0, result.result);
        assertEquals("[0-8@1.0, 0-12@1.0, 0-10@1.0]", Arrays.asList(shortVideo, photo, longVideo).toString());
    }

    /**
     * Clips too short to reach the length are stretched from the last one back, never past the end
     * of a video, so a photo takes up what the videos cannot; music shorter than the template repeats.
     */
    @Test
    public void shortVideosGrowToTheirEndButNoFurther() {
        Cut first = new Cut(false, 9 * S, 1.0);
        Cut second = new Cut(false, 12 * S, 1.0);
        // 9 + 12 = 21 s of video against 30 s wanted. Both videos are cut at their own ends and no
        // further, and the call still reports success.
        assertEquals(0, select(30 * S, Arrays.asList(first, second), seconds(10, 20, 30)).result);
        assertEquals("[0-9@1.0, 0-12@1.0]", Arrays.asList(first, second).toString());

        Cut photo = new Cut(true, 0, 1.0);
        Cut shortVideo = new Cut(false, 5 * S, 1.0);
        // The 5 s video keeps its full length, so the photo covers 30 - 5 = 25 s.
        assertEquals(0, select(30 * S, Arrays.asList(photo, shortVideo), seconds(10, 20, 30)).result);
        assertEquals("[0-25@1.0, 0-5@1.0]", Arrays.asList(photo, shortVideo).toString()); // the photo takes the rest

        Cut a = new Cut(false, 40 * S, 1.0);
        Cut b = new Cut(true, 0, 1.0);
        assertEquals(0, select(24 * S, Arrays.asList(a, b), seconds(4, 8)).result); // 8 s of music, 24 s wanted
        // A cut at 12 needs the points 4 and 8 to repeat every 8 s (12, 16, 20, 24). The 40 s
        // video then ends at 12, and the photo fills the other 12 s, making 24.
        assertEquals("[0-12@1.0, 0-12@1.0]", Arrays.asList(a, b).toString());
    }

    /** A lone clip takes the whole length; bad input is reported as a failure and leaves the clips alone. */
    @Test
    public void loneClipAndBadInput() {
        Cut only = new Cut(false, 60 * S, 1.0);
        // There is a single point at 3 s, yet the lone clip is cut to the full 15 s.
        assertEquals(0, select(15 * S, Collections.singletonList(only), seconds(3)).result);
        assertEquals("[0-15@1.0]", Collections.singletonList(only).toString());

        Cut untouched = new Cut(false, 60 * S, 1.0);
        // No music points, a zero length, and no clips each return -1.
        assertEquals(-1, select(15 * S, Collections.singletonList(untouched), Collections.emptyList()).result);
        assertEquals(-1, select(0, Collections.singletonList(untouched), seconds(3)).result);
        assertEquals(-1, select(15 * S, Collections.emptyList(), seconds(3)).result);
        // trimOut still at -1 shows that the failing calls never wrote to the clip.
        assertEquals(-1, untouched.trimOut);
    }

    /**
     * A short video after a capped one starts past the point nearest to its end; it is cut up to
     * the next point instead, never to an end before its start.
     */
    @Test
    public void videoAfterCappedVideoIsCutForward() {
        Cut photo = new Cut(true, 0, 1.0);
        Cut capped = new Cut(false, 3 * S, 1.0);
        Cut shortVideo = new Cut(false, 1 * S, 1.0);
        Cut lastPhoto = new Cut(true, 0, 1.0);
        List<Cut> cuts = Arrays.asList(photo, capped, shortVideo, lastPhoto);
        // 40 s over points every 10 s. Only the order of the short video's trim points is checked,
        // because its exact cut depends on where the capped video leaves off.
        assertEquals(0, select(40 * S, cuts, seconds(10, 20, 30, 40)).result);
        assertTrue(cuts.toString(), shortVideo.trimOut > shortVideo.trimIn);
    }
}
