/*
 * Exercises HeytapDataSourceFactory and FallbackCacheDataSource against a loopback HTTP server and
 * local temporary files. It checks the bytes read and the integer codes returned by open, read,
 * seek and close. Tests that use the factory call initPlayerConfig first, which builds the player
 * config and puts the shared download cache into the cache field. Local-file tests build their own
 * SimpleCache and wrap it through localSource. tearDown counts down the latch before stopping the
 * server so a stalled handler can return, then releases the cache.
 */
package com.heytap.heymedia.player.datasource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.heytap.heymedia.player.ErrorCode;
import com.heytap.heymedia.player.HeymediaPlayerConfig;
import com.heytap.heymedia.player.ex.upstream.FileDataSource;
import com.heytap.heymedia.player.ex.upstream.cache.CacheDataSink;
import com.heytap.heymedia.player.ex.upstream.cache.CacheDataSource;
import com.heytap.heymedia.player.ex.upstream.cache.SimpleCache;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The feed player's data sources: what the player opens for a URL, the download cache it
 * reads through, the switch back to upstream and the error codes it hands the native player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class HeymediaDataSourceTest {

    /**
     * Reads return this negative code both at end of stream and on I/O failure, so readToEnd
     * treats it as the normal end of a read loop.
     */
    private static final int END_OR_IO_ERROR = ErrorCode.DATA_SOURCE_IO_ERROR;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SimpleCache cache;
    private HttpServer server;
    /**
     * Awaited by the stalled-response handler. Counting it down in tearDown lets that handler
     * return even when the test failed early.
     */
    private CountDownLatch released;

    @After
    public void tearDown() {
        if (released != null) {
            released.countDown();
        }
        if (server != null) {
            server.stop(0);
        }
        if (cache != null) {
            // Released last, whether the cache came from the player config or from a test's own
            // SimpleCache.
            cache.release();
        }
    }

    /** A feed video over HTTP is played through the download cache, then again from it. */
    @Test
    public void feedVideoIsReadThroughDownloadCacheAndReplayedFromIt() throws Exception {
        // Seeded random bytes make each payload reproducible and different between tests, e.g.
        // seed 1 here, and seeds 2 and 3 for the cached and changed file.
        byte[] video = randomBytes(300_000, 1);
        String url = serve(video);

        initPlayerConfig();
        HeytapDataSourceFactory factory = new HeytapDataSourceFactory();
        factory.setCallFactory(new OkHttpClient());
        factory.setUseCache(true); // as the player does before it creates a source

        DataSource first = factory.create(url);
        assertTrue(first instanceof FallbackCacheDataSource);
        assertArrayEquals(video, readAll(first));
        assertEquals(video.length, first.size());
        // Checking the whole range from 0 to the length shows the first read filled the cache
        // rather than only streaming through it.
        assertTrue(cache.isCached(url, 0, video.length));

        // With the server stopped, the second source can only get its bytes from the cache.
        // Setting the field to null keeps tearDown from stopping the server twice.
        server.stop(0);
        server = null;
        DataSource again = factory.create(url);
        assertArrayEquals(video, readAll(again));
    }

    /** HTTP failures reach the native player as its codes: the response code, or a timeout. */
    @Test
    public void httpFailuresBecomePlayerErrorCodes() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        released = hold;
        String url = serve(new byte[10]);
        // Extra contexts on the same server. Their URLs come from replacing "clip" in the served
        // path, e.g. /feed/clip.mp4 becomes /feed/gone.mp4.
        server.createContext("/feed/gone.mp4", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/feed/stalled.mp4", exchange -> {
            try {
                // Holds the exchange without sending headers, so the client's 300 ms read timeout
                // fires first. The 5 s bound caps the wait if the latch is never counted down.
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        initPlayerConfig();
        HeytapDataSourceFactory factory = new HeytapDataSourceFactory();
        // The short read timeout turns the stalled handler into a timeout error within the test
        // instead of a long hang.
        factory.setCallFactory(new OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).build());
        factory.setUseCache(true);

        DataSource gone = factory.create(url.replace("clip", "gone"));
        // The HTTP status is folded into the returned code, and a failed open leaves the source
        // unopened.
        assertEquals(ErrorCode.makeHttpInvalidResponseCodeError(404), gone.open());
        assertFalse(gone.opened());

        DataSource stalled = factory.create(url.replace("clip", "stalled"));
        assertEquals(ErrorCode.DATA_SOURCE_TIMEOUT, stalled.open());
        assertFalse(stalled.opened());
    }

    /**
     * With caching off (as after a live stream), seeks are HTTP range requests, and a range past
     * the end (416) is the end of the stream rather than an error.
     */
    @Test
    public void uncachedSeeksUseRangesAndPastTheEndIsEndOfStream() throws Exception {
        byte[] video = randomBytes(50_000, 5);
        String url = serve(video);
        HeytapDataSourceFactory factory = new HeytapDataSourceFactory();
        factory.setCallFactory(new OkHttpClient());
        // With the factory's cache switch off, the source reads upstream directly, so the seek
        // below must reach the server as a Range request.
        factory.setUseCache(false);

        DataSource source = factory.create(url);
        assertEquals(0, source.open());
        assertEquals(video.length, source.size());
        // seek returns the new position. The server answers "bytes=30000-" with 206 and the
        // remaining 20 000 bytes.
        assertEquals(30_000, source.seek(30_000));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops on eof rather than on a negative code, so any negative read inside it is
        // a failure.
        while (!source.eof()) {
            int n = source.read(buffer);
            assertTrue("read failed: " + n, n >= 0);
            out.write(buffer, 0, n);
        }
        assertArrayEquals(Arrays.copyOfRange(video, 30_000, video.length), out.toByteArray());

        // Seeking to 50 010 asks for a range starting past the 50 000-byte body. The server
        // answers 416, and the source reports that code while becoming eof and unopened. close
        // still returns 0 afterwards.
        assertEquals((int) ErrorCode.makeHttpInvalidResponseCodeError(416), source.seek(video.length + 10));
        assertTrue(source.eof());
        assertFalse(source.opened());
        assertEquals(0, source.close());
    }

    /** The factory's choice of source: scheme, and caching only when both switches are on. */
    @Test
    public void factoryPicksSourceBySchemeAndCacheSwitches() throws Exception {
        HeytapDataSourceFactory factory = new HeytapDataSourceFactory();
        factory.setCallFactory(new OkHttpClient());
        HeymediaPlayerConfig config = initPlayerConfig();
        factory.setUseCache(false);
        // Each switch is turned off alone: a FallbackCacheDataSource appears only when both the
        // factory's and the config's setUseCache are on.
        assertFalse(factory.create("http://127.0.0.1:1/a.mp4") instanceof FallbackCacheDataSource);
        factory.setUseCache(true);
        config.setUseCache(false);
        assertFalse(factory.create("https://127.0.0.1:1/a.mp4") instanceof FallbackCacheDataSource);
        config.setUseCache(true);
        assertTrue(factory.create("https://127.0.0.1:1/a.mp4") instanceof FallbackCacheDataSource);

        // Only the returned type is checked here. An rtmp URL gets RtmpDataSource, and a bare path
        // with no scheme gets null.
        assertTrue(factory.create("rtmp://127.0.0.1:1/live") instanceof RtmpDataSource);
        assertNull(factory.create("/sdcard/a.mp4"));
    }

    /**
     * fallback(): the next read leaves the cache and goes on from upstream at the same position.
     * The file changes after it was cached, so the bytes show which source served which part.
     */
    @Test
    public void fallbackContinuesFromUpstreamAtCurrentPosition() throws Exception {
        File file = tmp.newFile("clip.mp4");
        byte[] cached = randomBytes(64_000, 2);
        Files.write(file.toPath(), cached);
        // 8 MiB is far above the 64 000-byte file, so nothing is evicted between the two reads.
        cache = new SimpleCache(tmp.newFolder("cache"), 8L * 1024 * 1024);
        Uri uri = Uri.fromFile(file);

        // The first full read fills the cache with the original bytes. Rewriting the file
        // afterwards makes the cache and upstream differ.
        assertArrayEquals(cached, readAll(localSource(uri)));
        byte[] changed = randomBytes(cached.length, 3);
        Files.write(file.toPath(), changed);

        FallbackCacheDataSource source = localSource(uri);
        assertEquals(0, source.open());
        byte[] head = new byte[1000];
        assertEquals(head.length, source.read(head));
        // After 1000 bytes from the cache, the next reads come from upstream starting at position
        // 1000, i.e. from the changed file.
        source.fallback();
        byte[] rest = readToEnd(source);

        // The expected stream is cached bytes 0 to 999 followed by changed bytes 1000 to 63 999.
        byte[] expected = new byte[cached.length];
        System.arraycopy(cached, 0, expected, 0, head.length);
        System.arraycopy(changed, head.length, expected, head.length, cached.length - head.length);
        byte[] got = new byte[head.length + rest.length];
        System.arraycopy(head, 0, got, 0, head.length);
        System.arraycopy(rest, 0, got, head.length, rest.length);
        assertArrayEquals(expected, got);
        assertTrue(source.eof());
    }

    /** The codes the native player gets: I/O error for a missing file, end of stream, seeks. */
    @Test
    public void errorAndEndOfStreamCodes() throws Exception {
        cache = new SimpleCache(tmp.newFolder("cache"), 8L * 1024 * 1024);

        FallbackCacheDataSource missing = localSource(Uri.fromFile(new File(tmp.getRoot(), "none.mp4")));
        // A missing file fails open with the same code a read returns at end of stream.
        assertEquals(END_OR_IO_ERROR, missing.open());
        assertFalse(missing.opened());
        assertEquals(END_OR_IO_ERROR, missing.read(new byte[16])); // not opened: nothing is read

        File file = tmp.newFile("clip.mp4");
        byte[] data = randomBytes(5000, 4);
        Files.write(file.toPath(), data);
        FallbackCacheDataSource source = localSource(Uri.fromFile(file));
        assertEquals(0, source.open());
        assertEquals(data.length, source.size());

        // Seeking exactly to the size returns that position and sets eof, so the next read gives
        // the end code.
        assertEquals(data.length, source.seek(data.length));
        assertTrue(source.eof());
        assertEquals(END_OR_IO_ERROR, source.read(new byte[16]));

        // A backward seek clears eof, and reading on gives the last 1000 bytes.
        assertEquals(4000, source.seek(4000));
        assertFalse(source.eof());
        assertArrayEquals(Arrays.copyOfRange(data, 4000, data.length), readToEnd(source));
        assertEquals(0, source.close());
    }

    /** As the app's player wrapper sets the player up; the native library is missing here. */
    private HeymediaPlayerConfig initPlayerConfig() throws Exception {
        // TemporaryFolder.newFolder throws if the folder already exists, so this helper can run
        // only once per test.
        HeymediaPlayerConfig config = new HeymediaPlayerConfig.Builder(RuntimeEnvironment.getApplication())
                .setCacheDir(tmp.newFolder("heymedia_video_cache"))
                .setMaxCacheSize(8L * 1024 * 1024)
                .build();
        config.setUseCache(true);
        try {
            HeymediaPlayerConfig.initInstance(RuntimeEnvironment.getApplication(), config);
        } catch (IllegalStateException expected) {
            // no native player: the Java side stays configured, as the wrapper expects
        }
        // The cache field holds the config's download cache, so tearDown releases it and the first
        // test can check isCached on it.
        cache = HeymediaPlayerConfig.getInstance().getDownloadCache();
        return config;
    }

    private FallbackCacheDataSource localSource(Uri uri) {
        // FileDataSource serves both the upstream and the cache reads, and CacheDataSink writes
        // what upstream returns into the same cache.
        CacheDataSource cacheDataSource = new CacheDataSource(cache, new FileDataSource(), new FileDataSource(),
                new CacheDataSink(cache), 0, null);
        return new FallbackCacheDataSource(uri, null, cacheDataSource);
    }

    /**
     * Requires open and close to return 0 and the source to reach eof, so callers get bytes only
     * from a complete read.
     */
    private static byte[] readAll(DataSource source) {
        assertEquals(0, source.open());
        byte[] data = readToEnd(source);
        assertTrue(source.eof());
        assertEquals(0, source.close());
        return data;
    }

    private static byte[] readToEnd(DataSource source) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Caps the loop at 10 000 reads, about 80 MB at 8 KiB each, so a source that never ends
        // fails instead of hanging.
        for (int i = 0; i < 10_000; i++) {
            int n = source.read(buffer);
            if (n < 0) {
                // Only the end code finishes the loop normally; any other negative code fails the
                // test with its value.
                if (n != END_OR_IO_ERROR) {
                    fail("read failed: " + n);
                }
                return out.toByteArray();
            }
            out.write(buffer, 0, n);
        }
        throw new AssertionError("no end of stream");
    }

    private static byte[] randomBytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    /** A loopback server for one resource, honouring "Range: bytes=a-" and "bytes=a-b". */
    private String serve(byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feed/clip.mp4", exchange -> {
            int from = 0;
            int to = body.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                // Splitting with limit -1 keeps a trailing empty part, so "bytes=30000-" gives
                // ["30000", ""] and parts[1] always exists.
                String[] parts = range.substring(6).split("-", -1);
                from = Integer.parseInt(parts[0]);
                // A start at or past the body length gets 416, e.g. bytes=50010- on a 50 000-byte
                // body.
                if (from >= body.length) {
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
                if (!parts[1].isEmpty()) {
                    // The end is clamped to the last byte, so "bytes=0-99999" on 50 000 bytes
                    // serves bytes 0 to 49 999.
                    to = Math.min(to, Integer.parseInt(parts[1]));
                }
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            // Sends 206 whenever a Range header is present and 200 otherwise. The length is the
            // inclusive span to - from + 1, e.g. 30 000 to 49 999 gives 20 000.
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body, from, to - from + 1);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed/clip.mp4";
    }
}
