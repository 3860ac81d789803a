/*
 * Runs WonderfulStoryActivity under Robolectric against a loopback HTTP server that answers 404 to
 * everything and records each request path. setUp rewrites every server-address meta-data entry to
 * point at that server. It also clears WebServiceFactory's static instance so the next use
 * rebuilds it with the new host. The tests then start the activity and poll the main looper until
 * the loading layout hides or the exposure subscription is disposed.
 */
package com.coloros.videoeditor.wonderfulstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.main.R;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The stories page, whose story list comes from the app's server. */
@RunWith(RobolectricTestRunner.class)
public class WonderfulStoryActivityTest {
    /**
     * Bound to port 0 so the system picks a free port; tearDown stops it with no delay.
     */
    private HttpServer server;
    /**
     * Thread-safe because the server's handler thread appends while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Points the app's server settings (manifest meta-data) at a loopback server that records requests. */
    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // A length of -1 sends no body. Any request the page made would fail, but its path
            // would still be recorded first.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's mutable package info is edited in place, so the app reads the changed
        // meta-data when it looks up its server addresses.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String key : metaData.keySet()) {
            // Every key with this prefix is redirected, so whichever server entry the page uses
            // points at the loopback server.
            if (key.startsWith("com.coloros.videoeditor.server")) {
                metaData.putString(key, host);
            }
        }
        Field instance = WebServiceFactory.class.getDeclaredField("instance"); // built with the old host
        instance.setAccessible(true);
        // Setting the static field to null makes WebServiceFactory build a fresh instance from the
        // rewritten meta-data on its next use.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The app's online services end with 2022 (TimeUtil.isOfflinePeriod, checked by every request's
     * header interceptor): the stories page sends nothing to the server and ends its loading state
     * with no stories listed.
     */
    @Test
    public void storiesPageSendsNoRequestAfterServiceEndAndStopsLoading() throws Exception {
        WonderfulStoryActivity activity = Robolectric.buildActivity(WonderfulStoryActivity.class).setup().get();
        View loading = activity.findViewById(R.id.cl_wonderful_story_loading_layout);
        // Polls for up to 250 rounds of 20 ms (about 5 s) while the loading layout stays visible.
        for (int i = 0; i < 250 && loading.getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, loading.getVisibility());
        // An empty list shows that nothing reached the server, not even a request that would have
        // failed with 404. The list is printed if the check fails.
        assertTrue(requests.toString(), requests.isEmpty());
        RecyclerView list = activity.findViewById(R.id.rv_wonderful_story);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A second after the page shows, what it shows is reported once; the report does not repeat every second. */
    @Test
    public void exposureIsReportedOnceAfterThePageShows() throws Exception {
        WonderfulStoryActivity activity = Robolectric.buildActivity(WonderfulStoryActivity.class).setup().get();
        // The field is read again on every round in case the activity replaces the disposable. The
        // loop ends once the current one is disposed.
        Disposable expose = ReflectionHelpers.getField(activity, "mExposeDisposable");
        for (int i = 0; i < 150 && !expose.isDisposed(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            expose = ReflectionHelpers.getField(activity, "mExposeDisposable");
        }
        assertTrue(expose.isDisposed());
    }
}
