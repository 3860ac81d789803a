/*
 * Points every server-host metadata key at a local HTTP server that records request paths and
 * answers with a JSON success body. It then resets the cached web-service singletons so they are
 * rebuilt from that host. The test creates a TextReadPresenter with a stub view whose setPresenter
 * starts loadToneList, so loading begins from the constructor's call back into the view. It polls
 * up to 500 times at 20 ms, about ten seconds, for the first callback. It then checks that the
 * server saw no request, that removeBottomViews was the only callback, and that no tones were
 * stored. tearDown stops the server and resets the singletons again, so later tests do not reuse
 * the loopback host.
 */
package com.coloros.videoeditor.textRead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.resource.manager.TextReadManager;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Reading captions aloud starts with the voice list the text-read panel asks the app's
 * server for. The app's requests end with its service period (HeaderInterceptor, after 2022): with
 * the server set to a loopback one, no request goes out and the panel is told the list failed (it
 * then removes its bottom views) rather than left waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class TextReadPresenterTest {

    /**
     * Every host setting the app may read is overwritten, so no variant can reach a host other
     * than the local server.
     */
    private static final String[] HOST_KEYS = {"com.coloros.videoeditor.serverHost",
        "com.coloros.videoeditor.serverHostExp", "com.coloros.videoeditor.serverHostEu",
        "com.coloros.videoeditor.serverHostIndia", "com.coloros.videoeditor.serverPreHost",
        "com.coloros.videoeditor.serverPreHostExp", "com.coloros.videoeditor.serverLightUI"};

    private HttpServer server;
    /**
     * Filled from the server's handler thread and read from the test thread, hence a thread-safe
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** The app's web services are made once, from the host setting read then. */
    private static void forgetWebServices() throws Exception {
        // Clearing each private static instance field makes the next getInstance build a new
        // object that reads the current host setting.
        for (Class<?> type : new Class<?>[] {WebServiceFactory.class, TextReadManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the default queue
        // length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // A success-shaped reply, so a request that did go out would not end in a network
            // error. The empty requests list is then the only sign that nothing was sent.
            byte[] body = "{\"code\":200,\"msg\":\"ok\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Built after start(), because only then does getAddress report the port actually bound.
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The shadow package manager exposes the package's live metadata bundle, so puts made here
        // are seen by later reads.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
        for (String key : HOST_KEYS) {
            metaData.putString(key, host);
        }
        forgetWebServices();
    }

    @After
    public void tearDown() throws Exception {
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
        forgetWebServices();
    }

    @Test
    public void voiceListAfterTheServicePeriodIsNotRequestedAndThePanelDropsIt() throws Exception {
        // Callbacks may arrive from another thread, so the record list is thread-safe.
        final List<String> calls = new CopyOnWriteArrayList<>();
        ITextReadContract.View view = new ITextReadContract.View() {
            @Override
            public void setPresenter(ITextReadContract.Presenter presenter) {
                presenter.loadToneList();
            }

            @Override
            public void showToneList(List<ToneDbEntity> tones) {
                calls.add("show " + tones.size());
            }

            @Override
            public void removeBottomViews() {
                calls.add("remove");
            }
        };
        new TextReadPresenter(view);
        // Stops at the first recorded callback, so a late second callback would not be waited for.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(requests.isEmpty());
        // An exact list: any showToneList call, even with zero tones, would add a "show 0" entry
        // and fail here.
        assertEquals(List.of("remove"), calls);
        assertTrue(TextReadManager.getInstance().getLocalTones().isEmpty()); // nothing stored
    }
}
